/*
 * Hosts the notes list: it builds a MyNotesViewModel around a new adapter, loads notes with
 * MyNotesAsyncTaskLoader through the LoaderManager, and hands each result to the view model before
 * refreshing the empty view and export menu item. The loader is restarted on every resume, on two
 * local broadcasts received between onStart and onStop, and after notes are deleted. The deletion
 * handler is saved in the instance state and restored in onCreate; if it holds items on resume,
 * the action mode starts with a count title. Selection toggles and export are delegated to the
 * view model, passing the hosting MyNotesActivity.
 */
package com.pelnenix.bearing.client.eventguide.mynotes.view.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.eventguide.mynotes.IMyNotesAction;
import com.pelnenix.bearing.client.eventguide.mynotes.model.MyNote;
import com.pelnenix.bearing.client.eventguide.mynotes.model.MyNotesAsyncTaskLoader;
import com.pelnenix.bearing.client.eventguide.mynotes.view.activity.MyNotesActivity;
import com.pelnenix.bearing.client.eventguide.mynotes.view.adapter.MyNotesRecyclerAdapter;
import com.pelnenix.bearing.client.eventguide.mynotes.viewmodel.MyNotesViewModel;
import com.pelnenix.bearing.client.global.controller.RecyclerFragment;
import com.pelnenix.bearing.client.model.CompassItem;
import com.pelnenix.bearing.client.multiselect.AListItemMultiSelectHandler;
import com.pelnenix.bearing.client.multiselect.ListItemSelectionHandler;
import com.pelnenix.util.CCLogger;

import java.util.List;

public class MyNotesRecyclerFragment extends RecyclerFragment implements LoaderManager.LoaderCallbacks<List<MyNote>>, AListItemMultiSelectHandler.ListSelectionCallback {

    private static final String TAG = MyNotesRecyclerFragment.class.getSimpleName();

    private MyNotesViewModel viewModel;
    private IMyNotesAction myNotesActionListener;
    /**
     * Non-null exactly while registered; register and unregister both check it, so repeated
     * onStart or onStop calls do not register twice or unregister an absent receiver.
     */
    private BroadcastReceiver broadcastReceiver;

    @Override
    protected int getContentId() {
        return R.layout.my_notes_layout;
    }

    @Override
    protected Uri getListUri() {
        // No list URI is given; the list is filled by the loader instead.
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        MyNotesRecyclerAdapter adapter = new MyNotesRecyclerAdapter();
        // The listener lets the view model ask for login or report deletions back to this
        // fragment.
        viewModel = new MyNotesViewModel(adapter, getMyNotesActionListener());

        if(savedInstanceState != null) {
            // The handler saved in onSaveInstanceState replaces the view model's own one, so
            // selected notes survive recreation.
            ListItemSelectionHandler<CompassItem> deletionHandler = (ListItemSelectionHandler) savedInstanceState.getParcelable("keyCacheDeleteQueue");
            viewModel.setDeletionHandler(deletionHandler);
        }
        // The callback is set after any restore so that a restored handler, too, reports toggles
        // to this fragment.
        viewModel.getDeletionHandler().setCallback(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        outState.putParcelable("keyCacheDeleteQueue", viewModel.getDeletionHandler());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();

        getActivity().setTitle(getString(com.pelnenix.bearing.R.string.my_notes_title));
        viewModel.logMyNotesMetrics(getString(com.pelnenix.bearing.R.string.my_notes_title), getArguments());

        // Registered in onStart and removed in onStop, so broadcasts only reload the list while
        // the fragment is started.
        registerBroadcastReceiver();
    }

    @Override
    public void onStop() {
        super.onStop();

        unregisterBroadcastReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();

        if(!viewModel.getDeletionHandler().isEmpty()) {
            // start action mode if the deletion queue isn't empty,
            // e.g. after it was restored from the saved state
            ActionMode actionMode = startSupportActionMode();
            // The title is filled with the current selection count, e.g. 3 restored notes give the
            // format string the value 3.
            actionMode.setTitle(String.format(getResources().getString(com.pelnenix.bearing.R.string.list_item_multi_select_title), viewModel.getDeletionHandler().size()));
        }
        
        // The list is reloaded on every resume, so edits made on the note pages show up on return.
        reloadList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        getRecyclerView().setAdapter(viewModel.getAdapter());
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The view model looks up its empty-list views in the newly created layout.
        viewModel.setEmptyListViewHolder(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initLoader reuses an existing loader for this id, whereas reloadList restarts it; both
        // route results to the callbacks below.
        getLoaderManager().initLoader(R.id.cc_my_notes_loader, null, this);
    }

    @Override
    public Loader<List<MyNote>> onCreateLoader(int id, Bundle args) {
        // Loading is shown whenever a loader is created, by init or restart, and cleared in
        // onLoadFinished.
        setLoading(true);
        return new MyNotesAsyncTaskLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<List<MyNote>> loader, List<MyNote> data) {
        setLoading(false);

        // Data is swapped first so updateEmptyView and the export item both see the new item
        // count.
        viewModel.swapData(data);
        viewModel.updateEmptyView();
        updateExportIcon();
    }

    @Override
    public void onLoaderReset(Loader<List<MyNote>> loader) {
        viewModel.swapData(null);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.my_notes_recycler_fragment, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.action_export);
        // Export is hidden when there is no view model or the adapter has no notes, including null
        // data after a loader reset.
        item.setVisible(viewModel != null && !viewModel.getAdapter().isEmpty());
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue;

        switch (item.getItemId()) {
            case R.id.action_export:
                // The cast requires the host activity to be MyNotesActivity.
                viewModel.shareNotesByEmail((MyNotesActivity) getActivity());
                viewModel.logNotesExportMetrics();
                returnValue = true;
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
                break;
        }

        return returnValue;
    }

    @Override
    public void onConfirmAction(AListItemMultiSelectHandler<?> handler) {

    }

    @Override
    public void onToggleSelection(AListItemMultiSelectHandler<?> handler) {
        viewModel.onToggleSelection((MyNotesActivity) getActivity());
    }

    private void registerBroadcastReceiver() {
        if (broadcastReceiver == null) {
            broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    reloadList();
                }
            };

            IntentFilter filter = new IntentFilter();
            filter.addAction("com.pelnenix.userAggregateSynced");
            filter.addAction("com.pelnenix.userUpdated");

            // The application context is used for both registering and unregistering, so both
            // calls reach the same LocalBroadcastManager instance.
            LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).registerReceiver(broadcastReceiver, filter);
        }
    }

    private void unregisterBroadcastReceiver() {
        if (broadcastReceiver != null) {
            LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).unregisterReceiver(broadcastReceiver);
            // Cleared so the next onStart registers a fresh receiver.
            broadcastReceiver = null;
        }
    }

    private void reloadList() {
        // Restarting drops the previous load and runs the loader again, with results arriving in
        // onLoadFinished.
        getLoaderManager().restartLoader(R.id.cc_my_notes_loader, null, this);
    }

    private IMyNotesAction getMyNotesActionListener() {
        if(myNotesActionListener == null) {
            myNotesActionListener = new MyNotesActionListener();
        }

        return myNotesActionListener;
    }

    private void updateExportIcon() {
        // The activity can be null when a load finishes after the fragment is detached.
        if (getActivity() != null) {
            // Invalidating makes onPrepareOptionsMenu rerun, which rechecks whether export should
            // be visible.
            ActivityCompat.invalidateOptionsMenu(getActivity());
        }
    }

    private ActionMode startSupportActionMode() {

        // An existing action mode is reused, so repeated resumes do not start a second one.
        ActionMode actionMode = viewModel.getActionMode();
        if(actionMode == null) {
            actionMode = ((MyNotesActivity) getActivity()).startSupportActionMode(viewModel.getActionModeCallback());
            viewModel.setActionMode(actionMode);
        }

        return actionMode;
    }

    private class MyNotesActionListener implements IMyNotesAction {
        @Override
        public void login() {
            try {
                // Exceptions from the redirect are logged, not thrown, so a failed login redirect
                // leaves the list screen in place.
                AuthenticationHelper.redirectToLoginPage(getActivity(), "nx://notes");
            } catch (Exception e) {
                CCLogger.error(TAG, "login", "Exception occurred while logging in", e);
            }

        }

        @Override
        public void onNotesDeleted() {
            // Deleted notes are removed from view by reloading the whole list from the loader.
            reloadList();
        }
    }
}
