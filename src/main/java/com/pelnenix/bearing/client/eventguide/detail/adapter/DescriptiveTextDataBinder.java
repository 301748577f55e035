/*
 * Shows one expandable description row for a detail page. The row inflates the description layout
 * and hands the whole ExpandableText to the ExpandableTextView, which does the cutting and
 * expanding itself.
 */
package com.pelnenix.bearing.client.eventguide.detail.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBindAdapter;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBinder;
import com.pelnenix.bearing.client.model.ExpandableText;
import com.pelnenix.view.ExpandableTextView;

/**
 * A description with links, cut to a few lines until "show more" is tapped.
 */
public class DescriptiveTextDataBinder extends RecyclerViewDataBinder<DescriptiveTextDataBinder.ViewHolder> {

    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Given once at construction and bound unchanged on every bind, so a new description needs a
     * new binder.
     */
    private final ExpandableText text;

    public DescriptiveTextDataBinder(RecyclerViewDataBindAdapter adapter, ExpandableText text) {
        super(adapter);
        this.text = text;
    }

    @Override
    public ViewHolder newViewHolder(ViewGroup parent) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_session_detail_description, parent, false));
    }

    @Override
    public void bindViewHolder(ViewHolder holder, int position) {
        ((ExpandableTextView) holder.itemView).setExpandableData(text);
    }

    /**
     * Always exactly one row, even when the text is empty; the view decides what an empty
     * description looks like.
     */
    @Override
    public int getItemCount() {
        return 1;
    }
}
