package com.pelnenix.bearing.client.eventguide.detail;

/**
 * A user action whose result is synced to the user's account, so it needs a signed-in user.
 */
public enum SyncableAction {
    /**
     * The constants name the kind of action only; they carry no data.
     */
    NOTE,
    PHOTO,
    SHARE_TO_COMPASS_ITEM,
    ACTIVITY_FEED
}
