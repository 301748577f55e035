/*
 * Holds the values for the top of a session detail screen in one Bundle, filled through Builder
 * and read by getters that use the same string keys. Parceling writes only that Bundle, so every
 * value set through the builder or the setters survives a trip through a Parcel. The
 * SessionDetailMainCallback is kept outside the Bundle and is null on a rebuilt instance until it
 * is set again. The reminder, bookmark, schedule action and schedule button values can change
 * after build, so a shown section can be updated in place.
 */
package com.pelnenix.bearing.client.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.pelnenix.bearing.client.eventguide.detail.adapter.SessionDetailMainCallback;
import com.pelnenix.bearing.client.eventguide.myschedule.AvailableAction;

/**
 * What the top of a session detail shows: name, time, place, track, code, image and the state of
 * its buttons. The values are kept in a Bundle by name.
 */
public class SessionDetailMainSection implements Parcelable {

    /**
     * Reads the Bundle with this class's loader so the Serializable AvailableAction inside it can
     * be restored.
     */
    public static final Parcelable.Creator<SessionDetailMainSection> CREATOR = new Parcelable.Creator<SessionDetailMainSection>() {
        public SessionDetailMainSection createFromParcel(Parcel in) {
            return new SessionDetailMainSection(in.readBundle(SessionDetailMainSection.class.getClassLoader()));
        }

        public SessionDetailMainSection[] newArray(int size) {
            return new SessionDetailMainSection[size];
        }
    };

    /**
     * Builder setters and getters must use the same keys; a mismatch makes the getter return its
     * default, null for strings and false for booleans.
     */
    private final Bundle values;
    /**
     * Not written by writeToParcel, so it is lost when the section is parceled.
     */
    private SessionDetailMainCallback callback;

    /**
     * Private, so instances come only from Builder.build or CREATOR.
     */
    private SessionDetailMainSection(Bundle values) {
        this.values = values;
    }

    public static class Builder {
        /**
         * build hands this same Bundle to the section without copying it, so builder calls made
         * after build also change the built section.
         */
        private final Bundle values = new Bundle();

        /**
         * Both put overloads return this so builder calls can be chained.
         */
        private Builder put(String key, String value) {
            values.putString(key, value);
            return this;
        }

        private Builder put(String key, boolean value) {
            values.putBoolean(key, value);
            return this;
        }

        public Builder oid(String oid) {
            return put("oid", oid);
        }

        public Builder tableName(String tableName) {
            return put("tableName", tableName);
        }

        public Builder sessionName(String name) {
            return put("sessionName", name);
        }

        public Builder time(String time) {
            return put("time", time);
        }

        public Builder imageUrl(String url) {
            return put("imageUrl", url);
        }

        public Builder locationName(String name) {
            return put("locationName", name);
        }

        public Builder locationOid(String oid) {
            return put("locationOid", oid);
        }

        public Builder parentName(String name) {
            return put("parentName", name);
        }

        public Builder parentOid(String oid) {
            return put("parentOid", oid);
        }

        public Builder trackName(String name) {
            return put("trackName", name);
        }

        public Builder trackColor(String color) {
            return put("trackColor", color);
        }

        public Builder codeName(String code) {
            return put("codeName", code);
        }

        public Builder iconName(String icon) {
            return put("iconName", icon);
        }

        public Builder isSubsession(boolean subsession) {
            return put("isSubsession", subsession);
        }

        public Builder hasSubsessions(boolean hasSubsessions) {
            return put("hasSubsessions", hasSubsessions);
        }

        public Builder hasReminder(boolean hasReminder) {
            return put("hasReminder", hasReminder);
        }

        public Builder isBookmarked(boolean bookmarked) {
            return put("isBookmarked", bookmarked);
        }

        public SessionDetailMainSection build() {
            // Every built section starts with the schedule button enabled; no schedule action is
            // set here, so getAvailableScheduleAction returns null until
            // setAvailableScheduleAction is called.
            values.putBoolean("scheduleButtonEnabled", true);
            return new SessionDetailMainSection(values);
        }
    }

    public String getSessionName() {
        return values.getString("sessionName");
    }

    public String getTime() {
        return values.getString("time");
    }

    public String getImageUrl() {
        return values.getString("imageUrl");
    }

    public String getLocationName() {
        return values.getString("locationName");
    }

    public String getLocationOid() {
        return values.getString("locationOid");
    }

    public String getParentName() {
        return values.getString("parentName");
    }

    public String getParentOid() {
        return values.getString("parentOid");
    }

    public String getTrackName() {
        return values.getString("trackName");
    }

    public String getTrackColor() {
        return values.getString("trackColor");
    }

    public String getCodeName() {
        return values.getString("codeName");
    }

    public boolean isSubsession() {
        // A key that was never set reads as false.
        return values.getBoolean("isSubsession");
    }

    public boolean hasSubsessions() {
        return values.getBoolean("hasSubsessions");
    }

    public boolean hasReminder() {
        return values.getBoolean("hasReminder");
    }

    public void setHasReminder(boolean hasReminder) {
        values.putBoolean("hasReminder", hasReminder);
    }

    public boolean isBookmarked() {
        return values.getBoolean("isBookmarked");
    }

    public void setIsBookmarked(boolean bookmarked) {
        values.putBoolean("isBookmarked", bookmarked);
    }

    public AvailableAction getAvailableScheduleAction() {
        // A cast of the stored Serializable; null when nothing was set.
        return (AvailableAction) values.getSerializable("availableScheduleAction");
    }

    public void setAvailableScheduleAction(AvailableAction action) {
        values.putSerializable("availableScheduleAction", action);
    }

    public boolean isScheduleButtonEnabled() {
        return values.getBoolean("scheduleButtonEnabled");
    }

    public void setIsScheduleButtonEnabled(boolean enabled) {
        values.putBoolean("scheduleButtonEnabled", enabled);
    }

    public SessionDetailMainCallback getSessionDetailMainCallback() {
        return callback;
    }

    public void setSessionDetailMainCallback(SessionDetailMainCallback callback) {
        this.callback = callback;
    }

    @Override
    public int describeContents() {
        // Nothing here holds file descriptors, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Bundle is the whole parceled state; CREATOR reads it back in one step.
        dest.writeBundle(values);
    }
}
