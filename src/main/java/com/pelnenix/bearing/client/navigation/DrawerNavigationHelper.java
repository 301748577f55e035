/*
 * Builds the side menu lazily on the first reload(): a SideNavAdapter for the active event, shown
 * in a ListView added to the drawer view. A tap on a JSONObject row closes the drawer and
 * navigates to its url with the LaunchItem found by its oid. A tap on a SideNavSetting closes the
 * drawer and dispatches on its action id. Any other item is toggled in the adapter. Signing out
 * reloads the adapter once logout cleanup finishes.
 */
package com.pelnenix.bearing.client.navigation;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.account.CleanupLogoutTaskDelegate;
import com.pelnenix.bearing.client.eventguide.eventextras.SideNavAdapter;
import com.pelnenix.bearing.client.eventguide.eventextras.SideNavSettingsModel;
import com.pelnenix.bearing.client.eventguide.helper.ActiveEventHelper;
import com.pelnenix.bearing.client.eventguide.settings.SettingsActivity;
import com.pelnenix.bearing.client.model.LaunchItem;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.bearing.client.user.ProfilePhotoUploader;
import com.pelnenix.bearing.widget.GuideActivity;
import com.pelnenix.util.CCLogger;

import org.json.JSONObject;

/**
 * Fills a guide screen's side menu (the activity's drawer view) with the event's navigation:
 * Home, the event's items and the settings card, and carries out a tap on them.
 */
public class DrawerNavigationHelper implements AdapterView.OnItemClickListener {

    private static final String TAG = DrawerNavigationHelper.class.getSimpleName();

    /** What the hosting screen does for the side menu. */
    public interface NavigationDrawerCallbacks {
        void navigateToLaunchItem(String url, LaunchItem launchItem);

        void logIn();

        void closeDrawer();
    }

    private final FragmentActivity activity;
    private final NavigationDrawerCallbacks callbacks;
    private final ViewGroup drawer;
    private SideNavAdapter adapter;

    /** The activity must be NavigationDrawerCallbacks. The menu is built when it is first shown. */
    public DrawerNavigationHelper(FragmentActivity activity, ViewGroup drawer) {
        this.activity = activity;
        // The cast throws ClassCastException at construction when the activity does not implement
        // the callbacks.
        this.callbacks = (NavigationDrawerCallbacks) activity;
        this.drawer = drawer;
    }

    /** Shows the event's items and the settings card as they are now (e.g. after a sign-in). */
    public void reload() {
        // Later calls only refresh the existing adapter; without the return, each call would add
        // another ListView to the drawer.
        if (adapter != null) {
            adapter.reload();
            return;
        }
        adapter = new SideNavAdapter(activity, ActiveEventHelper.getActiveEvent(activity));
        ListView list = new ListView(activity);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        drawer.addView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter is never null here, because the click listener is only set once the adapter
        // exists.
        Object item = adapter.getItem(position);
        if (item instanceof JSONObject) {
            JSONObject row = (JSONObject) item;
            // A null fallback lets rows without an oid skip the lookup and pass a null LaunchItem.
            String oid = row.optString("oid", null);
            callbacks.closeDrawer();
            // optString gives "" when the row has no url.
            callbacks.navigateToLaunchItem(row.optString("url"), oid == null ? null : SyncObject.findFirstByOid(LaunchItem.class, oid));
        } else if (item instanceof SideNavSettingsModel.SideNavSetting) {
            callbacks.closeDrawer();
            onSetting(((SideNavSettingsModel.SideNavSetting) item).getAction());
        } else {
            // The adapter decides what toggling means for such items.
            adapter.toggle(item);
        }
    }

    private void onSetting(int action) {
        if (action == R.id.action_signin) {
            callbacks.logIn();
        } else if (action == R.id.action_signout) {
            // Reloading after cleanup makes the settings card show the signed-out state.
            AuthenticationHelper.logOut(activity, new CleanupLogoutTaskDelegate() {
                @Override
                public void cleanupFinished() {
                    adapter.reload();
                }
            });
        } else if (action == R.id.action_profile_setting) {
            new IntentBuilder().showProfileSettings(null, null, activity);
        } else if (action == R.id.action_account_setting) {
            new IntentBuilder().showAccountSettings(activity);
        } else if (action == R.id.action_edit_profile_photo) {
            // The activity receives the chosen photo under REQUEST_PROFILE_PHOTO.
            activity.startActivityForResult(new ProfilePhotoUploader().promptEditProfilePhoto(activity), GuideActivity.REQUEST_PROFILE_PHOTO);
        } else if (action == R.id.action_settings) {
            // The active event is bundled so the settings screen opens for the same event.
            activity.startActivity(new Intent(activity, SettingsActivity.class)
                    .putExtras(ActiveEventHelper.bundleActiveEvent(activity, new Bundle())));
        } else if (action == R.id.action_back_to_all_events) {
            activity.startActivity(new IntentBuilder().buildEventDirectoryIntent(activity));
            // Finishing removes this guide screen from the back stack.
            activity.finish();
        } else {
            // An unknown action id is only logged.
            CCLogger.warn(TAG, "onSetting", "No side menu action for " + action);
        }
    }
}
