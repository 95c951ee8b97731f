/*
 * Abstract binding base for a row with a remove button and two texts. It forwards only the
 * component, the root and the field count, and stores no view.
 */
package com.ixrotix.coinnow.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class NameTypeItemBase extends ViewDataBinding {

    /**
     * textName and textType are both TextViews, so passing them in the wrong order
     * compiles and binds each to the other's view.
     */
    protected NameTypeItemBase(Object _bindingComponent, View _root, int _localFieldCount, Button btnRemove, TextView textName, TextView textType) {
        super(_bindingComponent, _root, _localFieldCount);
    }
}
