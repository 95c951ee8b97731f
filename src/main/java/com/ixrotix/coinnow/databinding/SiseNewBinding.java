/*
 * Abstract binding for the SiseNew screen, exposing the app bar view and the main FrameLayout as
 * public fields; the Impl fills them from slots 2 and 3.
 */
package com.ixrotix.coinnow.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class SiseNewBinding extends ViewDataBinding {
    public final View appBarLayout;
    public final FrameLayout mainFrame;

    protected SiseNewBinding(Object _bindingComponent, View _root, int _localFieldCount, View appBarLayout, LinearLayout layoutSiseNew, FrameLayout mainFrame, TextView textSiseNew) {
        super(_bindingComponent, _root, _localFieldCount);
        this.appBarLayout = appBarLayout;
        this.mainFrame = mainFrame;
    }
}
