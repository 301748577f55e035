/*
 * Models asset rows that link an image or document to any synced entity through entity_table_name
 * and entity_record_oid. assetsOf and mainImageOf look up an entity's assets by type. getLoadable
 * turns an asset into a ThemedLoadable built from its file path and URL. For a thumbnail, that
 * loadable is wrapped in a SizedLoadable sized to the device's launcher icon.
 */
package com.pelnenix.bearing.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.util.resource.BucketUtil;
import com.pelnenix.bearing.client.util.resource.loadable.ILoadable;
import com.pelnenix.bearing.client.util.resource.loadable.LoadableDisplayMetrics;
import com.pelnenix.bearing.client.util.resource.loadable.SizedLoadable;
import com.pelnenix.bearing.client.util.resource.loadable.ThemedLoadable;

import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An image or document of an entity (event table assets): asset_type IMAGE_MAIN, IMAGE_DETAIL,
 * IMAGE_USER or DOCUMENT; asset_path a file among the event's files, asset_url its address.
 */
@DatabaseTable(tableName = "assets")
public class Asset extends SyncObject {

    public static final Parcelable.Creator<Asset> CREATOR = new Parcelable.Creator<Asset>() {
        public Asset createFromParcel(Parcel in) {
            return new Asset(in);
        }

        public Asset[] newArray(int size) {
            return new Asset[size];
        }
    };

    public Asset() {
        super();
    }

    public Asset(Parcel in) {
        super(in);
    }

    /** The entity's assets of the type, in sort order. */
    static List<Asset> assetsOf(SyncObject entity, String assetType) {
        // The table name comes from the entity's class, so the entity must be a SyncObject
        // subclass mapped to a table; rows come sorted by sort_order_key.
        return findByCriteria(Asset.class, "entity_table_name = ? AND entity_record_oid = ? AND asset_type = ?",
                new String[] {tableNameForClass(entity.getClass()), entity.getOid(), assetType}, "sort_order_key");
    }

    /** The entity's main image, or null. */
    static Asset mainImageOf(SyncObject entity) {
        List<Asset> assets = assetsOf(entity, "IMAGE_MAIN");
        // When an entity has several main images, the one with the lowest sort_order_key wins.
        return assets.isEmpty() ? null : assets.get(0);
    }

    @Override
    public LinkedHashMap<String, Class<?>> propertyNamesAndTypes() {
        // Adds the asset columns to the SyncObject base columns; sort_order_key is the only
        // integer among them.
        LinkedHashMap<String, Class<?>> toReturn = super.propertyNamesAndTypes();
        toReturn.put("asset_type", String.class);
        toReturn.put("asset_path", String.class);
        toReturn.put("asset_url", String.class);
        toReturn.put("entity_table_name", String.class);
        toReturn.put("entity_record_oid", String.class);
        toReturn.put("sort_order_key", Integer.class);
        return toReturn;
    }

    public String getAssetType() {
        return getAsString("asset_type");
    }

    public void setAssetType(String assetType) {
        put("asset_type", assetType);
    }

    public void setAssetPath(String assetPath) {
        put("asset_path", assetPath);
    }

    public String getAssetUrl() {
        return getAsString("asset_url");
    }

    public void setAssetUrl(String assetUrl) {
        put("asset_url", assetUrl);
    }

    /** The image from its file, else its address; as a thumbnail, read at launch icon size. */
    public ILoadable getLoadable(boolean thumbnail) {
        // The full-size path returns straight away; only a thumbnail goes on to compute a size.
        if (!thumbnail) {
            try {
                // Both path and URL go into the JSON. org.json's put removes a key whose value is
                // null, so a missing path or URL is just absent.
                return new ThemedLoadable(new JSONObject().put("path", getAsString("asset_path")).put("uri", getAssetUrl()));
            } catch (JSONException e) {
                // JSONException is checked, so it is rethrown unchecked rather than declared by
                // getLoadable.
                throw new IllegalStateException(e);
            }
        }
        // The density bucket comes from the screen's densityDpi and, with the tablet flag, picks
        // the icon dimension. The one square size is then used as both width and height.
        int size = LoadableDisplayMetrics.iconDimension(ApplicationDelegate.isTablet(), BucketUtil.DisplayBucket
                .valueOf(ApplicationDelegate.getContext().getResources().getDisplayMetrics().densityDpi).value());
        return getThumbnailLoadable(size, size);
    }

    public ILoadable getThumbnailLoadable(int width, int height) {
        // Always wraps the full-size loadable, so the thumbnail reads the same path and URL at a
        // fixed width and height.
        return new SizedLoadable(getLoadable(false), null, width, height);
    }
}
