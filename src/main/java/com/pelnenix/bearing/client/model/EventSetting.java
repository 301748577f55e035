/*
 * Reads and writes event settings by their name column through SyncObject's finders.
 * saveSettingValueForNameAsync updates the matching row, or creates one whose oid equals its name,
 * and saves it on a pool thread. The caller gets no signal when the save finishes, so a read made
 * right after the call may still return the old value.
 */
package com.pelnenix.bearing.client.model;

import android.os.AsyncTask;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedHashMap;

/**
 * A named setting of the open event (event database table event_settings); a new setting's oid is
 * its name.
 */
@DatabaseTable(tableName = "event_settings")
public class EventSetting extends SyncObject implements IUserSettingable {

    public static final Parcelable.Creator<EventSetting> CREATOR = new Parcelable.Creator<EventSetting>() {
        public EventSetting createFromParcel(Parcel in) {
            return new EventSetting(in);
        }

        public EventSetting[] newArray(int size) {
            return new EventSetting[size];
        }
    };

    public EventSetting() {
        super();
    }

    public EventSetting(Parcel in) {
        super(in);
    }

    /** Null when the open event has no such setting. */
    public static String settingValueForName(String name) {
        EventSetting setting = findFirstByField(EventSetting.class, "name", name);
        // Returns null both when no row matches and when the matching row's value is null.
        return setting == null ? null : setting.getAsString("value");
    }

    /** Saves the value off the calling thread. */
    public static void saveSettingValueForNameAsync(final String value, final String name, final boolean isUserSetting) {
        // The lookup also runs on the pool thread, so it sees the row as it is when the task runs,
        // not when the method was called.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                EventSetting setting = findFirstByField(EventSetting.class, "name", name);
                if (setting == null) {
                    setting = new EventSetting();
                    // Only a newly created setting gets an oid, set to its name, so a given name
                    // always maps to the same oid.
                    setting.put("oid", name);
                    setting.put("name", name);
                }
                setting.put("value", value);
                setting.put("is_user_setting", isUserSetting);
                setting.save();
            }
        });
    }

    @Override
    public LinkedHashMap<String, Class<?>> propertyNamesAndTypes() {
        LinkedHashMap<String, Class<?>> toReturn = super.propertyNamesAndTypes();
        toReturn.put("name", String.class);
        toReturn.put("value", String.class);
        toReturn.put("is_user_setting", Boolean.class);
        return toReturn;
    }

    @Override
    public Boolean getIsUserSetting() {
        return getAsBoolean("is_user_setting");
    }
}
