package com.pelnenix.bearing.client.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.net.httpclient.CompassHttpClient;
import com.pelnenix.bearing.net.httpclient.CompassHttpResult;
import com.pelnenix.util.CCLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user's session. The access token lives in the user's row of the app database (User), its expiry in
 * SharedPreferences. Sign-in runs in AuthenticationController's web view on the hub's sign-in pages, which call
 * back to AUTH_CALLBACK_URL with auth_method and code; the code is exchanged for a token and the user's profile.
 */
public class AuthenticationHelper {

    private static final String TAG = AuthenticationHelper.class.getSimpleName();

    /** Where the hub's sign-in pages call back; AuthWebViewFragment hands such URLs to handleHubCallback. */
    static final String AUTH_CALLBACK_URL = "nx://auth";
    /**
     * Sent after every profile sync and every log out.
     */
    static final String USER_UPDATED = "com.pelnenix.userUpdated";

    private static final String PREFERENCES_NAME = "authentication";
    /**
     * Milliseconds since the epoch. With no entry the session never runs out.
     */
    private static final String SESSION_EXPIRES_AT = "sessionExpiresAt";

    public static String buildAuthorizationUrl(String choice, String eventOid, boolean inactivityTimeout) {
        CompassUriBuilder builder = signInPage("oauth/authorize");
        if (eventOid != null) {
            builder.appendQueryParameter("event_oid", eventOid);
        }
        if (choice != null) {
            builder.appendQueryParameter("choice", choice);
        }
        if (inactivityTimeout) {
            builder.appendQueryParameter("inactivity_timeout", "true");
        }
        return builder.toString();
    }

    public static String buildAuthConfirmationUrl(String eventOid, String confirmationToken) {
        return signInPage("oauth/confirmation")
                .appendQueryParameter("event_oid", eventOid)
                .appendQueryParameter("confirmation_token", confirmationToken)
                .toString();
    }

    public static String buildSignUpUrl() {
        return signInPage("oauth/sign_up").toString();
    }

    private static CompassUriBuilder signInPage(String path) {
        // The token exchange sends this same redirect_uri, as authorization-code exchange
        // requires.
        return new CompassUriBuilder(CompassUriBuilder.UrlType.V3_BASE_URL)
                .appendEncodedPath(path)
                .appendQueryParameter("app_oid", CompassUriBuilder.getAppOid())
                .appendQueryParameter("redirect_uri", AUTH_CALLBACK_URL);
    }

    public static String getLocalAccessToken() {
        return User.getInstance().getAccessToken();
    }

    public static boolean isAuthenticated() {
        return User.getInstance().isAuthenticatedAsAppUser();
    }

    /** Opens sign-in (or sign-up) from the event directory or the selected event. */
    public static void redirectToLoginPage(FragmentActivity activity, boolean signUp, boolean inactivityTimeout) {
        startAuthentication(activity, signUp ? "signup" : "login", inactivityTimeout, null);
    }

    /** Opens sign-in for the selected event; after it, nxUrlToOpenNext is opened. */
    public static void redirectToLoginPage(Context context, String nxUrlToOpenNext) {
        startAuthentication(context, "login", false, nxUrlToOpenNext);
    }

    /** A session that has run out asks to sign in again; leaving that sign-in ends the session. */
    public static void checkUserInactivity(Activity activity) {
        // With no stored expiry the default is Long.MAX_VALUE, so this never triggers.
        if (isAuthenticated() && System.currentTimeMillis() >= preferences().getLong(SESSION_EXPIRES_AT, Long.MAX_VALUE)) {
            startAuthentication(activity, "login", true, null);
        }
    }

    private static void startAuthentication(Context context, String action, boolean inactivityTimeout, String nxUrlToOpenNext) {
        Intent intent = new Intent(context, AuthenticationController.class);
        intent.putExtra("auth_action", action);
        intent.putExtra("inactivityTimeout", inactivityTimeout);
        // With an event selected, its oid goes along to the sign-in pages.
        if (Event.getSelectedEventOid() != null) {
            intent.putExtra("event_oid", Event.getSelectedEventOid());
        }
        if (nxUrlToOpenNext != null) {
            intent.putExtra("nx_url_to_open_next", nxUrlToOpenNext);
        }
        context.startActivity(intent);
    }

    /** Ends the session in the background, then tells the delegate on the main thread. */
    public static void logOut(FragmentActivity activity, final CleanupLogoutTaskDelegate delegate) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                User.clearUserSession();
                // The old expiry is dropped so that a later sign-in without expires_in does not
                // time out at the old time.
                preferences().edit().remove(SESSION_EXPIRES_AT).apply();
                broadcastUserUpdated();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                delegate.cleanupFinished();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Handles the sign-in callback (off the main thread): a code is exchanged for a token and the user's profile is
     * stored. Without a code there is nothing to exchange (a sign-up waiting for its e-mail confirmation); a
     * signed-in user's profile is then read again.
     */
    public boolean authenticateUserWithUri(Uri uri) {
        String code = uri.getQueryParameter("code");
        try {
            if (code == null) {
                // Without a code: when not signed in there is nothing to do, which counts as
                // success. When signed in, the profile is read again with the current token.
                // Passing 0 keeps the stored expiry.
                return !isAuthenticated() || syncUser(getLocalAccessToken(), 0);
            }
            JSONObject body = new JSONObject()
                    .put("grant_type", "authorization_code")
                    .put("code", code)
                    .put("auth_method", uri.getQueryParameter("auth_method"))
                    .put("app_oid", CompassUriBuilder.getAppOid())
                    .put("redirect_uri", AUTH_CALLBACK_URL);
            CompassHttpResult result = CompassHttpClient.getInstance().synchronousPost(
                    new CompassUriBuilder(CompassUriBuilder.UrlType.V3_BASE_URL).appendEncodedPath("oauth/token").toString(), body);
            // A null result means the request failed. The status code is logged.
            if (result.getResult() == null) {
                CCLogger.warn(TAG, "authenticateUserWithUri", "token exchange failed: " + result.getStatusCode());
                return false;
            }
            JSONObject token = new JSONObject(result.getResult().toString());
            // optLong gives 0 when expires_in is absent, which keeps any stored expiry.
            return syncUser(token.getString("access_token"), token.optLong("expires_in"));
        } catch (JSONException e) {
            CCLogger.error(TAG, "authenticateUserWithUri", "bad sign-in answer", e);
            return false;
        }
    }

    /** Reads the user (with the events they have a profile in) and replaces the user rows; expiresIn 0 keeps the expiry. */
    public static boolean syncUser(String accessToken, long expiresIn) throws JSONException {
        CompassHttpResult result = CompassHttpClient.getInstance().synchronousGet(
                new CompassUriBuilder(CompassUriBuilder.UrlType.V3_BASE_URL).appendEncodedPath("api/v3/me")
                        .appendQueryParameter("access_token", accessToken).toString());
        if (result.getResult() == null) {
            CCLogger.warn(TAG, "syncUser", "profile request failed: " + result.getStatusCode());
            return false;
        }
        JSONObject data = new JSONObject(result.getResult().toString()).getJSONObject("data");
        // Read before the rows are replaced, so a different account can be told apart from the
        // same one signing in again.
        String previousOid = User.getInstance().getOid();
        // Clearing and rewriting the user rows happen under one lock on User.class. Otherwise
        // other code holding that lock could see no user in between.
        synchronized (User.class) {
            User.clearUserSession();
            User user = new User();
            user.updateFromJSON(data);
            user.put("access_token", accessToken);
            user.save();
            JSONArray profiles = data.optJSONArray("profiles");
            // Profiles may be missing, in which case only the user row is written.
            for (int i = 0; profiles != null && i < profiles.length(); i++) {
                User profile = new User();
                profile.updateFromJSON(profiles.getJSONObject(i));
                profile.save();
            }
            user.reload();
        }
        if (expiresIn > 0) {
            // expires_in is in seconds. For example, 3600 sets the expiry 3,600,000 ms (one hour)
            // from now.
            preferences().edit().putLong(SESSION_EXPIRES_AT, System.currentTimeMillis() + expiresIn * 1000).apply();
        }
        broadcastUserUpdated();
        // TextUtils.equals treats two nulls as equal. A first sign-in, going from null to an oid,
        // counts as a change.
        if (!TextUtils.equals(previousOid, User.getInstance().getOid())) {
            LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).sendBroadcast(new Intent("com.pelnenix.userChanged"));
        }
        return true;
    }

    private static void broadcastUserUpdated() {
        LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).sendBroadcast(new Intent(USER_UPDATED));
    }

    private static SharedPreferences preferences() {
        return ApplicationDelegate.getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
