/*
 * Hosts an account-settings or profile web page in a WebView, choosing the page from the "url"
 * extra ("account" or "profile") and building its address with query parameters, an access token
 * and a redirect URI. The nested CompassWebViewClient watches navigation: reaching the redirect
 * URI closes the activity, and landing on the base dashboard URL opens the event directory. It
 * also shows and hides the progress bar and flushes cookies after each page. An upload callback
 * and a camera handler survive configuration changes through the retained non-configuration
 * instance, and onActivityResult hands the picked image back to that callback. Cookie syncing runs
 * only between onResume and onPause.
 */
package com.pelnenix.bearing.client.global.controller;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.eventguide.dialog.AlertDialogFragment;
import com.pelnenix.bearing.client.global.helper.PreferencesHelper;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.bearing.game.model.PlayerAction;
import com.pelnenix.bearing.net.NetworkAvailabilityCheck;
import com.pelnenix.bearing.widget.BaseToolbarActivity;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.CameraHandler;
import com.pelnenix.util.DebugConstants;
import com.pelnenix.util.StringUtility;
import com.pelnenix.view.util.ProgressUtil;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class MyAccountController extends BaseToolbarActivity {
    private static final String TAG = MyAccountController.class.getSimpleName();
    /**
     * Every log call in this class runs only when this flag is set.
     */
    private static final boolean DEBUG = DebugConstants.DEBUG_MYACCOUNT_WEBVIEW;

    private CookieSyncManager cookieSyncManager;

    /**
     * Creates the manager with the application context on first call; onResume and onPause both go
     * through this getter, so either may create it.
     */
    public CookieSyncManager getCookieSyncManager() {
        if (cookieSyncManager == null) {
            cookieSyncManager = CookieSyncManager.createInstance(ApplicationDelegate.getContext());
        }
        return cookieSyncManager;
    }

    /**
     * Carried across configuration changes with mUploadMessage; a fresh instance is fetched only
     * when nothing was retained.
     */
    private CameraHandler cameraHandler;

    /**
     * Receives the chosen upload Uri, or null, in onActivityResult; a successful result clears it
     * afterwards.
     */
    private ValueCallback<Uri> mUploadMessage;

    /**
     * Looked up in onCreate and null-checked before each use, because a layout without this view
     * leaves it null.
     */
    private ProgressBar progressBar;

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs every time the screen becomes visible, so the action is recorded on each
        // return to it, not only on creation.
        registerPlayerAction(PlayerAction.TriggerName.VIEW_YOUR_PROFILE);
    }

    /**
     * Gives the "url" extra, which is a command word compared against "account" and "profile", not
     * a full address; null when the bundle or the key is missing.
     */
    private String getUrlCommand(Bundle bundle) {
        String urlCommand = null;

        if (DEBUG) {
            CCLogger.log(TAG, "getUrlCommand", String.format("bundle : %s", bundle));
        }

        if (bundle != null) {
            urlCommand = bundle.getString("url");
        }

        if (DEBUG) {
            CCLogger.log(TAG, "getUrlCommand", String.format("urlCommand : %s", StringUtils.defaultIfBlank(urlCommand, "NULL")));
        }

        return urlCommand;
    }

    /**
     * Null when the bundle or the "anchor" key is missing.
     */
    private String getAnchor(Bundle bundle) {
        String anchor = null;

        if (bundle != null) {
            anchor = bundle.getString("anchor");
        }

        return anchor;
    }

    /**
     * Null when the bundle or the "link_to" key is missing.
     */
    private String getLinkTo(Bundle bundle) {
        String linkTo = null;

        if (bundle != null) {
            linkTo = bundle.getString("link_to");
        }

        return linkTo;
    }

    /**
     * Calls equals on urlCommand, so it must not be null; returns null for any value other than
     * "account" or "profile".
     */
    protected CompassUriBuilder getWebPageBaseUriBuilder(String urlCommand) {
        CompassUriBuilder builder = null;

        if (urlCommand.equals("account")) {
            builder = new CompassUriBuilder(CompassUriBuilder.UrlType.V3_COMPASS_USER_ACCOUNT_URL);
        } else if (urlCommand.equals("profile")) {
            builder = new CompassUriBuilder(CompassUriBuilder.UrlType.V3_REG_CODE_USER_PROFILE_URL);
        }

        return builder;
    }

    /**
     * Example: "profile" with selected event E1 gives requested_event=E1, product=Android,
     * app_view=true, the access token and redirect_uri. Then anchor "bio" appends "#bio", or, with
     * no anchor, linkTo "Sessions" appends "&link_to=sessions".
     */
    protected Uri getWebPageUrl(String urlCommand, String anchor, String linkTo) {
        CompassUriBuilder builder = getWebPageBaseUriBuilder(urlCommand);

        if (urlCommand.equals("profile")) {
            String eventOid = Event.getSelectedEventOid();

            if (!TextUtils.isEmpty(eventOid)) {
                builder.appendQueryParameter("requested_event", eventOid);
            }

            builder.appendQueryParameter("product", "Android");
        }

        builder.appendQueryParameter("app_view", Boolean.toString(true));
        builder.appendAccessToken();

        // CompassWebViewClient finishes the activity when navigation reaches a URL starting with
        // this callback address.
        builder.appendQueryParameter("redirect_uri", new CompassUriBuilder(CompassUriBuilder.UrlType.NX_WEBVIEWDONE_CALLBACK).toString());

        if (DEBUG) {
            CCLogger.log(TAG, "getWebPageUrl", String.format("urlCommand = %s, Base URL : %s", urlCommand, builder.toString()));
        }

        // Anchor takes priority and linkTo is dropped when both are set. Joining with "&" works
        // because app_view has already been appended, so the URI already has a query.
        return !TextUtils.isEmpty(anchor)
                ? Uri.parse(builder.build() + "#" + anchor)
                : !TextUtils.isEmpty(linkTo)
                ? Uri.parse(builder.build() + "&link_to=" + linkTo.toLowerCase(Locale.ENGLISH))
                : builder.build();
    }

    /**
     * Being static, it holds the activity only through the field below, not through an implicit
     * outer reference.
     */
    private static final class CompassWebViewClient extends WebViewClient {

        private MyAccountController activity;
        /**
         * Built once for each client and matched as a prefix, so extra query parameters on the
         * callback still count as done.
         */
        String webViewDoneUrl = new CompassUriBuilder(CompassUriBuilder.UrlType.NX_WEBVIEWDONE_CALLBACK).build().toString();

        public CompassWebViewClient(MyAccountController myAccountActivity) {
            super();
            this.activity = myAccountActivity;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            boolean result = false;

            if (DEBUG) {
                CCLogger.log(TAG, "shouldOverrideUrlLoading", String.format("WebViewClient.shouldOverrideUrlLoading : url = %s, webViewDoneUrl = %s", url, webViewDoneUrl));
            }

            if (url.startsWith(webViewDoneUrl)) {
                activity.finish();
                result = true;
            } else {
                CompassUriBuilder dashboardBuilder = new CompassUriBuilder(CompassUriBuilder.UrlType.V3_BASE_URL);

                String userDashBoard = dashboardBuilder.build().toString();

                if (DEBUG) {
                    CCLogger.log(TAG, "onCreateView", String.format("WebViewClient.shouldOverrideUrlLoading : url = %s, userDashBoard = %s", url, userDashBoard));
                }

                if (userDashBoard.compareTo(url) == 0) {
                    IntentBuilder intentBuilder = new IntentBuilder();
                    activity.startActivity(intentBuilder.buildEventDirectoryIntent(activity));
                    result = true;
                }
            }

            return result;
        }


        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if (DEBUG) {
                CCLogger.error(TAG, "onReceivedError", String.format("WebViewClient.onReceivedError %d : %s : %s", errorCode, description, failingUrl));
            }

            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                if (activity != null) {
                    activity.onLoadingFinished();
                }
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (DEBUG) {
                CCLogger.log(TAG, "onPageStarted", String.format("WebViewClient.onPageStarted : url = %s", url));
            }
            if (activity != null && !activity.isFinishing()) {
                activity.onLoadingStarted();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Passing true also deletes disk-cached files; together with LOAD_NO_CACHE, each page
            // is fetched fresh.
            view.clearCache(true);

            if (DEBUG) {
                CCLogger.log(TAG, "onPageFinished", String.format("WebViewClient.onPageFinished : url = %s", url));
            }

            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                if (activity != null) {
                    activity.onLoadingFinished();
                }
            }

            // Cookies are flushed before actionOnSuccess, so session cookies the page set are
            // stored even if the user leaves right away.
            if (activity != null && !activity.isFinishing()) {
                CookieSyncManager.getInstance().sync();
                activity.actionOnSuccess();
            }
        }

        @Override
        public void onPageCommitVisible(WebView view, String url) {
            super.onPageCommitVisible(view, url);
            if(activity != null){
                activity.onLoadingFinished();
            }
        }

        /**
         * This and the overrides below only log and then defer to the default WebViewClient
         * behaviour.
         */
        @Override
        public void onLoadResource(WebView view, String url) {
            if (DEBUG) {
                CCLogger.log(TAG, "onLoadResource", String.format("WebViewClient.onLoadResource : url = %s", url));
            }

            super.onLoadResource(view, url);
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            if (DEBUG) {
                CCLogger.log(TAG,  "shouldOverrideKeyEvent", String.format("WebViewClient.shouldOverrideKeyEvent : KeyEvent = %s", event));
            }

            return super.shouldOverrideKeyEvent(view, event);
        }

        @Override
        public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
            if (DEBUG) {
                CCLogger.log(TAG,  "onUnhandledKeyEvent", String.format("WebViewClient.onUnhandledKeyEvent : KeyEvent = %s", event));
            }

            super.onUnhandledKeyEvent(view, event);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            if (DEBUG) {
                CCLogger.log(TAG,  "shouldInterceptRequest", String.format("WebViewClient.shouldInterceptRequest : url = %s", url));
            }

            // The default implementation returns null, which lets the WebView load the resource
            // itself.
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public void onFormResubmission(WebView view, Message dontResend, Message resend) {
            if (DEBUG) {
                CCLogger.log(TAG,  "onFormResubmission", String.format("WebViewClient.onFormResubmission : dontResend = %s, resend = %s", dontResend, resend));
            }

            super.onFormResubmission(view, dontResend, resend );
        }

    }// WebViewClient

    private void setTitle(Bundle bundle) {
        // Skipped when a "title" extra is present; only the "account" and "profile" commands set a
        // title here, and any other command leaves it unchanged.
        if (bundle == null || bundle.containsKey("title")) {
            return;
        }
        String urlCommand = getUrlCommand(bundle);

        if (urlCommand != null) {
            if (urlCommand.equals("account")) {
                setTitle(getString(R.string.account_settings_title));
            } else if (urlCommand.equals("profile")) {
                setTitle(getString(R.string.edit_profile_title));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        showUpButton();

        // Indexes must match the array order in onRetainCustomNonConfigurationInstance: upload
        // callback first, camera handler second.
        Object[] nonConfigurationInstance = (Object[]) getLastCustomNonConfigurationInstance();
        if(nonConfigurationInstance != null) {
            mUploadMessage = (ValueCallback<Uri>) nonConfigurationInstance[0];
            cameraHandler = (CameraHandler) nonConfigurationInstance[1];
        } else {
            cameraHandler = CameraHandler.getInstance(this);
        }

        Bundle bundle;
        // After state restore only "url" is carried over, so anchor and link_to are lost and the
        // page reloads without them.
        if(savedInstanceState != null) {
            bundle = new Bundle();
            bundle.putString("url", savedInstanceState.getString("url"));
        } else {
            Intent intent = getIntent();
            bundle = intent.getExtras();
        }

        // Builds and loads the page before the progress bar is looked up. WebView callbacks arrive
        // only after onCreate returns, so progressBar is set by then.
        onCreateView(bundle);
        setTitle(bundle);

        progressBar = (ProgressBar) findViewById(com.cvent.pollingsdk.R.id.progress_bar);
        // Event theme when an event is selected, app theme otherwise, following getDBContextType.
        if(getDBContextType() == DBContext.DBContextType.APP){
            ProgressUtil.themeIndeterminateProgressBarWithAppTheme(progressBar);
        } else {
            ProgressUtil.themeIndeterminateProgressBarWithEventTheme(progressBar);
        }
    }

    @Override
    protected int specifyContentViewId() {
        return com.pelnenix.appvCT0xJrfV3.R.layout.view_my_account_settings;
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Array order is read back positionally in onCreate.
        return new Object[]{mUploadMessage, cameraHandler};
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Uri result = null;
        if (resultCode != RESULT_OK) {
            if(mUploadMessage != null)
                mUploadMessage.onReceiveValue(null);
        } else if(mUploadMessage != null) {
            if(requestCode == 2888) {
                result = cameraHandler.handleActivityResult(resultCode, intent); // extract and set image uri
            }
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Cookies sync only while the activity is in the foreground; onPause stops it.
        getCookieSyncManager().startSync();
    }

    @Override
    public void onPause() {
        super.onPause();

        getCookieSyncManager().stopSync();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(outState != null) {
            Intent intent = getIntent();
            Bundle bundle = intent.getExtras();
            if(bundle != null) {
                outState.putAll(bundle);
            }
        }
    }

    private void onLoadingStarted(){
        if(progressBar != null){
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    private void onLoadingFinished(){
        if(progressBar != null){
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Runs after each finished page while the activity is not finishing, and clears the first-load
     * preference each time.
     */
    protected void actionOnSuccess() {
        PreferencesHelper.setIsFirstLoad(false);
    }

    @SuppressLint("SetJavaScriptEnabled")
	private void onCreateView(Bundle bundle){
        String urlCommand = getUrlCommand(bundle);
        String anchor = getAnchor(bundle);
        String linkTo = getLinkTo(bundle);

        if (!NetworkAvailabilityCheck.isNetworkAvailable()) {
            AlertDialogFragment dialog = new AlertDialogFragment();
            dialog.setArgumentsWithDefaultButtons(R.string.universal_connection_failure, R.string.universal_network_connection_not_available);

                dialog.show(getSupportFragmentManager(), "dialog");

                dialog.setDelegate(new AlertDialogFragment.DialogOnClickListener() {
                    @Override
                    public void doPositiveClick(AlertDialogFragment dialog) {
                        onBackPressed();
                    }
                });
            return;
        }

        if (urlCommand != null) {
            WebView webview = (WebView) findViewById(com.pelnenix.appvCT0xJrfV3.R.id.external_web_page);

            WebSettings webSettings = webview.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setAllowFileAccess(true);
            // Disables both the HTTP cache and the app cache; onPageFinished also clears the cache
            // after every page.
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            webSettings.setAppCacheEnabled(false);

            // Forces software rendering for this WebView instead of hardware layers.
            webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

            webview.getSettings().setAllowContentAccess(true);
            webview.setWebViewClient(new CompassWebViewClient(this));

            if ( !StringUtility.isNullOrEmpty(urlCommand) ){
                webview.loadUrl(getWebPageUrl(urlCommand, anchor, linkTo).toString());
            } else {
                if ( DEBUG ) {
                    CCLogger.log(TAG,  "onCreateView", String.format("urlCommand was empty : %s", urlCommand));
                }
            }
        }

    }

    @Override
    protected DBContext.DBContextType getDBContextType() {
        // A selected event means EVENT context, otherwise APP; onCreate uses this to pick the
        // progress bar theme.
        return Event.getSelectedEvent() != null ? DBContext.DBContextType.EVENT: DBContext.DBContextType.APP;
    }
}
