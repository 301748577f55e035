package com.pelnenix.bearing.client.eventguide.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.ProgressBar;

import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.view.util.ProgressUtil;

/**
 * A spinner in the open event's colours (the app's outside an event) that the user cannot
 * dismiss; its owner dismisses it when the work is done.
 */
public class ThemedProgressDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The style is passed as defStyleRes.
        ProgressBar progressBar = new ProgressBar(getActivity(), null, 0, com.pelnenix.appvCT0xJrfV3.R.style.ProgressSpinner);
        // A selected event oid means an event is open.
        if (Event.getSelectedEventOid() != null) {
            ProgressUtil.themeIndeterminateProgressBarWithEventTheme(progressBar);
        } else {
            ProgressUtil.themeIndeterminateProgressBarWithAppTheme(progressBar);
        }
        // Blocks back and outside taps; only the owner's dismiss closes it.
        setCancelable(false);
        return new AlertDialog.Builder(getActivity()).setView(progressBar).create();
    }
}
