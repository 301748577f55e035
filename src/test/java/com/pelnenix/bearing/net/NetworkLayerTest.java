/*
 * Checks the hub URL builder and the HTTP client against the responses ServerStandIn gives. Told
 * records each callback a request makes, asserting each one arrives on the main thread. Its await
 * waits for exactly three calls: a start, then a finish or an error, then a success flag. The
 * tests use it for GET and POST replies, for a request dropped when the launcher stops, and for
 * error statuses. synchronousGet and NetworkAvailabilityCheck are checked directly.
 */
package com.pelnenix.bearing.net;

import static com.pelnenix.StartApp.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;

import com.android.volley.NoConnectionError;
import com.pelnenix.StartApp;
import com.pelnenix.Views;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.eventdirectory.controller.EventDirectoryController;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder.UrlType;
import com.pelnenix.bearing.client.global.service.HubError;
import com.pelnenix.bearing.net.httpclient.CompassHttpClient;
import com.pelnenix.bearing.net.httpclient.CompassHttpResult;
import com.pelnenix.bearing.net.httpclient.HttpClientResult;
import com.pelnenix.bearing.net.httpclient.HttpClientResultCallback;
import com.pelnenix.bearing.net.httpclient.HttpHeaders;
import com.pelnenix.standin.ServerStandIn;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

/** The hub's URLs and the HTTP client's answers and errors, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NetworkLayerTest {

    /**
     * The hub base URL that the builder's paths are expected to start with.
     */
    private static final String HUB = "https://hub.eventhub.example";

    @Before
    public void start() throws Exception {
        StartApp.openEvent();
    }

    /** What a request told its callback, in order, each noted on the main thread. */
    private static class Told extends HttpClientResultCallback {
        final List<Object> calls = new ArrayList<>();
        HttpHeaders headers;

        private void note(Object call) {
            // Fails the request's test if any callback runs off the main thread.
            assertTrue(Looper.getMainLooper().isCurrentThread());
            calls.add(call);
        }

        @Override public void didStartRequest() { note("start"); }
        /**
         * Records the status and result as one string, such as "200 {...}", and keeps the headers
         * for inspection.
         */
        @Override public void didFinishRequest(int status, HttpHeaders headers, Object result) { this.headers = headers; note(status + " " + result); }
        @Override public void didFinishWithError(HubError error) { note(error); }
        @Override public void callback(HttpClientResult result) { note(result.isSuccess()); }

        Told await() throws Exception {
            // Waits for at least three calls, then demands exactly three, so an extra or repeated
            // callback fails the test.
            Views.await(() -> calls.size() >= 3);
            assertEquals(3, calls.size());
            return this;
        }
    }

    @Test
    public void hubUrlsCarryTheirPathParametersAndTheUsersToken() throws Exception {
        assertEquals(HUB + "/api/v3/live_qa/sessions/ses-opening", new CompassUriBuilder(UrlType.V3_LIVE_QA_STATE).appendPath("ses-opening").toString());
        assertEquals("nx://webviewdone", new CompassUriBuilder(UrlType.NX_WEBVIEWDONE_CALLBACK).toString());
        // A detail page URL is formed from the selected event, the entity path and the record oid.
        assertEquals(HUB + "/events/riverside-dev-2026/people/per-nina", CompassUriBuilder.buildOEGDetailPageUrl("people", "per-nina"));
        Uri authentication = Uri.parse(CompassUriBuilder.getAuthenticationUrl("riverside-dev-2026", "nx://auth"));
        assertEquals("/api/v3/authentication", authentication.getPath());
        assertEquals(CompassUriBuilder.getAppOid(), authentication.getQueryParameter("app_oid"));
        assertEquals("nx://auth", authentication.getQueryParameter("redirect_uri"));

        signIn();
        // appendAccessToken only adds a token once a user has signed in, so signIn must come
        // first.
        String state = new CompassUriBuilder(UrlType.V3_LIVE_QA_STATE).appendPath("ses-opening").appendAccessToken().toString();
        assertEquals(HUB + "/api/v3/live_qa/sessions/ses-opening?access_token=" + AuthenticationHelper.getLocalAccessToken(), state);
    }

    @Test
    public void getAndPostTellTheirCallbackOnTheMainThread() throws Exception {
        Told got = new Told();
        CompassHttpClient.getInstance().get(HUB + "/api/v3/live_qa/sessions/ses-closing", got);
        assertEquals("start", got.await().calls.get(0));
        assertTrue(got.headers.get("Content-Type").startsWith("application/json"));
        assertEquals("200 {\"session_oid\":\"ses-closing\",\"enabled\":true,\"is_moderator\":false,\"questions_count\":0}",
                got.calls.get(1));
        assertEquals(true, got.calls.get(2));

        Told posted = new Told();
        CompassHttpClient.getInstance().post(HUB + "/api/v3/live_qa/sessions/ses-closing/questions", new JSONObject().put("question", "Why sync?"), posted);
        // The second call is the finish, recorded as status, a space and then the JSON body.
        String answer = posted.await().calls.get(1).toString();
        assertTrue(answer, answer.startsWith("201 "));
        // substring(4) drops "201 ", leaving the body, which echoes the question under data.
        assertEquals("Why sync?", new JSONObject(answer.substring(4)).getJSONObject("data").getString("question"));
    }

    @Test
    public void theLaunchersRequestsAreDroppedWhenItStops() throws Exception {
        ActivityController<EventDirectoryController> launcher = Robolectric.buildActivity(EventDirectoryController.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        Told told = new Told();
        // The stand-in answers no request while its lock is held.
        synchronized (ServerStandIn.class) {
            CompassHttpClient.getInstance().get(HUB + "/api/v3/live_qa/sessions/ses-closing", told);
            launcher.pause().stop();
        }
        // Waits for the answer it would have had; dropped, its callback hears nothing.
        Views.waitFor(() -> told.calls.contains(true));
        assertFalse(told.calls.toString(), told.calls.contains(true));
    }

    @Test
    public void errorStatusesAndMissingAnswersBecomeHubErrors() throws Exception {
        Told told = new Told();
        // A blank question is rejected by the server side. The error goes to didFinishWithError
        // instead of a finish call.
        CompassHttpClient.getInstance().post(HUB + "/api/v3/live_qa/sessions/ses-closing/questions", new JSONObject().put("question", " "), told);
        HubError error = (HubError) told.await().calls.get(1);
        assertEquals(422, error.getStatusCode());
        assertTrue(error.getMessage(), error.getMessage().contains("empty question"));
        // The final callback reports failure.
        assertEquals(false, told.calls.get(2));

        // synchronousGet returns the result directly instead of calling back. The 401 status is on
        // both the result and its HubError.
        CompassHttpResult unknownToken = CompassHttpClient.getInstance().synchronousGet(HUB + "/api/v3/me?access_token=nobody");
        assertEquals(401, unknownToken.getStatusCode());
        assertEquals(401, unknownToken.getError().getStatusCode());
        CompassHttpResult noServer = CompassHttpClient.getInstance().synchronousGet("https://nowhere.invalid/api");
        // An unreachable host yields status 0, with the Volley NoConnectionError kept as the
        // error's exception.
        assertEquals(0, noServer.getStatusCode());
        assertTrue(noServer.getError().getException() instanceof NoConnectionError);
    }

    @Test
    public void networkChecksFollowTheActiveNetwork() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        assertTrue(NetworkAvailabilityCheck.isOnline());
        // A Wi-Fi network that is still connecting counts as available but not online.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING));
        assertTrue(NetworkAvailabilityCheck.isNetworkAvailable());
        assertFalse(NetworkAvailabilityCheck.isOnline());
        // With no active network, both checks fail.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(NetworkAvailabilityCheck.isNetworkAvailable());
        assertFalse(NetworkAvailabilityCheck.isOnline());
    }
}
