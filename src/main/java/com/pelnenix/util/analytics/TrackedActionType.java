package com.pelnenix.util.analytics;

import java.util.Locale;

/** The kind of a tracked action; its wire name is the lower-case constant name. */
public enum TrackedActionType {
    AUTH_ACTION,
    EVENT_ALERT_ACTION,
    EVENT_DIRECTORY_ACTION,
    EVENT_EXTERNAL_LINK_VIEWED,
    EVENT_FILTER_APPLIED,
    EVENT_LAUNCH_ITEM_SELECTED,
    EVENT_MESSAGE_SENT,
    EVENT_NOTE_EXPORTED,
    EVENT_PAGE_VIEWED,
    EVENT_PHOTO_TAKEN,
    EVENT_SOCIAL_ACTION,
    LIVE_QA_ACTION,
    NOTIFICATION_TAPPED_UNREAD,
    PUSH_NOTIFICATION_OPENED;

    @Override
    public String toString() {
        // Locale.US keeps the lower-casing the same on every device locale, e.g. AUTH_ACTION gives
        // "auth_action".
        return name().toLowerCase(Locale.US);
    }
}
