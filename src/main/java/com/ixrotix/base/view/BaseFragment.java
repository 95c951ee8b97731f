package com.ixrotix.base.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment implements View.OnClickListener
{
    /**
     * Public and also reachable through the getter and setter. Nothing in this class assigns it.
     */
    public View rootView;
    /**
     * Starts true. D0 sets it false and y0 sets it true, each after calling super.
     */
    private boolean paused = true;

    public BaseFragment() {
        super();
    }

    @Override
    public void D0() {
        super.D0();
        h.a.a.d(this).b("[onResume] - " + x());

        this.paused = false;
    }

    @Override
    public void F0() {
        super.F0();
        h.a.a.d(this).b("[onStart] - " + x());
    }

    public final View getRootView() {
        return this.rootView;
    }

    @Override
    public void G0() {
        super.G0();
        h.a.a.d(this).b("[onStop] - " + x());
    }

    public final boolean isPaused() {
        return this.paused;
    }

    public final void setRootView(View view) {
        this.rootView = view;
    }

    @Override
    public void c0(Bundle bundle) {
        // Logs before calling super, unlike most overrides here.
        h.a.a.d(this).b("[onActivityCreated] - " + x());
        super.c0(bundle);
    }

    @Override
    public void i0(Bundle bundle) {
        super.i0(bundle);
        h.a.a.d(this).b("[onCreate] - " + x());
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        h.a.a.d(this).b("[onCreateView] - " + x());
        // Returns whatever super creates. No layout is inflated here.
        return super.onCreateView(layoutInflater, viewGroup, bundle);
    }

    @Override
    public void n0() {
        super.n0();
        h.a.a.d(this).b("[onDestroy] - " + x());
    }

    @Override
    public void onClick(View view) {
        StringBuilder sb = new StringBuilder();
        sb.append("[onClick] - ");
        sb.append(view.getClass());
        sb.append(", ");
        sb.append(view.getId());
        h.a.a.d(this).b(sb.toString());
    }

    @Override
    public void p0() {
        super.p0();
        h.a.a.d(this).b("[onDestroyView] - " + x());
    }

    @Override
    public void q0() {
        super.q0();
        h.a.a.d(this).b("[onDetach] - " + x());
    }

    @Override
    public void y0() {
        super.y0();
        h.a.a.d(this).b("[onPause] - " + x());

        this.paused = true;
    }

    @Override
    public void z1(boolean z) {
        // Logs before delegating to super.
        h.a.a.d(this).b("[setUserVisibleHint] - " + z + " - " + x());
        super.z1(z);
    }
}
