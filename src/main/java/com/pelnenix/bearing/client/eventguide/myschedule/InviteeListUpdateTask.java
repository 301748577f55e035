/*
 * Builds the invitee rows of a schedule item. In the background, each key of the invitations map
 * is looked up as an attendee oid and paired with that attendee's existing invitee record for the
 * item, if there is one. On the main thread, each pair is inflated into a row, bound through load,
 * given a status icon and a divider, and appended to inviteesList. Attendees with no invitee
 * record get a remove icon: it deletes the row and, when the activity is an
 * InvitationListContainer, drops the invitation from the activity's map. Attendees with a record
 * show an accepted, declined or pending icon.
 */
package com.pelnenix.bearing.client.eventguide.myschedule;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.model.Attendee;
import com.pelnenix.bearing.client.model.ScheduleItem;
import com.pelnenix.bearing.client.model.ScheduleItemInvitee;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class InviteeListUpdateTask extends AppointmentDetailUpdateTask<Void, Void, List<InviteeListUpdateTask.ScheduleItemInviteeHolder>> {

    /**
     * Keyed by attendee oid. This task reads only the keys and the map size.
     */
    private Map<String, JSONObject> invitations;
    private LayoutInflater inflater;
    private ScheduleItem item;
    private LinearLayout inviteesList;

    public InviteeListUpdateTask(LayoutInflater inflater, ScheduleItem item, LinearLayout inviteesList, Activity activity, Map<String, JSONObject> invitations) {
        super(activity);

        this.inflater = inflater;
        this.item = item;
        this.inviteesList = inviteesList;
        this.invitations = invitations;
    }

    @Override
    protected List<ScheduleItemInviteeHolder> doInBackground(Void... params) {
        // Stays null when there is no invitations map, so onPostExecute adds no rows. It becomes
        // an empty list when the map has no keys.
        List<ScheduleItemInviteeHolder> result = null;

        if (null != this.invitations) {
            result = new ArrayList<ScheduleItemInviteeHolder>();

            Iterator<String> iterator = invitations.keySet().iterator();
            while (iterator.hasNext()) {
                final String oid = iterator.next();
                // Oids with no stored attendee are skipped, so the result can be shorter than the
                // map.
                final Attendee attendee = Attendee.findFirstByOid(Attendee.class, oid);

                if (null != attendee) {
                    ScheduleItemInviteeHolder scheduleItemInviteeHolder = new ScheduleItemInviteeHolder();

                    // Without a schedule item, the invitee stays null and every row later gets the
                    // remove icon.
                    if (null != this.item) {
                        final ScheduleItemInvitee invitee = ScheduleItemInvitee.findFirstByIdentAndScheduleItem(attendee.getIdent(), this.item.getOid());
                        scheduleItemInviteeHolder.invitee = invitee;
                    }

                    scheduleItemInviteeHolder.attendee = attendee;
                    result.add(scheduleItemInviteeHolder);
                }
            }
        }

        return result;
    }

    @Override
    protected void onPostExecute(List<ScheduleItemInviteeHolder> list) {
        super.onPostExecute(list);

        if(null != list && null != inflater) {
            for(int i = 0; i < list.size(); ++i) {
                final ScheduleItemInviteeHolder scheduleItemInviteeHolder = list.get(i);
                // Inflating with the parent but without attaching resolves the row's layout params
                // against inviteesList; the row is added explicitly at the end of the loop.
                final LinearLayout view = (LinearLayout) inflater.inflate(R.layout.list_item_invitee_with_status, this.inviteesList, false);

                // Rows that load rejects, such as attendees with an empty name, are skipped before
                // a status or divider is set.
                if(!this.load(view, scheduleItemInviteeHolder.attendee)) {
                    continue;
                }

                updateStatusView(view, scheduleItemInviteeHolder);

                // Set up list divider
                final View divider = view.findViewById(R.id.divider);

                // Only the entry at the last list index hides its divider; for example, with 3
                // entries, indexes 0 and 1 show it and index 2 hides it.
                if(i < list.size() - 1) {
                    divider.setVisibility(View.VISIBLE);
                }
                else {
                    divider.setVisibility(View.GONE);
                }

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                this.inviteesList.addView(view, layoutParams);
            }
        }
    }

    private void updateStatusView(final View view, final ScheduleItemInviteeHolder holder) {
        final ImageView statusImageView = (ImageView) view.findViewById(R.id.cc_my_contact_status);

        if (null != statusImageView) {
            final Activity activity = this.getActivity();

            if (null != activity) {
                // A null invitee means the attendee has no record on this item, so the row is
                // removable.
                if (null == holder.invitee) {
                    // Show remove icon
                    statusImageView.setContentDescription(activity.getString(com.pelnenix.bearing.R.string.description_invitee_remove));
                    statusImageView.setImageDrawable(activity.getResources().getDrawable(com.pelnenix.bearing.R.drawable.remove_invitee));
                    statusImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The index is read at click time because earlier removals shift the
                            // positions of the rows after them.
                            final int childIndex = inviteesList.indexOfChild(view);

                            if(null != invitations) {
                                final int invitationCt = invitations.size();

                                // invitations.size() is the count before this removal. With 3
                                // invitations, a click on index 2 hides the divider of the row at
                                // index 1, which then becomes the last row.
                                if (invitationCt > 1 && childIndex == (invitationCt - 1)) {
                                    inviteesList.getChildAt(childIndex - 1).findViewById(R.id.divider).setVisibility(View.GONE);
                                }

                                inviteesList.removeViewAt(childIndex);

                                // The map itself is changed only through the activity, and only
                                // when the activity implements InvitationListContainer.
                                final Activity activity = InviteeListUpdateTask.this.getActivity();

                                if (activity instanceof InvitationListContainer) {
                                    ((InvitationListContainer) activity).removeInvitation(holder.attendee.getOid());
                                }
                            }
                        }
                    });
                }
                else if (null != holder.invitee.getState() &&
                        ScheduleItemInvitee.State.PENDING != holder.invitee.getState()) {
                    // Show RSVP status icon
                    if (ScheduleItemInvitee.State.ACCEPTED == holder.invitee.getState()) {
                        statusImageView.setContentDescription(activity.getString(com.pelnenix.bearing.R.string.description_invitee_status_accepted));
                        statusImageView.setImageDrawable(activity.getResources().getDrawable(com.pelnenix.bearing.R.drawable.accepted_invite));
                    }
                    else if (ScheduleItemInvitee.State.DECLINED == holder.invitee.getState()) {
                        statusImageView.setContentDescription(activity.getString(com.pelnenix.bearing.R.string.description_invitee_status_declined));
                        statusImageView.setImageDrawable(activity.getResources().getDrawable(com.pelnenix.bearing.R.drawable.declined_invite));
                    }
                }
                else {
                    // Show pending invite icon
                    statusImageView.setContentDescription(activity.getResources().getString(com.pelnenix.bearing.R.string.description_invitee_status_pending));
                    // Reached when the invitee's state is null or PENDING. A state that is neither
                    // PENDING, ACCEPTED nor DECLINED leaves the icon as it was inflated.
                    statusImageView.setImageDrawable(activity.getResources().getDrawable(com.pelnenix.bearing.R.drawable.pending_invite));
                }
            }
        }
    }

    /**
     * Pairs an attendee with its invitee record; invitee is null for attendees not yet on the
     * item.
     */
    static class ScheduleItemInviteeHolder {
        public ScheduleItemInvitee invitee;
        public Attendee attendee;
    }

}
