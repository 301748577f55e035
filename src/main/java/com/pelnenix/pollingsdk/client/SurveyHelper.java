package com.pelnenix.pollingsdk.client;

import android.os.AsyncTask;

import com.cvent.pollingsdk.init.LaunchStatus;
import com.cvent.pollingsdk.view.PollingSDKActivity;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.Survey;
import com.pelnenix.bearing.net.httpclient.CompassHttpClient;
import com.pelnenix.bearing.net.httpclient.CompassHttpResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Hands a survey to the polling SDK: its questions come from the event's hub, for the survey
 * context and the metadata (e.g. entityType, entityOid), and the SDK then reports the launch.
 */
public class SurveyHelper {

    /** Set while a survey is being prepared; the caller resets it when the launch is reported. */
    public static boolean isPreparingToLaunchSurvey;

    /** extra1 and extra2 are further context that this app does not send. A launch while one is prepared is ignored. */
    public static void launchSurvey(final Survey survey, UUID surveyContext, Map<String, Object> metadata, String extra1,
            String extra2, Event event, final LaunchStatus status) {
        // Only one survey is prepared at a time. This method never clears the flag; the caller
        // resets it once the launch is reported.
        if (isPreparingToLaunchSurvey) {
            return;
        }
        isPreparingToLaunchSurvey = true;
        // For example hub + "/api/v3/surveys/<surveyId>?context=<uuid>&entityType=...". Each
        // metadata value goes through String.valueOf, so null is sent as "null".
        CompassUriBuilder uri = new CompassUriBuilder(event.getHubBaseUrl() + "/api/v3/surveys")
                .appendPath(survey.getCventSurveyId()).appendQueryParameter("context", surveyContext.toString());
        for (Map.Entry<String, Object> entry : metadata.entrySet()) {
            uri.appendQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
        }
        final String url = uri.toString();
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                List<String> questions = new ArrayList<>();
                // A blocking call, which is why it runs on the pool and not on the caller's
                // thread.
                CompassHttpResult result = CompassHttpClient.getInstance().synchronousGet(url);
                try {
                    // Without a result the list is empty. A body without data.questions throws,
                    // and any questions already added are cleared.
                    JSONArray found = result.getResult() == null ? new JSONArray()
                            : new JSONObject(result.getResult().toString()).getJSONObject("data").getJSONArray("questions");
                    for (int i = 0; i < found.length(); i++) {
                        questions.add(found.getString(i));
                    }
                } catch (JSONException e) {
                    questions.clear();
                }
                // Called in every case, even with no questions, so the SDK still gets its launch
                // status.
                PollingSDKActivity.prepare(survey.getAsString("name"), questions, status);
            }
        });
    }
}
