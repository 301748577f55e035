/*
 * Wraps Uri.Builder to build hub URLs and the app's nx: URLs. A builder starts either from a
 * UrlType, whose path is joined to the hub base for the current environment, or from any URL
 * string. Path segments and query parameters are then appended in call order, and build or
 * toString reads the result. Outside production, the hub host takes an environment segment from a
 * string resource.
 */
package com.pelnenix.bearing.client.global.service;

import android.net.Uri;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.util.Environment;

/**
 * Builds the URLs of the hub (https://hub[.environment].eventhub.example) and the app's own nx:// URLs.
 */
public class CompassUriBuilder {

    public enum UrlType {
        V3_BASE_URL("/"),
        V3_COMPASS_USER_ACCOUNT_URL("/account"),
        V3_REG_CODE_USER_PROFILE_URL("/account/profile"),
        V3_LIVE_QA_STATE("/api/v3/live_qa/sessions"),
        V3_LIVE_QA_MODERATOR_WEBVIEW("/live_qa/moderator"),
        V3_PUSH_NOTIFICATIONS("/api/v3/push_notifications"),
        V3_SOCIAL_FEED_COMMENT_POST("/api/v3/feed_items"),
        NX_WEBVIEWDONE_CALLBACK("nx://webviewdone");

        private final String path;

        UrlType(String path) {
            this.path = path;
        }

        String url() {
            // Paths in the nx: scheme are already full URLs. For example, V3_PUSH_NOTIFICATIONS
            // gives the hub base followed by /api/v3/push_notifications, while
            // NX_WEBVIEWDONE_CALLBACK is returned as it is.
            return path.startsWith("nx:") ? path : getHubBaseUrl() + path;
        }
    }

    private final Uri.Builder builder;

    public CompassUriBuilder(UrlType urlType) {
        this(urlType.url());
    }

    public CompassUriBuilder(String url) {
        // buildUpon keeps the parsed scheme, host, path and query, so appended segments and
        // parameters follow what the URL already holds.
        builder = Uri.parse(url).buildUpon();
    }

    private static String getHubBaseUrl() {
        Environment env = ApplicationDelegate.getEnvironment();
        // Production gets no segment. Any other environment inserts a dot and the resource value
        // right after hub.
        String environmentVar = env == Environment.PRODUCTION ? ""
                : "." + ApplicationDelegate.getContext().getString(com.pelnenix.bearing.R.string.cc_environment);
        return "https://hub" + environmentVar + ".eventhub.example";
    }

    public static String getAppOid() {
        return ApplicationDelegate.getContext().getString(com.pelnenix.bearing.R.string.cc_application_oid);
    }

    /** The first step of sign-in for an event; the hub answers with the challenges to go through. */
    public static String getAuthenticationUrl(String eventOid, String redirectUrl) {
        // appendQueryParameter encodes each value, so the redirect URL is sent escaped inside the
        // query.
        return new CompassUriBuilder(getHubBaseUrl() + "/api/v3/authentication")
                .appendQueryParameter("app_oid", getAppOid())
                .appendQueryParameter("event_oid", eventOid)
                .appendQueryParameter("redirect_uri", redirectUrl)
                .toString();
    }

    /** The web page of a detail (session, speaker...) of the selected event, for sharing. */
    public static String buildOEGDetailPageUrl(String tableName, String oid) {
        // Uses the selected event's oid rather than one passed in. appendPath encodes each
        // segment, so an oid containing a slash stays one segment.
        return new CompassUriBuilder(getHubBaseUrl() + "/events")
                .appendPath(Event.getSelectedEventOid())
                .appendPath(tableName)
                .appendPath(oid)
                .toString();
    }

    public CompassUriBuilder appendPath(String segment) {
        builder.appendPath(segment);
        return this;
    }

    public CompassUriBuilder appendEncodedPath(String segment) {
        builder.appendEncodedPath(segment);
        return this;
    }

    public CompassUriBuilder appendQueryParameter(String key, String value) {
        builder.appendQueryParameter(key, value);
        return this;
    }

    public CompassUriBuilder appendAccessToken() {
        return appendQueryParameter("access_token", AuthenticationHelper.getLocalAccessToken());
    }

    public Uri build() {
        return builder.build();
    }

    @Override
    public String toString() {
        // Builds a new Uri on each call, so later appends show up in later strings.
        return build().toString();
    }
}
