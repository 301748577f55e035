/*
 * Turns a JSON item into a ThemedLoadable built from two of its values, a local path and a remote
 * address. Both are read under the keys given at construction. Items that carry neither value give
 * no image.
 */
package com.pelnenix.bearing.client.global.controller.list.binder;

import android.text.TextUtils;

import com.pelnenix.bearing.client.util.resource.loadable.ILoadable;
import com.pelnenix.bearing.client.util.resource.loadable.ThemedLoadable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The image of a JSON item: a local file path under one key and the address to fetch it from under
 * another.
 */
public class RemoteImageBinder extends ImageBinder {

    private final String assetPathKey;
    private final String assetUrlKey;

    public RemoteImageBinder(int imageViewId, String assetPathKey, String assetUrlKey) {
        super(imageViewId);
        this.assetPathKey = assetPathKey;
        this.assetUrlKey = assetUrlKey;
    }

    public boolean hasLoadableKeys() {
        // True when at least one of the two keys is set.
        return !TextUtils.isEmpty(assetPathKey) || !TextUtils.isEmpty(assetUrlKey);
    }

    public String getAssetUrlKey() {
        return assetUrlKey;
    }

    @Override
    public ILoadable getLoadable(Object item) {
        if (!(item instanceof JSONObject)) {
            return null;
        }
        JSONObject json = (JSONObject) item;
        // isNull covers a missing key and a JSON null alike, so neither one turns into text.
        String path = assetPathKey == null || json.isNull(assetPathKey) ? null : json.optString(assetPathKey);
        String url = assetUrlKey == null || json.isNull(assetUrlKey) ? null : json.optString(assetUrlKey);
        if (TextUtils.isEmpty(path) && TextUtils.isEmpty(url)) {
            return null;
        }
        try {
            // Either value may be null, and put with a null value leaves that key out. For
            // example, an item with only an address gives an object holding just uri.
            return new ThemedLoadable(new JSONObject().put("path", path).put("uri", url));
        } catch (JSONException e) {
            return null;
        }
    }
}
