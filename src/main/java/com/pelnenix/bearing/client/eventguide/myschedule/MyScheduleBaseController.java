/*
 * Base activity for schedule editing screens. It owns the active event and a map of invitations
 * keyed by attendee oid. The map survives activity recreation: each JSON value is saved as a
 * string in a nested bundle and parsed back in onCreate, and entries that fail to parse are
 * dropped. initInviteesList fills the map from the intent, using the invitees of an existing
 * schedule item and one pre-populated attendee. The map is exposed through InvitationListContainer
 * so that tasks and fragments can read entries and remove them.
 */
package com.pelnenix.bearing.client.eventguide.myschedule;

import android.os.Bundle;
import android.text.TextUtils;

import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.eventguide.helper.ActiveEventHelper;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.ScheduleItem;
import com.pelnenix.bearing.widget.BaseToolbarActivity;
import com.pelnenix.util.CCLogger;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class  MyScheduleBaseController extends BaseToolbarActivity
        implements ActiveEventHelper.IActiveEventContext, InvitationListContainer {
    private static final String TAG = MyScheduleBaseController.class.getSimpleName();
    private static final String STATE_INVITATIONS = "invitations";

    protected Event event;
    protected Map<String, JSONObject> invitations = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActiveEventHelper.initActiveEvent(savedInstanceState, getIntent(), this);

        if (null != savedInstanceState) {
            Bundle savedInvitations = savedInstanceState.getBundle(STATE_INVITATIONS);
            if (null != savedInvitations) {
                for (String oid : savedInvitations.keySet()) {
                    try {
                        // Each saved value is a JSON string; a bad entry is logged and skipped
                        // while the others are kept.
                        invitations.put(oid, JSONObjectInstrumentation.init(savedInvitations.getString(oid)));
                    }
                    catch (JSONException je) {
                        CCLogger.error(TAG, "onCreate", "Saved invitee has bad data -- not using.", je);
                    }
                }
            }
        }

    }


    @Override
    protected int specifyContentViewId() {
        return R.layout.view_simple_toolbar;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        ActiveEventHelper.saveActiveEvent(outState, this);

        Bundle savedInvitations = new Bundle();
        // Each JSONObject is stored through toString, which onCreate parses back.
        for (Map.Entry<String, JSONObject> entry : invitations.entrySet()) {
            savedInvitations.putString(entry.getKey(), entry.getValue().toString());
        }
        outState.putBundle(STATE_INVITATIONS, savedInvitations);

    }

    @Override
    public Map<String, JSONObject> getInvitations() {
        return invitations;
    }

    @Override
    public void removeInvitation(String oid) {
        invitations.remove(oid);
    }


    /**
     * Precondition: the intent must carry extras, since getExtras() is dereferenced without a
     * check. It is called from a background task.
     */
    protected void initInviteesList() {
        // If this is an existing ScheduleItem, add its invitees
        ScheduleItem scheduleItem = getIntent().getExtras()
                .getParcelable("schedule_item");

        if (null != scheduleItem) {
            // Existing invitees are added first, so a pre-populated attendee with the same oid
            // replaces that entry.
            invitations.putAll(scheduleItem.getInvitees());
        }

        // If an attendee has been specified, add them
        String attendeeJSON = getIntent().getExtras()
                .getString("prepopulate_invitee");
        String attendeeOid = null;
        JSONObject json = null;

        if (!TextUtils.isEmpty(attendeeJSON)) {
            try {
                // Try to parse the pre-populated invitee JSON and pull its oid so we can add it to the list
                json = JSONObjectInstrumentation.init(attendeeJSON);
                // A JSON object without an oid makes getString throw. json is then non-null but
                // attendeeOid stays null, and the check below rejects the entry.
                attendeeOid = json.getString("oid");
            }
            catch (JSONException je) {
                CCLogger.error(TAG, "updateInviteesList", "Pre-populated Attendee has bad data -- not using.", je);
            }

            if (null != json && !TextUtils.isEmpty(attendeeOid)) {
                invitations.put(attendeeOid, json);
            }
        }
    }

    // ---------------------
    // Active event
    // ---------------------

    @Override
    public Event getActiveEvent() {
        // Holds whatever event was last passed to setActiveEvent, or null before that.
        return event;
    }

    @Override
    public void setActiveEvent(Event newEvent) {
        this.event = newEvent;
    }

}
