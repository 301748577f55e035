package com.pelnenix.bearing.client.eventguide.sync;

/**
 * Carries a sync's state to the screens that watch it.
 */
public class SyncHandler {

    /**
     * One observable per handler. Screens subscribe here to watch the sync state.
     */
    private final SyncObservable observable = new SyncObservable();

    public SyncObservable getObservable() {
        return observable;
    }
}
