/*
 * Shows the game leaderboard as a list, an offline message or a game-disabled view. The response
 * is cached in leaderboardJSON. It is restored from saved state in onCreate, fetched in the
 * background when absent, and written back in onSaveInstanceState. Each onStart loads the
 * leaderboard and registers a local receiver whose broadcasts clear the cache and fetch again;
 * onStop unregisters it. Every load path ends in showOfflineMessage or populateTop10List, which
 * parses the "players" and "me" entries and picks the view to show.
 */
package com.pelnenix.bearing.game;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ProgressBar;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.game.model.LeaderboardPlayer;
import com.pelnenix.bearing.game.model.Me;
import com.pelnenix.bearing.game.widget.LeaderboardAdapter;
import com.pelnenix.bearing.net.NetworkAvailabilityCheck;
import com.pelnenix.util.CCLogger;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for displaying the Leaderboard page.
 */
public class LeaderboardFragment extends BaseGameFragment {

	private static final String TAG = LeaderboardFragment.class.getSimpleName();

	/**
	 * Resolved once, when the class loads, through the application context, so ApplicationDelegate
	 * must already hold a context at that point.
	 */
	public static String TITLE = ApplicationDelegate.getContext().getResources().getString(R.string.game_leaderboard_title);

	private static final String LEADERBOARD_JSON_BUNDLE_KEY = "leaderboardJSON";

	/**
	 * Cached leaderboard response; null means the next loadLeaderboard call while online fetches
	 * it from the server.
	 */
	JSONObject leaderboardJSON;

	private ProgressBar progressBar;
	private RecyclerView recyclerView;
	private View messageView;
	private View gameDisabledView;
	private BroadcastReceiver receiver;

	/**
	 * Fade-in animation, created on the first successful populate and reused after that.
	 */
	private Animation in;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		// The bundle is null on first creation, so only a recreated fragment can reuse a
		// leaderboard it saved earlier.
		if (bundle != null) {
			String jsonStr = bundle.getString(LEADERBOARD_JSON_BUNDLE_KEY);
			if (!TextUtils.isEmpty(jsonStr)) {
				try {
					leaderboardJSON = JSONObjectInstrumentation.init(jsonStr);
				} catch (JSONException je) {
					// The cache stays null after a parse failure, so the first load fetches a
					// fresh copy instead of failing.
					CCLogger.warn(TAG, "onCreate", "Unable to parse json from bundle, will attempt to retrieve json from the server.");
				}
			}
		}

		// Each matching broadcast discards the cache and reloads, so the list follows user and
		// network changes while the fragment is started.
		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				refreshLeaderboard();
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(com.pelnenix.appvCT0xJrfV3.R.layout.game_leaderboard_layout, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// These stay null until the view exists; every display helper null-checks them before
		// changing visibility.
		progressBar = (ProgressBar)view.findViewById(com.pelnenix.appvCT0xJrfV3.R.id.leaderboard_progress_bar);
		recyclerView = (RecyclerView)view.findViewById(com.pelnenix.appvCT0xJrfV3.R.id.leaderboard_view);
		messageView = view.findViewById(com.pelnenix.appvCT0xJrfV3.R.id.leaderboard_offline_message);
		gameDisabledView = view.findViewById(com.pelnenix.appvCT0xJrfV3.R.id.game_disabled_content);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start; with a cached response this only re-renders, without a network
		// call.
		loadLeaderboard();
		registerReceiver(receiver);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		if (receiver != null) {
			LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).unregisterReceiver(receiver);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (leaderboardJSON != null) {
			// Only a loaded leaderboard is saved. A fetch still in progress is lost, so the
			// recreated fragment fetches again.
			outState.putString(LEADERBOARD_JSON_BUNDLE_KEY, leaderboardJSON.toString());
		}
	}

	@Override
	String getTitle() {
		return TITLE;
	}

	private void showOfflineMessage() {
		// Without a view there is nothing to change, so the call does nothing; this covers fetches
		// that finish after the view is gone.
		if (getView() != null) {
			if (messageView != null) {
				messageView.setVisibility(View.VISIBLE);
			}
			if (recyclerView != null) {
				recyclerView.setVisibility(View.GONE);
			}

			if (progressBar != null) {
				progressBar.setVisibility(View.GONE);
			}

			if (gameDisabledView != null) {
				gameDisabledView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Called only from populateTop10List, which has already checked getView().
	 */
	private void showGameDisabledView() {
		if (messageView != null) {
			messageView.setVisibility(View.GONE);
		}
		if (recyclerView != null) {
			recyclerView.setVisibility(View.GONE);
		}

		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}

		if (gameDisabledView != null) {
			gameDisabledView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Reset leaderboardJSON and forces a reload of the leaderboard.
	 */
	public void refreshLeaderboard() {
		// Clearing the cache first makes loadLeaderboard take its fetch branch when online.
		leaderboardJSON = null;
		loadLeaderboard();
	}

	/**
	 * Checks for an internet connection, then for an already loaded leaderboardJSON, otherwise loads the leaderboard.
	 */
	private void loadLeaderboard() {
		// Connectivity is checked before the cache, so even a cached leaderboard is replaced by
		// the offline message while offline.
		if (!NetworkAvailabilityCheck.isOnline()) {
			setLoading(false);
			showOfflineMessage();

		} else if (leaderboardJSON != null) {
			setLoading(false);
			populateTop10List();

		} else {
			// Runs on the thread pool so it does not wait behind other AsyncTasks; onPostExecute
			// applies the result on the main thread.
			new AsyncTask<Void, Void, JSONObject>() {
				@Override
				protected JSONObject doInBackground(Void... voids) {
					return SatechiGameInterface.getCurrentLeaderboard();
				}

				@Override
				protected void onPostExecute(JSONObject result) {
					// A null result is cached as null, so populateTop10List logs a skip and shows
					// the offline message, and the next load fetches again.
					leaderboardJSON = result;
					setLoading(false);
					populateTop10List();
				}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * Always hides the message and the disabled view. When true, it also hides the list and shows
	 * the progress bar. When false, it hides the progress bar and leaves the list's visibility to
	 * the caller.
	 */
	final void setLoading(boolean isLoading) {
		if (getView() != null) {
			if (progressBar != null) {
				progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
			}
			if (messageView != null) {
				messageView.setVisibility(View.GONE);
			}

			if (gameDisabledView != null) {
				gameDisabledView.setVisibility(View.GONE);
			}

			if (recyclerView != null && isLoading) {
				recyclerView.setVisibility(View.GONE);
			}
		}
	}

	final void populateTop10List() {
		View view = getView();
		// If the view, the response or the list is missing, the offline message is shown instead.
		if (view != null && leaderboardJSON != null && recyclerView != null) {
			try {
				// getJSONArray and getJSONObject throw JSONException when the key is missing or
				// has the wrong type; this is caught below.
				List<LeaderboardPlayer> players = LeaderboardPlayer.loadForLeaderboard(leaderboardJSON.getJSONArray("players"));
				Me me = Me.loadForLeaderboard(leaderboardJSON.getJSONObject("me"));
				// When isOptedOut() returns true, the disabled view is shown and the player list
				// is not displayed.
				if (me.isOptedOut()) {
					showGameDisabledView();
				} else if (recyclerView != null){
					LeaderboardAdapter adapter = new LeaderboardAdapter(players, me);
					// A new layout manager and adapter are set on every populate, replacing what
					// an earlier load showed.
					recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
					recyclerView.setAdapter(adapter);
					recyclerView.setVisibility(View.VISIBLE);

					if (in == null) {
						in = new AlphaAnimation(0.0f, 1.0f);
						// Fades the list in from alpha 0 to 1 over 500 ms.
						in.setDuration(500);
					}

					recyclerView.startAnimation(in);
				}
			} catch (JSONException je) {
				CCLogger.error(TAG, "populateTop10List", "Unable to populate top 10 list due to error parsing json - " + leaderboardJSON, je);
				// Malformed data is shown to the user the same way as being offline.
				showOfflineMessage();
			}
		} else {
			CCLogger.warn(TAG, "populateTop10List", "Skipping populate top 10 list - view = " + view + ", leaderboardJSON = " + leaderboardJSON + ", recyclerView = " + recyclerView);
			showOfflineMessage();
		}
	}

	private void registerReceiver(BroadcastReceiver receiver) {
		IntentFilter filter = new IntentFilter();
		// Refresh triggers are these two actions, delivered only through LocalBroadcastManager.
		filter.addAction("com.pelnenix.userUpdated");
		filter.addAction("com.pelnenix.networkChanged");
		LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).registerReceiver(receiver, filter);
	}

}
