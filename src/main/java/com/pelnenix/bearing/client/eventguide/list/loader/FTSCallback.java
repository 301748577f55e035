package com.pelnenix.bearing.client.eventguide.list.loader;

/**
 * Receives what a loader handler's loader delivers: a Cursor for full text search, a model for lists.
 */
public interface FTSCallback {

    /**
     * loaderID is the id of the loader that delivered the result.
     */
    void onLoaderResult(Object result, int loaderID);

    void onLoaderReset();
}
