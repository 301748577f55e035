package com.pelnenix.bearing.client.eventguide.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.eventguide.dialog.AlertDialogFragment;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.global.service.HubError;
import com.pelnenix.bearing.client.util.photouploading.PhotoSharingCallback;
import com.pelnenix.bearing.client.util.photouploading.PhotoSharingHandler;
import com.pelnenix.bearing.client.util.resource.ResourceProxy;
import com.pelnenix.bearing.net.NetworkAvailabilityCheck;
import com.pelnenix.bearing.net.httpclient.HttpHeaders;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.DebugConstants;
import com.pelnenix.util.StringUtility;
import com.pelnenix.view.util.ProgressUtil;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

public class ClickGameController extends AppCompatActivity implements IScreenLockable
{
    /* ********************** CONSTANTS ***************************** */
    private final static String TAG = ClickGameController.class.getSimpleName();
    /**
     * This flag only gates debug logging.
     */
    private static final boolean DEBUG = DebugConstants.DEBUG_CLICK;

    /**
     * This comes from the "clickShortName" extra. If the extra is missing, String.format writes
     * "null" into the URL path.
     */
    private String clickShortName;

    private ProgressBar progressBar;

    private ResourceProxy resources;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.view_external_web_page);
        // The lock state is applied before any content is loaded.
        updateLockState();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            clickShortName = bundle.getString("clickShortName");
        }

        String urlString;

        // After recreation, the saved URL takes the place of a freshly built one, so the user
        // returns to the page they were viewing rather than the game's start page.
        if (savedInstanceState != null) {
            urlString = savedInstanceState.getString("currentWebViewUrl");
        } else {
            String baseUrl = String.format("https://%s/%s",
                    ApplicationDelegate.getContext().getString(com.pelnenix.bearing.R.string.cc_click),
                    clickShortName);
            CompassUriBuilder builder = new CompassUriBuilder(baseUrl);
            builder.appendQueryParameter("app_view", Boolean.toString(true));
            builder.appendAccessToken();
            urlString = builder.toString();
        }

        // When offline, the WebView is neither configured nor loaded. The dialog's positive button
        // acts as back, which leaves the screen.
        if(!NetworkAvailabilityCheck.isNetworkAvailable()) {
            AlertDialogFragment dialog = new AlertDialogFragment();
            dialog.setArgumentsWithDefaultButtons(com.pelnenix.bearing.R.string.universal_connection_failure, com.pelnenix.bearing.R.string.universal_network_connection_not_available);
            dialog.show(getSupportFragmentManager(), "dialog");
            dialog.setDelegate(new AlertDialogFragment.DialogOnClickListener() {

                @Override
                public void doPositiveClick(AlertDialogFragment dialog) {
                    onBackPressed();
                }
            });
        } else {

            progressBar = (ProgressBar) findViewById(com.cvent.pollingsdk.R.id.progress_bar);
            ProgressUtil.themeIndeterminateProgressBarWithEventTheme(progressBar);

            WebView webview = (WebView) findViewById(R.id.external_web_page);
            WebSettings webSettings = webview.getSettings();
            // JavaScript and DOM storage are enabled for the game page. Caching is turned off
            // here, and onPageFinished also clears the cache.
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setAllowFileAccess(true);
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            webview.getSettings().setAllowContentAccess(true);
            webview.setWebViewClient(new CompassWebViewClient(this));

            // The URL can be null after a restore if no page had loaded before the state was
            // saved; in that case nothing is loaded.
            if (!StringUtility.isNullOrEmpty(urlString)) {
                webview.loadUrl(urlString);
            } else if (DEBUG) {
                CCLogger.log(TAG, "onCreateView", String.format("urlCommand was empty : %s", urlString));
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        WebView webView = (WebView) findViewById(R.id.external_web_page);
        if (webView != null) {
            // Save the URL of the current page.
            outState.putString("currentWebViewUrl", webView.getUrl());
        }
    }

    @Override
    public Resources getResources() {
        // Every resource lookup in this activity goes through a ResourceProxy for the EVENT
        // database context.
        return getResources(DBContext.DBContextType.EVENT);
    }

    protected Resources getResources(DBContext.DBContextType dbContextType) {
        // The proxy is built once and cached. super.getResources() supplies the platform
        // resources, because calling getResources() here would recurse back into this method.
        if (resources == null) {
            WindowManager wm = (WindowManager) ApplicationDelegate.getContext().getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            display.getMetrics(displayMetrics);
            resources = new ResourceProxy(getAssets(), displayMetrics, super.getResources().getConfiguration(), this, dbContextType);
            resources.setRealResources(super.getResources());
        }

        return resources;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        WebView webView = (WebView) findViewById(R.id.external_web_page);
        if (webView != null) {
            // Remove all views and destroy the WebView to release its resources.
            webView.removeAllViews();
            webView.destroy();
        }
    }

    private void takeClickChallenge(String urlCommand)
    {
        Intent intent = new Intent(this, ClickChallengeController.class);
        intent.putExtra("clickChallengeUrlKey", urlCommand);

        // Request code 100 is the one onActivityResult checks for before starting the upload.
        startActivityForResult(intent, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Check which request we're responding to
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            if (null != data) {
                // The upload runs on the thread pool, so submitPhoto executes off the main thread.
                // That is why its first page update goes through runOnUiThread.
                new AsyncTask<Intent, Void, Void>() {
                    @Override
                    protected Void doInBackground(Intent... params) {
                        Intent intent = params[0];
                        if (null != intent) {
                            submitPhoto(intent);
                        }
                        return null;
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void onLoadingStarted() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    private void onLoadingFinished() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    // Escapes a value for use inside a single-quoted JavaScript string literal.
    private static String escapeJsString(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    /**
     *  Uploads the selected challenge photo and reports the submission state to the web page.
     */
    final void submitPhoto(Intent intent)
    {
        // These extras are supplied by the challenge activity's result intent.
        final String imagePath = intent.getStringExtra("selectedImagePath");
        final String challengeCode = intent.getStringExtra("challenge_code");
        final String gameShortName = intent.getStringExtra("game_short_name");
        final String accessToken = AuthenticationHelper.getLocalAccessToken();

        // The page is told the submission is pending before the upload starts.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebView webView = (WebView) findViewById(R.id.external_web_page);
                if (webView != null) {
                    webView.loadUrl(String.format("javascript:Client.submissionPending('%s')", escapeJsString(challengeCode)));
                }
            }
        });

        String submissionsUrl = String.format("https://%s/submissions/reserve", ApplicationDelegate.getContext().getString(com.pelnenix.bearing.R.string.cc_click));
        CompassUriBuilder submissionsUrlBuilder = new CompassUriBuilder(submissionsUrl);

        // The reserve request body carries the access token, the challenge code and the game short
        // name.
        JSONObject json = new JSONObject();
        try
        {
            json.put("access_token", accessToken);
            json.put("challenge_code", challengeCode);
            json.put("game_short_name", gameShortName);
        }
        catch (JSONException e)
        {
            // If building the JSON fails, the page is told the submission failed; the method then
            // still continues to the upload below.
            CCLogger.error(TAG, "submitPhoto", "jsonException: message = " + e.getMessage());
            sendJsSubmissionFailed(challengeCode);
        }

        PhotoSharingCallback delegate = new PhotoSharingCallback()
        {
            String imageKey = null;

            @Override
            public void didStartRequest(PhotoSharingStage sharingStage) {}

            @Override
            public void didFinishRequest(int statusCode, HttpHeaders headers, Object obj, PhotoSharingStage sharingStage)
            {
                // Only the RESERVE_SPOT stage is handled; results from other stages are ignored.
                switch (sharingStage) {
                    case RESERVE_SPOT:
                        JSONObject jsonObject;
                        try
                        {
                            jsonObject = JSONObjectInstrumentation.init(obj.toString());
                            // The key is read from _finish_form.params.image_key. For example, a
                            // response of {"_finish_form":{"params":{"image_key":"k1"}}} leads to
                            // Client.submissionSent('k1', code). An empty key sends nothing to the
                            // page.
                            imageKey = jsonObject.getJSONObject("_finish_form").getJSONObject("params").getString("image_key");
                            if (!StringUtility.isNullOrEmpty(imageKey))
                            {
                                WebView webView = (WebView) findViewById(R.id.external_web_page);
                                if (webView != null) {
                                    webView.loadUrl(String.format("javascript:Client.submissionSent('%s', '%s')", escapeJsString(imageKey), escapeJsString(challengeCode)));
                                }
                            }
                        }
                        catch (JSONException e)
                        {
                            // If the response cannot be parsed, the method returns without telling
                            // the page anything.
                            return;
                        }

                        break;
                }
            }

            @Override
            public void didFinishWithError(HubError hubError, PhotoSharingStage sharingStage) {
                // An error at any upload stage reports failure to the page.
                sendJsSubmissionFailed(challengeCode);
            }
        };

        PhotoSharingHandler photoSharingHandler = new PhotoSharingHandler();
        photoSharingHandler.uploadPhoto(submissionsUrlBuilder.toString(), json, imagePath, delegate);
    }

    private void sendJsSubmissionFailed(final String challengeCode) {
        WebView webView = (WebView) findViewById(R.id.external_web_page);
        if (webView != null) {
            webView.loadUrl(String.format("javascript:Client.submissionFailed('%s')", escapeJsString(challengeCode)));
        }
    }

    @Override
    public void updateLockState() {
        ScreenLocker.updateLockState(this);
    }

    private static final class CompassWebViewClient extends WebViewClient
    {
        private ClickGameController activity;
        public CompassWebViewClient(ClickGameController clickController) {
            this.activity = clickController;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops the WebView from loading the URL itself; false lets it navigate
            // normally.
            boolean consume = true;
            if (url != null) {
                // Once the activity reference is null, every non-null URL is consumed, so nothing
                // navigates.
                if (activity == null) {
                    return consume;
                }
                if (url.startsWith("nx://camera/click/submit-challenge")) {
                    activity.takeClickChallenge(url);
                } else if (url.startsWith("nx://close/browser")) {
                    activity.finish();
                } else if (url.startsWith("mailto:")) {
                    // This strips the seven-character "mailto:" prefix. Everything after it,
                    // including any query part, is passed on as the address.
                    String emailAddress = url.substring(7);
                    // compose mail intent
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", emailAddress, null));
                    activity.startActivity(Intent.createChooser(intent, activity.getString(com.pelnenix.bearing.R.string.universal_action_chooser)));
                } else {
                    consume = false;
                }
            } else {
                consume = false;
            }
            return consume;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // onPageCommitVisible exists only from API 23 (M). Below that, errors and page finish
            // hide the progress bar instead.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                if (activity != null) {
                    activity.onLoadingFinished();
                }
            }
        }

        @Override
        public void onPageStarted (WebView view, String url, Bitmap favicon) {
            // The progress bar is not shown once the activity is finishing.
            if (activity != null && !activity.isFinishing()) {
                activity.onLoadingStarted();
            }
        }

        @Override
        public void onPageFinished (WebView view, String url) {
            // The cache, including disk files, is cleared after every page load, in line with the
            // no-cache mode set in onCreate.
            view.clearCache(true);
            // Below M the page is finished when this gets called
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                if (activity != null) {
                    activity.onLoadingFinished();
                }
            }
            // This flushes the WebView's cookies to persistent storage after each page.
            CookieSyncManager.getInstance().sync();
        }

        @Override
        public void onPageCommitVisible (WebView view, String url) {
            super.onPageCommitVisible(view, url);
            // From API 23, this callback is the one that hides the progress bar, once the new page
            // is about to be drawn.
            if (activity != null) {
                activity.onLoadingFinished();
            }
        }
    }
}
