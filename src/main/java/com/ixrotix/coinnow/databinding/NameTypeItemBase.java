package com.ixrotix.coinnow.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class ButtonTextBinding extends ViewDataBinding {

    /**
     * primaryText and secondaryText are both TextViews, so passing them in the wrong order
     * compiles and binds each to the other's view.
     */
    protected ButtonTextBinding(Object _bindingComponent, View _root, int _localFieldCount, Button actionButton, TextView primaryText, TextView secondaryText) {
        super(_bindingComponent, _root, _localFieldCount);
    }
}
