/*
 * Maps the exchange-add layout into a 4-slot array. Slots 1 to 3 are passed to ExchangeAddBase,
 * and slot 0, the root LinearLayout, is kept in this class's own private field. One dirty flag
 * under the instance lock tracks pending rebinds; invalidateAll sets it, and executeBindings
 * clears it and writes no views.
 */
package com.ixrotix.coinnow.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ixrotix.coinnow.R;

public class ExchangeAddBinding extends ExchangeAddBase {
    // views with ids to bind
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.btn_close, 1);
        sViewsWithIds.put(R.id.layout_group_add, 2);
        sViewsWithIds.put(R.id.spinner_exchange_add, 3);
    }

    // views
    private final LinearLayout rootLayout;

    private long mDirtyFlags = -1;

    public ExchangeAddBinding(DataBindingComponent bindingComponent, View root) {
        // 4 equals slot 0 for the root plus the three id slots.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private ExchangeAddBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.AppCompatImageButton) bindings[1]
            , (LinearLayout) bindings[2]
            , (Spinner) bindings[3]
        );
        // Must be assigned before the next line dereferences it.
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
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
        // Any nonzero value counts as dirty for hasPendingBindings(); only zero means clean.
        synchronized (this) {
            mDirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
