/*
 * Abstract holder for the settings layout. Its constructor receives seventeen typed views: three
 * buttons, three switches, five LinearLayouts, a seek bar and five TextViews. It passes only the
 * binding component, root and local field count to ViewDataBinding.
 */
package com.ixrotix.coinnow.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class SettingsBase extends ViewDataBinding {
    /**
     * Callers must pass views in exactly this order; several share a type, so a swapped argument
     * still compiles.
     */
    protected SettingsBase(Object _bindingComponent
        , View _root
        , int _localFieldCount
        , androidx.appcompat.widget.AppCompatButton btnAlarm
        , androidx.appcompat.widget.AppCompatButton btnAlarmContinuous
        , androidx.appcompat.widget.AppCompatButton btnAlarmDown
        , androidx.appcompat.widget.SwitchCompat checkAlarmLong
        , androidx.appcompat.widget.SwitchCompat checkNight
        , androidx.appcompat.widget.SwitchCompat checkPushRecv
        , LinearLayout layoutNotificationSetting
        , LinearLayout layoutNotificationSettingNew
        , LinearLayout layoutNotificationUpbit
        , LinearLayout layoutOpinion
        , LinearLayout layoutPurchase
        , androidx.appcompat.widget.AppCompatSeekBar seekVolume
        , TextView textAlarm
        , TextView textAlarmContinuous
        , TextView textAlarmDown
        , TextView textRemoveAdvertise
        , TextView textView2
    ) {
        super(_bindingComponent, _root, _localFieldCount);
    }
}
