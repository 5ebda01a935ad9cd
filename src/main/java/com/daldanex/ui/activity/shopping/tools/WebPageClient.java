/*
 * For each link the view asks shouldOverrideUrlLoading: tel: links leave for the dialler, and
 * every other URL is loaded back into the same view. True tells the view that the URL was handled.
 */
package com.daldanex.ui.activity.shopping.tools;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps web links inside the view; tel: links open the dialler.
 */
public class WebPageClient extends WebViewClient {

    private final Context context;

    public WebPageClient(Context context) {
        this.context = context;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("tel:")) {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        }
        view.loadUrl(url);
        return true;
    }
}
