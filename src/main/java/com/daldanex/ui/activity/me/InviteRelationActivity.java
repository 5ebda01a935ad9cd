/*
 * Shows the signed-in user's invited users as a paged pull-to-refresh list, and lets the user send
 * a recharge reminder to a WeChat friend from any row whose reward_status is 2. The base list
 * class is configured through the set… overrides, and paging runs through the shared paramMap. The
 * "from" cursor in that map is reset on refresh and advanced to the last row's rel_id on
 * load-more. At creation the activity registers with the WeChat SDK and fetches the share title
 * and description. A bottom share dialog is built lazily on the first qualifying click and reused
 * afterwards, and sending a share dismisses it.
 */
package com.daldanex.ui.activity.me;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.daldanex.R;
import com.daldanex.adapter.InviteRelationDetailAdapter;
import com.daldanex.base.PtrListViewActivity;
import com.daldanex.bean.InviteRelationDetail;
import com.daldanex.bean.WxShareInfoBean;
import com.daldanex.http.RequestApi;
import com.daldanex.http.SimpleResultListener;
import com.daldanex.utils.Constant;
import com.daldanex.utils.ImageUtils;
import com.daldanex.utils.ToastUtils;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 邀请的用户
 * Invite Relation Detail Activity
 */

public class InviteRelationActivity extends PtrListViewActivity<InviteRelationDetail> {

    /**
     * One parameter map is shared by every list request and changed in place, so keys set once
     * (such as invite_type) stay in it for all later loads.
     */
    private Map<String, Object> paramMap = new HashMap<String, Object>();
    private String beanName = "com.daldanex.bean.InviteRelationDetail";
    private Context mContext;
    private String strRequestUrl = Constant.URL.GOODS_INVITE_RELATIONS;
    private int layoutId = R.layout.activity_common_ptr_listview;
    private String mStrUserId;
    @ViewInject(R.id.wexin_timeline)
    private LinearLayout wexin_timeline;
    @ViewInject(R.id.wexin_message)
    private LinearLayout wexin_message;
    private IWXAPI wx_api;

    /**
     * Only WX_TIMELINE is compared in shareToWeXin; any other target value, WX_SESSION included,
     * is sent as a friend-chat share.
     */
    private final int WX_TIMELINE = 1;//微信朋友圈
    private final int WX_SESSION = 0;//微信好友
    /**
     * Stays null until the first click on a row with reward_status 2; after that the same dialog
     * is shown again.
     */
    private Dialog mDlgShare;
    @ViewInject(R.id.iv_close)
    private ImageView iv_close;
    /**
     * Sent as share_type in getWxShareInfo to choose which share texts the server returns.
     */
    private final int WXREMIND_SHARE_INFO = 2;//微信的分享的参数信息

    @Override
    protected int setContentViewId() {
        return layoutId;
    }

    @Override
    protected String setActivityTitle() {
        return getResources().getString(com.daldanex.R.string.invite_relation_detail);
    }

    @Override
    protected String setRequestUrl() {
        return strRequestUrl;
    }

    @Override
    protected String setBeanName() {
        return beanName;
    }

    @Override
    protected String getFooterViewEmpty1() {
        return "";
    }

    @Override
    protected String getFooterViewEmpty2() {
        return "";
    }

    @Override
    protected int getFootViewIconResId() {
        return 0;
    }

    @Override
    protected View.OnClickListener setOnFooterViewClickListener() {
        return null;
    }

    @Override
    protected void onListCreate(Bundle savedInstanceState) {
        // invite_type is set only here; refresh and load-more change just from, last and size.
        paramMap.put("invite_type", 1);
        paramMap.put("from", 0);
        paramMap.put("last", 0);
        paramMap.put("size", 10);
        mContext = this;
        loadData(true, paramMap);

        initView();

        RegistWxAPI();

        // Share texts arrive asynchronously. Until they do, mRemindShareInfo is the empty bean
        // created with the field, so an early share sends its default title and description.
        getWxShareInfo(WXREMIND_SHARE_INFO);

    }

    private void initView() {
    }

    @Override
    protected void RefreshBeginHandler() {
        // Resets the cursor to 0 and repeats the first-load request, so the list starts again from
        // the newest page.
        paramMap.put("from", 0);
        paramMap.put("last", 0);
        paramMap.put("size", 10);
        loadData(true, paramMap);
    }

    @Override
    protected void setDataStatus() {
    }

    @Override
    protected void OnLoadMoreHandler() {
        // The cursor is the rel_id of the last loaded row, which needs at least one row in mDatas.
        // For example, a last row with rel_id 57 makes the next request from=57, size=10.
        paramMap.put("from", mDatas.get(mDatas.size() - 1).rel_id);
        paramMap.put("size", 10);
        paramMap.put("last", 0);
        loadData(false, paramMap);
    }

    @Override
    protected AdapterView.OnItemClickListener setOnItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions are one ahead of mDatas indexes, so position 1 reads mDatas index
                // 0.
                int realPos = position - 1;
                // Rows with any other reward_status ignore the click.
                if (mDatas.get(realPos).reward_status == 2) {
                    if (mDlgShare != null) {
                        mDlgShare.show();
                    } else {
                        createShareDialog();
                        mDlgShare.show();
                    }
                }
            }
        };
    }

    @Override
    protected AdapterView.OnItemLongClickListener setOnItemLongClickListener() {
        return null;
    }

    private InviteRelationDetailAdapter inviteRelationDetailAdapter;

    @Override
    protected BaseAdapter setAdapter() {
        inviteRelationDetailAdapter = new InviteRelationDetailAdapter(this, mDatas);
        return inviteRelationDetailAdapter;
    }


    /**
     * Both ids belong to views in the dialog layout. They are bound by ViewUtils.inject in
     * createShareDialog, so these cases fire only after the dialog exists. The timeline button is
     * not handled here.
     */
    @OnClick({R.id.iv_close,R.id.wexin_message})
    public void onClick(View v){
        switch (v.getId()) {
            case R.id.wexin_message:
                shareToWeXin(WX_SESSION);
                break;
            case R.id.iv_close:
                mDlgShare.dismiss();
                break;

        }
    }


    /**
     * 注册到微信
     */
    private void RegistWxAPI() {
        // Registration must happen before shareToWeXin calls sendReq on wx_api.
        wx_api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        wx_api.registerApp("YOUR_WX_APP_ID");
    }

    /**
     * 发送微信消息到好友、朋友圈
     * WX_SESSION : 微信好友
     */
    private void shareToWeXin(int targetType) {
        WXWebpageObject webpage = new WXWebpageObject();
        // Both share targets link to the same recharge page under the WeChat host.
        webpage.webpageUrl = Constant.getHostWx() + "wallet/recharge";
        LogUtils.e(webpage.webpageUrl);
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.mediaObject = webpage;
        msg.description = mRemindShareInfo.description;
        msg.title = mRemindShareInfo.title;
        // 设置缩略图
        Bitmap thumb = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.logo256);
        // If the bundled logo cannot be decoded, a toast is shown, nothing is sent and the dialog
        // stays open.
        if (null == thumb) {
            Toast.makeText(this, "图片不能为空", Toast.LENGTH_SHORT).show();
        } else {
            // 图片转为字节数组
            msg.thumbData = ImageUtils.Bitmap2Bytes(thumb);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The id is "webpage" followed by the current millisecond count, so two taps in
            // different milliseconds get different ids.
            req.transaction = buildTransaction("webpage"); // transaction字段用于唯一标识一个请求
            req.message = msg;
            if (targetType == WX_TIMELINE) {
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
            } else {
                req.scene = SendMessageToWX.Req.WXSceneSession;
            }
            wx_api.sendReq(req);

            // The dialog closes as soon as the request is handed to WeChat; the outcome of the
            // share is not awaited here.
            mDlgShare.dismiss();
        }
    }

    private String buildTransaction(final String type) {
        // A null type gives only the millisecond count, with no prefix.
        return (type == null) ? String.valueOf(System.currentTimeMillis())
                : type + System.currentTimeMillis();
    }

    /**
     * 创建分享Dialog
     */
    private void createShareDialog() {
        View myLayout = View.inflate(this, R.layout.dialog_share,
                null);
        mDlgShare = new Dialog(this, R.style.custom_dialog);

        mDlgShare.setContentView(myLayout);
        // Binds this activity's annotated fields and @OnClick handler to views inside the dialog
        // layout, which is what makes onClick react to the dialog's buttons.
        ViewUtils.inject(this, myLayout);
        mDlgShare.setCanceledOnTouchOutside(true);
        wexin_timeline = (LinearLayout) myLayout.findViewById(R.id.wexin_timeline);
        // The timeline option is hidden, so the dialog offers only the friend-chat share.
        wexin_timeline.setVisibility(View.GONE);

        TextView tv_title = (TextView) myLayout.findViewById(R.id.tv_title);
        tv_title.setText("提醒充值");

        // The dialog is stretched to the full screen width and pinned to the bottom edge; the
        // screen height is read but not applied.
        WindowManager.LayoutParams lp = mDlgShare.getWindow().getAttributes();
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        int width = size.x;
        int height = size.y;
        lp.width = width; // 设置宽度
        lp.gravity = Gravity.BOTTOM;
        mDlgShare.getWindow().setAttributes(lp);
    }

    // 微信分享参数
    private WxShareInfoBean mRemindShareInfo = new WxShareInfoBean();

    /**
     * 各平台分享参数获取
     */
    public void getWxShareInfo(int ShareType) {

        try {
            Map<String, Object> maps = new HashMap<String, Object>();
            maps.put("share_type", ShareType);
            RequestApi.<WxShareInfoBean>postCommon_List(this,
                    Constant.URL.GOODS_GET_WXSHAREINFO, maps,
                    new SimpleResultListener<List<WxShareInfoBean>>() {

                        public void onSuccess(List<WxShareInfoBean> obj) {

                            // 返回的数据
                            if (obj != null && obj.size() > 0) {
                                // Only the first returned item is kept. A null or empty list
                                // leaves the previous share info in place.
                                mRemindShareInfo = obj.get(0);
                            }

                        }

                        public void onSuccess(int code, String Msg) {

                            // Code-and-message replies show a toast only when the message is
                            // non-empty.
                            if (!TextUtils.isEmpty(Msg)) {
                                ToastUtils.showTextToast(mContext, Msg);
                            }

                        }

                        /**
                         * 请求失败
                         *
                         * @param result
                         */
                        public void onFailure(String result) {
                            ToastUtils.showTextToast(mContext, result);
                        }

                        public void onException(String ex) {
                            ToastUtils.showTextToast(mContext, ex);
                        }
                    }, new WxShareInfoBean());
        } catch (Exception e) {

            // Errors raised while building or posting the request are only printed, and the share
            // texts keep their current values.
            e.printStackTrace();
        }

    }
}
