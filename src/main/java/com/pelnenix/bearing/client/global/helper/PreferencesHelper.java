/*
 * Reads and writes values in one private SharedPreferences file, opened through the application
 * context on each call. App-wide values use fixed keys. Per-event values prefix the key with the
 * event oid and a dot, and user one-time values add a further userOneTime segment. Every write
 * uses apply, so it reaches memory at once and disk in the background. Absent keys read as false,
 * 0 or null.
 */
package com.pelnenix.bearing.client.global.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelnenix.bearing.client.ApplicationDelegate;

/**
 * The app's SharedPreferences: app-wide flags, and flags kept per event (and per event for the signed-in user's
 * one-time prompts).
 */
public class PreferencesHelper {

    /**
     * Public, unlike the keys below, which are used only inside this class.
     */
    public static final String MAPS_READY = "mapsReady";
    public static final String HAS_SHOWN_ATTENDEE_NOT_YET_ACTIVE = "hasShownAttendeeNotYetActive";

    private static final String PREFERENCES_NAME = "app_preferences";
    private static final String IS_SCREENSHOT_MODE = "isScreenshotMode";
    private static final String IS_FIRST_LOAD = "isFirstLoad";
    private static final String IS_APP_STARTUP_TASK_FINISHED = "isAppStartupTaskFinished";
    private static final String APP_DB_VERSION = "appDbVersion";
    private static final String PUSH_TOKEN = "pushToken";
    private static final String CURRENT_BANNER_INDEX = "currentBannerIndex";
    private static final String USER_ONE_TIME = "userOneTime";

    /**
     * No instance is cached here. The platform returns the same SharedPreferences object for the
     * same name, so each call sees the same data.
     */
    private static SharedPreferences preferences() {
        return ApplicationDelegate.getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    private static String eventKey(String eventOid, String key) {
        // For example, event oid abc and key mapsReady give abc.mapsReady, while a null oid gives
        // null.mapsReady.
        return eventOid + "." + key;
    }

    public static boolean getIsScreenshotMode() {
        return preferences().getBoolean(IS_SCREENSHOT_MODE, false);
    }

    public static void setIsScreenshotMode(boolean screenshotMode) {
        preferences().edit().putBoolean(IS_SCREENSHOT_MODE, screenshotMode).apply();
    }

    public static void setIsFirstLoad(boolean firstLoad) {
        preferences().edit().putBoolean(IS_FIRST_LOAD, firstLoad).apply();
    }

    public static boolean getIsAppStartupTaskFinished() {
        return preferences().getBoolean(IS_APP_STARTUP_TASK_FINISHED, false);
    }

    public static void setIsAppStartupTaskFinished(boolean finished) {
        preferences().edit().putBoolean(IS_APP_STARTUP_TASK_FINISHED, finished).apply();
    }

    public static int getAppDbVersion() {
        // 0 means no version has been stored yet.
        return preferences().getInt(APP_DB_VERSION, 0);
    }

    public static void setAppDbVersion(int version) {
        preferences().edit().putInt(APP_DB_VERSION, version).apply();
    }

    public static String getPushToken() {
        // Null until a token has been stored.
        return preferences().getString(PUSH_TOKEN, null);
    }

    public static void setPushToken(String token) {
        preferences().edit().putString(PUSH_TOKEN, token).apply();
    }

    public static int getCurrentBannerIndexForEvent(String eventOid) {
        // Kept per event, so events don't share one index; 0 when none is stored.
        return preferences().getInt(eventKey(eventOid, CURRENT_BANNER_INDEX), 0);
    }

    public static void setCurrentBannerIndexForEvent(String eventOid, int index) {
        preferences().edit().putInt(eventKey(eventOid, CURRENT_BANNER_INDEX), index).apply();
    }

    public static boolean getBooleanPreferenceForEvent(String eventOid, String key) {
        // Returns false both when the flag is false and when it was never set.
        // containBooleanPreferenceForEvent tells the two cases apart.
        return preferences().getBoolean(eventKey(eventOid, key), false);
    }

    public static void setBooleanPreferenceForEvent(String eventOid, String key, boolean value) {
        preferences().edit().putBoolean(eventKey(eventOid, key), value).apply();
    }

    public static boolean containBooleanPreferenceForEvent(String eventOid, String key) {
        return preferences().contains(eventKey(eventOid, key));
    }

    public static boolean getBooleanUserOneTimePreferenceForEvent(String eventOid, String key) {
        // The key gets the userOneTime segment, for example
        // abc.userOneTime.hasShownAttendeeNotYetActive. This keeps it apart from the plain
        // per-event flag of the same name.
        return preferences().getBoolean(eventKey(eventOid, USER_ONE_TIME + "." + key), false);
    }

    public static void setBooleanUserOneTimePreferenceForEvent(String eventOid, String key, boolean value) {
        preferences().edit().putBoolean(eventKey(eventOid, USER_ONE_TIME + "." + key), value).apply();
    }
}
