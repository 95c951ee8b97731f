/*
 * Abstract holder for the exchange-search layout. Its constructor takes ten typed views, from
 * buttons and spinners to a SearchView and its wrapper. It forwards only the binding component,
 * root and local field count to ViewDataBinding, and keeps no view fields.
 */
package com.ixrotix.coinnow.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.databinding.ViewDataBinding;

public abstract class ExchangeSearchBase extends ViewDataBinding {
    protected ExchangeSearchBase(Object _bindingComponent
        , View _root
        , int _localFieldCount
        , androidx.appcompat.widget.AppCompatButton btnMinus
        , androidx.appcompat.widget.AppCompatButton btnPlus
        , androidx.appcompat.widget.AppCompatEditText editPremiumRate
        , SearchView editSearchQuery
        , LinearLayout editSearchQueryWrapper
        , androidx.appcompat.widget.AppCompatSpinner spinnerCoin
        , androidx.appcompat.widget.AppCompatSpinner spinnerExchange
        , androidx.appcompat.widget.AppCompatSpinner spinnerFExchange
        , androidx.appcompat.widget.AppCompatSpinner spinnerNotiDiv
        , TextView textLastPrice
    ) {
        super(_bindingComponent, _root, _localFieldCount);
    }
}
