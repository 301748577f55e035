/*
 * Builds a dialog for choosing a reminder interval for a remindable, offering the whole interval
 * array. The title names the offset of the existing reminder, or uses the array's first entry when
 * there is none. A picked index goes to ReminderManager, and on success the target fragment gets
 * its own request code back with the result flag. If the manager throws, the dialog shows a toast
 * and, when debugging is on, logs the error, and the target fragment is not notified. The
 * remindable comes from setRemindable and is saved under "REMINDABLE" so it survives recreation.
 */
package com.pelnenix.bearing.client.eventguide.reminders;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.Toast;

import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.model.Reminder;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.DebugConstants;
import com.pelnenix.util.analytics.TrackedParameterContext;
import com.pelnenix.util.date.DateUtility;
import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.tracing.Trace;

/**
 * Unlike ReminderDialogFragment, this lists every interval without trimming by start time; the
 * target fragment gets its request code with extra "CREATED_OR_UPDATED".
 */
@Instrumented
public class SessionDetailReminderDialogFrag extends DialogFragment implements TraceFieldInterface {

    public static final boolean DEBUG = DebugConstants.DEBUG_REMINDERS;

    /***
     * An object implementing IRemindable
     */
    IRemindable remindable;

    private Trace trace;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] options = getResources().getStringArray(R.array.reminder_intervals);

        if (savedInstanceState != null) {
            // This key differs from the one ReminderDialogFragment uses and must match the one
            // written in onSaveInstanceState.
            remindable = (IRemindable)savedInstanceState.getParcelable("REMINDABLE");
        }

        Reminder reminder =  Reminder.reminderForRemindable(remindable);

        StringBuilder builder = new StringBuilder();
        builder.append(getText(com.pelnenix.bearing.R.string.reminder_set_reminder)).append(" - ");
        if(reminder != null){
            // Only offsets of 60, 30, 15 and 5 minutes get a label. Any other offset leaves the
            // title ending in " - ".
            int offSetInMinutes = DateUtility.differenceInMinutes(reminder.getStartDatetime(), reminder.getFireDate());
            if(offSetInMinutes == 60){
                builder.append(getString(com.pelnenix.bearing.R.string.reminder_1_hour_before));
            }
            else if(offSetInMinutes == 30){
                builder.append(getString(com.pelnenix.bearing.R.string.reminder_30_minutes_before));
            }
            else if(offSetInMinutes == 15){
                builder.append(getString(com.pelnenix.bearing.R.string.reminder_15_minutes_before));
            }
            else if(offSetInMinutes == 5){
                builder.append(getString(com.pelnenix.bearing.R.string.reminder_5_minutes_before));
            }
        }
        else{
            // With no reminder, the title reuses the first entry of the same array that supplies
            // the options.
            builder.append(getResources().getStringArray(R.array.reminder_intervals)[0]);
        }

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
        final SessionDetailReminderDialogFrag fragment = this;
        alertBuilder.setTitle(builder.toString())
                .setItems(options, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            ReminderManager manager = new ReminderManager(ApplicationDelegate.getContext());
                            // which indexes the full, untrimmed interval array.
                            boolean set = manager.dialogSelectedOptionAtIndexWithRemindable(which, remindable, TrackedParameterContext.ACTION_CONTEXT_DETAIL);
                            // Sits inside the try block, so an exception from the manager means
                            // the target fragment never hears back.
                            if (getTargetFragment() != null) {
                                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, new Intent().putExtra("CREATED_OR_UPDATED", set));
                            }
                        }
                        catch (Exception e){
                            if (fragment.getActivity() != null) {
                                showFailureToastInContext(fragment.getActivity());
                            }
                            if(DEBUG && remindable != null) {
                                CCLogger.log(String.format("Couldn't set reminder for remindable %s because %s",
                                        remindable.getOid(), e.getMessage()));
                            }
                        }
                    }
                })
                .setNegativeButton(com.pelnenix.bearing.R.string.universal_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        fragment.dismiss();
                    }
                });
        return alertBuilder.create();
    }

    /***
     * Sets the remindable that will be used populating the database.
     * @param remindable - an IRemindeable object based on criteria selected by the operation
     */
    public void setRemindable(IRemindable remindable) {
        this.remindable = remindable;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the key that onCreateDialog reads on recreation.
        outState.putParcelable("REMINDABLE", remindable);
    }

    /**
     * Package-private so other classes here can reuse it. Does nothing when the context is null.
     */
    static void showFailureToastInContext(final Context context) {
        if(context != null) {
            Toast failToast = Toast.makeText(context, com.pelnenix.bearing.R.string.my_schedule_event_reminder_fail_toast_text, Toast.LENGTH_SHORT);
            failToast.show();
        }
    }

    /**
     * NewRelic
     */
    @Override
    public void _nr_setTrace(Trace trace) {
        this.trace = trace;
    }

    @Override
    public void onStart() {
        super.onStart();
        ApplicationStateMonitor.getInstance().activityStarted();
    }

    @Override
    public void onStop() {
        super.onStop();
        ApplicationStateMonitor.getInstance().activityStopped();
    }
}
