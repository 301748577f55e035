/*
 * Lists the event packages bundled as asset folders and installs them one at a time. Each next()
 * call reads one package's event.json row and event.sql script. Unless that event's database file
 * already exists, it writes the row into the app database's events table and builds the event
 * database from the script. Callers check isEmpty or getCount and call next at most that many
 * times, because the shared index only grows and packages.get throws past the end. Progress,
 * completion and errors go to the delegate passed to next.
 */
package com.pelnenix.bearing.client.util.db.unpack;

import android.content.ContentValues;
import android.content.res.AssetManager;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.util.db.AppContentProvider;
import com.pelnenix.bearing.client.util.db.DatabaseHelper;
import com.pelnenix.bearing.client.util.db.StorageManager;
import com.pelnenix.bearing.client.util.db.database.SQLiteDatabaseHolder;
import com.pelnenix.net.ILongRunningProcessDelegate;
import com.pelnenix.util.CCLogger;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The event packages bundled in assets/events/<eventOid>/ (event.json: the event's row of the app
 * database's events table; event.sql: the event database), unpacked one per next() call.
 */
public class BundledEventUnpacker {
    private static final String TAG = BundledEventUnpacker.class.getSimpleName();
    private static final String EVENTS_FOLDER = "events";

    private final AssetManager assets = ApplicationDelegate.getContext().getAssets();
    private final List<String> packages = new ArrayList<String>();
    /**
     * Index of the package the next call unpacks; it moves on even when that package fails, so a
     * failing package is skipped rather than retried.
     */
    private int next;

    /** Robolectric's AssetManager lists the files under the folder ("E1/event.json"), Android its children. */
    public BundledEventUnpacker() {
        try {
            for (String entry : assets.list(EVENTS_FOLDER)) {
                // Keeping the part before the first slash handles both listings: "E1/event.json"
                // and "E1" both give "E1", and the contains check drops the duplicates the first
                // form produces.
                String folder = entry.split("/")[0];
                if (!packages.contains(folder)) {
                    packages.add(folder);
                }
            }
        } catch (IOException e) {
            // A failed listing leaves packages empty, so isEmpty reports true and getCount 0.
            CCLogger.error(TAG, "BundledEventUnpacker", "no bundled events", e);
        }
    }

    public boolean isEmpty() {
        return packages.isEmpty();
    }

    public int getCount() {
        return packages.size();
    }

    /**
     * Unpacks the next package, unless that event already has its database (the user's data and
     * any newer download are kept). Progress is reported as 0 and 100 percent of this package.
     */
    public void next(ILongRunningProcessDelegate delegate) {
        String folder = EVENTS_FOLDER + "/" + packages.get(next++) + "/";
        delegate.processDidUpdateToPercentComplete(this, 0);
        try (Scanner json = new Scanner(assets.open(folder + "event.json"), "UTF-8");
             Reader sql = new InputStreamReader(assets.open(folder + "event.sql"), "UTF-8")) {
            // The \A delimiter matches only the start of input, so next() returns the whole file
            // as one token.
            JSONObject eventRow = new JSONObject(json.useDelimiter("\\A").next());
            // An existing database file means the event is already installed, so neither its row
            // nor its database is touched, yet completion is still reported with the oid.
            if (!DatabaseHelper.databaseFileExists(eventRow.getString("oid"))) {
                installEventPackage(eventRow, sql);
            }
            delegate.processDidUpdateToPercentComplete(this, 100);
            delegate.processDidComplete(this, eventRow.getString("oid"));
        } catch (IOException | JSONException | SQLException e) {
            CCLogger.error(TAG, "next", "bundled event not unpacked: " + folder, e);
            delegate.processDidError(this, e.getMessage(), e);
        }
    }

    /**
     * Stores the event's row (is_downloaded = 1) in the app database, then builds its database
     * from the script in a new file that replaces the old one only once complete.
     */
    public static void installEventPackage(JSONObject eventRow, Reader eventSql) throws IOException, JSONException {
        String oid = eventRow.getString("oid");
        ContentValues row = new ContentValues();
        // Every key of the JSON becomes a column of the same name, with JSONObject.NULL turned
        // into a SQL null.
        for (Iterator<String> keys = eventRow.keys(); keys.hasNext(); ) {
            String column = keys.next();
            Object value = eventRow.get(column);
            row.putObject(column, value == JSONObject.NULL ? null : value);
        }
        row.put("is_downloaded", 1);
        SQLiteDatabaseHolder appDb = StorageManager.getInstance().getDatabase(DBContext.DBContextType.APP);
        // Update first and insert only when no row has this oid, so an existing row keeps any
        // columns the JSON does not list.
        if (appDb.update("events", row, "oid = ?", new String[] {oid}) == 0) {
            appDb.insertWithOnConflict("events", null, row, SQLiteDatabase.CONFLICT_NONE);
        }

        File file = DatabaseHelper.eventDatabaseFile(oid);
        File newFile = new File(file.getPath() + ".new");
        // Removes a .new file left by an earlier interrupted build, with its journal files, so the
        // script always runs on an empty database.
        SQLiteDatabase.deleteDatabase(newFile);
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(newFile, null);
        // The script runs in one transaction: a failing statement rolls everything back, and the
        // exception leaves before the old database file is deleted.
        db.beginTransaction();
        try {
            DatabaseHelper.runSqlScript(db, eventSql);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }
        // Records whether this event's database is the open one, so it can be reopened after the
        // swap; closeEventDatabase runs in every case before the file is deleted.
        boolean wasOpen = oid.equals(StorageManager.getEventDatabaseOid());
        StorageManager.getInstance().closeEventDatabase();
        SQLiteDatabase.deleteDatabase(file);
        // renameTo reports failure only by returning false, so it is turned into an IOException
        // for the caller.
        if (!newFile.renameTo(file)) {
            throw new IOException("cannot rename " + newFile);
        }
        if (wasOpen) {
            StorageManager.getInstance().openEventDatabase(oid);
        }
        // Observers of the events URI are told the events table changed.
        ApplicationDelegate.getContext().getContentResolver().notifyChange(AppContentProvider.getEventsUri(), null);
    }
}
