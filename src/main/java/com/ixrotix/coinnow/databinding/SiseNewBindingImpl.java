/*
 * Concrete binding for the SiseNew screen: mapBindings fills a six-slot array. Slot 0 is the root
 * CoordinatorLayout, slot 1 an inner LinearLayout with no id entry, and slots 2 to 5 the four id'd
 * views. The constructor passes the id'd views to SiseNewBinding, clears the tags of both layouts,
 * registers the binding on the root and marks it dirty.
 */
package com.ixrotix.coinnow.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.ViewDataBinding;

import com.ixrotix.coinnow.R;

public class SiseNewBindingImpl extends SiseNewBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.appbar_layout, 2);
        sViewsWithIds.put(R.id.main_frame, 3);
        sViewsWithIds.put(R.id.layout_sise_new, 4);
        sViewsWithIds.put(R.id.text_sise_new, 5);
    }
    // views
    private final CoordinatorLayout rootLayout;
    private final LinearLayout contentLayout;

    public SiseNewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // Six slots: the root, contentLayout and the four map entries.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private SiseNewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Casts follow the parameter list rather than slot order, so slot 4 (layout_sise_new)
        // comes before slot 3 (main_frame).
        super(bindingComponent, root, 0
            , (View) bindings[2]
            , (LinearLayout) bindings[4]
            , (FrameLayout) bindings[3]
            , (TextView) bindings[5]
            );
        this.rootLayout = (CoordinatorLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.contentLayout = (LinearLayout) bindings[1];
        // Both layouts reach the array through tags, so both tags are cleared before the binding
        // is registered on the root.
        this.contentLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x1L;
        }
        // requestRebind() runs after the synchronized block ends.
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
        // Accepts any variable id without storing it.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
