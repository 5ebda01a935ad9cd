package com.daldanex.WebViewJsBridge;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebViewClient of a {@link WVJBWebView}: links load in the same view, and every loaded page from
 * the origin that the app loaded gets the bridge script.
 */
public class WVJBWebViewClient extends WebViewClient {

    protected final WVJBWebView webView;

    public WVJBWebViewClient(WVJBWebView webView) {
        this.webView = webView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (webView.isBridgedPage(url)) {
            webView.injectBridge();
        }
    }
}
