/*
 * Maps one socialwall_items row onto a SyncObject, adding the object and published columns, both
 * stored as text. SocialWallItemObject parses the object text and reads the post's link, image,
 * text and type from it through FeedItem helpers.
 */
package com.pelnenix.bearing.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A post of the event's social wall (event table socialwall_items): a post from a social network,
 * kept as JSON in the object column.
 */
@DatabaseTable(tableName = "socialwall_items")
public class SocialWallItem extends SyncObject {

    public static final Parcelable.Creator<SocialWallItem> CREATOR = new Parcelable.Creator<SocialWallItem>() {
        public SocialWallItem createFromParcel(Parcel in) {
            return new SocialWallItem(in);
        }

        public SocialWallItem[] newArray(int size) {
            return new SocialWallItem[size];
        }
    };

    public SocialWallItem() {
        super();
    }

    public SocialWallItem(Parcel in) {
        super(in);
    }

    @Override
    public LinkedHashMap<String, Class<?>> propertyNamesAndTypes() {
        LinkedHashMap<String, Class<?>> toReturn = super.propertyNamesAndTypes();
        // The post as JSON text, parsed only when a SocialWallItemObject is built from it.
        toReturn.put("object", String.class);
        toReturn.put("published", String.class);
        return toReturn;
    }

    /** The post: its text, image, link to the original and network. */
    public static class SocialWallItemObject {
        private final JSONObject json;

        public SocialWallItemObject(String json) {
            JSONObject parsed;
            try {
                parsed = new JSONObject(json);
            } catch (JSONException e) {
                // Text that is not a JSON object yields an empty object, so each getter then
                // returns whatever FeedItem gives for a missing key instead of throwing.
                parsed = new JSONObject();
            }
            this.json = parsed;
        }

        public String getLink() {
            return FeedItem.string(json, "link");
        }

        public String getImageUrl() {
            return FeedItem.string(json, "remote_image");
        }

        public String getText() {
            return FeedItem.string(json, "content");
        }

        public FeedItem.ObjectType getObjectType() {
            // optString gives an empty string for a missing key, and that is passed to
            // FeedItem.ObjectType.from as it is.
            return FeedItem.ObjectType.from(json.optString("object_type"));
        }
    }
}
