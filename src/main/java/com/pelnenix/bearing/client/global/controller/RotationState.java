package com.pelnenix.bearing.client.global.controller;

import android.content.res.Configuration;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * The orientation an activity was last laid out in; kept across recreation.
 */
public class RotationState implements Parcelable {

    /**
     * Rebuilds from a parcel written by writeToParcel.
     */
    public static final Parcelable.Creator<RotationState> CREATOR = new Parcelable.Creator<RotationState>() {
        public RotationState createFromParcel(Parcel in) {
            return new RotationState(in);
        }

        public RotationState[] newArray(int size) {
            return new RotationState[size];
        }
    };

    private int orientation;

    public RotationState(Configuration configuration) {
        orientation = configuration.orientation;
    }

    /**
     * Reads the fields in the order writeToParcel writes them: one int.
     */
    private RotationState(Parcel in) {
        orientation = in.readInt();
    }

    /**
     * Rebases a restored state onto the configuration the activity now has.
     */
    public void onCreateFromParcel(Configuration configuration) {
        // The restored orientation is overwritten by the current one.
        orientation = configuration.orientation;
    }

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(orientation);
    }
}
