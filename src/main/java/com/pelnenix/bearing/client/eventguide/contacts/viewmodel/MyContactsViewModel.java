/*
 * Feeds cursors to the My Contacts list adapter and gives it the handlers for its click actions.
 * The constructor hands the adapter a listener that is created once and reused. The main contacts
 * cursor and the pending-contacts cursor are swapped in separately. The base query selection
 * depends on whether the user is signed in. The listener's two actions open the pending-contacts
 * screen as a fragment, or start an activity built from a contact's nx URL.
 */
package com.pelnenix.bearing.client.eventguide.contacts.viewmodel;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.contactsharing.ContactSharingHandler;
import com.pelnenix.bearing.client.eventguide.contacts.IMyContactsAction;
import com.pelnenix.bearing.client.eventguide.contacts.view.adapter.MyContactsListRecyclerAdapter;
import com.pelnenix.bearing.client.eventguide.contacts.view.fragment.PendingContactsListFragment;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;

/**
 * ViewModel for the MyContactsList Screen. Offers a variety of click actions that may be bound by View layer.
 */
public class MyContactsViewModel extends BaseContactsViewModel {

    private MyContactsListRecyclerAdapter adapter;
    private IMyContactsAction myContactsActionListener;

    public MyContactsViewModel(MyContactsListRecyclerAdapter adapter) {
        this.adapter = adapter;
        // The listener must be installed here, before the adapter binds any rows; otherwise row
        // clicks would have no handler.
        this.adapter.setMyContactsActionListener(getMyContactsActionListener());
    }

    public void onPendingContactsLoadFinished(Cursor data) {
        adapter.swapPendingContactsCursor(data);
    }

    public void onPendingContactsLoaderReset() {
        // Passing null makes the adapter drop its reference to the pending-contacts cursor once
        // the loader that owns it is reset.
        adapter.swapPendingContactsCursor(null);
    }

    /**
     * @return Query selection for base contacts Cursor
     */
    @Override
    public String getBaseSelection() {
        // Signed-in users get accepted or requested contacts; everyone else gets scanned contacts
        // only. The check runs on every call, so a sign-in change applies to the next query.
        return AuthenticationHelper.isAuthenticated() ? ContactsModel.ACCEPTED_OR_REQUESTED_CONTACTS_WHERE_CLAUSE : ContactsModel.SCANNED_CONTACTS_WHERE_CLAUSE;
    }

    /**
     * Helper to lazy load the MyContactsActionListener
     * @return MyContactsActionListener
     */
    private IMyContactsAction getMyContactsActionListener() {
        if (myContactsActionListener == null) {
            myContactsActionListener = new MyContactsActionListener();
        }

        return myContactsActionListener;
    }

    public void swapCursor(Cursor data) {
        adapter.swapCursor(data);
    }

    public boolean hasAcceptedContacts() {
        // This is simply the opposite of the adapter's empty check, so "accepted" means whatever
        // that check counts as non-empty.
        return !adapter.shouldShowEmpty();
    }

    public boolean shouldShowEmpty() {
        return adapter.shouldShowEmpty();
    }

    /**
     * Concrete implementation of the MyContactsActionListener for handling various click actions.
     */
    private class MyContactsActionListener implements IMyContactsAction {

        @Override
        public void openPendingContactsList(Context context) {
            // Only a FragmentActivity has a support fragment manager; with any other context the
            // click does nothing.
            if (context instanceof FragmentActivity) {
                FragmentActivity activity = (FragmentActivity) context;

                Fragment fragment = new PendingContactsListFragment();
                final FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.container, fragment);
                // Adding the transaction to the back stack lets the back button return to the
                // contacts list instead of leaving the screen.
                transaction.addToBackStack(null);
                transaction.commit();
            }
        }

        /**
         * Launch the full screen contact detail view
         */
        @Override
        public void openContactDetail(Context context, String oid) {
            // A null or empty oid is ignored, so no detail screen opens for a contact without an
            // id.
            if (!TextUtils.isEmpty(oid)) {
                String nxUrl = new ContactSharingHandler().getNxUrlForContact(oid);
                IntentBuilder intentBuilder = new IntentBuilder();
                context.startActivity(intentBuilder.buildBaseActivityIntentFromNxUrl(context, nxUrl));
            }
        }
    }
}
