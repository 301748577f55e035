package com.pelnenix.bearing.client.model;

import android.os.AsyncTask;

import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.net.httpclient.CompassHttpClient;
import com.pelnenix.bearing.net.httpclient.CompassHttpResult;
import com.pelnenix.util.CCLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The token with which the polling SDK answers the event's surveys for this user (or an anonymous
 * respondent), kept in the event setting "survey_respondent_access_token".
 */
public class SurveyRespondentAccessToken {

    private static final String TAG = SurveyRespondentAccessToken.class.getSimpleName();
    public static final String SETTING_NAME = "survey_respondent_access_token";

    /**
     * Asks the hub for a token off the main thread and stores it while the event is still open;
     * without replaceExisting an event that has a token keeps it.
     */
    public static void asyncRequestNewRespondentAccessTokenForEvent(final String eventOid, final boolean replaceExisting) {
        final Event event = Event.findFirstByOid(Event.class, eventOid);
        // Returns without a request when the event is unknown, or when replaceExisting is false
        // and a token is already stored.
        if (event == null || (!replaceExisting && EventSetting.settingValueForName(SETTING_NAME) != null)) {
            return;
        }
        // Only the request runs on the shared AsyncTask pool; the event lookup above runs on the
        // calling thread.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                CompassUriBuilder uri = new CompassUriBuilder(event.getHubBaseUrl() + "/api/v3/events")
                        .appendPath(eventOid).appendPath("survey_respondent_tokens");
                // The user's access token is sent only when signed in; otherwise the request
                // carries no user.
                if (AuthenticationHelper.isAuthenticated()) {
                    uri.appendAccessToken();
                }
                CompassHttpResult result = CompassHttpClient.getInstance().synchronousPost(uri.toString(), new JSONObject());
                try {
                    // A failed or empty answer goes through the same catch as a malformed body, so
                    // it is logged and nothing is stored.
                    if (result.getError() != null || result.getResult() == null) {
                        throw new JSONException("no token: HTTP " + result.getStatusCode());
                    }
                    String token = new JSONObject(result.getResult().toString()).getJSONObject("data").getString("token");
                    // A token that arrives after the user has switched events is dropped instead
                    // of being saved for the wrong event.
                    if (eventOid.equals(Event.getSelectedEventOid())) {
                        EventSetting.saveSettingValueForNameAsync(token, SETTING_NAME, true);
                    }
                } catch (JSONException e) {
                    CCLogger.warn(TAG, "asyncRequestNewRespondentAccessTokenForEvent", e.getMessage());
                }
            }
        });
    }
}
