/*
 * WeChat payment results that the SDK delivers to this activity become a toast plus navigation.
 * onCreate and onNewIntent both pass the intent to api.handleIntent, which calls onResp; only
 * pay-type responses are acted on. The shared Constants.orderFlag chooses the flow. With "1", the
 * activity opens MyOrderActivity with a type code. With "2", it only shows a toast and finishes.
 * With any other value, it uses the amount, order id and form fields stored on TGApplication to
 * open RepayResultActivity, or, if the payment ran in a WebView, it only shows a toast. Flags "1"
 * and "2" are reset to "0" once handled, so a later response with no new flag takes the third
 * path.
 */
package com.daldanex.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.daldanex.TGApplication;
import com.daldanex.ui.activity.cash.RepayResultActivity;
import com.daldanex.ui.activity.order.OrderPayActivity;
import com.daldanex.ui.activity.shopping.MyOrderActivity;
import com.daldanex.ui.activity.shopping.http.Constants;
import com.daldanex.ui.activity.shopping.tools.CommonUtil;
import com.daldanex.utils.ToastUtils;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付结果回调接口，此类名称和路径不能更改。
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Created in onCreate and reused by onNewIntent.
     */
    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The app id comes from TGApplication, so it must be available before WeChat returns here.
        api = WXAPIFactory.createWXAPI(this, TGApplication.getInstance().getWeixinAppid());

        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the newest delivery instead of the one that
        // first created the activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    /**
     * Requests that start in WeChat are ignored; only responses are handled.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Responses of any other type fall through with no toast, navigation or finish.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            System.out.println("---->>> code: " + resp.errCode + " : " + resp.errStr + " :"
                    + resp.openId + " : " + resp.transaction + ":" + resp.getType());

            // In this flow every result resets orderFlag to "0", opens MyOrderActivity, finishes,
            // sets isSwitch to "3" and calls CommonUtil.removeActivity. The "type" extra depends
            // on errCode: -4 gives "0", -2 gives "1", 0 gives "2", and any other code gives "0".
            if (Constants.orderFlag.equals("1")) {
                switch (resp.errCode) {
                    case -4:
                        if (Constants.orderFlag.equals("1")) {
                            Constants.orderFlag = "0";
                            ToastUtils.showTextToast(WXPayEntryActivity.this, "被拒绝");
                            Intent intent = new Intent();
                            intent.putExtra("type", "0");
                            intent.setClass(WXPayEntryActivity.this, MyOrderActivity.class);
                            startActivity(intent);
                            finish();
                            Constants.isSwitch = "3";
                            CommonUtil.removeActivity();
                        }
                        break;
                    // For example, errCode -2 shows "取消" and opens MyOrderActivity with type "1".
                    case -2:
                        if (Constants.orderFlag.equals("1")) {
                            Constants.orderFlag = "0";
                            ToastUtils.showTextToast(WXPayEntryActivity.this, "取消");
                            Intent intent = new Intent();
                            intent.putExtra("type", "1");
                            intent.setClass(WXPayEntryActivity.this, MyOrderActivity.class);
                            startActivity(intent);
                            finish();
                            Constants.isSwitch = "3";
                            CommonUtil.removeActivity();
                        }
                        break;
                    case 0:
                        if (Constants.orderFlag.equals("1")) {
                            Constants.orderFlag = "0";
                            ToastUtils.showTextToast(WXPayEntryActivity.this, "支付成功");
                            Intent intent = new Intent();
                            intent.putExtra("type", "2");
                            intent.setClass(WXPayEntryActivity.this, MyOrderActivity.class);
                            startActivity(intent);
                            finish();
                            Constants.isSwitch = "3";
                            CommonUtil.removeActivity();
                        }
                        break;
                    default:
                        if (Constants.orderFlag.equals("1")) {
                            Constants.orderFlag = "0";
                            ToastUtils.showTextToast(WXPayEntryActivity.this, "失败");
                            Intent intent = new Intent();
                            intent.putExtra("type", "0");
                            intent.setClass(WXPayEntryActivity.this, MyOrderActivity.class);
                            startActivity(intent);
                            finish();
                            Constants.isSwitch = "3";
                            CommonUtil.removeActivity();
                        }
                        break;
                }
            } else if (Constants.orderFlag.equals("2")) {
                switch (resp.errCode) {
                    case -4:
                        if (Constants.orderFlag.equals("2")) {
                            Constants.orderFlag = "0";
                            ToastUtils.showTextToast(WXPayEntryActivity.this, "被拒绝");
                            finish();
                            CommonUtil.removeActivity();
                        }
                        break;
                    case -2:
                        if (Constants.orderFlag.equals("2")) {
                            Constants.orderFlag = "0";
                            ToastUtils.showTextToast(WXPayEntryActivity.this, "取消");
                            finish();
                        }
                        break;
                    case 0:
                        if (Constants.orderFlag.equals("2")) {
                            Constants.orderFlag = "0";
                            ToastUtils.showTextToast(WXPayEntryActivity.this, "支付成功");
                            finish();
                            CommonUtil.removeActivity();
                        }
                        break;
                    default:
                        if (Constants.orderFlag.equals("2")) {
                            Constants.orderFlag = "0";
                            ToastUtils.showTextToast(WXPayEntryActivity.this, "失败");
                            finish();
                            CommonUtil.removeActivity();
                        }
                        break;
                }
            } else {
                // This flag tells whether the payment was started from a WebView; when it is
                // false, a result screen is shown.
                boolean bPayInWebView = TGApplication.getInstance().getWeixinPayInWebView();
                if (!bPayInWebView) {
                    if (resp.errCode == 0) {
                        // 微信支付成功
                        Intent mIntent = new Intent(WXPayEntryActivity.this,
                                RepayResultActivity.class);
                        // Amount, order id and form flags are read from TGApplication fields, so
                        // the screen that started the payment must fill them in before paying.
                        mIntent.putExtra("money",
                                TGApplication.getInstance().getWeixinPayAmount());
                        mIntent.putExtra("success", true);
                        mIntent.putExtra("create_order",
                                TGApplication.getInstance().weixinPayForm);
                        mIntent.putExtra("orderid", TGApplication.getInstance().weixinPayOrderId);
                        // order_kind is added only when weixinPayForm is true, and the same flag
                        // is passed as create_order.
                        if (TGApplication.getInstance().weixinPayForm){
                            mIntent.putExtra("order_kind", TGApplication.getInstance().weiXinPayOrderKind);
                        }
                        // Request code 11. The activity finishes right after launching the result
                        // screen.
                        startActivityForResult(mIntent, 11);

                        // The payment screen is closed so that going back from the result screen
                        // does not return to it.
                        TGApplication.getInstance().finishActivity(OrderPayActivity.class);
                        ToastUtils.showTextToast(WXPayEntryActivity.this, "支付成功");
                        finish();
                    } else {
                        // 微信支付失败
                        System.out.println("获取到的微信支付失败的code" + resp.errCode);
                        // The failure branch sends the same extras as the success branch, except
                        // that "success" is false.
                        Intent mIntent = new Intent(WXPayEntryActivity.this,
                                RepayResultActivity.class);
                        mIntent.putExtra("money",
                                TGApplication.getInstance().getWeixinPayAmount());
                        mIntent.putExtra("success", false);
                        mIntent.putExtra("orderid", TGApplication.getInstance().weixinPayOrderId);
                        mIntent.putExtra("create_order",
                                TGApplication.getInstance().weixinPayForm);
                        if (TGApplication.getInstance().weixinPayForm){
                            mIntent.putExtra("order_kind", TGApplication.getInstance().weiXinPayOrderKind);
                        }
                        startActivityForResult(mIntent, 11);

                        TGApplication.getInstance().finishActivity(OrderPayActivity.class);
                        ToastUtils.showTextToast(WXPayEntryActivity.this, "支付失败");
                        finish();
                    }
                } else {
                    // Clearing the flag sends the next response down the result-screen path,
                    // unless orderFlag is "1" or "2".
                    TGApplication.getInstance().setWeixinPayInWebView(false);
                    if (resp.errCode == 0) {
                        ToastUtils.showTextToast(WXPayEntryActivity.this, "支付成功");
                        finish();
                    } else {
                        ToastUtils.showTextToast(WXPayEntryActivity.this, "支付失败");
                        finish();
                    }
                }
            }
        }
    }
}
