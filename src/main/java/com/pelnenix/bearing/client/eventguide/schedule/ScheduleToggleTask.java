package com.pelnenix.bearing.client.eventguide.schedule;

import android.app.Activity;
import android.os.AsyncTask;

import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.util.EntityPolicyHelper;
import com.pelnenix.bearing.client.util.db.AppContentProvider;
import com.pelnenix.view.StyledImageView;

/**
 * Adds a session to the user's schedule or removes it, off the main thread; then shows the new
 * state on the row's toggle and tells the schedule pages (observers of the event's URI) to reload,
 * or shows why the event refused the change.
 */
public class ScheduleToggleTask extends AsyncTask<Void, Void, Integer> {
    private final boolean add;
    private final String oid;
    private final StyledImageView toggle;

    public ScheduleToggleTask(boolean add, String oid, StyledImageView toggle) {
        this.add = add;
        this.oid = oid;
        this.toggle = toggle;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        return ScheduleActionResult.perform(add, oid);
    }

    @Override
    protected void onPostExecute(Integer status) {
        // Only status 0 counts as success. Any other status is a policy refusal, shown as a dialog
        // only when the toggle's context is an Activity; otherwise the refusal passes silently.
        if (status == 0) {
            // The toggle changes only after the store succeeded, so it never shows a state that
            // was refused.
            toggle.setSelected(add);
            Event event = Event.getSelectedEvent();
            // With no selected event there is no URI to notify, so the schedule pages keep their
            // old rows.
            if (event != null) {
                toggle.getContext().getContentResolver().notifyChange(AppContentProvider.getEventUri(event), null);
            }
        } else if (toggle.getContext() instanceof Activity) {
            new EntityPolicyHelper().showPolicyErrorDialog(status, (Activity) toggle.getContext());
        }
    }
}
