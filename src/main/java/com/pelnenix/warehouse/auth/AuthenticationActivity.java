package com.pelnenix.warehouse.auth;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.eventguide.helper.ActiveEventHelper;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.net.httpclient.NetworkQueue;
import com.pelnenix.bearing.widget.BaseToolbarActivity;
import com.pelnenix.util.CCLogger;
import com.google.common.net.MediaType;

import org.json.JSONObject;

public class AuthenticationActivity extends BaseToolbarActivity implements
		ActiveEventHelper.IActiveEventContext, AuthenticationOnChallengeSubmitListener {

	private static final String TAG = AuthenticationActivity.class.getSimpleName();
	private Event event;
	private AuthenticationPayload authPayload;
	private String authorizedRedirectUrl = "nx://auth";
	String DEFAULT_FRAGMENT_TAG = "authenticationFragment";
	int DEFAULT_CONTAINER_ID = R.id.container;


	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before the fresh-start branch below reads event.getOid(); event is only
		// assigned through setActiveEvent.
		ActiveEventHelper.initActiveEvent(savedInstanceState, getIntent(), this);
		// On restore, the fragment manager brings back its own fragments and back stack, so no
		// request is made unless no challenge had come yet. The button and the saved payload are
		// restored.
		if (savedInstanceState == null || getSupportFragmentManager().findFragmentByTag(DEFAULT_FRAGMENT_TAG) == null) {
			// create the initial payload object
			// as a holding place for the eventId and authorizedRedirectUrl parameters
			authPayload = new AuthenticationPayload( event.getOid(), authorizedRedirectUrl);
			String url = CompassUriBuilder.getAuthenticationUrl(event.getOid(), authorizedRedirectUrl);
			// This is just a call to the basic Authentication URL with no additional parameters.
			// The response from this call will be used to build payloads in each Fragment
			makeAuthenticationRequest(Request.Method.GET, url, null);
		} else {
			setupBackOrCloseButton();
			// Key must match the one written in onSaveInstanceState.
			authPayload = savedInstanceState.getParcelable("authPayload");

		}

	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		ActiveEventHelper.saveActiveEvent(outState, this);
		outState.putParcelable("authPayload", authPayload);
	}


	/* Previous challenge Fragments are kept in the back stack, so after going back
	the Up/Close button is updated to match the remaining back stack.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Called after super so the button matches the back stack that is left.
		setupBackOrCloseButton();
	}

	@Override
	protected int specifyContentViewId() {
		return R.layout.authentication_activity;
	}

	@Override
	public Event getActiveEvent() {
		return event;
	}

	@Override
	public void setActiveEvent(Event event) {
		this.event = event;
	}




	protected void makeAuthenticationRequest(int requestMethod, String url, JSONObject payload) {
		NetworkQueue.CCJsonObjectRequest ccJsonObjectRequest = new NetworkQueue.CCJsonObjectRequest(
				requestMethod, url, payload,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						changeFragmentOrPassResultBack(response);
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Errors are only logged; the current fragment and payload stay as they
						// are.
						CCLogger.warn(TAG, "request error: " + error.getMessage());
					}
				});

		ccJsonObjectRequest.setContentType(MediaType.JSON_UTF_8.toString());
		ccJsonObjectRequest.addHeader(
				"Accept",
				MediaType.JSON_UTF_8.withoutParameters().toString());
		NetworkQueue.getInstance().addToRequestQueue(ccJsonObjectRequest);
	}


	private void changeFragmentOrPassResultBack(JSONObject response) {
		// A screen destroyed meanwhile (turned, for one) drops the answer: the screen that replaced
		// it shows its restored challenge, or asks again for the first one.
		if (getSupportFragmentManager() != null && !isDestroyed()) {

			authPayload.saveServerResponse(response);
			String[] currentChallengeData = authPayload.getCurrentChallenge();
			// The array is read as challenge id at index 0 and url at index 1, so it needs at
			// least two entries.
			String challengeId = currentChallengeData[0];
			String url = currentChallengeData[1];
			if (url.startsWith(authorizedRedirectUrl)) {
				// Every challenge is met: the sign-in result (the redirect URL) goes back to the caller.
				setResult(RESULT_OK, new Intent().setData(Uri.parse(url)));
				finish();
				return;
			}
			FragmentManager fragmentManager = getSupportFragmentManager();
			// setting this to "false" because we will always assume we want to start with a new fragment
			boolean isSameAsCurrentFragment = false;
			// check to see if there is already a DEFAULT_FRAGMENT_TAG or not
			// If the supportFragmentManager has a fragment with this tag, we check
			// to see if it is the same as the current challenge fragment.  If so, we
			// don't need to add/replace the current fragment again.
			if (fragmentManager.findFragmentByTag(DEFAULT_FRAGMENT_TAG) != null) {
				Fragment currentFragment =
						fragmentManager.findFragmentByTag(DEFAULT_FRAGMENT_TAG);

				if (currentFragment instanceof AuthenticationChallengeFragmentCallback) {
					String currentFragmentChallenge = ((AuthenticationChallengeFragmentCallback)
							currentFragment).getChallengeId();
					// An empty id from the current fragment never counts as a match, so that
					// fragment is replaced.
					if (!TextUtils.isEmpty(currentFragmentChallenge) && currentFragmentChallenge.equals(challengeId)) {
						isSameAsCurrentFragment = true;
					}
				}
			}

			if (!isSameAsCurrentFragment) {
				Fragment fragment = getFragmentByChallengeId(challengeId);
				if (fragment != null) {
					// prepare the fragment and commit / replace
					Bundle fragmentBundle = new Bundle();
					fragmentBundle.putParcelable("answer", authPayload.getChallengeAnswerForChallenge(challengeId));
					fragmentBundle.putString("url", url);
					fragment.setArguments(fragmentBundle);
					FragmentTransaction transaction = fragmentManager.beginTransaction();
					// The first challenge is added without a back stack entry, so Back from it
					// leaves the activity and the Close button shows. Later challenges replace it
					// and push an entry named by the challenge id, so Back returns to the previous
					// challenge.
					if (fragmentManager.findFragmentByTag(DEFAULT_FRAGMENT_TAG) != null) {
						transaction.replace(DEFAULT_CONTAINER_ID, fragment, DEFAULT_FRAGMENT_TAG);
						transaction.addToBackStack(challengeId);
					} else {
						transaction.add(DEFAULT_CONTAINER_ID, fragment, DEFAULT_FRAGMENT_TAG);
					}
					transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
					// The answer may come after the state was saved (the screen in the background).
					transaction.commitAllowingStateLoss();
					// Runs the commit now so the back stack count read by setupBackOrCloseButton
					// already includes this transaction.
					fragmentManager.executePendingTransactions();
					setupBackOrCloseButton();
				}
			}
		}
	}

	/**
	 * If we are ON our top level answer collection Fragment (empty back stack), we can show our Close button
	 * otherwise, we want to have the Up Caret functionality of stack navigation
	 */
	private void setupBackOrCloseButton() {
		if (getSupportFragmentManager() != null) {
			int backStackCount = getSupportFragmentManager().getBackStackEntryCount();
			// No entries means the first challenge is showing, so Close replaces Up.
			if (backStackCount <= 0) {
				showCancelButton();
			} else {
				showUpButton();
			}
		}
	}

	/**
	 * Maps a challenge identifier to the Fragment that collects its answer.
	 * @param challengeId String challengeId
	 * @return the Fragment for the challenge, or null if the challenge has no Fragment
	 */
	protected Fragment getFragmentByChallengeId(String challengeId) {
		Fragment fragment = null;
		// challengeId must not be null; a switch on a null String throws NullPointerException.
		switch (challengeId) {
			case "regcode":
				// Challenge to ask for the registration code
				fragment = new AuthenticationChallengeRegCodeFragment();
				break;
			// These ids, like unknown ones, return null, and the caller then leaves the current
			// screen unchanged.
			case "check-email":
				break;
			case "email-lookup":
				break;
			case "names":
				// Challenge to ask for user firstName and lastName
				fragment = new AuthenticationChallengeNamesFragment();
				break;
			default:
				break;
		}
		return fragment;
	}



	/**
	 * This the callback that comes from our AuthenticationChallengeFragment
	 * Once a challenge has been completed and marked as complete, our callback
	 * will take care of making the network request to the next url inside the payload
	 *
	 * @param requestMethod int from Request.Method constants
	 * @param url           String containing the URL which should be called for authentication
	 * @param answer        AuthChallengeAnswer instance to complete the current AuthenticationChallengeFragment Challenge
	 */
	@Override
	public void onSubmitChallengeAnswer(int requestMethod, String url, AuthChallengeAnswer answer) {
		// this is where we will pass in the appropriate requestMethod and next Url
		// and also the JSON payload that includes the original payload PLUS the answer we just provided
		JSONObject requestPayload = authPayload.buildAnswerPayload(answer);
		makeAuthenticationRequest(requestMethod, url, requestPayload);

	}


}
