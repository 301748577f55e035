/*
 * Runs the guide screen for the selected event. It picks a home page fragment, binds to a
 * locked-content service, runs a push check that can lead to a Bluetooth prompt or to beacon
 * monitoring, and sends clicks on navigable views to their URLs. Launch and new intents may carry
 * a follow-up URL under "nx_url_to_open_next" and a nested bundle under "com.pelnenix.extraData".
 * These wait in urlAfter and extrasAfter until handleNextUrl uses them in onResume.
 * LockedContentService is started in onCreate and stopped in onDestroy, while the binding is made
 * in onStart and dropped in onStop. isLocked answers only while that binding is live.
 */
package com.pelnenix.bearing.client.eventguide.controller;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.analytics.AnalyticsEngine;
import com.pelnenix.bearing.beacons.BeaconMonitoringService;
import com.pelnenix.bearing.beacons.EnableBluetoothDialog;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.eventdirectory.controller.PushCheckerDialog;
import com.pelnenix.bearing.client.eventguide.banner.BannerFragment;
import com.pelnenix.bearing.client.eventguide.helper.ActiveEventHelper;
import com.pelnenix.bearing.client.eventguide.map.MapInflateManager;
import com.pelnenix.bearing.client.eventguide.search.SearchActivity;
import com.pelnenix.bearing.client.global.helper.PreferencesHelper;
import com.pelnenix.bearing.client.model.EntityMetadata;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.EventSetting;
import com.pelnenix.bearing.client.model.INavigable;
import com.pelnenix.bearing.client.model.LaunchItem;
import com.pelnenix.bearing.client.model.OpenedEvent;
import com.pelnenix.bearing.client.model.SurveyRespondentAccessToken;
import com.pelnenix.bearing.client.navigation.DrawerNavigationHelper;
import com.pelnenix.bearing.client.navigation.LockedContentService;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.bearing.widget.GuideActivity;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.DebugConstants;
import com.pelnenix.util.analytics.TrackedParameterContext;

import java.util.concurrent.TimeUnit;

/**
 * Controls the behaviors for a given EventDirectory Event. This would include:
 * -- Banner behaviors for Event (phone only)
 * -- Home page selection
 * -- All navigatable content (Photos/Presentations/Exhibitors/etc)
 */
public class EventGuideController extends GuideActivity
        implements View.OnClickListener, DrawerNavigationHelper.NavigationDrawerCallbacks, LockedContentService.LockedContentVerifier {
    public static final String TAG = EventGuideController.class.getSimpleName();
    /**
     * This flag gates only the configuration-change log line in this class.
     */
    private static final boolean DEBUG = DebugConstants.DEBUG_EVENT_GUIDE;

    /**
     * The dialog is created on the first push check and then reused, and its callback is set again
     * before each check.
     */
    private PushCheckerDialog checker;
    /**
     * This handler carries the delayed Bluetooth prompt. onPause removes all its pending
     * callbacks, so the prompt is dropped if the activity pauses before the 15 seconds pass.
     */
    private Handler handler = new Handler();

    /**
     * The connection sets this field only when it receives a LockedContentBinder. A disconnect
     * does not clear it, so isBound, not a null check, decides whether it may be used.
     */
    private LockedContentService lockedContentService;
    private boolean isBound = false;
    /**
     * Set to true before the first push check and carried through recreation under
     * "push_dialog_open", so the check runs at most once per activity and its restored copies.
     */
    private boolean isPushDialogOpen = false;

    /**
     * The pending URL to open on resume. handleNextUrl clears it whether or not an activity was
     * started.
     */
    protected String urlAfter;
    /**
     * The nested "com.pelnenix.extraData" bundle that goes with urlAfter, added to the intent
     * built for that URL.
     */
    protected Bundle extrasAfter;

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent != null) {
            String action = intent.getAction();

            // Search intents are passed on to SearchActivity with their extras, and the guide's
            // own state stays unchanged.
            if( Intent.ACTION_SEARCH.equals( action ) ) {
                // open the search activity
                Intent i = new Intent(this, SearchActivity.class);
                i.putExtras(intent.getExtras());
                startActivity(i);
                
            } else {
                // setIntent must come first, because replaceHomePage reads getIntent() to build
                // the arguments for SocialFeedFragment.
                setIntent(intent);
                Bundle extras = intent.getExtras();
                urlAfter = getNxUrlToOpenAfter(extras);
                // This also strips "com.pelnenix.extraData" from these extras, so the same
                // bundle cannot hand it out twice.
                extrasAfter = getExtrasToOpenAfter(extras);
                // The false argument only marks the source of the call in the debug log. The
                // counter rises only when the extras hold fromUnreadNotification set to true.
                incrementTappedUnreadNotifications(extras, false);

                if (DebugConstants.DEBUG_PUSH) {
                    CCLogger.log(TAG, "onNewIntent", "urlAfter = " + urlAfter + ", extrasAfter = " + extrasAfter);
                }

                // The home page is rebuilt for the event of the new intent, and the title is then
                // refreshed from OpenedEvent.
                replaceHomePage();
                setTitle(new OpenedEvent().getName());
                openEventUrlFromGeneralNotification(intent);
            }
        }
    }

    private void openEventUrlFromGeneralNotification(Intent intent){
        // Relaunches the same intent with NEW_TASK and CLEAR_TASK only when it carries an Event
        // whose oid differs from the active event's oid. Nothing happens when either event is
        // missing or the two oids match.
        Event eventOfNotification = intent.getParcelableExtra("com.pelnenix.activeEvent");
        if(getActiveEvent() != null && eventOfNotification != null) {
            // if this notification is for a different event than the current one, restart it in a new task
            if (!getActiveEvent().getOid().equals(eventOfNotification.getOid())) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Take the eventOid from the intent extras if there is no selected event.
        if (Event.getSelectedEvent() == null) {
            Event.setSelectedEvent(getIntent().getExtras().getString("eventOid"));
        }

        // The service is started as well as bound, so it keeps running between the unbind in
        // onStop and the next bind in onStart, until onDestroy stops it.
        Intent lockServiceIntent = new Intent(this , LockedContentService.class);
        lockServiceIntent.putExtra("event", ActiveEventHelper.getActiveEvent(this));
        startService(lockServiceIntent);

        Bundle extras = getIntent().getExtras();

        // The pending URL is read only on a fresh creation, so a recreated activity does not open
        // the launch URL a second time. Here the unread-notification count is raised only when a
        // follow-up URL is present.
        if (savedInstanceState == null && extrasHasNextNxUrl(extras)) {
            urlAfter = getNxUrlToOpenAfter(extras);
            incrementTappedUnreadNotifications(extras, true);
            if(extrasHasBundleExtras(extras)) {
                extrasAfter = getExtrasToOpenAfter(extras);
            }
        }

        String eventOid = "";
        if (ActiveEventHelper.getActiveEvent(this) != null) {
            eventOid = ActiveEventHelper.getActiveEvent(this).getOid();
        }
        // MAPS_READY is written right after startMapUnpack is called. So each event's maps are
        // unpacked on the first guide launch for that event only.
        boolean mapsUnpacked = PreferencesHelper.getBooleanPreferenceForEvent(eventOid, PreferencesHelper.MAPS_READY);
        if (!mapsUnpacked) {
            MapInflateManager.getInstance(this).startMapUnpack();
            PreferencesHelper.setBooleanPreferenceForEvent(eventOid, PreferencesHelper.MAPS_READY, true);
        }
        if (savedInstanceState == null) {
            //First off - is this an activity feed event?
            replaceHomePage();

            // True is written only when no value is stored yet, so a false the user saved earlier
            // is kept.
            if (!PreferencesHelper.containBooleanPreferenceForEvent(eventOid, "isMyItemsExpanded")) {
                PreferencesHelper.setBooleanPreferenceForEvent(eventOid, "isMyItemsExpanded", true);
            }

            if (!PreferencesHelper.containBooleanPreferenceForEvent(eventOid, "isEventGuideExpanded")) {
                PreferencesHelper.setBooleanPreferenceForEvent(eventOid, "isEventGuideExpanded", true);
            }

        } else {
            // The flag is restored so that onStart skips the push check after recreation.
            isPushDialogOpen = savedInstanceState.getBoolean("push_dialog_open", false);
        }
    }

    /**
     * Replace the center fragment with the home page of the opened event.
     * If the home page is activity feed, then show the {@code SocialFeedFragment}; otherwise, show the splash page.
     */
    private void replaceHomePage() {
        // The default home is read from OpenedEvent. "activity_feed" chooses the social feed, and
        // any other value, or none, chooses the splash fragments.
        boolean isActivityFeedAsHome = "activity_feed".equals(new OpenedEvent().getDefaultHome());

        if (isActivityFeedAsHome) {
            Fragment socialFeedFragment = new SocialFeedFragment();
            // The fragment's arguments are the nested extraData bundle of the current intent, or
            // null when the intent has none.
            socialFeedFragment.setArguments(getExtrasToOpenAfter(getIntent().getExtras()));
            exchangeFragmentByTag( socialFeedFragment, "centerFragment", R.id.container );
            boolean isTablet = ApplicationDelegate.isTablet();
            if (!isTablet) {
                // On phones a banner left over from a splash home page is removed.
                // executePendingTransactions applies the removal at once instead of later.
                Fragment bannerFragment = getSupportFragmentManager().findFragmentById(R.id.sm_layout_banner);
                if (bannerFragment != null) {
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.remove(bannerFragment);
                    transaction.commit();
                    getSupportFragmentManager().executePendingTransactions();
                }
            }
        } else {
            // Tablets get TabletSplashFragment with no banner. Phones get LaunchAreaFragment and a
            // BannerFragment in the banner container.
            if (ApplicationDelegate.isTablet()) {
                exchangeFragmentByTag( new TabletSplashFragment(), "centerFragment", R.id.container);
            } else {
                exchangeFragmentByTag( new LaunchAreaFragment(), "centerFragment", R.id.container);
                exchangeFragmentByTag(new BannerFragment(), BannerFragment.BANNER_TAG, R.id.sm_layout_banner);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        {
            // After this, isLocked throws until onStart binds again and the connection reports
            // back.
            unbindService(connection);
            isBound = false;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        setTitle(new OpenedEvent().getName());

        // Bind LockedContentService to this activity.
        Intent intent = new Intent(this, LockedContentService.class);
        // Binding happens asynchronously, so isBound stays false until onServiceConnected runs
        // with a LockedContentBinder.
        boolean success = bindService(intent, connection, Context.BIND_AUTO_CREATE);
        if (success == false) {
            CCLogger.warn(TAG, "onStart", "Unable to bind to locked content service.");
        }

        if (!isPushDialogOpen) {
            isPushDialogOpen = true;

            if(checker == null) {
                checker = new PushCheckerDialog(this);
            }

            // The callback runs after the push check. When beacons are enabled for the event, it
            // either schedules the one-time Bluetooth prompt or, once the prompt has been shown
            // before, starts beacon monitoring. The run that shows the prompt does not start the
            // service.
            checker.setCallback(new Runnable() {
                @Override
                public void run() {

                    if (BeaconMonitoringService.enabledForEvent(EventGuideController.this, getActiveEvent())) {
                        String promptedForBluetooth = EventSetting.settingValueForName("promptedBluetooth");

                        if (!"true".equals(promptedForBluetooth)) {
                            // Prompt for bluetooth once, after a 15 second delay.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    EnableBluetoothDialog dialog = new EnableBluetoothDialog();
                                    dialog.show(getSupportFragmentManager(), "dialog");
                                    // "promptedBluetooth" is saved as "true" only after the dialog
                                    // is shown, so a prompt cancelled by onPause is offered again
                                    // on a later check.
                                    EventSetting.saveSettingValueForNameAsync("true", "promptedBluetooth", true);
                                }
                            }, TimeUnit.SECONDS.toMillis(15));

                        } else {
                            BeaconMonitoringService.startService(EventGuideController.this, "start event", getActiveEvent());
                        }
                    }
                }
            });

            checker.checkForPush();
        }

        if (getActiveEvent() != null && getActiveEvent().getOid() != null) {
            // A new survey respondent access token is requested on every start when the active
            // event has an oid.
            SurveyRespondentAccessToken.asyncRequestNewRespondentAccessTokenForEvent(getActiveEvent().getOid(), true);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // A configuration change here is only logged, and the fragments are not rebuilt.
        if (DEBUG) CCLogger.log(TAG, "onConfigurationChanged");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Close the guide if the selected event is not available.
        EntityMetadata.invalidateCache();
        if (Event.getSelectedEventJSON() == null) {
            finish();
        }

        // completeLastAction runs only when handleNextUrl reports that it started no activity.
        if (!handleNextUrl()) {
            getAccessHandler().completeLastAction();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("push_dialog_open", isPushDialogOpen);
    }

    /**
     * Increments the total number of tapped unread push notifications.
     * @param extras extras from an intent.  Should contain boolean value that specifies whether
     *               this was a notification that had undeleted notifications at the time of open.
     * @param onCreate boolean value specifying whether this is being called from within
     *                 an onCreate for this activity or an onNewIntent
     */
    protected void incrementTappedUnreadNotifications (Bundle extras, boolean onCreate) {

        // This is false when the extras are null or lack the key.
        boolean fromUnreadNotification = getFromUnreadNotification(extras);

        if (DebugConstants.DEBUG_MESSAGING_METRICS)  {
            CCLogger.log(TAG, "incrementTappedUnreadNotifications", "onCreate = " + onCreate + ", fromUnreadNotification = " + fromUnreadNotification);
        }

        if (fromUnreadNotification) {
            AnalyticsEngine.incrementTappedUnreadNotifications ();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This stops the service started in onCreate.
        stopService(new Intent(this, LockedContentService.class));
    }

    @Override
    public void onClick(View v) {
        // Only views whose tag is an INavigable navigate. A LaunchItem tag also logs the
        // external-link and launch-item metrics, while other navigables pass a null launchItem.
        Object tag = v.getTag();
        if (tag instanceof INavigable) {
            String url = ((INavigable) tag).getUrl();
            LaunchItem launchItem = null;

            if (tag instanceof LaunchItem) {
                launchItem = (LaunchItem) tag;
                AnalyticsEngine.logExternalLinkViewed(TrackedParameterContext.ACTION_CONTEXT_EVENT_GUIDE, launchItem.getAppUrl(), url);
                AnalyticsEngine.logEventLaunchItemSelectedMetrics(launchItem);
            }

            navigateToLaunchItem(url, launchItem);
        }
    }

    private String getNxUrlToOpenAfter(Bundle extras) {
        String nxUrlToOpenNext = null;
        if (extrasHasNextNxUrl(extras)) {
            // The method returns null when the extras are null or hold no follow-up URL.
            nxUrlToOpenNext = extras.getString("nx_url_to_open_next");
        }

        return nxUrlToOpenNext;
    }

    // Returns true if the app should expect to follow through with loading a url.
    // True does not necessarily mean the app will successfully be able to handle the
    // url or the request passed along by the associated bundle.
    public boolean handleNextUrl() {
        boolean willHandleUrl = false;
        if (getAccessHandler().getPerformLastAction()) {
            urlAfter = null;
            extrasAfter = null;

        } else if (urlAfter != null) {
            // Open the pending url with its extras and reset our variables.

            Intent intent = new IntentBuilder().buildBaseActivityIntentFromNxUrl(this, urlAfter);
            if (extrasAfter != null && intent != null) {
                intent.putExtras(extrasAfter);
            }

            willHandleUrl = intent != null && intent.resolveActivity(getPackageManager()) != null;
            if (willHandleUrl) startActivity(intent);
            urlAfter = null;
            extrasAfter = null;
        }

        return willHandleUrl;
    }

    private boolean getFromUnreadNotification(Bundle extras) {
        boolean fromUnreadNotification = false;
        if (extrasHasFromUnreadNotification(extras)) {
            // The method returns false when the extras are null or lack the key.
            fromUnreadNotification = extras.getBoolean("fromUnreadNotification");
        }

        return fromUnreadNotification;
    }

    private boolean extrasHasBundleExtras(Bundle extras) {
        return extras != null && extras.containsKey("com.pelnenix.extraData");
    }

    private boolean extrasHasNextNxUrl(Bundle extras) {
        return extras != null && extras.containsKey("nx_url_to_open_next");
    }

    private boolean extrasHasFromUnreadNotification(Bundle extras) {
        return extras != null && extras.containsKey("fromUnreadNotification");
    }

    private Bundle getExtrasToOpenAfter(Bundle extras) {
        Bundle bundleExtras = null;
        if (extrasHasBundleExtras(extras)) {
            // The method returns null when the extras are null or lack the key.
            bundleExtras = extras.getBundle("com.pelnenix.extraData");
            extras.remove("com.pelnenix.extraData");
        }

        return bundleExtras;
    }

    @Override
    public boolean isLocked(String assetHref) throws LockedContentService.InitializationError {
        // The method throws before the first bind completes and after onStop or a disconnect, so
        // callers must handle InitializationError.
        if(!isBound) {
            CCLogger.warn(TAG, "isLocked", "Call to isLocked made before service was bound.");
            throw new LockedContentService.InitializationError();
        }
        return this.lockedContentService.isLocked(assetHref);
    }

    /**
     * Callback for a log in button.
     * @param v the view that was clicked
     */
    public void logIn(View v) {
        // This is the view-click entry point, and it calls the inherited no-argument logIn.
        logIn();
    }

    private ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Bound to LockedContentService, cast the IBinder and get the service instance
            if(service instanceof LockedContentService.LockedContentBinder) {
                LockedContentService.LockedContentBinder binder = (LockedContentService.LockedContentBinder) service;
                // A binder of any other type leaves lockedContentService unchanged, and isBound
                // then depends on whatever value it already held.
                lockedContentService = binder.getService();
            }
            isBound = lockedContentService != null;
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // The service reference is kept, but isBound being false makes isLocked refuse to use
            // it.
            isBound = false;
        }
    };
}
