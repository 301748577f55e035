package com.pelnenix.net.response;

import org.json.JSONObject;

/**
 * The JSON envelope the hub answers with ({"data": ..., "links": ..., "metadata": ...}).
 */
public class Result {

    private final JSONObject envelope;

    public Result(JSONObject envelope) {
        this.envelope = envelope;
    }

    public JSONObject getMetadata() {
        // optJSONObject gives null when "metadata" is missing or not an object, so callers must
        // check for null.
        return envelope.optJSONObject("metadata");
    }

    @Override
    public String toString() {
        return envelope.toString();
    }
}
