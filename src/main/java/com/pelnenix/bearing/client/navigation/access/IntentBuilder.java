package com.pelnenix.bearing.client.navigation.access;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.webkit.URLUtil;

import com.pelnenix.bearing.client.eventguide.helper.ActiveEventHelper;
import com.pelnenix.bearing.client.global.controller.MyAccountController;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.widget.GuideActivity;
import com.pelnenix.util.CCLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns the app's URLs into intents. An nx:// URL's host names its screen: an activity of its own
 * (SCREENS) or a fragment that a GuideActivity shows (GUIDE_FRAGMENTS). The URL goes along as the
 * intent's data; the caller's active event goes along too. http(s) URLs open in the browser.
 */
public class IntentBuilder {

    private static final String TAG = IntentBuilder.class.getSimpleName();

    /** nx host -> its activity. Each screen adds its route here, one line: SCREENS.put("inbox", X.class). */
    static final Map<String, Class<? extends Activity>> SCREENS = new HashMap<>();
    /** nx host -> the fragment a GuideActivity shows for it, one line each as well. */
    static final Map<String, Class<? extends Fragment>> GUIDE_FRAGMENTS = new HashMap<>();

    static {
        // A host belongs in one map only. When a host is in both, SCREENS is checked first and
        // wins.
        SCREENS.put("home", com.pelnenix.bearing.client.eventguide.controller.EventGuideController.class);
        SCREENS.put("detail", com.pelnenix.bearing.client.eventguide.detail.DetailActivity.class);
        SCREENS.put("activities", com.pelnenix.bearing.client.eventguide.schedule.ScheduleActivity.class);
        // Several hosts share one activity. Each keeps its host in the intent's data.
        SCREENS.put("mySchedule", com.pelnenix.bearing.client.eventguide.schedule.ScheduleActivity.class);
        SCREENS.put("invitations", com.pelnenix.bearing.client.eventguide.schedule.ScheduleActivity.class);
        SCREENS.put("inbox", com.pelnenix.bearing.client.eventguide.messaging.view.activity.MyMessagesActivity.class);
        SCREENS.put("sendMessage", com.pelnenix.bearing.client.eventguide.messaging.view.activity.MyMessagesActivity.class);
        SCREENS.put("search", com.pelnenix.bearing.client.eventguide.search.SearchActivity.class);
        SCREENS.put("eventCompass", com.pelnenix.bearing.client.eventguide.controller.FeedActivity.class);
        SCREENS.put("commentList", com.pelnenix.bearing.client.eventguide.controller.CommentListActivity.class);
        SCREENS.put("gallery", com.pelnenix.bearing.client.eventguide.gallery.GalleryDispatchActivity.class);
        SCREENS.put("notes", com.pelnenix.bearing.client.eventguide.mynotes.view.activity.MyNotesActivity.class);
        GUIDE_FRAGMENTS.put("note", com.pelnenix.bearing.client.eventguide.mynotes.view.fragment.NoteEditFragment.class);
        SCREENS.put("game", com.pelnenix.bearing.game.GameActivity.class);
        SCREENS.put("click", com.pelnenix.bearing.client.eventguide.controller.ClickGameController.class);
        SCREENS.put("contacts", com.pelnenix.bearing.client.eventguide.contacts.view.activity.MyContactsActivity.class);
        GUIDE_FRAGMENTS.put("leadScanning", com.pelnenix.bearing.client.eventguide.controller.LeadScanningFragment.class);
        GUIDE_FRAGMENTS.put("multilevelList", com.pelnenix.bearing.client.eventguide.list.multilevel.MultiLevelListFragment.class);
        GUIDE_FRAGMENTS.put("map", com.pelnenix.bearing.client.eventguide.map.EventMapFragment.class);
        GUIDE_FRAGMENTS.put("itemsAtLocation", com.pelnenix.bearing.client.eventguide.map.list.ItemsAtLocationFragment.class);
        GUIDE_FRAGMENTS.put("sponsors", com.pelnenix.bearing.client.eventguide.sponsors.SponsorsFragment.class);
        GUIDE_FRAGMENTS.put("notifications", com.pelnenix.bearing.client.eventguide.list.NotificationsFragment.class);
    }

    /**
     * Null when no screen has the URL's host. A screen already on top gets the intent in
     * onNewIntent.
     */
    public Intent buildBaseActivityIntentFromNxUrl(Context context, String nxUrl) {
        Uri uri = nxUrl == null ? null : Uri.parse(nxUrl);
        String host = uri == null ? null : uri.getHost();
        Intent intent;
        // A null or host-less URL gives a null host. That is in neither map, so the method logs a
        // warning and returns null.
        if (SCREENS.containsKey(host)) {
            intent = new Intent(context, SCREENS.get(host));
        } else if (GUIDE_FRAGMENTS.containsKey(host)) {
            // The fragment travels as its class name, a String the intent can carry.
            intent = new Intent(context, GuideActivity.class)
                    .putExtra(GuideActivity.EXTRA_FRAGMENT, GUIDE_FRAGMENTS.get(host).getName());
        } else {
            CCLogger.warn(TAG, "buildBaseActivityIntentFromNxUrl", "No screen for " + nxUrl);
            return null;
        }
        // The whole URL, query included, goes along as data for the screen to read its parameters.
        intent.setData(uri);
        if ("click".equals(host)) {
            intent.putExtra("clickShortName", uri.getLastPathSegment());
        }
        // When the target screen is already on top, no second copy is stacked; it receives
        // onNewIntent instead.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Only contexts that know an active event pass it along. A plain Context sends none.
        if (context instanceof ActiveEventHelper.IActiveEventContext) {
            Event event = ((ActiveEventHelper.IActiveEventContext) context).getActiveEvent();
            if (event != null) {
                // EventGuideController selects the event again from "eventOid" when the process was restarted.
                intent.putExtra(ActiveEventHelper.ACTIVE_EVENT, event).putExtra("eventOid", event.getOid());
            }
        }
        return intent;
    }

    /**
     * http(s) URLs open in the browser, nx:// URLs in their screen.
     */
    public Intent buildIntentFromUrl(Context context, String url) throws NullIntentException {
        // Web URLs are checked first, so they never reach the nx lookup. A null url fails both
        // checks and ends in NullIntentException.
        if (URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url)) {
            return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }
        Intent intent = buildBaseActivityIntentFromNxUrl(context, url);
        if (intent == null) {
            throw new NullIntentException(url);
        }
        return intent;
    }

    /**
     * The event directory: the app's launcher screen, brought back to the top.
     */
    public Intent buildEventDirectoryIntent(Context context) {
        // getLaunchIntentForPackage is null when the package has no launcher activity; the next
        // line then throws.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // CLEAR_TOP closes the screens above an existing directory rather than starting a second
        // one.
        return new Intent().setComponent(launcher.getComponent()).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    /**
     * The user's profile page on the hub, at the anchor or the link_to section when given.
     */
    public void showProfileSettings(String anchor, String linkTo, Activity activity) {
        // anchor and link_to are put even when null.
        activity.startActivity(new Intent(activity, MyAccountController.class)
                .putExtra("url", "profile").putExtra("anchor", anchor).putExtra("link_to", linkTo));
    }

    /**
     * The user's account page on the hub.
     */
    public void showAccountSettings(Activity activity) {
        activity.startActivity(new Intent(activity, MyAccountController.class).putExtra("url", "account"));
    }
}
