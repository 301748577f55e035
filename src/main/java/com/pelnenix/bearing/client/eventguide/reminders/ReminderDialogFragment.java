/*
 * Builds a dialog for choosing a reminder interval for a remindable. The dialog lists only the
 * intervals that would still fire at or after the current time, and its title shows the offset of
 * any existing reminder. The caller sets the remindable with setRemindable before showing the
 * dialog, and it is saved under "remindable" so it survives recreation. A picked item is passed by
 * index to ReminderManager; an exception shows a failure toast. Either way the target fragment
 * then gets request code 201 with a "reminder_created_or_updated" flag. onStart and onStop report
 * to NewRelic's ApplicationStateMonitor.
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

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

@Deprecated
@Instrumented
public class ReminderDialogFragment extends DialogFragment implements TraceFieldInterface {
    public static final boolean DEBUG = DebugConstants.DEBUG_REMINDERS;

    /***
     * An object implementing IRemindable
     */
    private IRemindable remindable;

    private Trace trace;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] options = getResources().getStringArray(R.array.reminder_intervals);

        if (savedInstanceState != null) {
            // Restores what onSaveInstanceState stored under the same key; the cast assumes the
            // saved Parcelable is an IRemindable.
            remindable = (IRemindable)savedInstanceState.getParcelable("remindable");
        }

        // With no remindable the full interval list is shown untrimmed.
        if (remindable != null){
            // Option index 4 is the largest interval tested; index 0 is never tested and always
            // stays in the list.
            int lastOptionIndex = 4;
            Calendar markTime = Calendar.getInstance();
            Date startDateTime = remindable.getStartDatetime();
            int offSetMinutes;
            // Find the largest interval that still fires before the start time
            int i;
            // For each index from 4 down to 1, adds that index's interval to now and stops at the
            // first one whose result is not after the start, so its reminder time (start minus
            // interval) is not in the past. For example, with the start 40 minutes away, every
            // index whose interval exceeds 40 minutes is skipped. If none fit, the loop ends with
            // i at 0.
            for (i = lastOptionIndex; i >=1 ; --i) {
                offSetMinutes = Reminder.reminderIntervalMinutesForIndex(i);
                markTime.add(Calendar.MINUTE, offSetMinutes);
                Date calendarDate = markTime.getTime();
                if(startDateTime.compareTo(calendarDate) >= 0){
                    break;
                }
                // Resets to the current time so each test adds one interval to now rather than
                // stacking onto the previous ones.
                markTime = Calendar.getInstance();
            }
            // Keeps options 0 through i inclusive. Because the result is always a prefix of the
            // list, a clicked position still matches the same index in the full list.
            options = Arrays.copyOfRange(options, 0, i + 1);
        }

        Reminder reminder = Reminder.reminderForRemindable(remindable);
        String titleText;
        StringBuilder builder = new StringBuilder();
        builder.append(getText(com.pelnenix.bearing.R.string.reminder_set_reminder)).append(" - ");
        if(reminder != null){
            // The existing reminder's offset is the minutes between its start and its fire date.
            // Exactly 60 uses the localized one-hour string; any other value is written as a
            // number followed by " minutes before".
            int offSetInMinutes = DateUtility.differenceInMinutes(reminder.getStartDatetime(), reminder.getFireDate());
            if(offSetInMinutes == 60){
                builder.append(getString(com.pelnenix.bearing.R.string.reminder_1_hour_before));
            }
            else{
                builder.append(offSetInMinutes).append(" minutes before");
            }
        }
        else{
            builder.append(getString(com.pelnenix.bearing.R.string.reminder_no_reminder));
        }
        titleText = builder.toString();

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
        final ReminderDialogFragment fragment = this;
        alertBuilder.setTitle(titleText)
                .setItems(options, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // Stays false if the manager throws, so the target is told nothing was
                        // created or updated.
                        boolean reminderCreatedOrUpdated = false;
                        try {
                                ReminderManager manager = new ReminderManager(ApplicationDelegate.getContext());
                                // which is the position in the trimmed list, which is the same as
                                // the index in the full interval array.
                                reminderCreatedOrUpdated = manager.dialogSelectedOptionAtIndexWithRemindable(which, remindable, TrackedParameterContext.ACTION_CONTEXT_DETAIL);
                        }
                        catch (Exception e){
                            if (fragment.getActivity() != null) {
                                showFailureToastInContext(fragment.getActivity());
                            }
                            if(DEBUG && remindable != null) {
                                final String logString = String.format("Couldn't update database for remindable with tablename = %s and entity oid = %s because %s",
                                        remindable.getTableName(), remindable.getOid(), e.getMessage());
                                CCLogger.log(logString);
                            }
                        }
                        finally {
                            // Runs after both success and failure. It always uses request code 201
                            // and never the request code set with the target fragment.
                            if (getTargetFragment() != null) {
                                Intent result = new Intent();
                                result.putExtra("reminder_created_or_updated", reminderCreatedOrUpdated);
                                getTargetFragment().onActivityResult(201, Activity.RESULT_OK, result);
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
     * remindable - an IRemindeable object based on criteria selected by the operation
     */
    public void setRemindable(IRemindable remindable) {
        this.remindable = remindable;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must stay equal to the one read back in onCreateDialog.
        outState.putParcelable("remindable", this.remindable);
    }
    
    /**
     * Does nothing when the context is null, so it can be called after the fragment has detached.
     */
    private static void showFailureToastInContext(final Context context) {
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
