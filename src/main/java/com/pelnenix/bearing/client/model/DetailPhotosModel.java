/*
 * Keeps a detail page's two photo lists apart so each can report whether it has loaded: a null
 * list means not loaded yet, and an empty list means loaded with no photos. getAllPhotos merges
 * them, planner photos first. Only the two lists go into a Parcel, and a null list comes back as
 * null, so the loaded state survives. The callback is not written, so a model rebuilt by CREATOR
 * has no callback until it is set again.
 */
package com.pelnenix.bearing.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnenix.bearing.client.eventguide.detail.adapter.SessionDetailMainCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * The photos of a detail page: the planner's, then those users shared (fetched from the hub).
 */
public class DetailPhotosModel implements Parcelable {

    public static final Parcelable.Creator<DetailPhotosModel> CREATOR = new Parcelable.Creator<DetailPhotosModel>() {
        public DetailPhotosModel createFromParcel(Parcel in) {
            DetailPhotosModel model = new DetailPhotosModel();
            // Read in the same order writeToParcel writes: planner list, then user list.
            model.plannerPhotos = in.createTypedArrayList(Asset.CREATOR);
            model.userPhotos = in.createTypedArrayList(Asset.CREATOR);
            return model;
        }

        public DetailPhotosModel[] newArray(int size) {
            return new DetailPhotosModel[size];
        }
    };

    private List<Asset> plannerPhotos;
    private List<Asset> userPhotos;
    private SessionDetailMainCallback callback;

    public boolean isPlannerPhotosLoaded() {
        return plannerPhotos != null;
    }

    public void setPlannerCreatedPhotos(List<Asset> photos) {
        plannerPhotos = photos;
    }

    public int plannerPhotosCount() {
        return plannerPhotos == null ? 0 : plannerPhotos.size();
    }

    public boolean isUserPhotosLoaded() {
        return userPhotos != null;
    }

    public void clearUserCreatedPhotos() {
        // Setting null, not an empty list, returns the user photos to the not-loaded state, so
        // isUserPhotosLoaded reports false.
        userPhotos = null;
    }

    public void setUserCreatedPhotos(List<Asset> photos) {
        userPhotos = photos;
    }

    /** The planner's photos, then the users'. */
    public List<Asset> getAllPhotos() {
        // Builds a new list on each call, so adding to or removing from the result leaves the
        // model's own lists unchanged.
        List<Asset> all = new ArrayList<Asset>();
        if (plannerPhotos != null) {
            all.addAll(plannerPhotos);
        }
        if (userPhotos != null) {
            all.addAll(userPhotos);
        }
        return all;
    }

    public void setSessionDetailMainCallback(SessionDetailMainCallback callback) {
        this.callback = callback;
    }

    public SessionDetailMainCallback getSessionDetailMainCallback() {
        return callback;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(plannerPhotos);
        dest.writeTypedList(userPhotos);
    }
}
