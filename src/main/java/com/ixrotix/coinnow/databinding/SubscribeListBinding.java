/*
 * Abstract binding for the subscription list screen with a ListView and a subscribe switch; the
 * constructor keeps no view fields.
 */
package com.ixrotix.coinnow.databinding;

import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.ViewDataBinding;

public abstract class SubscribeListBinding extends ViewDataBinding {

    protected SubscribeListBinding(Object _bindingComponent, View _root, int _localFieldCount, ListView listView, SwitchCompat switchSubscribe) {
        super(_bindingComponent, _root, _localFieldCount);
    }
}
