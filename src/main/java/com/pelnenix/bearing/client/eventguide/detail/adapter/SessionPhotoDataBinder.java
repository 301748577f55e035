/*
 * Binds one row holding the strip of an entity's photos, a progress spinner, and an add-photo
 * button. bindViewHolder rebuilds the strip from DetailPhotosModel.getAllPhotos() on each bind.
 * Every photo opens the entity's gallery in grid mode, built from tableName and oid. setLoading
 * and setPhotos change state and notify the adapter. The add button is shown only when the model
 * carries a callback, and a tap reports button 4 to it.
 */
package com.pelnenix.bearing.client.eventguide.detail.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.eventguide.gallery.GalleryMode;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBindAdapter;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBinder;
import com.pelnenix.bearing.client.model.Asset;
import com.pelnenix.bearing.client.model.DetailPhotosModel;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;

/**
 * A strip of the entity's photos (the planner's, then users'), a spinner while users' photos
 * load, and the button to add one (photo button of the main callback). A photo opens the entity's
 * gallery grid.
 */
public class SessionPhotoDataBinder extends RecyclerViewDataBinder<SessionPhotoDataBinder.ViewHolder> {

    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Read on every bind, so it must not be null once the row is bound.
     */
    private DetailPhotosModel photos;
    private boolean loading;
    private final String tableName;
    private final String oid;
    /**
     * Used to start the gallery, so a tap works regardless of which context the view was inflated
     * with.
     */
    private final Activity activity;

    public SessionPhotoDataBinder(RecyclerViewDataBindAdapter adapter, DetailPhotosModel photos, String tableName,
            String oid, Activity activity) {
        super(adapter);
        this.photos = photos;
        this.tableName = tableName;
        this.oid = oid;
        this.activity = activity;
    }

    /**
     * Notifies the whole adapter, so every section rebinds, not just this row.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
        dataBindAdapter.notifyDataSetChanged();
    }

    public void setPhotos(DetailPhotosModel photos) {
        this.photos = photos;
        dataBindAdapter.notifyDataSetChanged();
    }

    @Override
    public ViewHolder newViewHolder(ViewGroup parent) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_session_detail_photos, parent, false));
    }

    @Override
    public void bindViewHolder(ViewHolder holder, int position) {
        ViewGroup strip = (ViewGroup) holder.itemView.findViewById(R.id.view_session_detail_photos_container);
        // Cleared first because the holder may be rebound; without this the same photos would be
        // appended again.
        strip.removeAllViews();
        for (Asset photo : photos.getAllPhotos()) {
            ImageView image = (ImageView) LayoutInflater.from(strip.getContext()).inflate(R.layout.view_session_detail_photo, strip, false);
            strip.addView(image);
            DetailRowDataBinder.loadImage(image, photo.getAssetUrl());
            // Every photo opens the same gallery for the entity, not the tapped photo.
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.startActivity(new IntentBuilder().buildBaseActivityIntentFromNxUrl(activity,
                            "nx://gallery?tableName=" + tableName + "&oid=" + oid).putExtra("galleryMode", GalleryMode.GRID.name()));
                }
            });
        }
        holder.itemView.findViewById(R.id.view_session_detail_photos_progress).setVisibility(loading ? View.VISIBLE : View.GONE);
        View add = holder.itemView.findViewById(R.id.view_session_detail_add_photo);
        // Hidden when the model has no callback. The listener is still set but never fires on a
        // GONE view, which avoids calling a null callback.
        add.setVisibility(photos.getSessionDetailMainCallback() != null ? View.VISIBLE : View.GONE);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 4 is the photo button in the session detail callback numbering.
                photos.getSessionDetailMainCallback().bottomButtonClicked(4);
            }
        });
    }

    @Override
    public int getItemCount() {
        return 1;
    }
}
