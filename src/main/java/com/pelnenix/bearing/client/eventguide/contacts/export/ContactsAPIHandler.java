/*
 * Turns stored contacts into contacts-provider operations and compares names against the rows an
 * account holds. contactsWithOids resolves oids to stored contacts. findDuplicateOids reads the
 * account's display names once into a set and matches each contact's full name with suffix against
 * it. exportContacts builds one batch for all contacts and applies it in a single call through the
 * application context's resolver.
 */
package com.pelnenix.bearing.client.eventguide.contacts.export;

import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.model.Contact;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.util.CCLogger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Writes the user's contacts into a device account through the contacts provider, and finds those
 * the account holds already (by name). Blocks: call off the main thread.
 */
public class ContactsAPIHandler {

    private static final String TAG = ContactsAPIHandler.class.getSimpleName();

    /** The stored contacts with the oids, in that order; gone ones are left out. */
    static List<Contact> contactsWithOids(List<String> oids) {
        List<Contact> contacts = new ArrayList<>();
        for (String oid : oids) {
            Contact contact = SyncObject.findFirstByOid(Contact.class, oid);
            if (contact != null) {
                contacts.add(contact);
            }
        }
        return contacts;
    }

    /** The oids of the contacts whose name is a contact's name in the account already. */
    public ArrayList<String> findDuplicateOids(Account account, List<Contact> contacts) {
        Set<String> names = new HashSet<>();
        // Only rows of this exact account, matched by name and type and not marked deleted, are
        // read; the selection args follow that order.
        Cursor cursor = resolver().query(RawContacts.CONTENT_URI, new String[] {RawContacts.DISPLAY_NAME_PRIMARY},
                RawContacts.ACCOUNT_NAME + " = ? AND " + RawContacts.ACCOUNT_TYPE + " = ? AND " + RawContacts.DELETED + " = 0",
                new String[] {account.name, account.type}, null);
        if (cursor != null) {
            try {
                // The set makes each later lookup constant time. If a name exists in the account,
                // every contact with that name is reported.
                while (cursor.moveToNext()) {
                    names.add(cursor.getString(0));
                }
            } finally {
                cursor.close();
            }
        }
        ArrayList<String> duplicates = new ArrayList<>();
        for (Contact contact : contacts) {
            if (names.contains(contact.fullNameWithSuffix())) {
                duplicates.add(contact.getOid());
            }
        }
        return duplicates;
    }

    /** One new contact of the account per contact: name, organization and job title, work e-mail. */
    public boolean exportContacts(Account account, List<Contact> contacts) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        for (Contact contact : contacts) {
            // The raw contact's index in the batch is taken before it is added, and the data rows
            // refer back to that index. For example, if the first contact had an e-mail it
            // produced 4 operations (raw contact, name, organization, e-mail), so the second
            // contact's rawContact is 4.
            int rawContact = operations.size();
            operations.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                    .withValue(RawContacts.ACCOUNT_TYPE, account.type)
                    .withValue(RawContacts.ACCOUNT_NAME, account.name).build());
            operations.add(data(rawContact, StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(StructuredName.DISPLAY_NAME, contact.fullNameWithSuffix())
                    .withValue(StructuredName.GIVEN_NAME, contact.getAsString("first_name"))
                    .withValue(StructuredName.FAMILY_NAME, contact.getAsString("last_name"))
                    .withValue(StructuredName.SUFFIX, contact.getAsString("suffix")).build());
            operations.add(data(rawContact, Organization.CONTENT_ITEM_TYPE)
                    .withValue(Organization.COMPANY, contact.getOrganizationName())
                    .withValue(Organization.TITLE, contact.getJobTitle()).build());
            // An empty or null e-mail adds no row, so each contact gives three or four operations.
            if (!TextUtils.isEmpty(contact.getDisplayEmail())) {
                operations.add(data(rawContact, Email.CONTENT_ITEM_TYPE)
                        .withValue(Email.ADDRESS, contact.getDisplayEmail())
                        .withValue(Email.TYPE, Email.TYPE_WORK).build());
            }
        }
        try {
            // All contacts go in one batch. Either caught exception is logged and reported as
            // false; any other exception propagates to the caller.
            resolver().applyBatch(ContactsContract.AUTHORITY, operations);
            return true;
        } catch (RemoteException | OperationApplicationException e) {
            CCLogger.error(TAG, "exportContacts", "contacts not written", e);
            return false;
        }
    }

    /**
     * Starts a data-row insert whose raw contact id is filled from the result of the operation at
     * index rawContact, tagged with the given MIME type.
     */
    private static ContentProviderOperation.Builder data(int rawContact, String mimeType) {
        return ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContact)
                .withValue(ContactsContract.Data.MIMETYPE, mimeType);
    }

    private static ContentResolver resolver() {
        return ApplicationDelegate.getContext().getContentResolver();
    }
}
