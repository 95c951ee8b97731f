/*
 * Data binding for the notification settings layout: it maps seventeen view ids to slots 1 to 17
 * of an 18-slot bindings array, slot 0 being the root layout, and hands the typed views to
 * SettingsBase. The layout has no variables or observable fields, so executeBindings only clears
 * the dirty flags. invalidateAll sets the flag and requests a rebind, and hasPendingBindings
 * reports whether that rebind is still outstanding.
 */
package com.ixrotix.coinnow.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;

import com.ixrotix.coinnow.R;

public class NotificationSettingsBinding extends SettingsBase  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Keys are view ids and values are their slot in the bindings array; slot 0 is not listed
     * because it holds the root.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    /**
     * Starts at -1 so every bit is set. The first hasPendingBindings() check reports pending work
     * even before invalidateAll() runs.
     */
    private long mDirtyFlags = -1L;
    private final LinearLayout rootLayout;

    // view ids and their index in the bindings array
    static {
        sViewsWithIds.put(R.id.layout_notification_setting_new, 1);
        sViewsWithIds.put(R.id.layout_notification_setting, 2);
        sViewsWithIds.put(R.id.check_push_recv, 3);
        sViewsWithIds.put(R.id.text_alarm_down, 4);
        sViewsWithIds.put(R.id.btn_alarm_down, 5);
        sViewsWithIds.put(R.id.text_alarm, 6);
        sViewsWithIds.put(R.id.btn_alarm, 7);
        sViewsWithIds.put(R.id.check_alarm_long, 8);
        sViewsWithIds.put(R.id.textView2, 9);
        sViewsWithIds.put(R.id.text_alarm_continuous, 10);
        sViewsWithIds.put(R.id.btn_alarm_continuous, 11);
        sViewsWithIds.put(R.id.seek_volume, 12);
        sViewsWithIds.put(R.id.check_night, 13);
        sViewsWithIds.put(R.id.layout_notification_upbit, 14);
        sViewsWithIds.put(R.id.layout_purchase, 15);
        sViewsWithIds.put(R.id.text_remove_advertise, 16);
        sViewsWithIds.put(R.id.layout_opinion, 17);
    }

    public NotificationSettingsBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // 18 slots are the root plus the seventeen mapped views.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 18, sIncludes, sViewsWithIds));
    }
    private NotificationSettingsBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Views are passed in the order the SettingsBase constructor takes them, not in slot
        // order; for example btn_alarm from slot 7 comes first, so a reordering here must match
        // that constructor.
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.AppCompatButton) bindings[7]
            , (androidx.appcompat.widget.AppCompatButton) bindings[11]
            , (androidx.appcompat.widget.AppCompatButton) bindings[5]
            , (androidx.appcompat.widget.SwitchCompat) bindings[8]
            , (androidx.appcompat.widget.SwitchCompat) bindings[13]
            , (androidx.appcompat.widget.SwitchCompat) bindings[3]
            , (android.widget.LinearLayout) bindings[2]
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.LinearLayout) bindings[14]
            , (android.widget.LinearLayout) bindings[17]
            , (android.widget.LinearLayout) bindings[15]
            , (androidx.appcompat.widget.AppCompatSeekBar) bindings[12]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[9]
            );
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        // The root's layout tag is cleared, and setRootTag then ties this binding to the root view
        // so it can be looked up from that view.
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Schedules the first executeBindings, which clears the flags set at construction.
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // After this, hasPendingBindings returns false until invalidateAll sets a flag again.
            mDirtyFlags = 0;
        }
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

    /**
     * The flag is set under the lock, and requestRebind() is called after the lock is released.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Every variable id is reported as accepted, though nothing is stored.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returning false means no field change ever triggers a rebind.
        return false;
    }
}
