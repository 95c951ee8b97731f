/*
 * Maps the name-setting layout into a 6-slot array, with the root LinearLayout at slot 0 and five
 * id-mapped views at slots 1 to 5, including a RecyclerView and a switch. Slots 1 to 5 are cast
 * into NameSettingBase's constructor. mDirtyFlags, guarded by the instance lock, is the only
 * state: invalidateAll sets it and schedules a rebind, executeBindings clears it, and
 * hasPendingBindings reports it. No variables or observable fields feed into it.
 */
package com.ixrotix.coinnow.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrotix.coinnow.R;

/**
 * Binds the name-setting layout; id-mapped views go to NameSettingBase by position, and the
 * root stays here.
 */
public class NameSettingBinding extends NameSettingBase {
    // views with ids to bind
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slot numbers must stay below the 6 passed to mapBindings and must match the casts in the
     * private constructor.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.edit_user_name, 1);
        sViewsWithIds.put(R.id.btn_name_change, 2);
        sViewsWithIds.put(R.id.check_push_recv, 3);
        sViewsWithIds.put(R.id.list_block, 4);
        sViewsWithIds.put(R.id.text_empty, 5);
    }

    // views
    private final LinearLayout rootLayout;

    private long mDirtyFlags = -1;

    public NameSettingBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    private NameSettingBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Example: the button at slot 2 comes first and the EditText from slot 1 comes third,
        // following the base signature rather than slot order.
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.AppCompatButton) bindings[2]
            , (SwitchCompat) bindings[3]
            , (EditText) bindings[1]
            , (RecyclerView) bindings[4]
            , (TextView) bindings[5]
        );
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
        synchronized (this) {
            mDirtyFlags = 1L;
        }
        // requestRebind() runs after the lock is released, never while this monitor is held.
        requestRebind();
    }

    /**
     * Accepts any id without storing it, so it neither dirties the binding nor triggers a rebind.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
