/*
 * Switches for verbose logging per area; every flag copies DEBUG, so changing that one constant
 * turns all areas on or off together.
 */
package com.pelnenix.util;

/**
 * Switches for the verbose logging of each area. All off in this build.
 */
public class DebugConstants {
    /**
     * These are constant expressions, so a change takes effect only once the code that reads them
     * is rebuilt.
     */
    public static final boolean DEBUG = false;
    /**
     * To enable a single area, give its flag its own literal value instead of changing DEBUG for
     * all of them.
     */
    public static final boolean DEBUG_APP_SPLASH = DEBUG;
    public static final boolean DEBUG_AUTHENTICATION = DEBUG;
    public static final boolean DEBUG_CLICK = DEBUG;
    public static final boolean DEBUG_CONTROLLER = DEBUG;
    public static final boolean DEBUG_DATA_MIGRATION = DEBUG;
    public static final boolean DEBUG_DETAIL = DEBUG;
    public static final boolean DEBUG_EVENT_DIRECTORY = DEBUG;
    public static final boolean DEBUG_EVENT_GUIDE = DEBUG;
    public static final boolean DEBUG_LAUNCH_ICONS = DEBUG;
    public static final boolean DEBUG_LIST = DEBUG;
    public static final boolean DEBUG_MAPS = DEBUG;
    public static final boolean DEBUG_MESSAGING = DEBUG;
    public static final boolean DEBUG_MESSAGING_METRICS = DEBUG;
    public static final boolean DEBUG_MYACCOUNT_WEBVIEW = DEBUG;
    public static final boolean DEBUG_MY_EVENTS = DEBUG;
    public static final boolean DEBUG_PAGINATION = DEBUG;
    public static final boolean DEBUG_PAGING = DEBUG;
    public static final boolean DEBUG_PUSH = DEBUG;
    public static final boolean DEBUG_REMINDERS = DEBUG;
    public static final boolean DEBUG_SCHEDULE = DEBUG;
    public static final boolean DEBUG_SMART_CONTENT = DEBUG;
    public static final boolean DEBUG_USER_SYNC = DEBUG;
}
