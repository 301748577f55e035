package com.pelnenix.bearing.net.httpclient;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NoCache;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's one Volley queue. Each request added is tagged with the activity in front at that time, so that
 * CompassHttpClient.cancelAllRequestsInContext can drop the requests of a screen that goes away.
 */
public class NetworkQueue {

    private static NetworkQueue instance;

    /**
     * Shared with CompassHttpClient.sendSynchronously, which calls it directly and bypasses the
     * queue.
     */
    private final Network network = new BasicNetwork(new HurlStack());
    /**
     * NoCache: no answer is stored or served again.
     */
    private final RequestQueue requestQueue = new RequestQueue(new NoCache(), network);
    /**
     * Weak, so the queue never keeps a finished screen alive. get() is null until the first screen
     * is created, or after it is collected.
     */
    private WeakReference<Activity> frontActivity = new WeakReference<>(null);

    private NetworkQueue() {
        // Started once, in the singleton's constructor. Nothing in this class stops it.
        requestQueue.start();
    }

    /** Tracks the screen in front from the app's first one on: the Application calls it when the app starts. */
    public static void trackScreensOf(Application application) {
        // Each call registers one more listener setting the same field.
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            // Set on create as well as on resume, so requests made in onCreate already carry this
            // screen's tag. Pause and destroy leave it alone, so a request made with no screen in
            // front carries the last one's tag.
            @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { getInstance().frontActivity = new WeakReference<>(activity); }
            @Override public void onActivityStarted(Activity activity) { }
            @Override public void onActivityResumed(Activity activity) { getInstance().frontActivity = new WeakReference<>(activity); }
            @Override public void onActivityPaused(Activity activity) { }
            @Override public void onActivityStopped(Activity activity) { }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
            @Override public void onActivityDestroyed(Activity activity) { }
        });
    }

    public static synchronized NetworkQueue getInstance() {
        if (instance == null) {
            instance = new NetworkQueue();
        }
        return instance;
    }

    public void addToRequestQueue(Request<?> request) {
        Activity activity = frontActivity.get();
        // A tag the caller set is kept. With no front activity the request stays untagged, and
        // cancelAll never drops it.
        if (request.getTag() == null && activity != null) {
            request.setTag(activity);
        }
        // The queue has no cache: a request must not wait for an earlier one to the same URL to finish first.
        request.setShouldCache(false);
        requestQueue.add(request);
    }

    Network getNetwork() {
        return network;
    }

    /**
     * Cancels the queued requests whose tag equals the given object. An answer already delivered
     * is not undone.
     */
    void cancelAll(Object tag) {
        requestQueue.cancelAll(tag);
    }

    /** A JSON request whose content type and headers the caller sets. */
    public static class CCJsonObjectRequest extends JsonObjectRequest {

        /**
         * Replaces the default headers: only those given to addHeader are sent.
         */
        private final Map<String, String> headers = new HashMap<>();
        private String contentType;

        public CCJsonObjectRequest(int method, String url, JSONObject body, Response.Listener<JSONObject> listener,
                                   Response.ErrorListener errorListener) {
            super(method, url, body, listener, errorListener);
        }

        public void setContentType(String contentType) {
            this.contentType = contentType;
        }

        public void addHeader(String name, String value) {
            headers.put(name, value);
        }

        @Override
        public Map<String, String> getHeaders() {
            return headers;
        }

        @Override
        public String getBodyContentType() {
            // Without setContentType, JsonObjectRequest's own JSON content type is used.
            return contentType != null ? contentType : super.getBodyContentType();
        }
    }

    /** A request whose answer is read as text. */
    public static class CCStringRequest extends StringRequest {

        public CCStringRequest(int method, String url, Response.Listener<String> listener,
                               Response.ErrorListener errorListener) {
            super(method, url, listener, errorListener);
        }
    }
}
