/*
 * Backs the pending-contacts list: it swaps cursors into the adapter and always queries with the
 * pending-contacts selection. The adapter's share buttons are wired to a callback. Depending on
 * which button was pressed, that callback accepts or ignores the request through
 * ContactSharingHandler on a background thread.
 */
package com.pelnenix.bearing.client.eventguide.contacts.viewmodel;

import android.database.Cursor;
import android.os.AsyncTask;

import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.contactsharing.ContactSharingHandler;
import com.pelnenix.bearing.client.eventguide.contacts.ContactShareClickListener;
import com.pelnenix.bearing.client.eventguide.contacts.view.adapter.PendingContactsRecyclerAdapter;
import com.pelnenix.bearing.client.model.Contact;

public class PendingContactsViewModel extends BaseContactsViewModel {

    private PendingContactsRecyclerAdapter adapter;

    public PendingContactsViewModel(PendingContactsRecyclerAdapter recyclerAdapter) {
        this.adapter = recyclerAdapter;
        // The adapter's click listener wraps this callback, which receives the clicked contact
        // together with the id of the pressed view.
        this.adapter.setShareClickListener(new ContactShareClickListener(new ContactShareCallback()));
    }

    public void swapCursor(Cursor data) {
        adapter.swapCursor(data);
    }

    /**
     * Override to return cursor selection unique to pending contacts
     * @return Query selection for the base contacts Cursor
     */
    @Override
    public String getBaseSelection() {
        return ContactsModel.PENDING_CONTACTS_WHERE_CLAUSE;
    }

    /**
     * The class is static, so it holds no reference to the view model. One ContactSharingHandler
     * per callback is shared by accept and ignore.
     */
    public static class ContactShareCallback implements ContactShareClickListener.ContactShareListenerCallback {

        ContactSharingHandler handler = new ContactSharingHandler();

        @Override
        public void onPendingContactClick(Contact contact, int id) {
            if (contact != null) {
                // A null contact, or an id other than the accept and ignore buttons, results in no
                // action.
                switch (id) {
                    case R.id.cc_my_contact_pending_contact_accept_button:
                        acceptContact(contact);
                        break;
                    case R.id.cc_my_contact_pending_contact_ignore_button:
                        ignoreContact(contact);
                        break;
                }
            }
        }

        private void acceptContact(final Contact contact) {
            // The handler call runs off the main thread on the shared thread pool, so it can run
            // in parallel with other tasks. Nothing is reported back when it finishes.
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    handler.acceptContactSharingRequest(contact, bearingDB);
                    return null;
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        private void ignoreContact(final Contact contact) {
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    handler.ignoreContactSharingRequest(contact, bearingDB);
                    return null;
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
}
