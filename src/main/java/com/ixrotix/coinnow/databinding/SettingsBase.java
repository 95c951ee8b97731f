package com.ixrotix.coinnow.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/**
 * Holds no fields; every view argument arrives by position. Three AppCompatButton, three
 * SwitchCompat, five LinearLayout and five TextView parameters share types, so swapping two still
 * compiles.
 */
public abstract class SettingsBase extends ViewDataBinding {
    protected SettingsBase(Object _bindingComponent
        , View _root
        , int _localFieldCount
        , androidx.appcompat.widget.AppCompatButton btnFeedback
        , androidx.appcompat.widget.AppCompatButton btnStart
        , androidx.appcompat.widget.AppCompatButton btnUpdate
        , androidx.appcompat.widget.SwitchCompat checkRecvEvent
        , androidx.appcompat.widget.SwitchCompat checkRecvNews
        , androidx.appcompat.widget.SwitchCompat checkRecvNotice
        , LinearLayout layoutEvent
        , LinearLayout layoutFeedback
        , LinearLayout layoutNews
        , LinearLayout layoutNotice
        , LinearLayout layoutUpdate
        , androidx.appcompat.widget.AppCompatSeekBar seekIconAlpha
        , TextView textAppVersion
        , TextView textFeedback
        , TextView textNews
        , TextView textNotice
        , TextView textUpdate
    ) {
        super(_bindingComponent, _root, _localFieldCount);
    }
}
