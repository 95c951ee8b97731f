/*
 * Concrete binding for the exchange filter form: mapBindings fills a 12-slot array with the root
 * LinearLayout at slot 0 and the eleven id'd views at slots 1 to 11. The private constructor casts
 * each slot to its widget type in the order ExchangeFilterBinding's constructor declares, keeps
 * the root privately, registers the binding and marks it dirty. Only the dirty flag changes after
 * construction; invalidateAll sets it and executeBindings clears it.
 */
package com.ixrotix.coinnow.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.SearchView;
import androidx.databinding.ViewDataBinding;

import com.ixrotix.coinnow.R;

public class ExchangeFilterBindingImpl extends ExchangeFilterBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * The constructor's casts index the array by these numbers; for example btn_minus at 8 is
     * passed first, as the minus button.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.spinner_exchange, 1);
        sViewsWithIds.put(R.id.edit_search_query_wrapper, 2);
        sViewsWithIds.put(R.id.edit_search_query, 3);
        sViewsWithIds.put(R.id.spinner_coin, 4);
        sViewsWithIds.put(R.id.text_last_price, 5);
        sViewsWithIds.put(R.id.edit_price, 6);
        sViewsWithIds.put(R.id.btn_plus, 7);
        sViewsWithIds.put(R.id.btn_minus, 8);
        sViewsWithIds.put(R.id.spinner_price_rate, 9);
        sViewsWithIds.put(R.id.spinner_noti_div, 10);
        sViewsWithIds.put(R.id.spinner_interval, 11);
    }
    // views
    private final LinearLayout rootLayout;

    public ExchangeFilterBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // 12 slots: one for the root plus the eleven map entries.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private ExchangeFilterBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the parameter list rather than slot order, so btnMinus (slot 8) comes
        // before btnPlus (slot 7).
        super(bindingComponent, root, 0
            , (AppCompatButton) bindings[8]
            , (AppCompatButton) bindings[7]
            , (AppCompatEditText) bindings[6]
            , (SearchView) bindings[3]
            , (LinearLayout) bindings[2]
            , (AppCompatSpinner) bindings[4]
            , (AppCompatSpinner) bindings[1]
            , (AppCompatSpinner) bindings[11]
            , (AppCompatSpinner) bindings[10]
            , (AppCompatSpinner) bindings[9]
            , (TextView) bindings[5]
            );
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x1L;
        }
        // requestRebind() runs outside the synchronized block.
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
        // Accepts every variable id without storing a value.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Never reports a field change, so only invalidateAll marks this binding dirty.
        return false;
    }
}
