package com.pelnenix.bearing.client.eventguide.messaging;

/**
 * The message notifications not yet seen; the directory clears them when it shows, as the user is
 * back in the app. Nothing counts them, so no number is kept.
 */
public class PendingNotificationsCount {

    /**
     * Created eagerly; every caller shares this one instance.
     */
    private static final PendingNotificationsCount instance = new PendingNotificationsCount();

    public static PendingNotificationsCount getInstance() {
        return instance;
    }

    /**
     * Does nothing, as no count is kept, so it can be called at any time.
     */
    public void clear() {
    }
}
