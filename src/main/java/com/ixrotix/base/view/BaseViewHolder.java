/*
 * Concrete holder that only wraps the item view, needed because RecyclerView.ViewHolder is
 * abstract.
 */
package com.ixrotix.base.view;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class BaseViewHolder extends RecyclerView.ViewHolder {
    public BaseViewHolder(View itemView) {
        super(itemView);
    }
}
