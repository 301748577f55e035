/*
 * Base model for people rows: it declares the shared string columns plus the is_public flag, and
 * derives names, the avatar icon and custom field lists from the stored values. Subclasses pass
 * through the Parcel constructor and extend propertyNamesAndTypes, so these columns are added
 * after SyncObject's own. Name logic falls back both ways: fullNameWithSuffix uses display_name
 * when first and last names are empty, and getDisplayName uses fullNameWithSuffix when
 * display_name is empty.
 */
package com.pelnenix.bearing.client.model;

import android.os.Parcel;
import android.text.TextUtils;

import com.pelnenix.bearing.client.util.resource.loadable.ILoadable;
import com.pelnenix.bearing.client.util.resource.loadable.ThemedLoadable;

import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A person one can get in touch with (attendees, contacts). custom_fields holds the event's own
 * fields as JSON, per category ("bio", "contact", "address", ...) a list of {"label", "value"}.
 */
public abstract class ContactablePerson extends SyncObject {

    public ContactablePerson() {
        super();
    }

    public ContactablePerson(Parcel in) {
        super(in);
    }

    /** The non-empty parts, joined by spaces. */
    static String joinName(String... parts) {
        StringBuilder name = new StringBuilder();
        for (String part : parts) {
            if (!TextUtils.isEmpty(part)) {
                // The separator goes only between kept parts, so skipped parts leave no leading or
                // doubled spaces: ("Ann", null, "Lee") gives "Ann Lee".
                name.append(name.length() > 0 ? " " : "").append(part);
            }
        }
        return name.toString();
    }

    /** The image at the URL; null when there is none. */
    static ILoadable imageAt(String url) {
        try {
            // The URL is passed to ThemedLoadable inside a JSON object with the single key uri; an
            // empty or null URL yields null instead of a loadable.
            return TextUtils.isEmpty(url) ? null : new ThemedLoadable(new JSONObject().put("uri", url));
        } catch (JSONException e) {
            return null;
        }
    }

    /** Puts each field's label and value in the map, in the array's order; a null array adds none. */
    public static void addCustomFieldsTo(LinkedHashMap<String, String> map, JSONArray fields) {
        // The null check sits in the loop condition, so a null array runs the loop zero times.
        for (int i = 0; fields != null && i < fields.length(); i++) {
            JSONObject field = fields.optJSONObject(i);
            // Entries that are not objects, or whose value is missing or empty, are skipped; a
            // missing label gives the key "". A repeated label overwrites the earlier value but
            // keeps its first position in the LinkedHashMap.
            if (field != null && !TextUtils.isEmpty(field.optString("value"))) {
                map.put(field.optString("label"), field.optString("value"));
            }
        }
    }

    @Override
    public LinkedHashMap<String, Class<?>> propertyNamesAndTypes() {
        // Adds onto the superclass's map, so SyncObject's columns come first and these follow in
        // this order; all are strings except is_public.
        LinkedHashMap<String, Class<?>> toReturn = super.propertyNamesAndTypes();
        for (String column : new String[] {"first_name", "last_name", "suffix", "display_name", "job_title",
                "organization_name", "email", "avatar_url", "bio", "website", "website2", "linkedin_url",
                "twitter_url", "facebook_url", "custom_fields"}) {
            toReturn.put(column, String.class);
        }
        toReturn.put("is_public", Boolean.class);
        return toReturn;
    }

    /** "First Last, Suffix"; the display name when there are no names. */
    public String fullNameWithSuffix() {
        String name = joinName(getAsString("first_name"), getAsString("last_name"));
        if (name.isEmpty()) {
            return getAsString("display_name");
        }
        // With first "Ann", last "Lee" and suffix "Jr." this gives "Ann Lee, Jr."; without a
        // suffix it gives just "Ann Lee".
        return TextUtils.isEmpty(getAsString("suffix")) ? name : name + ", " + getAsString("suffix");
    }

    public String getDisplayName() {
        String name = getAsString("display_name");
        return TextUtils.isEmpty(name) ? fullNameWithSuffix() : name;
    }

    public boolean isPublic() {
        // A null or missing is_public counts as not public.
        return Boolean.TRUE.equals(getAsBoolean("is_public"));
    }

    public String getJobTitle() {
        return getAsString("job_title");
    }

    public String getOrganizationName() {
        return getAsString("organization_name");
    }

    public String getBio() {
        return getAsString("bio");
    }

    public String getDisplayEmail() {
        return getAsString("email");
    }

    public String getAvatarUrl() {
        return getAsString("avatar_url");
    }

    public ILoadable getIcon() {
        return imageAt(getAvatarUrl());
    }

    public String getWebsite() {
        return getAsString("website");
    }

    public String getWebsite2() {
        return getAsString("website2");
    }

    public String getLinkedinUrl() {
        return getAsString("linkedin_url");
    }

    public String getTwitterUrl() {
        return getAsString("twitter_url");
    }

    public String getFacebookUrl() {
        return getAsString("facebook_url");
    }

    /** The fields of the category, or null. */
    public JSONArray getCustomFieldFor(String category) {
        try {
            String fields = getAsString("custom_fields");
            // The column holds one JSON object keyed by category; an empty column, a missing
            // category, a non-array entry or unparseable JSON all give null.
            return TextUtils.isEmpty(fields) ? null : new JSONObject(fields).optJSONArray(category);
        } catch (JSONException e) {
            return null;
        }
    }
}
