package com.daldanex.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.daldanex.R;

/**
 * Drives the WebView (R.id.webView) of an activity's layout: scripts and DOM storage on, pages
 * fitted to the screen, and links opened in the same view.
 */
public class Web {

    private final WebView mWebView;

    @SuppressLint("SetJavaScriptEnabled")
    public Web(Activity activity) {
        mWebView = (WebView) activity.findViewById(R.id.webView);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }

    public void loadUrl(String url) {
        mWebView.loadUrl(url);
    }
}
