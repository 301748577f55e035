package com.pelnenix.bearing.client.util.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.pelnenix.util.CCLogger;

import java.io.File;

/**
 * Readies a downloaded event's database before the event opens. Event databases have one schema
 * version here, so nothing needs rewriting: the database must be there, with room to grow as large
 * again, and must open for writing.
 */
public class EventDatabaseMigrationUtility {
    private static final String TAG = EventDatabaseMigrationUtility.class.getSimpleName();

    public enum MigrationStatus {
        SUCCESS,
        OUT_OF_SPACE_ERROR,
        GENERAL_ERROR
    }

    /**
     * Holds no state, so one shared instance serves every event.
     */
    private static final EventDatabaseMigrationUtility instance = new EventDatabaseMigrationUtility();

    public static EventDatabaseMigrationUtility getInstance() {
        return instance;
    }

    public MigrationStatus migrateEventIfNecessary(Context context, String eventOid) {
        File file = DatabaseHelper.eventDatabaseFile(eventOid);
        // A directory at that path also counts as no database.
        if (!file.isFile()) {
            CCLogger.warn(TAG, "migrateEventIfNecessary", "no database for event " + eventOid);
            return MigrationStatus.GENERAL_ERROR;
        }
        // Needs usable space at least the file's size: a 40 MB database needs 40 MB free beside
        // it.
        if (file.getParentFile().getUsableSpace() < file.length()) {
            return MigrationStatus.OUT_OF_SPACE_ERROR;
        }
        try {
            // Opened and closed at once only to prove it opens read-write; a file that fails to
            // open gives GENERAL_ERROR.
            SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE).close();
        } catch (SQLiteException e) {
            CCLogger.error(TAG, "migrateEventIfNecessary", "event database " + eventOid + " does not open", e);
            return MigrationStatus.GENERAL_ERROR;
        }
        return MigrationStatus.SUCCESS;
    }
}
