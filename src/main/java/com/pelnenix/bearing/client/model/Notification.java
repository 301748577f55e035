/*
 * Builds a notification either from a stored row or from a push Bundle, and reads its message,
 * link and publish time. fromBundle lays the push JSON onto a new object, then forces the oid and
 * an unread state. If no published_at came with the push, it stamps the current UTC time. The
 * event oid is held in a plain field, not in a declared column.
 */
package com.pelnenix.bearing.client.model;

import android.os.Bundle;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.pelnenix.util.date.DateFormatterConstants;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * A message from an event's organizers: a row of the event table notifications. A push carries it
 * as JSON in its "message" extra: {oid, event_oid, message, nx_url?, published_at? (UTC)}.
 */
@DatabaseTable(tableName = "notifications")
public class Notification extends SyncObject {

    public enum NotificationState {
        UNREAD, READ, UNKNOWN;

        /**
         * Matches the constant name without regard to case, so "read" gives READ. Null or any
         * unknown text gives UNKNOWN rather than an exception.
         */
        public static NotificationState fromString(String state) {
            for (NotificationState value : values()) {
                if (value.name().equalsIgnoreCase(state)) {
                    return value;
                }
            }
            return UNKNOWN;
        }
    }

    private String eventOid;

    public Notification() {
        super();
    }

    /** Throws when the push holds no JSON message with an oid. */
    public static Notification fromBundle(Bundle data) throws JSONException {
        JSONObject json = JSONObjectInstrumentation.init(data.getString("message"));
        Notification notification = new Notification();
        notification.updateFromJSON(json);
        // These two puts come after updateFromJSON so that their values win over anything the JSON
        // carried. getString throws JSONException when the oid is missing.
        notification.put("oid", json.getString("oid"));
        notification.put("notification_state", NotificationState.UNREAD.name());
        if (notification.isColumnValueNull("published_at")) {
            // Locale.US keeps the formatted digits independent of the device locale, and UTC
            // matches the zone in which getPublishedAt reads the value back.
            SimpleDateFormat format = new SimpleDateFormat(SyncDateHelper.PATTERN, Locale.US);
            format.setTimeZone(DateFormatterConstants.UTC_TZ);
            notification.put("published_at", format.format(new Date()));
        }
        notification.eventOid = json.optString("event_oid");
        return notification;
    }

    @Override
    public LinkedHashMap<String, Class<?>> propertyNamesAndTypes() {
        LinkedHashMap<String, Class<?>> toReturn = super.propertyNamesAndTypes();
        toReturn.put("message", String.class);
        toReturn.put("nx_url", String.class);
        toReturn.put("published_at", String.class);
        toReturn.put("notification_state", String.class);
        return toReturn;
    }

    public String getEventOid() {
        return eventOid;
    }

    public String getMessage() {
        return getAsString("message");
    }

    public String getNxUrl() {
        return getAsString("nx_url");
    }

    public Date getPublishedAt() {
        return SyncDateHelper.getDate(getAsString("published_at"), DateFormatterConstants.UTC_TZ);
    }
}
