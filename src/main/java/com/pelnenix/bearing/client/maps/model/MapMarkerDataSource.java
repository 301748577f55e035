/*
 * Builds one SQL query per load from the current filter or search and runs it on the AsyncTask
 * thread pool. LocationWrapperFactory.wrap turns the rows into markers, and onPostExecute reports
 * them to the delegate. The state is the map, a filter mode and at most one search, either text or
 * oids. applyFilter clears any search and does not load, while both search methods set their
 * search and load at once. Results that arrive while no delegate is set are dropped.
 */
package com.pelnenix.bearing.client.maps.model;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.maps.model.location.LocationWrapperFactory;
import com.pelnenix.bearing.client.model.Map;
import com.pelnenix.bearing.client.util.db.StorageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Finds the markers of one map in the event database, for a filter or a search, off the main
 * thread, and tells its delegate on the main thread. The filter or search is parceled, so reload()
 * repeats it.
 */
public class MapMarkerDataSource implements Parcelable {

    /**
     * Each location is left-joined to the sessions (activities) and exhibitors (organizations)
     * placed at it. A location with two sessions gives two rows, and one with nothing gives one
     * row whose thing columns are null. Locations without both coordinates are left out, and the
     * first ? is the map oid.
     */
    private static final String SQL = "SELECT l.oid AS location_oid, l.name, l.latitude, l.longitude, t.table_name,"
            + " t.oid, t.entity_name, t.start_datetime, t.end_datetime FROM locations l LEFT JOIN ("
            + "SELECT 'activities' AS table_name, oid, name AS entity_name, start_datetime, end_datetime, location_oid"
            + " FROM activities UNION ALL SELECT 'organizations', oid, organization_name, NULL, NULL, location_oid"
            + " FROM organizations) t ON t.location_oid = l.oid"
            + " WHERE l.map_oid = ? AND l.latitude IS NOT NULL AND l.longitude IS NOT NULL";
    /**
     * The %s is filled with bookmarks or reminders. Only rows whose joined thing has a row in that
     * table are kept, so a bare location with null t columns never matches.
     */
    private static final String MARKED = " AND EXISTS (SELECT 1 FROM %s m WHERE m.entity_table_name = t.table_name"
            + " AND m.entity_record_oid = t.oid)";

    public interface MapMarkerDataSourceDelegate {
        void onReceiveResults(LocationWrapperFactory.BaseLocation... locations);

        void onNoMoreResults(boolean isSearching);

        void onNoResults();

        void setCurrentCalloutLocation(LocationWrapperFactory.BaseLocation location);
    }

    private final Map map;
    /**
     * Used only while no search is set.
     */
    private MapFilterMode mode = MapFilterMode.NONE;
    /** A search replaces the filter: a text or location oids. */
    private String searchText;
    /**
     * Never set together with searchText; each search method clears the other field.
     */
    private String[] searchIds;
    private MapMarkerDataSourceDelegate delegate;

    public MapMarkerDataSource(Map map) {
        this.map = map;
    }

    protected MapMarkerDataSource(Parcel in) {
        map = in.readParcelable(Map.class.getClassLoader());
        // Reads the fields in the same order writeToParcel writes them: map, mode name, text, ids.
        // Changing one side needs the same change on the other.
        mode = MapFilterMode.valueOf(in.readString());
        searchText = in.readString();
        searchIds = in.createStringArray();
    }

    public void setDelegate(MapMarkerDataSourceDelegate delegate) {
        this.delegate = delegate;
    }

    public MapMarkerDataSource applyFilter(MapFilterMode mode) {
        this.mode = mode;
        searchText = null;
        searchIds = null;
        return this;
    }

    public void search(String text) {
        searchText = text;
        searchIds = null;
        load();
    }

    /**
     * Each id is turned into its string form. An empty array still makes isSearching true.
     */
    public void search(Object[] ids) {
        searchText = null;
        searchIds = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            searchIds[i] = String.valueOf(ids[i]);
        }
        load();
    }

    /**
     * Repeats the last filter or search as it stands, for example on an instance rebuilt from a
     * parcel.
     */
    public void reload() {
        load();
    }

    private boolean isSearching() {
        return searchText != null || searchIds != null;
    }

    /**
     * NONE shows only persistent markers; this app's maps have none, so it finds nothing.
     */
    public void load() {
        // Captured as a final local, so the result is reported for the state at call time even if
        // a later search changes the fields before the task ends.
        final boolean searching = isSearching();
        final List<String> args = new ArrayList<>(Collections.singletonList(map.getOid()));
        StringBuilder sql = new StringBuilder(SQL);
        // Search text comes before ids, and either comes before the filter. ALL adds no condition,
        // so every map location with coordinates is returned. Searching "hall" adds "%hall%"
        // twice, matching either the location name or a thing's name.
        if (searchText != null) {
            sql.append(" AND (l.name LIKE ? OR t.entity_name LIKE ?)");
            args.add("%" + searchText + "%");
            args.add("%" + searchText + "%");
        } else if (searchIds != null) {
            // One placeholder per id: three ids append " AND l.oid IN (?,?,?)" and add the three
            // ids after the map oid.
            sql.append(" AND l.oid IN (").append(TextUtils.join(",", Collections.nCopies(searchIds.length, "?"))).append(")");
            args.addAll(Arrays.asList(searchIds));
        } else if (mode == MapFilterMode.BOOKMARKS) {
            sql.append(String.format(MARKED, "bookmarks"));
        } else if (mode == MapFilterMode.REMINDERS) {
            sql.append(String.format(MARKED, "reminders"));
        } else if (mode == MapFilterMode.NONE) {
            sql.append(" AND 0");
        }
        // wrap keeps first-seen order, so this order becomes the marker order; within one
        // location, things come by start time, then name.
        final String query = sql.append(" ORDER BY l.name, t.start_datetime, t.entity_name").toString();

        new AsyncTask<Void, Void, LocationWrapperFactory.BaseLocation[]>() {
            @Override
            protected LocationWrapperFactory.BaseLocation[] doInBackground(Void... params) {
                // Queries the event database. A null result is turned into an empty list so wrap
                // always gets a list.
                List<ContentValues> rows = StorageManager.getInstance().getDatabaseQueryHelper()
                        .resultsForQuery(query, args.toArray(new String[0]), DBContext.DBContextType.EVENT);
                return LocationWrapperFactory.wrap(ApplicationDelegate.getContext().getResources(),
                        rows == null ? new ArrayList<ContentValues>() : rows);
            }

            @Override
            protected void onPostExecute(LocationWrapperFactory.BaseLocation[] locations) {
                if (delegate == null) {
                    return;
                }
                // Only a search with exactly one marker selects that marker's callout; every other
                // outcome clears it.
                delegate.setCurrentCalloutLocation(searching && locations.length == 1 ? locations[0] : null);
                // An empty filter result triggers nothing but onNoMoreResults; onNoResults is
                // reported only for an empty search.
                if (locations.length > 0) {
                    delegate.onReceiveResults(locations);
                } else if (searching) {
                    delegate.onNoResults();
                }
                // Called last on every load that reaches the delegate, with whether it was a
                // search.
                delegate.onNoMoreResults(searching);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(map, flags);
        // The mode is written by name, so the constructor's valueOf needs the enum constants to
        // keep these names.
        dest.writeString(mode.name());
        dest.writeString(searchText);
        dest.writeStringArray(searchIds);
    }

    public static final Creator<MapMarkerDataSource> CREATOR = new Creator<MapMarkerDataSource>() {
        @Override
        public MapMarkerDataSource createFromParcel(Parcel in) {
            return new MapMarkerDataSource(in);
        }

        @Override
        public MapMarkerDataSource[] newArray(int size) {
            return new MapMarkerDataSource[size];
        }
    };
}
