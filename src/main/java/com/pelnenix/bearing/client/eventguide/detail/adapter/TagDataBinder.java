/*
 * Binds one row showing the entity's tags as labels under a localized title. Each label opens the
 * URL made by formatting urlFormat with that tag's oid. The labels are rebuilt from the tag list
 * on every bind.
 */
package com.pelnenix.bearing.client.eventguide.detail.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBindAdapter;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBinder;
import com.pelnenix.bearing.client.model.Tag;
import com.pelnenix.util.LocalizationResIdHelper;

import java.util.List;

/**
 * The entity's tags under the entity's own "tags" title; a tap opens the list of that tag
 * (the URL format with the tag's oid).
 */
public class TagDataBinder extends RecyclerViewDataBinder<TagDataBinder.ViewHolder> {

    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View view) {
            super(view);
        }
    }

    private final List<Tag> tags;
    private final String urlFormat;
    /**
     * Resolves the "tags_title" key to a string resource for the given context.
     */
    private final LocalizationResIdHelper resIdHelper;

    public TagDataBinder(RecyclerViewDataBindAdapter adapter, List<Tag> tags, String urlFormat, String tableName,
            LocalizationResIdHelper resIdHelper) {
        super(adapter);
        this.tags = tags;
        this.urlFormat = urlFormat;
        this.resIdHelper = resIdHelper;
    }

    @Override
    public ViewHolder newViewHolder(ViewGroup parent) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_detail_tags, parent, false));
    }

    @Override
    public void bindViewHolder(ViewHolder holder, int position) {
        Context context = holder.itemView.getContext();
        ((TextView) holder.itemView.findViewById(R.id.view_detail_tags_title))
                .setText(resIdHelper.getStringResId(context, "tags_title"));
        ViewGroup container = (ViewGroup) holder.itemView.findViewById(R.id.view_detail_tags_container);
        // Cleared first so a rebind does not append the same labels again.
        container.removeAllViews();
        for (final Tag tag : tags) {
            TextView label = (TextView) LayoutInflater.from(context).inflate(R.layout.view_detail_tag, container, false);
            label.setText(tag.getName());
            label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Goes through openUrl, so an nx: URL opens in the app and any other URL opens
                    // as a view intent.
                    DetailRowDataBinder.openUrl(v.getContext(), String.format(urlFormat, tag.getOid()));
                }
            });
            container.addView(label);
        }
    }

    /**
     * Always one row, even when the tag list is empty; in that case only the title shows.
     */
    @Override
    public int getItemCount() {
        return 1;
    }
}
