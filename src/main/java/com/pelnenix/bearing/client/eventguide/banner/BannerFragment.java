/*
 * Inflates the banner, queries the sponsors provider ordered by organization name, and picks one
 * row by a per-event counter kept in preferences. Each new view therefore moves on to the next
 * sponsor and wraps round at the end. The chosen sponsor's name and logo are shown, and a tap
 * navigates to its organization detail. With no cursor or no rows, the view is hidden.
 */
package com.pelnenix.bearing.client.eventguide.banner;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.eventguide.sponsors.content.SponsorsContentProvider;
import com.pelnenix.bearing.client.global.helper.PreferencesHelper;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.navigation.NavigatorUrl;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.bearing.client.util.resource.loadable.ThemedLoadable;
import com.pelnenix.view.LoadableImageView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The phone home's banner: one of the event's sponsors, the next one on each showing; a tap opens
 * the sponsor. Hidden when the event has no sponsors.
 */
public class BannerFragment extends Fragment {

    public static final String BANNER_TAG = "bannerFragment";

    /**
     * Table-qualified columns of the provider's sponsor query; they are read back below by their
     * bare names.
     */
    private static final String[] PROJECTION = {"o.oid", "a.asset_url", "o.organization_name"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_banner, container, false);
        String eventOid = Event.getSelectedEventOid();
        Cursor cursor = getActivity().getContentResolver().query(SponsorsContentProvider.getUri(), PROJECTION, null, null, "o.organization_name");
        if (cursor == null || cursor.getCount() == 0) {
            view.setVisibility(View.GONE);
        } else {
            // The stored counter may run past the row count, and the modulo brings it into range.
            // For example, counter 7 with 3 sponsors shows row 1 and stores 2 for the next
            // showing.
            int index = PreferencesHelper.getCurrentBannerIndexForEvent(eventOid) % cursor.getCount();
            PreferencesHelper.setCurrentBannerIndexForEvent(eventOid, index + 1);
            cursor.moveToPosition(index);
            // Kept final so the click listener can still use it after the cursor is closed below.
            final String oid = cursor.getString(cursor.getColumnIndexOrThrow("oid"));
            ((TextView) view.findViewById(R.id.banner_title)).setText(cursor.getString(cursor.getColumnIndexOrThrow("organization_name")));
            String logo = cursor.getString(cursor.getColumnIndexOrThrow("asset_url"));
            if (logo != null) {
                try {
                    ((LoadableImageView) view.findViewById(R.id.banner_image)).load(new ThemedLoadable(new JSONObject().put("uri", logo)));
                } catch (JSONException e) {
                    // No logo: the name alone shows.
                }
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new IntentBuilder().buildBaseActivityIntentFromNxUrl(getActivity(),
                            NavigatorUrl.detailUrlWithTableNameAndOid("organizations", oid)));
                }
            });
        }
        // The cursor is closed in both branches, after every value needed later has been copied
        // out of it.
        if (cursor != null) {
            cursor.close();
        }
        return view;
    }
}
