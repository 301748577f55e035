package com.pelnenix.bearing.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.util.db.StorageManager;
import com.pelnenix.util.date.DateUtility;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An event of the directory (app database table events). Its start_date and end_date are days
 * (yyyy-MM-dd) in the event's time zone; features lists the enabled Feature names, lower case,
 * separated by commas. One event is the selected one: its database is the open event database.
 */
@DBContext(DBContext.DBContextType.APP)
@DatabaseTable(tableName = "events")
public class Event extends SyncObject {

    /**
     * Public so other code can use the same column name.
     */
    public static final String IS_EXPORTED_TO_NATIVE_CALENDAR = "is_exported_to_native_calendar";

    private static final String DAY_PATTERN = "yyyy-MM-dd";

    /**
     * The getters copy this into a local before use, so the null check and the call see the same
     * event.
     */
    private static Event selectedEvent;

    public enum Feature {
        ATTENDEE_APPOINTMENTS,
        EXTERNAL_SHARING,
        LEAD_SCANNING,
        POLL,
        SURVEY,
        UPDATED_SCHEDULE_FORMAT
    }

    public static final Parcelable.Creator<Event> CREATOR = new Parcelable.Creator<Event>() {
        public Event createFromParcel(Parcel in) {
            return new Event(in);
        }

        public Event[] newArray(int size) {
            return new Event[size];
        }
    };

    public Event() {
        super();
    }

    public Event(Parcel in) {
        super(in);
    }

    /** An event from its row as JSON (the directory's and the download's event JSON). */
    public static Event fromJSON(JSONObject json) {
        Event event = new Event();
        event.updateFromJSON(json);
        return event;
    }

    public static List<Event> getDownloadedEvents() {
        // Booleans are stored as 1 or 0.
        return findByCriteria(Event.class, "is_downloaded = ?", new String[] {"1"}, null);
    }

    public static Event getSelectedEvent() {
        return selectedEvent;
    }

    public static String getSelectedEventOid() {
        Event event = selectedEvent;
        return event == null ? null : event.getOid();
    }

    /** Null when no event is selected. */
    public static JSONObject getSelectedEventJSON() {
        Event event = selectedEvent;
        return event == null ? null : event.toJSON();
    }

    /** Null when no event is selected. */
    public static TimeZone getSelectedEventTimeZone() {
        Event event = selectedEvent;
        return event == null ? null : event.timeZone();
    }

    public static boolean isFeatureEnabled(Feature feature) {
        Event event = selectedEvent;
        return event != null && event.featureEnabled(feature);
    }

    /**
     * Selects the event, as stored in the app database when it is there, and opens its database;
     * null closes the event database.
     */
    public static synchronized void setSelectedEvent(Event event) {
        if (event == null) {
            // The event database is closed before the selection is cleared.
            StorageManager.getInstance().closeEventDatabase();
        } else {
            // The event is reloaded and its database opened before it is published below. Getters
            // therefore never see an event whose database is not open yet.
            event.reload();
            StorageManager.getInstance().openEventDatabase(event.getOid());
        }
        selectedEvent = event;
    }

    public static void setSelectedEvent(String oid) {
        // If the lookup yields null, this deselects and closes the event database.
        setSelectedEvent(oid == null ? null : findFirstByOid(Event.class, oid));
    }

    public static void setSelectedEvent(JSONObject json) {
        setSelectedEvent(json == null ? null : fromJSON(json));
    }

    static boolean featureListed(String features, Feature feature) {
        // Matching is case-sensitive after splitting on commas with any spaces around them. So
        // "poll, lead_scanning" enables POLL and LEAD_SCANNING, but "Poll" or a leading space does
        // not match. Locale.US keeps the lower-casing independent of the device language.
        return features != null
                && Arrays.asList(features.split("\\s*,\\s*")).contains(feature.name().toLowerCase(Locale.US));
    }

    @Override
    public LinkedHashMap<String, Class<?>> propertyNamesAndTypes() {
        LinkedHashMap<String, Class<?>> toReturn = super.propertyNamesAndTypes();
        toReturn.put("id", Integer.class);
        toReturn.put("name", String.class);
        toReturn.put("short_name", String.class);
        toReturn.put("locality", String.class);
        toReturn.put("start_date", String.class);
        toReturn.put("end_date", String.class);
        toReturn.put("time_zone", String.class);
        toReturn.put("hub_base_url", String.class);
        toReturn.put("directory_info_url", String.class);
        toReturn.put("icon_url", String.class);
        toReturn.put("default_home", String.class);
        toReturn.put("features", String.class);
        toReturn.put("is_downloaded", Boolean.class);
        toReturn.put("is_preview", Boolean.class);
        toReturn.put("session_scheduling_enabled", Boolean.class);
        toReturn.put("my_schedule_enabled", Boolean.class);
        toReturn.put("my_stuff_enabled", Boolean.class);
        toReturn.put("all_social_enabled", Boolean.class);
        toReturn.put(IS_EXPORTED_TO_NATIVE_CALENDAR, Boolean.class);
        return toReturn;
    }

    public int getId() {
        return getAsIntPrimitive("id");
    }

    public String getName() {
        return getAsString("name");
    }

    public String getShortName() {
        return getAsString("short_name");
    }

    /** "activity_feed" when the feed is the event's home screen. */
    public String getDefaultHome() {
        return getAsString("default_home");
    }

    public String getHubBaseUrl() {
        return getAsString("hub_base_url");
    }

    /** The time zone id, e.g. "Europe/Berlin". */
    public String getTimeZone() {
        return getAsString("time_zone");
    }

    public TimeZone timeZone() {
        // With no time_zone the device zone is used; an unknown id gives GMT.
        return getTimeZone() == null ? TimeZone.getDefault() : TimeZone.getTimeZone(getTimeZone());
    }

    public void setIsDownloaded(boolean isDownloaded) {
        put("is_downloaded", isDownloaded);
    }

    public boolean featureEnabled(Feature feature) {
        return featureListed(getAsString("features"), feature);
    }

    public boolean isSessionSchedulingEnabled() {
        return Boolean.TRUE.equals(getAsBoolean("session_scheduling_enabled"));
    }

    public boolean isExportedToNativeCalendar() {
        return Boolean.TRUE.equals(getAsBoolean(IS_EXPORTED_TO_NATIVE_CALENDAR));
    }

    /** Formats days as they are compared with the event database's timestamps. */
    public DateFormat getDateFormatter() {
        // A new format on each call, since SimpleDateFormat instances are not thread-safe.
        SimpleDateFormat format = new SimpleDateFormat(DAY_PATTERN, Locale.US);
        format.setTimeZone(timeZone());
        return format;
    }

    /** The start of the first day. */
    public Date getStartDate() {
        return DateUtility.stringToDate(DAY_PATTERN, getAsString("start_date"), timeZone());
    }

    /** The start of the last day. */
    public Date getEndDate() {
        return DateUtility.stringToDate(DAY_PATTERN, getAsString("end_date"), timeZone());
    }

    /** A new calendar in the event's time zone, at the start of the first day. */
    public Calendar getStartCalendar() {
        Calendar calendar = Calendar.getInstance(timeZone());
        calendar.setTime(getStartDate());
        return calendar;
    }

    /** A new calendar in the event's time zone, at the start of the last day. */
    public Calendar getEndCalendar() {
        Calendar calendar = Calendar.getInstance(timeZone());
        calendar.setTime(getEndDate());
        return calendar;
    }

    public boolean hasStarted() {
        // True from the first instant of the start day on, in the event's zone.
        return !new Date().before(getStartDate());
    }

    /** True once the last day is over. */
    public boolean hasEnded() {
        Calendar end = getEndCalendar();
        // The end date is the start of the last day, so one day is added. An event whose last day
        // is the 3rd has ended from midnight starting the 4th, event time.
        end.add(Calendar.DATE, 1);
        return !new Date().before(end.getTime());
    }

    /** Until the event is over. */
    public boolean isInActiveTimePeriod() {
        return !hasEnded();
    }

    /** The row as JSON; an event's values always convert. */
    @Override
    public JSONObject toJSON() {
        try {
            return super.toJSON();
        } catch (JSONException e) {
            // Turns the checked exception into an unchecked one, so callers need no try.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        // Only these columns are shown, to keep log lines short.
        return getFormattedValues("oid", "name", "start_date", "end_date", "is_downloaded");
    }
}
