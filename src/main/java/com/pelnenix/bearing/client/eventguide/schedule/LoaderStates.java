package com.pelnenix.bearing.client.eventguide.schedule;

/** Loader states of the sectioned adapter: 0 initial, 1 loading, 2 loaded. */
public final class LoaderStates {
    private LoaderStates() {
    }

    /**
     * Only a loader in state 1, loading, can be cancelled.
     */
    public static boolean isCancellable(int state) {
        return state == 1;
    }

    /**
     * Every state but 2 reloads, including unknown values.
     */
    public static boolean needsReload(int state) {
        return state != 2;
    }
}
