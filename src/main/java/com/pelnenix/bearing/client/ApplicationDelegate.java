package com.pelnenix.bearing.client;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.pelnenix.bearing.net.httpclient.NetworkQueue;
import com.pelnenix.util.Environment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The Application: holds the app context, knows whether the device is a tablet, which server environment the
 * build talks to, whether a screen is in the foreground, and the work bound to each activity (see
 * CustomAsyncTask), which is told when its activity detaches.
 */
public class ApplicationDelegate extends Application {

    private static Context context;
    /**
     * Count of activities started and not yet stopped. It is changed only in lifecycle callbacks,
     * which run on the main thread.
     */
    private static int startedActivities;

    /**
     * Weak keys, so an activity that is never detached is not kept reachable by this map.
     */
    private final Map<Activity, List<Runnable>> detachActions = new WeakHashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
            @Override public void onActivityStarted(Activity activity) {
                // Coming back to the foreground: waiting work (the push unsubscribe queue) is retried.
                if (startedActivities++ == 0) {
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.pelnenix.foregroundApplication"));
                }
            }
            @Override public void onActivityResumed(Activity activity) { }
            @Override public void onActivityPaused(Activity activity) { }
            @Override public void onActivityStopped(Activity activity) { startedActivities--; }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
            @Override public void onActivityDestroyed(Activity activity) { detach(activity); }
        });
        NetworkQueue.trackScreensOf(this);
    }

    public static Context getContext() {
        return context;
    }

    public static boolean isTablet() {
        // A smallest width of 600dp or more counts as a tablet.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isForegrounded() {
        return startedActivities > 0;
    }

    public static Environment getEnvironment() {
        // Upper-casing with Locale.US keeps the match to enum names independent of the device
        // language. An unknown name makes valueOf throw.
        return Environment.valueOf(context.getString(com.pelnenix.bearing.R.string.cc_environment).toUpperCase(Locale.US));
    }

    public void attach(Activity activity) {
        // Attaching twice keeps the list that is already bound.
        if (!detachActions.containsKey(activity)) {
            detachActions.put(activity, new ArrayList<Runnable>());
        }
    }

    /** Runs what was bound to the activity, once. */
    public void detach(Activity activity) {
        // The list is removed before it runs, so a second detach runs nothing.
        List<Runnable> actions = detachActions.remove(activity);
        if (actions != null) {
            for (Runnable action : actions) {
                action.run();
            }
        }
    }

    void runOnDetach(Activity activity, Runnable action) {
        attach(activity);
        // attach comes first, so get never returns null here.
        detachActions.get(activity).add(action);
    }
}
