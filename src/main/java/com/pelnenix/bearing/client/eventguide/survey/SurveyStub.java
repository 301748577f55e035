package com.pelnenix.bearing.client.eventguide.survey;

import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.model.Event;

import java.nio.charset.StandardCharsets;

/**
 * The evaluation survey of a session: the hub's survey page
 * (POST /surveys/sessions/<oid>, form event_oid and access_token), shown in the page's web view.
 */
public class SurveyStub {
    private final String sessionOid;

    public SurveyStub(String sessionOid) {
        this.sessionOid = sessionOid;
    }

    /** Session surveys are a feature of the event. */
    public static boolean shouldShowSurvey() {
        return Event.isFeatureEnabled(Event.Feature.SURVEY);
    }

    public void postWithWebView(WebView webView) {
        // appendPath encodes the oid as one path segment. appendEncodedPath keeps the slash
        // between "surveys" and "sessions".
        String url = new CompassUriBuilder(CompassUriBuilder.UrlType.V3_BASE_URL)
                .appendEncodedPath("surveys/sessions").appendPath(sessionOid).toString();
        // The builder only form-encodes the POST body, as "event_oid=...&access_token=...".
        Uri.Builder form = new Uri.Builder().appendQueryParameter("event_oid", Event.getSelectedEventOid());
        String token = AuthenticationHelper.getLocalAccessToken();
        // Without a local token the page receives only the event.
        if (token != null) {
            form.appendQueryParameter("access_token", token);
        }
        // The web view is made visible before the post starts.
        webView.setVisibility(View.VISIBLE);
        webView.postUrl(url, form.build().getEncodedQuery().getBytes(StandardCharsets.UTF_8));
    }
}
