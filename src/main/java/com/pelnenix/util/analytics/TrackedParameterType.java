package com.pelnenix.util.analytics;

import java.util.Locale;

/** A parameter key of a tracked action (VIEW_TYPE_* are also the view types of pageViewed). */
public enum TrackedParameterType {
    ACTION,
    ACTION_CONTEXT,
    ALERT_TYPE,
    APP_URL,
    COUNT,
    ENTITY_RECORD_OID,
    ENTITY_TABLE_NAME,
    EVENT_OID,
    EVENT_SHORT_NAME,
    FILTER_BOOKMARKED,
    FILTER_SPEAKER_COUNT,
    FILTER_TAG_COUNT,
    FILTER_TRACK_COUNT,
    LIVE_QA_USER_TYPE,
    NETWORK,
    URL,
    VIEW_TITLE,
    VIEW_TYPE,
    VIEW_TYPE_DETAIL,
    VIEW_TYPE_FILTERED_LIST,
    VIEW_TYPE_LIST,
    VIEW_TYPE_LIVE_QA;

    @Override
    public String toString() {
        // The constant name is the key sent, e.g. EVENT_OID gives "event_oid", so renaming a
        // constant changes the key.
        return name().toLowerCase(Locale.US);
    }
}
