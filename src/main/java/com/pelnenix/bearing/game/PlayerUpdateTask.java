/*
 * Runs in the background to post the user's visible and opted-out flags for one event to that
 * event's player address as a JSON body. It needs the player id stored in preferences for the
 * event; without it nothing is sent. A failed post is only logged.
 */
package com.pelnenix.bearing.game;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.pelnenix.bearing.client.util.PreferenceUtils;
import com.pelnenix.bearing.game.model.Player;
import com.pelnenix.bearing.net.httpclient.CompassHttpClient;
import com.pelnenix.util.CCLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the user's game choices (plays or opted out, shown on the leaderboard or not) to the hub.
 */
public class PlayerUpdateTask extends AsyncTask<Void, Void, Void> {

    private static final String TAG = PlayerUpdateTask.class.getSimpleName();

    private final String eventOid;
    private final boolean visible;
    private final boolean optedOut;

    public PlayerUpdateTask(String eventOid, boolean visible, boolean optedOut) {
        this.eventOid = eventOid;
        this.visible = visible;
        this.optedOut = optedOut;
    }

    @Override
    protected Void doInBackground(Void... params) {
        String playerOid = PreferenceUtils.getPlayerOid(eventOid);
        // A missing player id and a null address from Player.playerUrl both end the task with a
        // warning.
        String url = TextUtils.isEmpty(playerOid) ? null : Player.playerUrl(eventOid, playerOid);
        if (url == null) {
            CCLogger.warn(TAG, "doInBackground", "No game player for event " + eventOid);
            return null;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("visible", visible);
            body.put("opted_out", optedOut);
        } catch (JSONException e) {
            return null;
        }
        // Success is judged only by whether the reply parses into a player; the reply is not used
        // otherwise.
        if (Player.fromResult(CompassHttpClient.getInstance().synchronousPost(url, body)) == null) {
            CCLogger.warn(TAG, "doInBackground", "Player update failed for event " + eventOid);
        }
        return null;
    }
}
