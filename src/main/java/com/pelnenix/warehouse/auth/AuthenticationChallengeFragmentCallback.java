package com.pelnenix.warehouse.auth;

/** A fragment that collects the answer to one challenge. */
public interface AuthenticationChallengeFragmentCallback {
    /**
     * The id of the challenge this fragment answers, for example "names" or "regcode".
     */
    String getChallengeId();
}
