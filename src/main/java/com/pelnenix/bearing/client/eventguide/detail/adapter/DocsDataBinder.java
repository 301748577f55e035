/*
 * Lists a session's document assets as title-only rows, with no subtitle or image. A tap opens the
 * asset URL through the base class.
 */
package com.pelnenix.bearing.client.eventguide.detail.adapter;

import android.net.Uri;

import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBindAdapter;
import com.pelnenix.bearing.client.model.Asset;

import java.util.List;

/**
 * The session's documents by file name; a tap opens the document's address.
 */
public class DocsDataBinder extends DetailRowDataBinder<Asset> {

    public DocsDataBinder(RecyclerViewDataBindAdapter adapter, List<Asset> documents) {
        super(adapter, documents);
    }

    @Override
    void bindRow(RowHolder holder, Asset document) {
        // The title is the URL's last path segment, so a path ending /files/agenda.pdf shows
        // "agenda.pdf".
        holder.show(Uri.parse(document.getAssetUrl()).getLastPathSegment(), null, null);
    }

    @Override
    String urlOf(Asset document) {
        return document.getAssetUrl();
    }
}
