package com.pelnenix.bearing.client.eventguide.sync;

import java.util.Observable;

/**
 * The state of the event sync that screens show: 0 idle, 1 syncing, 2 downloading, 3 unpacking, 4 done, 5 failed.
 * Nothing in the app runs such a sync, so the state stays idle.
 */
public class SyncObservable extends Observable {

    /**
     * Starts at 0, idle. This class neither changes it nor notifies observers.
     */
    private int syncState;

    public int getSyncState() {
        return syncState;
    }
}
