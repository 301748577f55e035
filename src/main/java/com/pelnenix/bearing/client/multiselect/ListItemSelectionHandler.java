package com.pelnenix.bearing.client.multiselect;

import android.os.Parcel;

/**
 * A selection queued for an action on all its items at once (e.g. deleting them).
 */
public abstract class ListItemSelectionHandler<T> extends AListItemMultiSelectHandler<T> {

    protected ListItemSelectionHandler() {
        super();
    }

    protected ListItemSelectionHandler(Parcel in) {
        super(in);
    }

    /**
     * Acts on every item in the selection at once.
     */
    public abstract void deleteItemsInQueue();
}
