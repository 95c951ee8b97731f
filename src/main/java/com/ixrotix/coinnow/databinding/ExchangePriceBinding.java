/*
 * Maps the exchange-price layout into an 11-slot array, with the root at slot 0 and ten id-mapped
 * views at slots 1 to 10, then casts them in base-parameter order into ExchangePriceBase. A single
 * lock-guarded long tracks pending rebinds. invalidateAll sets it and schedules a rebind, and
 * executeBindings clears it without writing any view. No variables or observable fields exist to
 * dirty it.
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

public class ExchangePriceBinding extends ExchangePriceBase {
    // views with ids to bind
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Each id's slot number is the index its view takes in the mapBindings array.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.image_icon, 1);
        sViewsWithIds.put(R.id.layout_k_premium, 2);
        sViewsWithIds.put(R.id.text_exchange, 3);
        sViewsWithIds.put(R.id.text_coin, 4);
        sViewsWithIds.put(R.id.text_price, 5);
        sViewsWithIds.put(R.id.layout_f_premium, 6);
        sViewsWithIds.put(R.id.text_f_exchange, 7);
        sViewsWithIds.put(R.id.text_f_coin, 8);
        sViewsWithIds.put(R.id.text_f_price, 9);
        sViewsWithIds.put(R.id.text_increse_rate, 10);
    }

    /**
     * Both -1 and the 1L set by invalidateAll() count as dirty; hasPendingBindings() only tests
     * against zero.
     */
    private long mDirtyFlags = -1;

    public ExchangePriceBinding(DataBindingComponent bindingComponent, View root) {
        // 11 is the highest slot, 10, plus one for the root.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }

    private ExchangePriceBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Example: the last argument, textPrice, reads bindings[5] because text_price maps to slot
        // 5, while text_increse_rate at slot 10 feeds textIncreseRate just before it.
        super(bindingComponent, root, 0
            , (ImageView) bindings[1]
            , (LinearLayout) bindings[0]
            , (LinearLayout) bindings[6]
            , (LinearLayout) bindings[2]
            , (TextView) bindings[4]
            , (TextView) bindings[3]
            , (TextView) bindings[8]
            , (TextView) bindings[7]
            , (TextView) bindings[9]
            , (TextView) bindings[10]
            , (TextView) bindings[5]
        );
        // Clears the root's tag after mapping, then records this binding on the root view.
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
