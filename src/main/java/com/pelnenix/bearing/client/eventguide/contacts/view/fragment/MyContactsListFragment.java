/*
 * Drives the contacts screen from two cursor loaders on the active event's contacts list URI.
 * Loader 0 feeds the main list through MyContactsViewModel.swapCursor, and PENDING_LOADER feeds
 * the requests row. The view model is created in onViewCreated before either loader starts, since
 * onCreateLoader reads its base selection. The export menu item resolves a device account and
 * replaces this fragment with ContactListExportFragment on the back stack.
 */
package com.pelnenix.bearing.client.eventguide.contacts.view.fragment;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.eventguide.contacts.export.ContactListExportFragment;
import com.pelnenix.bearing.client.eventguide.contacts.view.adapter.MyContactsListRecyclerAdapter;
import com.pelnenix.bearing.client.eventguide.contacts.viewmodel.ContactsModel;
import com.pelnenix.bearing.client.eventguide.contacts.viewmodel.MyContactsViewModel;
import com.pelnenix.bearing.client.eventguide.helper.ActiveEventHelper;
import com.pelnenix.bearing.client.global.controller.RecyclerFragment;
import com.pelnenix.bearing.client.util.db.EventContentProvider;
import com.pelnenix.view.EmptyListViewHolder;

/**
 * My Contacts: the row of contact requests when there are some, then the contacts by letter
 * (accepted and requested ones when signed in, scanned ones otherwise). Export opens the export
 * list for a device account: the only one, or the one chosen.
 */
public class MyContactsListFragment extends RecyclerFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Differs from the main list's loader id 0, so the callbacks can tell the two loaders apart.
     */
    private static final int PENDING_LOADER = 1;
    private MyContactsViewModel viewModel;

    @Override
    protected int getContentId() {
        return R.layout.contacts_list_layout;
    }

    @Override
    protected Uri getListUri() {
        return EventContentProvider.buildListUri(ActiveEventHelper.getActiveEvent(this), "contacts").build();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        MyContactsListRecyclerAdapter adapter = new MyContactsListRecyclerAdapter();
        viewModel = new MyContactsViewModel(adapter);
        getRecyclerView().setAdapter(adapter);
        EmptyListViewHolder empty = new EmptyListViewHolder(view.findViewById(android.R.id.empty));
        empty.setIconDrawableRes(com.pelnenix.bearing.R.drawable.icon_contacts);
        empty.setTitleText(getString(com.pelnenix.bearing.R.string.contacts_my_contacts_empty_title));
        // After recreation, initLoader reuses an existing loader with the same id and delivers its
        // last cursor instead of creating a new loader.
        getLoaderManager().initLoader(0, null, this);
        // Contact requests are a signed-in user's only.
        if (AuthenticationHelper.isAuthenticated()) {
            getLoaderManager().initLoader(PENDING_LOADER, null, this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        getActivity().setTitle(com.pelnenix.bearing.R.string.contacts_my_contacts_title);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Shown in the action bar when there is room, otherwise in the overflow menu.
        menu.add(0, R.id.action_export, 0, com.pelnenix.bearing.R.string.contacts_my_contacts_export)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.action_export) {
            return super.onOptionsItemSelected(item);
        }
        // Every account AccountManager returns is offered, whatever its type.
        final Account[] accounts = AccountManager.get(getActivity()).getAccounts();
        // With more than one account the user picks by name; the dialog's position indexes the
        // same array.
        if (accounts.length > 1) {
            String[] names = new String[accounts.length];
            for (int i = 0; i < accounts.length; i++) {
                names[i] = accounts[i].name;
            }
            new AlertDialog.Builder(getActivity())
                    .setTitle(com.pelnenix.bearing.R.string.contacts_my_contacts_export_choose_account)
                    .setItems(names, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openExport(accounts[which]);
                        }
                    }).show();
        } else {
            // With exactly one account it is used directly. With none, null is passed as the
            // selected account.
            openExport(accounts.length == 1 ? accounts[0] : null);
        }
        return true;
    }

    private void openExport(Account account) {
        Bundle args = new Bundle();
        args.putParcelable("selectedAccount", account);
        ContactListExportFragment export = new ContactListExportFragment();
        export.setArguments(args);
        // The back stack entry lets back, or the export fragments' popBackStack calls, return to
        // this list.
        getFragmentManager().beginTransaction().replace(R.id.container, export).addToBackStack(null).commit();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The requests loader uses the fixed pending clause, and every other id uses the view
        // model's base selection. Both pass a null projection, so all columns, and sort by
        // ContactsModel.SORT_ORDER.
        String selection = id == PENDING_LOADER ? ContactsModel.PENDING_CONTACTS_WHERE_CLAUSE : viewModel.getBaseSelection();
        return new CursorLoader(getActivity(), getListUri(), null, selection, null, ContactsModel.SORT_ORDER);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (loader.getId() == PENDING_LOADER) {
            viewModel.onPendingContactsLoadFinished(data);
        } else {
            // Only the main list's cursor clears the loading state; the requests cursor does not.
            setLoading(false);
            viewModel.swapCursor(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // On reset, each loader's data is taken out of the view model, so its cursor is no longer
        // used after the loader releases it.
        if (loader.getId() == PENDING_LOADER) {
            viewModel.onPendingContactsLoaderReset();
        } else {
            viewModel.swapCursor(null);
        }
    }
}
