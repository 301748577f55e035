/*
 * Hosts the game screen by placing a GameFragment in its container, and lets a view's click
 * handler reach the inherited logIn().
 */
package com.pelnenix.bearing.game;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.widget.GuideActivity;

/**
 * Game Host Activity
 */
public class GameActivity extends GuideActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Only on first creation; after recreation the fragment manager restores the fragment
		// itself, so building a new one here would discard its saved state.
		if (savedInstanceState == null) {
			Fragment frag = new GameFragment();
			// The launching intent's extras, which may be null, are passed on unchanged as the
			// fragment's arguments.
			Bundle bundle = getIntent().getExtras();
			frag.setArguments(bundle);
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.container, frag, "game_fragment_tag")
					.commit();
		}
	}

    public void logIn(View view) {
        logIn();
    }

}
