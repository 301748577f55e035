package com.pelnenix.bearing.client;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Per-feature debug overrides of the configured feature switches, kept in their own preferences file: a feature
 * that has an entry there is switched by that entry instead of R.array.enabled_features.
 */
public class DebugApplicationSettings {

    static final String PREFERENCES_NAME = "debug_application_settings";

    private static SharedPreferences preferences() {
        return ApplicationDelegate.getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isOverridable(String featureName) {
        // An override exists when the key is present, whatever its value.
        return preferences().contains(featureName);
    }

    public static boolean isOverriddenFeatureEnabled(String featureName) {
        // The false default applies only when there is no entry, which callers rule out with
        // isOverridable.
        return preferences().getBoolean(featureName, false);
    }
}
