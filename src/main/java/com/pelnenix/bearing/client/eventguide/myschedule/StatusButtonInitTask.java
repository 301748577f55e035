package com.pelnenix.bearing.client.eventguide.myschedule;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.CustomAsyncTask;
import com.pelnenix.bearing.client.model.ScheduleItem;
import com.pelnenix.bearing.client.model.ScheduleItemInvitee;
import com.pelnenix.bearing.client.model.User;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;

/**
 * Class StatusButtonInitTask.
 */
public class StatusButtonInitTask extends CustomAsyncTask<Void, Void, ScheduleItemInvitee> {

    /** handler. */
    MyScheduleHandler handler = new MyScheduleHandler();


    /** item. */
    private ScheduleItem item;

    /** invitee. */
    ScheduleItemInvitee invitee;

    /** statusButton. */
    private LinearLayout statusButton;

    /** notifyUri. */
    private Uri notifyUri;

    /**
     * Instantiates a new status button init task.
     *
     * @param item the item
     * @param statusButton the status button
     * @param context the context
     */
    public StatusButtonInitTask(ScheduleItem item, LinearLayout statusButton, Activity context) {
        super(context);
        this.item = item;
        this.statusButton = statusButton;
    }

    @Override
    protected ScheduleItemInvitee doInBackground(Void... voids) {
        if (item == null)
            // without an item there is no invitation to look up.
            return null;
        // look up the current user's invitation to the item.
        String ident = User.getInstance().getIdent();
        String scheduleItemOid = item.getOid();
        // The query runs off the UI thread. A null result means the user has no invitation, and
        // onPostExecute handles that.
        return ScheduleItemInvitee.findFirstByIdentAndScheduleItem(ident, scheduleItemOid);
    }

    @Override
    protected void onPostExecute(ScheduleItemInvitee invitee) {
        super.onPostExecute(invitee);

        if (item == null || item.getOrganizer() == null)
            // if there is no item, or the item has no organizer, then the user
            // cannot have an invitation.
            statusButton.setVisibility(View.GONE);
        else {
            // the user may have an invitation, set the button visible.
            statusButton.setVisibility(View.VISIBLE);
            // With an item and organizer but no invitation, the button stays visible with no click
            // listener and no icon or label update.
            if (invitee != null) {
                // user has an invitation. setup status button and listeners.
                this.invitee = invitee;
                // setupStatusButton reads this.invitee, so the field must be assigned first.
                setupStatusButton();
                statusButton.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View view) {
                        // show the status chooser.
                        Activity activity = getActivity();
                        // The click can arrive after the activity is gone, and the chooser needs a
                        // support FragmentManager.
                        if (activity instanceof FragmentActivity  && !activity.isFinishing()){
                            StatusChooser chooser = new StatusChooser();
                            chooser.setCallback(new StatusSelectionCallback() {
                                public void onSelection(ScheduleItemInvitee.State state) {
                                    // callback upon selection, save the result; anyone who needs to be
                                    // notified is told once it is saved.
                                    setState(state);
                                }
                            });
                            // show the status chooser.
                            chooser.show(((FragmentActivity) activity).getSupportFragmentManager(), "StatusChooserDialog");
                        }
                    }
                });
            }
        }
    }

    /**
     * @param uri the uri to notify on status change.
     */
    public void setNotifyUri(Uri uri) {
        notifyUri = uri;
    }

    /*
     * update the status.
     */
    private void setState(final ScheduleItemInvitee.State state) {
        // Picking the state the invitee already has starts no background work and leaves the
        // button as it is.
        if (invitee.getState() == state)
            return;

        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {



            @Override protected Void doInBackground(Void... params) {
                // On success the invitee is marked UPDATED and saved, then notifyUri's observers
                // are told. Errors are swallowed, so
                // nothing tells the user the change failed.
                invitee.setState(state, new ExceptionCallback<ScheduleItemInvitee>() {

                    @Override public void onSuccess(ScheduleItemInvitee param) {
                        invitee.setStateSaveStatus(ScheduleItemInvitee.UPDATED);
                        invitee.save();
                        // notifyUri is optional and set through setNotifyUri.
                        if (notifyUri != null)
                            ApplicationDelegate.getContext().getContentResolver().notifyChange(notifyUri, null);
                    }

                    @Override public void onError(ServiceException exception) {
                        //handle the exception with no error shown to user
                    }

                });
                return null;
            }


            @Override protected void onPostExecute(Void result) {
                // Redraws from invitee.getState() once the background work ends, whatever its
                // outcome.
                setupStatusButton();

            }
        };

        AsyncTaskInstrumentation.execute(task);
    }

    /*
     * Setup the correct image and label for the button based on the state.
     */
    final void setupStatusButton() {
        // A state not listed here leaves the button's icon and label unchanged.
        switch (invitee.getState()) {
        case PENDING:
            setupStatusButton(R.drawable.pending_invite, R.string.universal_not_responded);
            break;
        case ACCEPTED:
            setupStatusButton(R.drawable.accepted_invite, R.string.universal_accepted);
            break;
        case DECLINED:
            setupStatusButton(R.drawable.declined_invite, R.string.universal_declined);
            break;
        }
    }

    /*
     * Helper for updating the ui based on the menu choice.
     */
    private void setupStatusButton(int image, int text) {
        Activity activity = getActivity();
        // This can run from async callbacks after the activity has finished, so view updates are
        // skipped then.
        if (activity == null || activity.isFinishing())
            return;
        ImageView icon = (ImageView) statusButton.findViewById(com.pelnenix.appvCT0xJrfV3.R.id.my_schedule_appointment_status_icon);
        icon.setImageDrawable(activity.getResources().getDrawable(image));
        TextView t = (TextView) statusButton.findViewById(com.pelnenix.appvCT0xJrfV3.R.id.my_schedule_appointment_status_text);
        t.setText(text);
    }
}
