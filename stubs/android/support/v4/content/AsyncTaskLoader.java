// Stand-in for the Android support library: v4 AsyncTaskLoader, loads on an AsyncTask and delivers on the main thread.
package android.support.v4.content;

import android.content.Context;
import android.os.AsyncTask;

public abstract class AsyncTaskLoader<D> extends Loader<D> {
    private Task mTask;
    private Task mCancellingTask;

    public AsyncTaskLoader(Context context) {
        super(context);
    }

    public abstract D loadInBackground();

    public void onCanceled(D data) {
    }

    @Override
    protected void onForceLoad() {
        super.onForceLoad();
        cancelLoad();
        mTask = new Task();
        executePendingTask();
    }

    @Override
    protected boolean onCancelLoad() {
        if (mTask == null) {
            return false;
        }
        // Unlike the support library, a successful cancel here calls no cancelLoadInBackground
        // hook, so a running loadInBackground is left to finish.
        boolean cancelled = mCancellingTask == null && mTask.cancel(false);
        if (cancelled) {
            mCancellingTask = mTask;
        }
        mTask = null;
        return cancelled;
    }

    private void executePendingTask() {
        if (mCancellingTask == null && mTask != null) {
            // Starts at once on AsyncTask.THREAD_POOL_EXECUTOR; this stub has no setUpdateThrottle
            // delay between loads, unlike the support library.
            mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private void finished(Task task, D data) {
        if (task == mCancellingTask) {
            onCanceled(data);
            rollbackContentChanged();
            mCancellingTask = null;
            deliverCancellation();
            executePendingTask();
        } else if (task != mTask || isAbandoned()) {
            onCanceled(data);
        } else {
            commitContentChanged();
            mTask = null;
            deliverResult(data);
        }
    }

    private final class Task extends AsyncTask<Void, Void, D> {
        @Override
        protected D doInBackground(Void... params) {
            return loadInBackground();
        }

        @Override
        protected void onPostExecute(D data) {
            finished(this, data);
        }

        @Override
        protected void onCancelled(D data) {
            finished(this, data);
        }
    }
}
