package com.pelnenix.bearing.client.eventguide.contacts.viewmodel;

import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.util.db.StorageManager;
import com.pelnenix.bearing.client.util.db.database.SQLiteDatabaseHolder;

/**
 * A contacts list's view model: the selection of its contacts cursor, and the open event's database
 * where answers to contact requests are kept.
 */
public abstract class BaseContactsViewModel {

    /**
     * Static, so each new view model replaces the database for all instances with the current
     * event's.
     */
    protected static SQLiteDatabaseHolder bearingDB;

    protected BaseContactsViewModel() {
        bearingDB = StorageManager.getInstance().getDatabase(DBContext.DBContextType.EVENT);
    }

    public abstract String getBaseSelection();
}
