package com.pelnenix.warehouse.auth;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.pelnenix.util.CCLogger;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * The state of a challenge sign-in: the event and redirect it is for, the hub's last answer (the challenge to
 * meet next: {"challenge": {"id", "url"}}) and the answers given so far, which every answer request carries.
 */
public class AuthenticationPayload implements Parcelable {

    private static final String TAG = AuthenticationPayload.class.getSimpleName();

    private final String eventOid;
    private final String redirectUrl;
    /**
     * Empty until saveServerResponse or unparcelling. getCurrentChallenge needs a response that
     * holds a "challenge" object.
     */
    private JSONObject serverResponse = new JSONObject();
    private JSONObject answers = new JSONObject();

    public AuthenticationPayload(String eventOid, String redirectUrl) {
        this.eventOid = eventOid;
        this.redirectUrl = redirectUrl;
    }

    public void saveServerResponse(JSONObject response) {
        serverResponse = response;
    }

    /** [0] the id of the challenge to meet next, [1] the URL its answer goes to. */
    public String[] getCurrentChallenge() {
        // A response with no "challenge" object leaves challenge null, and the next line throws
        // NullPointerException. A missing "id" or "url" gives an empty string.
        JSONObject challenge = serverResponse.optJSONObject("challenge");
        return new String[]{challenge.optString("id"), challenge.optString("url")};
    }

    /** The answer to the challenge, holding what was answered to it before. */
    public AuthChallengeAnswer getChallengeAnswerForChallenge(String challengeId) {
        Bundle values = new Bundle();
        // With no earlier answer to this challenge, the Bundle stays empty.
        JSONObject given = answers.optJSONObject(challengeId);
        if (given != null) {
            for (Iterator<String> fields = given.keys(); fields.hasNext(); ) {
                String field = fields.next();
                // Values are read back as strings, whatever type the JSON held.
                values.putString(field, given.optString(field));
            }
        }
        return new AuthChallengeAnswer(challengeId, values);
    }

    /** Keeps the answer and gives the request body: the event, the redirect and every answer so far. */
    public JSONObject buildAnswerPayload(AuthChallengeAnswer answer) {
        JSONObject payload = new JSONObject();
        try {
            // The answer replaces any earlier one for the same challenge id and is kept, so every
            // later request repeats it along with the others.
            answers.put(answer.getChallengeId(), answer.toJSON());
            // On a JSONException the error is logged, and the returned payload may be only partly
            // filled.
            payload.put("event_oid", eventOid).put("redirect_uri", redirectUrl).put("answers", answers);
        } catch (JSONException e) {
            CCLogger.error(TAG, "buildAnswerPayload", "cannot build the answer", e);
        }
        return payload;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match createFromParcel: event, redirect, response, answers. The JSON
        // objects travel as strings.
        dest.writeString(eventOid);
        dest.writeString(redirectUrl);
        dest.writeString(serverResponse.toString());
        dest.writeString(answers.toString());
    }

    public static final Creator<AuthenticationPayload> CREATOR = new Creator<AuthenticationPayload>() {
        @Override
        public AuthenticationPayload createFromParcel(Parcel in) {
            AuthenticationPayload payload = new AuthenticationPayload(in.readString(), in.readString());
            try {
                // If the response fails to parse, answers is never read, and both keep their empty
                // defaults.
                payload.serverResponse = new JSONObject(in.readString());
                payload.answers = new JSONObject(in.readString());
            } catch (JSONException e) {
                CCLogger.error(TAG, "createFromParcel", "bad saved payload", e);
            }
            return payload;
        }

        @Override
        public AuthenticationPayload[] newArray(int size) {
            return new AuthenticationPayload[size];
        }
    };
}
