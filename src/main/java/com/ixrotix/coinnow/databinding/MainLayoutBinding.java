/*
 * Abstract binding for the main screen, exposing the app bar view and the main FrameLayout as
 * public fields, which the Impl fills from slots 1 and 2.
 */
package com.ixrotix.coinnow.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.ViewDataBinding;

public abstract class MainLayoutBinding extends ViewDataBinding {
    public final View appBarLayout;
    public final FrameLayout mainFrame;

    protected MainLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount, View appBarLayout, FrameLayout mainFrame) {
        super(_bindingComponent, _root, _localFieldCount);
        this.appBarLayout = appBarLayout;
        this.mainFrame = mainFrame;
    }
}
