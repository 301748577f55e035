/*
 * Wraps one comment's JSON object, either taken from the hub or created empty and tagged
 * "share_comments". Setters write straight into that object and getters read from it, so the
 * object is both the displayed state and the request body. A new comment is filled by setComment
 * and setEventOid, then given the signed-in user's name, avatar, ident and a UTC creation time by
 * retrieveAdditionalInformationFromSignedInUser. postToServer sends the same object to createUrl,
 * which must be set first, with its host replaced by eventHubBaseUrl when that is set.
 */
package com.pelnenix.bearing.client.eventguide.model;

import android.net.Uri;
import android.text.TextUtils;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.net.httpclient.CompassHttpClient;
import com.pelnenix.bearing.net.httpclient.CompassHttpResult;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A comment on a feed post (type "share_comments"), or the "view previous" placeholder row of the
 * comment list (type "view_previous"). Kept as the hub's JSON.
 */
public class ShareComment {

    /**
     * The only store of the comment's fields, sent unchanged by postToServer, so every key a
     * setter adds also goes into the request body.
     */
    private final JSONObject json;
    /**
     * The base URL and the create URL live outside the JSON, so they never appear in the posted
     * body.
     */
    private String eventHubBaseUrl;
    private String createUrl;

    public ShareComment() {
        this(new JSONObject());
        set("type", "share_comments");
    }

    public ShareComment(JSONObject json) {
        this.json = json;
    }

    /**
     * Turns the checked JSONException of put into an unchecked one, so none of the setters needs a
     * throws clause.
     */
    private void set(String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private String string(String key) {
        // isNull is true both for a missing key and for JSON null, so either case reads as Java
        // null instead of whatever text optString would give.
        return json.isNull(key) ? null : json.optString(key);
    }

    public String getType() {
        return string("type");
    }

    public void setOid(String oid) {
        set("oid", oid);
    }

    public String getBody() {
        return string("body");
    }

    public void setComment(String comment) {
        set("body", comment);
    }

    public void setEventOid(String eventOid) {
        set("event_oid", eventOid);
    }

    public void setEventHubBaseUrl(String eventHubBaseUrl) {
        this.eventHubBaseUrl = eventHubBaseUrl;
    }

    /** Where the comment goes: its comment list's create URL (CommentValuesModel). */
    public void setCreateUrl(String createUrl) {
        this.createUrl = createUrl;
    }

    public String getCreatedAt() {
        return string("created_at");
    }

    public String getContactName() {
        return string("contact_name");
    }

    public String getContactAvatar() {
        return string("contact_avatar");
    }

    public String getContactIdent() {
        return string("contact_ident");
    }

    public boolean isFlaggable() {
        // An absent, null or empty flag_url makes the comment not flaggable.
        return !TextUtils.isEmpty(getFlagUrl());
    }

    public String getFlagUrl() {
        return string("flag_url");
    }

    public boolean getFlagIncludesYou() {
        // optBoolean gives false when the key is missing.
        return json.optBoolean("flag_includes_you");
    }

    public void setFlagIncludesYou(boolean includesYou) {
        set("flag_includes_you", includesYou);
    }

    /** Posts the comment to its list's post, on the event's hub (call off the main thread). */
    public CompassHttpResult postToServer() {
        // When no hub base URL is set, the create URL is used as it is.
        Uri url = Uri.parse(createUrl);
        if (!TextUtils.isEmpty(eventHubBaseUrl)) {
            url = Uri.parse(eventHubBaseUrl).buildUpon().encodedPath(url.getEncodedPath()).encodedQuery(url.getEncodedQuery()).build();
        }
        // Blocks until the hub answers, which is why the caller must be off the main thread.
        return CompassHttpClient.getInstance().synchronousPost(url.toString(), json);
    }

    /** Shows the comment as the signed-in user's, made now. */
    public void retrieveAdditionalInformationFromSignedInUser(ApplicationDelegate application) {
        User user = User.getInstance();
        set("contact_name", user.displayName());
        set("contact_avatar", user.getAsString("avatar_url"));
        set("contact_ident", user.getIdent());
        // The XXX pattern writes the zone as an ISO offset, which in UTC comes out as "Z".
        // Locale.US keeps the digits ASCII whatever the device's language.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        set("created_at", format.format(new Date()));
    }
}
