package com.pelnenix.bearing.client.eventguide.dialog;

/**
 * An alert about what the user may see in the event.
 */
public class AccessDialog extends AlertDialogFragment {

    /**
     * One button only, which reaches the delegate; fill returns the AccessDialog itself.
     */
    public static AccessDialog buildDialog(int titleRes, int messageRes, int positiveRes, DialogOnClickListener delegate) {
        return new AccessDialog().fill(titleRes, messageRes, positiveRes, null, delegate);
    }
}
