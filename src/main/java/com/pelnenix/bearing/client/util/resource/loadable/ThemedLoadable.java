package com.pelnenix.bearing.client.util.resource.loadable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.pelnenix.bearing.client.util.file.FileManager;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

/**
 * An icon of the theme: a file path, and for theme entries ({"path": ..., "uri": ...}) also the address it
 * can be fetched from. A relative path is looked up in the unpacked event files first, then in the app's
 * bundled assets. Themed icons take the themed tint.
 */
public class ThemedLoadable implements ILoadable {

    private final String path;
    private final String uri;
    private int tintColor;

    public ThemedLoadable(String path) {
        this.path = path;
        this.uri = null;
    }

    public ThemedLoadable(JSONObject themedJson) {
        // With a null default, a missing key gives null rather than an empty string.
        this.path = themedJson.optString("path", null);
        this.uri = themedJson.optString("uri", null);
    }

    @Override
    public boolean isTintable() {
        return true;
    }

    @Override
    public int getThemedTintColor() {
        return tintColor;
    }

    @Override
    public void setThemedTintColor(int color) {
        this.tintColor = color;
    }

    @Override
    public Drawable loadLocal(Context context) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        Bitmap bitmap = null;
        File file = new File(path);
        // Relative paths are looked up under the unpacked event files. An absolute path is used as
        // given.
        if (!file.isAbsolute()) {
            file = new File(FileManager.getAssetsAbsolutePath(), path);
        }
        if (file.isFile()) {
            bitmap = BitmapFactory.decodeFile(file.getPath());
        } else {
            // Not on disk, so the same path is tried as the name of a bundled asset.
            try (InputStream in = context.getAssets().open(path)) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                // Not bundled either: the address, or the fallback, has to do.
            }
        }
        // The decoders return null for data they cannot read, and that counts as the image not
        // being there.
        return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
    }

    @Override
    public String getUrl() {
        // An empty uri counts as none, so no fetch is started for it.
        return TextUtils.isEmpty(uri) ? null : uri;
    }

    @Override
    public ILoadable getFallback() {
        return null;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ThemedLoadable && Objects.equals(((ThemedLoadable) o).path, path)
                && Objects.equals(((ThemedLoadable) o).uri, uri);
    }

    @Override
    public int hashCode() {
        return Objects.hash(path, uri);
    }

    @Override
    public String toString() {
        // Cache key. The tint is left out, so every tint shares one decoded bitmap.
        return "themed:" + path + "|" + uri;
    }
}
