package com.pelnenix.bearing.client.eventguide.detail.liveqa;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A session's live Q&amp;A as the hub tells it: {"enabled": bool, "is_moderator": bool}.
 */
public class SessionLiveQAState {

    private final boolean enabled;
    private final boolean moderator;

    public SessionLiveQAState(JSONObject json) throws JSONException {
        // "enabled" must be present or JSONException is thrown; a missing "is_moderator" reads as
        // false.
        enabled = json.getBoolean("enabled");
        moderator = json.optBoolean("is_moderator");
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** The signed-in user moderates the questions. */
    public boolean isModerator() {
        return moderator;
    }
}
