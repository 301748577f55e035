/*
 * A list of side navigation settings entries, each pairing an action id with a title string.
 * reload builds the list from the sign-in state, app feature flags, the selected event and the
 * game state. The constructor stores the diagnostic flag and builds the list at once.
 * setRevealDiagnosticTool does not rebuild it, so reload must follow for the change to show.
 * Entries are appended in a fixed order, and back to all events is always last.
 */
package com.pelnenix.bearing.client.eventguide.eventextras;

import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.ApplicationSettings;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.game.GameState;

import java.util.ArrayList;

/**
 * Model representing the data for the side navigation settings card
 */
public class SideNavSettingsModel extends ArrayList<SideNavSettingsModel.SideNavSetting> {

    /**
     * Class representing a single sidenav setting
     */
    public static class SideNavSetting {
        private int action;
        private String title;

        public SideNavSetting(int action, int titleResourceId) {
            this.action = action;
            // Resolved once at construction through the application context, so the title stays
            // fixed until reload creates new entries.
            this.title = ApplicationDelegate.getContext().getResources().getString(titleResourceId);
        }

        public int getAction() {
            return action;
        }

        public String getTitle() {
            return title;
        }
    }

    private boolean revealDiagnosticTool = false;

    public SideNavSettingsModel(boolean revealDiagnosticToolMenuItem) {
        this.revealDiagnosticTool = revealDiagnosticToolMenuItem;
        reload();
    }

    /**
     * Rebuild the settings list based on this users configuration
     */
    public void reload() {
        // Clears first, so repeated reloads never duplicate entries.
        clear();
        // The selected event is read only in the signed-in branch, where a null event drops the
        // badge entry.
        Event event = Event.getSelectedEvent();
        // A new GameState is made on each reload, only to ask whether the game is enabled.
        GameState gameState = new GameState();
        
        // Signed out: sign in, then diagnostic tools and settings when each is enabled, then back
        // to events, giving two to four entries.
        if (!AuthenticationHelper.isAuthenticated()) {
            add(new SideNavSetting(R.id.action_signin, com.pelnenix.bearing.R.string.settings_menu_log_in));
            if (this.revealDiagnosticTool) {
                add(new SideNavSetting(R.id.action_diagnostic_tools, com.pelnenix.bearing.R.string.settings_menu_diagnostic_tools));
            }
            if (gameState.isGameEnabled()) {
                add(new SideNavSetting(R.id.action_settings, com.pelnenix.bearing.R.string.settings_menu_settings));
            }
            add(new SideNavSetting(R.id.action_back_to_all_events, com.pelnenix.bearing.R.string.settings_menu_back_to_events));
        } else {
            // The badge entry needs all three: the lead_retrieval app feature, a selected event,
            // and that event's LEAD_SCANNING feature.
            if (ApplicationSettings.isFeatureEnabled("lead_retrieval") && event != null && event.featureEnabled(Event.Feature.LEAD_SCANNING)) {
                add(new SideNavSetting(R.id.action_my_badge, com.pelnenix.bearing.R.string.settings_menu_my_badge));
            }
            // Example: signed in, no event, login_update on, diagnostic and game off gives four
            // entries: edit profile, edit photo, sign out, back to events.
            add(new SideNavSetting(R.id.action_profile_setting, com.pelnenix.bearing.R.string.settings_menu_edit_profile));
            // Account settings appear only while the login_update feature is off.
            if (!ApplicationSettings.isFeatureEnabled("login_update")) {
                add(new SideNavSetting(R.id.action_account_setting, com.pelnenix.bearing.R.string.directory_side_nav_account_settings));
            }
            add(new SideNavSetting(R.id.action_edit_profile_photo, com.pelnenix.bearing.R.string.settings_menu_edit_profile_photo));
            add(new SideNavSetting(R.id.action_signout, com.pelnenix.bearing.R.string.settings_menu_log_out));
            if (this.revealDiagnosticTool) {
                add(new SideNavSetting(R.id.action_diagnostic_tools, com.pelnenix.bearing.R.string.settings_menu_diagnostic_tools));
            }
            if (gameState.isGameEnabled()) {
                add(new SideNavSetting(R.id.action_settings, com.pelnenix.bearing.R.string.settings_menu_settings));
            }

            add(new SideNavSetting(R.id.action_back_to_all_events, com.pelnenix.bearing.R.string.settings_menu_back_to_events));
        }
    }

    /**
     * Only stores the flag; the list stays unchanged until reload runs.
     */
    protected void setRevealDiagnosticTool(boolean revealDiagnosticTool){
        this.revealDiagnosticTool = revealDiagnosticTool;
    }

    protected boolean getRevealDiagnosticTool(){
        return revealDiagnosticTool;
    }

}
