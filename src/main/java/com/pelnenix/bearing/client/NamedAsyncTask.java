package com.pelnenix.bearing.client;

import android.os.AsyncTask;

/**
 * An AsyncTask whose worker thread carries the task's class name while it runs, so that a stuck task can be told
 * apart in a thread dump.
 */
public abstract class NamedAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    @Override
    protected final Result doInBackground(Params... params) {
        Thread thread = Thread.currentThread();
        String name = thread.getName();
        thread.setName(getClass().getName());
        try {
            return doNamedInBackground(params);
        } finally {
            // Pool threads are reused. Restoring the name stops later tasks from showing this
            // class name.
            thread.setName(name);
        }
    }

    protected abstract Result doNamedInBackground(Params... params);
}
