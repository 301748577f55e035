package com.pelnenix.bearing.game.model;

import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.net.httpclient.CompassHttpClient;
import com.pelnenix.bearing.net.httpclient.CompassHttpResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A player of an event's game as the hub keeps it: whether the user plays and whether they show on
 * the leaderboard.
 */
public class Player {

    private final boolean optedOut;
    private final boolean visible;

    Player(JSONObject json) {
        optedOut = json.optBoolean("opted_out");
        // A missing "visible" means shown on the leaderboard; a missing "opted_out" means playing.
        visible = json.optBoolean("visible", true);
    }

    public boolean isInGame() {
        return !optedOut;
    }

    public boolean isVisible() {
        return visible;
    }

    /** The hub address of the player; null when the event is not on this device. */
    public static String playerUrl(String eventOid, String playerOid) {
        Event event = Event.findFirstByOid(Event.class, eventOid);
        if (event == null) {
            return null;
        }
        // e.g. the hub base URL plus /api/v3/events/{eventOid}/game/players/{playerOid}, then
        // appendAccessToken.
        return new CompassUriBuilder(event.getHubBaseUrl() + "/api/v3/events")
                .appendPath(eventOid).appendPath("game").appendPath("players").appendPath(playerOid)
                .appendAccessToken().toString();
    }

    /** Blocks; null when the player cannot be had. */
    public static Player getPlayer(String eventOid, String playerOid) {
        String url = playerUrl(eventOid, playerOid);
        // synchronousGet blocks this thread, so call this off the main thread only.
        return url == null ? null : fromResult(CompassHttpClient.getInstance().synchronousGet(url));
    }

    /** The player in a hub answer {"data": player}, or null for a failed call. */
    public static Player fromResult(CompassHttpResult result) {
        if (result.getError() != null || result.getResult() == null) {
            return null;
        }
        try {
            // getJSONObject throws when "data" is missing or not an object, which also gives null.
            return new Player(new JSONObject(result.getResult().toString()).getJSONObject("data"));
        } catch (JSONException e) {
            return null;
        }
    }
}
