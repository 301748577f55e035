/*
 * Stores app-wide name/value settings as rows of the app database's app_settings table. Static
 * helpers look each setting up by its name column. Every write goes through one private save,
 * which creates the row when none exists, using the name as both oid and name. It then sets value
 * and, only when given, is_user_setting before saving.
 */
package com.pelnenix.bearing.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.util.db.DatabaseQueryHelper;

import java.util.LinkedHashMap;

/**
 * A named setting of the app (app database table app_settings); a new setting's oid is its name.
 */
@DBContext(DBContext.DBContextType.APP)
@DatabaseTable(tableName = "app_settings")
public class AppSetting extends SyncObject implements IUserSettingable {

    public static final Parcelable.Creator<AppSetting> CREATOR = new Parcelable.Creator<AppSetting>() {
        public AppSetting createFromParcel(Parcel in) {
            return new AppSetting(in);
        }

        public AppSetting[] newArray(int size) {
            return new AppSetting[size];
        }
    };

    public AppSetting() {
        super();
    }

    public AppSetting(Parcel in) {
        super(in);
    }

    /** Null when there is no such setting. */
    public static AppSetting settingForName(String name) {
        // If several rows share a name, whichever row findFirstByField returns first is used.
        return findFirstByField(AppSetting.class, "name", name);
    }

    public static String settingValueForName(String name) {
        AppSetting setting = settingForName(name);
        return setting == null ? null : setting.getValue();
    }

    /** True for a value such as "1" or "true". */
    public static boolean settingEnabledForKey(String name) {
        // A missing setting passes null to convertStringToBoolean.
        return DatabaseQueryHelper.convertStringToBoolean(settingValueForName(name));
    }

    /** Keeps the setting's user-setting flag as it is. */
    public static void saveSettingValueForName(String value, String name) {
        // Passing null rather than false is what leaves is_user_setting untouched; on a new row
        // this call never sets it.
        save(value, name, null);
    }

    public static void saveSettingValueForName(String value, String name, boolean isUserSetting) {
        save(value, name, isUserSetting);
    }

    private static void save(String value, String name, Boolean isUserSetting) {
        AppSetting setting = settingForName(name);
        if (setting == null) {
            // Since the oid is the name, a second save of "x" finds the row by name and updates it
            // instead of adding another.
            setting = new AppSetting();
            setting.put("oid", name);
            setting.put("name", name);
        }
        setting.put("value", value);
        // The boolean overload always sets the flag, even to false.
        if (isUserSetting != null) {
            setting.put("is_user_setting", isUserSetting);
        }
        setting.save();
    }

    @Override
    public LinkedHashMap<String, Class<?>> propertyNamesAndTypes() {
        // Adds the three setting columns to the SyncObject base columns.
        LinkedHashMap<String, Class<?>> toReturn = super.propertyNamesAndTypes();
        toReturn.put("name", String.class);
        toReturn.put("value", String.class);
        toReturn.put("is_user_setting", Boolean.class);
        return toReturn;
    }

    public String getValue() {
        return getAsString("value");
    }

    @Override
    public Boolean getIsUserSetting() {
        return getAsBoolean("is_user_setting");
    }

    @Override
    public String toString() {
        return getFormattedValues("name", "value", "is_user_setting");
    }
}
