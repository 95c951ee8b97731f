/*
 * Abstract binding for a layout with one description text view; the constructor passes only the
 * component, root and field count to ViewDataBinding.
 */
package com.ixrotix.coinnow.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class BalanceDescriptionBinding extends ViewDataBinding {

    protected BalanceDescriptionBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView textBalanceDescription) {
        super(_bindingComponent, _root, _localFieldCount);
    }
}
