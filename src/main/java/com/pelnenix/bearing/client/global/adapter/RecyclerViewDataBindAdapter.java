package com.pelnenix.bearing.client.global.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * A RecyclerView adapter whose rows are made and bound by data binders; the view type of a row
 * names its binder.
 */
public abstract class RecyclerViewDataBindAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected abstract RecyclerViewDataBinder getDataBinder(int viewType);

    /**
     * The row's position within its binder.
     */
    protected abstract int getBinderPosition(int position);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is the value getItemViewType returned for the row, so getDataBinder must accept
        // every such value.
        return getDataBinder(viewType).newViewHolder(parent);
    }

    /**
     * Raw binder types. The holder came from the newViewHolder of the same binder, because the
     * view type picks the binder both times.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        getDataBinder(getItemViewType(position)).bindViewHolder(holder, getBinderPosition(position));
    }
}
