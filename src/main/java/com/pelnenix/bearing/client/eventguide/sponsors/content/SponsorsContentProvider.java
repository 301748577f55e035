/*
 * Serves a query-only list of sponsor organizations from the event database, each with its
 * sponsorship level, location name and main image URL. The query joins organizations to levels,
 * locations, image assets and a per-organization group-access summary. It keeps only sponsors
 * whose group restrictions allow them. Inserts, updates and deletes change nothing and return null
 * or 0.
 */
package com.pelnenix.bearing.client.eventguide.sponsors.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.pelnenix.bearing.client.util.db.StorageManager;
import com.pelnenix.bearing.client.util.db.database.SQLiteQueryBuilderHolder;

import java.util.HashMap;
import java.util.Map;

public class SponsorsContentProvider extends ContentProvider {
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        uriMatcher.addURI("com.pelnenix.appvCT0xJrfV3.sponsors.provider", "sponsors", 0);
    }

    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Stays null when no writable database is open.
        Cursor response = null;
        if(StorageManager.getInstance().getWritableDatabase() != null) {
            SQLiteQueryBuilderHolder builder = StorageManager.getInstance().getWritableDatabase().getSQLiteQueryBuilder();
            // Callers name columns by the keys here, such as "o.pk", and the builder substitutes
            // the aliased expression, so results carry _id, oid, asset_url, organization_name,
            // location_name and sponsorship_level.
            Map<String, String> columnMap = new HashMap();
            columnMap.put("o.pk", "o.pk AS _id");
            columnMap.put("o.oid", "o.oid AS oid");
            columnMap.put("a.asset_url", "a.asset_url AS asset_url");
            columnMap.put("o.organization_name", "o.organization_name AS organization_name");
            // Prefers the linked location's name, then the organization's own location_name, then
            // an empty string, so location_name is never null.
            columnMap.put("COALESCE(l.name, IFNULL(o.location_name,''))", "COALESCE(l.name, IFNULL(o.location_name,'')) AS location_name");
            columnMap.put("s.name", "s.name AS sponsorship_level");

            builder.setProjectionMap(columnMap);
            
            builder.setTables("organizations o LEFT OUTER JOIN sponsorship_levels s ON o.sponsorship_level_oid = s.oid LEFT OUTER JOIN locations l ON o.location_oid = l.oid LEFT OUTER JOIN assets a ON a.entity_table_name = 'organizations' AND a.entity_record_oid  = o.oid AND a.asset_type = 'IMAGE_MAIN'  LEFT OUTER JOIN ( SELECT entity_record_oid, COUNT(g.oid) > 0 AS accessible FROM group_restrictions gr LEFT JOIN user_groups g ON (gr.group_oid = g.oid) WHERE entity_table_name = 'organizations' GROUP BY gr.entity_record_oid ) gr ON o.oid = gr.entity_record_oid");

            // Organizations with no group restriction rows get NULL from the subquery and stay
            // visible; restricted ones stay only when some restriction's group matched a
            // user_groups row.
            builder.appendWhere("(gr.accessible IS NULL OR gr.accessible = 1)");
            // Accepts several encodings of true for is_sponsor.
            builder.appendWhere(" AND o.is_sponsor IN ('y', '1', 't')");

            response = builder.query(projection, selection, selectionArgs, null, null, sortOrder);
        }
        return response;
    }

    @Override
    public String getType(Uri uri) {
        return "sponsor";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    public static Uri getUri()
    {
        // Matches the authority and path registered with the matcher above.
        return Uri.parse("content://com.pelnenix.appvCT0xJrfV3.sponsors.provider/sponsors");
    }
}
