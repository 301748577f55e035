package com.pelnenix.bearing.client.eventguide.detail.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.eventguide.detail.view.CustomFieldsLayout;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBindAdapter;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBinder;
import com.pelnenix.bearing.client.util.NXLinkify;
import com.pelnenix.util.SafeLinkMovementMethod;

import java.util.LinkedHashMap;

/**
 * The row under a detail page's main section: the description (links tappable) and the contact
 * fields as label/value rows; each part is hidden when empty.
 */
public class DetailInfoDataBinder extends RecyclerViewDataBinder<DetailInfoDataBinder.ViewHolder> {

    private final String description;
    private final LinkedHashMap<String, String> fields;

    public DetailInfoDataBinder(RecyclerViewDataBindAdapter adapter, String description, LinkedHashMap<String, String> fields) {
        super(adapter);
        this.description = description;
        this.fields = fields;
    }

    @Override
    public ViewHolder newViewHolder(ViewGroup parent) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_detail_info_section, parent, false));
    }

    @Override
    public void bindViewHolder(ViewHolder holder, int position) {
        holder.description.setVisibility(TextUtils.isEmpty(description) ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(description)) {
            NXLinkify.setDescription(description, holder.description, holder.description.getContext());
        }
        holder.fields.setCustomFields(fields);
    }

    @Override
    public int getItemCount() {
        return 1;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView description;
        final CustomFieldsLayout fields;

        ViewHolder(View itemView) {
            super(itemView);
            description = (TextView) itemView.findViewById(R.id.view_detail_info_description);
            description.setMovementMethod(new SafeLinkMovementMethod());
            fields = (CustomFieldsLayout) itemView.findViewById(R.id.view_detail_info_fields);
        }
    }
}
