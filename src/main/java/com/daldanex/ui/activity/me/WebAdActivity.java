/*
 * Shows an offer page in a WebView and keeps the title bar in step with the page history. A
 * WebChromeClient adds each received page title to titles. The back arrow, which the hardware back
 * key also triggers, steps the WebView back and removes the last title to restore the previous
 * one, and it finishes the activity once no history is left. Page loading goes through
 * checkWebViewUrl, which reads the URL's HTTP status on a background thread before the WebView may
 * load it. The reload button repeats that check.
 */
package com.daldanex.ui.activity.me;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.daldanex.R;
import com.daldanex.base.BaseActivity;
import com.daldanex.utils.ToastUtils;
import com.daldanex.utils.Utils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/*优惠活动内部*/
public class WebAdActivity extends BaseActivity {

    @ViewInject(R.id.webView)
    private WebView mWebView;

    @ViewInject(R.id.online_error)
    private LinearLayout mErrorView;

    @ViewInject(R.id.tv_reload)
    private TextView tv_reload;

    /**
     * URL taken from the "url" extra. The first load and every reload check this same address.
     */
    private String webview_url;

    private String title;
    @ViewInject(R.id.iv_title_left)
    private ImageView iv_title_left;

    @ViewInject(R.id.tv_title_center)
    private TextView tv_title_center;
    private Context mContext;

    /**
     * Page titles in the order the WebView reported them; the last entry is the one on screen. The
     * intent title set in onCreate is never added.
     */
    List<String> titles = new ArrayList<String>();
    @Override//返回键拦截
    public void onBackPressed() {
        // Routing back through the arrow's click handler gives both controls the same behaviour:
        // history first, then finish.
        iv_title_left.callOnClick();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        ViewUtils.inject(this);
        mContext = this;
        final WebChromeClient wvcc = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);

                if(!TextUtils.isEmpty(title)) {
                    // Non-empty titles are trimmed before display, and an empty or null title
                    // shows a fixed fallback label. Either way, the raw value is still added to
                    // titles.
                    String showtitle = title.trim();
                    tv_title_center.setText(showtitle);
                }else{
                    tv_title_center.setText("优惠活动");
                }
                titles.add(title);
            }
        };
        iv_title_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//后退
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                    // Removing only while more than one entry exists always leaves at least one
                    // title. For example, with [A, B, C] one back press leaves [A, B] and shows B.
                    if (titles.size() > 1) {
                        titles.remove(titles.size() - 1);
                        tv_title_center.setText(titles.get(titles.size() - 1));
                    }
                }
                else{
                    finish();
                }
            }
        });
        LogUtils.e(getIntent().getStringExtra("url"));
        webview_url = getIntent().getStringExtra("url");
        // A non-empty intent title replaces the layout's default text until the first page title
        // arrives.
        title = getIntent().getStringExtra("title");
        if(!TextUtils.isEmpty(title)){
            tv_title_center.setText(title);
        }

        mWebView.getSettings().setJavaScriptEnabled(true);

        mWebView.setWebChromeClient(wvcc);
        WebViewClient wvc = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true after loading the link here keeps every navigation inside this
                // WebView.
                mWebView.loadUrl(url);

                return true;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            }
        };
        mWebView.setWebViewClient(wvc);



        // Stays hidden until a failed check or a missing network shows it.
        mErrorView.setVisibility(View.GONE);
        tv_reload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(mContext)) {
                    checkWebViewUrl(mWebView, webview_url);
                } else {
                    ToastUtils.showTextToast(mContext, "网络连接错误,请检查网络");
                    // Same effect as showErrorPage, written inline.
                    mErrorView.setVisibility(View.VISIBLE);
                    mWebView.setVisibility(View.GONE);
                }

            }
        });

        if ((Utils.isNetworkAvailable(mContext))) {
            checkWebViewUrl(mWebView, webview_url);
        } else {
            ToastUtils.showTextToast(mContext, "网络连接错误,请检查网络");
            mErrorView.setVisibility(View.VISIBLE);
            mWebView.setVisibility(View.GONE);
        }

    }

    private void checkWebViewUrl(WebView webView, String url) {
        if (url == null || url.equals("")) {
            return;
        }
        // doInBackground runs off the UI thread and returns -1 when the request throws.
        // onPostExecute then runs on the UI thread and uses Utils.isPageLoadable to choose between
        // the error layout and loading the page.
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
                    webView.setVisibility(View.GONE);
                    showErrorPage();
                } else {
                    webView.loadUrl(url);
                    hideErrorPage();
                }
            }
        }.execute(url);
    }


    protected void showErrorPage() {
        mWebView.setVisibility(View.GONE);
        mErrorView.setVisibility(View.VISIBLE);
    }

    protected void hideErrorPage() {
        mWebView.setVisibility(View.VISIBLE);
        mErrorView.setVisibility(View.GONE);
    }
}
