/*
 * Shows a web page whose address and title come in as intent extras. It first probes the address
 * with a background HTTP request. The page is loaded into the WebView only when the response code
 * is accepted; otherwise an error panel with a reload button takes its place. The chrome client
 * sends the page's file-upload requests, in both the single-Uri and the Uri-array forms, to a
 * system image picker. onActivityResult then hands the picked Uri back to whichever callback was
 * stored.
 */
package com.daldanex.ui.activity.me;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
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

/**
 * 加载web网页界面
 */
@SuppressLint("JavascriptInterface")
public class OnLineServiceActivity extends BaseActivity {


    /**
     * Injected from the same id, R.id.webView, that onCreate also looks up into wv_load. The
     * error-page helpers and the probe work through this field.
     */
    @ViewInject(R.id.webView)
    private WebView mWebView;
    @ViewInject(R.id.online_error)
    private LinearLayout mErrorView;

    private Context mContext;
    private String mWebUrl;
    private ImageView iv_title_left;
    private WebView wv_load;
    private TextView tv_title_center;

    @ViewInject(R.id.tv_reload)
    private TextView tv_reload;//点击重新加载

    /**
     * Request code that goToPhotos passes to startActivityForResult and that onActivityResult
     * matches; results carrying any other code are ignored.
     */
    public final static int FILECHOOSER_RESULTCODE = 1;
    /**
     * Pending callback from the single-Uri openFileChooser path. It is set when the page asks for
     * a file and cleared once one result has been delivered.
     */
    public ValueCallback<Uri> mUploadMessage;
    /**
     * Pending callback from onShowFileChooser, delivered and cleared in the same way as
     * mUploadMessage.
     */
    private ValueCallback<Uri[]> mValueCallback;
    private int selectImgMax = 1;
    private int photosType = 1;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        // Injection must run after setContentView so the annotated fields can find their views;
        // mErrorView, tv_reload and mWebView are used below.
        ViewUtils.inject(this);
        mContext = this;
        wv_load = (WebView) findViewById(R.id.webView);
        tv_title_center = (TextView) findViewById(R.id.tv_title_center);
        iv_title_left = (ImageView) findViewById(R.id.iv_title_left);
        // A missing or empty title extra falls back to the fixed default title.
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
        final WebSettings webSettings = wv_load.getSettings();
        wv_load.requestFocus();
        webSettings.setJavaScriptEnabled(true);
        // If the url extra is absent, checkWebViewUrl returns without probing, so no page loads
        // and the error panel stays hidden.
        mWebUrl = getIntent().getStringExtra("url");
        LogUtils.e("mWebUrl=" + mWebUrl);
        wv_load.setWebChromeClient(new myWebChromeClient());
        wv_load.setWebViewClient(new MyWebViewClient(this));
        // Hidden up front so that only the probe result or the offline branch below decides which
        // of the two views is shown.
        mErrorView.setVisibility(View.GONE);
        tv_reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reload checks connectivity first. When offline it keeps the error panel up
                // instead of sending another probe.
                if (Utils.isNetworkAvailable(mContext)) {
                    checkWebViewUrl(mWebView, mWebUrl);
                }else{
                    ToastUtils.showTextToast(mContext, "网络连接错误,请检查网络");
                    mErrorView.setVisibility(View.VISIBLE);
                    mWebView.setVisibility(View.GONE);
                }
            }
        });
         /*
		 * 判断是否有网络,有网络则加载,无网络,显示异常加载页面
		 */
        if (Utils.isNetworkAvailable(mContext)) {
            checkWebViewUrl(mWebView, mWebUrl);
        } else {
            ToastUtils.showTextToast(mContext, "本地网络连接有问题,请检查网络");
            showErrorPage();
        }
    }

    /**
     * 处理网页中的文件选择请求,打开系统相册选择图片
     */
    protected class myWebChromeClient extends WebChromeClient {
        /**
         * Stores the callback for uploadImgFromSysPhotos and opens the picker. The two overloads
         * below pass through to this one. acceptType is not consulted, so every request opens an
         * image picker.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                    String acceptType) {
            mUploadMessage = uploadMsg;
            selectImgMax = 1;
            goToPhotos(selectImgMax);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            openFileChooser(uploadMsg, "");
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                    String acceptType, String capture) {
            openFileChooser(uploadMsg, acceptType);
        }

        @SuppressLint("NewApi")
        @Override
        public boolean onShowFileChooser(WebView webView,
                                         ValueCallback<Uri[]> valueCallback,
                                         WebChromeClient.FileChooserParams fileChooserParams) {

            LogUtils.e("onShowFileChooser");
            mValueCallback = valueCallback;
            // Clamps the count to at least 1: 0 becomes 1, and 3 stays 3.
            selectImgMax = selectImgMax > 1 ? selectImgMax : 1;
            goToPhotos(selectImgMax);
            // Returning true tells the WebView that the callback will be answered later, which
            // here happens from onActivityResult.
            return true;
        }

    }

    @SuppressLint("InlinedApi")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case FILECHOOSER_RESULTCODE:
                // photosType starts at 1, so results are forwarded, including a cancelled pick. A
                // pending callback is therefore answered with null rather than left waiting.
                if (photosType > 0) {
                    uploadImgFromSysPhotos(resultCode, intent);
                }
        }
    }

    private void uploadImgFromSysPhotos(int resultCode, Intent intent) {
        // The single-Uri callback is checked first; if both callbacks are pending, only that one
        // is answered by this result.
        if (mUploadMessage != null) {
            Uri uri = null;
            // A cancelled pick or a missing intent leaves uri as null.
            if (intent != null && resultCode == Activity.RESULT_OK) {
                uri = intent.getData();
            }
            mUploadMessage.onReceiveValue(uri);
            mUploadMessage = null;
        } else if (mValueCallback != null) {
            Uri[] uri = new Uri[1];
            if (intent != null && resultCode == Activity.RESULT_OK) {
                uri[0] = intent.getData();
            } else {
                uri[0] = null;
            }
            // The array callback receives null when no image was picked.
            mValueCallback.onReceiveValue(uri[0] != null ? uri : null);
            // Cleared so that a later activity result is not delivered to the same callback twice.
            mValueCallback = null;
        }
    }

    private void goToPhotos(int select_image_max) {
        if (photosType > 0) {
            // Asks for openable content restricted to image MIME types, wrapped in a chooser so
            // the user can pick which app supplies the file.
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            startActivityForResult(Intent.createChooser(i, "File Chooser"),
                    FILECHOOSER_RESULTCODE);
        }
    }


    private class MyWebViewClient extends WebViewClient {

        private Context mContext;

        public MyWebViewClient(Context context) {
            mContext = context;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            LogUtils.e("URL地址:" + url);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            LogUtils.e("onPageFinished");
            super.onPageFinished(view, url);
        }

    }

    /**
     * showErrorPage and hideErrorPage keep the web view and the error panel mutually exclusive.
     */
    protected void showErrorPage() {
        mWebView.setVisibility(View.GONE);
        mErrorView.setVisibility(View.VISIBLE);
    }

    protected void hideErrorPage() {
        mWebView.setVisibility(View.VISIBLE);
        mErrorView.setVisibility(View.GONE);
    }

    private void checkWebViewUrl(final WebView webView, final String url) {
        // A null or empty url skips the probe entirely, and neither view's visibility is changed.
        if (url != null && !url.equals("")) {
            //AsyncTask异步任务
            new AsyncTask<String, Void, Integer>() {
                @Override
                protected Integer doInBackground(String... params) {
                    // Stays -1 when opening the connection or reading the code throws, so a
                    // network failure reaches onPostExecute as -1 rather than as an exception.
                    int responsecode = -1;
                    HttpURLConnection connection = null;
                    try {
                        URL url = new URL(params[0]);
                        connection = (HttpURLConnection) url.openConnection();
                        // getResponseCode performs the request on this background thread; only the
                        // status code is used, and the body is never read.
                        responsecode = connection.getResponseCode();
                        LogUtils.e("responseCode=" + responsecode);
                    } catch (Exception e) {
                        LogUtils.e("Loading webView error:" + e.getMessage());
                    } finally {
                        if (connection != null) {
                            // The connection is released in every path, including after an
                            // exception.
                            connection.disconnect();
                        }
                    }
                    return responsecode;
                }

                @Override
                protected void onPostExecute(Integer result) {
                    // 200, or a redirect that HttpURLConnection does not follow (such as plain to
                    // secure), counts as success; any other code shows the error page.
                    if (!Utils.isPageLoadable(result)) {  //当响应码不是200也不是重定向时,表示网页加载出现问题,加载异常页面
                        webView.setVisibility(View.GONE);
                        showErrorPage();
                    } else { //HTTP请求成功
                        // The page loads only after the probe succeeds, so the WebView then makes
                        // its own second request to the same address.
                        webView.loadUrl(url);
                        hideErrorPage();
                    }
                }
            }.execute(url);
        }
    }

}
