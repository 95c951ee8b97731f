/*
 * Maps the name/type item layout into a 4-slot array. Slot 0, the root LinearLayout, stays in a
 * private field, and slots 1 to 3 are cast into the base constructor. Rebind tracking uses one
 * long under the instance lock, set by invalidateAll and cleared by executeBindings, which writes
 * no view values.
 */
package com.ixrotix.coinnow.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ixrotix.coinnow.R;

/**
 * Binds a name/type list item; its three id-mapped views go to NameTypeItemBase by position.
 */
public class NameTypeItemBinding extends NameTypeItemBase {
    // views with ids to bind
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.text_name, 1);
        sViewsWithIds.put(R.id.text_type, 2);
        sViewsWithIds.put(R.id.btn_remove, 3);
    }

    // views
    private final LinearLayout rootLayout;

    /**
     * Nonzero from the start, so hasPendingBindings() is true until executeBindings() clears it.
     */
    private long mDirtyFlags = -1;

    public NameTypeItemBinding(DataBindingComponent bindingComponent, View root) {
        // 4 covers the root plus text_name, text_type and btn_remove at slots 1 to 3.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private NameTypeItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The Button from slot 3 leads because the base constructor takes it before the two
        // TextViews.
        super(bindingComponent, root, 0
            , (Button) bindings[3]
            , (TextView) bindings[1]
            , (TextView) bindings[2]
        );
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Schedules the first rebind; the flag is already nonzero from its initializer.
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return true;
    }

    /**
     * With a local field count of 0 no fields are observed, so this reports no change for every
     * call.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
