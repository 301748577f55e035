/*
 * Pairs a fixed text with a collapsed flag that starts true and can be toggled; both go into a
 * Parcel, the flag written as the int 1 or 0 after the string.
 */
package com.pelnenix.bearing.client.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A text shown collapsed until the user expands it.
 */
public class ExpandableText implements Parcelable {

    public static final Parcelable.Creator<ExpandableText> CREATOR = new Parcelable.Creator<ExpandableText>() {
        public ExpandableText createFromParcel(Parcel in) {
            // Text first, then the flag, matching writeToParcel; any non-zero int reads back as
            // collapsed.
            ExpandableText text = new ExpandableText(in.readString());
            text.collapsed = in.readInt() != 0;
            return text;
        }

        public ExpandableText[] newArray(int size) {
            return new ExpandableText[size];
        }
    };

    private final String text;
    private boolean collapsed = true;

    public ExpandableText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public boolean isCollapsed() {
        return collapsed;
    }

    public void setIsCollapsed(boolean collapsed) {
        this.collapsed = collapsed;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeInt(collapsed ? 1 : 0);
    }
}
