/*
 * Shows the names of the selected contacts that the chosen account already holds and offers to
 * export the rest. The arguments give the account and two oid lists. The others are the selected
 * oids less the duplicates, and their count goes into the confirm button's label. Confirming
 * writes them on a background thread through ContactsAPIHandler; cancel pops only this fragment.
 */
package com.pelnenix.bearing.client.eventguide.contacts.export;

import android.accounts.Account;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.model.Contact;

import java.util.ArrayList;
import java.util.List;

/**
 * The selected contacts that the account holds already (arguments selectedAccount, duplicateOids,
 * selectedOids). Confirming exports the others and goes back to the contacts list.
 */
public class DuplicateContactListExportFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(com.pelnenix.appvCT0xJrfV3.R.layout.view_contacts_export_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Account account = getArguments().getParcelable("selectedAccount");
        List<String> duplicates = getArguments().getStringArrayList("duplicateOids");
        // Copied into a new list so removeAll leaves the argument list as it was. removeAll drops
        // every copy of each duplicate oid. For example, selected [a, b, c] with duplicates [b]
        // leaves [a, c], and the label gets 2.
        final ArrayList<String> others = new ArrayList<>(getArguments().getStringArrayList("selectedOids"));
        others.removeAll(duplicates);

        List<String> names = new ArrayList<>();
        // Names come from the stored contacts, so a duplicate oid whose contact is gone is not
        // listed.
        for (Contact contact : ContactsAPIHandler.contactsWithOids(duplicates)) {
            names.add(contact.fullNameWithSuffix());
        }
        ((ListView) view.findViewById(android.R.id.list)).setAdapter(
                new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, names));
        TextView confirm = (TextView) view.findViewById(com.pelnenix.appvCT0xJrfV3.R.id.cc_my_contacts_export_confirm_button);
        confirm.setText(getString(R.string.contacts_my_contacts_export_others, others.size()));
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exportOthers(account, others);
            }
        });
        view.findViewById(com.pelnenix.appvCT0xJrfV3.R.id.cc_my_contacts_export_cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set on each start, so coming back to this fragment restores the title.
        getActivity().setTitle(R.string.contacts_my_contacts_export_duplicates_title);
    }

    private void exportOthers(final Account account, final List<String> oids) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                // Runs on the thread pool, so the oids are resolved and written in one batch off
                // the main thread.
                return new ContactsAPIHandler().exportContacts(account, ContactsAPIHandler.contactsWithOids(oids));
            }

            @Override
            protected void onPostExecute(Boolean written) {
                // Runs on the main thread. A failure uses a toast on the application context, so
                // it needs no attached fragment. On success the back stack is popped only while
                // the fragment is still added, because getFragmentManager needs it attached.
                if (!written) {
                    Toast.makeText(ApplicationDelegate.getContext(), R.string.contacts_my_contacts_export_failure_message, Toast.LENGTH_SHORT).show();
                } else if (isAdded()) {
                    // Back past the export list as well, to the contacts.
                    getFragmentManager().popBackStack();
                    getFragmentManager().popBackStack();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
