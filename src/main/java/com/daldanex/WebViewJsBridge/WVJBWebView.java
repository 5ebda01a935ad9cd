package com.daldanex.WebViewJsBridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * WebView with a JavaScript bridge. Java registers handlers by name; once a page from the origin
 * that the app loaded has loaded (through {@link WVJBWebViewClient}) its scripts call them with
 * {@code WebViewJavascriptBridge.callHandler(name, data, function (response) {...})}, and the
 * handler's response is passed back into the page to that function. The page's bridge object is
 * ready when the document fires "WebViewJavascriptBridgeReady".
 */
public class WVJBWebView extends WebView {

    /** Answers one call from the page. */
    public interface WVJBResponseCallback {
        void callback(Object data);
    }

    /** Handles a call from the page; data is a JSONObject when the page sent an object. */
    public interface WVJBHandler {
        void request(Object data, WVJBResponseCallback callback);
    }

    static final String INTERFACE_NAME = "WVJBInterface";

    private static final String BRIDGE_JS = "(function(){"
            + "if(window.WebViewJavascriptBridge){return;}"
            + "var callbacks={};var uid=0;"
            + "window.WebViewJavascriptBridge={"
            + "callHandler:function(name,data,callback){"
            + "if(typeof data==='function'){callback=data;data=null;}"
            + "var msg={handlerName:name,data:data};"
            + "if(callback){var id='cb_'+(++uid);callbacks[id]=callback;msg.callbackId=id;}"
            + INTERFACE_NAME + ".send(JSON.stringify(msg));},"
            + "_handleMessageFromJava:function(msg){"
            + "var cb=callbacks[msg.responseId];"
            + "if(cb){delete callbacks[msg.responseId];cb(msg.responseData);}}};"
            + "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady',false,false);"
            + "document.dispatchEvent(e);})();";

    private final Map<String, WVJBHandler> handlers = new HashMap<String, WVJBHandler>();
    /** Scheme and authority of the page the app loaded; only pages from there use the bridge. */
    private String bridgeOrigin;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public WVJBWebView(Context context) {
        this(context, null);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public WVJBWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new BridgeInterface(), INTERFACE_NAME);
    }

    public void registerHandler(String handlerName, WVJBHandler handler) {
        handlers.put(handlerName, handler);
    }

    @Override
    public void loadUrl(String url) {
        bridgeOrigin = originOf(url);
        super.loadUrl(url);
    }

    /** Whether the page at url comes from the origin that the app loaded. */
    boolean isBridgedPage(String url) {
        return url != null && originOf(url).equals(bridgeOrigin);
    }

    private static String originOf(String url) {
        Uri uri = Uri.parse(url);
        return uri.getScheme() + "://" + uri.getAuthority();
    }

    /** Installs the page side of the bridge in the loaded page. */
    void injectBridge() {
        evaluateJavascript(BRIDGE_JS, null);
    }

    /** Runs a message sent by the page: {handlerName, data, callbackId}. */
    void handleMessageFromPage(String json) {
        if (!isBridgedPage(getUrl())) {
            return;
        }
        JSONObject message;
        try {
            message = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        WVJBHandler handler = handlers.get(message.optString("handlerName"));
        if (handler == null) {
            return;
        }
        Object data = message.opt("data");
        if (data == JSONObject.NULL) {
            data = null;
        }
        final String callbackId = message.optString("callbackId", null);
        handler.request(data, new WVJBResponseCallback() {
            @Override
            public void callback(Object responseData) {
                if (callbackId != null) {
                    sendResponse(callbackId, responseData);
                }
            }
        });
    }

    private void sendResponse(String callbackId, Object responseData) {
        try {
            JSONObject response = new JSONObject();
            response.put("responseId", callbackId);
            response.put("responseData", responseData == null ? JSONObject.NULL : responseData);
            evaluateJavascript("WebViewJavascriptBridge._handleMessageFromJava(" + response + ");", null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Called by the page's script on the bridge thread; the work moves to the main thread. */
    class BridgeInterface {
        @JavascriptInterface
        public void send(final String json) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    handleMessageFromPage(json);
                }
            });
        }
    }
}
