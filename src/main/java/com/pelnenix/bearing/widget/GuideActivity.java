package com.pelnenix.bearing.widget;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.eventguide.dialog.SimpleAlertDialogBuilder;
import com.pelnenix.bearing.client.eventguide.helper.ActiveEventHelper;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.LaunchItem;
import com.pelnenix.bearing.client.navigation.DrawerNavigationHelper;
import com.pelnenix.bearing.client.navigation.NavigatorUrl;
import com.pelnenix.bearing.client.navigation.access.AccessHandler;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.bearing.client.navigation.access.NullIntentException;
import com.pelnenix.bearing.client.user.ProfilePhotoUploader;
import com.pelnenix.util.CameraHandler;

import java.util.Map;

/**
 * A screen of an event's guide, in the event's theme: its content goes into R.id.container, it
 * keeps its active event (saved state, intent extra, else the selected event) and it holds the
 * guide's AccessHandler. Opened for an nx:// route with extra EXTRA_FRAGMENT, it shows that
 * fragment in the container, with the URL's query parameters as arguments and the intent's extras
 * under "com.pelnenix.extraData".
 */
public class GuideActivity extends BaseDrawerActivity implements ActiveEventHelper.IActiveEventContext {

    /**
     * Holds a Fragment class name, which showRouteFragment passes to Fragment.instantiate.
     */
    public static final String EXTRA_FRAGMENT = "com.pelnenix.guideFragment";
    /** The side menu's photo chooser; its result is uploaded as the user's profile photo. */
    public static final int REQUEST_PROFILE_PHOTO = 11;

    private Event activeEvent;
    private DrawerNavigationHelper drawerNavigationHelper;

    @Override
    protected int specifyContentViewId() {
        return R.layout.activity_guide;
    }

    @Override
    protected DBContext.DBContextType getDBContextType() {
        return DBContext.DBContextType.EVENT;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, which recreates fragments that may ask for it.
        ActiveEventHelper.initActiveEvent(savedInstanceState, getIntent(), this);
        super.onCreate(savedInstanceState);
        // Called for its side effect: the AccessHandler fragment is attached now, before any guide
        // fragment asks for it.
        getAccessHandler();
        // Only subclasses that take drawer callbacks get a helper; otherwise it stays null and
        // onDrawerOpen does nothing.
        if (this instanceof DrawerNavigationHelper.NavigationDrawerCallbacks) {
            drawerNavigationHelper = new DrawerNavigationHelper(this, (ViewGroup) findViewById(R.id.drawer_menu));
        }
        // On recreation the FragmentManager restores the route fragment itself; showing it again
        // would replace it and lose its state.
        if (savedInstanceState == null) {
            showRouteFragment();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.hasExtra(EXTRA_FRAGMENT)) {
            // The new intent becomes current so showRouteFragment reads it; an intent without the
            // extra leaves both the old intent and the fragment as they are.
            setIntent(intent);
            showRouteFragment();
        }
    }

    private void showRouteFragment() {
        String fragmentName = getIntent().getStringExtra(EXTRA_FRAGMENT);
        if (fragmentName == null) {
            return;
        }
        Bundle args = new Bundle();
        // Each query parameter becomes a string argument, e.g. "?id=5&tab=info" gives "id" = "5"
        // and "tab" = "info".
        for (Map.Entry<String, String> parameter : NavigatorUrl.parseQueryParameters(getIntent().getDataString()).entrySet()) {
            args.putString(parameter.getKey(), parameter.getValue());
        }
        args.putBundle("com.pelnenix.extraData", getIntent().getExtras());
        exchangeFragmentByTag(Fragment.instantiate(this, fragmentName, args), "centerFragment", R.id.container);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PROFILE_PHOTO && resultCode == RESULT_OK) {
            ProfilePhotoUploader uploader = new ProfilePhotoUploader();
            uploader.register(this);
            // The Uri is the picked image, or else the camera's output; the progress dialog shows
            // while it uploads.
            uploader.uploadPhotoForResult(CameraHandler.getInstance(this).handleActivityResult(resultCode, data), this)
                    .show(getSupportFragmentManager(), "themed_progress_dialog_fragment");
        }
    }

    @Override
    protected void onDrawerOpen() {
        if (drawerNavigationHelper != null) {
            drawerNavigationHelper.reload();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ActiveEventHelper.saveActiveEvent(outState, this);
    }

    @Override
    public Event getActiveEvent() {
        return activeEvent;
    }

    @Override
    public void setActiveEvent(Event event) {
        activeEvent = event;
    }

    public AccessHandler getAccessHandler() {
        FragmentManager manager = getSupportFragmentManager();
        AccessHandler accessHandler = (AccessHandler) manager.findFragmentByTag(AccessHandler.TAG);
        if (accessHandler == null) {
            accessHandler = new AccessHandler();
            manager.beginTransaction().add(accessHandler, AccessHandler.TAG).commit();
            // Makes the add take effect at once, so a second call finds the handler by tag instead
            // of adding another.
            manager.executePendingTransactions();
        }
        return accessHandler;
    }

    public void logIn() {
        AuthenticationHelper.redirectToLoginPage(this, false, false);
    }

    /**
     * Opens a launch item's URL (nx:// in the app, http(s) in the browser). A locked item asks a
     * signed-out user to log in first and opens after the login.
     */
    public void navigateToLaunchItem(String url, LaunchItem launchItem) {
        // A null getAuthRequired counts as not required. When redirectToLoginPage returns true, it
        // has taken the URL to open after login, so nothing starts here.
        if (launchItem != null && Boolean.TRUE.equals(launchItem.getAuthRequired())
                && getAccessHandler().redirectToLoginPage(false, null, url, null)) {
            return;
        }
        try {
            startActivity(new IntentBuilder().buildIntentFromUrl(this, url));
        } catch (NullIntentException e) {
            // No intent could be built for the URL, so the user is told it is invalid.
            SimpleAlertDialogBuilder.showInvalidURLDialog(this);
        }
    }
}
