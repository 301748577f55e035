/*
 * Rebuilds the app database from the bundled SQL script while carrying user data across. The old
 * user data is saved before the old file is closed and deleted. The script then runs into a fresh
 * file in one transaction, and restoreUserData is handed the same delegate afterwards. Progress is
 * reported at 0, 25, 50 and 100. An IO or SQL failure is logged, passed to the delegate's error
 * callback, and returns false.
 */
package com.pelnenix.bearing.client.util.db;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.net.ILongRunningProcessDelegate;
import com.pelnenix.util.CCLogger;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Replaces the app database with the bundled one (assets/db/app_db.sql), keeping the user's rows.
 */
public class DatabaseManager {
    private static final String TAG = DatabaseManager.class.getSimpleName();
    private static final String BUNDLED_APP_DB = "db/app_db.sql";

    /**
     * Saves the user data of the old database (progress 0 to 50), builds the new one from the
     * bundle, then restores the user data into it (50 to 100).
     */
    public boolean inflateAndMigrateBundledAppDb(ILongRunningProcessDelegate delegate) {
        DataMigrationManager migration = DataMigrationManager.getInstance();
        StorageManager storage = StorageManager.getInstance();
        File file = DatabaseHelper.appDatabaseFile();
        try {
            delegate.processDidUpdateToPercentComplete(this, 0);
            // On a first install there is no old file, so there is nothing to save.
            if (file.exists()) {
                migration.saveUserData(DBContext.DBContextType.APP);
            }
            delegate.processDidUpdateToPercentComplete(this, 25);

            // Closing the held connection first clears StorageManager's app database. Its next
            // getDatabase call then opens the new file.
            storage.closeAppDatabase();
            SQLiteDatabase.deleteDatabase(file);
            // The databases folder may not exist yet on a first run.
            file.getParentFile().mkdirs();
            SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
            // endTransaction in the finally block rolls back unless the whole script ran, so a
            // failing statement leaves none of the script's rows committed.
            db.beginTransaction();
            try (Reader script = new InputStreamReader(ApplicationDelegate.getContext().getAssets().open(BUNDLED_APP_DB), "UTF-8")) {
                DatabaseHelper.runSqlScript(db, script);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
                db.close();
            }
            delegate.processDidUpdateToPercentComplete(this, 50);

            // Runs after the new schema is closed and on disk, so the saved user data is written
            // into the bundled database.
            migration.restoreUserData(delegate);
            delegate.processDidUpdateToPercentComplete(this, 100);
            delegate.processDidComplete(this, null);
            return true;
        } catch (IOException | SQLException e) {
            CCLogger.error(TAG, "inflateAndMigrateBundledAppDb", "bundled app database not inflated", e);
            delegate.processDidError(this, e.getMessage(), e);
            return false;
        }
    }
}
