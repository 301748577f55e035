/*
 * Builds the session_extras query for one oid, GETs it through the shared HTTP client and reports
 * to the one listener given at construction. Each callback ends in one finishedFetchingExtras
 * call. A parsed answer gives error false with the list of objects. A failed request, or an answer
 * that does not parse, gives error true with null results.
 */
package com.pelnenix.bearing.client.eventguide.detail.net;

import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.global.service.HubError;
import com.pelnenix.bearing.net.httpclient.CompassHttpClient;
import com.pelnenix.bearing.net.httpclient.HttpClientResultCallback;
import com.pelnenix.bearing.net.httpclient.HttpHeaders;
import com.pelnenix.util.CCLogger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the check-in count and ratings of a session from the hub
 * (GET /api/v3/session_extras?oids=<oid>, answer {"data": [{oid, checkin_count, average_rating,
 * total_ratings_count}]}) and hands them to its listener on the main thread.
 */
public class SessionExtrasFetcher {
    private static final String TAG = SessionExtrasFetcher.class.getSimpleName();

    private final IUpdatesSessionExtras listener;

    /**
     * The listener serves every fetch of this instance and is not checked for null.
     */
    public SessionExtrasFetcher(IUpdatesSessionExtras listener) {
        this.listener = listener;
    }

    public void fetchExtrasForOid(String oid) {
        String url = new CompassUriBuilder(CompassUriBuilder.UrlType.V3_BASE_URL)
                .appendEncodedPath("api/v3/session_extras")
                .appendQueryParameter("oids", oid)
                .toString();
        CompassHttpClient.getInstance().get(url, new HttpClientResultCallback() {
            @Override
            public void didFinishRequest(int statusCode, HttpHeaders headers, Object result) {
                ArrayList<JSONObject> extras = new ArrayList<JSONObject>();
                try {
                    // String.valueOf turns a null result into "null", which is not a JSON object,
                    // so it lands in the catch and is reported as an error.
                    JSONArray data = new JSONObject(String.valueOf(result)).getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        extras.add(data.getJSONObject(i));
                    }
                } catch (JSONException e) {
                    // A bad entry anywhere discards the entries already read; the listener gets
                    // error true and null, never a partial list.
                    CCLogger.warn(TAG, "fetchExtrasForOid", "Bad answer: " + e.getMessage());
                    listener.finishedFetchingExtras(true, null);
                    return;
                }
                // An empty "data" array gives error false with an empty list, not null.
                listener.finishedFetchingExtras(false, extras);
            }

            @Override
            public void didFinishWithError(HubError hubError) {
                listener.finishedFetchingExtras(true, null);
            }
        });
    }
}
