package com.pelnenix.bearing.client.eventguide.list.loader;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

/**
 * Makes the loader of a list (subclasses: onCreateLoader, getLoaderID) and hands what it delivers to
 * an FTSCallback. Parcelable so a screen keeps it; the context and callback are set again after.
 */
public abstract class BaseLoaderHandler implements Parcelable, LoaderManager.LoaderCallbacks<Object> {

    private Context context;
    private FTSCallback callback;

    public BaseLoaderHandler(Context context, FTSCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Nothing is read from the parcel. The context and callback stay null until setContext and
     * setCallback are called.
     */
    protected BaseLoaderHandler(Parcel in) {
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setCallback(FTSCallback callback) {
        this.callback = callback;
    }

    public abstract int getLoaderID();

    /**
     * Takes back the model of a loader that outlived the screen; true when it did.
     */
    public boolean restoreLoader(BaseModelLoader modelLoader) {
        // By default no loader is taken back.
        return false;
    }

    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {
        // With no callback set, as right after unparceling, results are dropped.
        if (callback != null) {
            // The id lets one callback tell its loaders apart.
            callback.onLoaderResult(data, loader.getId());
        }
    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {
        if (callback != null) {
            callback.onLoaderReset();
        }
    }
}
