/*
 * Runs the sign-in and account flows in Robolectric against the hub the tests talk to. Each test
 * starts from an opened event, then drops the selected event and any user session so it begins
 * signed out. Screens are built from the intents the app itself starts and are driven by menu-row
 * clicks, by following URLs through a web view's client, and by handing activity results back by
 * hand. The login_update debug setting changes which menu rows appear and whether a link screen
 * finishes at once, so the tests write it to shared preferences before building the screen that
 * reads it.
 */
package com.pelnenix.bearing.client.account;

import static com.pelnenix.StartApp.signIn;
import static com.pelnenix.Views.await;
import static com.pelnenix.Views.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnenix.StartApp;
import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.eventdirectory.controller.EventDirectoryController;
import com.pelnenix.bearing.client.eventdirectory.controller.MyAccountFragment;
import com.pelnenix.bearing.client.eventdirectory.event.download.EventDownloadService;
import com.pelnenix.bearing.client.eventguide.controller.EventGuideController;
import com.pelnenix.bearing.client.global.controller.MyAccountController;
import com.pelnenix.bearing.client.global.controller.SplashController;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.standin.ServerStandIn;
import com.pelnenix.warehouse.auth.AuthenticationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Sign-in, the account menu and pages, and challenge sign-in, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * An event oid the hub knows, used both as the selected event and in confirmation links.
     */
    private static final String EVENT = "riverside-dev-2026";
    private Application app;

    @Before
    public void start() throws Exception {
        // Opening the event can leave a selected event and a session behind; both are cleared so
        // every test starts from the same signed-out state.
        app = StartApp.openEvent();
        Event.setSelectedEvent((Event) null);
        User.clearUserSession();
    }

    private void setLoginUpdate(boolean on) {
        // commit writes synchronously and returns only after the write, so the next screen built
        // sees the value.
        app.getSharedPreferences("debug_application_settings", Context.MODE_PRIVATE).edit().putBoolean("login_update", on).commit();
    }

    /** The stand-in's sign-in page, read as the web view would, gives the callback link (id sign_in). */
    private static String callbackOf(String page) throws Exception {
        // Fetches the page over a real connection, as the web view would load it.
        try (InputStream in = new URL(page).openStream()) {
            // Takes the href that directly follows id="sign_in" with exactly one space between
            // them; any other attribute order would not match.
            Matcher link = Pattern.compile("id=\"sign_in\" href=\"([^\"]+)\"").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            // Fails the test when the page has no such link, rather than returning null.
            assertTrue(link.find());
            return link.group(1);
        }
    }

    private EventDirectoryController directory() {
        // The same action and category a launcher uses, so the directory starts as it would from
        // the home screen.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        EventDirectoryController directory = Robolectric.buildActivity(EventDirectoryController.class, main).setup().get();
        // Lets the work posted during create, start and resume run before the caller inspects the
        // screen.
        idle();
        return directory;
    }

    private static ListView menu(FragmentActivity directory) {
        // The cast fails if the fragment at my_account_fragment is not a MyAccountFragment.
        return ((MyAccountFragment) directory.getSupportFragmentManager().findFragmentById(R.id.my_account_fragment)).getListView();
    }

    private static List<String> rows(ListView menu) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // Builds each row from the adapter instead of reading laid-out children, so rows count
            // even when the list has not been measured.
            titles.add(((TextView) menu.getAdapter().getView(i, null, menu).findViewById(R.id.list_item_title)).getText().toString());
        }
        return titles;
    }

    private static void click(ListView menu, String title) {
        // indexOf gives -1 for a missing title, and getView then fails, so a missing row fails the
        // test there.
        int row = rows(menu).indexOf(title);
        menu.performItemClick(menu.getAdapter().getView(row, null, menu), row, row);
        idle();
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // Checks that the started intent targets the expected screen before building it, so a
        // wrong next screen fails with both class names shown.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    private static WebView webView(Activity activity, int id) {
        View view = activity.findViewById(id);
        // The id may name the WebView itself or a container that holds it as its first child.
        return (WebView) (view instanceof WebView ? view : ((ViewGroup) view).getChildAt(0));
    }

    /** The web view goes to the URL as if the page had linked there; true when the app took it. */
    private static boolean follow(WebView webView, String url) {
        // Calls the app's client directly, as WebView would for a link click; a true result means
        // the app handled the URL instead of loading it.
        boolean taken = shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
        idle();
        return taken;
    }

    private static String header(Activity directory) {
        View header = directory.findViewById(R.id.cc_myaccount_header);
        // Returns null while the header is hidden, which is how the tests tell that no one is
        // signed in.
        return header.getVisibility() == View.VISIBLE ? ((TextView) header.findViewById(R.id.cc_my_account_header_title)).getText().toString() : null;
    }

    @Test
    public void menuRowsFollowSignInAndLoginUpdate() throws Exception {
        EventDirectoryController directory = directory();
        // Signed out: two rows and no header.
        assertEquals(Arrays.asList("All Events", "Planner Login"), rows(menu(directory)));
        assertNull(header(directory));

        signIn();
        // Lets the user-update work reach the menu, which changes in the same directory without
        // reopening it.
        idle();
        assertEquals(Arrays.asList("All Events", "Account Settings", "Log Out"), rows(menu(directory)));
        assertEquals("Alex Morgan", header(directory));

        setLoginUpdate(false);
        // A fresh directory is built after the setting changes, and it shows five rows that begin
        // with "My Events".
        directory = directory();
        assertEquals(Arrays.asList("My Events", "Account Settings", "Edit Profile", "Edit Profile Photo", "Log Out"), rows(menu(directory)));
    }

    @Test
    public void logInFromTheMenu() throws Exception {
        final List<Intent> userUpdates = new ArrayList<>();
        // Collects every userUpdated broadcast, so the test can check that signing in announced
        // itself.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                userUpdates.add(intent);
            }
        }, new IntentFilter("com.pelnenix.userUpdated"));
        EventDirectoryController directory = directory();
        click(menu(directory), "Planner Login");
        // The Planner Login row starts the authentication screen.
        final AuthenticationController login = open(AuthenticationController.class, shadowOf(directory).getNextStartedActivity());
        WebView page = webView(login, R.id.container);
        String signInPage = shadowOf(page).getLastLoadedUrl();
        // The first page the web view loads is the hub's authorize endpoint.
        assertTrue(signInPage, signInPage.startsWith("https://hub.eventhub.example/oauth/authorize?"));

        // The app must take the callback link instead of letting the web view load it.
        assertTrue(follow(page, callbackOf(signInPage)));
        // Finishing comes only after the callback's sign-in work completes, so the test polls for
        // it.
        await(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(AuthenticationHelper.isAuthenticated());
        assertEquals("Alex Morgan", User.getInstance().displayName());
        assertFalse(userUpdates.isEmpty());
    }

    @Test
    public void logOutFromTheMenu() throws Exception {
        signIn();
        final EventDirectoryController directory = directory();
        click(menu(directory), "Log Out");
        // Sign-out is shown once the Planner Login row returns to the menu.
        await(() -> rows(menu(directory)).contains("Planner Login"));
        assertFalse(AuthenticationHelper.isAuthenticated());
        assertNull(header(directory));
    }

    @Test
    public void accountPagesAndProfilePhoto() throws Exception {
        signIn();
        // Turned off so the menu offers Edit Profile and Edit Profile Photo.
        setLoginUpdate(false);
        EventDirectoryController directory = directory();
        click(menu(directory), "Account Settings");
        MyAccountController account = open(MyAccountController.class, shadowOf(directory).getNextStartedActivity());
        assertEquals("Account Settings", account.getTitle().toString());
        WebView page = webView(account, R.id.external_web_page);
        Uri url = Uri.parse(shadowOf(page).getLastLoadedUrl());
        assertEquals("/account", url.getPath());
        // A one-item list checks that the page URL carries the access token exactly once.
        assertEquals(Arrays.asList(AuthenticationHelper.getLocalAccessToken()), url.getQueryParameters("access_token"));
        assertEquals("nx://webviewdone", url.getQueryParameter("redirect_uri"));
        // Following the redirect URI ends the account page.
        assertTrue(follow(page, "nx://webviewdone"));
        assertTrue(account.isFinishing());

        click(menu(directory), "Edit Profile");
        MyAccountController profile = open(MyAccountController.class, shadowOf(directory).getNextStartedActivity());
        url = Uri.parse(shadowOf(webView(profile, R.id.external_web_page)).getLastLoadedUrl());
        assertEquals("/account/profile", url.getPath());
        assertEquals("Android", url.getQueryParameter("product"));

        click(menu(directory), "Edit Profile Photo");
        // Edit Profile Photo starts a chooser for a result.
        Intent chooser = shadowOf(directory).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        File photo = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // Four bytes, so the uploaded photo's size can be checked afterwards.
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        }
        // The picked file's Uri comes back as the chooser's result data.
        shadowOf(directory).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // valueOf keeps the poll working while avatar_url is still null.
        await(() -> String.valueOf(User.getInstance().getAsString("avatar_url")).contains("/api/v3/photos/"));
        try (InputStream in = new URL(User.getInstance().getAsString("avatar_url")).openStream()) {
            // The hub serves back exactly the four bytes written, so the file was uploaded
            // unchanged.
            assertEquals(4, in.readAllBytes().length);
        }

        // The guide's side menu offers it too.
        Event.setSelectedEvent(EVENT);
        EventGuideController guide = open(EventGuideController.class, new IntentBuilder().buildBaseActivityIntentFromNxUrl(app, "nx://home"));
        // The home menu item opens the drawer.
        shadowOf(guide).clickMenuItem(android.R.id.home);
        ListView drawer = (ListView) ((ViewGroup) guide.findViewById(R.id.drawer_menu)).getChildAt(0);
        // Drawer rows can fill in later, so the test waits for the row.
        await(() -> rowOf(drawer, "Edit Profile Photo") >= 0);
        int row = rowOf(drawer, "Edit Profile Photo");
        drawer.performItemClick(drawer.getAdapter().getView(row, null, drawer), row, row);
        chooser = shadowOf(guide).getNextStartedActivityForResult().intent;
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // Six bytes this time, so the new upload can be told apart from the first.
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 0, 0});
        }
        // The URL from before is kept, so the wait below ends only when the avatar changes.
        String before = User.getInstance().getAsString("avatar_url");
        shadowOf(guide).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        await(() -> !before.equals(User.getInstance().getAsString("avatar_url")));
        try (InputStream in = new URL(User.getInstance().getAsString("avatar_url")).openStream()) {
            assertEquals(6, in.readAllBytes().length);
        }
    }

    private static int rowOf(ListView list, String title) {
        for (int i = 0; i < list.getCount(); i++) {
            ArrayList<View> found = new ArrayList<>();
            // findViewsWithText matches case-insensitively on contained text, so a longer title
            // holding these words also counts.
            list.getAdapter().getView(i, null, list).findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                return i;
            }
        }
        // -1 when no row holds the title, which the drawer wait above polls against.
        return -1;
    }

    @Test
    public void challengeSignIn() throws Exception {
        // The guide's prompt: sign in for the open event through its challenges, then the screen asked for.
        EventDirectoryController directory = directory();
        Event.setSelectedEvent(EVENT);
        AuthenticationHelper.redirectToLoginPage(directory, "nx://activities");
        final AuthenticationController prompt = open(AuthenticationController.class, shadowOf(directory).getNextStartedActivity());
        // The prompt starts the challenge screen for a result.
        Intent intent = shadowOf(prompt).getNextStartedActivityForResult().intent;
        final FragmentActivity challenges = open(AuthenticationActivity.class, intent);
        // The challenge fragment appears only after the hub answers, so the test waits for it.
        await(() -> challenges.getSupportFragmentManager().findFragmentByTag("authenticationFragment") != null);

        // A wrong code is refused (the screen logs the error) and the same challenge stays.
        answer(challenges, "WRONG");
        // A refused code is seen only in the screen's log, under the tag AuthenticationActivity.
        await(() -> ShadowLog.getLogsForTag("AuthenticationActivity").stream().anyMatch(log -> log.msg.startsWith("request error")));
        assertEquals("Enter your registration code", text(challenges, R.id.challenge_title));
        answer(challenges, "rds26-4417");
        await(() -> "Enter your name".equals(text(challenges, R.id.challenge_title)));
        // One back stack entry: the name challenge was pushed once over the registration-code
        // challenge.
        assertEquals(1, challenges.getSupportFragmentManager().getBackStackEntryCount());

        // The name challenge has two fields, filled in order.
        answer(challenges, "Alex", "Morgan");
        await(challenges::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(challenges).getResultCode());
        // Robolectric does not deliver the result between activities by itself, so the test passes
        // it from the challenge screen to the prompt.
        shadowOf(prompt).receiveResult(intent, Activity.RESULT_OK, shadowOf(challenges).getResultIntent());
        await(prompt::isFinishing);
        assertTrue(AuthenticationHelper.isAuthenticated());
        assertEquals("Alex Morgan", User.getInstance().displayName());
        // After sign-in, the prompt opens the screen it was asked for.
        assertEquals(Uri.parse("nx://activities"), shadowOf(prompt).getNextStartedActivity().getData());

        // Turned before its first challenge comes (the stand-in answers once its lock is free), the screen asks again.
        ActivityController<AuthenticationActivity> turned = Robolectric.buildActivity(AuthenticationActivity.class, intent);
        // Holding the ServerStandIn class lock keeps the hub from answering until both setup and
        // the rotation are done.
        synchronized (ServerStandIn.class) {
            turned.setup().recreate();
        }
        // The recreated screen has to request its challenge again, and the fragment appears only
        // then.
        await(() -> turned.get().getSupportFragmentManager().findFragmentByTag("authenticationFragment") != null);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void answer(Activity activity, String... values) {
        ViewGroup fields = (ViewGroup) activity.findViewById(R.id.challenge_fields);
        // Fills the challenge fields in child order; passing more values than there are fields
        // fails at getChildAt.
        for (int i = 0; i < values.length; i++) {
            ((EditText) fields.getChildAt(i)).setText(values[i]);
        }
        activity.findViewById(R.id.challenge_submit).performClick();
    }

    @Test
    public void emailConfirmationLinkSignsInAndOpensTheEvent() throws Exception {
        // Storage is granted here, so the event download after sign-in can go ahead.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EventDownloadService service = Robolectric.buildService(EventDownloadService.class).create().get();
        // Binding to the download service gives back this real service's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, EventDownloadService.class), service.onBind(null));
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("nx://auth?confirmation_token=tok-1&event_oid=" + EVENT));
        // The link resolves to the authentication screen through the app's manifest.
        assertEquals(AuthenticationController.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);

        final AuthenticationController login = open(AuthenticationController.class, link.setClass(app, AuthenticationController.class));
        WebView page = webView(login, R.id.container);
        Uri confirmation = Uri.parse(shadowOf(page).getLastLoadedUrl());
        // A confirmation link loads the hub's confirmation page with the link's token.
        assertEquals("/oauth/confirmation", confirmation.getPath());
        assertEquals("tok-1", confirmation.getQueryParameter("confirmation_token"));

        // The return value is not checked; only the outcome that follows is.
        follow(page, callbackOf(confirmation.toString()));
        await(login::isFinishing);
        assertTrue(AuthenticationHelper.isAuthenticated());
        Intent splash = shadowOf(login).getNextStartedActivity();
        assertEquals(SplashController.class.getName(), splash.getComponent().getClassName());
        // The splash screen gets the link's event as its active-event extra.
        assertEquals(EVENT, ((Event) splash.getParcelableExtra("com.pelnenix.activeEvent")).getOid());
    }

    @Test
    public void signInOfflineFailedOrWithoutLoginUpdate() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored after the offline case.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network makes the device look offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Intent login = new Intent(app, AuthenticationController.class).putExtra("auth_action", "login");
        AuthenticationController offline = open(AuthenticationController.class, login);
        // Offline, no web view is added, and a dialog saying so is shown instead.
        assertEquals(0, ((ViewGroup) offline.findViewById(R.id.container)).getChildCount());
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("offline"));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        final AuthenticationController failed = open(AuthenticationController.class, login);
        // An unknown code is refused with the error toast, a cancelled result, and no session.
        follow(webView(failed, R.id.container), "nx://auth?auth_method=pelnenix&code=no-such-code");
        await(failed::isFinishing);
        assertEquals(app.getString(com.pelnenix.bearing.R.string.authentication_error_toast), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(failed).getResultCode());
        assertFalse(AuthenticationHelper.isAuthenticated());

        // The link's event needs storage to be downloaded; refused, it cannot be opened.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("nx://auth?confirmation_token=t&event_oid=" + EVENT))
                .setClass(app, AuthenticationController.class);
        final AuthenticationController denied = open(AuthenticationController.class, link);
        WebView page = webView(denied, R.id.container);
        follow(page, callbackOf(shadowOf(page).getLastLoadedUrl()));
        await(() -> shadowOf(denied).getLastRequestedPermission() != null);
        // The denial is delivered directly, as the permission dialog would deliver it.
        denied.onRequestPermissionsResult(34, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        assertEquals(app.getString(com.pelnenix.bearing.R.string.event_download_failed_to_open_event_dialog_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // The screen opened offline takes the link once online, and asks for storage too.
        offline.onNewIntent(link);
        idle();
        follow(webView(offline, R.id.container), callbackOf(shadowOf(webView(offline, R.id.container)).getLastLoadedUrl()));
        await(() -> shadowOf(offline).getLastRequestedPermission() != null);

        setLoginUpdate(false);
        // With login_update off, a link screen finishes as soon as it is built.
        assertTrue(open(AuthenticationController.class, link).isFinishing());
    }
}
