/*
 * Builds one challenge's form at run time. Subclasses give the field names, a hint for each field
 * and a title, and onCreateView adds one EditText per field, prefilled from the answer in the
 * arguments. On submit, the trimmed texts are written back into that answer object. The activity,
 * which must implement AuthenticationOnChallengeSubmitListener, is then asked to POST the answer
 * to the "url" argument.
 */
package com.pelnenix.warehouse.auth;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.pelnenix.appvCT0xJrfV3.R;

/**
 * Asks for the fields of one challenge (args "answer": the AuthChallengeAnswer, filled with what was answered
 * before; "url": where it goes) and hands the answer to the activity.
 */
abstract class AuthenticationChallengeFragment extends Fragment implements AuthenticationChallengeFragmentCallback {

    /** The answer's field names. */
    abstract String[] getFields();

    /** The hint string of each field. */
    abstract int[] getHints();

    /**
     * The string resource shown as the form's title.
     */
    abstract int getTitle();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.authentication_challenge, container, false);
        // The arguments must carry "answer"; without it, the first field's prefill throws.
        final AuthChallengeAnswer answer = getArguments().getParcelable("answer");
        ((TextView) view.findViewById(R.id.challenge_title)).setText(getTitle());
        LinearLayout fieldsView = (LinearLayout) view.findViewById(R.id.challenge_fields);
        final String[] fields = getFields();
        final EditText[] inputs = new EditText[fields.length];
        for (int i = 0; i < fields.length; i++) {
            inputs[i] = new EditText(getActivity());
            // getHints() must be at least as long as getFields(); the i-th hint goes with the i-th
            // field.
            inputs[i].setHint(getHints()[i]);
            // A field that was never answered gets null, which shows an empty box.
            inputs[i].setText(answer.getValue(fields[i]));
            fieldsView.addView(inputs[i]);
        }
        view.findViewById(R.id.challenge_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < fields.length; i++) {
                    // Trimmed, so a value of only spaces is sent as an empty string.
                    answer.setValue(fields[i], inputs[i].getText().toString().trim());
                }
                ((AuthenticationOnChallengeSubmitListener) getActivity())
                        .onSubmitChallengeAnswer(Request.Method.POST, getArguments().getString("url"), answer);
            }
        });
        return view;
    }
}
