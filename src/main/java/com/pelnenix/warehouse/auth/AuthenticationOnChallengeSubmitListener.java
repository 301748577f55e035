package com.pelnenix.warehouse.auth;

/** Takes a challenge's answer to the hub: requestMethod (Volley Request.Method) to url. */
public interface AuthenticationOnChallengeSubmitListener {
    /**
     * The challenge fragment always passes POST and its "url" argument.
     */
    void onSubmitChallengeAnswer(int requestMethod, String url, AuthChallengeAnswer answer);
}
