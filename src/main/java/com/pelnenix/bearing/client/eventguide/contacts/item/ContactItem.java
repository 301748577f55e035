/*
 * Wraps a Contact as a parcelable list row whose equality and hash use only the contact's oid. It
 * writes the contact into the parcel, and CREATOR rebuilds it with Contact's parcel constructor,
 * so the two must write and read the same fields in the same order.
 */
package com.pelnenix.bearing.client.eventguide.contacts.item;

import android.os.Parcel;

import com.pelnenix.bearing.client.model.Contact;

/**
 * A contact as a list row; rows of the same contact are equal, so a restored selection still matches.
 */
public class ContactItem implements IContactItem {

    private final Contact contact;

    public ContactItem(Contact contact) {
        this.contact = contact;
    }

    public Contact getContact() {
        return contact;
    }

    @Override
    public boolean equals(Object other) {
        // Identity is the oid alone: two items with different field values but the same oid are
        // equal. The contact's oid must not be null here or in hashCode.
        return other instanceof ContactItem && contact.getOid().equals(((ContactItem) other).contact.getOid());
    }

    @Override
    public int hashCode() {
        return contact.getOid().hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        contact.writeToParcel(dest, flags);
    }

    public static final Creator<ContactItem> CREATOR = new Creator<ContactItem>() {
        public ContactItem createFromParcel(Parcel in) {
            return new ContactItem(new Contact(in));
        }

        public ContactItem[] newArray(int size) {
            return new ContactItem[size];
        }
    };
}
