/*
 * Hosts a WebView that loads the URL passed in the fragment arguments. It intercepts navigation to
 * the auth callback and forwards that URL to the hosting activity, and it shows or hides the
 * activity's progress dialog as each page starts and finishes.
 */
package com.pelnenix.bearing.client.account;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The hub's sign-in pages (arg "currentWebViewUrl") for AuthenticationController. Their callback to
 * AuthenticationHelper.AUTH_CALLBACK_URL is not loaded but handed to the controller.
 */
public class AuthWebViewFragment extends Fragment {

    private AuthenticationController getController() {
        // The host activity must be an AuthenticationController, or this cast throws.
        return (AuthenticationController) getActivity();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(getActivity());
        // JavaScript and DOM storage are switched on for the sign-in pages.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new AuthWebViewClient());
        webView.loadUrl(getArguments().getString("currentWebViewUrl"));
        return webView;
    }

    class AuthWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A prefix match, so the callback URL with its query (code, auth_method) is caught;
            // returning true keeps the web view from loading it.
            if (url.startsWith(AuthenticationHelper.AUTH_CALLBACK_URL)) {
                getController().handleHubCallback(Uri.parse(url));
                return true;
            }
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Page events can arrive after the fragment is detached, when getActivity would return
            // null.
            if (isAdded()) {
                getController().showProgressDialog(null);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (isAdded()) {
                getController().hideProgressDialog();
            }
        }
    }
}
