/*
 * RecyclerView adapter base that inflates every item from one layout, whatever its view type, and
 * wraps it in BaseViewHolder. Subclasses supply the binding and the item count.
 */
package com.ixrotix.base.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    private Integer layoutResId;

    public BaseRecyclerAdapter(int layoutResId) {
        super();
        this.layoutResId = layoutResId;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the view itself; parent is still
        // passed so the layout root's params apply.
        View view = this.layoutResId != null ? LayoutInflater.from(parent.getContext()).inflate(this.layoutResId.intValue(), parent, false) : new View(parent.getContext());
        return new BaseViewHolder(view);
    }
}
