package com.pelnenix.bearing.net.httpclient;

/**
 * The outcome of a request: success, and the body text (on failure, the error body or the error's description).
 */
public class HttpClientResult {

    private final boolean success;
    private final String message;

    public HttpClientResult(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
