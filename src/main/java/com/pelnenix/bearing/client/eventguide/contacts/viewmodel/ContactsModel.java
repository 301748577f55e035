/*
 * Loads the user's contacts by status into a list of contact items, and can be parcelled together
 * with that list. fetch runs one Contact query per chosen status and wraps each row in a
 * ContactItem; apply then replaces the held items, which getData, getCount and getItem read. The
 * two load flags choose the statuses and must be set before a load; with both false, fetch returns
 * an empty list. The parcel carries the two flags and then the items, and the parcel constructor
 * reads them back in that order.
 */
package com.pelnenix.bearing.client.eventguide.contacts.viewmodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnenix.bearing.client.eventguide.contacts.item.ContactItem;
import com.pelnenix.bearing.client.eventguide.contacts.item.IContactItem;
import com.pelnenix.bearing.client.global.model.list.Model;
import com.pelnenix.bearing.client.model.Contact;
import com.pelnenix.bearing.client.model.SyncObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's contacts (event table contacts) by name: the confirmed ones (accepted), the pending
 * requests to the user, or both. The where clauses select the lists of the contacts screens.
 */
public class ContactsModel extends Model<List<IContactItem>> implements Parcelable {

    public static final String ACCEPTED_OR_REQUESTED_CONTACTS_WHERE_CLAUSE = "status IN ('accepted', 'requested')";
    public static final String SCANNED_CONTACTS_WHERE_CLAUSE = "status = 'scanned'";
    public static final String PENDING_CONTACTS_WHERE_CLAUSE = "status = 'pending'";
    /**
     * NOCASE sorts "anna" and "Anna" together; the first name decides the order and the last name
     * breaks ties.
     */
    public static final String SORT_ORDER = "first_name COLLATE NOCASE, last_name COLLATE NOCASE";

    private boolean loadConfirmedContacts;
    private boolean loadPendingContacts;
    private final ArrayList<IContactItem> items = new ArrayList<>();

    public ContactsModel() {
    }

    /**
     * Reads in the order writeToParcel writes: confirmed flag, pending flag, items. Any int other
     * than 1 reads as false.
     */
    protected ContactsModel(Parcel in) {
        loadConfirmedContacts = in.readInt() == 1;
        loadPendingContacts = in.readInt() == 1;
        in.readList(items, ContactItem.class.getClassLoader());
    }

    public void setLoadConfirmedContacts(boolean loadConfirmedContacts) {
        this.loadConfirmedContacts = loadConfirmedContacts;
    }

    public void setLoadPendingContacts(boolean loadPendingContacts) {
        this.loadPendingContacts = loadPendingContacts;
    }

    @Override
    protected List<IContactItem> fetch(boolean more) {
        // Accepted contacts come first in the result, then pending ones, because the statuses are
        // added in that order. With both flags set, the result is all accepted contacts sorted by
        // name followed by all pending contacts sorted by name, not one merged sort.
        List<String> statuses = new ArrayList<>();
        if (loadConfirmedContacts) {
            statuses.add(Contact.Status.accepted.name());
        }
        if (loadPendingContacts) {
            statuses.add(Contact.Status.pending.name());
        }
        List<IContactItem> loaded = new ArrayList<>();
        for (String status : statuses) {
            // One query per status, each sorted by SORT_ORDER. The more argument is not read, so
            // each fetch loads the whole list.
            for (Contact contact : SyncObject.findByCriteria(Contact.class, "status = ?", new String[] {status}, SORT_ORDER)) {
                loaded.add(new ContactItem(contact));
            }
        }
        return loaded;
    }

    @Override
    protected void apply(List<IContactItem> data, boolean more) {
        // Clearing first makes every load replace the list rather than append to it, even when
        // more is true.
        items.clear();
        items.addAll(data);
    }

    /**
     * Returns the held list itself, so a later apply changes what callers already hold.
     */
    public List<IContactItem> getData() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public IContactItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(loadConfirmedContacts ? 1 : 0);
        dest.writeInt(loadPendingContacts ? 1 : 0);
        dest.writeList(items);
    }

    public static final Creator<ContactsModel> CREATOR = new Creator<ContactsModel>() {
        public ContactsModel createFromParcel(Parcel in) {
            return new ContactsModel(in);
        }

        public ContactsModel[] newArray(int size) {
            return new ContactsModel[size];
        }
    };
}
