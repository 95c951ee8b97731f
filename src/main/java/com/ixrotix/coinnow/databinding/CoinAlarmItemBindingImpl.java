/*
 * Concrete binding for the coin alarm item: mapBindings fills a 14-slot array from the inflated
 * row, with the root at slot 0 and the 13 id'd views at the slots listed in sViewsWithIds. The
 * private constructor casts each slot to its widget type and hands them to CoinAlarmItemBinding,
 * then registers the binding on the root and marks it dirty. The dirty flag is the only state:
 * invalidateAll sets it, executeBindings clears it and hasPendingBindings reads it.
 */
package com.ixrotix.coinnow.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.ViewDataBinding;

import com.ixrotix.coinnow.R;

public class CoinAlarmItemBindingImpl extends CoinAlarmItemBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slot numbers here must agree with the indices cast in the private constructor, or the casts
     * throw ClassCastException; for example btn_alarm_add at 6 is cast to Button.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.divider, 1);
        sViewsWithIds.put(R.id.layout_line1, 2);
        sViewsWithIds.put(R.id.image_icon, 3);
        sViewsWithIds.put(R.id.text_coin, 4);
        sViewsWithIds.put(R.id.text_exchange, 5);
        sViewsWithIds.put(R.id.btn_alarm_add, 6);
        sViewsWithIds.put(R.id.layout_alarm_item, 7);
        sViewsWithIds.put(R.id.check_stop, 8);
        sViewsWithIds.put(R.id.check_remove, 9);
        sViewsWithIds.put(R.id.text_price, 10);
        sViewsWithIds.put(R.id.text_interval, 11);
        sViewsWithIds.put(R.id.btn_modify, 12);
        sViewsWithIds.put(R.id.btn_remove, 13);
    }

    public CoinAlarmItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // 14 is one root slot plus the 13 entries in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }
    private CoinAlarmItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (Button) bindings[6]
            , (AppCompatImageButton) bindings[12]
            , (AppCompatImageButton) bindings[13]
            , (AppCompatCheckBox) bindings[9]
            , (SwitchCompat) bindings[8]
            , (View) bindings[1]
            , (ImageView) bindings[3]
            , (LinearLayout) bindings[0]
            , (LinearLayout) bindings[7]
            , (LinearLayout) bindings[2]
            , (TextView) bindings[4]
            , (TextView) bindings[5]
            , (TextView) bindings[11]
            , (TextView) bindings[10]
            );
        // rootLayout is read back from the field the super constructor set from slot 0.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x1L;
        }
        // requestRebind() runs outside the synchronized block, so the lock is not held during it.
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
        // Stores nothing and reports every variable id as accepted.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked (local field count 0), so field changes never request a
        // rebind.
        return false;
    }
}
