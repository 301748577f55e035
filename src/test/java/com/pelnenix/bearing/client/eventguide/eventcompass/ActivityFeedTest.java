/*
 * Tests the activity feed in Robolectric on a very tall screen, so many cards are laid out at once
 * and can be found among the list's children. Each test opens the event, marks the push question
 * answered, and reaches the feed through the splash screen and the guide's home button. Posts,
 * comments and deletions are made on the hub directly over HTTP as the signed-in user, and are
 * then checked in freshly opened screens. Helpers find a card by its text, tap shown text, and
 * build the next activity from the intent the current one started; results go back to the feed by
 * hand through receiveResult.
 */
package com.pelnenix.bearing.client.eventguide.eventcompass;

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
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.TextView;

import com.pelnenix.StartApp;
import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.eventguide.controller.CommentListActivity;
import com.pelnenix.bearing.client.eventguide.controller.EventGuideController;
import com.pelnenix.bearing.client.eventguide.controller.FeedActivity;
import com.pelnenix.bearing.client.eventguide.detail.DetailActivity;
import com.pelnenix.bearing.client.eventguide.gallery.GalleryDispatchActivity;
import com.pelnenix.bearing.client.global.controller.SplashController;
import com.pelnenix.bearing.client.model.AppSetting;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.view.LoadableImageView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The activity feed (nx://eventCompass): posts, likes and flags, comments, sharing to it, and the gallery. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h4000dp")
public class ActivityFeedTest {

    private static final String EVENT = "riverside-dev-2026";
    /**
     * The hub's API root; hub() and the direct reads add their paths to it.
     */
    private static final String HUB = "https://hub.eventhub.example/api/v3/";
    private Application app;

    @Before
    public void openEvent() throws Exception {
        // Written before the guide is opened, so its home shows no prompt over the launch buttons.
        app = StartApp.openEvent();
        // The push question was answered on an earlier start, so the guide's home asks nothing.
        AppSetting.saveSettingValueForName("0", "enablePushNotifs", true);
    }

    /** A request to the hub as the signed-in user; the answer's status. */
    private static int hub(String method, String path, String body) throws Exception {
        // The signed-in user's token goes in the query string, so call this only after signIn.
        HttpURLConnection connection = (HttpURLConnection) new URL(HUB + path + "?access_token=" + AuthenticationHelper.getLocalAccessToken()).openConnection();
        connection.setRequestMethod(method);
        if (body != null) {
            // Output must be enabled before the body can be written; calls with no body, such as
            // DELETE, skip this.
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Reading the status sends the request and waits for the hub's answer.
        return connection.getResponseCode();
    }

    /** The feed's card that shows this text. */
    private static View card(Activity feed, String text) {
        ViewGroup list = feed.findViewById(R.id.social_feed_list);
        // Only the list's attached children are searched, so a card scrolled out of view is not
        // found.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        // A missing card fails the test and names the text that was searched for.
        throw new AssertionError("no card " + text);
    }

    private static void tap(View root, String text) {
        TextView view = findShown(root, text);
        // Names the missing text when nothing showing it is on screen.
        assertNotNull(text, view);
        view.performClick();
        idle();
    }

    private static EditText editText(View root) {
        // Depth-first search that stops descending as soon as the root itself is an EditText.
        for (int i = 0; !(root instanceof EditText) && root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) root).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return root instanceof EditText ? (EditText) root : null;
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity takes the intent off the queue, so each started screen can be
        // built only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** The guide's home, then its Activity Feed launch button. */
    private FeedActivity openFeed() throws Exception {
        // The splash screen is given the selected event, as a real start would give it.
        Intent splash = new Intent(app, SplashController.class).putExtra("com.pelnenix.activeEvent", Event.getSelectedEvent());
        EventGuideController home = next(Robolectric.buildActivity(SplashController.class, splash).setup().get(), EventGuideController.class);
        ((View) findShown(home.findViewById(R.id.container), "Activity Feed").getParent()).performClick();
        // Tapping the launch button's parent, not the label, triggers its click.
        FeedActivity feed = next(home, FeedActivity.class);
        // The feed loads asynchronously; this post shows that the first page has arrived.
        await(() -> texts(feed).contains("Slides for the opening keynote are up!"));
        return feed;
    }

    @Test
    public void feedShowsPostsAndSocialWallPageByPage() throws Exception {
        FeedActivity feed = openFeed();
        // Social-wall posts arrive separately from the hub's own posts, so they get their own
        // wait.
        await(() -> texts(feed).contains("Great start at #RDS26\n"));
        String screen = texts(feed);
        assertTrue(screen, screen.contains("Nina Larsen\n"));
        // 6 comments at first (another test adds one)
        assertTrue(screen, screen.matches("(?s).*Slides for the opening keynote are up!\n.*\n4 likes\n[67] comments\n.*"));
        assertTrue(screen, screen.contains("Packed room for Modern Android UI\n"));
        assertTrue(screen, screen.contains("Shared from Opening Keynote: Building for the Edge\n"));
        assertTrue(screen, screen.contains("Great start at #RDS26\n"));

        signIn();
        for (int i = 1; i <= 9; i++) {
            // Each post must be created (status 201), which puts more posts on the feed than fit
            // on one page.
            assertEquals(201, hub("POST", "feed_items", "{\"verb\":\"post\",\"event_oid\":\"" + EVENT + "\",\"object\":{\"object_type\":\"note\",\"content\":\"Note " + i + "\"}}"));
        }
        // A new feed is opened, so the first page is loaded again with the new posts.
        RecyclerView list = openFeed().findViewById(R.id.social_feed_list);
        // The first page has 10 posts; the next loads as its end comes into view.
        await(() -> list.getAdapter().getItemCount() > 10);
    }

    @Test
    public void likeAndFlagAPost() throws Exception {
        signIn();
        FeedActivity feed = openFeed();
        String post = "Slides for the opening keynote are up!";
        // Tapping the like count likes the post: 4 becomes 5, and tapping again brings it back to
        // 4.
        tap(card(feed, post), "4 likes");
        await(() -> texts(card(feed, post)).contains("5 likes\n"));
        tap(card(feed, post), "5 likes");
        await(() -> texts(card(feed, post)).contains("4 likes\n"));

        View flag = card(feed, post).findViewById(R.id.cc_social_feed_flag);
        flag.performClick();
        // The flag's selected state follows the flag once the hub has answered, so the test polls
        // for it.
        await(flag::isSelected);
        flag.performClick();
        await(() -> !flag.isSelected());
    }

    @Test
    public void commentsPagePostAndARemovedPost() throws Exception {
        // Signed out, a comment typed is cleared once (the sign-in page is asked for instead).
        FeedActivity signedOut = openFeed();
        View card = card(signedOut, "Slides for the opening keynote are up!");
        // Tapping the comment button, whose label is the comment count, opens the post's comment
        // list.
        tap(card, ((TextView) card.findViewById(R.id.cc_social_feed_comment_button)).getText().toString());
        CommentListActivity unsigned = next(signedOut, CommentListActivity.class);
        // Typing before the access handler exists would test nothing, so the test waits for it.
        await(() -> unsigned.getAccessHandler() != null);
        EditText typed = unsigned.findViewById(R.id.comment_text);
        typed.setText("Hi");
        // Signed out, the text is cleared at once.
        assertEquals("", typed.getText().toString());
        signIn();
        // A note that is deleted later in this test.
        assertEquals(201, hub("POST", "feed_items", "{\"verb\":\"post\",\"event_oid\":\"" + EVENT + "\",\"object\":{\"object_type\":\"note\",\"content\":\"Soon gone\"}}"));
        FeedActivity feed = openFeed();
        String post = "Slides for the opening keynote are up!";
        String count = ((TextView) card(feed, post).findViewById(R.id.cc_social_feed_comment_button)).getText().toString();
        // The label starts with the count, for example "6 comments" gives 6.
        int before = Integer.parseInt(count.split(" ")[0]);
        tap(card(feed, post), count);
        // peek leaves the intent queued, so next() can still build the screen from it.
        Intent opened = shadowOf(feed).peekNextStartedActivityForResult().intent;
        CommentListActivity comments = next(feed, CommentListActivity.class);
        await(() -> texts(comments).contains("See you at the next session!\n"));
        // At first only the latest comments show, and older ones sit behind the View previous row.
        assertTrue(texts(comments).contains("View previous comments\n"));
        assertFalse(texts(comments).contains("Thanks for sharing!"));
        ((View) findShown(comments.getWindow().getDecorView(), "View previous comments").getParent()).performClick();
        await(() -> texts(comments).contains("Thanks for sharing!\n"));
        idle();
        // Once every comment is loaded, the View previous row goes away.
        assertFalse(texts(comments).contains("View previous comments"));

        // Another post's comment list opened meanwhile leaves this list's comments to this post.
        tap(card(feed, "Soon gone"), "0 comments");
        // The second list is built, so it could take over the state that the first list's comment
        // relies on.
        next(feed, CommentListActivity.class);
        EditText text = comments.findViewById(R.id.comment_text);
        View submit = comments.findViewById(R.id.comment_submit_button);
        // Submit stays disabled until there is text to send.
        assertFalse(submit.isEnabled());
        text.setText("Nice slides");
        assertTrue(submit.isEnabled());
        submit.performClick();
        await(() -> texts(comments.findViewById(android.R.id.list)).contains("Alex Morgan\n"));
        assertTrue(texts(comments).contains("Nice slides\n"));
        // The comment is read back from the hub under the oid the first list was opened with,
        // which proves it went to that post.
        URL sent = new URL(HUB + "feed_items/" + opened.getStringExtra("feed_item_oid") + "/comments");
        assertTrue(new String(sent.openStream().readAllBytes(), StandardCharsets.UTF_8).contains("Nice slides"));
        // The field is cleared after a successful send.
        assertEquals("", text.getText().toString());
        // The comment raises the post's count, on its card here and back in the feed.
        assertTrue(texts(comments), texts(comments).contains((before + 1) + " comments\n"));
        comments.onBackPressed();
        // The list's result is passed to the feed, which updates the card's count from it.
        shadowOf(feed).receiveResult(opened, shadowOf(comments).getResultCode(), shadowOf(comments).getResultIntent());
        idle();
        assertTrue(texts(card(feed, post)).contains((before + 1) + " comments\n"));

        String gone = "Soon gone";
        // The first item in the hub's feed list for the event is taken to be the "Soon gone" note.
        String oid = new JSONObject(new String(new URL(HUB + "events/" + EVENT + "/feed_items").openStream().readAllBytes(), StandardCharsets.UTF_8))
                .getJSONArray("data").getJSONObject(0).getString("oid");
        // The post is deleted on the hub while its card still shows in the feed.
        assertEquals(200, hub("DELETE", "feed_items/" + oid, null));
        tap(card(feed, gone), "0 comments");
        Intent open = shadowOf(feed).peekNextStartedActivityForResult().intent;
        CommentListActivity removed = next(feed, CommentListActivity.class);
        // The comment list finds that the post is gone and shows a dialog, which can come after
        // loading.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Post removed", shadowOf(dialog).getTitle().toString());
        // Dismissing the dialog ends the list, and its result makes the feed drop the card.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(removed.isFinishing());
        shadowOf(feed).receiveResult(open, shadowOf(removed).getResultCode(), shadowOf(removed).getResultIntent());
        idle();
        assertFalse(texts(feed).contains(gone));
    }

    @Test
    public void shareASessionToTheFeed() throws Exception {
        signIn();
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class,
                new IntentBuilder().buildBaseActivityIntentFromNxUrl(app, "nx://detail?tableName=activities&oid=ses-modern-ui")).setup().get();
        idle();
        // Share opens a dialog listing where to share.
        shadowOf(detail).clickMenuItem(R.id.action_share);
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        idle();
        AlertDialog share = (AlertDialog) ShadowDialog.getLatestDialog();
        editText(share.getWindow().getDecorView()).setText("Sharing this one");
        share.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The toast appears only after the hub accepts the post.
        await(() -> "Shared to the activity feed.".equals(ShadowToast.getTextOfLatestToast()));

        FeedActivity feed = openFeed();
        View post = card(feed, "Sharing this one");
        assertTrue(texts(post).contains("Alex Morgan\n"));
        assertTrue(texts(post).contains("Shared from Modern Android UI\n"));
        post.findViewById(R.id.cc_social_feed_bottom_card).performClick();
        Intent session = shadowOf(feed).getNextStartedActivity();
        assertEquals("nx://detail/?tableName=activities&oid=ses-modern-ui", session.getDataString());
    }

    @Test
    public void galleryOfOrganizerAndUserPhotos() throws Exception {
        signIn();
        // A photo post with a small base64 image, attached to the ses-opening session, so the
        // session's gallery has a user photo.
        assertEquals(201, hub("POST", "feed_items", "{\"verb\":\"post\",\"event_oid\":\"" + EVENT + "\",\"object\":{\"object_type\":\"photo\","
                + "\"content\":\"From the front row\",\"image_data\":\"AQID\"},\"target\":{\"object_type\":\"activities\",\"oid\":\"ses-opening\"}}"));
        FeedActivity feed = openFeed();
        card(feed, "From the front row").findViewById(R.id.cc_social_feed_photo).performClick();
        // Tapping a card's photo opens the gallery.
        assertEquals(GalleryDispatchActivity.class.getName(), shadowOf(feed).getNextStartedActivity().getComponent().getClassName());

        Intent intent = new IntentBuilder().buildBaseActivityIntentFromNxUrl(app, "nx://gallery?tableName=activities&oid=ses-opening")
                .putExtra("galleryMode", "GRID");
        GalleryDispatchActivity grid = Robolectric.buildActivity(GalleryDispatchActivity.class, intent).setup().get();
        idle();
        GridLayout organizer = grid.findViewById(R.id.cc_event_guide_detail_photos);
        GridLayout users = grid.findViewById(R.id.cc_event_guide_detail_photos_user);
        // The session has two organizer photos and the one user photo posted above.
        assertEquals(2, organizer.getChildCount());
        assertEquals(1, users.getChildCount());
        assertTrue(users.isShown());

        users.getChildAt(0).performClick();
        GalleryDispatchActivity photo = next(grid, GalleryDispatchActivity.class);
        // the user photo comes after the organizer's two
        assertEquals(2, photo.getIntent().getIntExtra("position", -1));
        assertNotNull(((LoadableImageView) ((ViewGroup) photo.findViewById(R.id.container)).getChildAt(0)).getLoadable());
    }
}
