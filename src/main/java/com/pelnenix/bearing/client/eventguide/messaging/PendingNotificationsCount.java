package com.pelnenix.bearing.client.eventguide.messaging;

/**
 * The number of message notifications not yet seen; the directory clears it when it shows, as
 * the user is back in the app.
 */
public class PendingNotificationsCount {

    private static final PendingNotificationsCount instance = new PendingNotificationsCount();

    private int count;

    public static PendingNotificationsCount getInstance() {
        return instance;
    }

    public synchronized void clear() {
        count = 0;
    }
}
