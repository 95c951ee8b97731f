/*
 * Abstract view holder for the alarm-item layout. A subclass maps the layout's views and passes
 * them to this constructor already cast. The constructor hands the binding component, root and
 * local field count up to ViewDataBinding, and keeps divider and rootLayout as public final fields
 * for callers.
 */
package com.ixrotix.coinnow.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.ViewDataBinding;

public abstract class AlarmItemBase extends ViewDataBinding {
    public final View divider;
    public final LinearLayout rootLayout;

    /**
     * The views arrive already cast, so the parameter order must match the order in which the
     * subclass passes its mapped array slots.
     */
    protected AlarmItemBase(Object _bindingComponent
        , View _root
        , int _localFieldCount
        , Button btnAlarmAdd
        , androidx.appcompat.widget.AppCompatImageButton btnRemove
        , androidx.appcompat.widget.AppCompatCheckBox checkRemove
        , SwitchCompat checkStop
        , View divider
        , ImageView imageIcon
        , LinearLayout rootLayout
        , LinearLayout layoutAlarmItem
        , LinearLayout layoutLine1
        , TextView textCoin
        , TextView textExchange
        , TextView textPrice
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.divider = divider;
        this.rootLayout = rootLayout;
    }
}
