/*
 * Confirms and carries out the removal of a downloaded event from the device. newInstance stores
 * the event in the fragment arguments, and onCreateDialog reads it back and wires the confirm
 * button to delete. delete removes the app row, the event database and the notification
 * subscription, then tells list screens and the listener. Both listeners live only in fields, so
 * they are not restored with the fragment and the owner sets them again after recreation.
 */
package com.pelnenix.bearing.client.eventdirectory.controller;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.LightWeightEvent;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.notifications.NotificationSyncHelper;
import com.pelnenix.bearing.client.util.db.AppContentProvider;
import com.pelnenix.bearing.client.util.db.DatabaseHelper;

/**
 * Asks whether to delete a downloaded event from the device; on yes its app database row and its
 * event database go, and the listener hears of it (isHidden: a locked event, listed only by code).
 */
public class EventDeletionConfirmDialog extends DialogFragment {
    public static final String TAG = EventDeletionConfirmDialog.class.getSimpleName();

    public interface OnDeletedListener {
        void onEventDeleted(LightWeightEvent event, boolean isHidden);
    }

    public interface OnDismissedListener {
        void onDialogDismissed();
    }

    private OnDeletedListener onDeletedListener;
    private OnDismissedListener onDismissedListener;

    public static EventDeletionConfirmDialog newInstance(LightWeightEvent event) {
        EventDeletionConfirmDialog dialog = new EventDeletionConfirmDialog();
        Bundle args = new Bundle();
        // The event is kept in the arguments rather than in a field, so it is still there when the
        // framework recreates the dialog.
        args.putParcelable("event", event);
        dialog.setArguments(args);
        return dialog;
    }

    public void setOnDeletedListener(OnDeletedListener listener) {
        onDeletedListener = listener;
    }

    public void setOnDismissedListener(OnDismissedListener listener) {
        onDismissedListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final LightWeightEvent event = getArguments().getParcelable("event");
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.directory_delete_event_title)
                .setMessage(getString(R.string.directory_delete_event_message, event.getName()))
                .setNegativeButton(R.string.universal_cancel, null)
                .setPositiveButton(R.string.directory_delete_event_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        delete(event);
                    }
                })
                .create();
    }

    /**
     * The steps run in order: the events row (skipped when the app database has none), the event's
     * own database file by oid, the push subscription, and then a change on the events URI so
     * observers of the app events reload. The listener comes last, once the data is gone.
     */
    private void delete(LightWeightEvent lightWeightEvent) {
        Event event = SyncObject.findFirstByOid(Event.class, lightWeightEvent.getOid());
        if (event != null) {
            event.delete();
        }
        SQLiteDatabase.deleteDatabase(DatabaseHelper.eventDatabaseFile(lightWeightEvent.getOid()));
        NotificationSyncHelper.unsubscribeFromNotifications(lightWeightEvent.getOid());
        getActivity().getContentResolver().notifyChange(AppContentProvider.getEventsUri(), null);
        if (onDeletedListener != null) {
            // isHidden is true only for type "locked"; any other type, or none, gives false.
            onDeletedListener.onEventDeleted(lightWeightEvent, "locked".equals(lightWeightEvent.getType()));
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // This is reached for every close, whether by cancel, by confirm, or by a back or outside
        // tap.
        if (onDismissedListener != null) {
            onDismissedListener.onDialogDismissed();
        }
    }
}
