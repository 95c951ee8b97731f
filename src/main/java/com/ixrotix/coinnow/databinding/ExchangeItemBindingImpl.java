/*
 * Concrete binding for an exchange row: mapBindings fills a three-slot array, with slot 0 the root
 * and slots 1 and 2 the views with ids image_exchange and text_exchange_name. The constructor
 * passes them to ExchangeItemBinding, clears the root's tag, registers the binding on the root and
 * marks it dirty. executeBindings only resets that flag.
 */
package com.ixrotix.coinnow.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.ixrotix.coinnow.R;

public class ExchangeItemBindingImpl extends ExchangeItemBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.image_exchange, 1);
        sViewsWithIds.put(R.id.text_exchange_name, 2);
    }

    public ExchangeItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // Three slots: the root plus the two entries in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private ExchangeItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (ImageView) bindings[1]
            , (LinearLayout) bindings[0]
            , (TextView) bindings[2]
            );
        // rootLayout is the field the super constructor set from slot 0.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x1L;
        }
        // requestRebind() runs outside the lock.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Reports every variable as set and keeps nothing.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked, so this always answers false.
        return false;
    }
}
