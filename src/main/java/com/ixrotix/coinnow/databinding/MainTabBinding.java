/*
 * Maps the main tab layout into a 4-slot array. Slot 0 is the root LinearLayout kept here, and
 * slots 1 to 3 are the tab layout, button and pager passed to MainTabBase. A single long under the
 * instance lock records pending rebinds; invalidateAll sets it and schedules a rebind, and
 * executeBindings zeroes it and binds nothing.
 */
package com.ixrotix.coinnow.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.tabs.TabLayout;
import com.ixrotix.base.view.PViewPager;
import com.ixrotix.coinnow.R;

public class MainTabBinding extends MainTabBase {
    // views with ids to bind
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.tab_layout, 1);
        sViewsWithIds.put(R.id.btn_home_setting, 2);
        sViewsWithIds.put(R.id.pager, 3);
    }

    // views
    private final LinearLayout rootLayout;

    private long mDirtyFlags = -1;

    public MainTabBinding(DataBindingComponent bindingComponent, View root) {
        // 4 is the highest id slot, 3, plus the root.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private MainTabBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Example: MainTabBase expects the button first, so bindings[2] from btn_home_setting
        // leads, followed by the pager at slot 3 and the tab layout at slot 1.
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.AppCompatImageButton) bindings[2]
            , (PViewPager) bindings[3]
            , (TabLayout) bindings[1]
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
        // requestRebind() runs outside the synchronized block, after the flag is set.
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
