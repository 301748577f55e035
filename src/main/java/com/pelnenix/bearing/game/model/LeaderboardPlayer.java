/*
 * Turns the hub's leaderboard JSON into immutable rows, one per array entry and in the array's
 * order; Me builds on the same constructor for the device's own row.
 */
package com.pelnenix.bearing.game.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of the game's leaderboard: {"oid", "name", "score", "rank"}.
 */
public class LeaderboardPlayer {

    private final String oid;
    private final String name;
    private final int score;
    private final int rank;

    /**
     * Every key is required: a missing key, or a score or rank that cannot be read as a number,
     * throws JSONException.
     */
    LeaderboardPlayer(JSONObject json) throws JSONException {
        oid = json.getString("oid");
        name = json.getString("name");
        score = json.getInt("score");
        rank = json.getInt("rank");
    }

    /**
     * An empty array gives an empty list, and one bad entry aborts the whole list rather than
     * being skipped.
     */
    public static List<LeaderboardPlayer> loadForLeaderboard(JSONArray players) throws JSONException {
        List<LeaderboardPlayer> list = new ArrayList<>();
        for (int i = 0; i < players.length(); i++) {
            list.add(new LeaderboardPlayer(players.getJSONObject(i)));
        }
        return list;
    }

    public String getOid() {
        return oid;
    }

    public String getName() {
        return name;
    }

    public int getScore() {
        return score;
    }

    public int getRank() {
        return rank;
    }
}
