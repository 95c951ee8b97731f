/*
 * Concrete binding for the subscription list screen: mapBindings fills a three-slot array with the
 * root LinearLayout at slot 0, switch_subscribe at 1 and list_view at 2. The constructor casts
 * slots 2 and 1, in that order, for SubscribeListBinding and keeps the root privately with its tag
 * cleared. It then registers the binding on the root and marks it dirty.
 */
package com.ixrotix.coinnow.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.ViewDataBinding;

import com.ixrotix.coinnow.R;

public class SubscribeListBindingImpl extends SubscribeListBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.switch_subscribe, 1);
        sViewsWithIds.put(R.id.list_view, 2);
    }
    // views
    private final LinearLayout rootLayout;

    public SubscribeListBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // Three slots: the root plus the two map entries.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private SubscribeListBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (ListView) bindings[2]
            , (SwitchCompat) bindings[1]
            );
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Moves the flag from its initial all-ones value to 0x1 and requests a rebind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x1L;
        }
        // Called outside the lock, so the lock is held only for the flag write.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Reports dirty while any bit is set, under the same lock that invalidateAll() and
        // executeBindings() use.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Clears every bit, so hasPendingBindings() returns false until invalidateAll() runs again.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Every variable id is reported as set; nothing is stored.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
