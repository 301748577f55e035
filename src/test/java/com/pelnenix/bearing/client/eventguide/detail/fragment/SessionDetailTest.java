package com.pelnenix.bearing.client.eventguide.detail.fragment;

import static com.pelnenix.StartApp.signIn;
import static com.pelnenix.Views.await;
import static com.pelnenix.Views.findShown;
import static com.pelnenix.Views.idle;
import static com.pelnenix.Views.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cvent.pollingsdk.view.PollingSDKActivity;
import com.pelnenix.StartApp;
import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.account.AuthenticationController;
import com.pelnenix.bearing.client.eventguide.detail.DetailActivity;
import com.pelnenix.bearing.client.eventguide.detail.liveqa.SessionLiveQAAskQuestionActivity;
import com.pelnenix.bearing.client.eventguide.detail.liveqa.SessionLiveQAModeratorAccessActivity;
import com.pelnenix.bearing.client.eventguide.dialog.SocialSharingDialog;
import com.pelnenix.bearing.client.model.AppSetting;
import com.pelnenix.bearing.client.model.Bookmark;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.Reminder;
import com.pelnenix.bearing.client.model.ScheduleItem;
import com.pelnenix.bearing.client.model.Session;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.bearing.client.util.db.StorageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** The session detail page (nx://detail?tableName=activities) and its live Q&A. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h3000dp")
public class SessionDetailTest {

    /**
     * Set before each test, for building intents and reaching system services.
     */
    private Application app;

    @Before
    public void openEvent() throws Exception {
        app = StartApp.openEvent();
    }

    /**
     * The URL has no slash after detail; some asserted URLs below do have one, so each assertion
     * names the exact form the app produces.
     */
    private Activity open(String oid) {
        Intent intent = new IntentBuilder().buildBaseActivityIntentFromNxUrl(app, "nx://detail?tableName=activities&oid=" + oid);
        Activity activity = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * findShown is given the decor view and must return a TextView. When none matches,
     * assertNotNull fails with the searched text as its message; idle() afterwards lets the
     * click's work run.
     */
    private static void tap(Activity activity, String text) {
        TextView view = findShown(activity.getWindow().getDecorView(), text);
        assertNotNull(text, view);
        view.performClick();
        idle();
    }

    /**
     * which is one of the DialogInterface.BUTTON_* constants; the latest dialog must be an
     * AlertDialog or the cast fails.
     */
    private static void clickDialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }

    @Test
    public void sessionPageShowsItsSections() throws Exception {
        String page = texts(open("ses-modern-ui"));
        // Most fragments end in a newline, so a fragment matches only where a line of the page
        // text ends.
        for (String expected : new String[] {"Modern Android UI\n", "Room 2\n", "Mobile\n", "M1\n",
                "Description\nLayouts, state and theming", "Speakers\nOmar Haddad\nAndroid Lead, Quay Apps\n",
                "Tell us what you thought. Tap to take the survey.\n", "Surveys\nAndroid sessions feedback\n",
                "Parts of this Session\nModern Android UI: Hands-on Lab\n", "Related Sessions\nOffline-first Apps\n",
                "Topics\nAndroid\n", "Reminder set\n", "Add\n", "Bookmark\n"}) {
            // The message carries the fragment and the whole page, so a failure shows what was
            // rendered.
            assertTrue(expected + " in " + page, page.contains(expected));
        }
        // No poll runs now; the session has no live Q&A or documents.
        assertFalse(page.contains("Live Polls") || page.contains("Live Q&A") || page.contains("Documents"));

        Activity modern = open("ses-modern-ui");
        tap(modern, "Android");
        // A topic on a session links to the activities list filtered by that tag.
        assertEquals("nx://activities/?tag_oid=tag-android&queryPageSize=20", shadowOf(modern).getNextStartedActivity().getDataString());

        Activity lab = open("ses-modern-ui-lab");
        assertTrue(texts(lab).contains("Part of Modern Android UI\n"));
        // The lab is a part of the larger session: its "Part of" line opens the parent's detail
        // page.
        tap(lab, "Part of Modern Android UI");
        assertEquals("nx://detail?tableName=activities&oid=ses-modern-ui", shadowOf(lab).getNextStartedActivity().getDataString());

        page = texts(open("ses-pipelines"));
        // This session's page shows a document and an existing bookmark, which the modern UI
        // session page lacks.
        assertTrue(page, page.contains("Documents\npipelines-slides.pdf\n") && page.contains("Bookmarked\n"));
        Activity opening = open("ses-opening");
        page = texts(opening);
        assertTrue(page, page.contains("Live Polls\nWhich edge are you building for?\n") && page.contains("Photos\n"));
        ((View) findShown(opening.getWindow().getDecorView(), "Which edge are you building for?").getParent().getParent()).performClick();
        await(() -> shadowOf(opening).peekNextStartedActivity() != null);
        assertEquals(PollingSDKActivity.class.getName(), shadowOf(opening).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void surveyBannerDismissesForGood() {
        Activity activity = open("ses-modern-ui");
        tap(activity, "✕");
        assertFalse(texts(activity).contains("Tell us what you thought"));
        // A freshly opened page of the same session still lacks the banner, so the dismissal is
        // stored, not just hidden.
        assertFalse(texts(open("ses-modern-ui")).contains("Tell us what you thought"));
    }

    @Test
    public void scheduleAndBookmarkAskForSignInFirst() throws Exception {
        Activity activity = open("ses-offline");
        tap(activity, "Add");
        // Adding to the schedule while signed out first shows the sign-in prompt.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Sign in to keep My Schedule on all your devices."));
        // The negative button declines sign-in but still adds the item. The row is stored with
        // is_user_updated = 0, and the loginToSyncSchedule setting becomes enabled.
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        await(() -> texts(activity).contains("Remove\n"));
        assertEquals(1, SyncObject.findByCriteria(ScheduleItem.class, "entity_record_oid = 'ses-offline' AND is_user_updated = 0", null).size());
        assertTrue(AppSetting.settingEnabledForKey("loginToSyncSchedule"));
        tap(activity, "Remove");
        await(() -> texts(activity).contains("Add\n"));
        // Remove deletes every schedule row for the session, not just the flag.
        assertTrue(SyncObject.findByCriteria(ScheduleItem.class, "entity_record_oid = 'ses-offline'", null).isEmpty());

        tap(activity, "Bookmark");
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Bookmarking while signed out and accepting the prompt starts AuthenticationController.
        // The page's own URL is passed in nx_url_to_open_next.
        Intent signIn = shadowOf(activity).getNextStartedActivity();
        assertEquals(AuthenticationController.class.getName(), signIn.getComponent().getClassName());
        assertEquals("nx://detail/?tableName=activities&oid=ses-offline", signIn.getStringExtra("nx_url_to_open_next"));

        // A part of a session asks whether the whole session is meant.
        signIn();
        Activity lab = open("ses-modern-ui-lab");
        tap(lab, "Bookmark");
        // For a part of a session, the positive answer bookmarks both the part and the whole
        // session.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(texts(lab).contains("Bookmarked\n"));
        await(() -> Bookmark.isBookmark("activities", "ses-modern-ui") && Bookmark.isBookmark("activities", "ses-modern-ui-lab"));
    }

    /** Starts ses-offline at the given time (an hour long); the start the detail page's reminders count from. */
    private static void startOfflineAt(Calendar start) {
        // Times are formatted in the event's time zone, in the stored datetime layout. A start of
        // 10:00:00.000 gives an end of 11:00:00.000, one hour later.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        format.setTimeZone(Event.getSelectedEventTimeZone());
        StorageManager.getInstance().getWritableDatabase().getDatabase().execSQL("UPDATE activities SET start_datetime = '"
                + format.format(start.getTime()) + "', end_datetime = '" + format.format(start.getTime().getTime() + DateUtils.HOUR_IN_MILLIS)
                + "' WHERE oid = 'ses-offline'");
    }

    /** Taps the page's reminder button (showing buttonText) and picks the option of the dialog it opens; the dialog. */
    private static AlertDialog chooseReminder(Activity activity, String buttonText, int option) {
        // performItemClick gets no view, with the option as both position and id; idle() lets the
        // choice take effect before the dialog is returned.
        tap(activity, buttonText);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, option, option);
        idle();
        return dialog;
    }

    @Test
    public void reminderIsSetChangedAndClearedAndTheDetailLearnsIt() throws Exception {
        Calendar start = Calendar.getInstance();
        // Starting two days ahead keeps every reminder option in the future.
        start.add(Calendar.DATE, 2);
        startOfflineAt(start);
        Activity activity = open("ses-offline");
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));

        chooseReminder(activity, "Reminder", 4);
        await(() -> texts(activity).contains("Reminder set\n"));
        // Option 4 sets the alarm 3600 seconds before the start; both sides are compared in whole
        // seconds.
        assertEquals(start.getTimeInMillis() / 1000 - 3600, alarms.peekNextScheduledAlarm().triggerAtTime / 1000);
        // Firing the alarm posts a notification whose content intent reopens this session's detail
        // page.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        idle();
        assertEquals("nx://detail?tableName=activities&oid=ses-offline", shadowOf(shadowOf(app.getSystemService(NotificationManager.class))
                .getAllNotifications().get(0).contentIntent).getSavedIntent().getDataString());

        AlertDialog changing = chooseReminder(activity, "Reminder set", 2);
        // The change dialog's title shows the reminder already set, an hour before, not the option
        // about to be chosen.
        assertEquals("Set Reminder - 1 hour before", shadowOf(changing).getTitle().toString());
        // Option 2 replaces the earlier alarm rather than adding one; it fires 900 seconds before
        // the start.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(start.getTimeInMillis() / 1000 - 900, alarms.peekNextScheduledAlarm().triggerAtTime / 1000);

        // Option 0 clears the reminder: the model holds none and no alarm stays scheduled.
        chooseReminder(activity, "Reminder set", 0);
        await(() -> texts(activity).contains("Reminder\n"));
        assertNull(Reminder.reminderForRemindable(SyncObject.findFirstByOid(Session.class, "ses-offline")));
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        // Too late for the chosen time: no reminder.
        start = Calendar.getInstance();
        // With the start ten minutes away, an hour-before reminder would already be past. The app
        // shows a toast and keeps the button at Reminder.
        start.add(Calendar.MINUTE, 10);
        startOfflineAt(start);
        Activity soon = open("ses-offline");
        chooseReminder(soon, "Reminder", 4);
        assertEquals("The reminder could not be set.", ShadowToast.getTextOfLatestToast());
        assertNull(Reminder.reminderForRemindable(SyncObject.findFirstByOid(Session.class, "ses-offline")));
        assertTrue(texts(soon).contains("Reminder\n"));
    }

    @Test
    public void noteAsksForSignInAndAPhotoIsSharedToTheSessionsGallery() throws Exception {
        Activity activity = open("ses-offline");
        tap(activity, "Note");
        // Adding a note while signed out goes straight to AuthenticationController, without a
        // dialog.
        assertEquals(AuthenticationController.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        signIn();
        // A new controller is built after sign-in, so the test can pause and resume it around the
        // returned result.
        ActivityController<DetailActivity> controller = Robolectric.buildActivity(DetailActivity.class,
                new IntentBuilder().buildBaseActivityIntentFromNxUrl(app, "nx://detail?tableName=activities&oid=ses-offline")).setup();
        Activity signedIn = controller.get();
        idle();
        tap(signedIn, "Photo");
        Intent chooser = shadowOf(signedIn).getNextStartedActivity();
        // Photo starts a chooser. A three-byte file in the cache directory then comes back as its
        // result, between pause and resume, the way the activity would be left and reentered.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        File photo = new File(app.getCacheDir(), "photo.png");
        Files.write(photo.toPath(), new byte[] {1, 2, 3});
        controller.pause();
        shadowOf(signedIn).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        controller.resume();
        idle();
        // Once the result arrives, the sharing dialog is shown as a fragment under the
        // social_sharing_dialog tag; its positive button sends the photo.
        SocialSharingDialog dialog = (SocialSharingDialog) ((DetailActivity) signedIn).getSupportFragmentManager()
                .findFragmentByTag("social_sharing_dialog");
        assertNotNull(dialog);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The shared photo comes back among the session's photos.
        await(() -> texts(signedIn).contains("Photos\n") && ((ViewGroup) signedIn.findViewById(R.id.view_session_detail_photos_container)).getChildCount() == 1);
        // A photo opens the session's gallery grid.
        ((ViewGroup) signedIn.findViewById(R.id.view_session_detail_photos_container)).getChildAt(0).performClick();
        Intent gallery = shadowOf(signedIn).getNextStartedActivity();
        // The gallery opens in GRID mode on the gallery URL for this session.
        assertEquals("GRID", gallery.getStringExtra("galleryMode"));
        assertEquals("nx://gallery?tableName=activities&oid=ses-offline", gallery.getDataString());
    }

    @Test
    public void shareASessionByEmailWithItsLink() throws Exception {
        Activity activity = open("ses-modern-ui");
        // The share menu opens a list dialog; its first option is e-mail.
        shadowOf(activity).clickMenuItem(R.id.action_share);
        idle();
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        options.performItemClick(null, 0, 0);
        idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser wraps the SENDTO intent in EXTRA_INTENT. Its subject names the event, and
        // its text holds the session's public web link.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("From Riverside Dev Summit 2026", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString()
                .contains("https://hub.eventhub.example/events/riverside-dev-2026/activities/ses-modern-ui"));
    }

    @Test
    public void liveQuestionsAndModeratorPage() throws Exception {
        signIn();
        Activity activity = open("ses-opening");
        // Signed in, the opening session shows Live Q&A with both the ask and the moderate
        // actions.
        await(() -> texts(activity).contains("Live Q&A\nAsk a question\nModerate\n"));

        tap(activity, "Ask a question");
        Intent ask = shadowOf(activity).getNextStartedActivity();
        assertEquals(SessionLiveQAAskQuestionActivity.class.getName(), ask.getComponent().getClassName());
        Activity asking = Robolectric.buildActivity(SessionLiveQAAskQuestionActivity.class, ask).setup().get();
        idle();
        ((EditText) asking.findViewById(R.id.live_qa_question_text)).setText("Which edge first?");
        asking.findViewById(R.id.live_qa_submit_button).performClick();
        await(asking::isFinishing);
        // Submitting finishes the ask activity with RESULT_OK. Robolectric does not deliver it, so
        // the test hands the result to the detail page, which then shows the confirmation.
        assertEquals(Activity.RESULT_OK, shadowOf(asking).getResultCode());
        shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, null);
        idle();
        assertTrue(texts(activity).contains("Your question was sent.\n"));

        tap(activity, "Moderate");
        Intent moderate = shadowOf(activity).getNextStartedActivity();
        // The moderator page loads a web URL carrying a moderator token. Reading that URL returns
        // a page that lists the question just asked.
        Activity moderator = Robolectric.buildActivity(SessionLiveQAModeratorAccessActivity.class, moderate).setup().get();
        String url = shadowOf((WebView) moderator.findViewById(R.id.moderator_external_web_page)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://hub.eventhub.example/live_qa/moderator/ses-opening?moderator_token=token-"));
        assertTrue(new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8).contains("<li>Which edge first?</li>"));
        // The refresh menu item is handled, and it makes the WebView reload.
        assertTrue(shadowOf(moderator).clickMenuItem(R.id.action_refresh_moderator_view));
        assertTrue(shadowOf((WebView) moderator.findViewById(R.id.moderator_external_web_page)).getReloadInvocations() > 0);

        // Without sign-in there is no moderator link; a session without Q&A shows none.
        assertFalse(texts(open("ses-modern-ui")).contains("Live Q&A"));
    }
}
