package com.pelnenix.bearing.client.eventguide.detail.net;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Told when the check-in and rating counts of sessions have been fetched (SessionExtrasFetcher).
 */
public interface IUpdatesSessionExtras {
    /**
     * When error is true, results is null. Otherwise it holds one object per returned session and
     * may be empty.
     */
    void finishedFetchingExtras(boolean error, ArrayList<JSONObject> results);
}
