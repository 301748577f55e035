package com.pelnenix.bearing.client.global.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * One part of a RecyclerViewDataBindAdapter's list: makes and binds the views of its own rows.
 */
public abstract class RecyclerViewDataBinder<T extends RecyclerView.ViewHolder> {

    /**
     * The adapter the rows are shown by.
     */
    protected final RecyclerViewDataBindAdapter dataBindAdapter;

    public RecyclerViewDataBinder(RecyclerViewDataBindAdapter dataBindAdapter) {
        this.dataBindAdapter = dataBindAdapter;
    }

    public abstract T newViewHolder(ViewGroup parent);

    /**
     * @param position the row within this binder
     */
    public abstract void bindViewHolder(T holder, int position);

    /**
     * Its rows within the whole list. The adapter adds these counts, so a change must be followed
     * by a notify on the adapter.
     */
    public abstract int getItemCount();
}
