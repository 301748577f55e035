package com.pelnenix.bearing.client.eventguide.detail;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.model.EntityMetadata;
import com.pelnenix.bearing.widget.GuideActivity;

/**
 * The screen of nx://detail/?tableName=..&oid=.. (the URL's query parameters become the page's
 * arguments): sessions in SessionDetailFragment, every other table (people, organizations, locations,
 * pages, attendees, contacts, schedule items) in the layout-builder design (DetailFragment). A guide
 * screen, so the pages' player actions count in the game.
 */
public class DetailActivity extends GuideActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation. After a recreate the fragment manager restores the page with its
        // arguments, and replacing it here would build a new page over it.
        if (savedInstanceState == null) {
            Uri uri = getIntent().getData();
            Bundle args = new Bundle();
            // Each query parameter becomes a string argument. For a repeated name,
            // getQueryParameter gives the first value.
            for (String name : uri.getQueryParameterNames()) {
                args.putString(name, uri.getQueryParameter(name));
            }
            // Compared on the base table name, the same way DetailFragment.builderFor chooses.
            String table = EntityMetadata.baseTableNameFor(args.getString("tableName"));
            Fragment page = "activities".equals(table)
                    ? new com.pelnenix.bearing.client.eventguide.detail.fragment.SessionDetailFragment() : new DetailFragment();
            page.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.container, page).commit();
        }
    }
}
