package com.pelnenix.bearing.client.util.db;

import android.database.sqlite.SQLiteDatabase;

import com.pelnenix.bearing.client.ApplicationDelegate;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.Reader;

/**
 * Where the database files live, and running a SQL script into a database.
 */
public class DatabaseHelper {

    public static File appDatabaseFile() {
        return ApplicationDelegate.getContext().getDatabasePath("app.db");
    }

    public static File eventDatabaseFile(String eventOid) {
        // The oid is part of the file name: event "abc" is stored in "event_abc.db".
        return ApplicationDelegate.getContext().getDatabasePath("event_" + eventOid + ".db");
    }

    public static boolean databaseFileExists(String eventOid) {
        return eventDatabaseFile(eventOid).exists();
    }

    /**
     * Runs each statement of the script: a statement ends with a ';' that ends a line; blank lines
     * and lines starting with "--" are skipped.
     */
    public static void runSqlScript(SQLiteDatabase db, Reader script) throws IOException {
        BufferedReader reader = new BufferedReader(script);
        StringBuilder statement = new StringBuilder();
        String line;
        // Text after the last line ending in ';' is never executed.
        while ((line = reader.readLine()) != null) {
            String trimmed = line.trim();
            // Only whole-line comments are skipped; "--" after code stays in the statement.
            if (trimmed.isEmpty() || trimmed.startsWith("--")) {
                continue;
            }
            statement.append(line).append('\n');
            // A statement may span lines and runs once a line ends in ';'; a ';' inside a line
            // does not split it.
            if (trimmed.endsWith(";")) {
                db.execSQL(statement.toString());
                statement.setLength(0);
            }
        }
    }
}
