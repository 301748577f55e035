/*
 * Stores and reads the user's note and bookmark for any row, identified by its table name and oid.
 * noteFor finds the newest note, editNote shows a dialog that hands the trimmed text to saveNote,
 * and saveNote creates, updates or deletes the note. toggleBookmark flips the bookmark state by
 * deleting or inserting bookmark rows. Every method is static and works on the synced model
 * objects directly.
 */
package com.pelnenix.bearing.client.eventguide.detail;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.pelnenix.bearing.client.model.Bookmark;
import com.pelnenix.bearing.client.model.CompassItem;
import com.pelnenix.bearing.client.model.SyncObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * The user's note (a CompassItem of share type ENTITY) and bookmark (bookmarks row) of a row shown on a
 * detail page, for both detail designs.
 */
public class DetailActions {

    /**
     * Shared WHERE clause; its two placeholders take the table name and the row oid, in that
     * order.
     */
    private static final String ENTITY = "entity_table_name = ? AND entity_record_oid = ?";

    /** The note on the row, or null. */
    public static CompassItem noteFor(String table, String oid) {
        // Newest first by updated_at, so when several notes exist for one row the most recently
        // saved one is returned.
        List<CompassItem> notes = SyncObject.findByCriteria(CompassItem.class, ENTITY + " AND share_type = 'ENTITY'",
                new String[] {table, oid}, "updated_at DESC");
        return notes.isEmpty() ? null : notes.get(0);
    }

    /** A dialog to write the note; saved (empty: deleted) on OK, then afterSave runs. */
    public static void editNote(Context context, final String table, final String oid, final Runnable afterSave) {
        final CompassItem existing = noteFor(table, oid);
        final EditText text = new EditText(context);
        text.setText(existing == null ? "" : existing.getMessage());
        new AlertDialog.Builder(context)
                .setTitle(com.pelnenix.bearing.R.string.detail_page_note_title)
                .setView(text)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Trimmed text, so a note of only spaces counts as empty and deletes the
                        // existing note.
                        saveNote(existing, table, oid, text.getText().toString().trim());
                        afterSave.run();
                    }
                })
                .show();
    }

    public static void saveNote(CompassItem note, String table, String oid, String message) {
        // An empty message removes the note instead of saving a blank one; with no existing note
        // nothing is written.
        if (message.isEmpty()) {
            if (note != null) {
                note.deleteNote();
            }
            return;
        }
        // A new note gets a random oid and is tied to the row with share type ENTITY, which is
        // what noteFor searches for.
        if (note == null) {
            note = new CompassItem();
            note.put("oid", UUID.randomUUID().toString());
            note.put("entity_table_name", table);
            note.put("entity_record_oid", oid);
            note.put("share_type", "ENTITY");
        }
        // Fixed-width, zero-padded, in UTC and with the US locale, so the stored times sort
        // correctly as strings for noteFor's "updated_at DESC" whatever the device's zone or
        // locale.
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        note.put("message", message);
        note.put("updated_at", utc.format(new Date()));
        note.save();
    }

    /** Bookmarks the row, or removes its bookmark; the new state. */
    public static boolean toggleBookmark(String table, String oid) {
        List<Bookmark> bookmarks = Bookmark.bookmarksFor(table, oid);
        // Every bookmark found for the row is deleted, so duplicates are cleared too. Only when
        // none existed is a single new one inserted; one or more existing bookmarks give false.
        for (Bookmark bookmark : bookmarks) {
            bookmark.delete();
        }
        if (!bookmarks.isEmpty()) {
            return false;
        }
        Bookmark bookmark = new Bookmark();
        bookmark.put("oid", UUID.randomUUID().toString());
        bookmark.put("entity_table_name", table);
        bookmark.put("entity_record_oid", oid);
        bookmark.save();
        return true;
    }
}
