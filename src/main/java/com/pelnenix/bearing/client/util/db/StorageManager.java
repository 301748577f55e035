package com.pelnenix.bearing.client.util.db;

import android.database.sqlite.SQLiteDatabase;

import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.model.EntityMetadata;
import com.pelnenix.bearing.client.util.db.database.SQLiteDatabaseHolder;
import com.pelnenix.bearing.client.util.file.FileManager;

import java.io.File;

/**
 * Holds the open databases: the app database (opened on first use, once its file exists) and the
 * database of the one event that is open.
 */
public class StorageManager {
    /**
     * The one shared instance; all database access goes through getInstance().
     */
    private static final StorageManager instance = new StorageManager();

    private final DatabaseQueryHelper databaseQueryHelper = new DatabaseQueryHelper();
    private SQLiteDatabaseHolder appDatabase;
    private SQLiteDatabaseHolder eventDatabase;
    private String eventDatabaseOid;

    public static StorageManager getInstance() {
        return instance;
    }

    /** The open event's database, or null when no event is open. */
    public SQLiteDatabaseHolder getWritableDatabase() {
        return eventDatabase;
    }

    /** Null when that database is not there (no app database file yet, no event open). */
    public synchronized SQLiteDatabaseHolder getDatabase(DBContext.DBContextType type) {
        if (type == DBContext.DBContextType.EVENT) {
            return eventDatabase;
        }
        // The app database opens lazily, and only once its file exists. Until then callers get
        // null, and each call checks again.
        if (appDatabase == null && DatabaseHelper.appDatabaseFile().exists()) {
            appDatabase = open(DatabaseHelper.appDatabaseFile());
        }
        return appDatabase;
    }

    public static String getEventDatabaseOid() {
        return instance.eventDatabaseOid;
    }

    /** Opens the event's database in place of the open one; false when it has none. */
    public synchronized boolean openEventDatabase(String eventOid) {
        // Asking for the event already open changes nothing, so its holder, and the theme cached
        // against it, stay.
        if (eventOid.equals(eventDatabaseOid)) {
            return true;
        }
        // The open event closes before the new file is checked, so a missing file leaves no event
        // open at all.
        closeEventDatabase();
        File file = DatabaseHelper.eventDatabaseFile(eventOid);
        if (!file.exists()) {
            return false;
        }
        eventDatabase = open(file);
        eventDatabaseOid = eventOid;
        return true;
    }

    public synchronized void closeEventDatabase() {
        if (eventDatabase != null) {
            eventDatabase.getDatabase().close();
        }
        eventDatabase = null;
        eventDatabaseOid = null;
        // Runs on every close, even when no event was open.
        EntityMetadata.invalidateCache();
    }

    public synchronized void closeAppDatabase() {
        if (appDatabase != null) {
            appDatabase.getDatabase().close();
        }
        appDatabase = null;
    }

    public DatabaseQueryHelper getDatabaseQueryHelper() {
        return databaseQueryHelper;
    }

    /** Makes the folder that event asset files are unpacked and downloaded into. */
    public static void initAssetFileSystem() {
        new File(FileManager.getAssetsAbsolutePath()).mkdirs();
    }

    private static SQLiteDatabaseHolder open(File file) {
        // Opened without CREATE_IF_NECESSARY, so callers check that the file exists first. Each
        // call makes a new holder.
        return new SQLiteDatabaseHolder(SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE));
    }
}
