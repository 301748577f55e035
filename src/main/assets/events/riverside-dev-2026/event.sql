-- Event database of the bundled sample event riverside-dev-2026 (Riverside Dev Summit 2026, Hamburg,
-- 20-21 May 2026, Europe/Berlin). Run by BundledEventUnpacker into event_riverside-dev-2026.db.
-- Times of the program: yyyy-MM-dd HH:mm:ss.SSS in the event's wall-clock time.
-- Sync times (published_at, updated_at): the same format in UTC. Booleans are 1/0.
-- Related rows point at their entity by entity_table_name and entity_record_oid.

-- ---------------------------------------------------------------- schema

-- What each table holds (EntityMetadata): the model class and the plural name shown.
CREATE TABLE entity_metadata (
    table_name TEXT PRIMARY KEY,
    base_table_name TEXT,
    display_name_plural TEXT,
    model_name TEXT
);

-- Sessions (model Session); track_oid is the main track, activity_tracks lists all.
CREATE TABLE activities (
    pk INTEGER PRIMARY KEY AUTOINCREMENT,
    oid TEXT UNIQUE NOT NULL,
    name TEXT,
    session_code TEXT,
    session_description TEXT,
    parent_session_oid TEXT,
    location_oid TEXT,
    location_name TEXT,
    track_oid TEXT,
    icon_name TEXT,
    start_datetime TEXT,
    end_datetime TEXT
);

CREATE TABLE tracks (
    pk INTEGER PRIMARY KEY AUTOINCREMENT,
    oid TEXT UNIQUE NOT NULL,
    name TEXT,
    color TEXT
);

CREATE TABLE activity_tracks (
    pk INTEGER PRIMARY KEY AUTOINCREMENT,
    oid TEXT UNIQUE NOT NULL,
    activity_oid TEXT NOT NULL,
    track_oid TEXT NOT NULL
);

CREATE TABLE locations (
    pk INTEGER PRIMARY KEY AUTOINCREMENT,
    oid TEXT UNIQUE NOT NULL,
    name TEXT,
    location_description TEXT,
    map_oid TEXT,
    latitude REAL,
    longitude REAL,
    email TEXT,
    email2 TEXT,
    website TEXT,
    website2 TEXT,
    linkedin_url TEXT,
    twitter_url TEXT,
    facebook_url TEXT
);

CREATE TABLE maps (
    pk INTEGER PRIMARY KEY AUTOINCREMENT,
    oid TEXT UNIQUE NOT NULL,
    name TEXT,
    asset_url TEXT
);

-- Exhibitors and sponsors.
CREATE TABLE organizations (
    pk INTEGER PRIMARY KEY AUTOINCREMENT,
    oid TEXT UNIQUE NOT NULL,
    organization_name TEXT,
    org_description TEXT,
    location_oid TEXT,
    location_name TEXT,
    sponsorship_level_oid TEXT,
    is_sponsor INTEGER NOT NULL DEFAULT 0,
    is_exhibitor INTEGER NOT NULL DEFAULT 0,
    email TEXT,
    email2 TEXT,
    website TEXT,
    website2 TEXT,
    linkedin_url TEXT,
    twitter_url TEXT,
    facebook_url TEXT
);

CREATE TABLE sponsorship_levels (
    pk INTEGER PRIMARY KEY AUTOINCREMENT,
    oid TEXT UNIQUE NOT NULL,
    name TEXT,
    sort_order_key INTEGER
);

-- Speakers (model Person) and their sessions (model Presenter).
CREATE TABLE people (
    pk INTEGER PRIMARY KEY AUTOINCREMENT,
    oid TEXT UNIQUE NOT NULL,
    first_name TEXT,
    last_name TEXT,
    display_name TEXT,
    job_title TEXT,
    organization_name TEXT,
    bio TEXT,
    email TEXT,
    email2 TEXT,
    website TEXT,
    website2 TEXT,
    linkedin_url TEXT,
    twitter_url TEXT,
    facebook_url TEXT
);

CREATE TABLE presenters (
    pk INTEGER PRIMARY KEY AUTOINCREMENT,
    oid TEXT UNIQUE NOT NULL,
    entity_table_name TEXT,
    entity_record_oid TEXT,
    person_oid TEXT,
    sort_order_key INTEGER
);

-- Attendees (model Attendee): ident is the attendee's user ident, powwow_user_id the messaging id,
-- contact_id the contacts row when the attendee is a contact of the user.
-- custom_fields: {"bio": [{"label", "value"}], "contact": [...], "address": [...]}.
CREATE TABLE attendees (
    pk INTEGER PRIMARY KEY AUTOINCREMENT,
    oid TEXT UNIQUE NOT NULL,
    ident TEXT,
    first_name TEXT,
    last_name TEXT,
    suffix TEXT,
    display_name TEXT,
    ordered_display_name TEXT,
    job_title TEXT,
    organization_name TEXT,
    email TEXT,
    avatar_url TEXT,
    bio TEXT,
    website TEXT,
    website2 TEXT,
    linkedin_url TEXT,
    twitter_url TEXT,
    facebook_url TEXT,
    custom_fields TEXT,
    is_public INTEGER,
    is_confirmed INTEGER,
    contact_id TEXT,
    powwow_user_id TEXT,
    visible_on_attendee_list INTEGER,
    sort_index INTEGER
);

-- Contacts of the user (model Contact); status: accepted, requested, pending or scanned.
CREATE TABLE contacts (
    pk INTEGER PRIMARY KEY AUTOINCREMENT,
    oid TEXT UNIQUE NOT NULL,
    first_name TEXT,
    last_name TEXT,
    suffix TEXT,
    display_name TEXT,
    job_title TEXT,
    organization_name TEXT,
    email TEXT,
    avatar_url TEXT,
    bio TEXT,
    website TEXT,
    website2 TEXT,
    linkedin_url TEXT,
    twitter_url TEXT,
    facebook_url TEXT,
    custom_fields TEXT,
    is_public INTEGER,
    status TEXT,
    is_linkedin_connection INTEGER
);

-- Images and documents of entities (model Asset): IMAGE_MAIN, IMAGE_DETAIL, IMAGE_USER, DOCUMENT.
CREATE TABLE assets (
    pk INTEGER PRIMARY KEY AUTOINCREMENT,
    oid TEXT UNIQUE NOT NULL,
    asset_type TEXT,
    asset_path TEXT,
    asset_url TEXT,
    entity_table_name TEXT,
    entity_record_oid TEXT,
    sort_order_key INTEGER
);

CREATE TABLE pages (
    pk INTEGER PRIMARY KEY AUTOINCREMENT,
    oid TEXT UNIQUE NOT NULL,
    name TEXT,
    description TEXT
);

CREATE TABLE tags (
    pk INTEGER PRIMARY KEY AUTOINCREMENT,
    oid TEXT UNIQUE NOT NULL,
    name TEXT
);

-- The tags of entities.
CREATE TABLE taggings (
    pk INTEGER PRIMARY KEY AUTOINCREMENT,
    oid TEXT UNIQUE NOT NULL,
    tag_oid TEXT,
    entity_table_name TEXT,
    entity_record_oid TEXT
);

-- Buttons of the guide's launch area (model LaunchItem); url is an nx:// URL.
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

-- The user's schedule (model ScheduleItem): sessions (entity_table_name activities) and
-- appointments, whose organizer (an attendee ident) invites attendees (model ScheduleItemInvitee,
-- state PENDING, ACCEPTED or DECLINED).
CREATE TABLE schedule_items (
    pk INTEGER PRIMARY KEY AUTOINCREMENT,
    oid TEXT UNIQUE NOT NULL,
    name TEXT,
    location TEXT,
    note TEXT,
    organizer TEXT,
    start_datetime TEXT,
    end_datetime TEXT,
    entity_table_name TEXT,
    entity_record_oid TEXT,
    is_editable INTEGER NOT NULL DEFAULT 0,
    is_user_updated INTEGER NOT NULL DEFAULT 0
);

CREATE TABLE schedule_item_invitees (
    pk INTEGER PRIMARY KEY AUTOINCREMENT,
    oid TEXT UNIQUE NOT NULL,
    schedule_item_oid TEXT,
    ident TEXT,
    state TEXT,
    state_save_status TEXT
);

-- Messages from the organizers; notification_state UNREAD or READ.
CREATE TABLE notifications (
    pk INTEGER PRIMARY KEY AUTOINCREMENT,
    oid TEXT UNIQUE NOT NULL,
    message TEXT,
    nx_url TEXT,
    published_at TEXT,
    notification_state TEXT
);

-- The activity feed: actor, object and target are JSON.
CREATE TABLE feed_items (
    pk INTEGER PRIMARY KEY AUTOINCREMENT,
    oid TEXT UNIQUE NOT NULL,
    verb TEXT,
    actor TEXT,
    object TEXT,
    target TEXT,
    published TEXT
);

-- Social wall posts; object is JSON.
CREATE TABLE socialwall_items (
    pk INTEGER PRIMARY KEY AUTOINCREMENT,
    oid TEXT UNIQUE NOT NULL,
    object TEXT,
    published TEXT
);

-- The user's notes and shares (model CompassItem); share_type ENTITY or PHOTO.
CREATE TABLE compass_items (
    pk INTEGER PRIMARY KEY AUTOINCREMENT,
    oid TEXT UNIQUE NOT NULL,
    message TEXT,
    entity_table_name TEXT,
    entity_record_oid TEXT,
    share_type TEXT,
    updated_at TEXT
);

CREATE TABLE bookmarks (
    pk INTEGER PRIMARY KEY AUTOINCREMENT,
    oid TEXT UNIQUE NOT NULL,
    entity_table_name TEXT,
    entity_record_oid TEXT
);

-- model Reminder: fires at fire_date, before the entity starts at start_datetime.
CREATE TABLE reminders (
    pk INTEGER PRIMARY KEY AUTOINCREMENT,
    oid TEXT UNIQUE NOT NULL,
    entity_table_name TEXT,
    entity_record_oid TEXT,
    start_datetime TEXT,
    fire_date TEXT
);

CREATE TABLE ratings (
    pk INTEGER PRIMARY KEY AUTOINCREMENT,
    oid TEXT UNIQUE NOT NULL,
    entity_table_name TEXT,
    entity_record_oid TEXT,
    rating INTEGER
);

-- Named settings of the event (model EventSetting).
CREATE TABLE event_settings (
    pk INTEGER PRIMARY KEY AUTOINCREMENT,
    oid TEXT UNIQUE NOT NULL,
    name TEXT UNIQUE NOT NULL,
    value TEXT,
    is_user_setting INTEGER
);
INSERT INTO event_settings (oid, name, value, is_user_setting) VALUES ('es-beacons', 'beacon_uuids', 'B9407F30-F5F8-466E-AFF9-25556B57FE6D', 0);

-- The event's theme (ResourceProxy): type color (value #RRGGBB), string (value the text) or image
-- (value the file path, uri its address); name the resource name or image key.
CREATE TABLE themes (
    pk INTEGER PRIMARY KEY AUTOINCREMENT,
    oid TEXT UNIQUE NOT NULL,
    type TEXT,
    name TEXT,
    value TEXT,
    uri TEXT
);

CREATE TABLE social_connections (
    pk INTEGER PRIMARY KEY AUTOINCREMENT,
    oid TEXT UNIQUE NOT NULL,
    network TEXT,
    user_name TEXT
);

CREATE TABLE deleted_items (
    pk INTEGER PRIMARY KEY AUTOINCREMENT,
    oid TEXT UNIQUE NOT NULL,
    entity_table_name TEXT,
    entity_record_oid TEXT
);

-- An entity with restrictions is shown only to the groups named (GroupRestriction); user_groups
-- holds the user's groups.
CREATE TABLE group_restrictions (
    pk INTEGER PRIMARY KEY AUTOINCREMENT,
    oid TEXT UNIQUE NOT NULL,
    entity_table_name TEXT,
    entity_record_oid TEXT,
    group_oid TEXT
);

CREATE TABLE user_groups (
    pk INTEGER PRIMARY KEY AUTOINCREMENT,
    oid TEXT UNIQUE NOT NULL,
    name TEXT
);

-- Travel documents of the user (AttachmentsContentProvider).
CREATE TABLE attachments (
    pk INTEGER PRIMARY KEY AUTOINCREMENT,
    oid TEXT UNIQUE NOT NULL,
    kind TEXT,
    name TEXT,
    path TEXT,
    url TEXT,
    updated_at TEXT
);

-- Multi-level lists (nx://multilevelList/?listName=...&listLevel=...): the rows of table_name
-- that query selects; :name in query is the URL parameter of that name. Rows show title, subtitle
-- and the image at assetUrl, and open url (else their detail page); list_params: {"cellFavoriting": 1}
-- gives rows a bookmark.
CREATE TABLE list_templates (
    pk INTEGER PRIMARY KEY AUTOINCREMENT,
    oid TEXT UNIQUE NOT NULL,
    list_name TEXT,
    list_level INTEGER,
    title TEXT,
    table_name TEXT,
    query TEXT,
    list_params TEXT
);

-- What search finds: one row per entity.
CREATE TABLE full_text_search (
    pk INTEGER PRIMARY KEY AUTOINCREMENT,
    entity_table_name TEXT,
    entity_record_oid TEXT,
    title TEXT,
    body TEXT
);

-- model Survey: a poll or survey of an entity, or of the entities with tag tag_name.
CREATE TABLE surveys (
    pk INTEGER PRIMARY KEY AUTOINCREMENT,
    oid TEXT UNIQUE NOT NULL,
    name TEXT,
    survey_type TEXT,
    cvent_survey_id TEXT,
    entity_table_name TEXT,
    entity_record_oid TEXT,
    tag_name TEXT
);

-- The schedule (VActivitiesSchema): one row per session and track.
CREATE VIEW a_v_activity_tracks AS
SELECT a.pk, a.oid, a.oid AS activity_oid, a.name, a.name AS activity_name, a.location_oid, a.location_name,
    t.oid AS track_oid, t.name AS track_name, t.color AS track_color, a.icon_name,
    (SELECT s.asset_url FROM assets s WHERE s.entity_table_name = 'activities' AND s.entity_record_oid = a.oid
        AND s.asset_type = 'IMAGE_MAIN' ORDER BY s.sort_order_key LIMIT 1) AS asset_url,
    a.start_datetime, a.end_datetime,
    (SELECT i.oid FROM schedule_items i WHERE i.entity_table_name = 'activities' AND i.entity_record_oid = a.oid
        LIMIT 1) AS schedule_item_oid
FROM activities a
LEFT JOIN activity_tracks atr ON atr.activity_oid = a.oid
LEFT JOIN tracks t ON t.oid = atr.track_oid;

-- My schedule (VMyScheduleSchema): one row per schedule item; an appointment of another organizer
-- gives one row per invitee, my_invitation_ident being that invitee (the provider keeps the user's).
CREATE VIEW a_v_my_schedule_activity_tracks AS
SELECT si.pk AS rowid, si.oid, si.oid AS schedule_item_oid,
    CASE WHEN si.entity_table_name = 'activities' THEN si.entity_record_oid END AS activity_oid,
    COALESCE(a.name, si.name) AS name, COALESCE(a.location_name, si.location) AS location_name,
    t.name AS track_name, t.color AS track_color, a.icon_name,
    (SELECT s.asset_url FROM assets s WHERE s.entity_table_name = 'activities' AND s.entity_record_oid = a.oid
        AND s.asset_type = 'IMAGE_MAIN' ORDER BY s.sort_order_key LIMIT 1) AS asset_url,
    COALESCE(a.start_datetime, si.start_datetime) AS start_datetime,
    COALESCE(a.end_datetime, si.end_datetime) AS end_datetime,
    si.is_editable, si.organizer,
    (SELECT COUNT(*) FROM schedule_item_invitees c WHERE c.schedule_item_oid = si.oid) AS sent_invitees_count,
    i.ident AS my_invitation_ident, i.state AS my_invitation_state
FROM schedule_items si
LEFT JOIN activities a ON si.entity_table_name = 'activities' AND a.oid = si.entity_record_oid
LEFT JOIN tracks t ON t.oid = a.track_oid
LEFT JOIN schedule_item_invitees i ON i.schedule_item_oid = si.oid AND si.organizer IS NOT NULL AND si.is_editable = 0;

-- ---------------------------------------------------------------- data

INSERT INTO entity_metadata VALUES ('activities', 'activities', 'Sessions', 'Session');
INSERT INTO entity_metadata VALUES ('a_v_activity_tracks', 'activities', 'Sessions', NULL);
INSERT INTO entity_metadata VALUES ('a_v_my_schedule_activity_tracks', 'schedule_items', 'My Schedule', NULL);
INSERT INTO entity_metadata VALUES ('people', 'people', 'Speakers', 'Person');
INSERT INTO entity_metadata VALUES ('presenters', 'presenters', 'Presenters', 'Presenter');
INSERT INTO entity_metadata VALUES ('attendees', 'attendees', 'Attendees', 'Attendee');
INSERT INTO entity_metadata VALUES ('contacts', 'contacts', 'Contacts', 'Contact');
INSERT INTO entity_metadata VALUES ('organizations', 'organizations', 'Exhibitors', 'Organization');
INSERT INTO entity_metadata VALUES ('locations', 'locations', 'Locations', 'Location');
INSERT INTO entity_metadata VALUES ('maps', 'maps', 'Maps', 'Map');
INSERT INTO entity_metadata VALUES ('pages', 'pages', 'Pages', 'Page');
INSERT INTO entity_metadata VALUES ('tags', 'tags', 'Tags', 'Tag');
INSERT INTO entity_metadata VALUES ('tracks', 'tracks', 'Tracks', 'Track');
INSERT INTO entity_metadata VALUES ('assets', 'assets', 'Photos', 'Asset');
INSERT INTO entity_metadata VALUES ('launch_items', 'launch_items', 'Launch Items', 'LaunchItem');
INSERT INTO entity_metadata VALUES ('schedule_items', 'schedule_items', 'My Schedule', 'ScheduleItem');
INSERT INTO entity_metadata VALUES ('schedule_item_invitees', 'schedule_item_invitees', 'Invitees', 'ScheduleItemInvitee');
INSERT INTO entity_metadata VALUES ('notifications', 'notifications', 'Notifications', 'Notification');
INSERT INTO entity_metadata VALUES ('feed_items', 'feed_items', 'Activity Feed', 'FeedItem');
INSERT INTO entity_metadata VALUES ('socialwall_items', 'socialwall_items', 'Social Wall', 'SocialWallItem');
INSERT INTO entity_metadata VALUES ('compass_items', 'compass_items', 'Notes', 'CompassItem');
INSERT INTO entity_metadata VALUES ('bookmarks', 'bookmarks', 'Bookmarks', 'Bookmark');
INSERT INTO entity_metadata VALUES ('reminders', 'reminders', 'Reminders', 'Reminder');
INSERT INTO entity_metadata VALUES ('event_settings', 'event_settings', 'Settings', 'EventSetting');
INSERT INTO entity_metadata VALUES ('surveys', 'surveys', 'Surveys', 'Survey');
INSERT INTO entity_metadata VALUES ('list_templates', 'list_templates', 'Lists', 'ListTemplate');

INSERT INTO tracks (oid, name, color) VALUES ('trk-keynote', 'Keynotes', '#B03A2E');
INSERT INTO tracks (oid, name, color) VALUES ('trk-mobile', 'Mobile', '#1F618D');
INSERT INTO tracks (oid, name, color) VALUES ('trk-data', 'Data', '#1E8449');

INSERT INTO themes (oid, type, name, value) VALUES ('thm-1', 'color', 'app_navigation_bar_color', '#FF0E4D64');
INSERT INTO themes (oid, type, name, value) VALUES ('thm-2', 'color', 'event_icons_tint', '#FF0E4D64');
INSERT INTO themes (oid, type, name, value) VALUES ('thm-3', 'color', 'list_section_header_base', '#FF137177');

INSERT INTO maps (oid, name, asset_url) VALUES ('map-venue', 'Venue', 'https://events.eventhub.example/assets/riverside-dev-2026/map-venue.png');

INSERT INTO locations (oid, name, location_description, map_oid, latitude, longitude) VALUES
    ('loc-hall-a', 'Hall A', 'Ground floor, main entrance.', 'map-venue', 53.5446, 9.9661);
INSERT INTO locations (oid, name, location_description, map_oid, latitude, longitude) VALUES
    ('loc-room-2', 'Room 2', 'First floor, left of the stairs.', 'map-venue', 53.5447, 9.9664);
INSERT INTO locations (oid, name, location_description, map_oid, latitude, longitude, website) VALUES
    ('loc-expo', 'Expo Floor', 'Exhibitor booths and coffee.', 'map-venue', 53.5445, 9.9667, 'https://events.eventhub.example/riverside-dev-2026/expo');

-- Day 1: 20 May; day 2: 21 May.
INSERT INTO activities (oid, name, session_code, session_description, location_oid, location_name, track_oid, icon_name, start_datetime, end_datetime) VALUES
    ('ses-opening', 'Opening Keynote: Building for the Edge', 'K1', 'Why the next wave of apps runs close to the user, and what that means for teams.', 'loc-hall-a', 'Hall A', 'trk-keynote', 'keynote', '2026-05-20 09:00:00.000', '2026-05-20 10:00:00.000');
INSERT INTO activities (oid, name, session_code, session_description, location_oid, location_name, track_oid, icon_name, start_datetime, end_datetime) VALUES
    ('ses-modern-ui', 'Modern Android UI', 'M1', 'Layouts, state and theming in current Android apps. See https://developer.android.com for the docs.', 'loc-room-2', 'Room 2', 'trk-mobile', 'session', '2026-05-20 10:30:00.000', '2026-05-20 11:30:00.000');
INSERT INTO activities (oid, name, session_code, session_description, parent_session_oid, location_oid, location_name, track_oid, icon_name, start_datetime, end_datetime) VALUES
    ('ses-modern-ui-lab', 'Modern Android UI: Hands-on Lab', 'M1L', 'Bring a laptop with Android Studio.', 'ses-modern-ui', 'loc-room-2', 'Room 2', 'trk-mobile', 'session', '2026-05-20 11:30:00.000', '2026-05-20 12:00:00.000');
INSERT INTO activities (oid, name, session_code, session_description, location_oid, location_name, track_oid, icon_name, start_datetime, end_datetime) VALUES
    ('ses-pipelines', 'Data Pipelines for Mobile Apps', 'D1', 'Getting app events from phones into a warehouse you can trust.', 'loc-room-2', 'Room 2', 'trk-data', 'session', '2026-05-20 13:00:00.000', '2026-05-20 14:00:00.000');
INSERT INTO activities (oid, name, session_code, session_description, location_oid, location_name, track_oid, icon_name, start_datetime, end_datetime) VALUES
    ('ses-offline', 'Offline-first Apps', 'M2', 'Sync, conflicts and a local database as the source of truth.', 'loc-room-2', 'Room 2', 'trk-mobile', 'session', '2026-05-21 09:30:00.000', '2026-05-21 10:30:00.000');
INSERT INTO activities (oid, name, session_code, session_description, location_oid, location_name, track_oid, icon_name, start_datetime, end_datetime) VALUES
    ('ses-on-device-ml', 'Machine Learning on the Device', 'D2', 'Small models, big wins: inference without a round trip.', 'loc-hall-a', 'Hall A', 'trk-data', 'session', '2026-05-21 11:00:00.000', '2026-05-21 12:00:00.000');
INSERT INTO activities (oid, name, session_code, session_description, location_oid, location_name, track_oid, icon_name, start_datetime, end_datetime) VALUES
    ('ses-closing', 'Closing Panel: What We Learned', 'K2', 'All speakers on stage, questions from the floor.', 'loc-hall-a', 'Hall A', 'trk-keynote', 'keynote', '2026-05-21 16:00:00.000', '2026-05-21 17:00:00.000');

INSERT INTO activity_tracks (oid, activity_oid, track_oid) VALUES ('at-1', 'ses-opening', 'trk-keynote');
INSERT INTO activity_tracks (oid, activity_oid, track_oid) VALUES ('at-2', 'ses-modern-ui', 'trk-mobile');
INSERT INTO activity_tracks (oid, activity_oid, track_oid) VALUES ('at-3', 'ses-modern-ui-lab', 'trk-mobile');
INSERT INTO activity_tracks (oid, activity_oid, track_oid) VALUES ('at-4', 'ses-pipelines', 'trk-data');
INSERT INTO activity_tracks (oid, activity_oid, track_oid) VALUES ('at-5', 'ses-pipelines', 'trk-mobile');
INSERT INTO activity_tracks (oid, activity_oid, track_oid) VALUES ('at-6', 'ses-offline', 'trk-mobile');
INSERT INTO activity_tracks (oid, activity_oid, track_oid) VALUES ('at-7', 'ses-on-device-ml', 'trk-data');
INSERT INTO activity_tracks (oid, activity_oid, track_oid) VALUES ('at-8', 'ses-closing', 'trk-keynote');

INSERT INTO people (oid, first_name, last_name, display_name, job_title, organization_name, bio, email, website, linkedin_url, twitter_url) VALUES
    ('per-nina', 'Nina', 'Larsen', 'Nina Larsen', 'CTO', 'Fjord Labs', 'Nina builds edge platforms and has shipped apps to millions of phones.', 'nina@fjordlabs.example', 'https://fjordlabs.example', 'https://www.linkedin.com/in/nina-larsen-example', 'https://twitter.com/ninalarsen_example');
INSERT INTO people (oid, first_name, last_name, display_name, job_title, organization_name, bio, email, website) VALUES
    ('per-omar', 'Omar', 'Haddad', 'Omar Haddad', 'Android Lead', 'Quay Apps', 'Omar leads the Android team at Quay Apps.', 'omar@quayapps.example', 'https://quayapps.example');
INSERT INTO people (oid, first_name, last_name, display_name, job_title, organization_name, bio, email) VALUES
    ('per-lena', 'Lena', 'Vogel', 'Lena Vogel', 'Data Scientist', 'Elbe Analytics', 'Lena works on models that run on small devices.', 'lena@elbeanalytics.example');

INSERT INTO presenters (oid, entity_table_name, entity_record_oid, person_oid, sort_order_key) VALUES ('pre-1', 'activities', 'ses-opening', 'per-nina', 1);
INSERT INTO presenters (oid, entity_table_name, entity_record_oid, person_oid, sort_order_key) VALUES ('pre-2', 'activities', 'ses-modern-ui', 'per-omar', 1);
INSERT INTO presenters (oid, entity_table_name, entity_record_oid, person_oid, sort_order_key) VALUES ('pre-3', 'activities', 'ses-modern-ui-lab', 'per-omar', 1);
INSERT INTO presenters (oid, entity_table_name, entity_record_oid, person_oid, sort_order_key) VALUES ('pre-4', 'activities', 'ses-pipelines', 'per-lena', 1);
INSERT INTO presenters (oid, entity_table_name, entity_record_oid, person_oid, sort_order_key) VALUES ('pre-5', 'activities', 'ses-offline', 'per-omar', 1);
INSERT INTO presenters (oid, entity_table_name, entity_record_oid, person_oid, sort_order_key) VALUES ('pre-6', 'activities', 'ses-on-device-ml', 'per-lena', 1);
INSERT INTO presenters (oid, entity_table_name, entity_record_oid, person_oid, sort_order_key) VALUES ('pre-7', 'activities', 'ses-closing', 'per-nina', 1);
INSERT INTO presenters (oid, entity_table_name, entity_record_oid, person_oid, sort_order_key) VALUES ('pre-8', 'activities', 'ses-closing', 'per-omar', 2);
INSERT INTO presenters (oid, entity_table_name, entity_record_oid, person_oid, sort_order_key) VALUES ('pre-9', 'activities', 'ses-closing', 'per-lena', 3);

INSERT INTO sponsorship_levels (oid, name, sort_order_key) VALUES ('lvl-gold', 'Gold', 1);
INSERT INTO sponsorship_levels (oid, name, sort_order_key) VALUES ('lvl-silver', 'Silver', 2);

INSERT INTO organizations (oid, organization_name, org_description, location_oid, location_name, sponsorship_level_oid, is_sponsor, is_exhibitor, email, website) VALUES
    ('org-fjord', 'Fjord Labs', 'Edge computing platform for app teams. Booth 1.', 'loc-expo', 'Expo Floor', 'lvl-gold', 1, 1, 'hello@fjordlabs.example', 'https://fjordlabs.example');
INSERT INTO organizations (oid, organization_name, org_description, location_oid, location_name, is_sponsor, is_exhibitor, email, website) VALUES
    ('org-quay', 'Quay Apps', 'Mobile app agency. Booth 2.', 'loc-expo', 'Expo Floor', 0, 1, 'hi@quayapps.example', 'https://quayapps.example');
INSERT INTO organizations (oid, organization_name, org_description, sponsorship_level_oid, is_sponsor, is_exhibitor, website) VALUES
    ('org-elbe', 'Elbe Analytics', 'Analytics for product teams.', 'lvl-silver', 1, 0, 'https://elbeanalytics.example');

-- Alex Morgan (u-alex-morgan) is the user the sign-in stand-in signs in.
INSERT INTO attendees (oid, ident, first_name, last_name, display_name, ordered_display_name, job_title, organization_name, email, avatar_url, bio, custom_fields, is_public, is_confirmed, contact_id, powwow_user_id, visible_on_attendee_list, sort_index) VALUES
    ('att-alex', 'u-alex-morgan', 'Alex', 'Morgan', 'Alex Morgan', 'Morgan, Alex', 'Product Manager', 'Harbour Software', 'alex.morgan@example.com', 'https://events.eventhub.example/assets/riverside-dev-2026/avatar-alex.png', 'Looking for offline-first ideas.', '{"bio": [{"label": "Interests", "value": "Sync, testing"}]}', 1, 1, 'con-alex', 'pw-alex', 1, 1);
INSERT INTO attendees (oid, ident, first_name, last_name, display_name, ordered_display_name, job_title, organization_name, email, is_public, is_confirmed, contact_id, powwow_user_id, visible_on_attendee_list, sort_index) VALUES
    ('att-sam', 'u-sam-rivera', 'Sam', 'Rivera', 'Sam Rivera', 'Rivera, Sam', 'Mobile Developer', 'Quay Apps', 'sam.rivera@example.com', 1, 1, 'con-sam', 'pw-sam', 1, 2);
INSERT INTO attendees (oid, ident, first_name, last_name, suffix, display_name, ordered_display_name, job_title, organization_name, email, custom_fields, is_public, is_confirmed, contact_id, powwow_user_id, visible_on_attendee_list, sort_index) VALUES
    ('att-kim', 'u-kim-tanaka', 'Kim', 'Tanaka', 'PhD', 'Kim Tanaka', 'Tanaka, Kim', 'Researcher', 'Elbe Analytics', 'kim.tanaka@example.com', '{"contact": [{"label": "Office", "value": "+49 40 5550 1234"}]}', 1, 1, 'con-kim', 'pw-kim', 1, 3);
INSERT INTO attendees (oid, ident, first_name, last_name, display_name, ordered_display_name, job_title, organization_name, is_public, is_confirmed, contact_id, powwow_user_id, visible_on_attendee_list, sort_index) VALUES
    ('att-jo', 'u-jo-becker', 'Jo', 'Becker', 'Jo Becker', 'Becker, Jo', 'Designer', 'Fjord Labs', 0, 0, 'con-jo', 'pw-jo', 1, 4);

INSERT INTO contacts (oid, first_name, last_name, display_name, job_title, organization_name, email, is_public, status, is_linkedin_connection) VALUES
    ('con-sam', 'Sam', 'Rivera', 'Sam Rivera', 'Mobile Developer', 'Quay Apps', 'sam.rivera@example.com', 1, 'accepted', 0);
INSERT INTO contacts (oid, first_name, last_name, suffix, display_name, job_title, organization_name, is_public, status, is_linkedin_connection) VALUES
    ('con-kim', 'Kim', 'Tanaka', 'PhD', 'Kim Tanaka', 'Researcher', 'Elbe Analytics', 1, 'requested', 0);
INSERT INTO contacts (oid, first_name, last_name, display_name, job_title, organization_name, email, is_public, status, is_linkedin_connection) VALUES
    ('con-scan-1', 'Robin', 'Weiss', 'Robin Weiss', 'Buyer', 'Nordhafen GmbH', 'robin.weiss@example.com', 0, 'scanned', 0);
-- A contact request to the user, waiting for an answer.
INSERT INTO contacts (oid, first_name, last_name, display_name, job_title, organization_name, is_public, status, is_linkedin_connection) VALUES
    ('con-lee', 'Lee', 'Park', 'Lee Park', 'CTO', 'Harbour Software', 1, 'pending', 0);

INSERT INTO pages (oid, name, description) VALUES ('pag-venue', 'Venue and Travel', 'The summit takes place at the Riverside Hall, Hamburg. Take the ferry to the Riverside stop.');
INSERT INTO pages (oid, name, description) VALUES ('pag-conduct', 'Code of Conduct', 'Be kind, be inclusive. Report issues at the registration desk.');

INSERT INTO tags (oid, name) VALUES ('tag-android', 'Android');
INSERT INTO tags (oid, name) VALUES ('tag-data', 'Data');
INSERT INTO tags (oid, name) VALUES ('tag-tools', 'Developer Tools');
INSERT INTO tags (oid, name) VALUES ('tag-info', 'Info');

INSERT INTO taggings (oid, tag_oid, entity_table_name, entity_record_oid) VALUES ('tg-1', 'tag-android', 'activities', 'ses-modern-ui');
INSERT INTO taggings (oid, tag_oid, entity_table_name, entity_record_oid) VALUES ('tg-2', 'tag-android', 'activities', 'ses-offline');
INSERT INTO taggings (oid, tag_oid, entity_table_name, entity_record_oid) VALUES ('tg-3', 'tag-data', 'activities', 'ses-pipelines');
INSERT INTO taggings (oid, tag_oid, entity_table_name, entity_record_oid) VALUES ('tg-4', 'tag-data', 'activities', 'ses-on-device-ml');
INSERT INTO taggings (oid, tag_oid, entity_table_name, entity_record_oid) VALUES ('tg-5', 'tag-android', 'people', 'per-omar');
INSERT INTO taggings (oid, tag_oid, entity_table_name, entity_record_oid) VALUES ('tg-6', 'tag-data', 'people', 'per-lena');
INSERT INTO taggings (oid, tag_oid, entity_table_name, entity_record_oid) VALUES ('tg-7', 'tag-tools', 'organizations', 'org-fjord');
INSERT INTO taggings (oid, tag_oid, entity_table_name, entity_record_oid) VALUES ('tg-8', 'tag-tools', 'organizations', 'org-quay');
INSERT INTO taggings (oid, tag_oid, entity_table_name, entity_record_oid) VALUES ('tg-9', 'tag-data', 'organizations', 'org-elbe');
INSERT INTO taggings (oid, tag_oid, entity_table_name, entity_record_oid) VALUES ('tg-10', 'tag-info', 'pages', 'pag-venue');
INSERT INTO taggings (oid, tag_oid, entity_table_name, entity_record_oid) VALUES ('tg-11', 'tag-info', 'pages', 'pag-conduct');

INSERT INTO assets (oid, asset_type, asset_url, entity_table_name, entity_record_oid, sort_order_key) VALUES ('ast-1', 'IMAGE_MAIN', 'https://events.eventhub.example/assets/riverside-dev-2026/opening.png', 'activities', 'ses-opening', 1);
INSERT INTO assets (oid, asset_type, asset_url, entity_table_name, entity_record_oid, sort_order_key) VALUES ('ast-2', 'IMAGE_DETAIL', 'https://events.eventhub.example/assets/riverside-dev-2026/opening-stage.png', 'activities', 'ses-opening', 2);
INSERT INTO assets (oid, asset_type, asset_url, entity_table_name, entity_record_oid, sort_order_key) VALUES ('ast-3', 'DOCUMENT', 'https://events.eventhub.example/assets/riverside-dev-2026/pipelines-slides.pdf', 'activities', 'ses-pipelines', 1);
INSERT INTO assets (oid, asset_type, asset_url, entity_table_name, entity_record_oid, sort_order_key) VALUES ('ast-4', 'IMAGE_MAIN', 'https://events.eventhub.example/assets/riverside-dev-2026/nina.png', 'people', 'per-nina', 1);
INSERT INTO assets (oid, asset_type, asset_url, entity_table_name, entity_record_oid, sort_order_key) VALUES ('ast-5', 'IMAGE_MAIN', 'https://events.eventhub.example/assets/riverside-dev-2026/fjord-logo.png', 'organizations', 'org-fjord', 1);
INSERT INTO assets (oid, asset_type, asset_url, entity_table_name, entity_record_oid, sort_order_key) VALUES ('ast-6', 'IMAGE_MAIN', 'https://events.eventhub.example/assets/riverside-dev-2026/venue.png', 'pages', 'pag-venue', 1);

INSERT INTO launch_items (oid, name, display_name, url, sequence_number, icon_name, auth_required) VALUES ('li-schedule', 'schedule', 'Schedule', 'nx://activities', 1, 'schedule', 0);
INSERT INTO launch_items (oid, name, display_name, url, sequence_number, icon_name, auth_required) VALUES ('li-myschedule', 'mySchedule', 'My Schedule', 'nx://mySchedule', 2, 'myschedule', 0);
INSERT INTO launch_items (oid, name, display_name, url, sequence_number, icon_name, auth_required) VALUES ('li-speakers', 'speakers', 'Speakers', 'nx://multilevelList/?listName=Speakers&listLevel=1', 3, 'speakers', 0);
INSERT INTO launch_items (oid, name, display_name, url, sequence_number, icon_name, auth_required) VALUES ('li-exhibitors', 'exhibitors', 'Exhibitors', 'nx://multilevelList/?listName=ExhibitorsByCategory&listLevel=1', 4, 'exhibitors', 0);
INSERT INTO launch_items (oid, name, display_name, url, sequence_number, icon_name, auth_required) VALUES ('li-feed', 'activityFeed', 'Activity Feed', 'nx://eventCompass', 5, 'compass', 0);
INSERT INTO launch_items (oid, name, display_name, url, sequence_number, icon_name, auth_required) VALUES ('li-map', 'map', 'Map', 'nx://map', 6, 'map', 0);
INSERT INTO launch_items (oid, name, display_name, url, sequence_number, icon_name, auth_required) VALUES ('li-notes', 'notes', 'My Notes', 'nx://notes', 7, 'notes', 0);
INSERT INTO launch_items (oid, name, display_name, url, sequence_number, icon_name, auth_required) VALUES ('li-inbox', 'inbox', 'Messages', 'nx://inbox', 8, 'inbox', 1);
INSERT INTO launch_items (oid, name, display_name, url, sequence_number, icon_name, auth_required) VALUES ('li-info', 'info', 'Info', 'nx://multilevelList/?listName=PagesByTag&listLevel=1&tag_oid=tag-info&queryPageSize=20', 9, 'info', 0);
INSERT INTO launch_items (oid, name, display_name, url, sequence_number, icon_name, auth_required) VALUES ('li-staff', 'staff', 'Staff Room', 'nx://multilevelList/?listName=PagesByTag&listLevel=1&tag_oid=tag-staff&queryPageSize=20', 10, 'info', 1);
INSERT INTO launch_items (oid, name, display_name, url, sequence_number, icon_name, auth_required) VALUES ('li-contacts', 'contacts', 'My Contacts', 'nx://contacts', 11, 'contacts', 0);
INSERT INTO launch_items (oid, name, display_name, url, sequence_number, icon_name, auth_required) VALUES ('li-leads', 'leadScanning', 'Lead Scanning', 'nx://leadScanning', 12, 'leads', 1);
INSERT INTO launch_items (oid, name, display_name, url, sequence_number, icon_name, auth_required) VALUES ('li-game', 'game', 'Game', 'nx://game', 5, 'compass', 0);
INSERT INTO launch_items (oid, name, display_name, url, sequence_number, icon_name, auth_required) VALUES ('li-click', 'click', 'Photo Challenge', 'nx://click/riverside-snap', 5, 'compass', 0);
INSERT INTO launch_items (oid, name, display_name, url, sequence_number, icon_name, auth_required) VALUES ('li-sponsors', 'sponsors', 'Sponsors', 'nx://sponsors', 13, 'exhibitors', 0);
INSERT INTO launch_items (oid, name, display_name, url, sequence_number, icon_name, auth_required) VALUES ('li-search', 'search', 'Search', 'nx://search', 14, 'info', 0);

-- The user is in the attendees group: Messages stays visible, the Staff Room button does not.
INSERT INTO user_groups (oid, name) VALUES ('grp-attendees', 'Attendees');
INSERT INTO group_restrictions (oid, entity_table_name, entity_record_oid, group_oid) VALUES ('gr-1', 'launch_items', 'li-inbox', 'grp-attendees');
INSERT INTO group_restrictions (oid, entity_table_name, entity_record_oid, group_oid) VALUES ('gr-2', 'launch_items', 'li-staff', 'grp-staff');

-- On the schedule: a session; a private appointment; Sam's meeting inviting Alex (pending) and Kim;
-- Alex's own meeting with Jo.
INSERT INTO schedule_items (oid, name, start_datetime, end_datetime, entity_table_name, entity_record_oid, is_editable, is_user_updated) VALUES
    ('sch-opening', 'Opening Keynote: Building for the Edge', '2026-05-20 09:00:00.000', '2026-05-20 10:00:00.000', 'activities', 'ses-opening', 0, 0);
INSERT INTO schedule_items (oid, name, location, note, start_datetime, end_datetime, is_editable, is_user_updated) VALUES
    ('sch-coffee', 'Coffee break', 'Expo Floor', 'Check the Fjord Labs booth.', '2026-05-20 15:00:00.000', '2026-05-20 15:30:00.000', 1, 1);
INSERT INTO schedule_items (oid, name, location, note, organizer, start_datetime, end_datetime, is_editable, is_user_updated) VALUES
    ('sch-sync-talk', 'Talk about sync', 'Expo Floor', 'Sam wants to compare notes on offline sync.', 'u-sam-rivera', '2026-05-21 13:00:00.000', '2026-05-21 13:30:00.000', 0, 1);
INSERT INTO schedule_items (oid, name, location, organizer, start_datetime, end_datetime, is_editable, is_user_updated) VALUES
    ('sch-design-review', 'Design review', 'Room 2', 'u-alex-morgan', '2026-05-21 14:00:00.000', '2026-05-21 14:30:00.000', 1, 1);

INSERT INTO schedule_item_invitees (oid, schedule_item_oid, ident, state) VALUES ('inv-1', 'sch-sync-talk', 'u-alex-morgan', 'PENDING');
INSERT INTO schedule_item_invitees (oid, schedule_item_oid, ident, state) VALUES ('inv-2', 'sch-sync-talk', 'u-kim-tanaka', 'ACCEPTED');
INSERT INTO schedule_item_invitees (oid, schedule_item_oid, ident, state) VALUES ('inv-3', 'sch-design-review', 'u-jo-becker', 'ACCEPTED');

INSERT INTO reminders (oid, entity_table_name, entity_record_oid, start_datetime, fire_date) VALUES ('rem-1', 'activities', 'ses-modern-ui', '2026-05-20 10:30:00.000', '2026-05-20 09:30:00.000');
INSERT INTO bookmarks (oid, entity_table_name, entity_record_oid) VALUES ('bkm-1', 'activities', 'ses-pipelines');
INSERT INTO ratings (oid, entity_table_name, entity_record_oid, rating) VALUES ('rat-1', 'activities', 'ses-opening', 5);

INSERT INTO compass_items (oid, message, entity_table_name, entity_record_oid, share_type, updated_at) VALUES
    ('note-1', 'Ask Nina about edge caching.', 'activities', 'ses-opening', 'ENTITY', '2026-05-20 08:15:00.000');

INSERT INTO notifications (oid, message, nx_url, published_at, notification_state) VALUES
    ('ntf-1', 'Welcome to Riverside Dev Summit 2026!', 'nx://home', '2026-05-19 16:00:00.000', 'READ');
INSERT INTO notifications (oid, message, nx_url, published_at, notification_state) VALUES
    ('ntf-2', 'Room change: Modern Android UI is now in Room 2.', 'nx://detail?tableName=activities&oid=ses-modern-ui', '2026-05-20 07:30:00.000', 'UNREAD');

INSERT INTO feed_items (oid, verb, actor, object, target, published) VALUES
    ('fd-1', 'post', '{"ident": "u-nina-larsen", "display_name": "Nina Larsen", "remote_image": "https://events.eventhub.example/assets/riverside-dev-2026/nina.png"}',
    '{"oid": "fdo-1", "object_type": "note", "content": "Slides for the opening keynote are up!", "comments_total_count": 1, "likes_total_count": 4, "likes_includes_you": false, "flag_includes_you": false, "comment_url": "https://hub.eventhub.example/api/v3/feed_items/fd-1/comments", "like_url": "https://hub.eventhub.example/api/v3/feed_items/fd-1/likes", "flag_url": "https://hub.eventhub.example/api/v3/feed_items/fd-1/flags"}',
    '{"object_type": "activity", "oid": "ses-opening"}', '2026-05-20T10:05:00Z');
INSERT INTO feed_items (oid, verb, actor, object, target, published) VALUES
    ('fd-2', 'post', '{"ident": "u-sam-rivera", "display_name": "Sam Rivera"}',
    '{"oid": "fdo-2", "object_type": "photo", "content": "Packed room for Modern Android UI", "remote_image": "https://events.eventhub.example/assets/riverside-dev-2026/feed-room2.png", "thumb_low_res": "https://events.eventhub.example/assets/riverside-dev-2026/feed-room2-thumb.png", "comments_total_count": 0, "likes_total_count": 2, "likes_includes_you": true, "flag_includes_you": false, "comment_url": "https://hub.eventhub.example/api/v3/feed_items/fd-2/comments", "like_url": "https://hub.eventhub.example/api/v3/feed_items/fd-2/likes", "flag_url": "https://hub.eventhub.example/api/v3/feed_items/fd-2/flags"}',
    NULL, '2026-05-20T10:40:00Z');

INSERT INTO socialwall_items (oid, object, published) VALUES
    ('sw-1', '{"oid": "sw-1", "object_type": "TWEET", "content": "Great start at #RDS26", "display_name": "Kim Tanaka", "link": "https://twitter.com/example/status/1"}', '2026-05-20T09:20:00Z');

INSERT INTO surveys (oid, name, survey_type, cvent_survey_id, entity_table_name, entity_record_oid) VALUES
    ('srv-poll-opening', 'Which edge are you building for?', 'POLLING', '6f1c2a8e-3b4d-4c5e-9f60-7a8b9c0d1e2f', 'activities', 'ses-opening');
INSERT INTO surveys (oid, name, survey_type, cvent_survey_id, tag_name) VALUES
    ('srv-android-feedback', 'Android sessions feedback', 'STANDARD', '0a1b2c3d-4e5f-4a6b-8c7d-9e0f1a2b3c4d', 'Android');
-- The lead form: the survey of the scans (User.getLeadRetrievalSimpleSurvey).
INSERT INTO surveys (oid, name, survey_type, cvent_survey_id, entity_table_name) VALUES
    ('srv-lead', 'Lead qualification', 'STANDARD', '5d6e7f80-1a2b-4c3d-8e9f-0a1b2c3d4e5f', 'scans');

INSERT INTO list_templates (oid, list_name, list_level, title, table_name, query, list_params) VALUES
    ('lt-1', 'Speakers', 1, 'Speakers', 'people', 'SELECT p.oid, p.display_name AS title, p.job_title AS subtitle, (SELECT asset_url FROM assets WHERE entity_table_name = ''people'' AND entity_record_oid = p.oid AND asset_type = ''IMAGE_MAIN'') AS assetUrl FROM people p ORDER BY p.last_name COLLATE NOCASE', '{"cellFavoriting": 1}');
INSERT INTO list_templates (oid, list_name, list_level, title, table_name, query, list_params) VALUES
    ('lt-2', 'PeopleByTag', 1, 'Speakers', 'people', 'SELECT p.oid, p.display_name AS title, p.job_title AS subtitle, (SELECT asset_url FROM assets WHERE entity_table_name = ''people'' AND entity_record_oid = p.oid AND asset_type = ''IMAGE_MAIN'') AS assetUrl FROM people p JOIN taggings g ON g.entity_table_name = ''people'' AND g.entity_record_oid = p.oid WHERE g.tag_oid = :tag_oid ORDER BY p.last_name COLLATE NOCASE', '{"cellFavoriting": 1}');
INSERT INTO list_templates (oid, list_name, list_level, title, table_name, query, list_params) VALUES
    ('lt-3', 'ExhibitorsByCategory', 1, 'Exhibitor Categories', 'tags', 'SELECT DISTINCT t.oid, t.name AS title, ''nx://multilevelList/?listName=ExhibitorsByCategory&listLevel=2&tag_oid='' || t.oid AS url FROM tags t JOIN taggings g ON g.tag_oid = t.oid AND g.entity_table_name = ''organizations'' ORDER BY t.name COLLATE NOCASE', NULL);
INSERT INTO list_templates (oid, list_name, list_level, title, table_name, query, list_params) VALUES
    ('lt-4', 'ExhibitorsByCategory', 2, 'Exhibitors', 'organizations', 'SELECT o.oid, o.organization_name AS title, o.location_name AS subtitle, (SELECT asset_url FROM assets WHERE entity_table_name = ''organizations'' AND entity_record_oid = o.oid AND asset_type = ''IMAGE_MAIN'') AS assetUrl FROM organizations o JOIN taggings g ON g.entity_table_name = ''organizations'' AND g.entity_record_oid = o.oid WHERE o.is_exhibitor = 1 AND g.tag_oid = :tag_oid ORDER BY o.organization_name COLLATE NOCASE', '{"cellFavoriting": 1}');
INSERT INTO list_templates (oid, list_name, list_level, title, table_name, query, list_params) VALUES
    ('lt-5', 'PagesByTag', 1, 'Info', 'pages', 'SELECT p.oid, p.name AS title, (SELECT asset_url FROM assets WHERE entity_table_name = ''pages'' AND entity_record_oid = p.oid AND asset_type = ''IMAGE_MAIN'') AS assetUrl FROM pages p JOIN taggings g ON g.entity_table_name = ''pages'' AND g.entity_record_oid = p.oid WHERE g.tag_oid = :tag_oid ORDER BY p.name COLLATE NOCASE', NULL);
INSERT INTO list_templates (oid, list_name, list_level, title, table_name, query, list_params) VALUES
    ('lt-6', 'ScheduleByTopic', 1, 'Topics', 'tags', 'SELECT DISTINCT t.oid, t.name AS title, ''nx://multilevelList/?listName=ScheduleByTopic&listLevel=2&tag_oid='' || t.oid AS url FROM tags t JOIN taggings g ON g.tag_oid = t.oid AND g.entity_table_name = ''activities'' ORDER BY t.name COLLATE NOCASE', NULL);
INSERT INTO list_templates (oid, list_name, list_level, title, table_name, query, list_params) VALUES
    ('lt-7', 'ScheduleByTopic', 2, 'Sessions', 'activities', 'SELECT a.oid, a.name AS title, a.location_name AS subtitle, (SELECT asset_url FROM assets WHERE entity_table_name = ''activities'' AND entity_record_oid = a.oid AND asset_type = ''IMAGE_MAIN'') AS assetUrl FROM activities a JOIN taggings g ON g.entity_table_name = ''activities'' AND g.entity_record_oid = a.oid WHERE g.tag_oid = :tag_oid ORDER BY a.start_datetime', '{"cellFavoriting": 1}');

INSERT INTO full_text_search (entity_table_name, entity_record_oid, title, body) SELECT 'activities', oid, name, session_description FROM activities;
INSERT INTO full_text_search (entity_table_name, entity_record_oid, title, body) SELECT 'people', oid, display_name, job_title || ' ' || organization_name FROM people;
INSERT INTO full_text_search (entity_table_name, entity_record_oid, title, body) SELECT 'organizations', oid, organization_name, org_description FROM organizations;
INSERT INTO full_text_search (entity_table_name, entity_record_oid, title, body) SELECT 'pages', oid, name, description FROM pages;
