package com.pelnenix.bearing.game.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device's player on the leaderboard, with whether they left the game.
 */
public class Me extends LeaderboardPlayer {

    private final boolean optedOut;

    private Me(JSONObject json) throws JSONException {
        super(json);
        // A missing "opted_out" reads as false, i.e. still in the game.
        optedOut = json.optBoolean("opted_out");
    }

    public static Me loadForLeaderboard(JSONObject me) throws JSONException {
        return new Me(me);
    }

    public boolean isOptedOut() {
        return optedOut;
    }
}
