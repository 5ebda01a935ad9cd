/*
 * Lets the user top up a balance through one of two payment channels. onCreate injects views,
 * stores this instance in the static activity field, and fires two independent requests: one fills
 * the reminder text from the first tip of type 2, and the other hides closed channels and picks
 * the checked one. Submitting validates the typed amount, disables the button and posts a recharge
 * request. Its reply goes to AlipayUtil or, through weixinPay, to the WeChat SDK, depending on the
 * channel chosen at submit time. refreshFinish returns RESULT_OK with "look" set to true and
 * closes the screen.
 */
package com.daldanex.ui.activity.cash;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.daldanex.R;
import com.daldanex.TGApplication;
import com.daldanex.base.BaseActivity;
import com.daldanex.bean.Pay;
import com.daldanex.bean.PayChannelInfo;
import com.daldanex.bean.TipsInfoBean;
import com.daldanex.http.RequestApi;
import com.daldanex.http.SimpleResultListener;
import com.daldanex.pay.alipay.AlipayUtil;
import com.daldanex.utils.CommonUtils;
import com.daldanex.utils.Constant;
import com.daldanex.utils.ToastUtils;
import com.daldanex.utils.Utils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @function: 充值界面
 * 
 */
public class RepayActivity extends BaseActivity {
	@ViewInject(R.id.iv_title_left)
	private ImageView iv_title_left;
	@ViewInject(R.id.tv_left_text)
	private TextView tv_left_text;
	@ViewInject(R.id.tv_title_center)
	private TextView tv_title_center;
	@ViewInject(R.id.tv_title_right)
	private TextView tv_title_right;

	@ViewInject(R.id.btn_submit)
	private Button btn_submit;
	@ViewInject(R.id.et_withdraw_cash)
	private EditText et_withdraw_cash;

	@ViewInject(R.id.iv_repay_alipay_check)
	private ImageView iv_repay_alipay_check;
	@ViewInject(R.id.iv_repay_alipay_icon)
	private ImageView iv_repay_alipay_icon;
	@ViewInject(R.id.iv_repay_wechat_check)
	private ImageView iv_repay_wechat_check;
	@ViewInject(R.id.iv_repay_wechat_icon)
	private ImageView iv_repay_wechat_icon;

	@ViewInject(R.id.rl_repay_alipay)
	private RelativeLayout rl_repay_alipay;
	@ViewInject(R.id.rl_repay_wechat)
	private RelativeLayout rl_repay_wechat;

	@ViewInject(R.id.tv_select_paychannel)
	private TextView tv_select_paychannel;
	@ViewInject(R.id.tv_no_paychannel)
	private TextView tv_no_paychanel;
	@ViewInject(R.id.tv_repay_remind)
	private TextView tv_repay_remind;

	private Context context;
	// 设置默认选择 1-支付宝
	private int defaultCheck = 1;
	/**
	 * Set from the channel-info reply: true when the server reports that channel with the value 1;
	 * when both are true, submitting is disabled.
	 */
	private boolean bAliPayClosed = false;
	private boolean bWxPayClosed = false;

	/**
	 * Set in onCreate and cleared in onDestroy only if it still points here, so an older instance
	 * being destroyed does not unset a newer one.
	 */
	public static RepayActivity activity;
	private IWXAPI api;

	private TipsInfoBean mTipsInfo = new TipsInfoBean();
	private final static int TIP_TYPE_RECHARGE = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repay);
		ViewUtils.inject(this);
		context = this;
		activity = this;

		getWithDrawTips(TIP_TYPE_RECHARGE);
		initView();
		loadPayChannel();

	}

	/**
	 * The listed ids are attached to this method by ViewUtils.inject; only ids matched in the
	 * switch below have any effect.
	 */
	@OnClick({ 2131559155, 2131559158, 2131558840, 2131558656, 2131559279 })
	public void onClick(View v) {
		String money;
		switch (v.getId()) {
		case R.id.iv_title_left:
			finish();
			break;
		case R.id.btn_submit:
			LogUtils.e("submit button clicked");
			// When CommonUtils reports a fast double click, the tap is ignored entirely.
			if (!CommonUtils.isFastDoubleClick()) {
				money = et_withdraw_cash.getText().toString().trim();
				// Checks run in this order: a trailing dot such as "12." is rejected first, then
				// an empty field, then any amount that parses to 0 or less, such as "0.00".
				if (money.endsWith(".")) {
					ToastUtils.showTextToast(this, "输入金额不合法");
					return;
				}
				if (money.length() == 0) {
					ToastUtils.showTextToast(this, "请输入金额");
					return;
				}
				if (Double.valueOf(money) <= 0) {
					ToastUtils.showTextToast(this, "输入金额不合法");
					return;
				}
				// Each callback of the recharge request enables the button again.
				btn_submit.setEnabled(false);
				pay(money);
			}
			break;
		// 支付宝
		case R.id.rl_repay_alipay:
			if (defaultCheck == 2) {
				// 如果用户之前选择的是微信
				defaultCheck = 1;
				iv_repay_alipay_check.setImageResource(R.drawable.checked);
				iv_repay_wechat_check.setImageResource(R.drawable.unchecked);
			}
			break;
		// 微信
		case R.id.rl_repay_wechat:
			if (defaultCheck == 1) {
				// 如果用户之前选择的是支付宝
				defaultCheck = 2;
				iv_repay_alipay_check.setImageResource(R.drawable.unchecked);
				iv_repay_wechat_check.setImageResource(R.drawable.checked);
			}
			break;
		default:
			break;
		}
	}

	private void getWithDrawTips(int id) {
		try {
			Map<String, Object> data = new HashMap<String, Object>();
			// tips_type is the value passed in, 2 from onCreate; only the first tip in the reply
			// is shown.
			data.put("tips_type", id);
			RequestApi.postCommon_List(this, Constant.URL.GOODS_GET_TIPS, data,
					new SimpleResultListener<List<TipsInfoBean>>() {

						@Override
						public void onSuccess(List<TipsInfoBean> obj) {
							if (obj != null && obj.size() > 0) {
								mTipsInfo = obj.get(0);
								tv_repay_remind.setText(mTipsInfo.words);
							}
						}

						@Override
						public void onSuccess(int code, String msg) {
							if (!TextUtils.isEmpty(msg)) {
								ToastUtils.showTextToast(context, msg);
							}
						}

						@Override
						public void onFailure(String obj) {
						}

						@Override
						public void onException(String exception) {

						}
					}, new TipsInfoBean());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		try {
			tv_title_center.setText("充值");
			Utils.setOnEditTextListener(et_withdraw_cash);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadPayChannel() {
		try {
			Map<String, Object> data = new HashMap<String, Object>();
			// Sent with an empty parameter map.
			RequestApi.postCommon(this, Constant.URL.GOODS_COMMON_PAYCHANNELINFO, data,
					new SimpleResultListener<PayChannelInfo>() {
						@Override
						public void onSuccess(PayChannelInfo obj) {
							if (obj != null) {
								// A value of 1 hides that channel's row; any other value shows it.
								if (obj.app_alipay == 1) {
									bAliPayClosed = true;
									rl_repay_alipay.setVisibility(View.GONE);
								} else {
									bAliPayClosed = false;
									rl_repay_alipay.setVisibility(View.VISIBLE);
								}
								if (obj.app_wxpay == 1) {
									bWxPayClosed = true;
									rl_repay_wechat.setVisibility(View.GONE);
								} else {
									bWxPayClosed = false;
									rl_repay_wechat.setVisibility(View.VISIBLE);
								}
								if (bAliPayClosed && bWxPayClosed) {
									tv_no_paychanel
											.setVisibility(View.VISIBLE);
									tv_no_paychanel.setText("支付渠道故障，暂不能支付，请稍后再试");
									btn_submit.setEnabled(false);
								} else {
									tv_no_paychanel.setVisibility(View.GONE);
									btn_submit.setEnabled(true);
									// Alipay is preferred when open, and WeChat is checked only
									// when Alipay is closed. With both closed, defaultCheck keeps
									// its last value, but the submit button is disabled.
									if (!bAliPayClosed) {
										defaultCheck = 1;
										iv_repay_alipay_check
												.setImageResource(R.drawable.checked);
										iv_repay_wechat_check
												.setImageResource(R.drawable.unchecked);
									} else if (!bWxPayClosed) {
										iv_repay_alipay_check
												.setImageResource(R.drawable.unchecked);
										iv_repay_wechat_check
												.setImageResource(R.drawable.checked);
										defaultCheck = 2;
									}
								}
								// The prompt to choose a channel appears only when both are open;
								// nothing here hides it again.
								if (!bAliPayClosed && !bWxPayClosed) {
									tv_select_paychannel.setVisibility(View.VISIBLE);
								}
							}
						}

						@Override
						public void onSuccess(int code, String msg) {
							if (!TextUtils.isEmpty(msg)) {
								ToastUtils.showTextToast(context, msg);
							}
						}

						@Override
						public void onFailure(String obj) {
						}

						@Override
						public void onException(String exception) {
						}
					}, new PayChannelInfo());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void pay(final String money) {
		try {
			ToastUtils.showLoadingDialog(context, false);
			// Copied into a final local for the callback, because defaultCheck can change while
			// the request is in flight.
			final int payChannel = defaultCheck;
			Map<String, Object> data = new HashMap<String, Object>();
			// Channel 1 sends payment "6" and channel 2 sends "5"; defaultCheck is only ever set
			// to 1 or 2 in this class, so one branch always applies.
			if (defaultCheck == 1) {
				data.put("payment", "6");
			} else if (defaultCheck == 2) {
				data.put("payment", "5");
			}
			// The amount is sent multiplied by 100, rounded to whole cents, as a Double. For
			// example, "12.5" is sent as 1250.0.
			data.put("money", (double) Math.round(Double.valueOf(money) * 100));
			RequestApi.postCommon(this, Constant.URL.GOODS_MYBAG_RECHARGE, data,
					new SimpleResultListener<Pay>() {
						@Override
						public void onSuccess(Pay obj) {
							// The payment SDK is invoked only when the reply carries a query
							// object; either way the button is re-enabled and the loading dialog
							// is closed.
							if (obj != null) {
								if (obj != null && obj.query != null) {
									// The channel is the one selected when the request was
									// sent.
									if (payChannel == 1) {
										AlipayUtil alipayUtil = new AlipayUtil(
												RepayActivity.this, obj, false,
												0);
										alipayUtil.pay();
									} else if (payChannel == 2) {
										// For WeChat, the typed amount string and a false
										// weixinPayForm flag are stored on the application
										// instance before the SDK request is sent.
										TGApplication
												.getInstance()
												.setWeixinPayAmount(money);
										TGApplication.getInstance().weixinPayForm = false;
										weixinPay(obj);
									}
								}
							}
							btn_submit.setEnabled(true);
							ToastUtils.cancelLoadingDialog();
						}

						@Override
						public void onFailure(String msg) {
							ToastUtils.cancelLoadingDialog();
							btn_submit.setEnabled(true);
							ToastUtils.showTextToast(context, "支付请求失败,请稍候再试");
						}

						// Code/message replies show the server message as a toast; failure and
						// exception replies show fixed texts.
						@Override
						public void onSuccess(int code, String msg) {
							btn_submit.setEnabled(true);
							ToastUtils.cancelLoadingDialog();
							ToastUtils.showTextToast(context, msg);
						}

						@Override
						public void onException(String exception) {
							btn_submit.setEnabled(true);
							ToastUtils.cancelLoadingDialog();
							ToastUtils.showTextToast(context, "网络异常,请稍候再试");
						}
					}, new Pay());
		} catch (Exception e) {
			ToastUtils.cancelLoadingDialog();
			ToastUtils.showTextToast(context, "网络异常,请稍候再试");
			e.printStackTrace();
		}
	}

	/**
	 * Public, and reachable from elsewhere through the static activity field.
	 */
	public void refreshFinish() {
		Intent mIntent = new Intent();
		mIntent.putExtra("look", true);
		setResult(RESULT_OK, mIntent);
		finish();
	}

	@Override
	protected void onDestroy() {
		if (activity == this) {
			activity = null;
		}
		super.onDestroy();
	}

	private void weixinPay(Pay pay) {
		// 判断当前版本是否支持接口支付
		api = WXAPIFactory.createWXAPI(context, pay.query.appid);
		api.registerApp(pay.query.appid);
		TGApplication.getInstance().setWeixinAppid(pay.query.appid);// 保存APPID
		if (!api.isWXAppInstalled()) {
			ToastUtils.showTextToast(context, "没有安装微信");
			return;
		} else if (!api.isWXAppSupportAPI()) {
			ToastUtils.showTextToast(context, "当前版本不支持支付功能");
			return;
		} else {
			// Every PayReq field is copied from the reply's query object, with package2 filling
			// packageValue.
			PayReq req = new PayReq();
			req.appId = pay.query.appid;
			req.partnerId = pay.query.partnerid;
			req.prepayId = pay.query.prepayid;
			req.nonceStr = pay.query.noncestr;
			req.timeStamp = pay.query.timestamp;
			req.packageValue = pay.query.package2;
			req.sign = pay.query.sign;
			api.sendReq(req);
		}
	}
}
