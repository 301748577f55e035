/*
 * Shows the items of a string-array resource under a title resource, both stored as ints in the
 * arguments by buildDialog. A tap passes its position to the delegate set by
 * setDialogOnClickDelegate. It replaces the parent's onCreateDialog entirely, so the parent's text
 * keys, custom title, rootView and DialogOnClickListener play no part here. The delegate lives
 * only in a field and is lost when the fragment is recreated.
 */
package com.pelnenix.bearing.client.eventguide.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * A titled list of choices (a string array); a tap on one reaches the delegate and closes the
 * dialog.
 */
public class ListDialogFragment extends AlertDialogFragment {

    private static final String TITLE = "title";
    private static final String ITEMS = "items";

    /**
     * A separate field from the parent's private delegate; only this one is called on a tap.
     */
    private ListDialogOnClickListenerDelegate delegate;

    public enum ChoiceMode {
        NONE
    }

    public interface ListDialogOnClickListenerDelegate {
        void doSingleChoiceClick(ListDialogFragment listDialogFragment, int listPosition);
    }

    public static ListDialogFragment buildDialog(int titleRes, int itemsArrayRes, ChoiceMode choiceMode) {
        ListDialogFragment dialog = new ListDialogFragment();
        Bundle args = new Bundle();
        // Written straight into a Bundle instead of through fill, so the parent's text helpers are
        // bypassed.
        args.putInt(TITLE, titleRes);
        args.putInt(ITEMS, itemsArrayRes);
        dialog.setArguments(args);
        return dialog;
    }

    public void setDialogOnClickDelegate(ListDialogOnClickListenerDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getArguments must not be null here, which holds for instances made by buildDialog.
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getInt(TITLE))
                .setItems(getArguments().getInt(ITEMS), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the 0-based index into the string array, and the dialog closes
                        // after the tap.
                        if (delegate != null) {
                            delegate.doSingleChoiceClick(ListDialogFragment.this, which);
                        }
                    }
                })
                .create();
    }
}
