/*
 * Turns the download service's local broadcasts into delegate calls. The receiver is built with a
 * type, and getIntentFilter lists the four actions under that prefix for registration. onReceive
 * picks the delegate method from the action's suffix. Each call gets the event as JSON: the full
 * event when the broadcast carries it, otherwise an object holding only its oid.
 */
package com.pelnenix.bearing.client.eventdirectory.event.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.pelnenix.util.CCLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands EventDownloadService's local broadcasts for one kind of download ("event":
 * com.pelnenix.event.DownloadStart/Update/Complete/Error) to its delegate, with the event's JSON.
 */
public class DownloadReceiver extends BroadcastReceiver {
    private static final String TAG = DownloadReceiver.class.getSimpleName();

    public interface DownloadReceiverDelegate {
        void onDownloadStart(JSONObject object) throws JSONException;

        void onDownloadUpdate(JSONObject object, int progress) throws JSONException;

        void onDownloadComplete(JSONObject object) throws JSONException;

        void onDownloadError(JSONObject object, String error, Exception e) throws JSONException;
    }

    private final DownloadReceiverDelegate delegate;
    private final String prefix;

    public DownloadReceiver(DownloadReceiverDelegate delegate, String type) {
        this.delegate = delegate;
        // With type "event" this matches the service's action prefix, so the suffix after it names
        // the step.
        this.prefix = "com.pelnenix." + type + ".";
    }

    public IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter();
        for (String what : new String[] {"DownloadStart", "DownloadUpdate", "DownloadComplete", "DownloadError"}) {
            filter.addAction(prefix + what);
        }
        return filter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String json = intent.getStringExtra(EventDownloadService.EXTRA_EVENT_JSON);
            // The service's Start, Update and Error broadcasts carry no event JSON, so their
            // delegate calls see only the oid; Complete carries the stored event.
            JSONObject event = json == null
                    ? new JSONObject().put("oid", intent.getStringExtra(EventDownloadService.EXTRA_EVENT_OID))
                    : new JSONObject(json);
            String what = intent.getAction().substring(prefix.length());
            if ("DownloadStart".equals(what)) {
                delegate.onDownloadStart(event);
            } else if ("DownloadUpdate".equals(what)) {
                // A missing progress extra reads as 0.
                delegate.onDownloadUpdate(event, intent.getIntExtra(EventDownloadService.EXTRA_PROGRESS, 0));
            } else if ("DownloadComplete".equals(what)) {
                delegate.onDownloadComplete(event);
            } else {
                // Every action other than the first three lands here; with getIntentFilter, that
                // can only be DownloadError.
                delegate.onDownloadError(event, intent.getStringExtra(EventDownloadService.EXTRA_ERROR),
                        (Exception) intent.getSerializableExtra(EventDownloadService.EXTRA_EXCEPTION));
            }
        } catch (JSONException e) {
            // JSONException thrown by the delegate is caught here too, so a failing delegate call
            // is only logged.
            CCLogger.error(TAG, "onReceive", "bad download broadcast", e);
        }
    }
}
