/*
 * Holds whether the search is open and the text typed, and writes them to a Parcel as an int flag
 * followed by the string; CREATOR reads them back in that same order. The text is never null: it
 * starts as an empty string and the setter turns null into one.
 */
package com.pelnenix.bearing.client.eventguide.search;

import android.os.Parcel;
import android.os.Parcelable;

/** A screen's search state kept across recreation: whether the search is open, and its text. */
public class SearchParcel implements Parcelable {

    private boolean searchExpanded;
    private String ongoingSearch = "";

    public static final Parcelable.Creator<SearchParcel> CREATOR = new Parcelable.Creator<SearchParcel>() {
        public SearchParcel createFromParcel(Parcel in) {
            SearchParcel parcel = new SearchParcel();
            // 1 means open; any other value reads as closed.
            parcel.searchExpanded = in.readInt() == 1;
            parcel.ongoingSearch = in.readString();
            return parcel;
        }

        public SearchParcel[] newArray(int size) {
            return new SearchParcel[size];
        }
    };

    public boolean isSearchExpanded() {
        return searchExpanded;
    }

    public void setSearchExpanded(boolean searchExpanded) {
        this.searchExpanded = searchExpanded;
    }

    /** The text typed so far; empty when none. */
    public String getOngoingSearch() {
        return ongoingSearch;
    }

    public void setOngoingSearch(String ongoingSearch) {
        this.ongoingSearch = ongoingSearch == null ? "" : ongoingSearch;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in the order createFromParcel reads: the flag first, then the text.
        dest.writeInt(searchExpanded ? 1 : 0);
        dest.writeString(ongoingSearch);
    }
}
