package com.pelnenix.bearing.client.eventguide.controller;

import android.os.Parcel;

import com.pelnenix.bearing.client.model.CompassItem;
import com.pelnenix.bearing.client.multiselect.ListItemSelectionHandler;

/**
 * The notes selected for deletion. Notes are matched by oid, as each reload of the list gives new
 * objects. A deleted note is noted in deleted_items, so that the next sync deletes it on the hub too.
 */
public class CompassItemListItemDeletionHandler extends ListItemSelectionHandler<CompassItem> {

    public static final Creator<CompassItemListItemDeletionHandler> CREATOR = new Creator<CompassItemListItemDeletionHandler>() {
        public CompassItemListItemDeletionHandler createFromParcel(Parcel in) {
            return new CompassItemListItemDeletionHandler(in);
        }

        public CompassItemListItemDeletionHandler[] newArray(int size) {
            return new CompassItemListItemDeletionHandler[size];
        }
    };

    public CompassItemListItemDeletionHandler() {
    }

    private CompassItemListItemDeletionHandler(Parcel in) {
        super(in);
    }

    /**
     * Returns the stored note with the same oid, or null. This lets a fresh copy of a note find
     * its selected twin.
     */
    private CompassItem selected(CompassItem item) {
        for (CompassItem selected : selectedItems) {
            if (selected.getOid().equals(item.getOid())) {
                return selected;
            }
        }
        return null;
    }

    @Override
    public boolean containsItem(CompassItem item) {
        return selected(item) != null;
    }

    @Override
    public boolean toggleSelection(CompassItem item) {
        CompassItem selected = selected(item);
        // Passes the stored instance when there is one, so deselecting removes that object rather
        // than adding a second copy.
        return super.toggleSelection(selected != null ? selected : item);
    }

    @Override
    public void deleteItemsInQueue() {
        for (CompassItem note : selectedItems) {
            note.deleteNote();
        }
    }
}
