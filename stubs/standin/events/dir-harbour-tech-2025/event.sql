-- Event database of dir-harbour-tech-2025, an event the directory stand-in serves for download only
-- (not bundled): the guide's base tables, no content yet.

CREATE TABLE entity_metadata (
    table_name TEXT PRIMARY KEY,
    base_table_name TEXT,
    display_name_plural TEXT,
    model_name TEXT
);
CREATE TABLE launch_items (
    pk INTEGER PRIMARY KEY AUTOINCREMENT,
    oid TEXT UNIQUE NOT NULL,
    name TEXT,
    display_name TEXT,
    url TEXT,
    sequence_number INTEGER,
    icon_name TEXT,
    auth_required INTEGER NOT NULL DEFAULT 0,
    app_url TEXT
);
CREATE TABLE event_settings (
    pk INTEGER PRIMARY KEY AUTOINCREMENT,
    oid TEXT UNIQUE NOT NULL,
    name TEXT UNIQUE NOT NULL,
    value TEXT,
    is_user_setting INTEGER
);
CREATE TABLE themes (
    pk INTEGER PRIMARY KEY AUTOINCREMENT,
    oid TEXT UNIQUE NOT NULL,
    type TEXT,
    name TEXT,
    value TEXT,
    uri TEXT
);

INSERT INTO entity_metadata (table_name, base_table_name, display_name_plural, model_name) VALUES ('launch_items', 'launch_items', 'Launch Items', 'LaunchItem');
