/*
 * Uploads a photo as a chain of three POSTs sent through the app's Volley request queue. The image
 * file is read fully first; after that, each stage's success handler parses the previous answer
 * and sends the next stage. The reserve-spot answer supplies both upload_url and the _finish_form
 * that the later stages use. didStartRequest is posted to the main thread, while the finish and
 * error callbacks are called from the request listeners. A failing stage ends the chain with
 * didFinishWithError naming that stage.
 */
package com.pelnenix.bearing.client.util.photouploading;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelnenix.bearing.client.global.service.HubError;
import com.pelnenix.bearing.client.util.photouploading.PhotoSharingCallback.PhotoSharingStage;
import com.pelnenix.bearing.net.httpclient.HttpHeaders;
import com.pelnenix.bearing.net.httpclient.NetworkQueue;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Map;

/**
 * Uploads a photo in three stages: reserve a place (POST the given JSON to the given URL), send the image
 * (POST its bytes to the reserved upload_url), then post the finish form. The callback hears of each stage.
 */
public class PhotoSharingHandler {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void uploadPhoto(String url, JSONObject json, String imagePath, final PhotoSharingCallback callback) {
        final byte[] image;
        try {
            // The whole image is loaded into memory before any request, so a missing or unreadable
            // file fails before the server is contacted; an invalid path string throws a
            // RuntimeException and is caught too.
            image = Files.readAllBytes(Paths.get(imagePath));
        } catch (IOException | RuntimeException e) {
            // Read failures are reported as a RESERVE_SPOT error, since that stage never starts.
            mainHandler.post(() -> callback.didFinishWithError(new HubError(new VolleyError(e)), PhotoSharingStage.RESERVE_SPOT));
            return;
        }
        send(PhotoSharingStage.RESERVE_SPOT, url, json.toString().getBytes(StandardCharsets.UTF_8), "application/json", callback, reserved -> {
            // An answer that is not JSON, or that lacks _finish_form or upload_url, throws
            // JSONException, which send turns into a ParseError for RESERVE_SPOT.
            JSONObject spot = new JSONObject(reserved);
            final JSONObject finishForm = spot.getJSONObject("_finish_form");
            // finishForm comes from the first answer because the upload answer's text is not used;
            // the last stage passes null as next, so nothing follows it.
            send(PhotoSharingStage.UPLOAD_PHOTO, spot.getString("upload_url"), image, "image/jpeg", callback, uploaded ->
                    send(PhotoSharingStage.FINISH_UPLOAD, finishForm.getString("url"),
                            finishForm.getJSONObject("params").toString().getBytes(StandardCharsets.UTF_8), "application/json", callback, null));
        });
    }

    /**
     * Step run with a stage's response text; it may throw JSONException when that text is not the
     * expected JSON.
     */
    private interface Next {
        void run(String body) throws JSONException;
    }

    private void send(final PhotoSharingStage stage, String url, byte[] body, String contentType,
                      final PhotoSharingCallback callback, final Next next) {
        // Posted before the request is queued, so the start is announced on the main thread ahead
        // of that stage's finish or error.
        mainHandler.post(() -> callback.didStartRequest(stage));
        NetworkQueue.getInstance().addToRequestQueue(new StageRequest(url, body, contentType, response -> {
            // A response without data becomes an empty string, which makes a following JSONObject
            // parse fail as a ParseError.
            String text = response.data == null ? "" : new String(response.data, StandardCharsets.UTF_8);
            // Stage success is reported before the next stage is sent, so the callback hears the
            // stages in order.
            callback.didFinishRequest(response.statusCode, new HttpHeaders(response.headers), text, stage);
            if (next != null) {
                try {
                    next.run(text);
                } catch (JSONException e) {
                    callback.didFinishWithError(new HubError(new ParseError(e)), stage);
                }
            }
        }, error -> callback.didFinishWithError(new HubError(error), stage)));
    }

    /**
     * POST request that sends raw bytes with a chosen content type and hands the whole
     * NetworkResponse, status and headers included, to its listener.
     */
    private static class StageRequest extends Request<NetworkResponse> {

        private final byte[] body;
        private final String contentType;
        private final Response.Listener<NetworkResponse> listener;

        StageRequest(String url, byte[] body, String contentType, Response.Listener<NetworkResponse> listener,
                     Response.ErrorListener errorListener) {
            super(Method.POST, url, errorListener);
            this.body = body;
            this.contentType = contentType;
            this.listener = listener;
        }

        @Override
        public Map<String, String> getHeaders() {
            // Asks the server for JSON answers at every stage, the image upload included.
            return Collections.singletonMap("Accept", "application/json");
        }

        @Override
        public String getBodyContentType() {
            return contentType;
        }

        @Override
        public byte[] getBody() {
            return body;
        }

        @Override
        protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
            // Passes the raw response through unchanged; the null cache entry keeps it out of
            // Volley's cache.
            return Response.success(response, null);
        }

        @Override
        protected void deliverResponse(NetworkResponse response) {
            listener.onResponse(response);
        }
    }
}
