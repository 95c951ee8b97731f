package com.ixrotix.coinnow.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.ViewDataBinding;

import com.ixrotix.base.view.PViewPager;
import com.ixrotix.coinnow.R;

/**
 * Concrete binding for the exchange and chart screen: mapBindings fills a six-slot array. Slot 0
 * is the root CoordinatorLayout, slot 1 an inner LinearLayout kept privately as contentLayout, and
 * slots 2 to 5 the views whose ids are in sViewsWithIds. The constructor passes the public views
 * to ExchangeChartBinding, clears the tags of the two layouts, registers the binding on the root
 * and marks it dirty.
 */
public class ExchangeChartBindingImpl extends ExchangeChartBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slot 1 has no entry, so that view reaches the array through its tag, which the constructor
     * later clears.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.appbar_layout, 2);
        sViewsWithIds.put(R.id.view_pager, 3);
        sViewsWithIds.put(R.id.btn_exchange, 4);
        sViewsWithIds.put(R.id.btn_chart, 5);
    }
    // views
    private final LinearLayout contentLayout;

    public ExchangeChartBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // Six slots: the root, contentLayout and the four id'd views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private ExchangeChartBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (CoordinatorLayout) bindings[0]
            , (View) bindings[2]
            , (AppCompatButton) bindings[5]
            , (AppCompatButton) bindings[4]
            , (PViewPager) bindings[3]
            );
        // The super constructor sets rootLayout from bindings[0], so its tag can only be cleared
        // after super returns.
        this.rootLayout.setTag(null);
        this.contentLayout = (LinearLayout) bindings[1];
        // Clearing this tag as well leaves neither layout carrying a mapping tag once setup is
        // done.
        this.contentLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x1L;
        }
        // The lock covers only the write; requestRebind() is called after it is released.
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
        // Reports any variable as set without storing it.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
