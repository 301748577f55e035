/*
 * Binds the single top row of a session detail from a SessionDetailMainSection: the image, text
 * fields, tappable parent and location links, and five action buttons. The buttons report their
 * index (0 note, 1 reminder, 2 schedule, 3 bookmark, 4 photo) to the section's callback. The
 * fragment is used only to format the "part of" label. Button state (reminder set, schedule action
 * and enabled flag, bookmark) is read from the section on every bind, so a rebind reflects any
 * changes.
 */
package com.pelnenix.bearing.client.eventguide.detail.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.eventguide.detail.fragment.SessionDetailFragment;
import com.pelnenix.bearing.client.eventguide.myschedule.AvailableAction;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBindAdapter;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBinder;
import com.pelnenix.bearing.client.model.OpenedEvent;
import com.pelnenix.bearing.client.model.SessionDetailMainSection;

/**
 * The top of a session detail: image, name, parent session, time, place, track and code, and the
 * buttons note, reminder, My Schedule, bookmark and photo (told to the section's callback).
 */
public class SessionMainSectionDataBinder extends RecyclerViewDataBinder<SessionMainSectionDataBinder.ViewHolder> {

    /**
     * The index of each id is the button type passed to bottomButtonClicked, so this order must
     * match the callback's numbering.
     */
    private static final int[] BUTTONS = {R.id.view_session_detail_note_button, R.id.view_session_detail_reminder_button,
            R.id.view_session_detail_schedule_button, R.id.view_session_detail_bookmark_button,
            R.id.view_session_detail_photo_button};

    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View view) {
            super(view);
        }

        /**
         * Sets the text, hides the view when the value is null or empty, and returns the view so
         * callers can style it or wire a tap.
         */
        TextView text(int id, String value) {
            TextView view = (TextView) itemView.findViewById(id);
            view.setText(value);
            view.setVisibility(TextUtils.isEmpty(value) ? View.GONE : View.VISIBLE);
            return view;
        }
    }

    private final SessionDetailFragment fragment;
    private final SessionDetailMainSection section;

    public SessionMainSectionDataBinder(RecyclerViewDataBindAdapter adapter, SessionDetailFragment fragment,
            SessionDetailMainSection section) {
        super(adapter);
        this.fragment = fragment;
        this.section = section;
    }

    @Override
    public ViewHolder newViewHolder(ViewGroup parent) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_session_detail_main_section, parent, false));
    }

    @Override
    public void bindViewHolder(ViewHolder holder, int position) {
        DetailRowDataBinder.loadImage((ImageView) holder.itemView.findViewById(R.id.view_session_detail_image), section.getImageUrl());
        holder.text(R.id.view_session_detail_name, section.getSessionName());
        holder.text(R.id.view_session_detail_time, section.getTime());
        holder.text(R.id.view_session_detail_code, section.getCodeName());
        TextView track = holder.text(R.id.view_session_detail_track, section.getTrackName());
        // The track colour is applied only when present; Color.parseColor expects a form such as
        // "#RRGGBB".
        if (!TextUtils.isEmpty(section.getTrackColor())) {
            track.setTextColor(Color.parseColor(section.getTrackColor()));
        }
        // With no parent name, the text is null and the view is hidden. Otherwise the label is
        // formatted from the session_detail_part_of string with the parent name.
        opens(holder.text(R.id.view_session_detail_parent, TextUtils.isEmpty(section.getParentName()) ? null
                : fragment.getString(com.pelnenix.bearing.R.string.session_detail_part_of, section.getParentName())),
                "nx://detail?tableName=activities&oid=" + section.getParentOid());
        // A null URL when there is no location oid leaves the location text without a tap target.
        opens(holder.text(R.id.view_session_detail_location, section.getLocationName()),
                TextUtils.isEmpty(section.getLocationOid()) ? null : "nx://detail?tableName=locations&oid=" + section.getLocationOid());

        boolean myStuff = new OpenedEvent().isMyStuffEnabled();
        AvailableAction action = section.getAvailableScheduleAction();
        for (int i = 0; i < BUTTONS.length; i++) {
            final int buttonType = i;
            TextView button = (TextView) holder.itemView.findViewById(BUTTONS[i]);
            // Visibility rules: the reminder (1) always shows; the schedule button (2) shows
            // unless the action is NO_AVAILABLE_ACTION; note, bookmark and photo (0, 3, 4) show
            // only when My Stuff is enabled for the opened event.
            button.setVisibility(i == 1 || (i == 2 ? action != AvailableAction.NO_AVAILABLE_ACTION : myStuff) ? View.VISIBLE : View.GONE);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button is disabled both in the section and on the view. The view stops
                    // double taps now, and the section flag keeps it disabled on a rebind until
                    // the fragment re-enables it.
                    if (buttonType == 2) {
                        // Enabled again by the fragment once the schedule change is done.
                        section.setIsScheduleButtonEnabled(false);
                        v.setEnabled(false);
                    }
                    // A section without a callback still accepts taps but reports nothing.
                    if (section.getSessionDetailMainCallback() != null) {
                        section.getSessionDetailMainCallback().bottomButtonClicked(buttonType);
                    }
                }
            });
        }
        TextView reminder = (TextView) holder.itemView.findViewById(BUTTONS[1]);
        reminder.setSelected(section.hasReminder());
        // A reminder already set selects the button and switches its label.
        reminder.setText(section.hasReminder() ? com.pelnenix.bearing.R.string.session_detail_reminder_set
                : com.pelnenix.bearing.R.string.session_detail_reminder);
        TextView schedule = (TextView) holder.itemView.findViewById(BUTTONS[2]);
        schedule.setEnabled(section.isScheduleButtonEnabled());
        // REMOVE_FROM_SCHEDULE shows the remove label, and any other action shows the add label.
        schedule.setText(action == AvailableAction.REMOVE_FROM_SCHEDULE ? com.pelnenix.bearing.R.string.session_detail_remove_from_schedule
                : com.pelnenix.bearing.R.string.session_detail_add_to_schedule);
        TextView bookmark = (TextView) holder.itemView.findViewById(BUTTONS[3]);
        bookmark.setSelected(section.isBookmarked());
        bookmark.setText(section.isBookmarked() ? com.pelnenix.bearing.R.string.detail_page_action_bar_bookmarked
                : com.pelnenix.bearing.R.string.detail_page_action_bar_bookmark);
    }

    /** A tap on the view opens the URL; none for a null URL. */
    private void opens(TextView view, final String url) {
        view.setOnClickListener(url == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DetailRowDataBinder.openUrl(v.getContext(), url);
            }
        });
    }

    @Override
    public int getItemCount() {
        return 1;
    }
}
