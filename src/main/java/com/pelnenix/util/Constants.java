package com.pelnenix.util;

import com.pelnenix.bearing.client.model.AppSetting;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.Scan;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.model.User;

/** The model classes of the app database tables whose rows a data migration keeps. */
public class Constants {
    /**
     * Typed as SyncObject subclasses, so only synced model classes can be listed as tables whose
     * rows a migration keeps.
     */
    public static final Class<? extends SyncObject> CLASS_APP_SETTINGS = AppSetting.class;
    public static final Class<? extends SyncObject> CLASS_EVENTS = Event.class;
    public static final Class<? extends SyncObject> CLASS_USER_PROFILES = User.class;
    public static final Class<? extends SyncObject> CLASS_SCANS = Scan.class;
}
