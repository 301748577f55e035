package com.pelnenix.bearing.game;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;

/**
 * Fragment for displaying the Rules Pages.
 */
public class RulesFragment extends BaseGameFragment {
	/**
	 * Resolved once, when the class loads, from the application context.
	 */
	public static final String TITLE = ApplicationDelegate.getContext().getResources().getString(R.string.game_rules_title);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(com.pelnenix.appvCT0xJrfV3.R.layout.game_page_layout, container, false);
		initLearnMoreButton(v);
		return v;
	}

	@Override
	String getTitle() {
		return TITLE;
	}

	private void initLearnMoreButton(View view) {
		Button btn = (Button)view.findViewById(com.pelnenix.appvCT0xJrfV3.R.id.learn_more_button);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				loadRulesPageDetail();
			}
		});
	}

	/**
	 * The URL is fetched off the main thread. A null result, or a screen left meanwhile, does
	 * nothing, so the tap has no visible effect. Otherwise the URL is opened with ACTION_VIEW.
	 */
	private void loadRulesPageDetail() {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				return SatechiGameInterface.getGameRulesPage();
			}

			@Override
			protected void onPostExecute(String result) {
				if (result != null && isAdded()) {
					Uri uri = Uri.parse(result);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

}
