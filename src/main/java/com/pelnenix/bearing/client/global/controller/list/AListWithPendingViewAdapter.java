/*
 * Adds one trailing "pending" row to a data-source adapter's list while the model is missing, is
 * loading, needs a reload, or reports more items. That row uses IGNORE_ITEM_VIEW_TYPE and is
 * inflated from a loading layout. getCount, getItemViewType, getItem and isEnabled all compare the
 * position with super.getCount(), so the pending row always sits at the index equal to the wrapped
 * count.
 */
package com.pelnenix.bearing.client.global.controller.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.global.model.list.Model;

public abstract class AListWithPendingViewAdapter extends ADataSourceAdapter {

    /**
     * Layout for the pending row; it is inflated anew on every call and is not recycled.
     */
    private int pendingResource = R.layout.list_item_loading;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only the row at position == super.getCount() gets this type, and only while loading or
        // more items remain; every other row returns null here.
        if (getItemViewType(position) == IGNORE_ITEM_VIEW_TYPE && (isLoading() || hasMore())) {
            // last item and loading/more
            return getPendingView(parent);
        }
        else {
            return null;
        }
    }

    private View getPendingView(ViewGroup parent) {
        View v = null;
        Context context = parent.getContext();
        // Without a context nothing is inflated and null is returned.
        if (context != null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(pendingResource, parent, false);
        }

        return v;
    }

    @Override
    public Object getItem(int position) {
        // The pending row has no data, so with 5 real items position 5 returns null instead of
        // reaching super with an index past the end.
        if (position >= super.getCount()) {
            return null;
        }

        return super.getItem(position);
    }

    @Override
    public boolean isEnabled(int position) {
        // The pending row can't be clicked.
        if (position >= super.getCount()) {
            return false;
        }

        return super.isEnabled(position);
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Always false because the pending row is disabled.
        return false;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: 5 items and hasMore true gives positions 0–4 from super and position 5 as the
        // pending row.
        if ((isLoading() || hasMore()) && position == super.getCount()) {
            // last item and loading/more
            return IGNORE_ITEM_VIEW_TYPE;
        }
        else {
            return super.getItemViewType(position);
        }
    }

    @Override
    public int getViewTypeCount() {
        return super.getViewTypeCount() + 1;
    }

    private boolean hasMore() {

        Model<?> model = getModel();
        return model != null && model.hasMore();
    }

    protected boolean isLoading(){
        Model<?> model = getModel();
        // A null model counts as loading, so the pending row is shown.
        return (model == null || model.getState() == Model.ModelState.loading || model.getState() == Model.ModelState.needsReload);
    }

    @Override
    public int getCount() {
        if (isLoading() || hasMore()) {
            return super.getCount() + 1;
        }
        else {
            return super.getCount();
        }
    }
}
