/*
 * Loads the directory listing page by page and keeps all pages loaded so far as one list of rows.
 * The first load fetches firstPageUrl. loadNextPage sets loadingNextPage and forces a load that
 * fetches nextPageUrl and appends to a copy of rows. deliverResult caches the list and clears the
 * flag. Between calls, nextPageUrl holds the listing's next link, or null once there is none.
 */
package com.pelnenix.bearing.client.eventdirectory.event;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.pelnenix.bearing.client.model.LightWeightEvent;
import com.pelnenix.bearing.net.httpclient.CompassHttpClient;
import com.pelnenix.bearing.net.httpclient.CompassHttpResult;
import com.pelnenix.util.CCLogger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pages through the directory server's listing ({"data": [entry...], "links": {"next": url}}):
 * the rows are LightWeightEvents with a Calendar header before each new month. loadNextPage adds
 * the next page to the rows already loaded.
 */
public class EventsListAsyncTaskLoader extends AsyncTaskLoader<List<Object>> {
    private static final String TAG = EventsListAsyncTaskLoader.class.getSimpleName();

    private final String firstPageUrl;
    private String nextPageUrl;
    private boolean loadingNextPage;
    private List<Object> rows;

    public EventsListAsyncTaskLoader(Context context, String firstPageUrl) {
        super(context);
        this.firstPageUrl = firstPageUrl;
    }

    public boolean hasMore() {
        return nextPageUrl != null;
    }

    public void loadNextPage() {
        if (hasMore() && !loadingNextPage) {
            loadingNextPage = true;
            forceLoad();
        }
    }

    @Override
    protected void onStartLoading() {
        if (rows != null) {
            deliverResult(rows);
        } else {
            forceLoad();
        }
    }

    @Override
    public List<Object> loadInBackground() {
        // A next page starts from a copy of the delivered rows, so the list already shown is not
        // changed in the background.
        List<Object> result = loadingNextPage && rows != null ? new ArrayList<Object>(rows) : new ArrayList<Object>();
        CompassHttpResult answer = CompassHttpClient.getInstance().synchronousGet(loadingNextPage ? nextPageUrl : firstPageUrl);
        try {
            if (answer.getResult() == null) {
                // Thrown so that a missing body reaches the shared catch and is handled like
                // unreadable JSON.
                throw new JSONException("no directory answer, status " + answer.getStatusCode());
            }
            JSONObject envelope = new JSONObject(answer.getResult().toString());
            JSONArray data = envelope.getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                LightWeightEvent event = new LightWeightEvent(data.getJSONObject(i));
                // For example, rows ending with an event on 28 March followed by a new event on 2
                // April get an April header first. Two events of the same month on either side of
                // a page boundary share the header already loaded.
                if (!sameMonth(result, event.getStartDate())) {
                    Calendar header = (Calendar) event.getStartDate().clone();
                    // Only the day moves to the 1st; the time of day and the time zone come from
                    // the event's start date.
                    header.set(Calendar.DAY_OF_MONTH, 1);
                    result.add(header);
                }
                result.add(event);
            }
            JSONObject links = envelope.optJSONObject("links");
            // With no links object or no next entry this is null, so hasMore turns false.
            nextPageUrl = links == null ? null : links.optString("next", null);
        } catch (JSONException e) {
            CCLogger.warn(TAG, "loadInBackground", e.getMessage());
            // A failed first page ends paging. A failed next page keeps its URL so loadNextPage
            // can try it again, and the earlier rows, plus any events parsed before the error, are
            // still returned.
            if (!loadingNextPage) {
                nextPageUrl = null;
            }
        }
        return result;
    }

    private static boolean sameMonth(List<Object> rows, Calendar day) {
        if (rows.isEmpty()) {
            return false;
        }
        // The last row is always an event, because each header is added right before its event.
        Calendar last = ((LightWeightEvent) rows.get(rows.size() - 1)).getStartDate();
        return last.get(Calendar.YEAR) == day.get(Calendar.YEAR) && last.get(Calendar.MONTH) == day.get(Calendar.MONTH);
    }

    @Override
    public void deliverResult(List<Object> data) {
        rows = data;
        // Clearing the flag here lets the next loadNextPage through.
        loadingNextPage = false;
        super.deliverResult(data);
    }
}
