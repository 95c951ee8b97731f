/*
 * Abstract binding for an exchange list row, exposing the exchange image, the name text and the
 * root LinearLayout as public fields.
 */
package com.ixrotix.coinnow.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class ExchangeItemBinding extends ViewDataBinding {
    public final ImageView exchangeImage;
    public final LinearLayout rootLayout;
    public final TextView exchangeName;

    /**
     * Parameter order is image, root, name, matching the Impl's casts of slots 1, 0 and 2.
     */
    protected ExchangeItemBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView exchangeImage, LinearLayout rootLayout, TextView exchangeName) {
        super(_bindingComponent, _root, _localFieldCount);
        this.exchangeImage = exchangeImage;
        this.rootLayout = rootLayout;
        this.exchangeName = exchangeName;
    }
}
