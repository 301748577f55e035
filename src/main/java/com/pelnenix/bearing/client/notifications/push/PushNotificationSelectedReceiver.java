/*
 * Handles a tap on a push notification. Broadcasts that carry a bundle under
 * "extraPushNotification" have it parsed into a Notification off the main thread. The result then
 * logs an analytics push event and opens a screen. An http or https nxUrl is built through
 * IntentBuilder.buildIntentFromUrl, any other nxUrl is treated as an in-app route with the event
 * selected first, and a missing nxUrl opens home on the notifications fragment. If no activity can
 * handle the built intent, it falls back to home. buildIntentFilter supplies the action and
 * category for whoever registers this receiver.
 */
package com.pelnenix.bearing.client.notifications.push;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.pelnenix.bearing.analytics.AnalyticsEngine;
import com.pelnenix.bearing.client.NamedAsyncTask;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.Notification;
import com.pelnenix.bearing.client.model.OpenedEvent;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.bearing.client.navigation.access.NullIntentException;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.DebugConstants;
import com.pelnenix.util.ErrorTracker;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;

import java.util.Date;

public class PushNotificationSelectedReceiver extends BroadcastReceiver {

    private static final String TAG = PushNotificationSelectedReceiver.class.getSimpleName();
    /**
     * Read once per instance from DebugConstants.DEBUG_PUSH; it gates only the verbose logging in
     * onPostExecute, not any routing.
     */
    private boolean DEBUG = DebugConstants.DEBUG_PUSH;


    @Override
    public void onReceive(final Context context, Intent intent) {
        // Intents without this extra are ignored completely: no task is started and nothing is
        // logged.
        final Bundle pushData = intent.getBundleExtra("extraPushNotification");
        if (pushData != null) {
            NamedAsyncTask openTask = new NamedAsyncTask<Void, Void, Notification>() {
                @Override
                protected Notification doNamedInBackground(Void... params) {
                    // Stays null when parsing throws, so onPostExecute takes its error branch
                    // instead of the exception escaping the background step.
                    Notification notification = null;
                    try {
                        notification = Notification.fromBundle(pushData);
                    } catch (Exception e) {
                        CCLogger.error(TAG, "openNotification", String.format("Error converting push notification into a JSON Object. context = %s, PushMessage = %s. Error message = %s", PushNotificationSelectedReceiver.this, pushData.get("message"), e.getLocalizedMessage()), e);
                        ErrorTracker.logSilentException(getClass(), e);
                    }
                    return notification;
                }

                @Override
                protected void onPostExecute(Notification notification) {
                    // Null here means Notification.fromBundle threw; the error was already
                    // reported in the background step, so only a log line is added.
                    if (notification == null) {
                        CCLogger.error(TAG, "openNotification", "Error - notification JSON could not be converted to usable object.");

                    } else {
                        String eventOid = notification.getEventOid();

                        // Without an event oid nothing is logged to analytics and no screen is
                        // opened.
                        if (TextUtils.isEmpty(eventOid)) {
                            CCLogger.warn(TAG, "openNotification", "event oid was null. Ignoring notification");

                        } else {
                            Date publishedAt = notification.getPublishedAt();
                            String nxUrl = notification.getNxUrl();

                            // Null when the event is not stored locally; the short name then stays
                            // "" for analytics, no activeEvent parcelable is added, and
                            // OpenedEvent is built with null.
                            Event pushEvent = SyncObject.findFirstByOid(Event.class, eventOid);
                            String eventShortName = "";
                            if (pushEvent != null) {
                                eventShortName = pushEvent.getShortName();
                            }
                            // Logged before routing, so the push is counted even when no intent
                            // can be built afterwards.
                            AnalyticsEngine.logPushEvent(nxUrl, eventOid, eventShortName);

                            if (DEBUG) {
                                CCLogger.log(TAG, "openNotification", String.format("Notification = %s, publishedAt = %s opened at %s", notification, publishedAt, new Date()));


                                CCLogger.log(TAG, "openNotification", "Opening notification with nxUrl = " + nxUrl);
                            }

                            // Shared by the branches below; it carries the event parcelable and,
                            // for in-app routes, "event_oid".
                            Bundle bundle = new Bundle();

                            if (pushEvent != null) {
                                bundle.putParcelable("com.pelnenix.activeEvent", pushEvent);
                            }

                            if (!TextUtils.isEmpty(nxUrl)) {
                                IntentBuilder intentBuilder = new IntentBuilder();
                                Intent intent = null;
                                // Web URLs get no bundle attached. If buildIntentFromUrl throws
                                // NullIntentException, intent stays null, so nothing opens and no
                                // OpenedEvent is saved.
                                if (URLUtil.isHttpUrl(nxUrl) || URLUtil.isHttpsUrl(nxUrl)) {
                                    try {
                                        intent = intentBuilder.buildIntentFromUrl(context, nxUrl);
                                    } catch (NullIntentException ignored) {
                                    }
                                } else {

                                    // The event is selected before the intent is built so the
                                    // target screen sees it as current.
                                    Event.setSelectedEvent(eventOid);
                                    intent = intentBuilder.buildBaseActivityIntentFromNxUrl(context, nxUrl);
                                    bundle.putString("event_oid", eventOid);
                                    if (intent != null) {
                                        intent.putExtras(bundle);
                                    }
                                }

                                // OpenedEvent is saved before launching, so it is recorded even
                                // when the launch below falls back to home.
                                if (intent != null) {
                                    (new OpenedEvent(pushEvent)).save();
                                    // NEW_TASK is required because the context here is a
                                    // receiver's, not an activity's; CLEAR_TASK replaces whatever
                                    // task stack already exists.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    try {
                                        context.startActivity(intent);
                                    } catch (ActivityNotFoundException ignored) {
                                        Event.setSelectedEvent(eventOid);
                                        intent = intentBuilder.buildBaseActivityIntentFromNxUrl(context, "nx://home");
                                        bundle.putString("event_oid", eventOid);

                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        intent.putExtra("com.pelnenix.extraData", bundle);
                                        context.startActivity(intent);
                                    }
                                }

                            } else {
                                (new OpenedEvent(pushEvent)).save();
                                // With no nxUrl the open is always recorded and the user is always
                                // sent home.
                                Event.setSelectedEvent(eventOid);
                                // True only when the event was found and its default home is
                                // "activity_feed"; a null event gives false.
                                boolean isActivityAsHome = pushEvent != null && "activity_feed".equals(pushEvent.getDefaultHome());
                                IntentBuilder intentBuilder = new IntentBuilder();
                                Intent intent = intentBuilder.buildBaseActivityIntentFromNxUrl(context, "nx://home");
                                bundle.putString("event_oid", eventOid);
                                bundle.putString("fragment", "notifications");
                                if (!isActivityAsHome) {
                                    intent.putExtra("nx_url_to_open_next", "nx://eventCompass");
                                }
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.putExtra("eventOid", eventOid);
                                intent.putExtra("com.pelnenix.activeEvent", pushEvent);
                                intent.putExtra("com.pelnenix.extraData", bundle);
                                context.startActivity(intent);
                            }
                        }
                    }
                }
            };
            // The background parse finishes before onPostExecute receives its result, so routing
            // always sees the parsed notification or null.
            AsyncTaskInstrumentation.execute(openTask, new Void[0]);
        }
    }

    /**
     * The caller registers the receiver with this filter; it pairs the "pushMessageSelected"
     * action with the same category the other push broadcasts use.
     */
    public IntentFilter buildIntentFilter() {
        IntentFilter pushReceivedFilter = new IntentFilter();
        pushReceivedFilter.addAction("pushMessageSelected");
        pushReceivedFilter.addCategory("com.pelnenix.appvCT0xJrfV3");
        return pushReceivedFilter;
    }
}
