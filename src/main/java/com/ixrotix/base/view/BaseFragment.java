/*
 * Base fragment that logs each lifecycle step and each click together with the fragment's tag. It
 * keeps a paused flag and holds a root view that subclasses set themselves. getTag() is null for a
 * fragment added without a tag, so its logs then show "null".
 */
package com.ixrotix.base.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.result.AndroidExtensionsKt;

public class BaseFragment extends Fragment implements View.OnClickListener
{
    /**
     * onCreateView does not fill this in; it stays null until setRootView is called, and it is
     * public so subclasses can also read it directly.
     */
    public View rootView;
    /**
     * Starts true. onResume sets it false and onPause sets it true, each after calling super.
     */
    private boolean paused = true;

    public BaseFragment() {
        super();
    }

    @Override
    public void onResume() {
        super.onResume();
        AndroidExtensionsKt.createLogger(this).debug("[onResume] - " + getTag());

        this.paused = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        AndroidExtensionsKt.createLogger(this).debug("[onStart] - " + getTag());
    }

    public final View getRootView() {
        return this.rootView;
    }

    @Override
    public void onStop() {
        super.onStop();
        AndroidExtensionsKt.createLogger(this).debug("[onStop] - " + getTag());
    }

    public final boolean isPaused() {
        return this.paused;
    }

    public final void setRootView(View view) {
        this.rootView = view;
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        // This callback, onCreateView and setUserVisibleHint log before calling super; the other
        // callbacks log after it.
        AndroidExtensionsKt.createLogger(this).debug("[onActivityCreated] - " + getTag());
        super.onActivityCreated(bundle);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        AndroidExtensionsKt.createLogger(this).debug("[onCreate] - " + getTag());
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        AndroidExtensionsKt.createLogger(this).debug("[onCreateView] - " + getTag());
        // The constructor calls the no-argument Fragment constructor, which sets no content
        // layout. super therefore returns null, and subclasses must override this to supply a
        // view.
        return super.onCreateView(layoutInflater, viewGroup, bundle);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AndroidExtensionsKt.createLogger(this).debug("[onDestroy] - " + getTag());
    }

    @Override
    public void onClick(View view) {
        StringBuilder sb = new StringBuilder();
        sb.append("[onClick] - ");
        sb.append(view.getClass());
        sb.append(", ");
        sb.append(view.getId());
        AndroidExtensionsKt.createLogger(this).debug(sb.toString());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AndroidExtensionsKt.createLogger(this).debug("[onDestroyView] - " + getTag());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        AndroidExtensionsKt.createLogger(this).debug("[onDetach] - " + getTag());
    }

    @Override
    public void onPause() {
        super.onPause();
        AndroidExtensionsKt.createLogger(this).debug("[onPause] - " + getTag());

        this.paused = true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        AndroidExtensionsKt.createLogger(this).debug("[setUserVisibleHint] - " + isVisibleToUser + " - " + getTag());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
