/*
 * Binds the single person header item: a photo or a default avatar, the name, job title and
 * organization, and the note and bookmark button bar. The photo and the default avatar exclude
 * each other, so exactly one of them is visible after each bind. Each text field hides itself when
 * empty. The bar shows only when OpenedEvent reports My Stuff enabled, and its toggles forward
 * clicks to the data's callback as index 0 (note) or 1 (bookmark).
 */
package com.pelnenix.bearing.client.eventguide.detail.adapter;

import android.content.Context;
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
import com.pelnenix.bearing.client.model.PersonDetailMainSection;
import com.pelnenix.bearing.client.util.resource.BucketUtil;
import com.pelnenix.util.CCLogger;
import com.pelnenix.view.PendingImageLayout;
import com.pelnenix.view.StyledCustomToggleButton;
import com.pelnenix.view.util.TintableGlideDrawableImageViewTarget;

/**
 * Supplies exactly one item, built from the PersonDetailMainSection given at construction.
 */
public class PersonMainSectionDataBinder extends RecyclerViewDataBinder<PersonMainSectionDataBinder.ViewHolder> {
    
    private static final String TAG = PersonMainSectionDataBinder.class.getSimpleName();
    
    private PersonDetailMainSection data;

    public PersonMainSectionDataBinder(RecyclerViewDataBindAdapter dataBindAdapter, PersonDetailMainSection recyclerViewDataBindItem) {
        super(dataBindAdapter);
        data = recyclerViewDataBindItem;
    }

    @Override
    public PersonMainSectionDataBinder.ViewHolder newViewHolder(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.view_person_detail_main_section, parent, false);
        PersonMainSectionDataBinder.ViewHolder viewHolder = new PersonMainSectionDataBinder.ViewHolder(view);

        return viewHolder;
    }

    @Override
    public void bindViewHolder(PersonMainSectionDataBinder.ViewHolder holder, int position) {

        if (data != null) {
            //setup picture
            if(!TextUtils.isEmpty(data.getImageUrl())) {
                // Visibility is switched before the load, so if Glide throws
                // IllegalArgumentException (as Glide.with does for a destroyed activity), the
                // photo stays shown and the avatar hidden. The error is logged as a warning, and
                // the text fields and buttons are still bound.
                try {
                    holder.mainImage.setVisibility(View.VISIBLE);
                    holder.defaultAvatar.setVisibility(View.GONE);
                    Glide.with(holder.mainImage.getImageView().getContext())
                            .load(BucketUtil.parseBucketFlag(data.getImageUrl())).crossFade()
                            .into(new TintableGlideDrawableImageViewTarget(holder.mainImage.getImageView(), false, R.color.cc_medium_grey));
                } catch (IllegalArgumentException e) {
                    CCLogger.warn(TAG, "bindViewHolder: " + e.getMessage());
                }
            } else {
                // No image URL shows the default avatar in place of the photo.
                holder.mainImage.setVisibility(View.GONE);
                holder.defaultAvatar.setVisibility(View.VISIBLE);
            }

            // Each field is handled on its own: for example, a null job title hides only that line
            // while name and organization still show.
            setupTextView(holder.name, data.getName());
            setupTextView(holder.jobTitle, data.getJobTitle());
            setupTextView(holder.organization, data.getOrganization());

            // A new OpenedEvent is queried on each bind; its setting decides whether the button
            // area and divider are shown and the toggles wired.
            OpenedEvent oe = new OpenedEvent();
            if(oe.isMyStuffEnabled()) {
                holder.buttonArea.setVisibility(View.VISIBLE);
                holder.divider.setVisibility(View.VISIBLE);
                setupNoteButton(holder.noteButton);
                setupBookmarkButton(holder.bookmarkButton);
            } else {
                holder.buttonArea.setVisibility(View.GONE);
                holder.divider.setVisibility(View.GONE);
            }
        }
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
     * The checked state mirrors hasNote. The callback is read at click time, so a null callback
     * makes the click do nothing.
     */
    private void setupNoteButton(final StyledCustomToggleButton button) {
        button.setCheckedState(data.hasNote());
        button.setOnClickListener(new View.OnClickListener() {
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

    private void setupBookmarkButton(final StyledCustomToggleButton button) {
        button.setCheckedState(data.isBookmarked());
        Context context = button.getContext();
        // The label is picked from the button's selected state as read right after
        // setCheckedState.
        button.setText(button.isSelected()
                ? context.getString(com.pelnenix.bearing.R.string.detail_page_action_bar_bookmarked)
                : context.getString(com.pelnenix.bearing.R.string.detail_page_action_bar_bookmark));
        button.setOnClickListener(new View.OnClickListener() {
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

    @Override
    public int getItemCount() {
        // This binder always contributes a single row.
        return 1;
    }

    /**
     * The views are looked up once per inflated row; divider and buttonArea are public.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        PendingImageLayout mainImage;
        View defaultAvatar;
        TextView name;
        TextView jobTitle;
        TextView organization;
        public View divider;
        public View buttonArea;
        StyledCustomToggleButton noteButton;
        StyledCustomToggleButton bookmarkButton;

        public ViewHolder(View itemView) {
            super(itemView);
            mainImage = (PendingImageLayout) itemView.findViewById(R.id.view_person_detail_main_image);
            defaultAvatar = itemView.findViewById(R.id.default_avatar);
            name = (TextView) itemView.findViewById(R.id.view_person_detail_name);
            jobTitle = (TextView) itemView.findViewById(R.id.view_person_detail_job_title);
            organization = (TextView) itemView.findViewById(R.id.view_person_detail_organization);
            divider = itemView.findViewById(R.id.view_person_detail_divider);
            buttonArea = itemView.findViewById(R.id.view_person_detail_main_buttonbar);
            noteButton = (StyledCustomToggleButton) itemView.findViewById(R.id.view_basic_detail_buttonbar_note);
            bookmarkButton = (StyledCustomToggleButton) itemView.findViewById(R.id.view_basic_detail_buttonbar_bookmark);
        }
    }
}
