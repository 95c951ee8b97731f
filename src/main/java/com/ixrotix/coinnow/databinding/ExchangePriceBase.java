/*
 * Abstract holder for the exchange-price layout. It accepts eleven typed views and hands the
 * binding component, root and local field count to ViewDataBinding. rootLayout is its only public
 * field.
 */
package com.ixrotix.coinnow.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class ExchangePriceBase extends ViewDataBinding {
    public final LinearLayout rootLayout;

    /**
     * The parameter order fixes which array slot each view must come from in the subclass.
     */
    protected ExchangePriceBase(Object _bindingComponent
        , View _root
        , int _localFieldCount
        , ImageView imageIcon
        , LinearLayout rootLayout
        , LinearLayout layoutFPremium
        , LinearLayout layoutKPremium
        , TextView textCoin
        , TextView textExchange
        , TextView textFCoin
        , TextView textFExchange
        , TextView textFPrice
        , TextView textIncreseRate
        , TextView textPrice
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.rootLayout = rootLayout;
    }
}
