/*
 * Hosts pages in a JavaScript-bridge WebView and turns page events into native screens. onCreate
 * reads the title and URL extras and sets up the title bar, the user agent, and the storage and
 * cache settings. It installs a WebChromeClient that tracks page titles and a CustomWebViewClient
 * that handles tel: links, then checks the URL through checkWebViewUrl before loading it. A bridge
 * handler named onPageAction receives JSON from the page and opens the matching activity. The
 * upload screen is started for a result, so a successful upload runs the check again and reloads
 * the page. HostJsScope.mWxShareDlg is a static reference shared with that class and is cleared
 * when this activity leaves.
 */
package com.daldanex.ui.activity.me;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.daldanex.MainActivity;
import com.daldanex.R;
import com.daldanex.SafeWebViewBridge.HostJsScope;
import com.daldanex.TGApplication;
import com.daldanex.WebViewJsBridge.WVJBWebView;
import com.daldanex.WebViewJsBridge.WVJBWebViewClient;
import com.daldanex.base.BaseActivity;
import com.daldanex.ui.activity.cash.RewardDetailActivity;
import com.daldanex.utils.ActivityUtils;
import com.daldanex.utils.ToastUtils;
import com.daldanex.utils.Utils;
import com.daldanex.widget.TelephoneCallDialog;
import com.daldanex.widget.WxShareDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/* 稍火商城 */

public class WebViewActivity extends BaseActivity {



    @ViewInject(R.id.webView)
    private WVJBWebView mWebView;
    private WebSettings mWebSettings;
    @ViewInject(R.id.online_error)
    private LinearLayout mErrorView;
    private boolean mIsErrorPage;

    @ViewInject(R.id.tv_reload)
    private TextView tv_reload;

    /**
     * Both default to empty, but onCreate overwrites them with the intent extras, which are null
     * when absent. checkWebViewUrl returns early for either null or empty.
     */
    private String webview_url = "";
    private String webview_title = "";


    @ViewInject(R.id.iv_title_left)
    private ImageView iv_title_left;
    @ViewInject(R.id.tv_title_center)
    private TextView tv_title_center;
    @ViewInject(R.id.tv_title_left2)
    private TextView tv_title_left2;

    /**
     * Page titles reported by wvcc, newest last. The back arrow removes the last one to restore
     * the previous title.
     */
    List<String> titles = new ArrayList<String>();
    private Context mContext;

    private TelephoneCallDialog mDlgCall;
    public WxShareDialog mWxShareDlg;

    /**
     * Request code that links the upload screen's result back to onActivityResult.
     */
    private static final int REQ_APPLY_INFO = 1001;

    /**
     * Created with the instance, before onCreate runs. Its callback only touches the title view
     * once a page is loading, which happens after injection has filled the view.
     */
    final WebChromeClient wvcc = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);

            if(!TextUtils.isEmpty(title)) {
                String showtitle = title.trim();
                tv_title_center.setText(showtitle);
            }else{
                // An empty page title falls back to the title passed in the intent, which may
                // itself be null.
                tv_title_center.setText(webview_title);
            }
            titles.add(title);
        }
    };

    @Override
    public void onBackPressed() {
        // The hardware back key reuses the arrow's logic, so it walks back through page history
        // before leaving.
        iv_title_left.callOnClick();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_tgmall);

        ViewUtils.inject(this);
        Intent intent = getIntent();
        webview_title = intent.getStringExtra("webview_title");
        webview_url = intent.getStringExtra("webview_url");
        mDlgCall = new TelephoneCallDialog(mContext);

        tv_title_left2.setText("关闭");
        tv_title_left2.setVisibility(View.VISIBLE);
        if(!TextUtils.isEmpty(webview_title)){
            tv_title_center.setText(webview_title);
        }
        else{
            tv_title_center.setText("文章详情");
        }
        iv_title_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//后退
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                    if (titles.size() > 1) {
                        titles.remove(titles.size() - 1);
                        tv_title_center.setText(titles.get(titles.size() - 1));
                    }
                }
                else{
                    // Leaving from the first page clears the static share dialog reference before
                    // finishing.
                    HostJsScope.mWxShareDlg = null;
                    finish();
                }
            }
        });
        tv_title_left2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close label finishes at once, whatever the page history. onDestroy still
                // clears the shared dialog reference.
                finish();
            }
        });

        mErrorView.setVisibility(View.GONE);
        tv_reload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(mContext)) {
                    checkWebViewUrl(mWebView, webview_url);
                } else {
                    ToastUtils.showTextToast(mContext, "网络连接错误,请检查网络");
                    showErrorPage();
                }
            }
        });

        mWebSettings = mWebView.getSettings();

        String UA = mWebSettings.getUserAgentString();
        // Appends a fixed token to the WebView's default user agent, so every request the WebView
        // sends carries it.
        UA += " ishaohuo/1.9";

        mWebSettings.setUserAgentString(UA);

        LogUtils.e("UA =" + UA);

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setDatabaseEnabled(true);

        // DOM storage and the database are enabled, and the database files are placed under the
        // app's cache directory.
        mWebView.getSettings().setDatabasePath(mContext.getApplicationContext().getCacheDir().getAbsolutePath());

        // The cache mode is chosen once, at creation. Online uses normal caching; offline prefers
        // cached copies over the network. Below API 19 the cache mode is left unchanged.
        if (Build.VERSION.SDK_INT >= 19) {
            mWebView.getSettings().setCacheMode(Utils.isNetworkAvailable(mContext)
                    ? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        mWebView.setWebChromeClient(wvcc);
        mWebView.setWebViewClient(new CustomWebViewClient(mWebView));

        if ((Utils.isNetworkAvailable(mContext))) {
            checkWebViewUrl(mWebView, webview_url);
        } else {
            ToastUtils.showTextToast(mContext, "网络连接错误,请检查网络");
            showErrorPage();
        }

        // 网站上点击“申请价保”，可以在Android这边拿到申请价保三个状态（“ViewUploadInfo”（查看价保状态）/“UploadInfo”（上传价保）/“UpdateUploadInfo”（更新价保)）
        mWebView.registerHandler("onPageAction", new WVJBWebView.WVJBHandler() {
            @Override
            public void request(Object data, WVJBWebView.WVJBResponseCallback callback) {
                // The page gets its reply before the payload is parsed, so it is answered even
                // when parsing fails.
                callback.callback("Response from testJavaCallback!");

                // The payload must be a JSONObject with title, action and target. A missing key
                // throws JSONException, so no screen opens and nothing is logged.
                JSONObject jo = (JSONObject) data;
                try {
                    String title = jo.getString("title"); // 页面的标题
                    String action = jo.getString("action"); // 触发的事件
                    String target = jo.getString("target"); // 跳转的目标

                    String message = "title=" + title + "action=" + action + "target=" + target;

                    if ("ViewUploadInfo".equals(target)) {
                        // 去查看上传认证的状态
                        ActivityUtils.startNewIntent(mContext, CheckApplyInfoActivity.class);
                    } else if ("ShippingList".equals(target)) {
                        // 回到主页面
                        startActivityByCalss(MainActivity.class);
                        // Starts the main screen first, then calls
                        // TGApplication.finishAllActivity.
                        TGApplication.getInstance().finishAllActivity();
                    } else if ("UploadInfo".equals(target) || "UpdateUploadInfo".equals(target)) {
                        // 编辑页面去上传认证
                        Intent mIntent = new Intent(mContext, ApplyInfoActivity.class);
                        // Started for a result so that onActivityResult can refresh the page after
                        // a successful upload.
                        startActivityForResult(mIntent, REQ_APPLY_INFO);
                    } else if ("RewardList".equals(target)) {
                        // 返现明细
                        Intent mIntent = new Intent(mContext, RewardDetailActivity.class);
                        startActivity(mIntent);
                    }

                    LogUtils.e(message);
                } catch (JSONException je) {
                    je.printStackTrace();

                }
            }
        });
    }

    /**
     * Subclasses the bridge's client: only tel: links and the error callbacks are handled here,
     * and everything else goes to the superclass.
     */
    public class CustomWebViewClient extends WVJBWebViewClient {
        public CustomWebViewClient(WVJBWebView webView) {
            super(webView);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            boolean result;

            // Strips the four-character tel: prefix, so "tel:12345" shows 12345 in the call
            // dialog. Returning true stops the WebView from trying to load the link.
            if (url.startsWith("tel:")) {
                String phone = url.substring(4, url.length());
                if (mDlgCall != null) {
                    mDlgCall.show();
                    mDlgCall.setPhoneText(phone);
                }

                result = true;
            } else {
                // Every other URL is left to the bridge client's own handling.
                result = super.shouldOverrideUrlLoading(webView, url);
            }

            return result;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            LogUtils.e("onReceivedHttpError");
            super.onReceivedHttpError(view, request, errorResponse);
        }
    }


    @Override
    protected void onResume() {

        // Resumes the WebView's processing when the activity comes back to the foreground.
        mWebView.onResume();

        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before the activity finishes its own teardown.
        mWebView.destroy();
        HostJsScope.mWxShareDlg = null;
        super.onDestroy();
    }

    protected void showErrorPage() {
        mWebView.setVisibility(View.GONE);
        mErrorView.setVisibility(View.VISIBLE);
        mIsErrorPage = true;
    }

    protected void hideErrorPage() {
        mWebView.setVisibility(View.VISIBLE);
        mErrorView.setVisibility(View.GONE);
    }

    /**
     * Returns without any change for a null or empty url. Otherwise it requests the URL once on a
     * background thread to read the status code, keeping -1 when the request throws. Back on the
     * UI thread, it either shows the error layout or shows the WebView and loads the same URL.
     */
    private void checkWebViewUrl(WebView webView, String url) {
        if (url == null || url.equals("")) {
            return;
        }
        new AsyncTask<String, Void, Integer>() {
            @Override
            protected Integer doInBackground(String... integers) {

                int responseCode = -1;
                HttpURLConnection connection = null;
                try {
                    URL url = new URL(integers[0]);
                    connection = (HttpURLConnection) url.openConnection();
                    responseCode = connection.getResponseCode();
                    LogUtils.e("responseCode=" + responseCode);
                } catch (Exception e) {
                    LogUtils.e("Loading webView error:" + e.getMessage());
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                return responseCode;
            }

            @Override
            protected void onPostExecute(Integer responseCode) {

                if (!Utils.isPageLoadable(responseCode)) {
                    showErrorPage();
                } else {
                    hideErrorPage();
                    webView.loadUrl(url);
                }
            }
        }.execute(url);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (REQ_APPLY_INFO == requestCode) {
            // Only a successful result triggers the refresh. The same network check as in onCreate
            // then decides between checking the URL again and showing the error layout.
            if (RESULT_OK == resultCode) { // 资料上传成功，刷新页面信息
                if ((Utils.isNetworkAvailable(mContext))) {
                    checkWebViewUrl(mWebView, webview_url);
                } else {
                    ToastUtils.showTextToast(mContext, "网络连接错误,请检查网络");
                    showErrorPage();
                }
            }
        }
    }
}
