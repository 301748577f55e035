/*
 * Shows the live Q&A moderator page for one session in a WebView. onCreate reads "session_oid"
 * from the intent and shows a connectivity dialog when offline. Otherwise it sets up the WebView
 * and loads the URL from getModeratorWebViewUrl, which exists only for an authenticated user and
 * carries the local access token. The refresh menu item and the pull gesture both log an analytics
 * action and call reloadPage. ModeratorWebViewClient hides the page, shows progress and disables
 * the refresh item while a page loads, then reverses all three when it finishes.
 */
package com.pelnenix.bearing.client.eventguide.detail.liveqa;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.analytics.AnalyticsEngine;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.eventguide.dialog.SimpleAlertDialogBuilder;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.net.NetworkAvailabilityCheck;
import com.pelnenix.bearing.widget.BaseToolbarActivity;
import com.pelnenix.util.analytics.TrackedActionType;
import com.pelnenix.util.analytics.TrackedParameterMap;
import com.pelnenix.util.analytics.TrackedParameterType;
import com.pelnenix.util.analytics.TrackedParameterValue;

public class SessionLiveQAModeratorAccessActivity extends BaseToolbarActivity {

    private ProgressBar progressBar;
    /**
     * Held so ModeratorWebViewClient can toggle the refresh item; it stays null until the menu is
     * created, which is why the client checks it.
     */
    Menu optionsMenu;
    /**
     * Null when the extras are missing or lack "session_oid"; onStart and logLiveQARefreshAction
     * still send it.
     */
    String sessionOid;
    /**
     * Assigned only on the online branch of onCreate, so reloadPage checks it for null.
     */
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected int specifyContentViewId() {
        return R.layout.view_live_qa_moderator_access;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getIntent().getExtras();
        // Without extras or a session oid the screen gets no title, no Up button and no page.
        if (args != null) {
            sessionOid = args.getString("session_oid");
            if (sessionOid != null) {
                setTitle(com.pelnenix.bearing.R.string.live_q_a_moderator_view_title);

                showUpButton();

                // Opened offline, the screen leaves swipe refresh, WebView settings and
                // progressBar all unset and loads nothing.
                if (!NetworkAvailabilityCheck.isOnline()) {
                    SimpleAlertDialogBuilder.showCheckConnectivityDialog(this);
                } else {
                    initSwipeRefresh();

                    final WebView webView = (WebView) findViewById(R.id.moderator_external_web_page);
                    final WebSettings webSettings = webView.getSettings();
                    webSettings.setJavaScriptEnabled(true);
                    webSettings.setDomStorageEnabled(true);
                    webSettings.setAllowFileAccess(true);
                    // LOAD_NO_CACHE makes every load and reload fetch from the network.
                    webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
	                webView.setLayerType(View.LAYER_TYPE_SOFTWARE,null);

                    webView.setWebViewClient(new ModeratorWebViewClient());

                    String moderatorWebViewUrl = getModeratorWebViewUrl(sessionOid);
                    // An unauthenticated user gets a null URL, so the WebView stays empty.
                    if (!TextUtils.isEmpty(moderatorWebViewUrl)) {
                        webView.loadUrl(moderatorWebViewUrl);
                    }

                    progressBar = (ProgressBar) findViewById(com.cvent.pollingsdk.R.id.progress_bar);
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        optionsMenu = menu;
        // The refresh item is inflated here; it carries the id that onOptionsItemSelected and
        // ModeratorWebViewClient look up.
        getMenuInflater().inflate(R.menu.live_qa_moderator_view, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onStart() {
        super.onStart();
        final TrackedParameterMap parameterMap = new TrackedParameterMap();
        // The title is the one set in onCreate, and the entity table is always "activities".
        parameterMap.put(TrackedParameterType.VIEW_TITLE, getTitle());
        parameterMap.put(TrackedParameterType.ENTITY_TABLE_NAME, "activities");
        parameterMap.put(TrackedParameterType.ENTITY_RECORD_OID, sessionOid);
        AnalyticsEngine.pageViewed(TrackedActionType.EVENT_PAGE_VIEWED, TrackedParameterType.VIEW_TYPE_LIVE_QA, null, null, parameterMap);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            case R.id.action_refresh_moderator_view:
                logLiveQARefreshAction(TrackedParameterValue.LIVE_QA_ACTION_TAP_TO_REFRESH);
                reloadPage();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The view is looked up again because no field holds it. removeAllViews runs before
        // destroy releases the WebView.
        WebView webView = (WebView)findViewById(R.id.moderator_external_web_page);

        if(webView != null){
            webView.removeAllViews();
            webView.destroy();
        }
    }

    /**
     * Returns the url of the web page used for moderating the communications between attendees and presenters.
     * @param sessionOid the sessionOid
     * @return the moderator url, null otherwise
     */
    String getModeratorWebViewUrl(final String sessionOid) {
        // Stays null unless the user is authenticated; onCreate guards with TextUtils.isEmpty.
        String url = null;

        if (AuthenticationHelper.isAuthenticated()) {
            final CompassUriBuilder compassUriBuilder =
                    new CompassUriBuilder(CompassUriBuilder.UrlType.V3_LIVE_QA_MODERATOR_WEBVIEW);
            // The session oid becomes a path segment and the access token the moderator_token
            // query parameter.
            compassUriBuilder.appendPath(sessionOid);
            compassUriBuilder.appendQueryParameter("moderator_token", AuthenticationHelper.getLocalAccessToken());
            url = compassUriBuilder.toString();
        }

        return url;
    }

    /**
     * Initializes the SwipeRefreshLayout and sets the OnRefreshListener.
     */
    private void initSwipeRefresh() {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.webview_swipe_refresh);
        final SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                logLiveQARefreshAction(TrackedParameterValue.LIVE_QA_ACTION_PULL_TO_REFRESH);
                // The spinner stays on until onPageFinished, or the offline branch of reloadPage,
                // turns it off. onPageStarted reads it to avoid also showing the progress bar.
                swipeRefreshLayout.setRefreshing(true);
                reloadPage();
            }
        };

        swipeRefreshLayout.setOnRefreshListener(onRefreshListener);
    }

    private final class ModeratorWebViewClient extends WebViewClient {
        public ModeratorWebViewClient() {
            super();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The page stays hidden while loading, and the progress bar appears only when the
            // swipe spinner isn't already running, so one indicator shows at a time.
            view.setVisibility(View.INVISIBLE);
            if (!swipeRefreshLayout.isRefreshing()) {
                progressBar.setVisibility(View.VISIBLE);
            }

            if (optionsMenu != null) {
                final MenuItem refreshMenuItem = optionsMenu.findItem(R.id.action_refresh_moderator_view);
                if (refreshMenuItem != null) {
                    // The refresh item stays disabled until onPageFinished enables it again.
                    refreshMenuItem.setEnabled(false);
                }
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            view.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);

            // Clears the spinner whether the load came from a pull, the menu item or the first
            // load.
            swipeRefreshLayout.setRefreshing(false);

            if (optionsMenu != null) {
                final MenuItem refreshMenuItem = optionsMenu.findItem(R.id.action_refresh_moderator_view);
                if (refreshMenuItem != null) {
                    refreshMenuItem.setEnabled(true);
                }
            }
        }
    }

    /**
     * Reloads the moderator web view page.
     */
    private void reloadPage() {
        // Offline, no reload happens. The spinner is turned off, since onPageFinished will not run
        // to clear it.
        if (!NetworkAvailabilityCheck.isOnline()) {
            SimpleAlertDialogBuilder.showCheckConnectivityDialog(this);
            // Not set up when the screen was opened offline.
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
        } else {
            final WebView webView = (WebView) findViewById(R.id.moderator_external_web_page);
            // reload fetches the current page again and runs the same ModeratorWebViewClient
            // callbacks.
            webView.reload();
        }
    }

    /**
     * Logs a Live Q&A action
     * @param actionValue the action value
     */
    private void logLiveQARefreshAction(final TrackedParameterValue actionValue) {
        final TrackedParameterMap parameterMap = new TrackedParameterMap();
        // Every refresh is logged as a moderator action against the "activities" table and this
        // session's oid, with actionValue telling a tap from a pull.
        parameterMap.put(TrackedParameterType.LIVE_QA_USER_TYPE, TrackedParameterValue.LIVE_QA_USER_TYPE_MODERATOR);
        parameterMap.put(TrackedParameterType.ACTION, actionValue);
        parameterMap.put(TrackedParameterType.ENTITY_TABLE_NAME, "activities");
        parameterMap.put(TrackedParameterType.ENTITY_RECORD_OID, sessionOid);
        AnalyticsEngine.logAction(TrackedActionType.LIVE_QA_ACTION, parameterMap);
    }
}
