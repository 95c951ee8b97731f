/*
 * Abstract binding for a coin alarm list item, exposing the divider and the root LinearLayout as
 * public fields set once in the constructor.
 */
package com.ixrotix.coinnow.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.ViewDataBinding;

public abstract class CoinAlarmItemBinding extends ViewDataBinding {
    public final View divider;
    public final LinearLayout rootLayout;

    /**
     * Argument order must match the casts in CoinAlarmItemBindingImpl, which pass each view from
     * its mapBindings slot; for example divider comes from slot 1 and rootLayout from slot 0.
     */
    protected CoinAlarmItemBinding(Object _bindingComponent, View _root, int _localFieldCount, Button btnAlarmAdd, AppCompatImageButton btnModify, AppCompatImageButton btnRemove, AppCompatCheckBox checkRemove, SwitchCompat checkStop, View divider, ImageView imageIcon, LinearLayout rootLayout, LinearLayout layoutAlarmItem, LinearLayout layoutLine1, TextView textCoin, TextView textExchange, TextView textInterval, TextView textPrice) {
        super(_bindingComponent, _root, _localFieldCount);
        this.divider = divider;
        this.rootLayout = rootLayout;
    }
}
