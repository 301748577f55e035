package com.pelnenix.bearing.net.httpclient;

import com.pelnenix.bearing.client.global.service.HubError;
import com.pelnenix.net.response.Result;

/**
 * The outcome of a synchronous request: the status (0 when no answer came), the JSON envelope of a 2xx answer,
 * or the error.
 */
public class CompassHttpResult {

    private final int statusCode;
    private final Result result;
    private final HubError error;

    public CompassHttpResult(int statusCode, Result result, HubError error) {
        this.statusCode = statusCode;
        this.result = result;
        this.error = error;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public Result getResult() {
        return result;
    }

    public HubError getError() {
        return error;
    }
}
