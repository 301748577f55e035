package com.pelnenix.bearing.client;

import android.app.Activity;
import android.os.AsyncTask;

/**
 * An AsyncTask bound to an activity: when the activity detaches from the ApplicationDelegate (saved or
 * destroyed), onActivityDetached runs and the task lets go of it.
 */
public abstract class CustomAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    private Activity activity;

    public CustomAsyncTask(Activity activity) {
        this.activity = activity;
        // Under any other Application class the task keeps its activity until the task is dropped.
        if (activity != null && activity.getApplication() instanceof ApplicationDelegate) {
            ((ApplicationDelegate) activity.getApplication()).runOnDetach(activity, this::onActivityDetached);
        }
    }

    protected Activity getActivity() {
        return activity;
    }

    /**
     * An override must call super, or the activity stays held. Afterwards getActivity returns
     * null, so callers must check for it.
     */
    protected void onActivityDetached() {
        activity = null;
    }
}
