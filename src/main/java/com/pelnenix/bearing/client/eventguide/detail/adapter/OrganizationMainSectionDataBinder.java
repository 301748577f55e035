/*
 * Binds the single organization header item: an optional image, a location button, the name, and
 * the note and bookmark button bar. bindViewHolder works top to bottom: image, location button,
 * name, then setupButtonBar. setupButtonBar shows the bar only when My Stuff is enabled and wires
 * both toggles to the data's callback. Across binds the binder keeps the last image URL and the
 * holder it went into, so rebinding the same holder with the same URL does not restart the image
 * load. The location button opens a map detail screen only when the location has an oid; otherwise
 * it is disabled and restyled grey on white.
 */
package com.pelnenix.bearing.client.eventguide.detail.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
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
import com.pelnenix.bearing.client.model.OpenedEvent;
import com.pelnenix.bearing.client.model.OrganizationDetailMainSection;
import com.pelnenix.bearing.client.navigation.NavigatorUrl;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.bearing.client.util.resource.BucketUtil;
import com.pelnenix.view.PendingImageLayout;
import com.pelnenix.view.StyledCustomToggleButton;
import com.pelnenix.view.StyledMaterialButton;
import com.pelnenix.view.util.TintableGlideDrawableImageViewTarget;

/**
 * Supplies exactly one item, built from the OrganizationDetailMainSection given at construction.
 */
public class OrganizationMainSectionDataBinder extends RecyclerViewDataBinder<OrganizationMainSectionDataBinder.ViewHolder> {

    private static final String TAG = OrganizationMainSectionDataBinder.class.getSimpleName();

    private final OrganizationDetailMainSection data;
    /**
     * Holds the last image URL handed to Glide. Together with the holder it was loaded into, it
     * lets rebinding the same holder with the same URL skip restarting the load and crossfade.
     */
    private String prevOrgImageURL;
    /**
     * Compared by reference, so a different holder instance forces a reload even for an identical
     * URL.
     */
    private ViewHolder prevOrgImageHolder;

    public OrganizationMainSectionDataBinder(RecyclerViewDataBindAdapter dataBindAdapter, OrganizationDetailMainSection recyclerViewDataBindItem) {
        super(dataBindAdapter);
        data = recyclerViewDataBindItem;
    }

    @Override
    public OrganizationMainSectionDataBinder.ViewHolder newViewHolder(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View organizationMainSectionView = inflater.inflate(R.layout.view_organization_detail_main_section, parent, false);
        OrganizationMainSectionDataBinder.ViewHolder viewHolder = new OrganizationMainSectionDataBinder.ViewHolder(organizationMainSectionView);

        return viewHolder;
    }

    @Override
    public void bindViewHolder(OrganizationMainSectionDataBinder.ViewHolder holder, int position) {

        if (data != null) {
            // A null or empty image URL hides the image; the remembered URL and holder are left as
            // they are.
            if (!TextUtils.isEmpty(data.getImageUrl())) {
                // Loads only when the URL or the holder differs from the last one loaded. On the
                // first bind the field is null, so the image always loads.
                if (prevOrgImageURL == null || !prevOrgImageURL.equals(data.getImageUrl())
                        || prevOrgImageHolder != holder) {
                    // Both values are recorded before the load starts, so the next bind sees this
                    // load as current.
                    prevOrgImageURL = data.getImageUrl();
                    prevOrgImageHolder = holder;
                    holder.mainImage.setVisibility(View.VISIBLE);
                    // The URL goes through BucketUtil.parseBucketFlag before Glide loads it. Glide
                    // is bound to the image view's context and fades the result in.
                    Glide.with(holder.mainImage.getImageView().getContext())
                            .load(BucketUtil.parseBucketFlag(data.getImageUrl())).crossFade()
                            .into(new TintableGlideDrawableImageViewTarget(holder.mainImage.getImageView(), false, R.color.cc_medium_grey));
                }
            } else {
                holder.mainImage.setVisibility(View.GONE);
            }

            // The button shows the location name; whether it is clickable depends only on the
            // location oid.
            if (!TextUtils.isEmpty(data.getLocationName())) {
                holder.locationButton.setText(data.getLocationName());
                if (!TextUtils.isEmpty(data.getLocationOid())) {
                    holder.locationButton.setEnabled(true);
                    holder.locationButton.setStyledDrawableStart(R.color.list_section_header_text);
                    holder.locationButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Context context = v.getContext();
                            // The click does nothing when the view has no context.
                            if (context != null) {

                                IntentBuilder intentBuilder = new IntentBuilder();
                                // The map detail URL is built from the oid with a null table name.
                                // If no intent can be built from it, nothing starts.
                                String stringUrl = NavigatorUrl.detailMapUrlWithTableNameAndOid(null, data.getLocationOid());
                                Intent intent = intentBuilder.buildBaseActivityIntentFromNxUrl(v.getContext(), stringUrl);
                                if (intent != null) {
                                    context.startActivity(intent);
                                }
                            }
                        }
                    });
                } else {
                    // Without an oid the button is disabled and styled grey on white: its parent
                    // gets a dark bordered background, and the button gets a white background and
                    // tint and grey text.
                    Resources res = holder.itemView.getContext().getResources();
                    holder.locationButton.setEnabled(false);
                    holder.locationButton.setStyledDrawableStart(R.color.cc_medium_grey);
                    ((View) holder.locationButton.getParent()).setBackgroundResource(com.pelnenix.bearing.R.drawable.bordered_rectangle_dark);
                    holder.locationButton.setBackgroundColor(res.getColor(R.color.cc_white));
                    holder.locationButton.setSupportBackgroundTintList(ColorStateList.valueOf(res.getColor(R.color.cc_white)));
                    holder.locationButton.setTextColor(res.getColor(R.color.cc_medium_grey));
                }
            } else {
                ((View) holder.locationButton.getParent()).setVisibility(View.GONE);
            }

            // The name hides itself when empty; the button bar is handled last.
            setupTextView(holder.name, data.getName());
            setupButtonBar(holder);
        }
    }

    @Override
    public int getItemCount() {
        // This binder always contributes a single row.
        return 1;
    }

    /**
     * Null or empty text hides the view (GONE); otherwise it is shown with the text.
     */
    private void setupTextView(TextView view, String text) {
        if (!TextUtils.isEmpty(text)) {
            view.setVisibility(View.VISIBLE);
            view.setText(text);
        } else {
            view.setVisibility(View.GONE);
        }
    }



    /**
     * Shows the note and bookmark button bar when My Stuff is enabled, hides it otherwise.
     * @param holder the view holder containing the button bar
     */
    private void setupButtonBar(ViewHolder holder) {
        // A new OpenedEvent is queried on every bind, so the bar's visibility follows its setting
        // at bind time.
        OpenedEvent openedEvent = new OpenedEvent();

        if (openedEvent.isMyStuffEnabled()) {
            holder.divider.setVisibility(View.VISIBLE);
            holder.buttonBar.setVisibility(View.VISIBLE);

            setupButtonBarNote(holder.noteButton);
            setupButtonBarBookmark(holder.bookmarkButton);
        } else {
            holder.divider.setVisibility(View.GONE);
            holder.buttonBar.setVisibility(View.GONE);
        }
    }

    /**
     * Sets up the note button state and its click callback
     * @param notebutton the note button
     */
    private void setupButtonBarNote(final StyledCustomToggleButton notebutton) {
        // The checked state mirrors hasNote. The callback is read at click time, and a null
        // callback makes the click do nothing.
        notebutton.setCheckedState(data.hasNote());
        notebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BasicDetailMainCallback detailMainCallback = data.getDetailMainCallback();
                if (detailMainCallback != null) {
                    // 0 = note button
                    detailMainCallback.bottomButtonClicked(0);
                }
            }
        });
    }

    /**
     * Sets up the bookmark button state, text and its click callback
     * @param bookmarkbutton the bookmark button
     */
    private void setupButtonBarBookmark(final StyledCustomToggleButton bookmarkbutton) {
        bookmarkbutton.setCheckedState(data.isBookmarked());
        Context context = bookmarkbutton.getContext();
        // The label is picked from the button's selected state as read right after
        // setCheckedState.
        bookmarkbutton.setText(bookmarkbutton.isSelected()
                ? context.getString(com.pelnenix.bearing.R.string.detail_page_action_bar_bookmarked)
                : context.getString(com.pelnenix.bearing.R.string.detail_page_action_bar_bookmark));
        bookmarkbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looked up on each click, so a callback attached to the data after binding is
                // still reached.
                BasicDetailMainCallback detailMainCallback = data.getDetailMainCallback();
                if (detailMainCallback != null) {
                    // 1 = bookmark button
                    detailMainCallback.bottomButtonClicked(1);
                }
            }
        });
    }

    /**
     * The views are looked up once per inflated row and reused on every bind.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        PendingImageLayout mainImage;
        StyledMaterialButton locationButton;
        TextView name;
        StyledCustomToggleButton noteButton;
        StyledCustomToggleButton bookmarkButton;

        public View divider;
        public View buttonBar;

        public ViewHolder(View itemView) {
            super(itemView);

            mainImage = (PendingImageLayout) itemView.findViewById(R.id.view_organization_detail_main_image);
            locationButton = (StyledMaterialButton) itemView.findViewById(R.id.view_organization_detail_main_location_button);
            name = (TextView) itemView.findViewById(R.id.view_organization_detail_main_title);
            noteButton = (StyledCustomToggleButton) itemView.findViewById(R.id.view_basic_detail_buttonbar_note);
            bookmarkButton = (StyledCustomToggleButton) itemView.findViewById(R.id.view_basic_detail_buttonbar_bookmark);
            divider = itemView.findViewById(R.id.view_organization_detail_main_divider);
            // The bar is found by the same id that the person and location layouts use.
            buttonBar = itemView.findViewById(R.id.view_person_detail_main_buttonbar);

        }
    }


}
