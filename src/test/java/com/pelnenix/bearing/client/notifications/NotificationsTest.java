/*
 * Drives push handling from delivery to display and tap, under Robolectric. Before each test,
 * startPush opens the event with push enabled, settles a directory activity and selects EVENT. The
 * helpers push and deliver feed messages into SnsListenerService. The tests then check the
 * NotificationManager shadow, the notifications table reached through EventContentProvider, and
 * the activities that tapped notifications start. Registration and unsubscription are checked
 * through the subscriptions that ServerStandIn holds, read back by subscription(). Views.await
 * covers each result that arrives asynchronously.
 */
package com.pelnenix.bearing.client.notifications;

import static com.pelnenix.Views.await;
import static com.pelnenix.Views.find;
import static com.pelnenix.Views.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import com.pelnenix.StartApp;
import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.eventdirectory.controller.EventDirectoryController;
import com.pelnenix.bearing.client.eventguide.controller.EventGuideController;
import com.pelnenix.bearing.client.eventguide.detail.DetailActivity;
import com.pelnenix.bearing.client.global.helper.PreferencesHelper;
import com.pelnenix.bearing.client.global.helper.WebServiceClientHelper;
import com.pelnenix.bearing.client.model.AppSetting;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.bearing.client.notifications.push.sns.SnsListenerService;
import com.pelnenix.bearing.client.util.db.EventContentProvider;
import com.pelnenix.standin.ServerStandIn;
import com.pelnenix.bearing.widget.GuideActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** Push: subscriptions with the stand-in, pushes shown and opened, the notifications list, push off/on. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    /**
     * subscription() matches this oid against resource_oid, and push() sends it as event_oid.
     */
    private static final String EVENT = "riverside-dev-2026";
    /**
     * eventRow searches the directory list for this text.
     */
    private static final String EVENT_NAME = "Riverside Dev Summit 2026";
    private Application app;
    /**
     * The first test reassigns this after signing in, so later list lookups go through the rebuilt
     * activity.
     */
    private EventDirectoryController directory;

    /** The user allowed push on an earlier start; this start runs the push process from the directory. */
    @Before
    public void startPush() throws Exception {
        app = StartApp.openEvent();
        // Push is switched on before the directory is built, so that activity's start runs with
        // push already allowed.
        NotificationSyncHelper.enablePushNotifications(true);
        directory = (EventDirectoryController) StartApp.settle(app, Robolectric.buildActivity(EventDirectoryController.class).setup().get());
        // The directory keeps no selected event.
        Event.setSelectedEvent(EVENT);
    }

    /**
     * Returns the subscription for this device token on EVENT, or null when none matches. The
     * tests wait on null both ways: first for registration, then for unsubscription.
     */
    private static JSONObject subscription(String token) {
        for (JSONObject s : ServerStandIn.pushSubscriptions()) {
            if (s.optString("device_token").equals(token) && EVENT.equals(s.optString("resource_oid"))) {
                return s;
            }
        }
        return null;
    }

    /** The directory's row of the event (its name, its button and its delete action). */
    private static View eventRow(View list) {
        // Walks up from the view showing the event name, one parent per step, until an ancestor
        // contains the delete button. That ancestor is the whole row, which also holds
        // event_action_button.
        View row = find(list, EVENT_NAME);
        while (row.findViewById(R.id.action_delete) == null) {
            row = (View) row.getParent();
        }
        return row;
    }

    private void push(String oid, String nxUrl, String publishedAt) throws Exception {
        // A null nxUrl or publishedAt leaves that key out of the payload, because JSONObject.put
        // with a null value removes the mapping. The text "Msg " + oid is what the tests later
        // match against each notification's content text.
        JSONObject message = new JSONObject().put("oid", oid).put("event_oid", EVENT).put("message", "Msg " + oid)
                .put("nx_url", nxUrl).put("published_at", publishedAt);
        deliver(message.toString());
    }

    private void deliver(String message) throws Exception {
        // The payload goes in raw as the "message" extra of a RECEIVE intent addressed to
        // SnsListenerService, so malformed strings can be sent too. idle() afterwards lets work
        // posted by the service finish before anything is asserted.
        StartApp.runService(new Intent("com.google.android.c2dm.intent.RECEIVE").setClass(app, SnsListenerService.class)
                .putExtra("from", "riverside-push").putExtra("message", message));
        idle();
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void registersEachEventAndADeletedOneUnsubscribesWhenTheNetworkReturns() throws Exception {
        String token = PreferencesHelper.getPushToken();
        await(() -> subscription(token) != null);
        JSONObject s = subscription(token);
        // The first registration is anonymous: platform "android" and no ident key.
        assertEquals("android", s.optString("platform"));
        assertFalse(s.has("ident"));
        // The token is also expected to be stored locally as the apid setting once registration
        // completes.
        await(() -> token.equals(AppSetting.settingValueForName("apid")));

        // Signed in, the next start registers the event with the user's ident.
        StartApp.signIn();
        // A new directory start after signIn registers again, and this time the subscription
        // carries the user's ident.
        directory = (EventDirectoryController) StartApp.settle(app, Robolectric.buildActivity(EventDirectoryController.class).setup().get());
        await(() -> "u-alex-morgan".equals(subscription(token).optString("ident")));

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored after the offline delete.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, the delete below cannot reach the server.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        View list = directory.getSupportFragmentManager().findFragmentByTag("centerFragment").getView();
        await(() -> find(list, EVENT_NAME) != null);
        eventRow(list).findViewById(R.id.action_delete).performClick();
        // idle() lets the confirmation dialog appear before its positive button is clicked.
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The button reading "Download" shows the event is no longer downloaded locally. Being
        // offline, its subscription is still on the server.
        await(() -> "Download".contentEquals(((TextView) eventRow(list).findViewById(R.id.event_action_button)).getText()));
        assertTrue(subscription(token) != null);

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Restoring the network alone is not enough: the broadcast is what lets the pending
        // unsubscription go out.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> subscription(token) == null);
    }

    @Test
    public void pushIsStoredShownAndOpensItsUrl() throws Exception {
        // Neither a payload that is not JSON nor one without event_oid may post a notification.
        deliver("not json");
        deliver(new JSONObject().put("oid", "p-0").put("message", "no event").toString());
        assertEquals(0, shadowOf(notifications()).getAllNotifications().size());

        push("p-1", "nx://detail?tableName=activities&oid=ses-modern-ui", null);
        // The push is stored in the selected event's notifications list and starts as UNREAD.
        Cursor row = app.getContentResolver().query(EventContentProvider.buildListUri(Event.getSelectedEvent(), "notifications").build(),
                null, "oid = ?", new String[] {"p-1"}, null);
        assertTrue(row.moveToFirst());
        assertEquals("UNREAD", row.getString(row.getColumnIndex("notification_state")));
        row.close();
        // Index 0 is p-1, because the two earlier payloads posted nothing.
        android.app.Notification shown = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("Msg p-1", shadowOf(shown).getContentText().toString());

        // Sending the pending intent stands in for a tap. The nx_url's detail screen starts, with
        // the event oid passed along as an extra.
        shown.contentIntent.send();
        Intent opened = nextActivity();
        assertEquals(DetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(EVENT, opened.getStringExtra("event_oid"));

        // A URL with no screen in the app opens nothing: the next push opened (taps open in turn) is the first to start a screen.
        push("p-x", "nx://noSuchScreen", null);
        push("p-2", null, null);
        // The outer loop fixes the tap order, p-x before p-2, whatever order the notifications are
        // listed in.
        for (String message : new String[] {"Msg p-x", "Msg p-2"}) {
            for (android.app.Notification n : shadowOf(notifications()).getAllNotifications()) {
                if (message.equals(shadowOf(n).getContentText().toString())) {
                    n.contentIntent.send();
                }
            }
        }
        Intent home = nextActivity();
        assertEquals(EventGuideController.class.getName(), home.getComponent().getClassName());
        assertEquals("nx://eventCompass", home.getStringExtra("nx_url_to_open_next"));
        assertEquals("notifications", home.getBundleExtra("com.pelnenix.extraData").getString("fragment"));
        // Building the guide from that very intent shows the fragment was honoured: the title
        // becomes "Notifications".
        Activity list = StartApp.settle(app, Robolectric.buildActivity(EventGuideController.class, home).setup().get());
        assertEquals("Notifications", list.getTitle().toString());
    }

    private Intent nextActivity() throws Exception {
        // A one-element array lets the lambda keep the intent it saw. getNextStartedActivity
        // removes the intent it returns, so it has to be captured in the same call that tests for
        // it.
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void listShowsUnreadAndReadWithTimesAndOpensUrls() throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // published_at is sent in UTC with milliseconds, set 2 hours and 1 minute back. That is
        // 121 minutes, which the row shows as "2 hours ago". The extra minute keeps the age past
        // two hours even if the test runs slowly.
        push("p-3", null, format.format(new Date(System.currentTimeMillis() - 2 * DateUtils.HOUR_IN_MILLIS - DateUtils.MINUTE_IN_MILLIS)));

        Intent intent = new IntentBuilder().buildBaseActivityIntentFromNxUrl(app, "nx://notifications");
        GuideActivity activity = Robolectric.buildActivity(GuideActivity.class, intent).setup().get();
        // Three rows: p-3 and the two event notifications checked below.
        await(() -> ((RecyclerView) activity.findViewById(R.id.notifications_list)).getChildCount() == 3);
        assertEquals("Notifications", activity.getTitle().toString());
        RecyclerView list = activity.findViewById(R.id.notifications_list);
        View mine = row(list, "Msg p-3");
        assertEquals("2 hours ago", ((TextView) mine.findViewById(R.id.notification_timestamps)).getText().toString());
        // p-3 shows as unread. It carries no nx_url, and its action icon is hidden.
        assertEquals(View.VISIBLE, mine.findViewById(R.id.notification_unread_icon).getVisibility());
        assertEquals(View.INVISIBLE, mine.findViewById(R.id.notification_action_icon).getVisibility());
        View read = row(list, "Welcome to Riverside Dev Summit 2026!");
        assertEquals(View.INVISIBLE, read.findViewById(R.id.notification_unread_icon).getVisibility());

        // Clicking the content area of a notification with a detail URL starts DetailActivity. The
        // record oid is carried in the intent's data URI.
        row(list, "Room change: Modern Android UI is now in Room 2.").findViewById(R.id.content).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("ses-modern-ui", opened.getData().getQueryParameter("oid"));
    }

    private static View row(RecyclerView list, String text) {
        // Only attached children are searched, so a row scrolled out of the RecyclerView is not
        // found. The AssertionError names the text that was missing.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (text.equals(((TextView) row.findViewById(R.id.notification_content)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + text);
    }

    @Test
    public void turningPushOffRegistersTheDeviceIdAndStopsShowingPushes() throws Exception {
        // With push off, the subscription is keyed by this device UDID instead of the push token.
        String udid = WebServiceClientHelper.getInstance().getDeviceUdid();
        NotificationSyncHelper.enablePushNotifications(false);
        idle();
        assertEquals("0", AppSetting.settingValueForName("enablePushNotifs"));
        // Turning push off stores "0" in enablePushNotifs and registers the UDID under platform
        // "generic".
        await(() -> subscription(udid) != null && "generic".equals(subscription(udid).optString("platform")));
        push("p-4", null, null);
        // A push arriving while push is off is dropped without a notification.
        assertEquals(0, shadowOf(notifications()).getAllNotifications().size());

        NotificationSyncHelper.enablePushNotifications(true);
        idle();
        assertTrue(NotificationSyncHelper.isPushEnabled());
        push("p-5", null, null);
        // Exactly one notification: p-5, since p-4 posted none.
        assertEquals(1, shadowOf(notifications()).getAllNotifications().size());
    }
}
