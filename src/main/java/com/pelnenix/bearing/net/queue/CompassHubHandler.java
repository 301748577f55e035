/*
 * Forwards creates as POSTs and deletes as DELETEs to the shared CompassHttpClient, so the
 * callback reports on the main thread and the request is tagged with the screen in front.
 */
package com.pelnenix.bearing.net.queue;

import com.pelnenix.bearing.net.httpclient.CompassHttpClient;
import com.pelnenix.bearing.net.httpclient.HttpClientResultCallback;

import org.json.JSONObject;

/**
 * Creates and deletes hub resources (likes, flags) through the CompassHttpClient.
 */
public class CompassHubHandler {

    public void doCreate(String url, JSONObject body, HttpClientResultCallback callback) {
        CompassHttpClient.getInstance().post(url, body, callback);
    }

    public void doDelete(String url, HttpClientResultCallback callback) {
        CompassHttpClient.getInstance().delete(url, callback);
    }
}
