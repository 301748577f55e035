/*
 * Passes every adapter call straight to a wrapped ADataSourceAdapter, so a subclass overrides only
 * the calls it changes. The constructor subscribes to the wrapped adapter and re-sends its change
 * and invalidate notices from this adapter. A list bound to the wrapper therefore refreshes
 * whenever the wrapped model loads or changes.
 */
package com.pelnenix.bearing.client.global.controller.list;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * An adapter that hands every call on to a wrapped adapter, and passes its data changes on to the
 * list. Subclasses change only what they add.
 */
public class AdapterWrapper extends BaseAdapter {

    private final ADataSourceAdapter wrapped;

    public AdapterWrapper(ADataSourceAdapter wrapped) {
        this.wrapped = wrapped;
        // Without this observer, a list bound to the wrapper would not hear the wrapped adapter's
        // notifyDataSetChanged calls and would keep stale rows and counts.
        wrapped.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        });
    }

    public ADataSourceAdapter getWrappedAdapter() {
        return wrapped;
    }

    @Override
    public int getCount() {
        return wrapped.getCount();
    }

    @Override
    public Object getItem(int position) {
        return wrapped.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return wrapped.getItemId(position);
    }

    @Override
    public int getViewTypeCount() {
        // The view type count and each item's type must agree with the wrapped getView, because
        // the list hands back recycled views by type.
        return wrapped.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        return wrapped.getItemViewType(position);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return wrapped.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        return wrapped.isEnabled(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return wrapped.getView(position, convertView, parent);
    }
}
