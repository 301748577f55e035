package com.pelnenix.bearing.widget;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import com.pelnenix.appvCT0xJrfV3.R;

/**
 * A screen that loads its T in the background under a full-screen spinner: onPreExecute builds
 * the content (setContent) on the main thread, doInBackground loads on a worker thread, and
 * onPostExecute shows the result on the main thread, after which the spinner goes.
 */
public abstract class FullScreenLoadingActivity<T> extends AppCompatActivity {

    /**
     * Kept so onDestroy can cancel the load.
     */
    private AsyncTask<Void, Void, T> task;

    public abstract void onPreExecute();

    public abstract T doInBackground();

    public abstract void onPostExecute(T result);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.full_screen_loading);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * The load starts once the subclass's onCreate has run.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs on the thread pool, so a slow load is not queued behind other AsyncTasks on the
        // default serial executor.
        task = new AsyncTask<Void, Void, T>() {
            @Override
            protected void onPreExecute() {
                FullScreenLoadingActivity.this.onPreExecute();
            }

            @Override
            protected T doInBackground(Void... params) {
                return FullScreenLoadingActivity.this.doInBackground();
            }

            @Override
            protected void onPostExecute(T result) {
                FullScreenLoadingActivity.this.onPostExecute(result);
                // The spinner goes only after the subclass has shown the result, so the half-built
                // content never shows.
                findViewById(R.id.full_screen_loading).setVisibility(View.GONE);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancel(false) does not interrupt doInBackground, but onPostExecute is then not called,
        // so a destroyed screen is never updated.
        task.cancel(false);
    }

    /**
     * Replaces the content with the layout.
     */
    public void setContent(int layoutRes) {
        ViewGroup content = (ViewGroup) findViewById(R.id.full_screen_content);
        content.removeAllViews();
        getLayoutInflater().inflate(layoutRes, content, true);
    }
}
