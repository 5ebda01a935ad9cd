/*
 * A full-width bottom dialog shares a web-page link to WeChat, either to a chat or to the
 * timeline, through the WeChat SDK. The constructor registers the API client and wires the close
 * icon and the two share views. Callers set the title, description, page URL and an optional
 * thumbnail through the setters before the user taps, because shareToWeXin reads those fields only
 * when a share is chosen. Each share tap builds a WXMediaMessage that wraps a WXWebpageObject,
 * attaches a thumbnail, sends a SendMessageToWX request and then dismisses the dialog.
 */
package com.daldanex.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lidroid.xutils.util.LogUtils;
import com.daldanex.R;
import com.daldanex.utils.ImageUtils;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WxShareDialog extends Dialog implements android.view.View.OnClickListener {

    private Context mContext;

    private ImageView iv_close;
    private LinearLayout ll_weixin_message,ll_weixin_timeline;
    /**
     * Scene flags passed to shareToWeXin. Any value other than WX_TIMELINE is sent as a chat
     * share.
     */
    private final int WX_TIMELINE = 1;
    private final int WX_SESSION = 0;

    /**
     * Created in the constructor before the views are wired, so it is already set when a share tap
     * calls sendReq.
     */
    private IWXAPI wx_api;
    private String wx_title;
    private String wx_description;
    private String wx_imageUrl;
    private String wx_webPageUrl;
    private Bitmap wx_thumb;

    public WxShareDialog(Context context) {
        super(context, R.style.custom_dialog);
        mContext = context;
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setWindowAnimations(R.style.Theme_Dialog_inout);
        setContentView(R.layout.dialog_share);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        Point size = new Point();
        getWindow().getWindowManager().getDefaultDisplay().getSize(size);
        int width = size.x;
        int height = size.y;
        lp.width = width;
        lp.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(lp);

        RegistWxAPI(mContext);

        initView();
    }

    private void initView(){
        ll_weixin_message = (LinearLayout) findViewById(R.id.wexin_message);
        ll_weixin_timeline = (LinearLayout) findViewById(R.id.wexin_timeline);
        iv_close = (ImageView) findViewById(R.id.iv_close);

        ll_weixin_message.setOnClickListener(this);
        ll_weixin_timeline.setOnClickListener(this);
        iv_close.setOnClickListener(this);
    }

    @Override
    public void onClick(View v){
        // Both share branches send the request and then dismiss at once; the dialog does not wait
        // for WeChat's answer.
        switch (v.getId()){
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.wexin_message:
                shareToWeXin(mContext,WX_SESSION);
                dismiss();
                break;
            case R.id.wexin_timeline:
                shareToWeXin(mContext,WX_TIMELINE);
                dismiss();
                break;
        }
    }

    public void setWxTitle(String title){
        wx_title = title;
    }

    public void setWxWebPageUrl(String webPageUrl){
        wx_webPageUrl = webPageUrl;
    }

    public void setWxImageUrl(String imageUrl){
        wx_imageUrl = imageUrl;
    }

    public void setWxDescription(String description){
        wx_description = description;
    }

    /**
     * If no thumbnail has been set when a share is chosen, shareToWeXin uses the bundled logo256
     * drawable instead.
     */
    public void setWxThumb(Bitmap thumb){
        wx_thumb = thumb;
    }

    private void RegistWxAPI(Context context){
        //注册微信API
        wx_api = WXAPIFactory.createWXAPI(context, "WX_APP_ID_PLACEHOLDER", true);
        // Registers with the same id that was used to create the client.
        wx_api.registerApp("WX_APP_ID_PLACEHOLDER");
    }

    //生成唯一的请求标识
    private String buildTransaction(final String type) {
        // The type prefix is joined to the current epoch milliseconds, so "webpage" at 12345 ms
        // gives "webpage12345", and a null type gives "12345". Two calls within the same
        // millisecond produce the same id.
        return (type == null) ? String.valueOf(System.currentTimeMillis())
                : type + System.currentTimeMillis();
    }

    private void shareToWeXin(Context context,int flag){
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = wx_webPageUrl;
        LogUtils.e(webpage.webpageUrl);
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.mediaObject = webpage;

        msg.description = wx_description;
        msg.title = wx_title;
        // A null thumbnail falls back to logo256. Either bitmap is converted to bytes by
        // ImageUtils.Bitmap2Bytes for thumbData.
        if (wx_thumb == null){
            Bitmap thumbBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo256);
            msg.thumbData = ImageUtils.Bitmap2Bytes(thumbBmp);
        }else {
            msg.thumbData = ImageUtils.Bitmap2Bytes(wx_thumb);
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;

        // WX_TIMELINE selects the timeline scene. WX_SESSION, and any other flag, selects a chat.
        if (flag == WX_TIMELINE) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        }
        // The request is handed to WeChat and no result is read here.
        wx_api.sendReq(req);

    }

}
