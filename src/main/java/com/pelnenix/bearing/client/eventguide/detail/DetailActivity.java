package com.pelnenix.bearing.client.eventguide.detail;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.model.EntityMetadata;
import com.pelnenix.bearing.widget.GuideActivity;

import java.util.Arrays;
import java.util.List;

/**
 * The screen of nx://detail/?tableName=..&oid=.. and nx://layoutDetail/?tableName=..&oid=.. (the URL's
 * query parameters become the page's arguments). nx://detail shows each table in one design: people,
 * organizations, locations and pages in the recycler design (MainSectionDetailFragment), sessions in
 * SessionDetailFragment, every other table (attendees, contacts, schedule items) in the layout-builder
 * design (DetailFragment).
 * nx://layoutDetail shows any table in the layout-builder design. A guide screen, so the pages' player
 * actions count in the game.
 */
public class DetailActivity extends GuideActivity {

    static final List<String> MAIN_SECTION_TABLES = Arrays.asList("people", "organizations", "locations", "pages");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Uri uri = getIntent().getData();
            Bundle args = new Bundle();
            for (String name : uri.getQueryParameterNames()) {
                args.putString(name, uri.getQueryParameter(name));
            }
            String table = EntityMetadata.baseTableNameFor(args.getString("tableName"));
            Fragment page = !"detail".equals(uri.getHost()) ? new DetailFragment()
                    : "activities".equals(table) ? new com.pelnenix.bearing.client.eventguide.detail.fragment.SessionDetailFragment()
                    : MAIN_SECTION_TABLES.contains(table) ? new MainSectionDetailFragment() : new DetailFragment();
            page.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.container, page).commit();
        }
    }
}
