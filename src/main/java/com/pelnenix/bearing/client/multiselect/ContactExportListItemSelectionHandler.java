/*
 * Holds a selection of contact items, whose list is parcelled by the base class. The CREATOR
 * restores it through the protected Parcel constructor, which reads that list back.
 */
package com.pelnenix.bearing.client.multiselect;

import android.os.Parcel;

import com.pelnenix.bearing.client.eventguide.contacts.item.IContactItem;

/**
 * The contacts picked for export.
 */
public class ContactExportListItemSelectionHandler extends AListItemMultiSelectHandler<IContactItem> {

    public ContactExportListItemSelectionHandler() {
        super();
    }

    /**
     * Protected, so outside the package and subclasses only the CREATOR builds an instance from a
     * parcel.
     */
    protected ContactExportListItemSelectionHandler(Parcel in) {
        super(in);
    }

    public static final Creator<ContactExportListItemSelectionHandler> CREATOR = new Creator<ContactExportListItemSelectionHandler>() {
        public ContactExportListItemSelectionHandler createFromParcel(Parcel in) {
            return new ContactExportListItemSelectionHandler(in);
        }

        public ContactExportListItemSelectionHandler[] newArray(int size) {
            return new ContactExportListItemSelectionHandler[size];
        }
    };
}
