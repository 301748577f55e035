/*
 * Runs event downloads for bound screens, one after another on a single background thread.
 * Messages reach a handler on the main thread: a download request clears any earlier cancel for
 * its oid and is queued on the executor, and a cancel adds the oid to the cancelled set that both
 * threads share. Each download fetches the directory info, opens the event.sql package, unpacks
 * it, registers for the event's notifications and reports each step by local broadcast. Any
 * failure becomes one DownloadError broadcast carrying the message and the exception.
 */
package com.pelnenix.bearing.client.eventdirectory.event.download;

import android.accounts.NetworkErrorException;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.content.LocalBroadcastManager;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.notifications.NotificationSyncHelper;
import com.pelnenix.bearing.client.util.db.unpack.BundledEventUnpacker;
import com.pelnenix.bearing.net.NetworkAvailabilityCheck;
import com.pelnenix.bearing.net.httpclient.CompassHttpClient;
import com.pelnenix.bearing.net.httpclient.CompassHttpResult;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.Environment;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads events for the screens bound to it (Messenger): what 3 = an EventDownloadRequest,
 * what 7 = cancel the download of the event oid in obj (also one asked for just after). A download reads the event's directory
 * info (its events row and the link to its event.sql), fetches the package and unpacks it into the
 * event's database (BundledEventUnpacker), reporting by local broadcasts
 * com.pelnenix.event.DownloadStart/Update/Complete/Error.
 */
public class EventDownloadService extends Service {
    private static final String TAG = EventDownloadService.class.getSimpleName();

    public static final String EXTRA_EVENT_OID = "EventDownloadService.Extra.EventOid";
    public static final String EXTRA_EVENT_JSON = "EventDownloadService.Extra.EventJson";
    public static final String EXTRA_PROGRESS = "EventDownloadService.Extra.Progress";
    public static final String EXTRA_ERROR = "EventDownloadService.Extra.Error";
    public static final String EXTRA_EXCEPTION = "EventDownloadService.Extra.Exception";

    /**
     * A single thread runs downloads in the order they were requested, so two events never unpack
     * at the same time.
     */
    private final ExecutorService downloads = Executors.newSingleThreadExecutor();
    /**
     * The set is synchronized because the main-thread handler adds oids while the download thread
     * removes them.
     */
    private final Set<String> cancelled = Collections.synchronizedSet(new HashSet<String>());

    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 3) {
                final EventDownloadRequest request = (EventDownloadRequest) msg.obj;
                // A cancel that came after an earlier download of the event had finished does not stop this one.
                cancelled.remove(request.eventOid);
                downloads.execute(new Runnable() {
                    @Override
                    public void run() {
                        download(request);
                    }
                });
            } else if (msg.what == 7) {
                // This only marks the oid. A download already running sees the mark once its
                // package stream is open, and a later request for the oid clears it.
                cancelled.add((String) msg.obj);
            }
        }
    });

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    private void download(EventDownloadRequest request) {
        String oid = request.eventOid;
        broadcast("DownloadStart", oid, null);
        try {
            // An offline device fails at once with a network error, before any request is made.
            if (!NetworkAvailabilityCheck.isOnline()) {
                throw new NetworkErrorException("offline");
            }
            CompassHttpResult info = CompassHttpClient.getInstance().synchronousGet(
                    request.directoryInfoUrl != null ? request.directoryInfoUrl : defaultDirectoryInfoUrl(oid));
            // Status 0 means there was no HTTP answer at all and is reported as a network error; a
            // real status without a body becomes an IOException carrying that status.
            if (info.getStatusCode() == 0) {
                throw new NetworkErrorException("no answer from the directory");
            }
            if (info.getResult() == null) {
                throw new IOException("directory info answered " + info.getStatusCode());
            }
            JSONObject envelope = new JSONObject(info.getResult().toString());
            // The package link is links.event_sql; a missing links object or entry means the event
            // has no package to fetch.
            String sqlUrl = envelope.optJSONObject("links") == null ? null : envelope.getJSONObject("links").optString("event_sql", null);
            if (sqlUrl == null) {
                throw new IOException("event " + oid + " has no package");
            }
            // Progress goes to 30 after the directory info, to 60 once the package stream is open
            // and to 100 after unpacking.
            progress(oid, 30);
            // The data object passes through Event.fromJSON and back to JSON, which gives the row
            // handed to the unpacker with the package.
            JSONObject row = Event.fromJSON(envelope.getJSONObject("data")).toJSON();
            HttpURLConnection connection = (HttpURLConnection) new URL(sqlUrl).openConnection();
            try {
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("event package answered " + connection.getResponseCode());
                }
                try (Reader sql = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                    progress(oid, 60);
                    // This is the only cancel check. A cancel seen here returns before unpacking,
                    // closes the stream and disconnects, and sends no Complete or Error broadcast.
                    // A cancel that arrives after this point does not stop the download.
                    if (cancelled.remove(oid)) {
                        return;
                    }
                    BundledEventUnpacker.installEventPackage(row, sql);
                }
            } finally {
                // Disconnects on every path, including errors and cancel.
                connection.disconnect();
            }
            progress(oid, 100);
            NotificationSyncHelper.registerForEventNotifications(oid);
            // Complete carries the event as it is now stored in the app database, unlike the other
            // broadcasts, which carry only the oid.
            broadcast("DownloadComplete", oid, SyncObject.findFirstByOid(Event.class, oid).toJSON().toString());
        } catch (NetworkErrorException | IOException | JSONException | RuntimeException e) {
            CCLogger.error(TAG, "download", "event " + oid + " not downloaded", e);
            // The exception travels as a Serializable extra, which DownloadReceiver casts back to
            // Exception.
            Intent error = intent("DownloadError", oid, null).putExtra(EXTRA_ERROR, e.getMessage()).putExtra(EXTRA_EXCEPTION, e);
            LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).sendBroadcast(error);
        }
    }

    /** The directory info URL of the directory server (BaseEventListFragment's host). */
    private static String defaultDirectoryInfoUrl(String oid) {
        // Production uses the bare host name; every other environment inserts the cc_environment
        // string as an extra host label.
        String environment = ApplicationDelegate.getEnvironment() == Environment.PRODUCTION ? ""
                : "." + ApplicationDelegate.getContext().getString(R.string.cc_environment);
        return "https://events" + environment + ".eventhub.example/api/client/events/" + oid;
    }

    private void progress(String oid, int percent) {
        LocalBroadcastManager.getInstance(ApplicationDelegate.getContext())
                .sendBroadcast(intent("DownloadUpdate", oid, null).putExtra(EXTRA_PROGRESS, percent));
    }

    private void broadcast(String what, String oid, String eventJson) {
        LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).sendBroadcast(intent(what, oid, eventJson));
    }

    private static Intent intent(String what, String oid, String eventJson) {
        // Start, progress and error intents get a null JSON extra, which DownloadReceiver treats
        // as missing.
        return new Intent("com.pelnenix.event." + what).putExtra(EXTRA_EVENT_OID, oid).putExtra(EXTRA_EVENT_JSON, eventJson);
    }

    @Override
    public void onDestroy() {
        // shutdown refuses new work but lets queued downloads finish.
        downloads.shutdown();
        super.onDestroy();
    }
}
