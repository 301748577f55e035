/*
 * Builds the rows of the legacy My Events list from the events in the app database. fetch turns
 * every event, ordered by start date, into JSON with a display date range and a published flag.
 * apply splits that JSON into running, upcoming and past sections and rebuilds rows with a marker
 * string before each non-empty section. The adapter reads rows through getCount and getItem, while
 * updateEventState and replaceEvent change single rows in place between loads.
 */
package com.pelnenix.bearing.client.eventdirectory.event;

import com.pelnenix.bearing.client.global.model.list.Model;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.SyncObject;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The legacy directory's "My Events": the events of the app database, as rows running now (after
 * the "today" marker), upcoming (after "upcoming") and past (after a "separator").
 */
public class MyEventsModel extends Model<JSONArray> {

    private final List<Object> rows = new ArrayList<Object>();
    private int pastCount;
    private int currentCount;
    private int futureCount;

    @Override
    protected JSONArray fetch(boolean more) throws Exception {
        JSONArray events = new JSONArray();
        // One formatter serves every event, and its time zone is reset for each event before
        // formatting.
        DateFormat format = DateFormat.getDateInstance(DateFormat.MEDIUM);
        for (Event event : SyncObject.findByCriteria(Event.class, null, "start_date")) {
            JSONObject json = event.toJSON();
            // Dates show in the event's own time zone, not the device's.
            format.setTimeZone(event.timeZone());
            json.put("start_and_end_date", format.format(event.getStartDate()) + " - " + format.format(event.getEndDate()));
            // Only an explicit true is_preview marks an event unpublished; a missing value counts
            // as published.
            json.put("published", !Boolean.TRUE.equals(event.getAsBoolean("is_preview")));
            events.put(json);
        }
        return events;
    }

    @Override
    protected void apply(JSONArray events, boolean more) {
        List<Object> current = new ArrayList<Object>();
        List<Object> future = new ArrayList<Object>();
        List<Object> past = new ArrayList<Object>();
        for (int i = 0; i < events.length(); i++) {
            JSONObject json = events.optJSONObject(i);
            // An event that has ended goes to past. One that has started but not ended is current,
            // and the rest are future. Each section keeps the start_date order from fetch.
            Event event = Event.fromJSON(json);
            (event.hasEnded() ? past : event.hasStarted() ? current : future).add(json);
        }
        // The counts cover events only, without markers. For example, one running, no upcoming and
        // two past events give counts 1, 0 and 2 and the rows today, e1, separator_past, p1, p2,
        // so getCount is 5.
        currentCount = current.size();
        futureCount = future.size();
        pastCount = past.size();
        // rows is rebuilt from scratch on every apply, so flags set by updateEventState last only
        // until the next load.
        rows.clear();
        addSection(current, "today");
        addSection(future, "upcoming");
        addSection(past, "separator_past");
    }

    private void addSection(List<Object> events, String marker) {
        if (!events.isEmpty()) {
            rows.add(marker);
            rows.addAll(events);
        }
    }

    public boolean isSearching() {
        return false;
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    public int getPastEventsCount() {
        return pastCount;
    }

    public int getCurrentEventsCount() {
        return currentCount;
    }

    public int getFutureEventsCount() {
        return futureCount;
    }

    /** Sets the download flag ("downloading", "queued", "pausedDownload", "failed") of the event's row. */
    public void updateEventState(String eventOid, String flag) {
        JSONObject row = find(eventOid);
        // An oid with no row is ignored.
        if (row != null) {
            try {
                row.put("flag", flag);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Puts the event's new JSON in place of its row. */
    public void replaceEvent(JSONObject json) {
        JSONObject row = find(json.optString("oid"));
        if (row != null) {
            // The row keeps its position; its section is only worked out again at the next apply.
            rows.set(rows.indexOf(row), json);
        }
    }

    private JSONObject find(String oid) {
        for (Object row : rows) {
            // Marker strings are skipped, and the first event row with the oid is returned.
            if (row instanceof JSONObject && oid.equals(((JSONObject) row).optString("oid"))) {
                return (JSONObject) row;
            }
        }
        return null;
    }
}
