/*
 * Holds one challenge's answer as field-to-string pairs in a Bundle. The challenge fragment reads
 * and fills it, toJSON turns it into the request body's entry for this challenge, and Parcel
 * carries it between screens.
 */
package com.pelnenix.warehouse.auth;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/** The user's answer to one sign-in challenge: the challenge id and the values of its fields. */
public class AuthChallengeAnswer implements Parcelable {

    private final String challengeId;
    /**
     * Held, not copied: setValue changes the Bundle the caller passed in.
     */
    private final Bundle values;

    public AuthChallengeAnswer(String challengeId, Bundle values) {
        this.challengeId = challengeId;
        this.values = values;
    }

    public String getChallengeId() {
        return challengeId;
    }

    /**
     * Null for a field that was never set.
     */
    public String getValue(String field) {
        return values.getString(field);
    }

    public void setValue(String field, String value) {
        values.putString(field, value);
    }

    JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        // Each field goes in under its own name, so an empty Bundle gives {}.
        for (String field : values.keySet()) {
            json.put(field, values.getString(field));
        }
        return json;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order written here must match the reads in createFromParcel: the id first, then the
        // Bundle.
        dest.writeString(challengeId);
        dest.writeBundle(values);
    }

    public static final Creator<AuthChallengeAnswer> CREATOR = new Creator<AuthChallengeAnswer>() {
        @Override
        public AuthChallengeAnswer createFromParcel(Parcel in) {
            // The class's loader is passed so the Bundle can be read back.
            return new AuthChallengeAnswer(in.readString(), in.readBundle(AuthChallengeAnswer.class.getClassLoader()));
        }

        @Override
        public AuthChallengeAnswer[] newArray(int size) {
            return new AuthChallengeAnswer[size];
        }
    };
}
