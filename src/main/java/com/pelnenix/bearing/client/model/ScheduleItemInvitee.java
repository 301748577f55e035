/*
 * Maps one row of schedule_item_invitees onto a SyncObject and carries an invitee's answer to the
 * hub. findFirstByIdentAndScheduleItem finds the row for one attendee and item, and getState reads
 * the stored text back through State.from. setState writes the new state into the row's values
 * first and then posts it to the item's reply endpoint, reporting the outcome through the
 * callback. setStateSaveStatus sets the separate state_save_status column, which leaves the answer
 * itself untouched.
 */
package com.pelnenix.bearing.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.myschedule.ExceptionCallback;
import com.pelnenix.bearing.client.eventguide.myschedule.ServiceException;
import com.pelnenix.bearing.net.httpclient.CompassHttpClient;
import com.pelnenix.bearing.net.httpclient.HttpClientResult;
import com.pelnenix.bearing.net.httpclient.HttpClientResultCallback;

import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An attendee (ident) invited to a schedule item (event table schedule_item_invitees), with the
 * answer in state. state_save_status UPDATED marks an answer the server still has to get.
 */
@DatabaseTable(tableName = "schedule_item_invitees")
public class ScheduleItemInvitee extends SyncObject {

    /**
     * Written to state_save_status, not to state; it is lowercase, while state holds the uppercase
     * enum names.
     */
    public static final String UPDATED = "updated";

    /**
     * UNKNOWN is the fallback of from and shares the not-responded label with PENDING, so both
     * look the same on screen.
     */
    public enum State {
        PENDING(R.string.universal_not_responded),
        ACCEPTED(R.string.universal_accepted),
        DECLINED(R.string.universal_declined),
        UNKNOWN(R.string.universal_not_responded);

        /**
         * A string resource id, not text; resolve it through a Context or Resources before showing
         * it.
         */
        private final int displayValue;

        State(int displayValue) {
            this.displayValue = displayValue;
        }

        /** The string resource to show. */
        public int displayValue() {
            return displayValue;
        }

        /** The state stored as that text (any case); UNKNOWN for null or other text. */
        public static State from(String value) {
            for (State state : values()) {
                // Matching ignores case, so "accepted" and "ACCEPTED" both give ACCEPTED;
                // equalsIgnoreCase is false for null, so a missing state falls through to UNKNOWN.
                if (state.name().equalsIgnoreCase(value)) {
                    return state;
                }
            }
            return UNKNOWN;
        }
    }

    /**
     * Rebuilds an invitee through the Parcel constructor, which leaves all reading to SyncObject.
     */
    public static final Parcelable.Creator<ScheduleItemInvitee> CREATOR = new Parcelable.Creator<ScheduleItemInvitee>() {
        public ScheduleItemInvitee createFromParcel(Parcel in) {
            return new ScheduleItemInvitee(in);
        }

        public ScheduleItemInvitee[] newArray(int size) {
            return new ScheduleItemInvitee[size];
        }
    };

    public ScheduleItemInvitee() {
        super();
    }

    public ScheduleItemInvitee(Parcel in) {
        super(in);
    }

    /** Null when the attendee is not invited to the item. */
    public static ScheduleItemInvitee findFirstByIdentAndScheduleItem(String ident, String scheduleItemOid) {
        // Both values are bound as query arguments; if more than one row matches, the first of the
        // returned list is used.
        List<ScheduleItemInvitee> invitees = findByCriteria(ScheduleItemInvitee.class, "ident = ? AND schedule_item_oid = ?",
                new String[] {ident, scheduleItemOid}, null);
        return invitees.isEmpty() ? null : invitees.get(0);
    }

    @Override
    public LinkedHashMap<String, Class<?>> propertyNamesAndTypes() {
        // Extends the parent's columns; all four added here are text, including state, which holds
        // an enum name.
        LinkedHashMap<String, Class<?>> toReturn = super.propertyNamesAndTypes();
        toReturn.put("schedule_item_oid", String.class);
        toReturn.put("ident", String.class);
        toReturn.put("state", String.class);
        toReturn.put("state_save_status", String.class);
        return toReturn;
    }

    public State getState() {
        // Never null: from maps null or unexpected text to UNKNOWN.
        return State.from(getAsString("state"));
    }

    /**
     * Takes the answer and sends it to the hub; the callback hears how that went (main thread). The caller
     * saves the answer.
     */
    public void setState(State state, final ExceptionCallback<ScheduleItemInvitee> callback) {
        // The local value changes before the request is sent and is not reverted on failure, so
        // after onError the values still hold the new answer.
        put("state", state.name());
        JSONObject body = new JSONObject();
        try {
            // name() sends the uppercase constant, e.g. {"state":"DECLINED"}.
            body.put("state", state.name());
        } catch (JSONException e) {
            // Putting a String under a non-null key does not throw, so this branch only satisfies
            // the checked exception.
            throw new IllegalStateException(e);
        }
        // The path is serverUri() plus the item oid and reply, e.g.
        // .../api/v3/events/<event>/schedule_items/<item>/reply, with the access token appended;
        // the event is whichever is selected at call time.
        CompassHttpClient.getInstance().post(ScheduleItem.serverUri().appendPath(getAsString("schedule_item_oid"))
                .appendPath("reply").appendAccessToken().toString(), body, new HttpClientResultCallback() {
            @Override
            public void callback(HttpClientResult result) {
                if (result.isSuccess()) {
                    // Success hands back this same invitee, whose values already carry the new
                    // state.
                    callback.onSuccess(ScheduleItemInvitee.this);
                } else {
                    // The result's message becomes the ServiceException's message.
                    callback.onError(new ServiceException(result.getMessage()));
                }
            }
        });
    }

    public void setStateSaveStatus(String stateSaveStatus) {
        put("state_save_status", stateSaveStatus);
    }
}
