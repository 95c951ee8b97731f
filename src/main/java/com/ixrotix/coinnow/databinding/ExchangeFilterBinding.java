/*
 * Abstract binding for the exchange filter form: spinners, a search view, a price field with plus
 * and minus buttons, and a last price label. Its constructor forwards only the component, root and
 * field count to ViewDataBinding and keeps no view fields.
 */
package com.ixrotix.coinnow.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.SearchView;
import androidx.databinding.ViewDataBinding;

public abstract class ExchangeFilterBinding extends ViewDataBinding {

    protected ExchangeFilterBinding(Object _bindingComponent, View _root, int _localFieldCount, AppCompatButton btnMinus, AppCompatButton btnPlus, AppCompatEditText editPrice, SearchView editSearchQuery, LinearLayout editSearchQueryWrapper, AppCompatSpinner spinnerCoin, AppCompatSpinner spinnerExchange, AppCompatSpinner spinnerInterval, AppCompatSpinner spinnerNotiDiv, AppCompatSpinner spinnerPriceRate, TextView textLastPrice) {
        super(_bindingComponent, _root, _localFieldCount);
    }
}
