/*
 * Serves one event's local SQLite tables and generated schedule views as a read-only Android
 * content provider, and builds the content URIs used to reach them. Every URI carries the event
 * oid as its first path segment. query matches the rest of the path with a static UriMatcher and
 * hands off to a per-table helper. Most helpers end in handleQuery, which runs only when that oid
 * equals the event whose database StorageManager reports as open. Schedule-date URIs get a grouped
 * query that labels and orders dates instead. Several helpers register their cursor for change
 * notifications, which notifyForUri fires, adding an activity-tracks notification when group
 * restrictions change.
 */
package com.pelnenix.bearing.client.util.db;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.eventguide.schedule.schema.IGeneratedScheduleView;
import com.pelnenix.bearing.client.eventguide.schedule.schema.VActivitiesSchema;
import com.pelnenix.bearing.client.eventguide.schedule.schema.VMyScheduleSchema;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.client.util.db.database.SQLiteQueryBuilderHolder;
import com.pelnenix.util.CCLogger;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * insert, update and delete change nothing, so this provider only serves reads through query.
 */
public class EventContentProvider extends ContentProvider {
    /**
     * Built once in the static block below and used by both query and notifyForUri; patterns are
     * matched against the path after the authority.
     */
    private static final UriMatcher uriMatcher;

    /**
     * query and notifyForUri switch on these codes; codes with no case there, such as ORG_BASE or
     * PAGE_ID, reach query's default branch and yield a null cursor.
     */
    private static final int ORG_BASE = 1;
    private static final int ORG_ID = 2;

    private static final int ACT_BASE = 3;
    private static final int ACT_ID = 4;

    private static final int PEOPLE_BASE = 5;
    private static final int PEOPLE_ID = 6;

    private static final int PAGE_BASE = 7;
    private static final int PAGE_ID = 8;

    private static final int MAP_BASE = 12;
    private static final int MAP_ID = 11;

    private static final int LOC_ID = 10;

    private static final int ATTENDEE_BASE = 14;
    private static final int ATTENDEE_ID = 13;

    private static final int ATTENDEE_GH = 200;

    private static final int GROUP_RESTRICTIONS = 16;

    private static final int TRANSLATIONS = 17;

    private static final int ENTITY_POLICIES = 18;
    private static final int ENTITY_POLICY_MEMBERSHIPS = 19;

    private static final int NOTIFICATIONS = 20;

    private static final int SOCIALWALL_ITEMS = 21;

    private static final int CONTACTS = 22;

    private static final int COMPASS_ITEMS = 23;
    /**
     * Path types whose changes also concern the activity-tracks view; notifyForUri checks the type
     * it matched against this array.
     */
    public static final String[] activityTracksTypes = {"group-restrictions", "schedule-items", "activities"};

    // Content authority for event URIs
    public static final String AUTHORITY = EventContentProvider.getAuthority();
    /**
     * Shared by both schedule-items patterns, with or without a trailing segment;
     * handleScheduleItems does not read that segment, so both run the same schedule_items query.
     */
    private static final int TABLE_MATCH = 15;
    private static final String TAG = EventContentProvider.class.getSimpleName();

    /**
     * Codes for the generated-schema views; ACTIVITY_TRACK_BASE and MY_SCHEDULE_BASE each cover a
     * bare pattern and one with an extra segment.
     */
    private static final int CUSTOM_LIST_BASE = 100;
    private static final int MULTI_LEVEL_BASE = 200;
    private static final int MAP_LOCATIONS = 300;
    private static final int ACTIVITY_TRACK_BASE = 400;
    private static final int SCHEDULE_DATES_BASE = 500;
    private static final int MY_SCHEDULE_BASE = 600;
    private static final int MY_SCHEDULE_DATES_BASE = 700;
    private static final int BASE = 1000;

    static {
        // AUTHORITY is declared above this block and static initializers run in source order, so
        // it is already set when the patterns below are registered. NO_MATCH makes match return -1
        // for unknown paths, which query sends to its default branch.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        // entity list URIs
        uriMatcher.addURI(AUTHORITY, "*/organizations", ORG_BASE);
        uriMatcher.addURI(AUTHORITY, "*/activities", ACT_BASE);
        uriMatcher.addURI(AUTHORITY, "*/people", PEOPLE_BASE);
        uriMatcher.addURI(AUTHORITY, "*/pages", PAGE_BASE);
        uriMatcher.addURI(AUTHORITY, "*/maps", MAP_BASE);
        uriMatcher.addURI(AUTHORITY, "*/attendees", ATTENDEE_BASE);
        uriMatcher.addURI(AUTHORITY, "*/group-restrictions", GROUP_RESTRICTIONS);
        uriMatcher.addURI(AUTHORITY, "*/translations", TRANSLATIONS);
        uriMatcher.addURI(AUTHORITY, "*/entity-policies", ENTITY_POLICIES);
        uriMatcher.addURI(AUTHORITY, "*/entity-policy-memberships", ENTITY_POLICY_MEMBERSHIPS);
        uriMatcher.addURI(AUTHORITY, "*/notifications", NOTIFICATIONS);
        uriMatcher.addURI(AUTHORITY, "*/socialwall_items", SOCIALWALL_ITEMS);
        uriMatcher.addURI(AUTHORITY, "*/contacts", CONTACTS);
        uriMatcher.addURI(AUTHORITY, "*/compass-items", COMPASS_ITEMS);

        // The leading * stands for the event oid and each * matches exactly one segment, so these
        // patterns need three segments, for example E1/people/P7.
        uriMatcher.addURI(AUTHORITY, "*/organizations/*", ORG_ID);
        uriMatcher.addURI(AUTHORITY, "*/activities/*", ACT_ID);
        uriMatcher.addURI(AUTHORITY, "*/people/*", PEOPLE_ID);
        uriMatcher.addURI(AUTHORITY, "*/pages/*", PAGE_ID);
        uriMatcher.addURI(AUTHORITY, "*/maps/*", MAP_ID);
        uriMatcher.addURI(AUTHORITY, "*/locations/*", LOC_ID);
        uriMatcher.addURI(AUTHORITY, "*/attendees/*", ATTENDEE_ID);

        uriMatcher.addURI(AUTHORITY, "*/multi-level-lists", ATTENDEE_GH);

        // generated-schemas URIs
        uriMatcher.addURI(AUTHORITY, "*/activity-tracks", ACTIVITY_TRACK_BASE);
        // The list and id forms share one code; handleTracks ignores the extra segment and queries
        // the whole activities schema view.
        uriMatcher.addURI(AUTHORITY, "*/activity-tracks/*", ACTIVITY_TRACK_BASE);
        uriMatcher.addURI(AUTHORITY, "*/schedule_dates", SCHEDULE_DATES_BASE);
        uriMatcher.addURI(AUTHORITY, "*/schedule-items", TABLE_MATCH);
        uriMatcher.addURI(AUTHORITY, "*/schedule-items/*", TABLE_MATCH);
        uriMatcher.addURI(AUTHORITY, "*/my-schedule", MY_SCHEDULE_BASE);
        uriMatcher.addURI(AUTHORITY, "*/my-schedule/*", MY_SCHEDULE_BASE);
        uriMatcher.addURI(AUTHORITY, "*/my_schedule_dates", MY_SCHEDULE_DATES_BASE);
        uriMatcher.addURI(AUTHORITY, "*/custom-lists", CUSTOM_LIST_BASE);
        uriMatcher.addURI(AUTHORITY, "*/multi-level-lists/*", MULTI_LEVEL_BASE);
        uriMatcher.addURI(AUTHORITY, "*/custom-lists/*", CUSTOM_LIST_BASE);
        uriMatcher.addURI(AUTHORITY, "*/map*/locations*/", MAP_LOCATIONS);

        uriMatcher.addURI(AUTHORITY, "*/", BASE);
    }

    /**
     * Joins a fixed prefix with the .event.provider suffix; each call returns the same string,
     * which AUTHORITY keeps.
     */
    private static String getAuthority() {
        final StringBuilder authority = new StringBuilder("com.pelnenix.appvCT0xJrfV3");
        authority.append(".event.provider");
        return authority.toString();
    }

    @Override
    public boolean onCreate() {
        // Returning true reports a successful start; no database is opened here because each query
        // fetches it from StorageManager when it runs.
        return true;
    }

    /**
     * Returns null for unmatched paths and whenever the URI's event is not the one whose database
     * is open, so callers must handle a null cursor. The URI needs at least one path segment,
     * because its first segment is read as the event oid before matching.
     */
    @Override
    public Cursor query(final Uri uri, final String[] projection, final String selection,
            final String[] selectionArgs, final String sortOrder) {
        Cursor cursor = null;
        final List<String> paths = uri.getPathSegments();
        final String eventOid = paths.get(0);

        String queryId = null;
        IGeneratedScheduleView view = null;
        switch (uriMatcher.match(uri)) {
            case ACT_BASE:
                cursor = handleActivity(eventOid, projection, selection, selectionArgs, sortOrder);
                break;
            case TABLE_MATCH:
                cursor = handleScheduleItems(eventOid, projection, selection, selectionArgs, sortOrder);
                break;
            // This case has no break: it sets the activities view and its pk column, then falls
            // through to the shared call. MY_SCHEDULE_DATES_BASE enters with both still null,
            // which handleScheduleDates turns into the my-schedule view and rowid.
            case SCHEDULE_DATES_BASE:
                view = new VActivitiesSchema();
                queryId = "pk";
            case MY_SCHEDULE_DATES_BASE:
                // Here selectionArgs carry the event start and end dates rather than values for a
                // selection, and the selection string is not passed on.
                cursor = handleScheduleDates(view, queryId, eventOid, selectionArgs);
                break;
            case NOTIFICATIONS:
                cursor = queryNotifications(uri, eventOid, projection, selection, selectionArgs, sortOrder);
                break;
            case SOCIALWALL_ITEMS:
                cursor = querySocialWallItems(uri, eventOid, projection, selection, selectionArgs, sortOrder);
                break;
            case CONTACTS:
                cursor = queryContacts(uri, eventOid, projection, selection, selectionArgs, sortOrder);
                break;
            case COMPASS_ITEMS:
                cursor = queryCompassItems(uri, eventOid, projection, selection, selectionArgs, sortOrder);
                break;
            case ACTIVITY_TRACK_BASE:
                final IGeneratedScheduleView v = new VActivitiesSchema();
                cursor = handleTracks(
                    eventOid,
                    v.getTableName(),
                    projection,
                    selection,
                    selectionArgs,
                    sortOrder);
                // Registering the request URI lets a notifyChange on it, such as the
                // activity-tracks one sent by notifyForUri, tell observers of this cursor to
                // reload.
                if (cursor != null) {
                    cursor.setNotificationUri(getContext().getContentResolver(), uri);
                }
                break;
            case MY_SCHEDULE_BASE:
                cursor = handleMySchedule(eventOid, projection, selection, selectionArgs, sortOrder);
                break;
            default: {
                //Query implementation not defined, if we reached this statement
                //we have to ignore it.
                CCLogger.warn(TAG, "query: ", "implementation not defined and will be ignored.  uri=" + uri);
                break;
            }
        }
        return cursor;
    }

    /**
     * Runs one query on a single table or view, but only when currentEventOid equals the oid
     * StorageManager gives for the open event database; otherwise it returns null without touching
     * the database. For example, a URI for event E2 while E1's database is open yields null. A
     * null currentEventOid throws, because equals is called on it.
     */
    private Cursor handleQuery(String currentEventOid,
            final String uriTable,
            final String[] projection,
            final String whereClause,
            final String[] whereArgs,
            final String groupBy,
            final String having,
            final String sortOrder,
            final String limit) {
        Cursor cursor = null;
        final String eventOid = StorageManager.getEventDatabaseOid();
        if (currentEventOid.equals(eventOid)) {
            final SQLiteQueryBuilderHolder builder =
                StorageManager.getInstance().getWritableDatabase().getSQLiteQueryBuilder();
            // The table is set on every call, so the builder always queries the uriTable this
            // caller passed.
            builder.setTables(uriTable);
            cursor = builder.query(
                projection,
                whereClause,
                whereArgs,
                groupBy,
                having,
                sortOrder,
                limit);
        }
        return cursor;
    }

    private Cursor handleTracks(
            final String eventOid,
            final String uriTable,
            final String[] projection,
            final String whereClause,
            final String[] whereArgs,
            final String sortOrder) {
        // Grouping by oid returns one row per distinct oid value in the view.
        return handleQuery(eventOid, uriTable, projection, whereClause, whereArgs, "oid", null, sortOrder, null);
    }

    private Cursor handleActivity(final String eventOid, final String[] projection, final String selection,
            final String[] selectionArgs, final String sortOrder) {
        final String table = "activities";
        return handleQuery(eventOid, table, projection, selection, selectionArgs, null, null, sortOrder, null);
    }

    private Cursor handleScheduleItems(final String eventOid, final String[] projection, final String selection,
            final String[] selectionArgs, final String sortOrder) {
        final String table = "schedule_items";
        return handleQuery(eventOid, table, projection, selection, selectionArgs, null, null, sortOrder, null);
    }

    /**
     * Limits the my-schedule view to rows whose invitation ident is null or equals the current
     * user's ident, ANDed with any caller selection. For selection "day = ?" with args ["3"], the
     * query runs "( day = ? ) AND ( my_invitation_ident IS NULL OR my_invitation_ident = ? )" with
     * args ["3", ident]. Another event's oid yields null.
     */
    private Cursor handleMySchedule(final String eventOid, final String[] projection, final String selection,
            final String[] selectionArgs, final String sortOrder) {
        final String eventOIDInDatabase = StorageManager.getEventDatabaseOid();

        Cursor cursor = null;
        if (eventOid.equals(eventOIDInDatabase)) {

            final IGeneratedScheduleView view = new VMyScheduleSchema();
            final String myInvitationColumn = "my_invitation_ident";
            final String columnPredicate =
                "( " + myInvitationColumn + " IS NULL OR " + myInvitationColumn + " = ? )";
            final String whereClause =
                TextUtils.isEmpty(selection) ? columnPredicate : "( " + selection + " ) AND " + columnPredicate;

            final String[] whereArgs;
            final String currentIdent = User.getInstance().getIdent();
            // The user's ident is always the last argument, matching the placeholder that comes
            // last in whereClause.
            if (selectionArgs == null) {
                whereArgs = new String[] { currentIdent };
            } else {
                final List<String> selectionArgsList = new ArrayList<String>(Arrays.asList(selectionArgs));
                selectionArgsList.add(User.getInstance().getIdent());
                // The list is one element longer than selectionArgs, so toArray allocates a new
                // array instead of writing into the caller's.
                whereArgs = selectionArgsList.toArray(selectionArgs);
            }

            cursor = handleQuery(
                eventOid,
                view.getTableName(),
                projection,
                whereClause,
                whereArgs,
                null,
                null,
                sortOrder,
                null);
        }
        return cursor;
    }

    /**
     * Query for cursor based on schedule dates.
     * Dates before the event start date are labelled with the "before event" resource text and
     * dates after the event end date with the "after event" resource text.
     * 
     * @param view {IGeneratedScheduleView} generated schedule view (table); my schedule when null
     * @param queryId {String} id to use for the query
     * @param currentEventOid {String} oid of the queried event
     * @param eventDates {String[]} first two strings are the start and end event
     * date.
     * @return cursor of grouped dates, or null
     */
    private Cursor handleScheduleDates(IGeneratedScheduleView view, final String queryId,
            final String currentEventOid,
            final String[] eventDates) {

        String localQueryId = queryId;
        IGeneratedScheduleView localView = view;

        // A null view means the my-schedule dates URI, whose rows are identified by rowid rather
        // than pk.
        if (localView == null) {
            localView = new VMyScheduleSchema();
            localQueryId = "rowid";
        }

        final String eventOid = StorageManager.getEventDatabaseOid();
        // Exactly two dates are required; a null array, any other count or another event's oid
        // makes the method return null, and so do empty dates.
        if (currentEventOid.equals(eventOid) && eventDates != null && eventDates.length == 2) {

            final String eventStartDate = eventDates[0];
            final String eventEndDate = eventDates[1];

            if (!TextUtils.isEmpty(eventStartDate) && !TextUtils.isEmpty(eventEndDate)) {
                final String displayTextColumn = "display_text";
                final SQLiteQueryBuilderHolder builder =
                    StorageManager.getInstance().getWritableDatabase().getSQLiteQueryBuilder();

                final Map<String, String> projectionMap = new HashMap<String, String>();

                // Single quotes are doubled because the labels are embedded as SQL string literals
                // rather than bound arguments, so a label such as it's becomes it''s.
                final String pre =
                    ApplicationDelegate.getContext().getResources().getString(
                        R.string.schedule_schedule_before_event).replace("'", "''");
                final String post =
                    ApplicationDelegate.getContext().getResources().getString(
                        R.string.schedule_schedule_after_event).replace("'", "''");

                // Each row's display_text is the before label when start_datetime is below the
                // quoted start date, the after label when above the end date, and otherwise
                // strftime's year, month, day and weekday digit separated by spaces, in the form
                // YYYY MM DD w.
                final StringBuilder displayText = new StringBuilder("CASE  WHEN ");
                displayText.append("start_datetime");
                displayText.append(" < '");
                displayText.append(eventStartDate.replace("'", "''"));
                displayText.append("' THEN '");
                displayText.append(pre);
                displayText.append("' WHEN ");
                displayText.append("start_datetime");
                displayText.append(" > '");
                displayText.append(eventEndDate.replace("'", "''"));
                displayText.append("' THEN '");
                displayText.append(post);
                displayText.append("' ELSE strftime('%Y %m %d %w', ");
                displayText.append("start_datetime");
                displayText.append(") END AS ");
                displayText.append(displayTextColumn);
                projectionMap.put(displayTextColumn, displayText.toString());

                // MIN over each group gives every label row one _id, the smallest pk or rowid
                // among its rows; Android cursor adapters require a column named _id.
                final StringBuilder idText = new StringBuilder("MIN(");
                idText.append(localQueryId);
                idText.append(") AS ");
                idText.append("_id");
                projectionMap.put("_id", idText.toString());

                builder.setProjectionMap(projectionMap);
                final String table = localView.getTableName();
                builder.setTables(table);

                // Puts the before label first (0), date groups next (1) and the after label last
                // (2). Within the date groups, ascending display_text is chronological because
                // strftime zero-pads year, month and day and puts the most significant part first.
                final StringBuilder orderBy = new StringBuilder("CASE WHEN ");
                orderBy.append(displayTextColumn);
                orderBy.append(" = '");
                orderBy.append(pre);
                orderBy.append("' THEN 0 WHEN ");
                orderBy.append(displayTextColumn);
                orderBy.append(" = '");
                orderBy.append(post);
                orderBy.append("' THEN 2 ELSE 1 END, ");
                orderBy.append(displayTextColumn);
                orderBy.append(" asc");

                // Grouping by display_text yields one row per distinct label, so all rows before
                // the event collapse into a single row, and likewise all rows after it; the
                // projection map supplies the display_text and _id expressions.
                return builder.query(
                        null,
                        null,
                        null,
                        displayTextColumn,
                        null,
                        orderBy.toString());
            }
        }
        return null;
    }

    /**
     * A plain query on the notifications table, plus registration of the request URI so that a
     * notifyChange on it makes the cursor reload; social wall items, contacts and compass items
     * below follow the same pattern.
     */
    private Cursor queryNotifications(final Uri uri, final String eventOid, final String[] projection,
            final String selection, final String[] selectionArgs, final String sortOrder) {
        final String table = "notifications";
        final Cursor cursor =
            handleQuery(
                eventOid,
                table,
                projection,
                selection,
                selectionArgs,
                null,
                null,
                sortOrder,
                null);

        // handleQuery returns null for another event's oid, so registration is skipped then.
        if (cursor != null) {
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }

        return cursor;
    }

    private Cursor querySocialWallItems(final Uri uri, final String eventOid,
            final String[] projection, final String selection,
            final String[] selectionArgs, final String sortOrder) {
        final String table = "socialwall_items";
        final Cursor cursor =
            handleQuery(
                eventOid,
                table,
                projection,
                selection,
                selectionArgs,
                null,
                null,
                sortOrder,
                null);

        // Without this registration the cursor would not reload when notifyChange is sent for this
        // URI.
        if (cursor != null) {
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }

        return cursor;
    }

    private Cursor queryContacts(final Uri uri, final String eventOid, final String[] projection,
            final String selection, final String[] selectionArgs, final String sortOrder) {
        final String table = "contacts";
        final Cursor cursor =
            handleQuery(
                eventOid,
                table,
                projection,
                selection,
                selectionArgs,
                null,
                null,
                sortOrder,
                null);

        // Same null check as the other notifying queries, since handleQuery can return null.
        if (cursor != null) {
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }

        return cursor;
    }

    private Cursor queryCompassItems(final Uri uri, final String eventOid, final String[] projection,
            final String selection, final String[] selectionArgs, final String sortOrder) {
        final String table = "compass_items";
        final Cursor cursor =
            handleQuery(
                eventOid,
                table,
                projection,
                selection,
                selectionArgs,
                null,
                null,
                sortOrder,
                null);

        // Registers against the exact request URI that the caller queried.
        if (cursor != null) {
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }

        return cursor;
    }

    /**
     * Looks only at the second path segment and not at uriMatcher: custom-lists, locations and
     * maps give directory types, and every other path, including one with fewer than two segments,
     * gives null. For a maps path whose fifth segment is locations, such as
     * E1/maps/M1/floor/locations, the locations type is returned instead.
     */
    @Override
    public String getType(final Uri uri) {
        String contentType = null;
        final List<String> paths = uri.getPathSegments();
        if (paths != null && paths.size() >= 2) {
            final Object path = paths.get(1);
            final String authority = EventContentProvider.getAuthority();

            if ("custom-lists".equals(path)) {
                // Custom list path
                contentType = "vnd.android.cursor.dir/" + authority + ".custom-lists";
            } else if ("locations".equals(path)) {
                //location path
                contentType = "vnd.android.cursor.dir/" + authority + ".locations";
            } else if ("maps".equals(path)) {
                // Map path
                if ((paths.size() >= 5) && "locations".equals(paths.get(4))) {
                    // Get locations for specified map path
                    contentType = "vnd.android.cursor.dir/" + authority + ".locations";
                } else {
                    contentType = "vnd.android.cursor.dir/" + authority + ".maps";
                }
            }
        }

        return contentType;
    }

    /**
     * Returns null without storing anything; delete and update likewise report zero rows changed.
     */
    @Override
    public Uri insert(final Uri uri, final ContentValues values) {
        return null;
    }

    @Override
    public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(final Uri uri, final ContentValues values, final String selection,
            final String[] selectionArgs) {
        return 0;
    }

    /**
     * Starts a content URI with this provider's authority and the event oid as the first segment,
     * the segment query later reads back as the oid.
     */
    private static Uri.Builder getBaseAuthority(final String eventOid) {
        final Uri.Builder builder = new Uri.Builder();
        builder.scheme(ContentResolver.SCHEME_CONTENT);
        builder.authority(getAuthority());
        builder.appendPath(eventOid);
        return builder;
    }

    /**
     * Build a url content uri for a list of entities
     * 
     * @param event Event
     * @param type
     * @return uri builder for the list
     */
    public static Uri.Builder buildListUri(final Event event, final String type) {
        return buildBasicList(event, type);
    }

    /**
     * Build a url content uri for a singleton or get an entity.
     * 
     * @param e Event
     * @param type
     * @return uri builder for querying
     */
    public static Uri.Builder buildEntityUri(final Event e, final String type) {
        // A null event passes a null oid on, which buildBasicList treats as empty and answers with
        // a bare builder.
        return buildEntityUri(e != null ? e.getOid() : null, type);
    }

    /**
     * Build a URL content uri for a singleton or get an entity
     * 
     * @param eventOid OID to event
     * @param type
     * @return uri builder for querying
     */
    public static Uri.Builder buildEntityUri(final String eventOid, final String type) {
        // Builds the same URI as buildListUri; any entity id has to be appended to the returned
        // builder.
        return buildBasicList(eventOid, type);
    }

    private static Uri.Builder buildBasicList(final Event e, final String type) {
        // A null event yields an empty builder with no scheme or authority.
        return e == null ? new Uri.Builder() : buildBasicList(e.getOid(), type);
    }

    private static Uri.Builder buildBasicList(final String eventOid, final String type) {
        final Uri.Builder builder;
        if (TextUtils.isEmpty(eventOid)) {
            builder = new Uri.Builder();
        } else {
            builder = getBaseAuthority(eventOid);
            builder.appendPath(type);
        }
        return builder;
    }

    /**
     * Notifies observers of uri first. If uri then matches a type listed in activityTracksTypes,
     * it also notifies the activity-tracks list URI for event e, because cursors from that view
     * are registered on their own URI. The switch maps only GROUP_RESTRICTIONS to a type, so every
     * other URI gets just the first notification.
     */
    public static void notifyForUri(
            final Uri uri,
            final Event e,
            final ContentResolver resolver) {
        resolver.notifyChange(uri, null);

        String type = null;
        switch (uriMatcher.match(uri)) {
            case GROUP_RESTRICTIONS:
                type = "group-restrictions";
                break;
        }

        // When no case matched, type is null, which the array never contains, so the second
        // notification is skipped.
        if (Lists.newArrayList(activityTracksTypes).contains(type)) {
            resolver.notifyChange(buildListUri(e, "activity-tracks").build(), null);
        }
    }
}
