/*
 * Posts the typed question to the live Q&A questions endpoint of the session named in the
 * arguments. When the request succeeds it sets RESULT_OK and finishes the host activity.
 * onCreateView wires the button to submit, which checks the text, the arguments and connectivity,
 * then builds the URL and JSON body. The button is disabled while the request runs and enabled
 * again only on error, so a second tap cannot send the question twice.
 */
package com.pelnenix.bearing.client.eventguide.detail.liveqa;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.eventguide.dialog.SimpleAlertDialogBuilder;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.global.service.HubError;
import com.pelnenix.bearing.net.NetworkAvailabilityCheck;
import com.pelnenix.bearing.net.httpclient.CompassHttpClient;
import com.pelnenix.bearing.net.httpclient.HttpClientResultCallback;
import com.pelnenix.bearing.net.httpclient.HttpHeaders;
import com.pelnenix.util.CCLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a question to a session's live Q&amp;A (argument "session_oid"). Once the hub has it, the
 * activity finishes with RESULT_OK.
 */
public class SessionLiveQAAskQuestionFragment extends Fragment {
    private static final String TAG = SessionLiveQAAskQuestionFragment.class.getSimpleName();

    /**
     * Both views are set in onCreateView; submit is only reached through the button's listener, so
     * they are set by then.
     */
    private EditText questionText;
    private View submitButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.session_live_qa_ask_question_fragment, container, false);
        questionText = (EditText) view.findViewById(R.id.live_qa_question_text);
        submitButton = view.findViewById(R.id.live_qa_submit_button);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        return view;
    }

    private void submit() {
        // Trimmed so a whitespace-only entry counts as empty: "   " becomes "" and submit returns
        // without sending or telling the user.
        String question = questionText.getText().toString().trim();
        // Without arguments there is no session oid, so nothing is sent.
        if (TextUtils.isEmpty(question) || getArguments() == null) {
            return;
        }
        // The offline check runs before the button is disabled, so after the connectivity dialog
        // the user can tap again.
        if (!NetworkAvailabilityCheck.isOnline()) {
            SimpleAlertDialogBuilder.showCheckConnectivityDialog(getActivity());
            return;
        }
        // appendPath encodes the session oid as one segment; "questions" is then added after it.
        CompassUriBuilder builder = new CompassUriBuilder(CompassUriBuilder.UrlType.V3_LIVE_QA_STATE)
                .appendPath(getArguments().getString("session_oid")).appendEncodedPath("questions");
        // The token is appended only when one is stored; otherwise the question goes out without
        // one.
        if (!TextUtils.isEmpty(AuthenticationHelper.getLocalAccessToken())) {
            builder.appendAccessToken();
        }
        JSONObject body;
        try {
            body = new JSONObject().put("question", question);
        } catch (JSONException e) {
            CCLogger.error(TAG, "submit", "Unable to build json", e);
            return;
        }
        // Disabled before posting and re-enabled only in didFinishWithError; on success the
        // activity finishes instead.
        submitButton.setEnabled(false);
        CompassHttpClient.getInstance().post(builder.toString(), body, new HttpClientResultCallback() {
            @Override
            public void didStartRequest() {
            }

            @Override
            public void didFinishRequest(int statusCode, HttpHeaders headers, Object result) {
                // getActivity is null if the fragment was detached while the request ran; the
                // result is then dropped and no view is touched.
                if (getActivity() != null) {
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                }
            }

            @Override
            public void didFinishWithError(HubError hubError) {
                if (getActivity() != null) {
                    // Re-enabling lets the user retry; the typed text is still in the field.
                    submitButton.setEnabled(true);
                    Toast.makeText(getActivity(), com.pelnenix.bearing.R.string.universal_connection_failure, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
