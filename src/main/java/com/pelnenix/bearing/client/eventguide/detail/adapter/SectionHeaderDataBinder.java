/*
 * Shows the title above a detail section as a single text row. The section collapses to no row
 * while the title is null or empty.
 */
package com.pelnenix.bearing.client.eventguide.detail.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBindAdapter;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBinder;

/**
 * The title above a section of a detail page; no row while the title is empty.
 */
public class SectionHeaderDataBinder extends RecyclerViewDataBinder<SectionHeaderDataBinder.ViewHolder> {

    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Mutable through setText, so one binder can keep its place in the adapter while its title
     * changes.
     */
    private String text;

    public SectionHeaderDataBinder(RecyclerViewDataBindAdapter adapter, String text) {
        super(adapter);
        this.text = text;
    }

    /**
     * Does not notify the adapter; the count and text change on screen only once the adapter
     * refreshes.
     */
    public void setText(String text) {
        this.text = text;
    }

    @Override
    public ViewHolder newViewHolder(ViewGroup parent) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_detail_section_header, parent, false));
    }

    @Override
    public void bindViewHolder(ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(text);
    }

    @Override
    public int getItemCount() {
        // Zero rows for null or empty text, so an untitled section takes up no space.
        return TextUtils.isEmpty(text) ? 0 : 1;
    }
}
