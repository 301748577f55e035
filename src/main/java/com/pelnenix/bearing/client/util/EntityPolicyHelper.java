package com.pelnenix.bearing.client.util;

import android.app.Activity;
import android.app.AlertDialog;

import com.pelnenix.bearing.R;

/**
 * Tells the user why an event policy refused a schedule change. Status 1: the session is full, 2: it overlaps a
 * session already on the schedule, 3: the schedule holds the most sessions allowed; any other: not allowed.
 */
public class EntityPolicyHelper {

    public void showPolicyErrorDialog(int status, Activity activity) {
        // No dialog for a missing or finishing activity, where showing one could fail.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        String[] messages = activity.getResources().getStringArray(R.array.entity_policy_errors);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.entity_policy_error_title)
                .setMessage(messages[status > 0 && status < messages.length ? status : 0])
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
