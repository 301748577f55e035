/*
 * setupDataSource, run from onCreate, resolves the location names for the title, builds an
 * ItemsAtLocationModel and an ItemsAtLocationAdapter, then starts the load. The model merges three
 * queries over the same location oids into one cursor; a tapped row is copied into ContentValues,
 * from which the adapter builds the URL to open.
 */
package com.pelnenix.bearing.client.eventguide.map.list;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MergeCursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.pelnenix.bearing.client.eventguide.list.loader.CursorModel;
import com.pelnenix.bearing.client.global.controller.ABaseListViewFragment;
import com.pelnenix.bearing.client.model.Location;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.bearing.client.util.db.DatabaseQueryHelper;
import com.pelnenix.bearing.client.util.db.StorageManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The screen of nx://itemsAtLocation?location_oid=..&map_oid=.. (or location_oids=a,b,..): the
 * locations, then the exhibitors and the sessions there; a row opens its page.
 */
public class ItemsAtLocationFragment extends ABaseListViewFragment {

    private String title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupDataSource(getArguments());
    }

    @Override
    protected void setupDataSource(Bundle parameters) {
        // location_oids wins over location_oid; "a,b" splits to ["a", "b"]. With neither, the
        // split gives one empty string, bound to one placeholder.
        String oids = parameters.getString("location_oids", parameters.getString("location_oid", ""));
        String[] locationOids = oids.split(",");
        List<String> names = new ArrayList<>();
        // Sorted by name, so oids for Hall B and Hall A give the title "Hall A, Hall B".
        for (Location location : SyncObject.findByCriteria(Location.class, "oid IN (" + placeholders(locationOids) + ")",
                locationOids, "name")) {
            names.add(location.getName());
        }
        title = TextUtils.join(", ", names);
        ItemsAtLocationModel model = new ItemsAtLocationModel(locationOids);
        ItemsAtLocationAdapter adapter = new ItemsAtLocationAdapter();
        adapter.setDelegate(this);
        adapter.setModel(model);
        setListAdapter(adapter);
        // The load starts only after the adapter holds the model.
        model.loadWithMore(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        setTitle(title);
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        Object item = getListAdapter().getItem(position);
        if (item instanceof Cursor) {
            ContentValues values = new ContentValues();
            DatabaseQueryHelper.cursorRowToContentValues((Cursor) item, values);
            Intent intent = new IntentBuilder().buildBaseActivityIntentFromNxUrl(getActivity(),
                    ItemsAtLocationAdapter.generateUrl(values));
            if (intent != null) {
                startActivity(intent);
            }
        }
    }

    /**
     * One "?" per value, comma-joined: three oids give "?,?,?".
     */
    static String placeholders(String[] values) {
        return TextUtils.join(",", Collections.nCopies(values.length, "?"));
    }

    /**
     * One cursor per kind, each with only its own columns, as the adapter tells rows apart by them.
     */
    static class ItemsAtLocationModel extends CursorModel<Cursor> {
        private final String[] locationOids;

        ItemsAtLocationModel(String[] locationOids) {
            this.locationOids = locationOids;
        }

        @Override
        protected String getSql() {
            return "SELECT oid, name FROM locations WHERE oid IN (" + placeholders(locationOids) + ") ORDER BY name";
        }

        @Override
        protected String[] getSqlArgs() {
            return locationOids;
        }

        /**
         * Merged in the order locations, organizations, activities; MergeCursor returns the rows
         * of each cursor in turn, each row with its own cursor's columns. Renaming the activity's
         * name to activity_name keeps its rows apart from location rows, which also have name.
         * Every row comes back at once, whatever more is.
         */
        @Override
        protected Cursor fetch(boolean more) {
            String in = placeholders(locationOids);
            return new MergeCursor(new Cursor[] {query(null),
                    rawQuery("SELECT oid, organization_name FROM organizations WHERE location_oid IN (" + in
                            + ") ORDER BY organization_name"),
                    rawQuery("SELECT oid, name AS activity_name, start_datetime, end_datetime FROM activities"
                            + " WHERE location_oid IN (" + in + ") ORDER BY start_datetime")});
        }

        private Cursor rawQuery(String sql) {
            // Each query has one IN list over the same placeholders, so the same oid array binds
            // all of them.
            return StorageManager.getInstance().getWritableDatabase().getDatabase().rawQuery(sql, locationOids);
        }
    }
}
