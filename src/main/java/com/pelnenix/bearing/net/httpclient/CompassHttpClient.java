/*
 * Drives hub requests in two modes. get, post and delete build a HubRequest and queue it through
 * NetworkQueue, turning Volley's listener and error listener into HttpClientResultCallback calls.
 * The synchronous calls skip the queue, run the shared Network on the caller's thread and fold the
 * outcome into a CompassHttpResult. Both modes share HubRequest, which sends JSON and hands the
 * raw NetworkResponse on, and text(), which decodes the body as UTF-8.
 */
package com.pelnenix.bearing.net.httpclient;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelnenix.bearing.client.global.service.HubError;
import com.pelnenix.net.response.Result;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

/**
 * The app's client for the hub's JSON endpoints. Asynchronous requests go through the NetworkQueue and report to
 * an HttpClientResultCallback on the main thread: a 2xx answer as didFinishRequest(status, headers, body text)
 * and callback(success), anything else (error status, no connection, timeout) as didFinishWithError(HubError)
 * and callback(failure). synchronousGet/synchronousPost run on the calling thread, which must not be the main one.
 */
public class CompassHttpClient {

    private static CompassHttpClient instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Synchronized, so threads that call at the same moment still share one instance and one
     * main-thread Handler.
     */
    public static synchronized CompassHttpClient getInstance() {
        if (instance == null) {
            instance = new CompassHttpClient();
        }
        return instance;
    }

    /** Drops the queued requests made while the given activity was in front; their callbacks are not called. */
    public static void cancelAllRequestsInContext(Context context) {
        NetworkQueue.getInstance().cancelAll(context);
    }

    public void get(String url, HttpClientResultCallback callback) {
        send(Request.Method.GET, url, null, callback);
    }

    public void post(String url, JSONObject body, HttpClientResultCallback callback) {
        send(Request.Method.POST, url, body, callback);
    }

    public void delete(String url, HttpClientResultCallback callback) {
        send(Request.Method.DELETE, url, null, callback);
    }

    public CompassHttpResult synchronousGet(String url) {
        return sendSynchronously(Request.Method.GET, url, null);
    }

    public CompassHttpResult synchronousPost(String url, JSONObject body) {
        return sendSynchronously(Request.Method.POST, url, body);
    }

    private void send(int method, String url, JSONObject body, final HttpClientResultCallback callback) {
        // Posted before the request is queued, so on the main thread it runs ahead of the answer,
        // which Volley also delivers there.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.didStartRequest();
            }
        });
        NetworkQueue.getInstance().addToRequestQueue(new HubRequest(method, url, body,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        // Both callback calls get the same decoded text, and didFinishRequest
                        // always runs before callback.
                        String text = text(response);
                        callback.didFinishRequest(response.statusCode, new HttpHeaders(response.headers), text);
                        callback.callback(new HttpClientResult(true, text));
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Every failure Volley reports ends up here, and the callback's failure
                        // message is what HubError's getMessage() returns.
                        HubError hubError = new HubError(error);
                        callback.didFinishWithError(hubError);
                        callback.callback(new HttpClientResult(false, hubError.getMessage()));
                    }
                }));
    }

    private CompassHttpResult sendSynchronously(int method, String url, JSONObject body) {
        try {
            // performRequest blocks this thread and never enters the queue, so it gets no tag and
            // cancelAll does not reach it. BasicNetwork throws for a status outside 2xx, which
            // lands in the catch below. The listeners are null because nothing is delivered.
            NetworkResponse response = NetworkQueue.getInstance().getNetwork()
                    .performRequest(new HubRequest(method, url, body, null, null));
            Result result = null;
            try {
                // Example: an empty body decodes to an empty string, which fails to parse, so the
                // result keeps the 2xx status with a null envelope.
                result = new Result(new JSONObject(text(response)));
            } catch (JSONException e) {
                // Not a JSON object: the call succeeded but has no envelope to hand on.
            }
            return new CompassHttpResult(response.statusCode, result, null);
        } catch (VolleyError error) {
            HubError hubError = new HubError(error);
            // Error results carry no envelope, so getResult() is null whenever getError() is set;
            // Player.fromResult checks both.
            return new CompassHttpResult(hubError.getStatusCode(), null, hubError);
        }
    }

    private static String text(NetworkResponse response) {
        // A response with no data reads as an empty string rather than null, so success callbacks
        // never get a null body.
        return response.data == null ? "" : new String(response.data, StandardCharsets.UTF_8);
    }

    /** A hub request: JSON in and out; the answer is handed on whole. */
    private static class HubRequest extends Request<NetworkResponse> {

        private final JSONObject body;
        private final Response.Listener<NetworkResponse> listener;

        HubRequest(int method, String url, JSONObject body, Response.Listener<NetworkResponse> listener,
                   Response.ErrorListener errorListener) {
            // The error listener goes to Volley; the success listener is kept here because
            // deliverResponse must call it.
            super(method, url, errorListener);
            this.body = body;
            this.listener = listener;
        }

        @Override
        public Map<String, String> getHeaders() {
            // Replaces Volley's default headers with Accept alone; the body's type comes from
            // getBodyContentType.
            return Collections.singletonMap("Accept", "application/json");
        }

        @Override
        public String getBodyContentType() {
            return "application/json; charset=utf-8";
        }

        @Override
        public byte[] getBody() {
            // GET and DELETE pass no body, so null sends none.
            return body == null ? null : body.toString().getBytes(StandardCharsets.UTF_8);
        }

        @Override
        protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
            // A null cache entry keeps the answer out of any cache, and the response is passed on
            // undecoded, so the success listener still sees the status, headers and raw bytes.
            return Response.success(response, null);
        }

        @Override
        protected void deliverResponse(NetworkResponse response) {
            listener.onResponse(response);
        }
    }
}
