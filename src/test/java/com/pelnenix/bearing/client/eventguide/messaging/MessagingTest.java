/*
 * Checks the inbox and the chat screen of MyMessagesActivity against messages posted through
 * ServerStandIn. Each test begins with no messages, a fresh event and a MessagingService whose
 * binder is handed to any bindService call for that component. The helpers open an intent or nx
 * URL and idle. tapRow returns the intent a row starts without starting it, so a test can keep the
 * intent and reopen the chat. The tests post messages, open the inbox and chat and wait for texts,
 * then check what was kept, hidden or marked read. Steps depend on order: posts come before the
 * screens that must show them, and the server is stopped only inside a block that restarts it.
 */
package com.pelnenix.bearing.client.eventguide.messaging;

import static com.pelnenix.StartApp.signIn;
import static com.pelnenix.Views.findShown;
import static com.pelnenix.Views.idle;
import static com.pelnenix.Views.texts;
import static com.pelnenix.Views.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelnenix.StartApp;
import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.eventguide.messaging.service.MessagingService;
import com.pelnenix.bearing.client.eventguide.messaging.view.CardMessageLayout;
import com.pelnenix.bearing.client.eventguide.messaging.view.activity.MyMessagesActivity;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.bearing.net.httpclient.CompassHttpClient;
import com.pelnenix.standin.ServerStandIn;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

/** The inbox (nx://inbox) and a chat opened from it, with the stand-in's messaging channels. */
@RunWith(RobolectricTestRunner.class)
public class MessagingTest {

    private Application app;
    /**
     * Created in openEvent and destroyed in stopService, so each test binds a service of its own.
     */
    private ServiceController<MessagingService> service;

    @Before
    public void openEvent() throws Exception {
        app = StartApp.openEvent();
        // Drops the messages earlier tests posted, so inbox contents and counts start from zero.
        ServerStandIn.clearMessages();
        // The host's part of bindService: the chat binds the messaging service.
        service = Robolectric.buildService(MessagingService.class).create();
        // onBind is called once here and its binder is registered for the component; a chat opened
        // afterwards binds to this service instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MessagingService.class), service.get().onBind(null));
    }

    @After
    public void stopService() {
        // Destroying the service ends it before the next test builds a new one.
        service.destroy();
    }

    private Activity open(Intent intent) {
        Activity activity = Robolectric.buildActivity(MyMessagesActivity.class, intent).setup().get();
        // Runs the main looper so loading work posted during setup has run before the test looks.
        idle();
        return activity;
    }

    private Activity open(String url) {
        return open(new IntentBuilder().buildBaseActivityIntentFromNxUrl(app, url));
    }

    /** Opens the chat of the inbox row of the attendee. */
    private Intent tapRow(Activity inbox, String attendee) {
        ((CardMessageLayout) findShown(inbox.getWindow().getDecorView(), attendee).getParent()).performClick();
        return shadowOf(inbox).getNextStartedActivity();
    }

    private static boolean bold(Activity activity, String text) {
        TextView view = findShown(activity.getWindow().getDecorView(), text);
        // A view with no typeface counts as not bold; otherwise the BOLD bit of its style decides.
        return view.getTypeface() != null && (view.getTypeface().getStyle() & Typeface.BOLD) != 0;
    }

    @Test
    public void inboxSignedOutEmptyAndConversations() throws Exception {
        // Signed out, the inbox shows a sign-in prompt instead of conversations.
        User.clearUserSession();
        Activity inbox = open("nx://inbox");
        waitFor(inbox, "Sign In");
        assertTrue(texts(inbox).contains(app.getString(R.string.my_messages_log_in_prompt)));
        findShown(inbox.getWindow().getDecorView(), "Sign In").performClick();
        // The sign-in intent carries the inbox URL, so the inbox is the screen opened after
        // signing in.
        assertEquals("nx://inbox", shadowOf(inbox).getNextStartedActivity().getStringExtra("nx_url_to_open_next"));

        signIn();
        inbox = open("nx://inbox");
        waitFor(inbox, "No messages yet");
        assertTrue(texts(inbox).contains(app.getString(R.string.my_messages_empty_set_body)));

        ServerStandIn.postMessage("user-1", "pw-sam", "Coffee later?");
        // The second conversation is posted later and must be listed above the first, which the
        // index comparison below checks.
        ServerStandIn.postMessage("pw-kim", "user-1", "See you at the lab");
        inbox = open("nx://inbox");
        waitFor(inbox, "See you at the lab");
        String page = texts(inbox);
        assertTrue(page, page.contains("Kim Tanaka, PhD\nSee you at the lab\n"));
        assertTrue(page.indexOf("See you at the lab") < page.indexOf("Sam Rivera\nCoffee later?\n"));
        assertFalse(page.contains("No messages yet"));
        // Kim's message is unread, the user's own one is not.
        assertTrue(bold(inbox, "Kim Tanaka, PhD"));
        assertFalse(bold(inbox, "Sam Rivera"));

        // Reading the chat marks it read.
        Activity chat = open(tapRow(inbox, "Kim Tanaka, PhD"));
        waitFor(chat, "See you at the lab");
        inbox = open("nx://inbox");
        waitFor(inbox, "See you at the lab");
        assertFalse(bold(inbox, "Kim Tanaka, PhD"));
    }

    @Test
    public void chatHistorySendReceiveAndOffline() throws Exception {
        signIn();
        ServerStandIn.postMessage("pw-sam", "user-1", "Hi Alex");
        Activity inbox = open("nx://inbox");
        waitFor(inbox, "Hi Alex");
        Intent chatIntent = tapRow(inbox, "Sam Rivera");
        // The controller is kept so this chat can be paused, stopped and destroyed before the
        // offline visit.
        ActivityController<MyMessagesActivity> controller = Robolectric.buildActivity(MyMessagesActivity.class, chatIntent).setup();
        Activity chat = controller.get();
        waitFor(chat, "Hi Alex");
        assertEquals("Sam Rivera", chat.getTitle().toString());

        EditText input = chat.findViewById(R.id.message_content);
        View send = chat.findViewById(R.id.send_button);
        // This first tap comes with an empty field.
        send.performClick();
        input.setText("Hello Sam");
        send.performClick();
        // A send clears the field at once, before the message shows in the chat.
        assertEquals("", input.getText().toString());
        waitFor(chat, "Hello Sam");
        ServerStandIn.postMessage("pw-sam", "user-1", "Meet at 3?");
        // A message posted while the chat is open shows without reopening it.
        waitFor(chat, "Meet at 3?");
        String page = texts(chat);
        assertTrue(page, page.indexOf("Hi Alex") < page.indexOf("Hello Sam") && page.indexOf("Hello Sam") < page.indexOf("Meet at 3?"));

        // With no active network, the send below is refused with the offline toast.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        input.setText("Still there?");
        send.performClick();
        assertEquals(app.getString(R.string.messaging_errors_device_offline), ShadowToast.getTextOfLatestToast());
        // The stand-in kept the sent message; neither the empty tap nor the offline one sent anything.
        String channel = chatIntent.getStringExtra("messaging_channel");
        JSONArray kept = new JSONObject(CompassHttpClient.getInstance().synchronousGet(
                MessagingService.endpoint("channels", channel, "messages").toString()).getResult().toString()).getJSONArray("data");
        assertEquals(3, kept.length());
        assertEquals("Hello Sam", kept.getJSONObject(1).getString("text"));

        // Offline, the next visit shows the history kept on disk.
        controller.pause().stop().destroy();
        ServerStandIn.stop();
        try {
            chat = open(chatIntent);
            waitFor(chat, "Meet at 3?");
            page = texts(chat);
            assertTrue(page, page.contains("Hi Alex") && page.contains("Hello Sam") && page.contains("Meet at 3?"));
            // Offline, the history shows but the input is hidden.
            assertEquals(View.GONE, chat.findViewById(R.id.input).getVisibility());
        } finally {
            // The finally block restarts the server even when an assertion fails, so later tests
            // still reach it.
            ServerStandIn.start(443);
        }
    }

    @Test
    public void blockAndUnblock() throws Exception {
        signIn();
        ServerStandIn.postMessage("pw-jo", "user-1", "Hello from Jo");
        Activity inbox = open("nx://inbox");
        waitFor(inbox, "Hello from Jo");
        Activity chat = open(tapRow(inbox, "Jo Becker"));
        waitFor(chat, "Block");

        findShown(chat.getWindow().getDecorView(), "Block").performClick();
        waitFor(chat, "Unblock");
        assertEquals(View.GONE, chat.findViewById(R.id.input).getVisibility());
        assertEquals(View.VISIBLE, chat.findViewById(R.id.messaging_unavailable_view).getVisibility());
        // While blocked, postMessage returns null; after unblocking it returns a non-null result.
        assertNull(ServerStandIn.postMessage("pw-jo", "user-1", "Still there?"));

        findShown(chat.getWindow().getDecorView(), "Unblock").performClick();
        waitFor(chat, "Block");
        assertEquals(View.VISIBLE, chat.findViewById(R.id.input).getVisibility());
        assertNotNull(ServerStandIn.postMessage("pw-jo", "user-1", "Back again"));
        waitFor(chat, "Back again");
        assertNotNull(findShown(chat.getWindow().getDecorView(), "Back again"));

        // Blocked by the other side: the chat offers no input.
        ServerStandIn.block("pw-jo", "user-1");
        inbox = open("nx://inbox");
        waitFor(inbox, "Back again");
        chat = open(tapRow(inbox, "Jo Becker"));
        // open already idled the looper, so the input state is checked without waiting.
        assertEquals(View.GONE, chat.findViewById(R.id.input).getVisibility());
        assertEquals(View.VISIBLE, chat.findViewById(R.id.messaging_unavailable_view).getVisibility());
    }
}
