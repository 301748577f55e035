package com.pelnenix.bearing.client.eventguide.mynotes.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.eventguide.mynotes.view.fragment.MyNotesRecyclerFragment;
import com.pelnenix.bearing.client.navigation.NavigatorUrl;
import com.pelnenix.bearing.widget.GuideActivity;

import java.util.Hashtable;

/**
 * Hosts one MyNotesRecyclerFragment. Its arguments are built from the launching intent's data URI
 * query and extras.
 */
public class MyNotesActivity extends GuideActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only on a first start. After recreation the fragment manager restores the existing
        // fragment, and replacing it would discard its saved deletion selection.
        if (savedInstanceState == null) {
            openFragment();
        }
    }

    /**
     * Called when this Activity is reopened with a new Intent while it is the top activity.
     * The fragment is then opened again with the new Intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Need to reset intent to the current one calling onNewIntent
        // otherwise, it will use the same intent as used when creating the page for the first time
        setIntent(intent);
        openFragment();
    }

    private void openFragment() {
        Fragment frag = new MyNotesRecyclerFragment();
        String dataString = getIntent().getDataString();
        //parse the fragment arguments and send back bundle
        Hashtable<String, String> qMap = NavigatorUrl.parseQueryParameters(dataString);
        Bundle bundle = new Bundle();

        //put query parameters in Bundle
        for (String key : qMap.keySet()) {
            bundle.putString(key, qMap.get(key));
        }

        // Add bundle extras transparently
        if (getIntent().getExtras() != null) {
            // Extras are nested under a single key so they cannot collide with query parameter
            // keys.
            bundle.putBundle("com.pelnenix.extraData", getIntent().getExtras());
        }
        frag.setArguments(bundle);

        // Replace, not add, so a new intent swaps out the previous fragment instead of stacking a
        // second one in the container.
        getSupportFragmentManager().
                beginTransaction().
                replace(R.id.container, frag, "my_notes_fragment_tag").
                commit();
    }
}
