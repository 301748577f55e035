/*
 * Runs the notes list screen: it wraps the recycler adapter, fills the empty-state view according
 * to whether the user is signed in, drives a contextual action mode for deleting several notes at
 * once, shares the notes by email, and logs analytics. Selection state is split between the
 * deletion handler, which holds the queued items, and the actionMode field. onToggleSelection
 * creates the action mode lazily, and onDestroyActionMode clears the queue and sets the field back
 * to null, so each new selection run starts a fresh action mode. The IMyNotesAction listener is
 * called back for login and after notes are deleted.
 */
package com.pelnenix.bearing.client.eventguide.mynotes.viewmodel;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.view.ActionMode;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.analytics.AnalyticsEngine;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.eventguide.controller.CompassItemListItemDeletionHandler;
import com.pelnenix.bearing.client.eventguide.helper.ActiveEventHelper;
import com.pelnenix.bearing.client.eventguide.mynotes.IMyNotesAction;
import com.pelnenix.bearing.client.eventguide.mynotes.NotesSharingHelper;
import com.pelnenix.bearing.client.eventguide.mynotes.model.MyNote;
import com.pelnenix.bearing.client.eventguide.mynotes.view.activity.MyNotesActivity;
import com.pelnenix.bearing.client.eventguide.mynotes.view.adapter.MyNotesRecyclerAdapter;
import com.pelnenix.bearing.client.model.CompassItem;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.multiselect.ListItemSelectionHandler;
import com.pelnenix.util.analytics.TrackedActionType;
import com.pelnenix.util.analytics.TrackedParameterMap;
import com.pelnenix.util.analytics.TrackedParameterType;
import com.pelnenix.view.EmptyListViewHolder;

import java.util.List;

public class MyNotesViewModel {

    private MyNotesRecyclerAdapter adapter;
    private EmptyListViewHolder emptyListViewHolder;
    private ListItemSelectionHandler<CompassItem> deletionHandler;
    private ActionMode actionMode;
    private IMyNotesAction myNotesActionListener;

    public MyNotesViewModel(MyNotesRecyclerAdapter adapter, IMyNotesAction listener) {
        this.adapter = adapter;
        // Gives the adapter a back reference to this view model before swapData can hand it any
        // notes.
        this.adapter.setViewModel(this);
        this.myNotesActionListener = listener;
    }

    public void swapData(List<MyNote> notes) {
        this.adapter.swapData(notes);
    }

    public MyNotesRecyclerAdapter getAdapter() {
        return adapter;
    }

    public void setEmptyListViewHolder(View emptyView) {
        this.emptyListViewHolder = new EmptyListViewHolder(emptyView);
    }

    /**
     * Precondition: setEmptyListViewHolder must have been called first, or emptyListViewHolder is
     * null here. Everything is hidden up front, so when notes exist the empty view ends fully
     * hidden, and when none exist only the elements of the chosen branch are shown again.
     */
    public void updateEmptyView() {
        emptyListViewHolder.hideAllElements();
        if (!adapter.isEmpty()) {
            // The list has notes, so the empty view stays hidden.
            return;
        }
        emptyListViewHolder.setIconDrawableRes(R.drawable.icon_contacts);

        // Sign-in is checked on every call, so calling this again after a login switches from the
        // log-in prompt to the empty-notes message.
        if(AuthenticationHelper.isAuthenticated()) {
            setupAuthenticatedEmptyList();
        }
        else{
            setupNotAuthenticatedEmptyList();
        }
    }

    /**
     * Shows the title and description and hides the action button, the reverse of the
     * not-signed-in layout below.
     */
    private void setupAuthenticatedEmptyList() {
        Context context = ApplicationDelegate.getContext();
        emptyListViewHolder.setTitleText(context.getResources().getString(R.string.my_notes_empty_set_title));
        emptyListViewHolder.title.setVisibility(View.VISIBLE);
        emptyListViewHolder.setDescriptionText(context.getResources().getString(R.string.my_notes_empty_set_body));
        emptyListViewHolder.actionButton.setVisibility(View.GONE);
    }

    /**
     * Hides the title and shows a log-in button whose click goes to the action listener.
     */
    private void setupNotAuthenticatedEmptyList() {
        Context context = ApplicationDelegate.getContext();
        emptyListViewHolder.title.setVisibility(View.GONE);
        emptyListViewHolder.setDescriptionText(context.getResources().getString(R.string.my_notes_log_in_prompt));
        emptyListViewHolder.setActionButtonText(context.getResources().getString(R.string.my_notes_log_in_button));
        emptyListViewHolder.actionButton.setVisibility(View.VISIBLE);
        emptyListViewHolder.setActionButtonOnClickListener(getLoginClickListener());
    }

    /**
     * Creates a new listener on each call; it only forwards the click to
     * myNotesActionListener.login().
     */
    private View.OnClickListener getLoginClickListener(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myNotesActionListener.login();
            }
        };
    }

    /**
     * Creates a default handler on first access. onToggleSelection reads the field directly, so it
     * does nothing until this getter or setDeletionHandler has assigned one.
     */
    public ListItemSelectionHandler<CompassItem> getDeletionHandler() {
        if (deletionHandler == null) {
            deletionHandler = new CompassItemListItemDeletionHandler();
        }

        return deletionHandler;
    }

    public void setDeletionHandler(ListItemSelectionHandler<CompassItem> deletionHandler) {
        this.deletionHandler = deletionHandler;
    }

    public ActionMode getActionMode() {
        return actionMode;
    }

    public void setActionMode(ActionMode actionMode) {
        this.actionMode = actionMode;
    }

    /**
     * Called after the selection changes. The first call starts the action mode. If the queue is
     * then empty, finish() ends the mode, and onDestroyActionMode sets actionMode back to null.
     * Otherwise the title is formatted with the queue size, for example 3 selected notes pass 3
     * into the multi-select title string.
     */
    public void onToggleSelection(MyNotesActivity activity) {
        if (null != activity && null != deletionHandler) {
            if (null == actionMode) {
                actionMode = activity.startSupportActionMode(getActionModeCallback());
            }

            // A first toggle that leaves the queue empty starts the mode and finishes it at once.
            if (deletionHandler.isEmpty()) {
                // Close the contextual menu
                actionMode.finish();
            }
            else {
                actionMode.setTitle(String.format(activity.getResources().getString(R.string.list_item_multi_select_title), deletionHandler.size()));
            }
        }
    }

    public ActionMode.Callback getActionModeCallback() {
        return new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Adds a single delete item. Its id comes from the other generated R class, named
                // in full, and onActionItemClicked matches that same id.
                MenuItem item = menu.add(Menu.NONE, com.pelnenix.appvCT0xJrfV3.R.id.action_delete, Menu.NONE, R.string.universal_delete);
                item.setIcon(android.R.drawable.ic_menu_delete);

                // Determine if this item should appear as an action
                MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);

                // Indicate that the contextual menu is valid
                return true;
            }

            // Returning false tells the framework the menu was not changed.
            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Indicate that there's no need to refresh the contextual menu
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                boolean result = false;

                switch (item.getItemId()) {
                    case com.pelnenix.appvCT0xJrfV3.R.id.action_delete:
                        // Order matters here. finish() triggers onDestroyActionMode, which clears
                        // the deletion queue, so the queued items must be deleted before it. The
                        // listener is notified last, after the mode has closed.
                        deletionHandler.deleteItemsInQueue();
                        actionMode.finish();
                        myNotesActionListener.onNotesDeleted();
                        result = true;
                        break;

                    default:
                        break;
                }

                return result;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Destroy the delete queue
                if (null != deletionHandler) {
                    // Guards against a null handler passed to setDeletionHandler.
                    deletionHandler.clear();
                }

                // Toggle the UI back to normal selection mode
                adapter.notifyDataSetChanged();

                // Setting this to null makes the next onToggleSelection start a new action mode
                // rather than reuse a finished one.
                actionMode = null;
            }
        };
    }

    public void shareNotesByEmail(MyNotesActivity activity) {
        final Event event = ActiveEventHelper.getActiveEvent(activity);
        final NotesSharingHelper notesSharingHelper = new NotesSharingHelper();
        // ACTION_SENDTO with a mailto URI offers only apps that handle mailto. The recipient is
        // left blank for the user to fill in.
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.fromParts("mailto", "", null));

        emailIntent.putExtra(Intent.EXTRA_SUBJECT, notesSharingHelper.getEmailSubject(event));
        // The helper builds the body as HTML from the adapter's current data. Html.fromHtml turns
        // it into styled text for EXTRA_TEXT.
        emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(notesSharingHelper.getEmailBody(event, adapter.getData())));

        activity.startActivity(Intent.createChooser(emailIntent, activity.getString(R.string.universal_action_chooser)));
    }

    public void logNotesExportMetrics() {
        // Logs whatever item count the adapter reports at the moment of the call.
        AnalyticsEngine.logNoteExport(adapter.getItemCount());
    }

    public void logMyNotesMetrics(String title, Bundle args) {
        TrackedParameterMap localMetricData = new TrackedParameterMap();
        localMetricData.put(TrackedParameterType.VIEW_TITLE, title);

        // The view title travels in the local parameter map, and the caller's args bundle is
        // passed through unchanged.
        AnalyticsEngine.pageViewed(TrackedActionType.EVENT_PAGE_VIEWED, TrackedParameterType.VIEW_TYPE_DETAIL, null, args, localMetricData);
    }

}
