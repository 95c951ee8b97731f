/*
 * Maps the exchange-search layout into an 11-slot array. Slots 1 to 10 go to ExchangeSearchBase in
 * its parameter order, and slot 0 is kept as the private root LinearLayout. Pending-rebind state
 * is one long under the instance lock. invalidateAll sets it and schedules a rebind, and
 * executeBindings zeroes it and updates no views.
 */
package com.ixrotix.coinnow.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ixrotix.coinnow.R;

public class ExchangeSearchBinding extends ExchangeSearchBase {
    // views with ids to bind
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * The slot numbers here differ from the base-parameter order, so the constructor reads the
     * array out of sequence.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.spinner_exchange, 1);
        sViewsWithIds.put(R.id.spinner_f_exchange, 2);
        sViewsWithIds.put(R.id.edit_search_query_wrapper, 3);
        sViewsWithIds.put(R.id.edit_search_query, 4);
        sViewsWithIds.put(R.id.spinner_coin, 5);
        sViewsWithIds.put(R.id.text_last_price, 6);
        sViewsWithIds.put(R.id.edit_premium_rate, 7);
        sViewsWithIds.put(R.id.btn_plus, 8);
        sViewsWithIds.put(R.id.btn_minus, 9);
        sViewsWithIds.put(R.id.spinner_noti_div, 10);
    }

    // views
    private final LinearLayout rootLayout;

    /**
     * Both -1 and the 1 set by invalidateAll read as dirty.
     */
    private long mDirtyFlags = -1;

    public ExchangeSearchBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }

    private ExchangeSearchBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Example: btnMinus and btnPlus come first in the base signature, so they read bindings[9]
        // and bindings[8]; the four spinners then read slots 5, 1, 2 and 10.
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.AppCompatButton) bindings[9]
            , (androidx.appcompat.widget.AppCompatButton) bindings[8]
            , (androidx.appcompat.widget.AppCompatEditText) bindings[7]
            , (SearchView) bindings[4]
            , (LinearLayout) bindings[3]
            , (androidx.appcompat.widget.AppCompatSpinner) bindings[5]
            , (androidx.appcompat.widget.AppCompatSpinner) bindings[1]
            , (androidx.appcompat.widget.AppCompatSpinner) bindings[2]
            , (androidx.appcompat.widget.AppCompatSpinner) bindings[10]
            , (TextView) bindings[6]
        );
        // The cast requires the layout root to be a LinearLayout, and this field is read on the
        // next line.
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Marks the binding dirty and schedules the first rebind.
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
