/*
 * Base activity that logs each lifecycle callback and click through the logger from createLogger.
 * It tracks whether it sits between onResume and onPause, and it swaps fragments into a container
 * chosen by the subclass. setContainerViewId must be called before replaceFragment, otherwise the
 * replacement is skipped. paused starts true, turns false after onResume and becomes true again
 * after onPause.
 */
package com.ixrotix.base.view;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.result.AndroidExtensionsKt;

public class BaseActivity extends AppCompatActivity implements View.OnClickListener
{
    /**
     * The value -1 means no container has been set yet.
     */
    private int containerViewId = -1;
    private boolean paused = true;

    public final boolean isPaused() {
        return this.paused;
    }

    public final void replaceFragment(Fragment fragment) {
        AndroidExtensionsKt.createLogger(this).debug("[replaceFragment]");
        if (this.containerViewId == -1) {
            AndroidExtensionsKt.createLogger(this).debug("containerViewId is null");
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // replace removes every fragment currently in the container before adding this one.
        transaction.replace(this.containerViewId, fragment);
        // commit() schedules the transaction to run later on the main thread. It throws
        // IllegalStateException if the activity has already saved its state.
        transaction.commit();
    }

    public final void setContainerViewId(int containerViewId) {
        this.containerViewId = containerViewId;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AndroidExtensionsKt.createLogger(this).debug("[onActivityResult]");

    }

    @Override
    public void onBackPressed() {
        AndroidExtensionsKt.createLogger(this).debug("[onBackPressed]");
        super.onBackPressed();

    }

    @Override
    public void onClick(View v) {
        StringBuilder sb = new StringBuilder();
        sb.append("[onClick] - ");
        sb.append(v.getClass());
        sb.append(", ");
        sb.append(v.getId());

        AndroidExtensionsKt.createLogger(this).debug(sb.toString());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AndroidExtensionsKt.createLogger(this).debug("[onCreate]");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AndroidExtensionsKt.createLogger(this).debug("[onDestroy]");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        AndroidExtensionsKt.createLogger(this).debug("[onNewIntent]");
    }

    @Override
    protected void onPause() {
        super.onPause();

        AndroidExtensionsKt.createLogger(this).debug("[onPause]");

        this.paused = true;
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        AndroidExtensionsKt.createLogger(this).debug("[onRestart]");
    }

    @Override
    protected void onResume() {
        super.onResume();

        AndroidExtensionsKt.createLogger(this).debug("[onResume]");

        this.paused = false;
    }

    @Override
    protected void onStart() {
        super.onStart();

        AndroidExtensionsKt.createLogger(this).debug("[onStart]");
    }

    @Override
    protected void onStop() {
        super.onStop();

        AndroidExtensionsKt.createLogger(this).debug("[onStop]");
    }

    // Orientation requests are ignored on API 26.
    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            super.setRequestedOrientation(requestedOrientation);
        }
    }
}
