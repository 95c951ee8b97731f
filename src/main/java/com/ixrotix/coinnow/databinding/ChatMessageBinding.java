/*
 * Maps the chat-message layout into a 5-slot array, with the root at slot 0 and the four ids of
 * sViewsWithIds at slots 1 to 4, then casts the slots into ChatMessageBase's constructor.
 * mDirtyFlags, read and written under the instance lock, marks a pending rebind. invalidateAll
 * sets it and executeBindings clears it without touching any view.
 */
package com.ixrotix.coinnow.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ixrotix.coinnow.R;

public class ChatMessageBinding extends ChatMessageBase {
    // views with ids to bind
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.chat_container, 1);
        sViewsWithIds.put(R.id.text_cont, 2);
        sViewsWithIds.put(R.id.image_view, 3);
        sViewsWithIds.put(R.id.text_datetime, 4);
    }

    /**
     * Starts nonzero, so the binding counts as dirty until its first executeBindings run.
     */
    private long mDirtyFlags = -1;

    public ChatMessageBinding(DataBindingComponent bindingComponent, View root) {
        // The count 5 covers slot 0 plus the highest id slot, 4.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private ChatMessageBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Argument order follows ChatMessageBase's parameters, not slot order: text_cont at slot 2
        // goes in as textCont, and text_datetime at slot 4 goes in as textDatetime.
        super(bindingComponent, root, 0
            , (FrameLayout) bindings[1]
            , (ImageView) bindings[3]
            , (LinearLayout) bindings[0]
            , (TextView) bindings[2]
            , (TextView) bindings[4]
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
