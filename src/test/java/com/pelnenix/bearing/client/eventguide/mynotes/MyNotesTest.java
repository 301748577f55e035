/*
 * Checks My Notes and the note editor against the local store and the notes map ServerStandIn
 * keeps for the event. Each test clears that map, so server counts start at zero, plus whatever
 * the app syncs. launch builds an activity and idles, openNotes waits for a given text, and edit
 * writes and saves in the editor and checks that it finishes. The tests create notes from a
 * session page or through DetailActions.saveNote, then check what the list shows, what opens, and
 * what survives a delete, an export or a sign-out. The server-side checks wait because syncing
 * happens after the local save.
 */
package com.pelnenix.bearing.client.eventguide.mynotes;

import static com.pelnenix.StartApp.signIn;
import static com.pelnenix.Views.await;
import static com.pelnenix.Views.findShown;
import static com.pelnenix.Views.idle;
import static com.pelnenix.Views.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.pelnenix.StartApp;
import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.account.AuthenticationController;
import com.pelnenix.bearing.client.eventguide.detail.DetailActivity;
import com.pelnenix.bearing.client.eventguide.detail.DetailActions;
import com.pelnenix.bearing.client.eventguide.mynotes.view.activity.MyNotesActivity;
import com.pelnenix.bearing.client.model.CompassItem;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.bearing.widget.GuideActivity;
import com.pelnenix.standin.ServerStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** My Notes (nx://notes) and the note editor (nx://note), on the sample event's note-1 about the opening keynote. */
@RunWith(RobolectricTestRunner.class)
public class MyNotesTest {

    /**
     * Key of this event's notes in ServerStandIn.
     */
    private static final String EVENT = "riverside-dev-2026";
    private Application app;

    @Before
    public void openEvent() throws Exception {
        app = StartApp.openEvent();
        ServerStandIn.notes(EVENT).clear();
    }

    /**
     * findShown can return null; the assertion fails with the missing text as its message.
     */
    private static View find(Activity activity, String text) {
        View view = findShown(activity.getWindow().getDecorView(), text);
        assertNotNull(text, view);
        return view;
    }

    private static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    /** My Notes as the guide's launch item opens it, once it shows the text. */
    private Activity openNotes(String shown) throws Exception {
        Activity notes = launch(MyNotesActivity.class, new IntentBuilder().buildBaseActivityIntentFromNxUrl(app, "nx://notes"));
        // The list loads asynchronously, so the wait is on the expected text instead of a fixed
        // idle.
        await(() -> texts(notes).contains(shown));
        return notes;
    }

    /** Writes the text into the note editor that the intent opens and saves it. */
    private static void edit(Intent editor, String text) {
        Activity activity = launch(GuideActivity.class, editor);
        ((EditText) activity.findViewById(R.id.cc_note_edit_text)).setText(text);
        activity.findViewById(R.id.cc_note_edit_save).performClick();
        // Saving finishes the editor.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noteWrittenOnSessionPageShowsInMyNotesAndReachesTheHub() throws Exception {
        signIn();
        Activity session = launch(DetailActivity.class,
                new IntentBuilder().buildBaseActivityIntentFromNxUrl(app, "nx://detail?tableName=activities&oid=ses-offline"));
        // The session page's Note button starts the editor; the intent is captured and then opened
        // by edit.
        find(session, "Note").performClick();
        Intent editor = shadowOf(session).getNextStartedActivity();
        assertEquals("nx://note/?tableName=activities&oid=ses-offline", editor.getDataString());
        edit(editor, "Try the sync queue idea");

        Activity notes = openNotes("Try the sync queue idea");
        String page = texts(notes);
        // A new note shows a relative time, then its text, then the title of the session it
        // belongs to.
        assertTrue(page, page.contains("Just now\nTry the sync queue idea\nOffline-first Apps\n"));
        assertTrue(page.contains("Ask Nina about edge caching.\nOpening Keynote: Building for the Edge\n"));
        assertFalse(page.contains("No notes yet"));
        // Two on the server: the event's existing note-1 synced plus the new one.
        await(() -> ServerStandIn.notes(EVENT).size() == 2);
    }

    @Test
    public void noteOpensInTheEditorAndItsContextOpensTheEntity() throws Exception {
        Activity notes = openNotes("Ask Nina about edge caching.");
        find(notes, "Ask Nina about edge caching.").performClick();
        Intent editor = shadowOf(notes).getNextStartedActivity();
        // An existing note opens by its own oid, not by the entity it is about.
        assertEquals("nx://note/?noteOid=note-1", editor.getDataString());
        edit(editor, "Ask Nina about CDN limits.");
        // The local record is read right after saving without a wait, so the save reaches the
        // local store before the editor finishes.
        assertEquals("Ask Nina about CDN limits.", SyncObject.findFirstByOid(CompassItem.class, "note-1").getMessage());

        // The context line of a note opens the detail page of the entity the note belongs to.
        find(notes, "Opening Keynote: Building for the Edge").performClick();
        assertEquals("nx://detail/?tableName=activities&oid=ses-opening", shadowOf(notes).getNextStartedActivity().getDataString());
    }

    @Test
    public void selectedNotesAreDeletedHereAndOnTheHub() throws Exception {
        signIn();
        // Two notes saved directly, on a person and on a session; with note-1 the server ends up
        // with 3.
        DetailActions.saveNote(null, "people", "per-omar", "Ask about Compose");
        DetailActions.saveNote(null, "activities", "ses-offline", "Bring laptop");
        Activity notes = openNotes("Bring laptop");
        await(() -> ServerStandIn.notes(EVENT).size() == 3);
        find(notes, "Ask about Compose").performLongClick();
        find(notes, "Ask Nina about edge caching.").performLongClick();
        idle();
        // Two long clicks leave two notes selected.
        assertTrue(texts(notes).contains("2 selected"));
        // While selecting, a tap selects instead of opening the note.
        find(notes, "Bring laptop").performClick();
        // After both taps the count is unchanged, as the delete below leaves one of three notes,
        // and no activity has started.
        find(notes, "Bring laptop").performClick();
        assertEquals(null, shadowOf(notes).getNextStartedActivity());

        notes.findViewById(R.id.action_delete).performClick();
        await(() -> !texts(notes).contains("Ask about Compose"));
        // Criteria of null select every note: 3 minus the 2 deleted leaves 1.
        assertEquals(1, SyncObject.findByCriteria(CompassItem.class, null, null).size());
        await(() -> ServerStandIn.notes(EVENT).keySet().size() == 1);
    }

    @Test
    public void notesExportByEmail() throws Exception {
        Activity notes = openNotes("Ask Nina about edge caching.");
        // clickMenuItem returns true only when the item was handled.
        assertTrue(shadowOf(notes).clickMenuItem(R.id.action_export));
        Intent chooser = shadowOf(notes).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the email intent in EXTRA_INTENT.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto", email.getData().getScheme());
        assertEquals("My notes from Riverside Dev Summit 2026", email.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        // The body lists each note under its entity's title.
        assertTrue(body, body.contains("Opening Keynote: Building for the Edge\nAsk Nina about edge caching."));
    }

    @Test
    public void emptyAndSignedOutStates() throws Exception {
        // With the only note deleted and no one signed in, the list shows the sign-in prompt
        // instead of the empty state.
        SyncObject.findFirstByOid(CompassItem.class, "note-1").delete();
        Activity signedOut = openNotes("Sign in to keep your notes with your account.");
        find(signedOut, "Sign In").performClick();
        // Sign In starts the authentication screen.
        assertEquals(AuthenticationController.class.getName(), shadowOf(signedOut).getNextStartedActivity().getComponent().getClassName());

        signIn();
        // Signed in with no notes, the empty state shows its hint and no Sign In button.
        String page = texts(openNotes("No notes yet").getWindow().getDecorView());
        assertTrue(page, page.contains("Notes you write on sessions, speakers and other pages show here."));
        assertFalse(page.contains("Sign In"));
    }
}
