package com.ixrotix.coinnow.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class RecyclerListBinding extends ViewDataBinding {

    /**
     * The views are passed by position: button, switch, edit text, recycler, text. Each has a
     * distinct type, so a wrong position fails at a cast rather than binding silently.
     */
    protected RecyclerListBinding(Object _bindingComponent, View _root, int _localFieldCount, AppCompatButton actionButton, SwitchCompat switchToggle, EditText editText, RecyclerView recyclerView, TextView textView) {
        super(_bindingComponent, _root, _localFieldCount);
    }
}
