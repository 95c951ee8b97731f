/*
 * Abstract holder for the exchange-add layout. Its constructor receives the typed views and
 * forwards only the binding component, root and local field count to ViewDataBinding.
 */
package com.ixrotix.coinnow.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.databinding.ViewDataBinding;

public abstract class ExchangeAddBase extends ViewDataBinding {
    protected ExchangeAddBase(Object _bindingComponent
        , View _root
        , int _localFieldCount
        , androidx.appcompat.widget.AppCompatImageButton btnClose
        , LinearLayout layoutGroupAdd
        , Spinner spinnerExchangeAdd
    ) {
        super(_bindingComponent, _root, _localFieldCount);
    }
}
