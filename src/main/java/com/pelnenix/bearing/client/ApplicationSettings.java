/*
 * Decides whether a named feature is on by checking sources in a fixed order. When inTest is set,
 * only the test map counts. Otherwise screenshot mode forces "game" and "version_checker" off,
 * then any debug override wins, and only after that is the enabled_features string array from
 * resources consulted.
 */
package com.pelnenix.bearing.client;

import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.global.helper.PreferencesHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Class that handles feature switches, call to check feature enablement to modify behavior.
 */
public class ApplicationSettings {

    public static boolean inTest = false;
    private static Map<String, Boolean> testingFeatures = new HashMap<>();

    /**
     * Trims each configured entry and compares it without case, so an entry " Game " enables
     * "game". A null array or no match leaves the feature off.
     */
    static boolean isFeatureEnabled(String featureName, String[] features) {
        if (features != null) {
            for (String f : features) {
                if (f.trim().equalsIgnoreCase(featureName)) {
                    return true;
                }
            }
        }

        return false;
    }

    public static boolean isConfiguredFeatureEnabled(String featureName) {
        String[] features = ApplicationDelegate.getContext().getResources().getStringArray(R.array.enabled_features);
        return isFeatureEnabled(featureName, features);
    }

    public static boolean isFeatureEnabled(String featureName) {
        boolean enabled = false;

        if (inTest) {
            // In test mode a feature missing from testingFeatures is off; configuration and
            // overrides are never consulted.
            if (testingFeatures.containsKey(featureName))
                enabled = testingFeatures.get(featureName);
        } else if ("game".equals(featureName) && PreferencesHelper.getIsScreenshotMode()) {
            // the game is disabled in screenshot mode.
            return false;
        } else if ("version_checker".equals(featureName) && PreferencesHelper.getIsScreenshotMode()) {
            return false;
        } else if (DebugApplicationSettings.isOverridable(featureName)) {
            enabled = DebugApplicationSettings.isOverriddenFeatureEnabled(featureName);
        } else {
            enabled = isConfiguredFeatureEnabled(featureName);
        }

        return enabled;
    }

}
