package com.pelnenix.bearing.client.eventguide.gallery;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.pelnenix.bearing.client.model.Asset;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;

import java.util.ArrayList;

/**
 * Opens photos full screen (the gallery in DETAIL mode) among the photos added to it.
 */
public class FullScreenImageLoader {

    private final Context context;
    private final String tableName;
    private final String oid;
    private final ArrayList<Asset> assets = new ArrayList<>();

    public FullScreenImageLoader(Context context) {
        // With no table name, show builds the gallery URL without entity parameters.
        this(context, null, null);
    }

    public FullScreenImageLoader(Context context, String tableName, String oid) {
        this.context = context;
        this.tableName = tableName;
        this.oid = oid;
    }

    public void addAsset(Asset asset) {
        assets.add(asset);
    }

    public void show(Asset asset) {
        Uri.Builder url = Uri.parse("nx://gallery").buildUpon();
        if (tableName != null) {
            url.appendQueryParameter("tableName", tableName).appendQueryParameter("oid", oid);
        }
        Intent intent = new IntentBuilder().buildBaseActivityIntentFromNxUrl(context, url.toString());
        // indexOf gives -1 for an asset that was never added, and the first match for one added
        // twice; the whole collected list travels as the "assets" extra.
        intent.putExtra("galleryMode", GalleryMode.DETAIL.name()).putExtra("position", assets.indexOf(asset))
                .putParcelableArrayListExtra("assets", assets);
        context.startActivity(intent);
    }
}
