/*
 * Builds an event-scoped settings screen and keeps two game switches in step with the player's
 * stored settings. onCreate picks the event, points the preference manager at a per-event file,
 * inflates the preference XML, then loads the player in the background to set the switches. After
 * resume, each switch change sends both values through PlayerUpdateTask, and the leaderboard
 * switch is shown only while the game switch is on.
 */
package com.pelnenix.bearing.client.eventguide.settings;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.text.TextUtils;

import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.eventguide.helper.ActiveEventHelper;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.util.PreferenceUtils;
import com.pelnenix.bearing.game.PlayerUpdateTask;
import com.pelnenix.bearing.game.model.Player;

/**
 * Fragment to show settings
 */
public class SettingsFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener {

    /**
     * Found by key in onCreate; the leaderboard switch is added to and removed from gameCategory
     * as the game switch changes.
     */
    SwitchPreference gamePreference;
    SwitchPreference leaderboardPreference;
    PreferenceCategory gameCategory;
    /**
     * Object id of the active event; null when no event is found, in which case the default
     * preferences file is used and changes send no update.
     */
    String eventOid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Event event;
        Activity activity = getActivity();
        // Activities that implement IActiveEventContext supply their own event; otherwise the
        // globally selected event is used.
        if(activity instanceof ActiveEventHelper.IActiveEventContext) {
            event = ActiveEventHelper.getActiveEvent(activity);
        }
        else {
            event = Event.getSelectedEvent();
        }


        if(event != null) {
            eventOid = event.getOid();
            String sharedPrefsName = getSharedPreferencesName(eventOid);
            if(!TextUtils.isEmpty(sharedPrefsName)) {
                PreferenceManager manager = getPreferenceManager();
                // Mode and name must be set before addPreferencesFromResource so the inflated
                // preferences read and write this event's file.
                manager.setSharedPreferencesMode(Context.MODE_PRIVATE);
                manager.setSharedPreferencesName(sharedPrefsName);
            }
        }

        // Devices before Lollipop get a separate preferences resource.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            addPreferencesFromResource(R.xml.preferences_custom);

        }
        else {
            addPreferencesFromResource(R.xml.preferences);
        }

        gameCategory = (PreferenceCategory) findPreference("game_category");
        gamePreference = (SwitchPreference) findPreference("game_preference");
        leaderboardPreference = (SwitchPreference) findPreference("leaderboard_preference");

        // Loading runs in the background, so the switches first show the values stored in the
        // preferences file.
        loadSettingsFromPlayerData();
    }

    public static String getSharedPreferencesName(String eventOid) {
        // Example: event oid "abc" gives "abc_preferences"; a null or empty oid gives null, and
        // onCreate then keeps the default file.
        return TextUtils.isEmpty(eventOid) ? null : eventOid + "_preferences";
    }

    private void loadSettingsFromPlayerData() {
        new AsyncTask<Void, Void, Player>() {

            @Override
            protected Player doInBackground(Void... params) {
                // Without a stored player id there is nothing to load.
                String playerOid = PreferenceUtils.getPlayerOid(eventOid);
                if(!TextUtils.isEmpty(playerOid)) {
                    return Player.getPlayer(eventOid, playerOid);
                }
                else {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Player player) {
                // A null player leaves the switches as read from the preferences file.
                if(player != null) {
                    gamePreference.setChecked(player.isInGame());
                    leaderboardPreference.setChecked(player.isVisible());
                }

                // Hides the leaderboard switch while the game switch is off, matching the toggling
                // in onPreferenceChange.
                if(!gamePreference.isChecked()) {
                    gameCategory.removePreference(leaderboardPreference);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onResume() {
        super.onResume();
        gamePreference.setOnPreferenceChangeListener(this);
        leaderboardPreference.setOnPreferenceChangeListener(this);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Starts from the current checked states because the listener runs before the new value is
        // stored; only the switch that changed takes newValue.
        boolean isInGame = gamePreference.isChecked();
        boolean isLeaderboardVisible = leaderboardPreference.isChecked();

        if("game_preference".equals(preference.getKey())) {
            // The leaderboard switch is shown only while the game switch is on.
            if (newValue.equals(true)) {
                gameCategory.addPreference(leaderboardPreference);
            } else if (newValue.equals(false)) {
                gameCategory.removePreference(leaderboardPreference);
            }

            isInGame = (boolean) newValue;
        }

        else if("leaderboard_preference".equals(preference.getKey())){
            isLeaderboardVisible = (boolean) newValue;
        }


        if(!TextUtils.isEmpty(eventOid)) {
            // The task gets visibility and the inverse of the game switch: turning the game on
            // with the leaderboard off passes (eventOid, false, false).
            new PlayerUpdateTask(eventOid, isLeaderboardVisible, !isInGame).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }


        // Returning true lets every change be stored, whether or not an update task ran.
        return true;
    }
}
