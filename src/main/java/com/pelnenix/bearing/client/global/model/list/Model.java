package com.pelnenix.bearing.client.global.model.list;

import android.os.AsyncTask;

import com.pelnenix.util.CCLogger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A list model that loads its data of type T off the main thread and installs it on the main
 * thread, telling its delegates there. Subclasses fetch (background) and apply (main thread).
 */
public abstract class Model<T> implements IModel {

    private static final String TAG = Model.class.getSimpleName();

    /**
     * needsReload: nothing usable loaded yet (or the last load was cancelled).
     */
    public enum ModelState {
        needsReload,
        loading,
        loaded,
        failed
    }

    /**
     * A copy-on-write list, so a delegate may add or remove delegates while being notified.
     */
    private final List<IModelDelegate> delegates = new CopyOnWriteArrayList<IModelDelegate>();
    private ModelState state = ModelState.needsReload;

    /**
     * Reads the data; runs off the main thread.
     */
    protected abstract T fetch(boolean more) throws Exception;

    /**
     * Installs what fetch read; runs on the main thread.
     */
    protected abstract void apply(T data, boolean more);

    public abstract int getCount();

    public abstract Object getItem(int position);

    public boolean isEmpty() {
        return getCount() == 0;
    }

    public boolean hasMore() {
        // No further pages by default.
        return false;
    }

    public ModelState getState() {
        return state;
    }

    public boolean isLoaded() {
        return state == ModelState.loaded;
    }

    /**
     * Adding a delegate twice keeps one registration.
     */
    public void addDelegate(IModelDelegate delegate) {
        // Null is ignored.
        if (delegate != null && !delegates.contains(delegate)) {
            delegates.add(delegate);
        }
    }

    public void removeDelegate(IModelDelegate delegate) {
        delegates.remove(delegate);
    }

    /**
     * Ignored while a load runs.
     */
    @Override
    public void loadWithMore(boolean more) {
        // A loaded, failed or needsReload model starts a new load.
        if (state != ModelState.loading) {
            load(more, null);
        }
    }

    /**
     * Starts one load (call on the main thread); done runs on the main thread after the result is
     * applied and the delegates are told.
     */
    public void load(final boolean more, final Runnable done) {
        // Set before the delegates are told, so a loadWithMore made from modelDidStartLoad is
        // ignored.
        state = ModelState.loading;
        for (IModelDelegate delegate : delegates) {
            delegate.modelDidStartLoad(this);
        }

        // The thread pool lets loads of different models run side by side instead of queueing one
        // after another.
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                try {
                    return fetch(more);
                } catch (Exception e) {
                    // The exception is returned as the result to reach the main thread; Errors are
                    // not caught here.
                    return e;
                }
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void onPostExecute(Object result) {
                // A fetch result that is itself an Exception is also treated as a failure.
                if (result instanceof Exception) {
                    CCLogger.warn(TAG, "load", "load failed: " + result);
                    state = ModelState.failed;
                    for (IModelDelegate delegate : delegates) {
                        delegate.modelDidFailLoadWithError(Model.this, ((Exception) result).getMessage());
                    }
                } else {
                    // Applied before the state changes and before delegates are told, so they see
                    // the new data.
                    apply((T) result, more);
                    state = ModelState.loaded;
                    for (IModelDelegate delegate : delegates) {
                        delegate.modelDidFinishLoad(Model.this);
                    }
                }
                // Runs after a failure as well as after a success.
                if (done != null) {
                    done.run();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
