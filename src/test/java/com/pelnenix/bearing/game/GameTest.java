package com.pelnenix.bearing.game;

import static com.pelnenix.StartApp.signIn;
import static com.pelnenix.Views.await;
import static com.pelnenix.Views.idle;
import static com.pelnenix.Views.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.pelnenix.StartApp;
import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.eventguide.controller.ClickChallengeController;
import com.pelnenix.bearing.client.eventguide.controller.ClickGameController;
import com.pelnenix.bearing.client.eventguide.detail.DetailActivity;
import com.pelnenix.bearing.client.eventguide.schedule.ScheduleActivity;
import com.pelnenix.bearing.client.eventguide.settings.SettingsActivity;
import com.pelnenix.bearing.client.global.controller.MyAccountController;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.bearing.client.util.PreferenceUtils;
import com.pelnenix.bearing.game.content.GameContentProvider;
import com.pelnenix.bearing.game.model.Player;
import com.pelnenix.standin.ServerStandIn;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.regex.Pattern;

/** The game (nx://game: rules, leaderboard), player actions, the settings' game switch and the Click photo challenge. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {

    /**
     * Set before each test; route and query read through it.
     */
    private Application app;

    @Before
    public void openEvent() throws Exception {
        app = StartApp.openEvent();
        ServerStandIn.clearGame();
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup takes the activity through create, start and resume, so its views exist when it is
        // returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private Intent route(String url) {
        return new IntentBuilder().buildBaseActivityIntentFromNxUrl(app, url);
    }

    private String query(String table, String selection) {
        // Sorting by _id keeps rows in insert order. The dump becomes one string that tests search
        // with contains and count by split, and the cursor is closed after the dump.
        Cursor cursor = app.getContentResolver().query(GameContentProvider.getUri(table), null, selection, null, "_id");
        String rows = DatabaseUtils.dumpCursorToString(cursor);
        cursor.close();
        return rows;
    }

    @Test
    public void gameShowsRulesAndLeaderboardAndLearnMoreOpensTheRulesPage() throws Exception {
        GameActivity game = open(GameActivity.class, route("nx://game"));
        // Waits for the leaderboard to load, then checks the container's text order: sign-in
        // prompt, tabs, rules text and ranked entries.
        await(() -> texts(game.findViewById(R.id.leaderboard_view)).contains("Sam Rivera\n120\n"));
        String screen = texts(game.findViewById(R.id.container));
        assertTrue(screen, screen.startsWith("Sign in to keep your points\nRules\nLeaderboard\nEarn points"));
        assertTrue(screen, screen.contains("1\nSam Rivera\n120\n2\nKim Lee\n45\n") && screen.contains("Guest\n0\n"));

        // Learn more starts a view intent only after background work, hence the wait on
        // peekNextStartedActivity, which does not consume the intent.
        game.findViewById(R.id.learn_more_button).performClick();
        await(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent rules = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rules.getAction());
        assertEquals("https://hub.eventhub.example/events/riverside-dev-2026/game/rules", rules.getDataString());

        // Left before the page's address is read, the screen opens nothing.
        ActivityController<GameActivity> left = Robolectric.buildActivity(GameActivity.class, route("nx://game")).setup();
        // Waiting until completed equals submitted tasks leaves the pool idle before the click, so
        // the click's background work is the only new task.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        await(() -> pool.getCompletedTaskCount() == pool.getTaskCount());
        left.get().findViewById(R.id.learn_more_button).performClick();
        // The activity is destroyed before its background work can finish; after the pool drains
        // and the looper idles, nothing has been started.
        left.pause().stop().destroy();
        await(() -> pool.getCompletedTaskCount() == pool.getTaskCount());
        idle();
        assertNull(shadowOf(left.get()).getNextStartedActivity());
    }

    @Test
    public void playerActionsAreRecordedWithTheirPointsOncePerRuleAndSent() throws Exception {
        open(ScheduleActivity.class, route("nx://activities"));
        // Awaiting synced = 1 makes sure the first schedule visit is stored and sent before the
        // second visit opens.
        await(() -> query("player_actions", "synced = 1").contains("VIEW_SCHEDULE"));
        // A second schedule visit adds no row, since each rule is recorded once.
        open(ScheduleActivity.class, route("nx://activities"));
        open(MyAccountController.class, new Intent(app, MyAccountController.class).putExtra("url", "profile"));
        await(() -> query("player_actions", "synced = 1").contains("VIEW_YOUR_PROFILE"));
        open(DetailActivity.class, route("nx://detail/?tableName=activities&oid=ses-opening"));
        await(() -> query("player_actions", "synced = 1").contains("VIEW_SESSION_DETAIL"));

        String actions = query("player_actions", null);
        // Splitting on 'trigger_name=' gives one more piece than there are rows, so three rows
        // give a length of 4 and a count of 3. The player's score of 20 is the total points of the
        // three actions.
        assertEquals(actions, 3, actions.split("trigger_name=").length - 1);
        assertTrue(actions, actions.contains("trigger_name=VIEW_SCHEDULE\n   points=5"));
        assertTrue(query("player", null).contains("score=20"));
    }

    @Test
    public void turningTheGameOffInSettingsShowsTheDisabledLeaderboardAndStopsCounting() throws Exception {
        GameActivity game = open(GameActivity.class, route("nx://game"));
        await(() -> game.findViewById(R.id.leaderboard_view).getVisibility() == View.VISIBLE);
        SettingsActivity settings = open(SettingsActivity.class, new Intent(app, SettingsActivity.class));
        ListView list = settings.findViewById(android.R.id.list);
        await(() -> list.getCount() > 0);
        // The row view at position 1 is built from the adapter and passed with its position, so
        // the click reaches the list's item listener; the test then finds the player out of the
        // game.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        // The player oid is stored per event; the player record is awaited before its game state
        // is read.
        String player = PreferenceUtils.getPlayerOid("riverside-dev-2026");
        await(() -> Player.getPlayer("riverside-dev-2026", player) != null);
        assertFalse(Player.getPlayer("riverside-dev-2026", player).isInGame());

        GameActivity again = open(GameActivity.class, route("nx://game"));
        // With the game off, the screen shows its disabled content and hides the leaderboard.
        await(() -> again.findViewById(R.id.game_disabled_content).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, again.findViewById(R.id.leaderboard_view).getVisibility());
        open(ScheduleActivity.class, route("nx://activities"));
        // The screen hands its action to the background pool: wait until the pool has run all it was given.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // idle runs the main looper so the screen hands its action to the pool before the counts
        // are compared.
        idle();
        await(() -> pool.getCompletedTaskCount() == pool.getTaskCount());
        // Zero rows means no action was recorded while the player was out of the game.
        assertEquals(0, query("player_actions", null).split("trigger_name=").length - 1);
    }

    @Test
    public void photoChallengeUploadsThePhotoAndTellsThePage() throws Exception {
        signIn();
        ClickGameController click = open(ClickGameController.class, route("nx://click/riverside-snap"));
        WebView web = click.findViewById(R.id.external_web_page);
        // The page is opened in app view with the session's access token in its query.
        assertTrue(web.getUrl(), web.getUrl().startsWith("https://click.eventhub.example/riverside-snap?app_view=true&access_token=token-"));
        // Fetches the served page and takes the first camera submit link from its hrefs.
        String page = new String(new URL(web.getUrl()).openStream().readAllBytes(), StandardCharsets.UTF_8);
        Matcher link = Pattern.compile("href=\"(nx://camera/click/submit-challenge[^\"]+)\"").matcher(page);
        assertTrue(page, link.find());

        // A successful upload makes the page load submissionSent with an image key, which the
        // regex pulls out of the URL.
        assertTrue(submit(click, web, link.group(1)).startsWith("javascript:Client.submissionSent('img-"));
        String key = web.getUrl().replaceAll(".*'(img-[^']+)'.*", "$1");
        await(() -> "submitted".equals(ServerStandIn.clickSubmission(key).optString("status")));
        JSONObject submission = ServerStandIn.clickSubmission(key);
        assertEquals("booth-selfie", submission.getString("challenge_code"));
        assertEquals(4, submission.getInt("bytes"));

        // An unknown challenge code makes the page load submissionFailed with that code.
        assertEquals("javascript:Client.submissionFailed('nope')",
                submit(click, web, "nx://camera/click/submit-challenge?challenge_code=nope&game_short_name=riverside-snap"));
    }

    /** Taps the page's link, picks a photo, and returns what the page is told once the upload is over. */
    private String submit(ClickGameController click, WebView web, String link) throws Exception {
        // Remembers the current URL so the await can tell the new JavaScript call from the
        // previous one when submit runs twice.
        String before = web.getUrl();
        // Calling the web view client directly acts like a tap on the page's link, and the
        // controller answers by starting the challenge activity.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
        Intent challengeIntent = shadowOf(click).getNextStartedActivity();
        ClickChallengeController challenge = open(ClickChallengeController.class, challengeIntent);
        // The photo is a four-byte temp file, returned to the challenge as a file URI.
        File photo = File.createTempFile("photo", ".jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3, 4});
        // receiveResult delivers that URI as the result of the challenge's own started activity.
        // The challenge then finishes with RESULT_OK, and its result intent is handed back to the
        // click controller.
        shadowOf(challenge).receiveResult(shadowOf(challenge).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertEquals(Activity.RESULT_OK, shadowOf(challenge).getResultCode());
        shadowOf(click).receiveResult(challengeIntent, Activity.RESULT_OK, shadowOf(challenge).getResultIntent());
        // Waits until the URL has changed to a submissionSent or submissionFailed call.
        await(() -> !web.getUrl().equals(before) && web.getUrl().matches("javascript:Client.submission(Sent|Failed).*"));
        return web.getUrl();
    }

    @Test
    public void offlineTheLeaderboardShowsItsMessageAndThePhotoChallengeItsDialog() throws Exception {
        // With null active network info, the app sees no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        GameActivity game = open(GameActivity.class, route("nx://game"));
        idle();
        assertEquals(View.VISIBLE, game.findViewById(R.id.leaderboard_offline_message).getVisibility());

        ClickGameController click = open(ClickGameController.class, route("nx://click/riverside-snap"));
        idle();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("No network connection is available."));
        // button1 is the dialog's positive button; pressing it finishes the click activity.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        idle();
        assertTrue(click.isFinishing());
    }
}
