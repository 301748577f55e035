/*
 * Turns screen views and user actions into JSON records, which are appended to a single JSON array
 * string in SharedPreferences and shipped from a background thread when the service is started.
 * The log* helpers build a TrackedParameterMap and funnel through logAction or pageViewed into
 * record, which stamps time, release version and orientation on each record. The class lock guards
 * every read-modify-write of the stored array, while FLUSH_LOCK lets only one flush run at a time.
 * resetReleaseVersion and updateOrientation set values that record reads, so they must run before
 * recording or those keys are left out.
 */
package com.pelnenix.bearing.analytics;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.IBinder;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.model.LaunchItem;
import com.pelnenix.bearing.client.model.LightWeightEvent;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.analytics.TrackedActionType;
import com.pelnenix.util.analytics.TrackedParameterContext;
import com.pelnenix.util.analytics.TrackedParameterMap;
import com.pelnenix.util.analytics.TrackedParameterType;
import com.pelnenix.util.analytics.TrackedParameterValue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * Records tracked actions in a queue kept in SharedPreferences, and posts the queue as JSON to the analytics URL
 * when the service starts (startAnalytics, or a screen starting it). A failed post keeps the queue for the next.
 */
public class AnalyticsEngine extends Service {

    private static final String TAG = AnalyticsEngine.class.getSimpleName();
    private static final String PREFERENCES_NAME = "analytics";
    private static final String QUEUE = "queue";
    /**
     * Held for a whole flush, so two overlapping service starts cannot post the same snapshot
     * twice; the queue itself is guarded by the class lock instead, so recording is not blocked
     * while a post is in flight.
     */
    private static final Object FLUSH_LOCK = new Object();

    /**
     * Both are stamped onto each record; while still null, JSONObject.put drops the key, so
     * records made before resetReleaseVersion or updateOrientation carry no such field.
     */
    private static String releaseVersion;
    private static String orientation;

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // The post uses the network, so it runs on its own thread named after the class; stopSelf
        // with this startId stops the service only if no later start has come in meanwhile, and
        // that later start's thread flushes again.
        new Thread(new Runnable() {
            @Override
            public void run() {
                flush();
                stopSelf(startId);
            }
        }, TAG).start();
        // The service is not restarted after being killed; unsent records stay stored and go out
        // with the next start.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static void startAnalytics() {
        Context context = ApplicationDelegate.getContext();
        context.startService(new Intent(context, AnalyticsEngine.class));
    }

    public static void resetReleaseVersion() {
        Context context = ApplicationDelegate.getContext();
        try {
            releaseVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The app looks up its own package name, so the checked exception is rethrown as an
            // unchecked one rather than declared.
            throw new IllegalStateException(e);
        }
    }

    public static void updateOrientation(Configuration configuration) {
        // Any orientation other than landscape, including undefined, is recorded as portrait.
        orientation = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape" : "portrait";
    }

    public static void pageViewed(TrackedActionType action, TrackedParameterType viewType, String tableName, Bundle arguments,
                                  TrackedParameterMap parameters) {
        // Works on a copy, so the caller's map is left as it was; viewType is put after putAll, so
        // it replaces any VIEW_TYPE the caller passed, while a null tableName keeps any table name
        // already in parameters.
        TrackedParameterMap all = new TrackedParameterMap();
        all.putAll(parameters);
        all.put(TrackedParameterType.VIEW_TYPE, viewType);
        if (tableName != null) {
            all.put(TrackedParameterType.ENTITY_TABLE_NAME, tableName);
        }
        record(action, all, arguments);
    }

    public static void logAction(TrackedActionType action, TrackedParameterMap parameters) {
        record(action, parameters, null);
    }

    /** Queues one action with its parameters and the text values of the screen's arguments. */
    private static void record(TrackedActionType action, TrackedParameterMap parameters, Bundle arguments) {
        JSONObject record = new JSONObject();
        JSONObject values = new JSONObject();
        try {
            if (arguments != null) {
                JSONObject texts = new JSONObject();
                // Only String arguments are kept; numbers, booleans and parcelables in the bundle
                // are skipped.
                for (String key : arguments.keySet()) {
                    if (arguments.get(key) instanceof String) {
                        texts.put(key, arguments.getString(key));
                    }
                }
                record.put("arguments", texts);
            }
            for (Map.Entry<TrackedParameterType, Object> entry : parameters.entrySet()) {
                Object value = entry.getValue();
                // Lists become JSON arrays and everything else becomes its toString, so true
                // becomes "true" and 3 becomes "3"; a null value makes put drop the key.
                values.put(entry.getKey().toString(), value instanceof List ? new JSONArray((List<?>) value)
                        : value == null ? null : value.toString());
            }
            record.put("action", action.toString());
            record.put("time", System.currentTimeMillis());
            record.put("release_version", releaseVersion);
            record.put("orientation", orientation);
            record.put("parameters", values);
        } catch (JSONException e) {
            // Any JSONException is rethrown unchecked, so the action is not queued.
            throw new IllegalArgumentException(e);
        }
        // Read, append and write happen under one lock, so concurrent recorders or a flush trim
        // cannot lose a record; apply updates the in-memory preferences at once, so the next
        // readQueue already sees the new record.
        synchronized (AnalyticsEngine.class) {
            JSONArray queue = readQueue();
            queue.put(record);
            preferences().edit().putString(QUEUE, queue.toString()).apply();
        }
    }

    public static void logAuthMetrics(TrackedParameterValue action) {
        // Starts from a one-entry map built by map; most helpers below follow the same pattern and
        // then add entries.
        logAction(TrackedActionType.AUTH_ACTION, map(TrackedParameterType.ACTION, action));
    }

    public static void logEventDirectoryMetrics(TrackedParameterContext context, TrackedActionType actionType,
                                                LightWeightEvent event, TrackedParameterValue action) {
        TrackedParameterMap parameters = map(TrackedParameterType.ACTION, action);
        parameters.put(TrackedParameterType.ACTION_CONTEXT, context);
        // event must not be null, because its oid is read here.
        parameters.put(TrackedParameterType.EVENT_OID, event.getOid());
        logAction(actionType, parameters);
    }

    public static void logDetailPageMetrics(TrackedActionType actionType, String tableName, String oid) {
        TrackedParameterMap parameters = map(TrackedParameterType.ENTITY_TABLE_NAME, tableName);
        parameters.put(TrackedParameterType.ENTITY_RECORD_OID, oid);
        logAction(actionType, parameters);
    }

    public static void logEventAlertAction(TrackedParameterValue alertType, TrackedParameterValue action, String oid,
                                           String tableName) {
        TrackedParameterMap parameters = map(TrackedParameterType.ALERT_TYPE, alertType);
        parameters.put(TrackedParameterType.ACTION, action);
        parameters.put(TrackedParameterType.ENTITY_RECORD_OID, oid);
        parameters.put(TrackedParameterType.ENTITY_TABLE_NAME, tableName);
        logAction(TrackedActionType.EVENT_ALERT_ACTION, parameters);
    }

    public static void logExternalLinkViewed(TrackedParameterContext context, String appUrl, String url) {
        TrackedParameterMap parameters = map(TrackedParameterType.ACTION_CONTEXT, context);
        parameters.put(TrackedParameterType.APP_URL, appUrl);
        parameters.put(TrackedParameterType.URL, url);
        logAction(TrackedActionType.EVENT_EXTERNAL_LINK_VIEWED, parameters);
    }

    public static void logEventLaunchItemSelectedMetrics(LaunchItem launchItem) {
        // Launch items always go under the fixed table name launch_items.
        TrackedParameterMap parameters = map(TrackedParameterType.ENTITY_TABLE_NAME, "launch_items");
        parameters.put(TrackedParameterType.ENTITY_RECORD_OID, launchItem.getOid());
        parameters.put(TrackedParameterType.VIEW_TITLE, launchItem.getName());
        logAction(TrackedActionType.EVENT_LAUNCH_ITEM_SELECTED, parameters);
    }

    public static void logEventFilterApplied(String tableName, boolean bookmarked, int speakerCount, int trackCount,
                                             int tagCount) {
        TrackedParameterMap parameters = map(TrackedParameterType.ENTITY_TABLE_NAME, tableName);
        // The flag and counts are stored as text by record, for example "false" and "2".
        parameters.put(TrackedParameterType.FILTER_BOOKMARKED, bookmarked);
        parameters.put(TrackedParameterType.FILTER_SPEAKER_COUNT, speakerCount);
        parameters.put(TrackedParameterType.FILTER_TRACK_COUNT, trackCount);
        parameters.put(TrackedParameterType.FILTER_TAG_COUNT, tagCount);
        logAction(TrackedActionType.EVENT_FILTER_APPLIED, parameters);
    }

    public static void logEventMessageSent(int count) {
        logAction(TrackedActionType.EVENT_MESSAGE_SENT, map(TrackedParameterType.COUNT, count));
    }

    public static void logNoteExport(int count) {
        logAction(TrackedActionType.EVENT_NOTE_EXPORTED, map(TrackedParameterType.COUNT, count));
    }

    public static void logPushEvent(String nxUrl, String eventOid, String eventShortName) {
        TrackedParameterMap parameters = map(TrackedParameterType.URL, nxUrl);
        parameters.put(TrackedParameterType.EVENT_OID, eventOid);
        parameters.put(TrackedParameterType.EVENT_SHORT_NAME, eventShortName);
        logAction(TrackedActionType.PUSH_NOTIFICATION_OPENED, parameters);
    }

    public static void incrementTappedUnreadNotifications() {
        // Adds one record with no parameters per tap; no count is kept on the device.
        logAction(TrackedActionType.NOTIFICATION_TAPPED_UNREAD, new TrackedParameterMap());
    }

    /** Posts the queued records; the ones posted leave the queue only when the server took them. */
    static void flush() {
        synchronized (FLUSH_LOCK) {
            JSONArray sent;
            synchronized (AnalyticsEngine.class) {
                // The snapshot is taken under the class lock, but the post runs without it, so
                // record can keep appending meanwhile.
                sent = readQueue();
            }
            // An empty queue makes no request; nothing stored reads as "[]".
            if (sent.length() == 0) {
                return;
            }
            try {
                Context context = ApplicationDelegate.getContext();
                HttpURLConnection connection = (HttpURLConnection) new URL(context.getString(R.string.analytics_url)).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    // The body is one object, {"events": [...]}, encoded as UTF-8.
                    out.write(new JSONObject().put("events", sent).toString().getBytes(StandardCharsets.UTF_8));
                }
                int status = connection.getResponseCode();
                connection.disconnect();
                // Only 2xx counts as accepted: 204 gives 2 and passes, while 301 gives 3 and 503
                // gives 5, and both keep the whole queue for the next flush.
                if (status / 100 != 2) {
                    CCLogger.warn(TAG, "flush", "analytics post answered " + status);
                    return;
                }
            } catch (Exception e) {
                CCLogger.warn(TAG, "flush", "analytics post failed: " + e);
                return;
            }
            synchronized (AnalyticsEngine.class) {
                JSONArray queue = readQueue();
                JSONArray rest = new JSONArray();
                // Records appended during the post sit after the snapshot, so the first
                // sent.length() entries are dropped; with 5 sent and 7 queued now, entries 5 and 6
                // are kept.
                for (int i = sent.length(); i < queue.length(); i++) {
                    rest.put(queue.opt(i));
                }
                // commit writes before returning, which this worker thread can afford before the
                // service is stopped.
                preferences().edit().putString(QUEUE, rest.toString()).commit();
            }
        }
    }

    private static TrackedParameterMap map(TrackedParameterType type, Object value) {
        TrackedParameterMap parameters = new TrackedParameterMap();
        parameters.put(type, value);
        return parameters;
    }

    private static JSONArray readQueue() {
        try {
            // Nothing stored reads as an empty array; stored text that is not a JSON array becomes
            // an IllegalStateException for the recorder or flusher.
            return new JSONArray(preferences().getString(QUEUE, "[]"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static SharedPreferences preferences() {
        return ApplicationDelegate.getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
