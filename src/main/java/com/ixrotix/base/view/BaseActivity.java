package com.ixrotix.base.view;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class BaseActivity extends AppCompatActivity implements View.OnClickListener
{
    /**
     * -1 means unset. replaceFragment only logs and returns until setContainerViewId is called.
     */
    private int containerViewId = -1;
    /**
     * Starts true and is false only between onResume and onPause. Both updates run after super.
     */
    private boolean paused = true;

    public final boolean isPaused() {
        return this.paused;
    }

    public final void replaceFragment(Fragment fragment) {
        h.a.a.d(this).b("[replaceFragment]");
        if (this.containerViewId == -1) {
            h.a.a.d(this).b("containerViewId is null");
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction beginTransaction = fragmentManager.beginTransaction();
        beginTransaction.p(this.containerViewId, fragment);
        beginTransaction.i();
    }

    public final void setContainerViewId(int i) {
        this.containerViewId = i;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        h.a.a.d(this).b("[onActivityResult]");

    }

    @Override
    public void onBackPressed() {
        h.a.a.d(this).b("[onBackPressed]");
        super.onBackPressed();

    }

    @Override
    public void onClick(View v) {
        // Only logs the view's class and id. No click is otherwise handled here.
        StringBuilder sb = new StringBuilder();
        sb.append("[onClick] - ");
        sb.append(v.getClass());
        sb.append(", ");
        sb.append(v.getId());

        h.a.a.d(this).b(sb.toString());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        h.a.a.d(this).b("[onCreate]");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        h.a.a.d(this).b("[onDestroy]");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        h.a.a.d(this).b("[onNewIntent]");
    }

    @Override
    protected void onPause() {
        super.onPause();

        h.a.a.d(this).b("[onPause]");

        this.paused = true;
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        h.a.a.d(this).b("[onRestart]");
    }

    @Override
    protected void onResume() {
        super.onResume();

        h.a.a.d(this).b("[onResume]");

        this.paused = false;
    }

    @Override
    protected void onStart() {
        super.onStart();

        h.a.a.d(this).b("[onStart]");
    }

    @Override
    protected void onStop() {
        super.onStop();

        h.a.a.d(this).b("[onStop]");
    }

    // Orientation requests are ignored on API 26.
    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // Every other API level passes the request through.
        if (Build.VERSION.SDK_INT != 26) {
            super.setRequestedOrientation(requestedOrientation);
        }
    }
}
