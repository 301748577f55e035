package com.pelnenix.bearing.client.maps.model.location;

import android.content.ContentValues;
import android.content.res.Resources;

import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.util.date.DateUtility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Makes the map's markers from query rows (one row per location and thing at it: location_oid,
 * name, latitude, longitude; table_name, oid, entity_name, start_datetime, end_datetime of the
 * thing, null where the location has none): one BaseLocation per location, and locations at the
 * same spot merged into one.
 */
public class LocationWrapperFactory {

    /**
     * Rows need non-null latitude and longitude, because the constructor unboxes them. The map
     * query keeps out rows without them.
     */
    public static BaseLocation[] wrap(Resources resources, List<ContentValues> rows) {
        LinkedHashMap<String, BaseLocation> locations = new LinkedHashMap<>();
        for (ContentValues row : rows) {
            // Rows of one location need not be adjacent; they are grouped by location_oid wherever
            // they appear.
            BaseLocation location = locations.get(row.getAsString("location_oid"));
            if (location == null) {
                location = new BaseLocation(resources, row);
                locations.put(location.getLocationOid(), location);
            }
            // A row with a null oid is the location alone from the left join. It creates the
            // marker but adds no thing.
            if (row.getAsString("oid") != null) {
                location.things.add(row);
            }
        }
        LinkedHashMap<String, BaseLocation> spots = new LinkedHashMap<>();
        for (BaseLocation location : locations.values()) {
            // Spots are keyed by the exact coordinate text, for example "48.1,11.5". Locations
            // differing in any digit stay separate.
            String spot = location.latitude + "," + location.longitude;
            if (spots.containsKey(spot)) {
                // A later location at the same spot is hung on the first one; its things stay on
                // it and are not added to the first's list.
                spots.get(spot).merged.add(location);
            } else {
                spots.put(spot, location);
            }
        }
        return spots.values().toArray(new BaseLocation[0]);
    }

    /**
     * A marker: a location and the sessions and exhibitors there, or a cluster of locations.
     * With one thing the marker speaks of that thing; otherwise of the location.
     */
    public static class BaseLocation {
        private final Resources resources;
        private final ContentValues location;
        final double latitude;
        final double longitude;
        final List<ContentValues> things = new ArrayList<>();
        final List<BaseLocation> merged = new ArrayList<>();

        BaseLocation(Resources resources, ContentValues row) {
            this.resources = resources;
            location = row;
            latitude = row.getAsDouble("latitude");
            longitude = row.getAsDouble("longitude");
            // merged always holds the location itself, so a size of 1 means no merge and the tally
            // counts it too.
            merged.add(this);
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public boolean hasMergedLocations() {
            return merged.size() > 1;
        }

        public String tallyMergedLocations() {
            // For example, three locations at one spot give the plural form for 3.
            return resources.getQuantityString(R.plurals.map_merged_locations, merged.size(), merged.size());
        }

        public Collection<String> getMergedLocationOids() {
            List<String> oids = new ArrayList<>();
            for (BaseLocation location : merged) {
                oids.add(location.getLocationOid());
            }
            return oids;
        }

        public boolean hasManyThings() {
            // This is true for zero things as well as for two or more. shouldUseListUrl is true
            // only for two or more.
            return things.size() != 1;
        }

        public boolean shouldUseListUrl() {
            return things.size() > 1;
        }

        public String getName() {
            return location.getAsString("name");
        }

        public String getLocationOid() {
            return location.getAsString("location_oid");
        }

        /** Empty when nothing is at the location. */
        public String tallyThingsAtLocation() {
            return things.isEmpty() ? "" : resources.getQuantityString(R.plurals.map_things_at_location, things.size(), things.size());
        }

        private ContentValues thing() {
            // With 0 or 2+ things this is null, and the getters below fall back to the location
            // itself.
            return things.size() == 1 ? things.get(0) : null;
        }

        public String getEntityName() {
            return thing() == null ? getName() : thing().getAsString("entity_name");
        }

        /** Null unless the one thing is a session. */
        public String getStartEndDate() {
            ContentValues thing = thing();
            // Organization rows carry NULL start_datetime from the query, so only a session gets a
            // date.
            return thing == null || thing.getAsString("start_datetime") == null ? null
                    : DateUtility.formatDisplayableStartAndEndDate(thing.getAsString("start_datetime"), thing.getAsString("end_datetime"));
        }

        public String getEntityTableName() {
            // "locations" is the table of the location itself, used when there is no single thing.
            return thing() == null ? "locations" : thing().getAsString("table_name");
        }

        public String getEntityOid() {
            return thing() == null ? getLocationOid() : thing().getAsString("oid");
        }
    }
}
