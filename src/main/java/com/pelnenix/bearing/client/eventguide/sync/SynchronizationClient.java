package com.pelnenix.bearing.client.eventguide.sync;

/**
 * The one sync client of the app; its handler holds the sync state the screens show.
 */
public class SynchronizationClient {

    private static SynchronizationClient instance;

    private final SyncHandler syncHandler = new SyncHandler();

    /**
     * synchronized, so two threads making the first call still create a single instance.
     */
    public static synchronized SynchronizationClient getInstance() {
        if (instance == null) {
            instance = new SynchronizationClient();
        }
        return instance;
    }

    public SyncHandler getSyncHandler() {
        return syncHandler;
    }
}
