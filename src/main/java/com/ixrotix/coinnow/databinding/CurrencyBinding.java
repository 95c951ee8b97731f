/*
 * Abstract binding for a currency row, exposing its root LinearLayout and currency TextView as
 * public fields that the Impl fills from mapBindings slots 0 and 1.
 */
package com.ixrotix.coinnow.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class CurrencyBinding extends ViewDataBinding {
    public final LinearLayout rootLayout;
    public final TextView currencyText;

    protected CurrencyBinding(Object _bindingComponent, View _root, int _localFieldCount, LinearLayout rootLayout, TextView currencyText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.rootLayout = rootLayout;
        this.currencyText = currencyText;
    }
}
