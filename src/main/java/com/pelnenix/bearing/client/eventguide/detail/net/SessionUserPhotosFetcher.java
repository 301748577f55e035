/*
 * Keeps a list of watchers and GETs a session's photos endpoint with the access token appended.
 * Each entry of "data" becomes an Asset marked IMAGE_USER. The full list goes to every watcher
 * registered when the answer arrives. A failed request and an answer that does not parse both go
 * through notifyError, so watchers get either every asset or an error message, never part of the
 * list. The fetcher keeps each watcher until removeWatcher is called.
 */
package com.pelnenix.bearing.client.eventguide.detail.net;

import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.global.service.HubError;
import com.pelnenix.bearing.client.model.Asset;
import com.pelnenix.bearing.net.httpclient.CompassHttpClient;
import com.pelnenix.bearing.net.httpclient.HttpClientResultCallback;
import com.pelnenix.bearing.net.httpclient.HttpHeaders;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the photos users shared for a session from the hub
 * (GET /api/v3/activities/{oid}/photos: {"data": [{"oid", "asset_url"}]}) and tells its watchers.
 */
public class SessionUserPhotosFetcher {

    /**
     * Duplicates are allowed: a watcher added twice is notified twice, and each removeWatcher
     * takes out one occurrence.
     */
    private final List<UserPhotosWatcher> watchers = new ArrayList<UserPhotosWatcher>();

    public void addWatcher(UserPhotosWatcher watcher) {
        watchers.add(watcher);
    }

    public void removeWatcher(UserPhotosWatcher watcher) {
        watchers.remove(watcher);
    }

    public void fetchPhotosFor(String sessionOid) {
        // The access token is always appended here, with no check that one is stored.
        String url = new CompassUriBuilder(CompassUriBuilder.UrlType.V3_BASE_URL).appendEncodedPath("api/v3/activities")
                .appendPath(sessionOid).appendEncodedPath("photos").appendAccessToken().toString();
        CompassHttpClient.getInstance().get(url, new HttpClientResultCallback() {
            @Override
            public void didStartRequest() {
            }

            @Override
            public void didFinishRequest(int statusCode, HttpHeaders headers, Object result) {
                List<Asset> assets = new ArrayList<Asset>();
                try {
                    JSONArray data = new JSONObject(String.valueOf(result)).getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        Asset asset = new Asset();
                        asset.updateFromJSON(data.getJSONObject(i));
                        // Set after updateFromJSON, so every asset from this call is typed
                        // IMAGE_USER.
                        asset.setAssetType("IMAGE_USER");
                        assets.add(asset);
                    }
                } catch (JSONException e) {
                    notifyError(e.getMessage());
                    return;
                }
                // Iterates over a copy so a watcher can add or remove watchers while being
                // notified without a ConcurrentModificationException.
                for (UserPhotosWatcher watcher : new ArrayList<UserPhotosWatcher>(watchers)) {
                    watcher.photosFinishedDownloading(assets);
                }
            }

            @Override
            public void didFinishWithError(HubError hubError) {
                // The hub's message is passed on as the error text.
                notifyError(hubError.getMessage());
            }
        });
    }

    /**
     * Uses a copy for the same reason as the success path.
     */
    private void notifyError(String error) {
        for (UserPhotosWatcher watcher : new ArrayList<UserPhotosWatcher>(watchers)) {
            watcher.photosFinishedDownloadingWithError(error);
        }
    }
}
