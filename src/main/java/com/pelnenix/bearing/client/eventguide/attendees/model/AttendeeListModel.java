package com.pelnenix.bearing.client.eventguide.attendees.model;

import android.database.Cursor;
import android.text.TextUtils;

import com.pelnenix.bearing.client.eventguide.list.loader.PagedListLoader;
import com.pelnenix.bearing.client.model.Attendee;
import com.pelnenix.bearing.client.model.SyncObject;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Attendees a page at a time, as JSON rows {"oid", "ordered_display_name", "job_title", "organization_name"},
 * in sections by the first letter of the name. Subclasses give the SQL, which selects those columns.
 */
public abstract class AttendeeListModel extends PagedListLoader.PagedModel<JSONObject> {

    /**
     * Every row must hold all four columns, or getColumnIndexOrThrow throws.
     */
    private static final String[] COLUMNS = {"oid", "ordered_display_name", "job_title", "organization_name"};

    @Override
    protected String sectionForRow(Cursor row) {
        String name = row.getString(row.getColumnIndexOrThrow("ordered_display_name"));
        // The first character is upper-cased in the default locale: "anna" goes under "A". A null
        // or empty name goes under the section "".
        return TextUtils.isEmpty(name) ? "" : name.substring(0, 1).toUpperCase(Locale.getDefault());
    }

    @Override
    protected JSONObject itemForRow(Cursor row) {
        JSONObject json = new JSONObject();
        try {
            for (String column : COLUMNS) {
                json.put(column, row.getString(row.getColumnIndexOrThrow(column)));
            }
        } catch (JSONException e) {
            // Fixed names and string values give put nothing to reject, so a failure here is
            // rethrown unchecked.
            throw new IllegalStateException(e);
        }
        return json;
    }

    /** The attendee of the row at the position; null for a header. */
    public Attendee getAttendee(int position) {
        Object item = getItem(position);
        // Header rows are not JSONObject items and give null. The result is also null when no
        // stored attendee has the oid.
        return item instanceof JSONObject ? SyncObject.findFirstByOid(Attendee.class, ((JSONObject) item).optString("oid")) : null;
    }

    /** The row shows a name and neither job title nor organization. */
    public boolean hasNameOnly(int position) {
        Object item = getItem(position);
        // put drops a key whose value is null, and optString then gives "", so a null column
        // counts as empty.
        return item instanceof JSONObject && ((JSONObject) item).optString("job_title").isEmpty()
                && ((JSONObject) item).optString("organization_name").isEmpty();
    }
}
