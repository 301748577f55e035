/*
 * Loads the user's notes for the notes screen on a background thread, and syncs them with the
 * server first when the user is signed in. loadInBackground calls sync, then reads every stored
 * ENTITY note, newest first, and pairs each one with the search-index title of the entity it is
 * on. sync posts the local notes and the oids listed in deleted_items. Only when the server
 * answers with a result does it clear those deleted_items rows and save each note from the
 * answer's data array. A failed request or a JSON error leaves the local notes and the deletion
 * rows as they were, so the next load sends them again.
 */
package com.pelnenix.bearing.client.eventguide.mynotes.model;

import android.content.ContentValues;
import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.model.CompassItem;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.util.db.StorageManager;
import com.pelnenix.bearing.net.httpclient.CompassHttpClient;
import com.pelnenix.bearing.net.httpclient.CompassHttpResult;
import com.pelnenix.util.CCLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's notes (CompassItems of share type ENTITY), newest first. Signed in, the notes are first
 * synced with the hub: the local notes and the oids deleted here (deleted_items) go up, and the hub's
 * notes after merging (the newer of two wins) come back and are stored.
 */
public class MyNotesAsyncTaskLoader extends AsyncTaskLoader<List<MyNote>> {

    private static final String TAG = MyNotesAsyncTaskLoader.class.getSimpleName();
    /**
     * Selects the notes among compass_items. The upload and the local list both use it, so the two
     * sets match.
     */
    private static final String NOTES = "share_type = 'ENTITY'";
    /**
     * Selects the deletion records of compass items. The same clause picks them for upload and
     * removes them after a successful answer.
     */
    private static final String DELETED = "entity_table_name = 'compass_items'";

    public MyNotesAsyncTaskLoader(Context context) {
        super(context);
    }

    @Override
    protected void onStartLoading() {
        // Loads on every start with no cached result, so each return to the screen syncs and
        // reloads.
        forceLoad();
    }

    @Override
    public List<MyNote> loadInBackground() {
        if (AuthenticationHelper.isAuthenticated()) {
            // Runs before the local read, so the list shows the server's merged notes. When the
            // user is signed out, only local notes are shown.
            sync();
        }
        List<MyNote> notes = new ArrayList<MyNote>();
        for (CompassItem item : SyncObject.findByCriteria(CompassItem.class, NOTES, "updated_at DESC")) {
            // Looks up the name with one query per note. A note whose entity has no index entry
            // gets the empty name.
            notes.add(new MyNote(item, MyNote.nameOf(item.getEntityTableName(), item.getEntityRecordOid())));
        }
        return notes;
    }

    private void sync() {
        String url = new CompassUriBuilder(CompassUriBuilder.UrlType.V3_BASE_URL).appendEncodedPath("api/v3/events")
                .appendPath(Event.getSelectedEventOid()).appendEncodedPath("notes/sync").appendAccessToken().toString();
        try {
            JSONArray local = new JSONArray();
            for (CompassItem item : SyncObject.findByCriteria(CompassItem.class, NOTES, null)) {
                local.put(item.toJSON());
            }
            JSONArray deleted = new JSONArray();
            for (ContentValues row : StorageManager.getInstance().getDatabaseQueryHelper().resultsForQuery(
                    "SELECT entity_record_oid FROM deleted_items WHERE " + DELETED, DBContext.DBContextType.EVENT)) {
                deleted.put(row.getAsString("entity_record_oid"));
            }
            CompassHttpResult answer = CompassHttpClient.getInstance().synchronousPost(url,
                    new JSONObject().put("notes", local).put("deleted", deleted));
            // A missing result means the post failed. Returning here keeps deleted_items, so the
            // deletions go up on the next sync.
            if (answer.getResult() == null) {
                CCLogger.warn(TAG, "sync", "No notes sync, status " + answer.getStatusCode());
                return;
            }
            // Cleared only after the server has taken the deletions. Clearing them before the post
            // would lose them when the request fails.
            StorageManager.getInstance().getWritableDatabase().delete("deleted_items", DELETED, null);
            JSONArray data = new JSONObject(answer.getResult().toString()).getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                CompassItem note = new CompassItem();
                // Builds a fresh CompassItem from each returned entry and saves it, so the list
                // read afterwards reflects the server's copy.
                note.updateFromJSON(data.getJSONObject(i));
                note.save();
            }
        } catch (JSONException e) {
            // A JSON error stops the sync at that point. Notes already saved stay, and the local
            // list still loads.
            CCLogger.warn(TAG, "sync", e.getMessage());
        }
    }
}
