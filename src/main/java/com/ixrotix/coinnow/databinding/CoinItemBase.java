/*
 * Abstract holder for the coin-item layout. It takes every mapped view as typed by the subclass,
 * and passes the binding component, root and local field count up to ViewDataBinding. Only
 * rootLayout is kept as a public field.
 */
package com.ixrotix.coinnow.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class CoinItemBase extends ViewDataBinding {
    public final LinearLayout rootLayout;

    protected CoinItemBase(Object _bindingComponent
        , View _root
        , int _localFieldCount
        , androidx.appcompat.widget.AppCompatCheckBox checkCoin
        , ImageView imageHandle
        , ImageView imageIcon
        , LinearLayout rootLayout
        , LinearLayout layoutFPremium
        , LinearLayout layoutKPremium
        , TextView textCoin
        , TextView textExchange
        , TextView textFCoin
        , TextView textFExchange
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.rootLayout = rootLayout;
    }
}
