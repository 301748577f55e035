/*
 * Wraps a feed_items row whose actor, object and target columns hold JSON text, and parses them on
 * demand into small view classes. The object is parsed once and cached. Its owner link makes every
 * set on it rewrite the row's object column, so the row and the cached object stay in step until
 * save() stores the row. Flag and comment checks depend on urls in the object, and the object type
 * separates social wall posts from event posts.
 */
package com.pelnenix.bearing.client.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelnenix.util.date.DateUtility;

import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A post of the event's activity feed (event table feed_items): who posted (actor), what (object:
 * text, photo, counts, like/flag/comment urls) and what about (target); actor, object and target
 * are JSON. Changes to the object are written back to the row's object column.
 */
@DatabaseTable(tableName = "feed_items")
public class FeedItem extends SyncObject {

    /** The object's kind; the social networks' (TWEET on) make a social wall item. */
    public enum ObjectType {
        NOTE,
        PHOTO,
        /**
         * Declaration order matters: isSocialWallItem treats TWEET and every constant after it as
         * a social wall type, and the constants before it as event posts.
         */
        TWEET,
        FLICKR,
        INSTAGRAM;

        /**
         * Matching ignores case; an unknown type falls back to NOTE, and so does null, because
         * toUpperCase then throws a NullPointerException that is caught here.
         */
        static ObjectType from(String type) {
            try {
                return valueOf(type.toUpperCase(Locale.US));
            } catch (RuntimeException e) {
                return NOTE;
            }
        }
    }

    public static final Parcelable.Creator<FeedItem> CREATOR = new Parcelable.Creator<FeedItem>() {
        public FeedItem createFromParcel(Parcel in) {
            return new FeedItem(in);
        }

        public FeedItem[] newArray(int size) {
            return new FeedItem[size];
        }
    };

    /**
     * Cached parse of the object column; it stays null until getObject parses it, and replaceWith
     * resets it so the next call parses again.
     */
    private FeedItemObject object;

    public FeedItem() {
        super();
    }

    public FeedItem(Parcel in) {
        super(in);
    }

    /**
     * Creates an item known only by its oid; no other column is set.
     */
    public FeedItem(String oid) {
        put("oid", oid);
    }

    @Override
    public LinkedHashMap<String, Class<?>> propertyNamesAndTypes() {
        LinkedHashMap<String, Class<?>> toReturn = super.propertyNamesAndTypes();
        toReturn.put("verb", String.class);
        toReturn.put("actor", String.class);
        toReturn.put("object", String.class);
        toReturn.put("target", String.class);
        toReturn.put("published", String.class);
        return toReturn;
    }

    private JSONObject json(String column) {
        String text = getAsString(column);
        try {
            // Empty or unparseable JSON gives null, so getActor, getTarget and getObject return
            // null instead of throwing.
            return TextUtils.isEmpty(text) ? null : new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }

    public Actor getActor() {
        JSONObject actor = json("actor");
        return actor == null ? null : new Actor(actor);
    }

    public FeedItemObject getObject() {
        // Parsing happens only while nothing is cached; with an empty or invalid column the cache
        // stays null and the parse is retried on the next call.
        if (object == null) {
            JSONObject json = json("object");
            if (json != null) {
                setObject(new FeedItemObject(json));
            }
        }
        return object;
    }

    public void setObject(FeedItemObject object) {
        this.object = object;
        // The object must not be null, because its owner field is written first. Linking the owner
        // lets later set calls write back to the row, and the put below makes the column match the
        // new object right away.
        object.owner = this;
        put("object", object.json.toString());
    }

    public Target getTarget() {
        JSONObject target = json("target");
        return target == null ? null : new Target(target);
    }

    public Date getPublished() {
        return DateUtility.stringToDate(getAsString("published"));
    }

    public boolean isFlaggable() {
        // getObject() is called first because it fills the object field that the rest of the
        // expression reads.
        return getObject() != null && !TextUtils.isEmpty(object.getFlagUrl());
    }

    public boolean isCommentable() {
        return getObject() != null && !TextUtils.isEmpty(object.getCommentUrl());
    }

    public boolean isSocialWallItem() {
        // Compares by declaration order: TWEET, FLICKR and INSTAGRAM count as social wall items,
        // while NOTE and PHOTO do not.
        return getObject() != null && object.getObjectType().compareTo(ObjectType.TWEET) >= 0;
    }

    public boolean isEventPostItem() {
        return getObject() != null && !isSocialWallItem();
    }

    /** Set when the hub no longer has the post; travels with the item, is not stored. */
    public boolean getRemoved() {
        // A missing or null value counts as not removed.
        return Boolean.TRUE.equals(getAsBoolean("removed"));
    }

    public void setRemoved(boolean removed) {
        put("removed", removed);
    }

    public void setCommentsCount(int count) {
        // These setters assume the item has a parseable object; if getObject() returns null, the
        // call ends in a NullPointerException.
        getObject().set("comments_total_count", count);
    }

    public void setLikes(JSONObject likes) {
        getObject().set("likes", likes);
    }

    public void setLikesCount(int count) {
        getObject().set("likes_total_count", count);
    }

    public void setLikesIncludesYou(boolean includesYou) {
        getObject().set("likes_includes_you", includesYou);
    }

    public void setFlag(JSONObject flag) {
        getObject().set("flag", flag);
    }

    public void setFlagIncludesYou(boolean includesYou) {
        getObject().set("flag_includes_you", includesYou);
    }

    /** Takes the other item's columns and object. */
    public void replaceWith(FeedItem other) {
        // Copies every column propertyNames lists, as strings, including the other item's object
        // text. Clearing the cache makes getObject parse the new text instead of returning the old
        // object.
        for (String column : propertyNames()) {
            put(column, other.getAsString(column));
        }
        object = null;
    }

    /** Who posted. */
    public static class Actor {
        private final JSONObject json;

        Actor(JSONObject json) {
            this.json = json;
        }

        public String getIdent() {
            return string(json, "ident");
        }

        public String getDisplayName() {
            return string(json, "display_name");
        }

        public String getRemoteImage() {
            return string(json, "remote_image");
        }
    }

    /** What the post is about: an entity by its object type and oid. */
    public static class Target {
        private final JSONObject json;

        Target(JSONObject json) {
            this.json = json;
        }

        public String getObjectType() {
            return string(json, "object_type");
        }

        public String getOid() {
            return string(json, "oid");
        }
    }

    /** The posted thing with its counts and the urls to like, flag and comment on it. */
    public static class FeedItemObject {
        private final JSONObject json;
        private FeedItem owner;

        /**
         * A new object has no owner, so its set calls change only the JSON until
         * FeedItem.setObject links it.
         */
        public FeedItemObject(JSONObject json) {
            this.json = json;
        }

        void set(String key, Object value) {
            try {
                // A JSONException, for example from a NaN or infinite number, is rethrown
                // unchecked.
                json.put(key, value);
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
            // Each change rewrites the owner's whole object column from the JSON, so the row
            // reflects the change without another step; it is stored only when save() runs.
            if (owner != null) {
                owner.put("object", json.toString());
            }
        }

        public String getOid() {
            return string(json, "oid");
        }

        public ObjectType getObjectType() {
            // optString gives "" when the type is missing, and from() maps that to NOTE.
            return ObjectType.from(json.optString("object_type"));
        }

        public String getContent() {
            return string(json, "content");
        }

        public String getLink() {
            return string(json, "link");
        }

        public String getRemoteImage() {
            return string(json, "remote_image");
        }

        public String getThumbLowRes() {
            return string(json, "thumb_low_res");
        }

        public String getCommentUrl() {
            return string(json, "comment_url");
        }

        public int getCommentsTotalCount() {
            return json.optInt("comments_total_count");
        }

        public int getLikesTotalCount() {
            return json.optInt("likes_total_count");
        }

        public boolean getLikesIncludesYou() {
            return json.optBoolean("likes_includes_you");
        }

        public JSONObject getLikesJson() {
            return json.optJSONObject("likes");
        }

        public boolean getFlagIncludesYou() {
            return json.optBoolean("flag_includes_you");
        }

        public JSONObject getFlagJson() {
            return json.optJSONObject("flag");
        }

        public String getLikeUrl() {
            return string(json, "like_url");
        }

        public void setLikeUrl(String url) {
            set("like_url", url);
        }

        public String getFlagUrl() {
            return string(json, "flag_url");
        }

        public void setFlagUrl(String url) {
            set("flag_url", url);
        }

        /** Takes every value of the other object. */
        public void replaceWith(FeedItemObject other) {
            // Every key goes through set, so each one rewrites the owner's column; keys that only
            // this object has are kept, not removed.
            for (Iterator<String> keys = other.json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                set(key, other.json.opt(key));
            }
        }

        /** Stores the item this object belongs to. */
        public void save() {
            // An object that is not attached to an item has nothing to store, so this does
            // nothing.
            if (owner != null) {
                owner.save();
            }
        }
    }

    static String string(JSONObject json, String key) {
        // A missing key and a JSON null both give null here, where optString alone would return ""
        // or the text "null".
        return json.isNull(key) ? null : json.optString(key);
    }
}
