/*
 * Shows a SocialFeedFragment in R.id.container, tagged "feed_fragment_tag" and using the
 * activity's intent extras as arguments. A fresh creation and every new intent replace it, with
 * the new intent set first so its extras are used. Activity results are forwarded to that
 * fragment.
 */
package com.pelnenix.bearing.client.eventguide.controller;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.widget.GuideActivity;

public class FeedActivity extends GuideActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(savedInstanceState == null) {
            openFragment();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        openFragment();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The fragment is found by the same tag that openFragment uses, and the result is passed
        // on to it.
        SocialFeedFragment sff = (SocialFeedFragment)getSupportFragmentManager().findFragmentByTag("feed_fragment_tag");
        sff.onActivityResult(requestCode,resultCode,data);
    }

    private void openFragment() {
        Fragment socialFeedFragment = new SocialFeedFragment();
        Bundle args = FeedActivity.this.getIntent().getExtras();
        socialFeedFragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, socialFeedFragment, "feed_fragment_tag").commit();
    }
}
