/*
 * Gets the user's one-time choice about push notifications before the caller continues.
 * checkForPush runs the callback at once when hasRegisteredForPush already holds; otherwise it
 * shows a dialog whose two buttons share one listener, and the dismiss listener then runs the
 * callback. The callback field is read only when it runs, so a callback set after the dialog is
 * shown still runs. It is skipped when null.
 */
package com.pelnenix.bearing.client.eventdirectory.controller;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.notifications.NotificationSyncHelper;

/**
 * Asks once whether the user wants push notifications, stores the answer and starts the push
 * process (the push token or, without push, the device id is registered), and then runs the
 * callback; when the user has answered before, the callback runs at once.
 */
public class PushCheckerDialog {

    private final Activity activity;
    private Runnable callback;

    public PushCheckerDialog(Activity activity) {
        this.activity = activity;
    }

    public void setCallback(Runnable callback) {
        this.callback = callback;
    }

    public void checkForPush() {
        if (NotificationSyncHelper.hasRegisteredForPush()) {
            runCallback();
            return;
        }
        DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Negative is the only other button, so any answer other than allow stores false.
                boolean allowed = which == DialogInterface.BUTTON_POSITIVE;
                // The choice is stored before the push process starts, and the process starts for
                // both answers.
                NotificationSyncHelper.enablePushNotifications(allowed);
                NotificationSyncHelper.startPushNotificationProcess(activity);
                // The runtime notification permission exists only from API 33. It is asked for
                // only after allow, with request code 0. Its result arrives later, so the callback
                // can run before the user answers it.
                if (allowed && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    activity.requestPermissions(new String[] {Manifest.permission.POST_NOTIFICATIONS}, 0);
                }
            }
        };
        new AlertDialog.Builder(activity)
                .setTitle(R.string.push_checker_title)
                .setMessage(R.string.push_checker_message)
                .setPositiveButton(R.string.push_checker_allow, answer)
                .setNegativeButton(R.string.push_checker_deny, answer)
                .setCancelable(false)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    // With setCancelable(false), back and outside taps do not close the dialog, so
                    // a dismissal follows a button click, after its onClick has stored the answer.
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        runCallback();
                    }
                })
                .show();
    }

    private void runCallback() {
        if (callback != null) {
            callback.run();
        }
    }
}
