/*
 * Shows a web page named by intent extras inside a JS-bridge WebView, under a title bar whose back
 * arrow steps back through WebView history before closing the screen. Before any load, the URL is
 * probed off the main thread for its HTTP status. A loadable result shows the page; otherwise the
 * error layout replaces the WebView, and the reload button runs the same probe again. Two bridge
 * handlers let the page open a share dialog or jump to the invite list screen. The static dialog
 * reference in HostJsScope is cleared whenever the screen closes.
 */
package com.daldanex.ui.activity.me;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.daldanex.R;
import com.daldanex.SafeWebViewBridge.HostJsScope;
import com.daldanex.WebViewJsBridge.WVJBWebView;
import com.daldanex.WebViewJsBridge.WVJBWebViewClient;
import com.daldanex.base.BaseActivity;
import com.daldanex.utils.ToastUtils;
import com.daldanex.utils.Utils;
import com.daldanex.widget.WxShareDialog;

import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class MyInviteActivity extends BaseActivity {

	@ViewInject(R.id.tv_title_center)
	private TextView tv_title_center;
	@ViewInject(R.id.tv_title_left2)
	private TextView tv_title_left2;
	@ViewInject(R.id.iv_title_left)
	private ImageView iv_title_left;

	@ViewInject(R.id.webView)
	private WVJBWebView mWebView;
	@ViewInject(R.id.online_error)
	private LinearLayout mErrorView;

	@ViewInject(R.id.tv_reload)
	private TextView tv_reload;

	private String webview_title = "";
	private String webview_url = "";

	private WebSettings mWebSettings;

	private Context mContext;
	public WxShareDialog mWxShareDlg;

	/**
	 * The back key reuses the title arrow's listener, so both follow the same history-then-finish
	 * path; it depends on the listener being set in onCreate.
	 */
	@Override
	public void onBackPressed() {
		iv_title_left.callOnClick();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_my_invite);
		ViewUtils.inject(this);
		Intent intent = getIntent();
		webview_title = intent.getStringExtra("webview_title");
		// Missing extras give null; a null title falls back to the default text, and a null or
		// empty URL makes checkWebViewUrl return without loading anything.
		webview_url = intent.getStringExtra("webview_url");

		if (!TextUtils.isEmpty(webview_title)) {
			tv_title_center.setText(webview_title);
		} else {
			tv_title_center.setText("文章详情");
		}
		iv_title_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mWebView.canGoBack()) {
					mWebView.goBack();
				} else {
					// Cleared here as well as in onDestroy, so the static reference is dropped as
					// soon as the last history step is left.
					HostJsScope.mWxShareDlg = null;
					finish();
				}
			}
		});

		mWebSettings = mWebView.getSettings();
		String UA = mWebSettings.getUserAgentString();
		// A fixed token is appended to the default user agent, so every request this WebView makes
		// carries it.
		UA = UA +  " ishaohuo/1.9";
		mWebSettings.setUserAgentString(UA);
		LogUtils.e("UA =" + UA);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// The bridge client is installed before any load, so messages from the first page are
		// routed to the handlers registered below.
		mWebView.setWebViewClient(new CustomWebViewClient(mWebView));
		// Stays hidden until a probe fails or the network is reported down.
		mErrorView.setVisibility(View.GONE);
		
		tv_reload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Utils.isNetworkAvailable(mContext)) {
					checkWebViewUrl(mWebView, webview_url);
				} else {
					ToastUtils.showTextToast(mContext,
							"网络连接错误,请检查网络");
					mErrorView.setVisibility(View.VISIBLE);
					mWebView.setVisibility(View.GONE);
				}
			}
		});
		
		// Same branch as the reload button: probe only when connected, otherwise show the error
		// layout and a toast.
		if (Utils.isNetworkAvailable(mContext)) {
			checkWebViewUrl(mWebView, webview_url);
		} else {
			ToastUtils.showTextToast(mContext,
					"网络连接错误,请检查网络");
			mErrorView.setVisibility(View.VISIBLE);
			mWebView.setVisibility(View.GONE);
		}
		//分享
		mWebView.registerHandler("onShareAppMessage", new WVJBWebView.WVJBHandler() {
			@Override
			public void request(Object data, WVJBWebView.WVJBResponseCallback callback) {
				// The fixed reply is sent before parsing, so the page gets it even when a key is
				// missing and no dialog appears.
				callback.callback("Response from testJavaCallback!");
				// All six keys must be present; a missing one throws JSONException before show(),
				// yet only title, link and desc reach the dialog.
				JSONObject jo=(JSONObject)data;
				 try {
					 String  title = jo.getString("title");  //"title",
					 String  desc = jo.getString("desc");  // "desc",
					 String  link = jo.getString("link"); // "link",
					 int  type = jo.getInt("type");
					 String  imgUrl = jo.getString("imgUrl");  // "imgUrl",
					 String  dataUrl = jo.getString("dataUrl"); // "dataUrl",
					 String s ="title="+title+"type="+type+"imageUrl="+imgUrl+"link="+link+"dataUrl="+dataUrl+"desc="+desc;
					// Created on the first share and reused afterwards; each share overwrites its
					// title, link and description.
					if (mWxShareDlg == null) {
						mWxShareDlg = new WxShareDialog(mContext );
					}
					
					mWxShareDlg.setWxTitle(title);
					mWxShareDlg.setWxWebPageUrl(link);
					mWxShareDlg.setWxDescription(desc);
					mWxShareDlg.show();
				} catch (JSONException je) {
					je.printStackTrace();
				}
			}
		});
		
		mWebView.registerHandler("onPageAction", new WVJBWebView.WVJBHandler() {
			@Override
			public void request(Object data, WVJBWebView.WVJBResponseCallback callback) {
				callback.callback("Response from testJavaCallback!");
				JSONObject object = (JSONObject) data;
				try {
					String target = object.getString("target");
					// Only the target "InviteList" does anything; any other value is ignored after
					// the reply.
					if("InviteList".equals(target) ) {
						startActivityByCalss(InviteRelationActivity.class);
					}
					
				} catch (JSONException je) {
					je.printStackTrace();
				}
			}
		});
	}
	
	@Override
	protected void onResume() {
		mWebView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		mWebView.destroy();
		HostJsScope.mWxShareDlg = null;
		super.onDestroy();
	}
	
	/**
	 * URL handling is left to the bridge base class; load errors are swallowed, so the status
	 * probe is the only path to the error layout.
	 */
	public class CustomWebViewClient extends WVJBWebViewClient {

		public CustomWebViewClient(WVJBWebView webView) {
			super(webView);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onReceivedError(WebView view, WebResourceRequest request,
		        WebResourceError error) {
			// Load errors are ignored here; the URL is checked before loading.
		}
	}
	
	// Checks that the URL answers with HTTP 200 before loading it, otherwise shows the error page.
	private void checkWebViewUrl(final WebView webView, final String url) {
		if (url == null || url.equals("")) {
			return;
		}
		new AsyncTask<String, Void, Integer>() {
			@Override
			protected Integer doInBackground(String... params) {
				// Stays -1 when the URL is malformed or the connection throws, and onPostExecute
				// treats that as a failure.
				int responseCode = -1;
				HttpURLConnection connection = null;

				try {
					URL url = new URL(params[0]);
					connection = (HttpURLConnection) url
							.openConnection();
					responseCode = connection.getResponseCode();
					LogUtils.e("responseCode=" + responseCode);
				} catch (Exception e) {
					LogUtils.e("Loading webView error:" + e.getMessage());
				} finally {
					if (connection != null) {
						// Runs whether or not the status was read, so a failed probe still
						// releases the connection.
						connection.disconnect();
					}
				}

				return responseCode;
			}

			@Override
			protected void onPostExecute(Integer result) {
				// 200 loads the page. HttpURLConnection follows same-protocol redirects by
				// default, so a 301 that ends in 200 passes; a redirect it does not follow (plain
				// to secure) is left to the WebView. A 404 or a -1 shows the error page.
				if (!Utils.isPageLoadable(result)) {
					webView.setVisibility(View.GONE);
					showErrorPage();
				} else {
					// The page is fetched a second time here, by the WebView, after the probe's
					// own request.
					webView.loadUrl(url);
					hideErrorPage();
				}
			}
		}.execute(url);
	}
	
		/**
		 * These two helpers keep exactly one of the WebView and the error layout visible.
		 */
		protected void showErrorPage() {
			mWebView.setVisibility(View.GONE);
			mErrorView.setVisibility(View.VISIBLE);
		}
		protected void hideErrorPage() {
			mWebView.setVisibility(View.VISIBLE);
			mErrorView.setVisibility(View.GONE);
		}

}
