/*
 * Gives the names challenge a form with two fields, first_name then last_name, each with its hint
 * in the same order, under the names title.
 */
package com.pelnenix.warehouse.auth;

import com.pelnenix.bearing.R;

/** Asks for the user's first and last name. */
public class AuthenticationChallengeNamesFragment extends AuthenticationChallengeFragment {

    @Override
    public String getChallengeId() {
        return "names";
    }

    @Override
    String[] getFields() {
        return new String[]{"first_name", "last_name"};
    }

    @Override
    int[] getHints() {
        return new int[]{R.string.auth_challenge_first_name_hint, R.string.auth_challenge_last_name_hint};
    }

    @Override
    int getTitle() {
        return R.string.auth_challenge_names_title;
    }
}
