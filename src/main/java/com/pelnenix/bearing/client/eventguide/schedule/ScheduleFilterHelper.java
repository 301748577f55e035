/*
 * Holds the schedule filter in memory: a set of chosen oids for each of speakers, tracks and tags,
 * plus a bookmarked-only flag. It is parsed from a query string or an nx URL, and written back as
 * a query string. Within one category, sessions match any chosen oid; separate categories and the
 * bookmark flag are combined with AND. The fragments edit one instance, and getCursorLoader turns
 * it into a selection with arguments.
 */
package com.pelnenix.bearing.client.eventguide.schedule;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.CursorLoader;
import android.text.TextUtils;

import com.pelnenix.bearing.client.eventguide.schedule.adapter.ScheduleSpinnerStatement;
import com.pelnenix.bearing.client.model.Event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The schedule filter: the speakers, tracks and tags chosen (any of each) and "bookmarked only",
 * read from and written as a query string ("track_oid=trk-a,trk-b&bookmarked=true"), also taken
 * from an nx URL ("nx://activities?tag_oid=tag-a"); builds the loader of the matching sessions.
 */
public class ScheduleFilterHelper {
    /**
     * The order here is the shared index for OID_CLAUSES, the category rows and the item queries
     * of ScheduleFilterItemFragment.
     */
    public static final String[] OID_FILTERS = {"speaker_oid", "track_oid", "tag_oid"};
    /**
     * Each clause takes a comma-joined list of ? placeholders in place of %s.
     */
    private static final String[] OID_CLAUSES = {
            "oid IN (SELECT entity_record_oid FROM presenters WHERE entity_table_name = 'activities' AND person_oid IN (%s))",
            "track_oid IN (%s)",
            "oid IN (SELECT entity_record_oid FROM taggings WHERE entity_table_name = 'activities' AND tag_oid IN (%s))"};
    private static final String BOOKMARKED_CLAUSE =
            "oid IN (SELECT entity_record_oid FROM bookmarks WHERE entity_table_name = 'activities')";

    /**
     * Each OID_FILTERS key always maps to a set, which may be empty. Looking up any other key
     * returns null, so the methods below throw on it. Insertion order keeps the output of
     * getFilterQueryString stable.
     */
    private final Map<String, Set<String>> oids = new LinkedHashMap<String, Set<String>>();
    private boolean bookmarked;

    public ScheduleFilterHelper(String filterQueryString) {
        String query = filterQueryString == null ? "" : filterQueryString;
        if (query.contains("?")) {
            query = query.substring(query.indexOf('?') + 1);
        } else if (query.contains("://")) {
            query = "";
        }
        // The query is put behind a fixed URL so that Uri can split and decode its parameters.
        Uri uri = Uri.parse("nx://filter?" + query);
        for (String filter : OID_FILTERS) {
            Set<String> values = new LinkedHashSet<String>();
            String value = uri.getQueryParameter(filter);
            if (!TextUtils.isEmpty(value)) {
                Collections.addAll(values, value.split(","));
            }
            oids.put(filter, values);
        }
        // Only the exact value "true" turns the bookmark filter on.
        bookmarked = "true".equals(uri.getQueryParameter("bookmarked"));
    }

    /**
     * Leaves out empty categories and follows OID_FILTERS order. For example, tracks {trk-a,
     * trk-b} with bookmarked gives "track_oid=trk-a,trk-b&bookmarked=true", and nothing chosen
     * gives an empty string.
     */
    public String getFilterQueryString() {
        List<String> parts = new ArrayList<String>();
        for (Map.Entry<String, Set<String>> filter : oids.entrySet()) {
            if (!filter.getValue().isEmpty()) {
                parts.add(filter.getKey() + "=" + TextUtils.join(",", filter.getValue()));
            }
        }
        if (bookmarked) {
            parts.add("bookmarked=true");
        }
        return TextUtils.join("&", parts);
    }

    public boolean hasFilter() {
        return !TextUtils.isEmpty(getFilterQueryString());
    }

    /** "bookmarked" or one of OID_FILTERS. */
    public boolean hasFilter(String filter) {
        // Any other name is looked up as an oid category.
        return "bookmarked".equals(filter) ? bookmarked : getOidCountForFilter(filter) > 0;
    }

    public int getOidCountForFilter(String filter) {
        // Throws for a name that is not in OID_FILTERS.
        return oids.get(filter).size();
    }

    public boolean isSelected(String filter, String oid) {
        return oids.get(filter).contains(oid);
    }

    public void setSelected(String filter, String oid, boolean selected) {
        if (selected) {
            oids.get(filter).add(oid);
        } else {
            oids.get(filter).remove(oid);
        }
    }

    public void setBookmarked(boolean bookmarked) {
        this.bookmarked = bookmarked;
    }

    public void clearAllFilter() {
        for (Set<String> values : oids.values()) {
            values.clear();
        }
        bookmarked = false;
    }

    /** The sessions of uri matching the filter, on the spinner entry date when it is not null. */
    public CursorLoader getCursorLoader(Context context, Uri uri, String date, String sortOrder) {
        List<String> clauses = new ArrayList<String>();
        List<String> args = new ArrayList<String>();
        if (date != null) {
            ScheduleSpinnerStatement statement = new ScheduleSpinnerStatement();
            clauses.add(statement.getSelection(date));
            args.add(statement.getSelectionValue(date, Event.getSelectedEvent()));
        }
        for (int i = 0; i < OID_FILTERS.length; i++) {
            Set<String> values = oids.get(OID_FILTERS[i]);
            if (!values.isEmpty()) {
                // One placeholder per chosen oid. For example, two tags give tag_oid IN (?,?)
                // inside the taggings subquery. The arguments are added in the same order as the
                // clauses, with the date value first.
                clauses.add(String.format(OID_CLAUSES[i], TextUtils.join(",", Collections.nCopies(values.size(), "?"))));
                args.addAll(values);
            }
        }
        if (bookmarked) {
            clauses.add(BOOKMARKED_CLAUSE);
        }
        // The clauses are joined with AND. With no date and no filter, the selection is empty.
        return new CursorLoader(context, uri, null, TextUtils.join(" AND ", clauses), args.toArray(new String[0]), sortOrder);
    }
}
