/*
 * Keeps user data across a recopy of a bundled database. saveUserData turns the rows of chosen
 * tables into JSON strings and writes them as one serialized list to a temp file. restoreUserData
 * reads that list back, rebuilds and saves each object into the new database, then deletes the
 * file. databaseRecopyNeeded compares the stored app database version with a fixed version to
 * decide whether a recopy is due. One shared instance is used, and its cached temp-file path links
 * the save, write, read and restore steps.
 */
package com.pelnenix.bearing.client.util.db;

import android.content.ContentValues;

import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.global.helper.PreferencesHelper;
import com.pelnenix.bearing.client.model.AppSetting;
import com.pelnenix.bearing.client.model.EntityMetadata;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.EventSetting;
import com.pelnenix.bearing.client.model.IUserSettingable;
import com.pelnenix.bearing.client.model.ObjectJSONSerializer;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.util.file.FileManager;
import com.pelnenix.bearing.client.util.file.FilesystemUtil;
import com.pelnenix.net.ILongRunningProcessDelegate;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.Constants;
import com.pelnenix.util.DebugConstants;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Saves user data to a temp file before a database recopy and restores it afterwards.
 */

public class DataMigrationManager {
    // for singleton
    private static volatile DataMigrationManager _instance;

    private final static String TAG = DataMigrationManager.class.getSimpleName();
    private final static boolean DEBUG = DebugConstants.DEBUG_DATA_MIGRATION;

    /**
     * Joined directly to the temp folder path in userDataFile; the same name is used to write,
     * read and delete the file.
     */
    public static String USER_DATA_FILENAME = "userDataRestore.tmp";

    /**
     * Event database tables to save; each name is turned into a model class by
     * EntityMetadata.modelClassForTableName, and a table with no class is skipped.
     */
    protected static final String[] DATA_TABLES_EVENT_DEFAULT_LIST = {
            "event_settings",
            "themes",
            "bookmarks",
            "compass_items",
            "ratings",
            "contacts",
            "reminders",
            "schedule_items",
            "schedule_item_invitees",
            "social_connections",
            "notifications",
            "deleted_items"
    };

    /**
     * These are the app database tables kept across a recopy. saveUserData only knows these
     * names, and any other name added here is skipped.
     */
    protected static final String[] DATA_TABLES_APP_DEFAULT_LIST = {
            "app_settings",
            "events",
            "users",
            "scans"
    };

    /**
     * Full path of the temp file, filled in lazily by userDataFile and kept for the life of the
     * instance.
     */
    protected String userDataFile;
    /**
     * Created on first call; the private constructor leaves this as the only way to get an
     * instance.
     */
    public static DataMigrationManager getInstance() {
        if (_instance == null) {
            _instance = new DataMigrationManager();
        }
        return _instance;
    }

    private DataMigrationManager() {
        // for singleton
    }

    /**
     * The temp folder path is joined to the file name with no separator, so it needs a trailing
     * separator for the file to land inside that folder; the result is cached, so a later change
     * of the temp folder is not picked up.
     */
    public String userDataFile() {
        if (userDataFile == null) {
            String tempFolder = FileManager.getTempAbsolutePath();
            userDataFile = tempFolder + USER_DATA_FILENAME;
        }
        if (DEBUG) CCLogger.log(TAG, "userDataFile", String.format("userDataFile = %s, ", userDataFile));
        return userDataFile;
    }

    /**
     * APP selects the app tables; any other value, including null, selects the event tables.
     */
    public String[] userDataTablesForType(DBContext.DBContextType type) {
        return type == DBContext.DBContextType.APP ? DATA_TABLES_APP_DEFAULT_LIST : DATA_TABLES_EVENT_DEFAULT_LIST;
    }

    public boolean databaseRecopyNeeded() {
        // we need to copy the database when the stored database version is older
        // than the bundled one:
        // - fresh installs
        // - version changes

        int manifestVersion = 111;

        // Example: a stored 110 gives 111 > 110 and so a recopy; once StartupService stores 111
        // after a completed migration, this returns false.
        int databaseVersion = PreferencesHelper.getAppDbVersion();

        if (DEBUG) {
            CCLogger.log(TAG, "getVersionFromDatabase", String.format("manifestVersion = %s, databaseVersion = %s", manifestVersion, databaseVersion));
        }

        return manifestVersion > databaseVersion;
    }

    /**
     * Returns true only when at least one row was serialized and the file was written. Any old
     * temp file is deleted first, even when nothing is saved, so a false result leaves no file and
     * a later restoreUserData returns false.
     */
    public boolean saveUserData(DBContext.DBContextType type) {
        if (DEBUG) CCLogger.log(TAG, "saveUserData", String.format("type = %s", type));

        String[] primaryDataTables = userDataTablesForType(type);
        ArrayList<String> userDataToSave = new ArrayList<String>();

        for (String tableName : primaryDataTables) {

            if (DEBUG) CCLogger.log(TAG, "saveUserData", String.format("saving tableName = %s", tableName));

            // Tables missing from the current database are skipped, so a database lacking a listed
            // table still saves the others.
            if (tableExists(tableName, type)) {
                Class<?extends SyncObject> classToSave = null;
                if (DBContext.DBContextType.EVENT == type) {
                    classToSave = EntityMetadata.modelClassForTableName(tableName);

                } else {

                    if (tableName.equals("app_settings")) {
                        classToSave = Constants.CLASS_APP_SETTINGS;
                    } else if (tableName.equals("events")) {
                        classToSave = Constants.CLASS_EVENTS;
                    } else if (tableName.equals("users")) {
                        classToSave = Constants.CLASS_USER_PROFILES;
                    } else if (tableName.equals("scans")) {
                        classToSave = Constants.CLASS_SCANS;
                    } else {
                        continue;
                    }

                }

                if (DEBUG) CCLogger.log(TAG, "saveUserData", String.format("classToSave = %s", classToSave));

                if (classToSave != null) {
                    List<? extends SyncObject> classResults = SyncObject.allObjectsOfClass(classToSave);

                    if (DEBUG) CCLogger.log(TAG, "saveUserData", String.format("classResults size = %s", classResults != null ? classResults.size() : 0));

                    if (classResults != null) {
                        synchronized (this) {
                            for (SyncObject itemToSave : classResults) {
                                // Skip settings that are not user settings
                                if (itemToSave instanceof AppSetting || itemToSave instanceof EventSetting) {
                                    Boolean isUserSetting = ((IUserSettingable)itemToSave).getIsUserSetting();
                                    // A null flag counts as a user setting and is kept; only an
                                    // explicit false drops the row.
                                    if (isUserSetting != null && isUserSetting == false) {
                                        continue;
                                    }
                                }

                                String jsonValue = null;
                                try {
                                    // since this is a really specific case to Event
                                    if (itemToSave instanceof Event) {
                                        if (DEBUG) CCLogger.log(TAG, "saveUserData", String.format("itemToSave = %s", itemToSave));

                                        // This allows for finding out if the event is downloaded as it was before a
                                        // database recopy.
                                        ((Event)itemToSave).setIsDownloaded(DatabaseHelper.databaseFileExists(((Event) itemToSave).getOid()));

                                        // Events are written as an object whose single key is the
                                        // class's JSON element name and whose value is
                                        // Event.toJSON, instead of going through
                                        // serializeJSONObject.
                                        JSONObject object = new JSONObject();
                                        object.put(ObjectJSONSerializer.getJSONElementNameForClass(itemToSave.getClass()), ((Event)itemToSave).toJSON());

                                        jsonValue = JSONObjectInstrumentation.toString(object);
                                    } else {
                                        jsonValue = ObjectJSONSerializer.serializeJSONObject(itemToSave, true);
                                    }
                                    userDataToSave.add(jsonValue);
                                } catch (JSONException e) {
                                    // A row that fails to serialize is logged and left out; the
                                    // rest of the table is still saved.
                                    CCLogger.warn(TAG, "saveUserData", "Error serializing jsonValue: " + jsonValue);
                                }
                            }
                        }
                    }
                }
            }
        }

        if (FilesystemUtil.fileExists(userDataFile())) {
            File file = new File(userDataFile());
            if (!file.delete()) {
                CCLogger.error(TAG, "saveUserData", "failed to delete user data file");
            }
        }
        return (userDataToSave != null && !userDataToSave.isEmpty() && writeUserDataToFile(userDataToSave));
    }

    /**
     * Looks the name up in sqlite_master of the database picked by the context type; a null or
     * empty result means the table is absent.
     */
    private boolean tableExists(String tableName, DBContext.DBContextType dbContextType) {
        boolean toReturn = true;

        String tableExistsQuery = String.format("SELECT name FROM sqlite_master WHERE type='table' AND name='%s'", tableName);

        List<ContentValues> results = StorageManager.getInstance().getDatabaseQueryHelper().resultsForQuery(tableExistsQuery, dbContextType);

        if (results != null && results.size() > 0) {
            toReturn = true;
        } else {
            toReturn = false;
        }

        return toReturn;
    }

    public boolean restoreUserData() {
        return restoreUserData(null);
    }

    /**
     * Returns false when there is no temp file or it can't be read, and the file is then kept.
     * Otherwise every entry is tried, each failure is logged and skipped, the file is deleted and
     * true is returned even if some entries failed; an empty list skips the loop and still returns
     * true.
     */
    public boolean restoreUserData(ILongRunningProcessDelegate delegate) {
        boolean toReturn = false;

        String path = userDataFile();
        File tempFile = new File(path);

        boolean userDataFileExists = tempFile.exists();

        if (DEBUG) CCLogger.log(TAG, "restoreUserData", String.format("start userDataFileExists = %s", userDataFileExists));

        if (userDataFileExists) {
            // read out the object graph from the temp file.
            ArrayList<String> userDataToRestore = readUserDataFromFile();

            if (DEBUG) CCLogger.log(TAG, "restoreUserData", String.format("userDataToRestore = %s", userDataToRestore != null ? userDataToRestore.size() : "NULL"));

            if (userDataToRestore != null) {

                // With 4 entries the weight is 12.5 and the reports after each entry are 50, 62,
                // 75 and 87; the multiplier is i, not i + 1, so the last report stays below 100.
                float itemProgressWeight = 50.0f / userDataToRestore.size();

                for (int i=0;i<userDataToRestore.size();i++) {
                    String jsonValueString = userDataToRestore.get(i);
                    try {
                        JSONObject userDataObjectJSON = JSONObjectInstrumentation.init(jsonValueString);
                        SyncObject userDataObject = (SyncObject)ObjectJSONSerializer.deserializeJSONObject(userDataObjectJSON);

                        synchronized (this) {
                            if (userDataObject instanceof Event) {
                                if (DEBUG) CCLogger.log(TAG, "restoreUserData", String.format("restoring jsonValueString = %s", jsonValueString));
                                if (DEBUG) CCLogger.log(TAG, "restoreUserData", String.format("obtained userDataObject = %s", userDataObject));

                                // This allows for finding out if the event is downloaded as it was before a
                                // database recopy.
                                ((Event)userDataObject).setIsDownloaded(DatabaseHelper.databaseFileExists(userDataObject.getOid()));
                            }

                            // Saving runs under the instance lock, the same lock saveUserData
                            // holds while serializing.
                            userDataObject.save();
                        }

                    } catch (JSONException je) {
                        CCLogger.warn(TAG, "restoreUserData", "restoreUserData: Couldn't create JSON from " + jsonValueString);
                    } catch (InstantiationException ie) {
                        CCLogger.warn(TAG, "restoreUserData", "restoreUserData: Couldn't create JSON from " + jsonValueString);
                    } catch (IllegalAccessException iae) {
                        CCLogger.warn(TAG, "restoreUserData", "restoreUserData: Couldn't create JSON from " + jsonValueString);
                    } catch (Exception e) {
                        CCLogger.warn(TAG, "restoreUserData", "restoreUserData: Couldn't save object from " + jsonValueString);
                    }

                    if (delegate != null) {
                        // restoring covers the second half of the progress
                        int percentage = (int)(i*itemProgressWeight) + 50;
                        delegate.processDidUpdateToPercentComplete(this, percentage);
                    }
                }

                // The file is removed once every entry has been tried, so a later restore finds no
                // file and returns false; a failed delete is only logged.
                String fileToDelete = userDataFile();
                File file = new File(fileToDelete);
                if (!file.delete()) {
                    CCLogger.error(TAG, "restoreUserData", "failed to delete file " + file.toString());
                }

                toReturn = true;
            }
        } else {
            toReturn =  false;
        }

        return toReturn;

    }


    // ---------- readObject and writeObject methods for persisting the user data table

    protected boolean writeUserDataToFile(ArrayList<String> userData) {
        // Writes the whole list as one serialized object, which readUserDataFromFile reads back
        // with a single readObject; any IOException is logged and gives false.
        boolean toReturn = false;

        FileOutputStream fileOut = null;
        ObjectOutputStream out = null;
        try {

            String fullFileName = userDataFile();
            File theFile = new File(fullFileName);

            // mkdirs also returns false when the folder already exists, so this log line alone
            // does not mean the write below will fail.
            if (!theFile.getParentFile().mkdirs()) {
                CCLogger.error(TAG, "writeUserDataToFile", "DataMigrationManager failed to create temp file");
            }

            fileOut = new FileOutputStream(theFile);
            out = new ObjectOutputStream(fileOut);


            out.writeObject(userData);
            if (DEBUG) {

                CCLogger.log(TAG, "writeUserDataToFile", String.format("userData size = %s", userData.size()));
            }

            toReturn = true;

        } catch (IOException i) {
            String errorString = String.format("Error writing user data to file. userData size = %s. Error message = %s", userData != null ? userData.size() : "NULL", i.getLocalizedMessage());
            CCLogger.error(TAG, "writeUserDataToFile", errorString, i);

        } finally {
            // The object stream is closed before the file stream it wraps; close errors are
            // ignored so they can't change the result.
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                // nothing here for purpose of closing the io stream.
            }

            try {
                if (fileOut != null) {
                    fileOut.close();
                }
            } catch (Exception e) {
                // nothing here for purpose of closing the io stream.
            }

        }

        return toReturn;
    }

    /**
     * Reads the saved user data from the *.tmp file.
     */
    protected ArrayList<String> readUserDataFromFile() {

        // Stays null when the file can't be opened or decoded, and restoreUserData then returns
        // false as it does for a missing file.
        ArrayList<String> toReturn = null;

        FileInputStream fileIn = null;
        ObjectInputStream in = null;
        try {
            fileIn = new FileInputStream(userDataFile());
            in = new ObjectInputStream(fileIn);

            toReturn = readObject(in);
        } catch (IOException i) {
            String errorString = String.format("Error reading file. Error message = %s", i.getLocalizedMessage());
            CCLogger.error(TAG, "readUserDataFromFile", errorString, i);
        } catch (ClassNotFoundException c) {
            String errorString = String.format("Error reading file. Error message = %s", c.getLocalizedMessage());
            CCLogger.error(TAG, "readUserDataFromFile", errorString, c);

        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
                // nothing here for purpose of closing the io stream.
            }

            try {
                if (fileIn != null) {
                    fileIn.close();
                }
            } catch (Exception e) {
                // nothing here for purpose of closing the io stream.
            }

        }
        return toReturn;
    }

    /**
     * The cast to T is unchecked; T comes from the caller's assignment, here ArrayList<String>,
     * matching what writeUserDataToFile stores.
     */
    @SuppressWarnings("unchecked")
    protected static <T> T readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        return (T) in.readObject();
    }
}
