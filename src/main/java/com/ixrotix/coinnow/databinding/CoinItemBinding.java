/*
 * Maps the coin-item layout into a 10-slot array, with the root at slot 0 and nine id-mapped views
 * at slots 1 to 9, and casts them into CoinItemBase's constructor. Rebind state is one long
 * guarded by the instance lock. The constructor's invalidateAll marks it dirty and schedules a
 * rebind, and executeBindings clears it. Nothing is bound from variables or observable fields.
 */
package com.ixrotix.coinnow.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ixrotix.coinnow.R;

public class CoinItemBinding extends CoinItemBase {
    // views with ids to bind
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slot numbers here are fixed positions in the mapBindings result, so renumbering one means
     * changing both the count passed to mapBindings and the matching cast below.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.check_coin, 1);
        sViewsWithIds.put(R.id.image_icon, 2);
        sViewsWithIds.put(R.id.layout_k_premium, 3);
        sViewsWithIds.put(R.id.text_exchange, 4);
        sViewsWithIds.put(R.id.text_coin, 5);
        sViewsWithIds.put(R.id.layout_f_premium, 6);
        sViewsWithIds.put(R.id.text_f_exchange, 7);
        sViewsWithIds.put(R.id.text_f_coin, 8);
        sViewsWithIds.put(R.id.image_handle, 9);
    }

    /**
     * The initial value of -1 keeps hasPendingBindings true until the first executeBindings.
     */
    private long mDirtyFlags = -1;

    public CoinItemBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }

    private CoinItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Example: image_handle is slot 9 and image_icon is slot 2, so the two ImageView arguments
        // read bindings[9] and then bindings[2] to match the base parameter order.
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.AppCompatCheckBox) bindings[1]
            , (ImageView) bindings[9]
            , (ImageView) bindings[2]
            , (LinearLayout) bindings[0]
            , (LinearLayout) bindings[6]
            , (LinearLayout) bindings[3]
            , (TextView) bindings[5]
            , (TextView) bindings[4]
            , (TextView) bindings[8]
            , (TextView) bindings[7]
        );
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
        // Any nonzero value reads as dirty in hasPendingBindings(); within this class, only
        // executeBindings() resets it to 0.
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
