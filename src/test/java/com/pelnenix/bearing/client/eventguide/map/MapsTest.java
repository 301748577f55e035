/*
 * Opens GuideActivity on three guide URLs under Robolectric and checks what each screen shows and
 * which URL each tap opens. For the map, tap calls the map fragment's click handler directly and
 * reads the popup texts. openPopup clicks the popup and returns the data URL of the activity it
 * starts. The map test walks through the footer filters and the toolbar search in order, and the
 * marker state each step leaves is what the next step tests. The item list and sponsor tests read
 * adapter rows and compare the URLs that row clicks start.
 */
package com.pelnenix.bearing.client.eventguide.map;

import static com.pelnenix.Views.idle;
import static com.pelnenix.Views.texts;
import static com.pelnenix.Views.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toolbar;

import com.google.android.gms.maps.model.LatLng;
import com.pelnenix.StartApp;
import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.bearing.widget.GuideActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The map (nx://map), the items at a location (nx://itemsAtLocation) and the sponsors (nx://sponsors). */
@RunWith(RobolectricTestRunner.class)
public class MapsTest {

    /**
     * Tap points compared against the venue's markers; each is only ever passed to tap.
     */
    private static final LatLng HALL_A = new LatLng(53.5446, 9.9661);
    private static final LatLng ROOM_2 = new LatLng(53.5447, 9.9664);
    private Application app;

    @Before
    public void openEvent() throws Exception {
        app = StartApp.openEvent();
    }

    private GuideActivity open(String url) {
        // setup takes the activity through create, start and resume, so its fragments exist before
        // anything is tapped.
        return Robolectric.buildActivity(GuideActivity.class, new IntentBuilder().buildBaseActivityIntentFromNxUrl(app, url)).setup().get();
    }

    /** Taps the map at a point as the map view does, and returns the popup's texts once settled. */
    private static String tap(GuideActivity map, LatLng point) throws Exception {
        ((EventMapFragment) map.getSupportFragmentManager().findFragmentByTag("centerFragment")).onMapClick(point);
        // Lets the popup settle after the click before its texts are read.
        idle();
        return texts(map.findViewById(R.id.map_popup_container));
    }

    private static String openPopup(GuideActivity map) {
        ((ViewGroup) map.findViewById(R.id.map_popup_container)).getChildAt(0).performClick();
        return shadowOf(map).getNextStartedActivity().getDataString();
    }

    @Test
    public void mapShowsMarkersFiltersSearchAndPopupsThatOpenTheirItems() throws Exception {
        GuideActivity map = open("nx://map");
        assertEquals("Venue", map.getTitle().toString());
        // Markers load asynchronously, so the first taps can find nothing; waitFor repeats the tap
        // until a popup appears.
        waitFor(() -> !tap(map, HALL_A).isEmpty());
        assertEquals("Hall A\n3 items\n", tap(map, HALL_A));
        assertEquals("nx://itemsAtLocation?location_oid=loc-hall-a&map_oid=map-venue", openPopup(map));
        // A point away from every marker leaves the popup container without text.
        assertEquals("", tap(map, new LatLng(53.5, 9.9)));

        // After the bookmark filter, the first hall no longer answers a tap and the room answers
        // with a bookmarked session instead.
        map.findViewById(R.id.cc_event_map_footer_bookmark).performClick();
        waitFor(() -> !tap(map, ROOM_2).isEmpty());
        assertEquals("", tap(map, HALL_A));
        assertEquals("Data Pipelines for Mobile Apps\nWed, May 20, 1:00 PM - 2:00 PM\nRoom 2\n", tap(map, ROOM_2));
        // three lines: the popup stays below the bar
        View popup = ((ViewGroup) map.findViewById(R.id.map_popup_container)).getChildAt(0);
        // translationY is added to the layout top because the popup may be shifted. The message
        // carries top and height to show the state when it fails.
        assertTrue(popup.getTop() + " " + popup.getHeight(), popup.getTop() + popup.getTranslationY() >= 0);
        assertEquals("nx://detail/?tableName=activities&oid=ses-pipelines", openPopup(map));
        // The reminder filter swaps the room's popup to a different session; the wait is on its
        // title line.
        map.findViewById(R.id.cc_event_map_footer_reminder).performClick();
        waitFor(() -> tap(map, ROOM_2).startsWith("Modern Android UI\n"));
        assertEquals("Modern Android UI\nWed, May 20, 10:30 AM - 11:30 AM\nRoom 2\n", tap(map, ROOM_2));
        // the selected filter again: persistent markers only, of which the event has none
        map.findViewById(R.id.cc_event_map_footer_reminder).performClick();
        waitFor(() -> tap(map, ROOM_2).isEmpty());
        assertEquals("", tap(map, ROOM_2));

        // a search with one result calls it out
        MenuItem item = ((Toolbar) map.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        // The action view has to be expanded before its SearchView can take a query; setQuery with
        // true submits it.
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery("fjord", true);
        waitFor(() -> !texts(map.findViewById(R.id.map_popup_container)).isEmpty());
        assertEquals("Fjord Labs\nExpo Floor\n", texts(map.findViewById(R.id.map_popup_container)));
        ((SearchView) item.getActionView()).setQuery("nowhere", true);
        // A query with no match leaves no popup and shows a toast instead.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("No locations found", ShadowToast.getTextOfLatestToast());

        // a detail page's map link
        GuideActivity location = open("nx://map/?oid=loc-room-2");
        waitFor(() -> !texts(location.findViewById(R.id.map_popup_container)).isEmpty());
        assertEquals("Room 2\n4 items\n", texts(location.findViewById(R.id.map_popup_container)));
    }

    private static String rows(ListView list) {
        StringBuilder rows = new StringBuilder();
        // One "texts|" entry per position, each row inflated anew with a null convertView.
        for (int i = 0; i < list.getCount(); i++) {
            rows.append(texts(list.getAdapter().getView(i, null, list))).append('|');
        }
        return rows.toString();
    }

    @Test
    public void itemsAtLocationListsLocationsExhibitorsAndSessionsAndOpensThem() throws Exception {
        GuideActivity room = open("nx://itemsAtLocation?location_oid=loc-room-2&map_oid=map-venue");
        assertEquals("Room 2", room.getTitle().toString());
        ListView list = room.findViewById(android.R.id.list);
        // A non-null first item means the adapter holds loaded rows.
        waitFor(() -> list.getAdapter().getItem(0) != null);
        assertEquals("Room 2\n|Modern Android UI\nWed, May 20, 10:30 AM - 11:30 AM\n|"
                + "Modern Android UI: Hands-on Lab\nWed, May 20, 11:30 AM - 12:00 PM\n|"
                + "Data Pipelines for Mobile Apps\nWed, May 20, 1:00 PM - 2:00 PM\n|"
                + "Offline-first Apps\nThu, May 21, 9:30 AM - 10:30 AM\n|", rows(list));
        // Position 3 is the third session, after the location row and two sessions; the click
        // passes no view and uses the position as the id.
        list.performItemClick(null, 3, 3);
        assertEquals("nx://detail/?tableName=activities&oid=ses-pipelines", shadowOf(room).getNextStartedActivity().getDataString());

        // location_oids takes a comma list, and the title joins the location names with ", ".
        GuideActivity cluster = open("nx://itemsAtLocation?location_oids=loc-expo,loc-room-2&map_oid=map-venue");
        assertEquals("Expo Floor, Room 2", cluster.getTitle().toString());
        ListView both = cluster.findViewById(android.R.id.list);
        waitFor(() -> both.getAdapter().getItem(0) != null);
        String expected = "Expo Floor\n|Room 2\n|Fjord Labs\n|Quay Apps\n|Modern Android UI\n";
        // Only the start is compared because the list continues past the exhibitors into the
        // sessions.
        assertEquals(expected, rows(both).substring(0, expected.length()));
        // Position 0 is a location row and opens the locations table; position 2 is an exhibitor
        // row and opens organizations.
        both.performItemClick(null, 0, 0);
        assertEquals("nx://detail/?tableName=locations&oid=loc-expo", shadowOf(cluster).getNextStartedActivity().getDataString());
        both.performItemClick(null, 2, 2);
        assertEquals("nx://detail/?tableName=organizations&oid=org-fjord", shadowOf(cluster).getNextStartedActivity().getDataString());
    }

    @Test
    public void sponsorsAreGroupedByLevelWithImagesAndOpenTheExhibitor() throws Exception {
        GuideActivity sponsors = open("nx://sponsors");
        assertEquals("Sponsors", sponsors.getTitle().toString());
        RecyclerView list = sponsors.findViewById(R.id.recycler_view);
        // Four children: a header and a sponsor for each of two levels.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 4);
        assertEquals("Gold\nFjord Labs\nExpo Floor\nSilver\nElbe Analytics\n", texts(list));
        // Child 1 is a sponsor row with an image shown; child 3 is a sponsor without one, so its
        // placeholder shows.
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.main_image).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(3).findViewById(R.id.empty_image_placeholder).getVisibility());
        // Clicking the sponsor row starts the organization's detail page.
        list.getChildAt(3).performClick();
        assertEquals("nx://detail/?tableName=organizations&oid=org-elbe", shadowOf(sponsors).getNextStartedActivity().getDataString());
    }
}
