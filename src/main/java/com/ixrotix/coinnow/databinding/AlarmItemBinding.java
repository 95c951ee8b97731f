/*
 * Binds the alarm-item layout by mapping its views into a 12-slot array: slot 0 holds the root,
 * and slots 1 to 11 hold the ids listed in sViewsWithIds. Each slot is then cast into
 * AlarmItemBase's constructor. A single long, mDirtyFlags, guarded by the instance lock, tracks
 * whether a rebind is pending: invalidateAll sets it and schedules a rebind, executeBindings
 * clears it, and hasPendingBindings reads it. No variables or observable fields are bound, so a
 * rebind writes nothing to the views.
 */
package com.ixrotix.coinnow.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ixrotix.coinnow.R;

public class AlarmItemBinding extends AlarmItemBase {
    // views with ids to bind
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view id to its slot in the bindings array. Slots must stay unique and below the
     * count of 12 passed to mapBindings, and the casts in the private constructor depend on these
     * exact numbers.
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
        sViewsWithIds.put(R.id.btn_remove, 11);
    }

    /**
     * Starts at -1 so hasPendingBindings() is true before executeBindings() first clears it.
     */
    private long mDirtyFlags = -1;

    public AlarmItemBinding(DataBindingComponent bindingComponent, View root) {
        // 12 is one more than the highest slot here (11), which leaves slot 0 for the root.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }

    /**
     * Example: R.id.btn_alarm_add maps to slot 6, so bindings[6] is cast to Button and passed as
     * the first view argument, while bindings[0], the root, becomes rootLayout.
     */
    private AlarmItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (Button) bindings[6]
            , (androidx.appcompat.widget.AppCompatImageButton) bindings[11]
            , (androidx.appcompat.widget.AppCompatCheckBox) bindings[9]
            , (SwitchCompat) bindings[8]
            , (View) bindings[1]
            , (ImageView) bindings[3]
            , (LinearLayout) bindings[0]
            , (LinearLayout) bindings[7]
            , (LinearLayout) bindings[2]
            , (TextView) bindings[4]
            , (TextView) bindings[5]
            , (TextView) bindings[10]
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
        synchronized (this) {
            mDirtyFlags = 1L;
        }
        // requestRebind() is called after the lock is released.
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
