package com.pelnenix.bearing.net.httpclient;

import com.pelnenix.bearing.client.global.service.HubError;

/**
 * Told, on the main thread, how a CompassHttpClient request went; a user overrides the calls it needs.
 */
public abstract class HttpClientResultCallback {

    public void didStartRequest() {
    }

    /** A 2xx answer; result is the body text. */
    public void didFinishRequest(int statusCode, HttpHeaders headers, Object result) {
    }

    public void didFinishWithError(HubError hubError) {
    }

    /** Called after either of the two above, with the outcome in one object. */
    public void callback(HttpClientResult result) {
    }
}
