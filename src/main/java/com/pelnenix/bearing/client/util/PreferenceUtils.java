package com.pelnenix.bearing.client.util;

import android.content.Context;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.eventguide.settings.SettingsFragment;

/**
 * Reads the per-event settings file that the settings screen writes.
 */
public class PreferenceUtils {

    public static final String PLAYER_OID = "player_oid";

    /** The event's game player, or null when the user has not joined the event's game. */
    public static String getPlayerOid(String eventOid) {
        // Each event has its own settings file, so the player differs per event; read through the
        // application context.
        return ApplicationDelegate.getContext()
                .getSharedPreferences(SettingsFragment.getSharedPreferencesName(eventOid), Context.MODE_PRIVATE)
                .getString(PLAYER_OID, null);
    }
}
