package com.pelnenix.bearing.client.eventguide.detail.adapter;

import com.pelnenix.bearing.client.eventguide.dialog.AlertDialogFragment;

/**
 * Told when the user goes on without signing in from the optional sign-in dialog.
 */
public interface DetailOptionallyLoginCallback {
    /**
     * The dialog the user left is passed along with the call.
     */
    void onOptionalLoginIgnored(AlertDialogFragment dialog);
}
