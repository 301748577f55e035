package com.pelnenix.bearing.client.eventguide.contacts.export;

import android.os.AsyncTask;

import com.pelnenix.bearing.client.model.Contact;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Exports the contacts with the given oids into the fragment's account. When the account holds
 * some of them already, nothing is written and the duplicates are shown instead.
 */
public class ExportContactsTask extends AsyncTask<String, Void, ArrayList<String>> {

    private final ContactListExportFragment fragment;

    public ExportContactsTask(ContactListExportFragment fragment) {
        this.fragment = fragment;
    }

    /** The duplicates; empty once written; null when writing failed. */
    @Override
    protected ArrayList<String> doInBackground(String... oids) {
        List<Contact> contacts = ContactsAPIHandler.contactsWithOids(Arrays.asList(oids));
        // The fragment's handler and account are read on the background thread.
        ArrayList<String> duplicates = fragment.contactsAPIHandler.findDuplicateOids(fragment.selectedAccount, contacts);
        // Writes only when there are no duplicates; a single duplicate keeps every contact from
        // being written.
        if (duplicates.isEmpty() && !fragment.contactsAPIHandler.exportContacts(fragment.selectedAccount, contacts)) {
            return null;
        }
        return duplicates;
    }

    @Override
    protected void onPostExecute(ArrayList<String> duplicates) {
        // Null means failure and empty means done; the two must stay distinct.
        if (duplicates == null) {
            fragment.showFailureMessage();
        } else if (!duplicates.isEmpty()) {
            fragment.showDuplicateContactView(duplicates);
        } else {
            fragment.returnToContactsList();
        }
    }
}
