/*
 * Asks the user for the access code of a locked event and, when they confirm, starts downloading
 * the event with that code attached. The code is added to the event's directory info URL. The
 * event and the analytics context travel in the fragment's arguments, so they are still there when
 * the dialog is created again.
 */
package com.pelnenix.bearing.client.navigation.access;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventdirectory.controller.EventDownloadingActivity;
import com.pelnenix.bearing.client.model.LightWeightEvent;
import com.pelnenix.util.analytics.TrackedParameterContext;

/**
 * A locked event asks for its access code; with it the event downloads (the directory server
 * unlocks the event's info and package for its short_code).
 */
public class CheckEventAccessDialog extends DialogFragment {

    /**
     * Keeping both values in the arguments Bundle, not in fields, lets Android rebuild the
     * fragment with them, for example after a rotation. The event must be Parcelable and the
     * context Serializable for this.
     */
    public static CheckEventAccessDialog newInstance(LightWeightEvent event, TrackedParameterContext metricContext) {
        CheckEventAccessDialog dialog = new CheckEventAccessDialog();
        Bundle args = new Bundle();
        args.putParcelable("event", event);
        args.putSerializable("metricContext", metricContext);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final LightWeightEvent event = getArguments().getParcelable("event");
        // The entry field is built in code and handed to the builder with setView. The OK listener
        // reads its text only when the button is pressed.
        final EditText code = new EditText(getActivity());
        code.setHint(R.string.directory_access_code_hint);
        return new AlertDialog.Builder(getActivity())
                .setTitle(event.getName())
                .setMessage(R.string.directory_access_code_message)
                .setView(code)
                .setNegativeButton(R.string.universal_cancel, null)
                .setPositiveButton(R.string.universal_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The code is trimmed and added as a short_code query parameter to the
                        // info URL. For example, " ab12 " typed against an info URL without a
                        // query gives that URL plus ?short_code=ab12. An empty entry still adds
                        // short_code with an empty value.
                        String url = Uri.parse(event.getDirectoryInfoUrl()).buildUpon()
                                .appendQueryParameter("short_code", code.getText().toString().trim()).toString();
                        // The event is passed both as its parts and as the whole object, with the
                        // analytics context read back from the arguments.
                        startActivity(EventDownloadingActivity.buildEventDownloadingIntent(getActivity(), event.getOid(),
                                event.getName(), url, null, event,
                                (TrackedParameterContext) getArguments().getSerializable("metricContext")));
                    }
                })
                .create();
    }
}
