package com.pelnenix.bearing.client.eventguide.controller;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.pelnenix.bearing.client.ApplicationDelegate;

/**
 * Screen orientation of the app's activities: phones stay in portrait, tablets turn freely. A
 * screen can hold its current orientation while work is under way.
 */
public class ScreenLocker {

    public static void updateLockState(Activity activity) {
        activity.setRequestedOrientation(ApplicationDelegate.isTablet()
                ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public static void disableScreenRotation(Activity activity) {
        // LOCKED holds whatever orientation the screen has at this moment.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
    }

    public static void enableScreenRotation(Activity activity) {
        // Restores the device default (portrait or free), not any orientation requested before
        // locking.
        updateLockState(activity);
    }
}
