/*
 * Gives the registration code challenge a one-field form, registration_code, with its hint and
 * title; the id it reports is "regcode".
 */
package com.pelnenix.warehouse.auth;

import com.pelnenix.bearing.R;

/** Asks for the event's registration code. */
public class AuthenticationChallengeRegCodeFragment extends AuthenticationChallengeFragment {

    @Override
    public String getChallengeId() {
        return "regcode";
    }

    @Override
    String[] getFields() {
        return new String[]{"registration_code"};
    }

    @Override
    int[] getHints() {
        return new int[]{R.string.auth_challenge_regcode_hint};
    }

    @Override
    int getTitle() {
        return R.string.auth_challenge_regcode_title;
    }
}
