/*
 * Shows one web page in a WebView under a title bar, after first checking the URL from the intent
 * with a plain HTTP request. onCreate wires up the back arrow, the reload button and the
 * WebViewClient. It then starts checkWebViewUrl only when Utils reports a network; otherwise it
 * shows a toast and the error layout. checkWebViewUrl runs the request on a background thread and,
 * back on the UI thread, either swaps in the error layout or loads the page and hides that layout.
 * showErrorPage and hideErrorPage switch the two views as a pair.
 */
package com.daldanex.ui.activity.me;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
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

/*文章详情页面*/
public class WebActivity extends BaseActivity {

    private Activity activity;

    /**
     * URL from the intent. The reload button checks this value again, so links followed inside the
     * page are not remembered here.
     */
    private String url;
    @ViewInject(R.id.webView)
    private WebView mWebView;
    //title
    @ViewInject(R.id.iv_title_left)
    private ImageView iv_title_left;
    @ViewInject(R.id.tv_title_center)
    private TextView tv_title_center;

    @ViewInject(R.id.online_error)
    private LinearLayout mErrorView;

    @ViewInject(R.id.tv_reload)
    private TextView tv_reload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        ViewUtils.inject(this);
        activity = this;
        // A missing or empty "title" extra falls back to a fixed default label.
        String title = getIntent().getStringExtra("title");
        if (TextUtils.isEmpty(title)) {
            title = "文章详情";
        }
        tv_title_center.setText(title);
        iv_title_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });


        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        url = getIntent().getStringExtra("url");

        // The error layout starts hidden and appears only through showErrorPage.
        mErrorView.setVisibility(View.GONE);
        tv_reload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(activity)) {
                    checkWebViewUrl(mWebView, url);
                } else {
                    ToastUtils.showTextToast(activity, "网络连接错误,请检查网络");
                    showErrorPage();
                }
            }
        });


        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                mWebView.loadUrl(url);
                return true;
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
                super.onReceivedHttpError(view, request, errorResponse);
            }
        });

        if ((Utils.isNetworkAvailable(activity))) {
            checkWebViewUrl(mWebView, url);
        } else {
            ToastUtils.showTextToast(activity, "本地网络连接有问题,请检查网络");
            showErrorPage();
        }

    }

    protected void showErrorPage() {
        mWebView.setVisibility(View.GONE);
        mErrorView.setVisibility(View.VISIBLE);
    }

    protected void hideErrorPage() {
        mWebView.setVisibility(View.VISIBLE);
        mErrorView.setVisibility(View.GONE);
    }

    /**
     * Does nothing for a null or empty url, leaving both views as they are. The page is requested
     * once here to read the status code, and again by the WebView if the check passes.
     */
    private void checkWebViewUrl(WebView webView, String url) {
        if (url == null || url.equals("")) {
            return;
        }
        new AsyncTask<String, Void, Integer>() {
            @Override
            protected Integer doInBackground(String... integers) {

                // -1 remains when opening the connection or reading the status throws. An
                // unreachable host therefore reaches onPostExecute as -1 instead of failing the
                // task.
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
                    return;
                }

                webView.loadUrl(url);
                hideErrorPage();
            }
        }.execute(url);
    }
}
