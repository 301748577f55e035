/*
 * Uploads queued lead scans one at a time on the IntentService worker thread. startService queues
 * an intent that carries a reason. onHandleIntent then walks every Scan row with uploaded = 0,
 * oldest scanned_at first, if the user is signed in. For each scan it finds the Event by event_oid
 * and posts the scan synchronously to that event's own hub. A scan is marked uploaded and saved
 * only when the post returns a non-null result.
 */
package com.pelnenix.bearing.client.leadscanning;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.Scan;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.net.httpclient.CompassHttpClient;
import com.pelnenix.util.CCLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the lead scans not yet uploaded to their event's hub, for the signed-in user; started with
 * the reason it runs (e.g. "event-directory-opened", "lead-scanned"). Scans that fail stay queued.
 */
public class ScansUploadingService extends IntentService {
    private static final String TAG = ScansUploadingService.class.getSimpleName();

    public ScansUploadingService() {
        super(TAG);
    }

    /**
     * The reason extra is read back only for the log line written when nobody is signed in.
     */
    public static void startService(Context context, String reason) {
        context.startService(new Intent(context, ScansUploadingService.class).putExtra("reason", reason));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Returning here leaves every scan's uploaded flag at 0, so a start after sign-in sends
        // them all.
        if (!AuthenticationHelper.isAuthenticated()) {
            CCLogger.log(TAG, "onHandleIntent", "not signed in: scans stay queued (" + intent.getStringExtra("reason") + ")");
            return;
        }
        for (Scan scan : SyncObject.findByCriteria(Scan.class, "uploaded = 0", "scanned_at")) {
            Event event = SyncObject.findFirstByOid(Event.class, scan.getAsString("event_oid"));
            // A scan whose event is not in the database is skipped and stays queued, so each run
            // tries it again.
            if (event == null) {
                continue;
            }
            // The address is the hub base URL followed by /api/v3/events/<event oid>/lead_scans,
            // with the access token added by appendAccessToken.
            String url = new CompassUriBuilder(event.getHubBaseUrl() + "/api/v3/events").appendPath(event.getOid())
                    .appendPath("lead_scans").appendAccessToken().toString();
            try {
                JSONObject body = new JSONObject().put("oid", scan.getOid()).put("code", scan.getAsString("code"))
                        .put("scanned_at", scan.getScannedAt());
                // synchronousPost blocks, which onHandleIntent's worker thread allows; a null
                // result leaves uploaded unset, so the scan is sent again on the next run.
                if (CompassHttpClient.getInstance().synchronousPost(url, body).getResult() != null) {
                    scan.put("uploaded", true);
                    scan.save();
                }
            } catch (JSONException e) {
                // A JSON error skips only this scan; the loop goes on with the rest.
                CCLogger.error(TAG, "onHandleIntent", "scan " + scan.getOid() + " not sent", e);
            }
        }
    }
}
