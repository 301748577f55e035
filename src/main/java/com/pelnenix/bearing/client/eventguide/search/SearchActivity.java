/*
 * Hosts a FullTextSearchFragment built from the launching intent's extras, under the universal
 * search title.
 */
package com.pelnenix.bearing.client.eventguide.search;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.widget.GuideActivity;

public class SearchActivity extends GuideActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(getString(R.string.universal_search));

        // On recreation the fragment manager restores the existing fragment, so a new one is added
        // only on first creation.
        if(savedInstanceState == null) {
            openFragment();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The fragment is rebuilt only when the new intent's host does not contain the current
        // host; a new host "search" against a current "search" keeps the existing fragment.
        if(!intent.getData().getHost().contains(getIntent().getData().getHost())) {
            setIntent(intent);
            openFragment();
        }
    }

    private void openFragment() {
        Fragment frag = new FullTextSearchFragment();
        frag.setArguments(getIntent().getExtras());
        // Replacing under one tag keeps a single search fragment in the container.
        getSupportFragmentManager().beginTransaction().replace(com.pelnenix.appvCT0xJrfV3.R.id.container, frag, "centerFragment").commit();
    }
}
