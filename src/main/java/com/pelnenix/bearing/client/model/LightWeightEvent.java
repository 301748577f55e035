/*
 * Wraps one event entry of the directory JSON and reads every field from it on demand, with no
 * copies kept in fields. Parceling writes the whole JSON as one string, and CREATOR parses it
 * back, so keys that the getters never read survive the trip. A missing text field comes back as
 * "" from optString, except type and icon URL, which come back as null.
 */
package com.pelnenix.bearing.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnenix.util.date.DateUtility;

import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An event as the directory lists it: its entry of the directory answer (the events row plus
 * type and directory_info_url). Days (start_date, end_date) are yyyy-MM-dd.
 */
public class LightWeightEvent implements Parcelable {

    private final JSONObject json;

    public static final Parcelable.Creator<LightWeightEvent> CREATOR = new Parcelable.Creator<LightWeightEvent>() {
        public LightWeightEvent createFromParcel(Parcel in) {
            try {
                return new LightWeightEvent(new JSONObject(in.readString()));
            } catch (JSONException e) {
                // createFromParcel cannot throw JSONException, so a parcel string that is not
                // valid JSON becomes an unchecked exception here.
                throw new IllegalStateException(e);
            }
        }

        public LightWeightEvent[] newArray(int size) {
            return new LightWeightEvent[size];
        }
    };

    public LightWeightEvent(JSONObject json) {
        this.json = json;
    }

    public static LightWeightEvent fromEvent(Event event) {
        return new LightWeightEvent(event.toJSON());
    }

    public String getOid() {
        return json.optString("oid");
    }

    public String getName() {
        return json.optString("name");
    }

    /** "locked" when the event needs an access code. */
    public String getType() {
        return json.optString("type", null);
    }

    public String getDirectoryInfoUrl() {
        return json.optString("directory_info_url");
    }

    public String getLocality() {
        return json.optString("locality");
    }

    public String getIconUrl() {
        return json.optString("icon_url", null);
    }

    public boolean getIsPreview() {
        // optString turns a JSON true into "true" and a number 1 into "1". So 1, "1", true and
        // "TRUE" all give true, while 0, "false" or a missing key ("") give false.
        String value = json.optString("is_preview");
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }

    public Calendar getStartDate() {
        return day("start_date");
    }

    public Calendar getEndDate() {
        return day("end_date");
    }

    /** The day as shown (the device's time zone), whatever the event's own. */
    private Calendar day(String key) {
        Calendar calendar = Calendar.getInstance();
        // The day is parsed in the default time zone, the same zone that Calendar.getInstance gave
        // this calendar.
        calendar.setTime(DateUtility.stringToDate("yyyy-MM-dd", json.optString(key), TimeZone.getDefault()));
        return calendar;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(json.toString());
    }
}
