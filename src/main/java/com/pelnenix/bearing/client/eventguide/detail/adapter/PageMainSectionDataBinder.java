/*
 * Binds the single page header item: an image with the page name as its title, and a description
 * with tappable links. The title belongs to the image. Without an image URL both the image and the
 * title are hidden, whatever the name. The description is rendered by NXLinkify into a TextView
 * whose link-handling movement method the ViewHolder sets once per inflated row.
 */
package com.pelnenix.bearing.client.eventguide.detail.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBindAdapter;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBinder;
import com.pelnenix.bearing.client.model.PageDetailMainSection;
import com.pelnenix.bearing.client.util.NXLinkify;
import com.pelnenix.bearing.client.util.resource.BucketUtil;
import com.pelnenix.util.SafeLinkMovementMethod;
import com.pelnenix.view.PendingImageLayout;
import com.pelnenix.view.util.TintableGlideDrawableImageViewTarget;

/**
 * Supplies exactly one item, built from the PageDetailMainSection given at construction.
 */
public class PageMainSectionDataBinder extends RecyclerViewDataBinder<PageMainSectionDataBinder.ViewHolder> {

    private PageDetailMainSection data;

    public PageMainSectionDataBinder(RecyclerViewDataBindAdapter dataBindAdapter, PageDetailMainSection recyclerViewDataBindItem) {
        super(dataBindAdapter);
        data = recyclerViewDataBindItem;
    }

    @Override
    public PageMainSectionDataBinder.ViewHolder newViewHolder(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.view_page_detail_main_section, parent, false);
        PageMainSectionDataBinder.ViewHolder viewHolder = new PageMainSectionDataBinder.ViewHolder(view);

        return viewHolder;
    }

    @Override
    public void bindViewHolder(PageMainSectionDataBinder.ViewHolder holder, int position) {

        if (data != null) {
            // The image URL goes through BucketUtil.parseBucketFlag and is loaded by Glide with a
            // crossfade.
            if(!TextUtils.isEmpty(data.getImageUrl())) {
                holder.mainImage.setVisibility(View.VISIBLE);
                Glide.with(holder.mainImage.getImageView().getContext())
                        .load(BucketUtil.parseBucketFlag(data.getImageUrl())).crossFade()
                        .into(new TintableGlideDrawableImageViewTarget(holder.mainImage.getImageView(), false, R.color.cc_medium_grey));

                // set title
                if (!TextUtils.isEmpty(data.getName())) {
                    holder.title.setVisibility(View.VISIBLE);
                    holder.title.setText(data.getName());
                }
            } else {
                // No image means no title, even when a name is present.
                holder.mainImage.setVisibility(View.GONE);
                holder.title.setVisibility(View.GONE);
            }

            // NXLinkify receives the text, the target view and its context; an empty description
            // hides the view.
            if (!TextUtils.isEmpty(data.getDescription())) {
                holder.description.setVisibility(View.VISIBLE);
                NXLinkify.setDescription(data.getDescription(), holder.description, holder.description.getContext());
            } else {
                holder.description.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // This binder always contributes a single row.
        return 1;
    }

    /**
     * Package-private, so holders are created only by this binder or its package.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        PendingImageLayout mainImage;
        TextView title;
        TextView description;

        public ViewHolder(View itemView) {
            super(itemView);

            mainImage = (PendingImageLayout) itemView.findViewById(R.id.view_page_detail_main_image);
            title = (TextView) itemView.findViewById(R.id.view_page_detail_name);
            description = (TextView) itemView.findViewById(R.id.view_page_detail_description);
            description.setMovementMethod(new SafeLinkMovementMethod());     //allows for embedded links in descriptions.

        }
    }


}
