/*
 * Opens a prepared event, starts its splash screen and follows the activity the splash starts into
 * the event guide home, then checks the home page's images and theme colours. home() builds that
 * chain and lets queued work run. menuRow() opens the side menu and polls the menu list's adapter
 * until a row with the wanted title exists, since the event's items arrive in the background. One
 * test points a sponsor asset at a served image and picks a banner before opening home; the other
 * reads a menu header's colours.
 */
package com.pelnenix.view;

import static com.pelnenix.Views.await;
import static com.pelnenix.Views.idle;
import static com.pelnenix.Views.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnenix.StartApp;
import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.eventguide.controller.EventGuideController;
import com.pelnenix.bearing.client.global.controller.SplashController;
import com.pelnenix.bearing.client.global.helper.PreferencesHelper;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.util.db.StorageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Images and theme colours on the event's home and side menu. */
@RunWith(RobolectricTestRunner.class)
public class ThemedViewsTest {

    /**
     * The event id under which the banner index preference is stored.
     */
    private static final String EVENT = "riverside-dev-2026";
    private Application app;

    @Before
    public void openEvent() throws Exception {
        // Opened again before each test, so every test starts from the same event.
        app = StartApp.openEvent();
    }

    private EventGuideController home() {
        // The splash is given the selected event under the extra the guide chain reads, and the
        // activity it starts next supplies the intent that opens the guide.
        Intent splash = new Intent(app, SplashController.class).putExtra("com.pelnenix.activeEvent", Event.getSelectedEvent());
        Intent home = shadowOf(Robolectric.buildActivity(SplashController.class, splash).setup().get()).getNextStartedActivity();
        EventGuideController guide = Robolectric.buildActivity(EventGuideController.class, home).setup().get();
        // Lets work the guide posts while starting run before any view is read.
        idle();
        return guide;
    }

    /** The side menu's row showing the text, as the menu's list builds it. */
    private static View menuRow(EventGuideController guide, String text) throws Exception {
        // The home item is clicked first, so the menu is open before its list is read.
        shadowOf(guide).clickMenuItem(android.R.id.home);
        // The list is taken as the first child of the drawer_menu container, so a change in that
        // layout breaks this cast.
        ListView menu = (ListView) ((ViewGroup) guide.findViewById(R.id.drawer_menu)).getChildAt(0);
        // A one-slot array carries the match out of the lambda, which cannot assign a local
        // variable.
        View[] found = new View[1];
        // the event's items are loaded in the background
        await(() -> {
            for (int i = 0; i < menu.getCount(); i++) {
                // getView with no view to reuse builds each row afresh, so rows off screen are
                // searched too.
                View row = menu.getAdapter().getView(i, null, menu);
                // Item rows put their text in list_item_title and section headers in
                // list_header_title, so either kind can be matched.
                TextView title = row.findViewById(R.id.list_item_title) != null ? row.findViewById(R.id.list_item_title) : row.findViewById(R.id.list_header_title);
                // contentEquals compares the characters, so a styled title still matches plain
                // text.
                if (title != null && text.contentEquals(title.getText())) {
                    found[0] = row;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    @Test
    public void homeShowsTheSponsorLogoFetchedAndTheMenuItsBundledIcons() throws Exception {
        // the sponsor's logo is an image the stand-in serves
        StorageManager.getInstance().getWritableDatabase().getDatabase().execSQL("UPDATE assets SET asset_url ="
                + " 'https://events.eventhub.example/assets/riverside-dev-2026/map-venue.png' WHERE oid = 'ast-5'");
        // Index 1 selects the Fjord Labs banner, whose logo is the asset changed above.
        PreferencesHelper.setCurrentBannerIndexForEvent(EVENT, 1);
        EventGuideController guide = home();
        assertEquals("Fjord Labs", ((TextView) guide.findViewById(R.id.banner_title)).getText().toString());
        ImageView logo = guide.findViewById(R.id.banner_image);
        waitFor(() -> logo.getDrawable() instanceof TransitionDrawable);
        // faded in over the placeholder, fitted to the 40dp view
        assertEquals(40, ((TransitionDrawable) logo.getDrawable()).getDrawable(1).getIntrinsicWidth());

        ImageView icon = menuRow(guide, "Speakers").findViewById(R.id.list_item_image);
        // The menu icon comes from the app's own drawables, so it is already a 48-pixel bitmap
        // without any fetch.
        assertEquals(48, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void styledHeadersTakeTheEventThemesColour() throws Exception {
        TextView header = menuRow(home(), "Event Guide").findViewById(R.id.list_header_title);
        // An opaque colour taken from the event's theme, not from the app's resources.
        assertEquals(0xFF137177, ((ColorDrawable) header.getBackground()).getColor());
        // The header text colour comes from the app's resource, not from the theme.
        assertEquals(app.getColor(R.color.list_section_header_text), header.getCurrentTextColor());
    }
}
