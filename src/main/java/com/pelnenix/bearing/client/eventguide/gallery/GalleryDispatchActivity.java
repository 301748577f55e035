/*
 * Picks the gallery fragment for the launch intent and shows it in the activity's container. The
 * "galleryMode" extra selects the grid fragment for GRID and the detail fragment otherwise, with
 * DETAIL used when the mode resolves to null. The intent extras, the data URL's query parameters
 * and a nested copy of the extras become the fragment's arguments.
 */
package com.pelnenix.bearing.client.eventguide.gallery;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.navigation.NavigatorUrl;

import java.util.Hashtable;

public class GalleryDispatchActivity extends AppCompatActivity {

    public static final GalleryMode DEFAULT_MODE = GalleryMode.DETAIL;
    private String default_fragment_tag = "centerFragment";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_no_toolbar_base_activity);
        Bundle bundle = getIntent().getExtras();
        // A null result is replaced by DEFAULT_MODE below, so every non-GRID outcome ends up with
        // the detail fragment.
        GalleryMode mode = GalleryMode.fromString(bundle.getString("galleryMode"));

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        Fragment targetFragment;

        if (mode == null) {
            mode = DEFAULT_MODE;
        }

        if (GalleryMode.GRID == mode) {
            targetFragment = new GalleryGridFragment();
        } else {
            targetFragment = new GalleryDetailFragment();
        }

        // Query parameters of the data url are passed on as fragment arguments
        String dataString = this.getIntent().getDataString();
        Hashtable<String, String> qMap = NavigatorUrl.parseQueryParameters(dataString);
        // Query parameters are written after the extras, so a parameter with the same key
        // overwrites the extra.
        for (String key: qMap.keySet()) {
            bundle.putString(key, qMap.get(key));
        }

        bundle.putBundle("com.pelnenix.extraData", this.getIntent().getExtras());
        targetFragment.setArguments(bundle);
        // replace swaps out any fragment already in R.id.container, and the fixed tag lets that
        // fragment be looked up again.
        ft.replace(R.id.container, targetFragment, default_fragment_tag).commit();

    }
}
