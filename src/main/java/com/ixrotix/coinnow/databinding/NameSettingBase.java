/*
 * Abstract binding base for the name-setting layout. The constructor receives the root and each
 * child view, but hands only the component, the root and the field count on to ViewDataBinding, so
 * this class keeps no reference to the child views.
 */
package com.ixrotix.coinnow.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class NameSettingBase extends ViewDataBinding {

    /**
     * The views are passed by position: button, switch, edit text, recycler, text. Each has a
     * distinct type, so a wrong position fails at a cast rather than binding silently.
     */
    protected NameSettingBase(Object _bindingComponent, View _root, int _localFieldCount, AppCompatButton btnNameChange, SwitchCompat checkPushRecv, EditText editUserName, RecyclerView listBlock, TextView textEmpty) {
        super(_bindingComponent, _root, _localFieldCount);
    }
}
