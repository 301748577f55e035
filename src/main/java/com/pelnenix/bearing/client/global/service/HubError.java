package com.pelnenix.bearing.client.global.service;

import com.android.volley.VolleyError;

import java.nio.charset.StandardCharsets;

/**
 * A failed hub request: the Volley error (NoConnectionError, TimeoutError, ServerError, AuthFailureError...),
 * with the status and body of the answer when the server gave one.
 */
public class HubError {

    private final VolleyError exception;

    public HubError(VolleyError exception) {
        this.exception = exception;
    }

    public Exception getException() {
        return exception;
    }

    /** The HTTP status of the answer, 0 when none came. */
    public int getStatusCode() {
        // NoConnectionError and TimeoutError carry no response, so for them this is 0.
        return exception.networkResponse != null ? exception.networkResponse.statusCode : 0;
    }

    public String getMessage() {
        // The body is decoded as UTF-8 whatever charset the server named; with no body, the
        // message falls back to the error's own text.
        if (exception.networkResponse != null && exception.networkResponse.data != null) {
            return new String(exception.networkResponse.data, StandardCharsets.UTF_8);
        }
        return String.valueOf(exception);
    }
}
