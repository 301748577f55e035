/*
 * fetch builds a Page for a first or next request without touching the model's lists. apply folds
 * that Page in: a first load replaces items and the next link, a load of more appends. If a first
 * load gets no result, fetch falls back to the stored FeedItems by published descending with no
 * next link, so hasMore becomes false. A next page that gets no result throws instead. Each parsed
 * item is saved before it is listed, so a later fallback can show it.
 */
package com.pelnenix.bearing.client.eventguide.eventcompass;

import com.pelnenix.bearing.client.global.model.list.Model;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.FeedItem;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.net.httpclient.CompassHttpClient;
import com.pelnenix.bearing.net.httpclient.CompassHttpResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The selected event's activity feed, newest first, a page at a time from the hub
 * (GET /api/v3/events/<oid>/feed_items: {"data": [feed item...], "links": {"next"}}). The posts
 * read are stored in the event DB; without an answer the first page is the stored feed.
 */
public class ActivityFeedModel extends Model<ActivityFeedModel.Page> {

    /**
     * One response's items and its next link; next is null when the server gives no further page.
     */
    static final class Page {
        final List<FeedItem> items = new ArrayList<>();
        String next;
    }

    /**
     * Changed only by apply and removeItem.
     */
    private final List<FeedItem> items = new ArrayList<>();
    private String next;

    @Override
    protected Page fetch(boolean more) throws Exception {
        // When more is asked and a next link is known, the server's link is used exactly as given.
        String url = more && next != null ? next
                : new CompassUriBuilder(CompassUriBuilder.UrlType.V3_BASE_URL).appendEncodedPath("api/v3/events")
                        .appendPath(Event.getSelectedEventOid()).appendEncodedPath("feed_items").appendAccessToken().toString();
        CompassHttpResult result = CompassHttpClient.getInstance().synchronousGet(url);
        Page page = new Page();
        // A null result means no answer, whatever the status code.
        if (result.getResult() == null) {
            if (more) {
                // The status code is put in the message.
                throw new IllegalStateException("feed page not loaded: " + result.getStatusCode());
            }
            // All stored FeedItems, with no filter, newest first.
            page.items.addAll(SyncObject.findByCriteria(FeedItem.class, null, "published DESC"));
            return page;
        }
        JSONObject envelope = new JSONObject(result.getResult().toString());
        JSONArray data = envelope.getJSONArray("data");
        for (int i = 0; i < data.length(); i++) {
            FeedItem item = new FeedItem();
            item.updateFromJSON(data.getJSONObject(i));
            // Each item is saved as it is parsed, so if a later entry fails, the earlier ones stay
            // stored and the exception propagates.
            item.save();
            page.items.add(item);
        }
        JSONObject links = envelope.optJSONObject("links");
        // A missing "links" object, a missing "next" or a JSON null all give null, so hasMore
        // turns false.
        page.next = links == null || links.isNull("next") ? null : links.optString("next");
        return page;
    }

    @Override
    protected void apply(Page page, boolean more) {
        // A first load clears the list, so a refresh replaces the old posts.
        if (!more) {
            items.clear();
        }
        items.addAll(page.items);
        // next is replaced even when the new page has none; the fallback page sets it to null.
        next = page.next;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public FeedItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public boolean hasMore() {
        return next != null;
    }

    /** Whether the feed still lists this post. */
    public boolean feedItemExists(FeedItem item) {
        for (FeedItem listed : items) {
            if (listed.getOid().equals(item.getOid())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes from the in-memory list only; the stored item and the next link are untouched.
     */
    public void removeItem(int position) {
        items.remove(position);
    }
}
