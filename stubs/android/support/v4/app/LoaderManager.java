// Stand-in for the Android support library: v4 LoaderManager, handed on to the framework android.app.LoaderManager
// of the activity or fragment host (results reach the callbacks on the main thread while started).
package android.support.v4.app;

import android.os.Bundle;
import android.support.v4.content.Loader;

public class LoaderManager {
    private final android.app.LoaderManager mLoaderManager;

    public interface LoaderCallbacks<D> {
        Loader<D> onCreateLoader(int id, Bundle args);

        void onLoadFinished(Loader<D> loader, D data);

        void onLoaderReset(Loader<D> loader);
    }

    LoaderManager(android.app.LoaderManager loaderManager) {
        mLoaderManager = loaderManager;
    }

    public <D> Loader<D> initLoader(int id, Bundle args, LoaderCallbacks<D> callback) {
        return (Loader<D>) mLoaderManager.initLoader(id, args, wrap(callback));
    }

    public <D> Loader<D> restartLoader(int id, Bundle args, LoaderCallbacks<D> callback) {
        return (Loader<D>) mLoaderManager.restartLoader(id, args, wrap(callback));
    }

    public void destroyLoader(int id) {
        mLoaderManager.destroyLoader(id);
    }

    public <D> Loader<D> getLoader(int id) {
        return (Loader<D>) mLoaderManager.<D>getLoader(id);
    }

    private static <D> android.app.LoaderManager.LoaderCallbacks<D> wrap(final LoaderCallbacks<D> callback) {
        return new android.app.LoaderManager.LoaderCallbacks<D>() {
            @Override
            public android.content.Loader<D> onCreateLoader(int id, Bundle args) {
                return callback.onCreateLoader(id, args);
            }

            @Override
            public void onLoadFinished(android.content.Loader<D> loader, D data) {
                callback.onLoadFinished((Loader<D>) loader, data);
            }

            @Override
            public void onLoaderReset(android.content.Loader<D> loader) {
                callback.onLoaderReset((Loader<D>) loader);
            }
        };
    }
}
