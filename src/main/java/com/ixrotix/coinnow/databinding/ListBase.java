/*
 * Abstract holder for a single-ListView layout that passes only the binding component, root and
 * field count to ViewDataBinding.
 */
package com.ixrotix.coinnow.databinding;

import android.view.View;
import android.widget.ListView;

import androidx.databinding.ViewDataBinding;

public abstract class ListBase extends ViewDataBinding {
    protected ListBase(Object _bindingComponent
        , View _root
        , int _localFieldCount
        , ListView listView
    ) {
        super(_bindingComponent, _root, _localFieldCount);
    }
}
