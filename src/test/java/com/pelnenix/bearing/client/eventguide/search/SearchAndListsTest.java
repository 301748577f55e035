package com.pelnenix.bearing.client.eventguide.search;

import static com.pelnenix.Views.texts;
import static com.pelnenix.Views.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.SearchManager;
import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toolbar;

import com.pelnenix.StartApp;
import com.pelnenix.Views;
import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.eventguide.controller.EventGuideController;
import com.pelnenix.bearing.client.model.Bookmark;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.bearing.widget.GuideActivity;
import com.pelnenix.view.LoadableImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Search from the guide, multi-level lists by their nx:// URLs, and search inside a list. */
@RunWith(RobolectricTestRunner.class)
public class SearchAndListsTest {

    /**
     * Set afresh for each test by openEvent; open uses it to build intents.
     */
    private Application app;

    @Before
    public void openEvent() throws Exception {
        app = StartApp.openEvent();
    }

    /** The rows as the list shows them; the loading row reads "(loading)". */
    private static String rows(ListView list) {
        // A row with no text counts as the list's loading row, which makes paging visible in the
        // expected strings.
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            // Each row is built with no view to recycle, so its text reflects the adapter's
            // current data.
            String row = texts(list.getAdapter().getView(i, null, list));
            rows.append(row.isEmpty() ? "(loading)\n" : row);
        }
        return rows.toString();
    }

    private static View tap(ListView list, String title) {
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // The texts must start with the title and then a newline, so only a row's first line
            // is matched; the row is returned so the test can read its subviews.
            if (texts(row).startsWith(title + "\n")) {
                list.performItemClick(row, i, i);
                return row;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /**
     * Builds and sets up the screen without idling; callers wait for the rows themselves.
     */
    private GuideActivity open(String url) {
        return Robolectric.buildActivity(GuideActivity.class, new IntentBuilder().buildBaseActivityIntentFromNxUrl(app, url)).setup().get();
    }

    /**
     * Takes the next started activity off the shadow's queue, so each call reads a newer one; if
     * none was started, the call throws.
     */
    private static String next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    @Test
    public void searchFromTheGuideGroupsResultsByTypeAndOpensThem() throws Exception {
        // The guide's search (the system's search intent to the guide) hands on to SearchActivity.
        EventGuideController guide = Robolectric.buildActivity(EventGuideController.class,
                new IntentBuilder().buildBaseActivityIntentFromNxUrl(app, "nx://home")).setup().get();
        // Calling onNewIntent directly delivers the search as if the guide were already on top.
        guide.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "data"));
        Intent forwarded = shadowOf(guide).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), forwarded.getComponent().getClassName());
        SearchActivity search = (SearchActivity) Views.start(forwarded);
        ListView list = search.findViewById(android.R.id.list);
        waitFor(() -> list.getCount() > 0);
        // The results are grouped under one heading per type, sessions before speakers.
        assertEquals("Sessions\nData Pipelines for Mobile Apps\nOffline-first Apps\nSpeakers\nLena Vogel\n", rows(list));
        TextView subtitle = tap(list, "Lena Vogel").findViewById(R.id.list_item_subtitle);
        // The subtitle is read only once it has become visible.
        waitFor(() -> subtitle.getVisibility() == View.VISIBLE);
        assertEquals("Data Scientist, Elbe Analytics", subtitle.getText().toString());
        assertEquals("nx://detail/?tableName=people&oid=per-lena", next(search));

        // No query, no search: the screen starts no search load (its loader, id 100) and lists nothing.
        SearchActivity empty = Robolectric.buildActivity(SearchActivity.class, new Intent(app, SearchActivity.class)).setup().get();
        assertNull(empty.getSupportFragmentManager().findFragmentByTag("centerFragment").getLoaderManager().getLoader(100));
        assertEquals(0, ((ListView) empty.findViewById(android.R.id.list)).getCount());
    }

    @Test
    public void multiLevelListShowsItsTemplatePagedWithImagesAndBookmarksAndOpensRows() throws Exception {
        // not laid out, so only the rows read here ask for the next page
        GuideActivity speakers = Robolectric.buildActivity(GuideActivity.class, new IntentBuilder()
                .buildBaseActivityIntentFromNxUrl(app, "nx://multilevelList/?listName=Speakers&listLevel=1&queryPageSize=2")).create().start().resume().get();
        assertEquals("Speakers", speakers.getTitle().toString());
        ListView list = speakers.findViewById(android.R.id.list);
        // With a page size of 2, the list holds two people and a loading row; a non-null item 0
        // shows that the first page has arrived.
        waitFor(() -> list.getCount() == 3 && list.getAdapter().getItem(0) != null);
        assertEquals("Omar Haddad\nAndroid Lead\nNina Larsen\nCTO\n(loading)\n", rows(list));
        // Reading the rows asks for the next page; once it arrives, the loading row is replaced by
        // the last person.
        waitFor(() -> !rows(list).contains("(loading)"));
        assertEquals("Omar Haddad\nAndroid Lead\nNina Larsen\nCTO\nLena Vogel\nData Scientist\n", rows(list));

        View nina = tap(list, "Nina Larsen");
        // The row's image is loaded from that person's event asset.
        assertEquals("https://events.eventhub.example/assets/riverside-dev-2026/nina.png",
                ((LoadableImageView) nina.findViewById(R.id.list_item_async_image)).getLoadable().getUrl());
        assertEquals("nx://detail/?tableName=people&oid=per-nina", next(speakers));
        // The row's bookmark button stores a bookmark for the people table and the person's oid.
        nina.findViewById(R.id.cc_event_guide_list_bookmark).performClick();
        waitFor(() -> Bookmark.isBookmark("people", "per-nina"));
        assertTrue(Bookmark.isBookmark("people", "per-nina"));

        GuideActivity categories = open("nx://multilevelList/?listName=ExhibitorsByCategory&listLevel=1");
        ListView tags = categories.findViewById(android.R.id.list);
        waitFor(() -> rows(tags).contains("Developer Tools"));
        // A level-1 category row has no bookmark button and opens level 2, filtered by its tag's
        // oid.
        assertEquals(View.GONE, tap(tags, "Developer Tools").findViewById(R.id.cc_event_guide_list_bookmark).getVisibility());
        assertEquals("nx://multilevelList/?listName=ExhibitorsByCategory&listLevel=2&tag_oid=tag-tools", next(categories));
    }

    @Test
    public void searchInsideAListOfASearchableTable() throws Exception {
        GuideActivity exhibitors = open("nx://multilevelList/?listName=ExhibitorsByCategory&listLevel=2&tag_oid=tag-tools");
        ListView list = exhibitors.findViewById(android.R.id.list);
        waitFor(() -> rows(list).contains("Quay Apps"));
        // The search item's hint names the list's table, and submitting the query swaps the list's
        // content for the matches.
        MenuItem search = ((Toolbar) exhibitors.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        SearchView searchView = (SearchView) search.getActionView();
        assertEquals("Search Exhibitors", searchView.getQueryHint().toString());
        search.expandActionView();
        searchView.setQuery("fjord", true);
        ListView results = exhibitors.findViewById(android.R.id.list);
        waitFor(() -> results.getCount() > 0);
        assertEquals("Fjord Labs\n", rows(results));
        tap(results, "Fjord Labs");
        assertEquals("nx://detail/?tableName=organizations&oid=org-fjord", next(exhibitors));
        // Collapsing the search view ends the search, and the full level-2 list, a name and a
        // location per row, returns.
        search.collapseActionView();
        waitFor(() -> rows(list).contains("Quay Apps"));
        assertEquals("Fjord Labs\nExpo Floor\nQuay Apps\nExpo Floor\n", rows(list));

        GuideActivity topics = open("nx://multilevelList/?listName=ScheduleByTopic&listLevel=1");
        // A list whose table is not searchable gets no search item.
        assertNull(((Toolbar) topics.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search));
    }
}
