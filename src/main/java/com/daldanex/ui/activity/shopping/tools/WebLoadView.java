/*
 * Configures a WebView for zoom, wide viewport, caching, DOM storage and JavaScript, attaches a
 * new WebPageClient, then loads the URL; each call replaces the public webPageClient and
 * webSettings fields.
 */
package com.daldanex.ui.activity.shopping.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class WebLoadView {
	public WebPageClient webPageClient;
	public WebSettings webSettings;

	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	public void loadWeb(Context mContext, WebView web_open_major_url,
			String url) {
		webPageClient = new WebPageClient(mContext);
		webSettings = web_open_major_url.getSettings();
		// 打开页面时， 自适应屏幕
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setDisplayZoomControls(false);
		
		webSettings.setUseWideViewPort(true);// 将图片调整到适合webview的大小
		webSettings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
     
         /**设置缓存**/
         webSettings.setAppCacheEnabled(true);
       
         // LOAD_DEFAULT uses cached responses when their HTTP headers allow it, and the network
         // otherwise.
         webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
       
         webSettings.setDomStorageEnabled(true);
       
		webSettings.setJavaScriptEnabled(true); // 支持js
		// The client is attached before loadUrl so that it handles the first page load.
		web_open_major_url.setWebViewClient(webPageClient);
		web_open_major_url.loadUrl(url);
	}

}
