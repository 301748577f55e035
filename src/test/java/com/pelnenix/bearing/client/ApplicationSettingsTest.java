/*
 * Checks how ApplicationSettings.isFeatureEnabled decides a feature under Robolectric. A name in
 * the configured list is on and an unknown name is off. A boolean written to the debug preferences
 * file wins in either direction. Screenshot mode forces some features off even when an override
 * turns them on.
 */
package com.pelnenix.bearing.client;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.pelnenix.bearing.client.global.helper.PreferencesHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApplicationSettingsTest {

    /**
     * commit writes synchronously, so the override is stored before the assertions that follow
     * read it.
     */
    private static void override(String feature, boolean enabled) {
        ApplicationDelegate.getContext().getSharedPreferences(DebugApplicationSettings.PREFERENCES_NAME, Context.MODE_PRIVATE)
                .edit().putBoolean(feature, enabled).commit();
    }

    @Test
    public void configuredFeaturesComeFromTheEnabledFeaturesArray() {
        assertTrue(ApplicationSettings.isFeatureEnabled("login_update"));
        assertFalse(ApplicationSettings.isFeatureEnabled("no_such_feature"));
    }

    @Test
    public void debugOverrideWinsOverTheConfiguredList() {
        // Both directions are covered: a configured feature is forced off and an unknown one is
        // forced on.
        override("login_update", false);
        override("no_such_feature", true);
        assertFalse(ApplicationSettings.isFeatureEnabled("login_update"));
        assertTrue(ApplicationSettings.isFeatureEnabled("no_such_feature"));
    }

    @Test
    public void screenshotModeTurnsOffTheGameBeforeAnyOverride() {
        // The override turns game on first, so the false result below shows that screenshot mode
        // is checked before overrides; login_update staying on shows that only some features are
        // cut.
        override("game", true);
        PreferencesHelper.setIsScreenshotMode(true);
        assertFalse(ApplicationSettings.isFeatureEnabled("game"));
        assertFalse(ApplicationSettings.isFeatureEnabled("version_checker"));
        assertTrue(ApplicationSettings.isFeatureEnabled("login_update"));
    }
}
