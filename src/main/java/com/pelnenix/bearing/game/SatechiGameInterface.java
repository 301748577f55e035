/*
 * Talks to the selected event's game on its hub and mirrors it in the game content provider.
 * joinGame is the step every other call goes through. It returns the player id stored in the
 * event's preferences or, the first time, fetches the game, inserts the rules page, rule actions,
 * per-player progress rows and a new player, and then stores the id. Recorded actions are written
 * locally as unsynced rows and then posted in id order. The leaderboard call flushes them before
 * fetching.
 */
package com.pelnenix.bearing.game;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.TextUtils;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.eventguide.settings.SettingsFragment;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.util.PreferenceUtils;
import com.pelnenix.bearing.game.content.GameContentProvider;
import com.pelnenix.bearing.net.httpclient.CompassHttpClient;
import com.pelnenix.bearing.net.httpclient.CompassHttpResult;
import com.pelnenix.util.CCLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * The event's game on the hub (.../api/v3/events/<oid>/game), for the selected event. Joining fetches the
 * game (rules page, rule actions) into the game DB and makes the device's player; player actions are
 * counted against the rules in the game DB and sent to the hub. Every call blocks; results are null on failure.
 */
public class SatechiGameInterface {

    private static final String TAG = SatechiGameInterface.class.getSimpleName();

    public static String getGameRulesPage() {
        String eventOid = Event.getSelectedEventOid();
        // The rules page is read from the game DB, so the game is joined first; a failed join
        // returns null.
        if (joinGame(eventOid) == null) {
            return null;
        }
        Cursor cursor = resolver().query(GameContentProvider.getUri("game_info"), new String[]{"rules_url"},
                "event_oid = ?", new String[]{eventOid}, null);
        try {
            // Only the first matching row is read; no row gives null.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /** {"players": [top players], "me": {... "opted_out"}}; actions not yet sent go first. */
    public static JSONObject getCurrentLeaderboard() {
        String eventOid = Event.getSelectedEventOid();
        String playerOid = joinGame(eventOid);
        if (playerOid == null) {
            return null;
        }
        // Unsent actions go out before the leaderboard is requested, so the hub's figures include
        // whichever of them were delivered.
        sendPlayerActions(eventOid, playerOid);
        CompassHttpResult result = CompassHttpClient.getInstance().synchronousGet(gameUrl(eventOid)
                .appendPath("leaderboard").appendQueryParameter("player", playerOid).appendAccessToken().toString());
        try {
            // A missing result, or a body that is not a JSON object, gives null.
            return result.getResult() == null ? null : new JSONObject(result.getResult().toString());
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Counts the action while the game is on and the player plays: once per time the rules allow, adding
     * its points to the player's score.
     */
    public static synchronized void recordPlayerAction(String eventOid, String triggerName) {
        // Nothing is counted when the game feature is off, there is no event, or the event's game
        // preference is off. The preference defaults to on.
        if (!new GameState().isGameEnabled() || eventOid == null || !preferences(eventOid).getBoolean("game_preference", true)) {
            return;
        }
        String playerOid = joinGame(eventOid);
        if (playerOid == null) {
            return;
        }
        ContentResolver resolver = resolver();
        // A result of zero rows, for example when no progress row has this player and trigger,
        // stops here, so no action row or points are written.
        if (resolver.update(GameContentProvider.getUpdateUri("player_progress"), new ContentValues(),
                "player_oid = ? AND trigger_name = ?", new String[]{playerOid, triggerName}) == 0) {
            return;
        }
        // An action with no matching rule row is still recorded, with zero points.
        int points = 0;
        Cursor cursor = resolver.query(GameContentProvider.getUri("rule_actions"), new String[]{"points"},
                "event_oid = ? AND trigger_name = ?", new String[]{eventOid, triggerName}, null);
        if (cursor.moveToFirst()) {
            points = cursor.getInt(0);
        }
        cursor.close();
        ContentValues action = new ContentValues();
        action.put("player_oid", playerOid);
        action.put("trigger_name", triggerName);
        action.put("points", points);
        action.put("created_at", System.currentTimeMillis());
        resolver.insert(GameContentProvider.getUri("player_actions"), action);
        ContentValues score = new ContentValues();
        score.put("pointsToAdd", points);
        resolver.update(GameContentProvider.getUpdateUri("player"), score, "oid = ?", new String[]{playerOid});
        // Sent right away. If the post fails, the row stays unsynced and is tried again on the
        // next action or leaderboard fetch.
        sendPlayerActions(eventOid, playerOid);
    }

    /** The event's player; on the first call the game is fetched and the player made. */
    static synchronized String joinGame(String eventOid) {
        String playerOid = eventOid == null ? null : PreferenceUtils.getPlayerOid(eventOid);
        CompassUriBuilder url = eventOid == null ? null : gameUrl(eventOid);
        // A stored id ends the call. So does a null event or an event not found locally, returning
        // the stored value as it is.
        if (!TextUtils.isEmpty(playerOid) || url == null) {
            return playerOid;
        }
        CompassHttpResult result = CompassHttpClient.getInstance().synchronousGet(url.appendAccessToken().toString());
        if (result.getResult() == null) {
            CCLogger.warn(TAG, "joinGame", "No game for event " + eventOid);
            return null;
        }
        // The id is made on the device, as "player-" plus a random UUID, not taken from the hub's
        // reply.
        playerOid = "player-" + UUID.randomUUID();
        try {
            // Any missing key (data, rule_actions, trigger_name, points, total, rules_url) throws
            // before anything is inserted, and the join returns null.
            JSONObject game = new JSONObject(result.getResult().toString()).getJSONObject("data");
            JSONArray rules = game.getJSONArray("rule_actions");
            ContentValues[] ruleRows = new ContentValues[rules.length()];
            ContentValues[] progressRows = new ContentValues[rules.length()];
            // Each rule action gives one rule row and one progress row, both carrying its trigger
            // and total; two rules give two of each.
            for (int i = 0; i < rules.length(); i++) {
                JSONObject rule = rules.getJSONObject(i);
                ruleRows[i] = new ContentValues();
                ruleRows[i].put("event_oid", eventOid);
                ruleRows[i].put("trigger_name", rule.getString("trigger_name"));
                ruleRows[i].put("points", rule.getInt("points"));
                ruleRows[i].put("total", rule.getInt("total"));
                progressRows[i] = new ContentValues();
                progressRows[i].put("player_oid", playerOid);
                progressRows[i].put("trigger_name", rule.getString("trigger_name"));
                progressRows[i].put("total", rule.getInt("total"));
            }
            ContentValues info = new ContentValues();
            info.put("event_oid", eventOid);
            info.put("rules_url", game.getString("rules_url"));
            ContentValues player = new ContentValues();
            player.put("event_oid", eventOid);
            player.put("oid", playerOid);
            ContentResolver resolver = resolver();
            resolver.insert(GameContentProvider.getUri("game_info"), info);
            resolver.bulkInsert(GameContentProvider.getUri("rule_actions"), ruleRows);
            resolver.bulkInsert(GameContentProvider.getUri("player_progress"), progressRows);
            resolver.insert(GameContentProvider.getUri("player"), player);
        } catch (JSONException e) {
            CCLogger.error(TAG, "joinGame", "Bad game of event " + eventOid, e);
            return null;
        }
        // The id is saved last. A failed fetch or parse leaves nothing stored, so the next call
        // tries the join again.
        preferences(eventOid).edit().putString(PreferenceUtils.PLAYER_OID, playerOid).apply();
        return playerOid;
    }

    /** Sends the actions the hub has not had yet, oldest first, until one fails. */
    private static void sendPlayerActions(String eventOid, String playerOid) {
        ContentResolver resolver = resolver();
        Cursor cursor = resolver.query(GameContentProvider.getUri("player_actions"), new String[]{"_id", "trigger_name", "points"},
                "player_oid = ? AND synced = 0", new String[]{playerOid}, "_id");
        try {
            while (cursor.moveToNext()) {
                JSONObject body = new JSONObject().put("trigger_name", cursor.getString(1)).put("points", cursor.getInt(2));
                String url = gameUrl(eventOid).appendPath("players").appendPath(playerOid).appendPath("actions")
                        .appendAccessToken().toString();
                // Stopping at the first error keeps later actions from being sent ahead of an
                // earlier one.
                if (CompassHttpClient.getInstance().synchronousPost(url, body).getError() != null) {
                    break;
                }
                ContentValues synced = new ContentValues();
                synced.put("synced", 1);
                // Each row is marked synced right after its own post succeeds, so a later failure
                // does not resend it.
                resolver.update(GameContentProvider.getUri("player_actions"), synced, "_id = ?", new String[]{cursor.getString(0)});
            }
        } catch (JSONException e) {
            CCLogger.error(TAG, "sendPlayerActions", e.getMessage());
        } finally {
            cursor.close();
        }
    }

    private static CompassUriBuilder gameUrl(String eventOid) {
        Event event = Event.findFirstByOid(Event.class, eventOid);
        // An event missing from the local store gives null, which joinGame treats as not joinable.
        return event == null ? null
                : new CompassUriBuilder(event.getHubBaseUrl() + "/api/v3/events").appendPath(eventOid).appendPath("game");
    }

    private static SharedPreferences preferences(String eventOid) {
        // The preferences file is named by SettingsFragment for the event. It holds the player id
        // and the game preference.
        return ApplicationDelegate.getContext().getSharedPreferences(SettingsFragment.getSharedPreferencesName(eventOid), Context.MODE_PRIVATE);
    }

    private static ContentResolver resolver() {
        return ApplicationDelegate.getContext().getContentResolver();
    }
}
