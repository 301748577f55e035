-- The app database as bundled (DatabaseManager.inflateAndMigrateBundledAppDb runs it into app.db).
-- Booleans are 1/0. Events arrive from the bundled event packages and downloads.

-- Named settings of the app (model AppSetting).
CREATE TABLE app_settings (
    pk INTEGER PRIMARY KEY AUTOINCREMENT,
    oid TEXT UNIQUE NOT NULL,
    name TEXT UNIQUE NOT NULL,
    value TEXT,
    is_user_setting INTEGER
);

-- The events of the directory that the app knows (models Event, OpenedEvent).
-- start_date, end_date: yyyy-MM-dd in time_zone; features: enabled Event.Feature names, lower case, comma separated.
CREATE TABLE events (
    pk INTEGER PRIMARY KEY AUTOINCREMENT,
    oid TEXT UNIQUE NOT NULL,
    id INTEGER,
    name TEXT,
    short_name TEXT,
    locality TEXT,
    start_date TEXT,
    end_date TEXT,
    time_zone TEXT,
    hub_base_url TEXT,
    directory_info_url TEXT,
    icon_url TEXT,
    default_home TEXT,
    features TEXT,
    is_downloaded INTEGER NOT NULL DEFAULT 0,
    is_preview INTEGER NOT NULL DEFAULT 0,
    session_scheduling_enabled INTEGER,
    my_schedule_enabled INTEGER,
    my_stuff_enabled INTEGER,
    all_social_enabled INTEGER,
    is_exported_to_native_calendar INTEGER
);

-- The signed-in user (event_oid NULL) and the user's profiles in events (model User).
CREATE TABLE users (
    pk INTEGER PRIMARY KEY AUTOINCREMENT,
    oid TEXT UNIQUE NOT NULL,
    ident TEXT,
    event_oid TEXT,
    first_name TEXT,
    last_name TEXT,
    display_name TEXT,
    email TEXT,
    avatar_url TEXT,
    access_token TEXT,
    is_admin INTEGER
);

-- Lead scans (model Scan): a badge code scanned at event_oid, scanned_at in ms, uploaded 1 once the hub has it.
CREATE TABLE scans (
    pk INTEGER PRIMARY KEY AUTOINCREMENT,
    oid TEXT UNIQUE NOT NULL,
    event_oid TEXT,
    code TEXT,
    name TEXT,
    scanned_at TEXT,
    uploaded INTEGER NOT NULL DEFAULT 0
);

INSERT INTO app_settings (oid, name, value, is_user_setting) VALUES ('appDisplayName', 'appDisplayName', 'Event Guide', 0);
