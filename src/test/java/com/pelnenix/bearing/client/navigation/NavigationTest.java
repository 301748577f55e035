package com.pelnenix.bearing.client.navigation;

import static com.pelnenix.StartApp.signIn;
import static com.pelnenix.Views.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.pelnenix.StartApp;
import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.account.AuthenticationController;
import com.pelnenix.bearing.client.eventguide.map.list.ItemsAtLocationFragment;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.client.navigation.access.AccessHandler;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.bearing.client.navigation.access.NullIntentException;
import com.pelnenix.bearing.widget.GuideActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;

/** nx:// URLs open their guide screens; content behind a sign-in opens once the user has signed in. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    /**
     * The oid the opened screens are expected to report as their active event.
     */
    private static final String EVENT = "riverside-dev-2026";
    private Application app;

    @Before
    public void openEvent() throws Exception {
        app = StartApp.openEvent();
        // Clears any session, so each test starts signed out and calls signIn where it needs a
        // user.
        User.clearUserSession();
    }

    private ActivityController<GuideActivity> guide(Intent intent) {
        ActivityController<GuideActivity> controller = Robolectric.buildActivity(GuideActivity.class, intent).setup();
        idle();
        return controller;
    }

    private GuideActivity sponsors() {
        return guide(new IntentBuilder().buildBaseActivityIntentFromNxUrl(app, "nx://sponsors")).get();
    }

    @Test
    public void aGuideScreenShowsTheFragmentOfItsUrlForTheEventItWasOpenedFrom() throws Exception {
        GuideActivity from = sponsors();
        // The intent is built from an open screen; clearing the selected event afterwards shows
        // the new screen gets its event from the intent.
        Intent intent = new IntentBuilder().buildIntentFromUrl(from, "nx://itemsAtLocation?location_oid=loc-room-2&map_oid=map-venue");
        Event.setSelectedEvent((Event) null);
        GuideActivity room = guide(intent).get();
        ItemsAtLocationFragment shown = (ItemsAtLocationFragment) room.getSupportFragmentManager().findFragmentById(R.id.container);
        // The URL's fragment is placed in the container under the centerFragment tag, with the
        // URL's query as its arguments.
        assertSame(shown, room.getSupportFragmentManager().findFragmentByTag("centerFragment"));
        assertEquals("loc-room-2", shown.getArguments().getString("location_oid"));
        assertEquals(EVENT, room.getActiveEvent().getOid());

        // A non-nx URL becomes a plain VIEW intent, while an nx URL with no screen throws
        // NullIntentException.
        assertEquals(Intent.ACTION_VIEW, new IntentBuilder().buildIntentFromUrl(room, "https://example.com/x").getAction());
        try {
            new IntentBuilder().buildIntentFromUrl(room, "nx://nowhere");
            throw new AssertionError("no screen for nx://nowhere");
        } catch (NullIntentException expected) {
            // the caller shows its invalid-URL dialog
        }
    }

    @Test
    public void theInviteOnlyDialogsButtonLogsInAndTheAccessDialogsOnlyCloses() throws Exception {
        GuideActivity sponsors = sponsors();
        sponsors.getAccessHandler().showIWasInvitedOrRequestAccessDialog();
        idle();
        AlertDialog invited = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Invite-only event", shadowOf(invited).getTitle().toString());
        // While signed out, the invite-only dialog's positive button starts sign-in.
        invited.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(AuthenticationController.class.getName(), shadowOf(sponsors).getNextStartedActivity().getComponent().getClassName());

        signIn();
        // Once signed in, the same call shows the access dialog instead, whose button only
        // dismisses it.
        sponsors.getAccessHandler().showIWasInvitedOrRequestAccessDialog();
        idle();
        AlertDialog access = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Access needed", shadowOf(access).getTitle().toString());
        access.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(access.isShowing());
        assertNull(shadowOf(sponsors).getNextStartedActivity());
    }

    @Test
    public void aLoginRedirectOpensItsUrlOnlyAfterTheUserSignedIn() throws Exception {
        ActivityController<GuideActivity> controller = guide(new IntentBuilder().buildBaseActivityIntentFromNxUrl(app, "nx://sponsors"));
        AccessHandler handler = controller.get().getAccessHandler();
        Bundle extras = new Bundle();
        extras.putString("from", "launch");
        // Returns true when it sends the user to sign in; the URL and extras are held for after
        // sign-in.
        assertTrue(handler.redirectToLoginPage(false, null, "nx://notifications", extras));
        assertEquals(AuthenticationController.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());

        // Resuming while still signed out replays nothing.
        controller.pause().resume();
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        // The repeated redirect starts sign-in again; that start is drained so the next read sees
        // only the replay.
        assertTrue(handler.redirectToLoginPage(false, null, "nx://notifications", extras));
        shadowOf(controller.get()).getNextStartedActivity();
        signIn();
        // After sign-in, the next resume opens the held URL with its extras and clears the pending
        // action; a redirect while signed in then returns false.
        controller.pause().resume();
        Intent back = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals("nx://notifications", back.getDataString());
        assertEquals("launch", back.getStringExtra("from"));
        assertFalse(handler.getPerformLastAction());
        assertFalse(handler.redirectToLoginPage(false, null, "nx://inbox", null));
    }
}
