/*
 * Fills a detail view for one schedule item. initModelObject first stores the ScheduleItem, and
 * for items that are not user-updated it also stores the linked Session, in fields that the later
 * methods read. Until it has found an item, loadCard does nothing and the title is null. loadCard
 * then sets the title, location and date. Items backed by a session get their activity code,
 * ratings, bookmarks and attendee count. User-updated items hide those views and instead get
 * appointment status, invited-by and invitee sections, which are gated by the
 * "attendee_appointments" feature and filled by background tasks.
 */
package com.pelnenix.bearing.client.eventguide.detail.factory;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.ApplicationSettings;
import com.pelnenix.bearing.client.CustomAsyncTask;
import com.pelnenix.bearing.client.eventguide.detail.DetailFragment;
import com.pelnenix.bearing.client.eventguide.detail.OnBuildCallback;
import com.pelnenix.bearing.client.eventguide.helper.ActiveEventHelper;
import com.pelnenix.bearing.client.eventguide.myschedule.InvitationListContainer;
import com.pelnenix.bearing.client.eventguide.myschedule.InvitedByUpdateTask;
import com.pelnenix.bearing.client.eventguide.myschedule.InviteeListUpdateTask;
import com.pelnenix.bearing.client.eventguide.myschedule.StatusButtonInitTask;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.ScheduleItem;
import com.pelnenix.bearing.client.model.Session;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.util.db.EventContentProvider;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.DebugConstants;
import com.pelnenix.util.StringUtility;
import com.pelnenix.util.date.DateUtility;
import com.pelnenix.view.StyledImageButton;

import java.util.Map;

import org.json.JSONObject;

public class ScheduleCardLayoutBuilder extends SchedulableLayoutBuilder {
    private static final String TAG = ScheduleCardLayoutBuilder.class.getSimpleName();

    /**
     * The loaded item, or null when no item matched the oid. It is package-private so the detail
     * subclass can read it in supportsRatings.
     */
    ScheduleItem _dataObject;
    /**
     * Set only for items that are not user-updated, so it can be null even when _dataObject is
     * not. It stays null when no Session has the item's entity record oid.
     */
    private Session _session;

    /**
     * The Parcel constructor only passes the parcel to the superclass, and neither field is read
     * from it here. A restored builder therefore needs initModelObject before its item is
     * available.
     */
    public static final Parcelable.Creator<ScheduleCardLayoutBuilder> CREATOR
            = new Parcelable.Creator<ScheduleCardLayoutBuilder>() {
        public ScheduleCardLayoutBuilder createFromParcel(Parcel in) {
            return new ScheduleCardLayoutBuilder(in);
        }

        public ScheduleCardLayoutBuilder[] newArray(int size) {
            return new ScheduleCardLayoutBuilder[size];
        }
    };

    public ScheduleCardLayoutBuilder(Parcel in) { super(in); }
    public ScheduleCardLayoutBuilder() { }
    /**
     * Runs the superclass step first, then wires the schedule, share and reminder buttons. Nothing
     * is wired when the fetch produced null. If getDetailFragmentSafely throws, all three setups
     * are skipped silently.
     */
    protected void onPostObjectFetch(SyncObject syncObject) {
        super.onPostObjectFetch(syncObject);
        OnBuildCallback listener;
        if (syncObject != null) {
            try {
                listener = getDetailFragmentSafely();
                listener.setupSchedulableButton();
                listener.setupSharingButton();
                listener.setupRemindableButton(_dataObject);
            } catch (InstantiationException e) {
                // TODO: Handle the Exception
            }
        }
    }

    public SyncObject getModelObject() {
        return _dataObject;
    }

    public int getLayoutID() {
        return R.layout.view_my_schedule_item;
    }

    /**
     * Returns null and leaves _session untouched when no item has this oid. For an item that is
     * not user-updated, it also loads the Session whose oid equals the item's entity record oid,
     * which loadCard uses for the activity code.
     */
    public SyncObject initModelObject(String oid) {
        _dataObject = SyncObject.findFirstByOid(ScheduleItem.class, oid);
        if (_dataObject == null) {
            return null;
        }

        if (!_dataObject.isUserUpdated()) {
            _session = SyncObject.findFirstByOid(Session.class, _dataObject.getEntityRecordOid());
        }
        return _dataObject;
    }

    protected void loadCard() {
        // Do not set the Description
        if (_dataObject != null) {
            try {
                // One InstantiationException from any getDetailFragmentSafely call in this block
                // ends the whole card load at that point.
                View view = getDetailFragmentSafely().getView();

                if (view != null) {
                    /*
                     * Update the Title
                     */
                    TextView title = (TextView) view.findViewById(R.id.cc_event_compass_list_title);
                    title.setText(getCardTitle());

                    /*
                     * Set Up the Location
                     */
                    getDetailFragment().setupLocationLabel(null, _dataObject.getLocation());

                    /*
                     * Set Up any Ratings / Ratings Object Found
                     */
                    if (!_dataObject.isUserUpdated()) {
                        TextView activityCode = (TextView) view.findViewById(R.id.cc_event_compass_list_activity_code);
                        // The code is shown only when a session was found and its code is
                        // non-empty. Otherwise the label is hidden, so it never shows blank.
                        String code = _session == null ? null : _session.getSessionCode();
                        if(!StringUtility.isNullOrEmpty(code)) {
                            activityCode.setText(code);
                        } else {
                            activityCode.setVisibility(View.GONE);
                        }
                        TextView ratings = (TextView) view.findViewById(R.id.cc_event_compass_list_rating_text);
                        // Both counts are set to zero as a placeholder. The ratings views are then
                        // hidden here, and setupRatings and setupAttendeeCount run later in this method.
                        ratings.setText(ratings.getResources().getQuantityString(R.plurals.rating_count, 0, (Object) 0));
                        TextView attendees = (TextView) view.findViewById(R.id.cc_event_compass_list_attendees_text);
                        attendees.setText(attendees.getResources().getQuantityString(R.plurals.checkin_count, 0, (Object) 0));
                        View ratingsBar = (View) view.findViewById(R.id.cc_event_guide_rating);
                        View ratingText = (View) view.findViewById(R.id.cc_event_compass_list_rating_text);
                        if (ratingsBar != null)
                            ratingsBar.setVisibility(View.GONE);
                        if (ratingText != null)
                            ratingText.setVisibility(View.GONE);
                    }
                    else {
                        // User-updated items have no session behind them. Ratings, activity code,
                        // counters, bookmark and share are all hidden. Each lookup is
                        // null-checked, so a layout that lacks one of these views is tolerated.
                        View ratingsBar = (View) view.findViewById(R.id.cc_event_guide_rating);
                        if (ratingsBar != null)
                            ratingsBar.setVisibility(View.GONE);

                        TextView activityCode = (TextView) view.findViewById(R.id.cc_event_compass_list_activity_code);
                        if (activityCode != null)
                            activityCode.setVisibility(View.GONE);

                        TextView ratings = (TextView) view.findViewById(R.id.cc_event_compass_list_rating_text);
                        if (ratings != null)
                            ratings.setVisibility(View.GONE);

                        TextView attendees = (TextView) view.findViewById(R.id.cc_event_compass_list_attendees_text);
                        if (attendees != null)
                            attendees.setVisibility(View.GONE);

                        StyledImageButton favButton = (StyledImageButton) view.findViewById(R.id.cc_event_compass_list_bookmark);
                        if (favButton != null)
                            favButton.setVisibility(View.GONE);
                        StyledImageButton shareButton = (StyledImageButton) view.findViewById(R.id.cc_event_compass_list_share);
                        if (shareButton != null)
                            shareButton.setVisibility(View.GONE);
                    }
                    /*
                     * Set up the Date
                     */
                    TextView date = (TextView) view.findViewById(R.id.cc_event_compass_list_date);
                    // Start and end are formatted in the selected event's time zone rather than
                    // the device's.
                    date.setText(DateUtility.formatDisplayableStartAndEndDate(_dataObject.getStartDatetime(), _dataObject.getEndDatetime(), Event.getSelectedEventTimeZone()));

                    // The same isUserUpdated test as above picks the second half of the card.
                    // Session-backed items get the fragment's ratings, bookmarks and attendee
                    // count; user-updated items get the three appointment sections in order.
                    if (!_dataObject.isUserUpdated()) {
                        getDetailFragmentSafely().setupRatings();
                        getDetailFragmentSafely().setupBookmarks();
                        getDetailFragmentSafely().setupAttendeeCount();
                    }
                    else {
                        // Handle Attendee Appointments
                        loadAppointmentButton(view);
                        loadInvitedByCard(view);
                        loadInviteesList(view);
                    }
                }
            } catch (InstantiationException e) {
                // TODO: Handle the Exception
            }
        }
    }

    /**
     * With the feature off, the status container is hidden and no task starts. Otherwise a
     * StatusButtonInitTask is built for the item. It gets the active event's invitations list URI
     * as its notify URI only when an active event exists, and runs without one otherwise.
     */
    private void loadAppointmentButton(View view) {
        LinearLayout statusButton =
                (LinearLayout) view.findViewById(R.id.my_schedule_appointment_status);
        if (!ApplicationSettings.isFeatureEnabled("attendee_appointments")) {
            if (statusButton != null) {
                statusButton.setVisibility(View.GONE);
            }
            return;
        }

        try {
            DetailFragment detail = (DetailFragment)getDetailFragmentSafely();
            StatusButtonInitTask initTask =
                    new StatusButtonInitTask(_dataObject, statusButton, detail.getActivity());

            Event event = ActiveEventHelper.getActiveEvent(view.getContext());
            if (event != null) {
                Uri invitesURI =
                        EventContentProvider.buildListUri(event, "invitations").build();
                initTask.setNotifyUri(invitesURI);
            }

            initTask.execute();
        } catch (InstantiationException e) {
            // TODO: Handle the Exception
        }
    }

    /**
     * Uses the same feature gate as loadAppointmentButton and hides both header and card when it
     * is off. Otherwise an InvitedByUpdateTask fills them for the item, and no task starts when no
     * item is loaded.
     */
    private void loadInvitedByCard(View view) {
        TextView invitedByHeader = (TextView) view.findViewById(R.id.my_schedule_event_invited_by_header);
        RelativeLayout invitedByCard = (RelativeLayout) view.findViewById(R.id.my_schedule_event_invited_by_card);
        if (!ApplicationSettings.isFeatureEnabled("attendee_appointments")) {
            if (invitedByHeader != null) {
                invitedByHeader.setVisibility(View.GONE);
            }
            if (invitedByCard != null) {
                invitedByCard.setVisibility(View.GONE);
            }
            return;
        }

        if (_dataObject != null) {
            try {
                DetailFragment detail = (DetailFragment)getDetailFragmentSafely();
                InvitedByUpdateTask invitedByTask =
                        new InvitedByUpdateTask(_dataObject, invitedByHeader, invitedByCard, detail.getActivity());
                invitedByTask.execute();
            } catch (InstantiationException e) {
                // TODO: Handle the Exception
            }
        }
    }

    /**
     * After the feature gate, work proceeds only when the list view exists and the fragment is a
     * DetailFragment. If the activity is an InvitationListContainer, its invitations are applied
     * directly on the calling thread. Otherwise the item's invitees are read on a background
     * thread and applied afterwards.
     */
    private void loadInviteesList(View view) {
        TextView inviteesHeader = (TextView) view.findViewById(R.id.my_schedule_event_invitees_header);
        LinearLayout inviteesList = (LinearLayout) view.findViewById(R.id.my_schedule_event_invitees_list);
        if (!ApplicationSettings.isFeatureEnabled("attendee_appointments")) {
            if (inviteesHeader != null) {
                inviteesHeader.setVisibility(View.GONE);
            }
            if (inviteesList != null) {
                inviteesList.setVisibility(View.GONE);
            }
            return;
        }

        if ((inviteesList != null) && (getDetailFragment() instanceof DetailFragment)) {
            DetailFragment detail = (DetailFragment)getDetailFragment();

            if (!(detail.getActivity() instanceof InvitationListContainer)) {
                AsyncTask<Void, Void, Map<String, JSONObject>> initInviteesTask =
                        new CustomAsyncTask<Void, Void, Map<String, JSONObject>>(detail.getActivity()) {
                            @Override
                            protected Map<String, JSONObject> doInBackground(Void... params) {
                                Map<String, JSONObject> invitations;
                                if (_dataObject != null) {
                                    invitations = _dataObject.getInvitees();
                                } else {
                                    invitations = null;
                                }

                                return invitations;
                            }

                            @Override
                            protected void onPostExecute(Map<String, JSONObject> result) {
                                // Runs on the UI thread, where the header and list views can be
                                // changed.
                                super.onPostExecute(result);
                                updateInvitationsList(inviteesHeader, inviteesList, result, detail);
                            }
                        };

                initInviteesTask.execute();
            } else {
                Map<String, JSONObject> invitations =
                        ((InvitationListContainer) detail.getActivity()).getInvitations();
                updateInvitationsList(inviteesHeader, inviteesList, invitations, detail);
            }
        }
    }

    /**
     * Callers check that inviteesList is non-null before calling, because it is used without a
     * check. A non-empty map with an attached activity shows the header and list, clears old rows
     * so repeated loads do not stack, and starts an InviteeListUpdateTask to add the rows. A null
     * or empty map, or a null activity, hides both views instead.
     */
    private void updateInvitationsList(TextView inviteesHeader,
                                       LinearLayout inviteesList,
                                       Map<String, JSONObject> invitations,
                                       DetailFragment detail) {
        FragmentActivity activity = detail.getActivity();

        if ((activity != null) && (invitations != null) && (invitations.size() > 0)) {
            if (inviteesHeader != null) {
                inviteesHeader.setVisibility(View.VISIBLE);
            }
            inviteesList.removeAllViews();
            inviteesList.setVisibility(View.VISIBLE);

            InviteeListUpdateTask updateTask =
                    new InviteeListUpdateTask(activity.getLayoutInflater(), _dataObject, inviteesList,
                            activity, invitations);
            updateTask.execute();
        } else {
            if (inviteesHeader != null) {
                inviteesHeader.setVisibility(View.GONE);
            }
            inviteesList.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the item's name, or null when initModelObject found no item.
     */
    public String getCardTitle() {
        String toReturn = null;
        if (_dataObject != null) {
            toReturn = _dataObject.getName();
        }

        return toReturn;
    }

    /**
     * If the item has an entity record oid, the text is that Session's description, looked up
     * again rather than taken from _session. This holds even for user-updated items. Only when the
     * oid is empty does a user-updated item fall back to its note. For example, an oid whose
     * Session has no description gives "", and so does a non-user-updated item without an oid.
     */
    public String getDetailTextForModelObject() {
        if (_dataObject == null) {
            return "";
        }

        StringBuilder toReturn = new StringBuilder();
        if (!StringUtility.isNullOrEmpty(_dataObject.getEntityRecordOid())) {
            Session session = SyncObject.findFirstByOid(Session.class, _dataObject.getEntityRecordOid());
            if (session != null && !StringUtility.isNullOrEmpty(session.getSessionDescription())) {
                toReturn.append(session.getSessionDescription());
            }
        }
        else if (_dataObject.isUserUpdated() && !StringUtility.isNullOrEmpty(_dataObject.getNote())) {
            toReturn.append(_dataObject.getNote());
        }

        return toReturn.toString();
    }

    protected void loadDescription() {
        boolean isCardView = false;
        Bundle arguments = getArguments();

        if (DebugConstants.DEBUG) {
            CCLogger.log(TAG, String.format("loadDescription - arguments : %s", arguments));
        }

        // The argument must be stored as a String. Boolean.valueOf yields true only for "true", in
        // any case. Missing arguments, a missing key or any other text keep the base description
        // behaviour.
        final String isCardViewTmp = arguments == null ? null : (String) arguments.get("myScheduleCardView");
        if (isCardViewTmp != null) {
            isCardView = Boolean.valueOf(isCardViewTmp);
        }

        if (isCardView) {
            hideDescriptionArea();
        }
        else {
            // base behavior
            super.loadDescription();
        }
    }

    /**
     * Schedule items show no documents.
     */
    protected void loadDocuments() {
        // no op
    }

    /**
     * Schedule items show no related objects.
     */
    protected void loadRelatedObjects() {
        // no op
    }

    /**
     * The card always reports ratings as supported, while checkins are never supported.
     */
    protected boolean supportsRatings() {
        return true;
    }

    protected boolean supportsCheckins() {
        return false;
    }

    /**
     * getView() is dereferenced without a check, so this must only run while the fragment has a
     * view. The header and the content container are hidden separately, and either may be absent
     * from the layout.
     */
    private void hideDescriptionArea() {
        /** hide Description Header and content */
        View descriptionView = getDetailFragment().getView().findViewById(R.id.cc_event_guide_detail_description_section_header);
        if (null != descriptionView) { descriptionView.setVisibility(View.GONE); }

        descriptionView = getDetailFragment().getView().findViewById(R.id.cc_event_guide_detail_description_container);
        if (null != descriptionView) { descriptionView.setVisibility(View.GONE); }
    }
}
