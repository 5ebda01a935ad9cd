/*
 * Lets the user pay an added thanks fee on an existing order, optionally offsetting it with
 * account balance. onCreate injects the views, then initView reads the from, order_id and tip_fee
 * extras and calls tipFeeprePay, which asks the server for the amount, the balance and which
 * channels are switched off, and fills the screen. Toggling a channel or the balance switch
 * re-runs showMoney, which recomputes the payable part and enables or disables the submit button.
 * Submitting calls pay, which sends the chosen channel and balance flag. A signed reply hands off
 * to the Alipay or WeChat SDK; an unsigned one is treated as settled by balance and opens
 * TipFeePayResultActivity.
 */
package com.daldanex.ui.activity.order;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.daldanex.R;
import com.daldanex.TGApplication;
import com.daldanex.base.BaseActivity;
import com.daldanex.bean.OrderPrePay;
import com.daldanex.bean.Pay;
import com.daldanex.http.RequestApi;
import com.daldanex.http.SimpleResultListener;
import com.daldanex.pay.alipay.AlipayUtil;
import com.daldanex.ui.activity.me.MyCombinedOrderDetailActivity;
import com.daldanex.ui.activity.me.MyOrderDetailActivity;
import com.daldanex.utils.CommonUtils;
import com.daldanex.utils.Constant;
import com.daldanex.utils.ToastUtils;
import com.daldanex.utils.Utils;
import com.daldanex.view.TextArrawView;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * 订单追加小费支付
 */
public class TipFeePayActivity extends BaseActivity {
	@ViewInject(R.id.iv_title_left)
	private ImageView iv_title_left;
	@ViewInject(R.id.tv_title_center)
	private TextView tv_title_center;
	@ViewInject(R.id.btn_submit)
	private Button btn_submit;		//支付
	@ViewInject(R.id.tv_no_paymethod)
	private TextView tv_no_paymethod;		//无支付方式
	@ViewInject(R.id.rl_repay_alipay)
	private RelativeLayout rl_repay_alipay;
	@ViewInject(R.id.rl_repay_wechat)
	private RelativeLayout rl_repay_wechat;
	@ViewInject(R.id.cb_repay_alipay_check)
	private CheckBox cb_repay_alipay_check;
	@ViewInject(R.id.cb_repay_wechat_check)
	private CheckBox cb_repay_wechat_check;
	@ViewInject(R.id.iv_repay_alipay_icon)
	private ImageView iv_repay_alipay_icon;
	@ViewInject(R.id.iv_repay_wechat_icon)
	private ImageView iv_repay_wechat_icon;
	@ViewInject(R.id.tav_account_amount)
	private TextArrawView tav_account_amount;
	@ViewInject(R.id.tav_tip_fee)
	private TextArrawView tav_tip_fee;
	@ViewInject(R.id.tav_real_fee)
	private TextArrawView tav_real_fee;
	@ViewInject(R.id.tv_tipfee_pay_info)
	private TextView tv_tipfee_pay_info;
	@ViewInject(R.id.ll_pay_method)
	private LinearLayout ll_pay_method;

	/**
	 * Holds the from extra; only the value OrderDetail changes behaviour, making submit close both
	 * order detail screens before paying.
	 */
	private String FromActivity;

	/**
	 * Created lazily by showConfirmDialog and reused afterwards; it is reset to null only when the
	 * user chooses to pay later.
	 */
	private AlertDialog confirmDialog;//弹框

	/**
	 * pay() maps this to the server channel code: 1 sends payment 6, 2 sends payment 5, and
	 * anything else sends 1. It is set by the channel checkboxes and by the default selection in
	 * tipFeeprePay.
	 */
	private int defaultCheck = 0;//默认选中项     1:支付宝  2:微信 
	/**
	 * Set from the pre-pay reply, where a switch value of 1 means the channel is closed; both
	 * flags being true blocks payment whenever something is left to pay.
	 */
	private boolean bAliPayClosed = false;//支付宝渠道是否关闭
	private boolean bWxPayClosed = false;//微信渠道是否关闭

	private IWXAPI api;

	private String order_id;
	/**
	 * Amount left to pay through a channel after balance; recomputed only in showMoney and never
	 * left negative.
	 */
	private int realPayFee = 0;
	private boolean isUseYuE = true;
	private Double canUseMoney = 0.0;
	/**
	 * Balance available for this order, taken from the pre-pay reply.
	 */
	private int orderBalance = 0;
	/**
	 * Starts from the tip_fee extra, or 0 if it is absent, and is replaced by the server's amount
	 * once pre-pay succeeds; pay() sends this value.
	 */
	private int tipAmount = 0; //追加的小费

	/**
	 * Part of the tip covered by balance, shown with a minus sign: a tip of 500 against a balance
	 * of 300 gives 300, and against 800 gives 500.
	 */
	private int showYuE = 0; //用于显示余额折扣的金额 

	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tipfee_pay);
		ViewUtils.inject(this);
		mContext = this;
		initView();
	}

	/**
	 * Back does not leave directly; it asks through the same dialog as the title back button.
	 */
	@Override
	public void onBackPressed() {
		// 弹出提示框
		showConfirmDialog();
	}

	@OnClick({ R.id.iv_title_left, R.id.btn_submit ,
		R.id.rl_repay_alipay, R.id.cb_repay_alipay_check,
		R.id.rl_repay_wechat, R.id.cb_repay_wechat_check,
		R.id.tav_account_amount})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_left:
			showConfirmDialog();
			break;
		case R.id.btn_submit:
			// isFastDoubleClick stops a quick second tap from sending a duplicate payment request.
			if (!CommonUtils.isFastDoubleClick()) {
				//从详情界面进入时关闭详情界面
				if("OrderDetail".equals(FromActivity))
				{	
					TGApplication.getInstance().finishActivity(MyOrderDetailActivity.class);
					TGApplication.getInstance().finishActivity(MyCombinedOrderDetailActivity.class);
				}
				pay();
			}
			break;
		case R.id.rl_repay_alipay:
		case R.id.cb_repay_alipay_check:
			// Checking one channel clears the other, so at most one box is checked. Clicking a box
			// that is already checked unchecks it and leaves defaultCheck unchanged.
			if(!cb_repay_alipay_check.isChecked())
			{
				cb_repay_alipay_check.setChecked(true);
				cb_repay_wechat_check.setChecked(false);
				defaultCheck= 1;
				showMoney();
			}
			else
			{
				cb_repay_alipay_check.setChecked(false);
				showMoney();
			}
			break;
		case R.id.rl_repay_wechat:
		case R.id.cb_repay_wechat_check:
			if(!cb_repay_wechat_check.isChecked())
			{
				cb_repay_wechat_check.setChecked(true);
				cb_repay_alipay_check.setChecked(false);
				defaultCheck= 2;
				showMoney();
			}
			else
			{
				cb_repay_wechat_check.setChecked(false);
				showMoney();
			}
			break;
		// Flips the balance switch and its icon, then recomputes the amounts so the payable figure
		// follows.
		case R.id.tav_account_amount:	//账户余额开关
			if (isUseYuE) {
				tav_account_amount.setCheckDrawable(R.drawable.unchecked, -1);
				isUseYuE = false;
			} else {
				tav_account_amount.setCheckDrawable(R.drawable.checked, -1);
				isUseYuE = true;
			}
			showMoney();
			break;

		default:
			break;
		}
	}

	/**
	 * 显示弹框
	 */
	private void showConfirmDialog() {
		// The first call builds the dialog from dt_dialog; later calls re-show the same instance.
		if (confirmDialog == null) {
			confirmDialog = new AlertDialog.Builder(this).create();
			confirmDialog.show();

			View view = LayoutInflater.from(this).inflate(R.layout.dt_dialog,
					null);
			confirmDialog.getWindow().setContentView(view);

			TextView tv_message = (TextView) view
					.findViewById(R.id.tv_dialog_content);

			Button btn_pay_now = (Button) view
					.findViewById(R.id.ll_image_confirm);//立即支付
			Button btn_pay_later = (Button) view
					.findViewById(R.id.ll_image_cancel);//稍后支付

			tv_message.setText("感谢费未追加,您可以稍候在\"我的订单\"中查看并支付");
			btn_pay_now.setText(getResources().getString(R.string.order_pay_now));
			btn_pay_later.setText(getResources().getString(
					R.string.order_pay_later));
			// Pay later drops the dialog and closes the screen without paying.
			btn_pay_later.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmDialog.dismiss();
					confirmDialog = null;
					finish();
				}
			});
			// Pay now only dismisses the dialog and keeps the instance, so a later back press
			// shows it again.
			btn_pay_now.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmDialog.dismiss();
				}
			});
		} else {
			confirmDialog.show();
		}
	}

	/**
	 * 根据用户选择,格式化被选中的余额和需要支付的金额
	 */
	private void showMoney() {
		//用户使用余额
		if (isUseYuE) {
			// With balance on, the tip is offset by the balance. A tip of 500 with a balance of
			// 300 leaves 200 to pay and shows 300 deducted. With a balance of 800 the result is
			// -300, so the deduction is capped at 500 and the payable amount at 0.
			realPayFee = tipAmount - orderBalance;
			if (realPayFee <= 0) { //小费全部抵扣余额
				showYuE = tipAmount;
				realPayFee = 0;
			} else {
				showYuE = orderBalance;
			}
		} else {
			//用户不使用余额
			realPayFee = tipAmount;
			showYuE = 0;
		}
		tav_account_amount.setText(null, "-¥" + Utils.fen2yuan(showYuE));
		tav_real_fee.setText(null, Utils.fen2yuanpre(realPayFee));
		//需要付钱,则看判断用户选择的支付方式
		if (realPayFee > 0) {
			if (bAliPayClosed && bWxPayClosed) {	
				btn_submit.setEnabled(false); //支付按钮设置灰色
				ll_pay_method.setVisibility(View.GONE);
				tv_no_paymethod.setVisibility(View.VISIBLE);
				tv_no_paymethod.setText("支付渠道故障，暂不能支付，请稍后再试");
			} else {
				//支付宝关闭,微信未关闭
				if (bAliPayClosed && !bWxPayClosed) {
					if(!cb_repay_wechat_check.isChecked()) {
						tv_no_paymethod.setVisibility(View.VISIBLE);
						tv_no_paymethod.setText("请选择支付方式完成付款");
						btn_submit.setEnabled(false);
					} else {
						tv_no_paymethod.setVisibility(View.GONE);
						btn_submit.setEnabled(true);
					}
				}

				//支付宝未关闭,微信关闭
				if (bWxPayClosed && !bAliPayClosed) {
					if(!cb_repay_alipay_check.isChecked()) {
						tv_no_paymethod.setVisibility(View.VISIBLE);
						tv_no_paymethod.setText("请选择支付方式完成付款");
						btn_submit.setEnabled(false);
					} else {
						tv_no_paymethod.setVisibility(View.GONE);
						btn_submit.setEnabled(true);
					}
				}
				//支付宝和微信都未关闭
				if (!bAliPayClosed && !bWxPayClosed) {
					if(!cb_repay_alipay_check.isChecked() &&
							!cb_repay_wechat_check.isChecked()) {
						tv_no_paymethod.setVisibility(View.VISIBLE);
						tv_no_paymethod.setText("请选择支付方式完成付款");
						btn_submit.setEnabled(false);
					} else {
						tv_no_paymethod.setVisibility(View.GONE);
						btn_submit.setEnabled(true);
					}
				}
			}
		} else  {
			if (!bAliPayClosed && !bWxPayClosed) {
				if(!cb_repay_alipay_check.isChecked())
					;
				if(!cb_repay_wechat_check.isChecked())
					;
			}
			// Nothing is owed, so submit is allowed with no channel selected; pay() then sends
			// payment 1 unless defaultCheck was set earlier.
			btn_submit.setEnabled(true);
			tv_no_paymethod.setVisibility(View.GONE);
		}
	}

	/**
	 * 初始化界面并获取相应的数据
	 */
	private void initView()
	{
		try { 
			//UI相关
			tv_title_center.setVisibility(View.VISIBLE);
			tv_title_center.setText("订单支付");

			// Extras read here are from, order_id and tip_fee.
			FromActivity = getIntent().getStringExtra("from");
			order_id = getIntent().getStringExtra("order_id");
			tipAmount = getIntent().getIntExtra("tip_fee", 0);
			//显示运单号
			tv_tipfee_pay_info.setText("运单号："+Utils.orderNumberFromat(order_id) + "增加感谢费用");

			//默认账户余额开关打开
			tav_account_amount.setCheckDrawable(R.drawable.checked, -1);

			//默认不选中支付方式
			cb_repay_alipay_check.setChecked(false);
			// Both channels start unchecked; tipFeeprePay may pre-select one when balance falls
			// short.
			cb_repay_wechat_check.setChecked(false);

			// The amounts, channel rows and button state are filled in only when the pre-pay reply
			// arrives.
			tipFeeprePay();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 追加支付接口
	 */
	private void pay() {
		try {
			Map<String, Object> data = new HashMap<String, Object>();
			ToastUtils.showLoadingDialog(mContext, false);

			// These channel codes are sent to the server, and the reply's pay field is compared
			// against the same 6 and 5 to pick the SDK.
			if (defaultCheck == 1) {
				//支付宝APP
				data.put("payment", "6");
			} else if (defaultCheck == 2) {
				//微信支付
				data.put("payment", "5");
			} else {
				//默认
				data.put("payment", "1");
			}
			data.put("orderid", order_id);
			data.put("tip_amount", tipAmount);
			// ON asks the server to use account balance, matching the deduction that showMoney
			// displays.
			if (isUseYuE) {
				data.put("balance", "ON");
			} else {
				data.put("balance", "OFF");
			}

			RequestApi.postCommon(this, Constant.URL.GOODS_APPEND_TIPFEE_PAY, data, new SimpleResultListener<Pay>() {

				@Override
				public void onSuccess(Pay obj) {
					if (obj != null) {
						// A non-null sign means a third-party payment is required; a null sign is
						// taken to mean balance covered the tip.
						if (obj.query.sign != null) {
							if ("6".equals(obj.pay)) {
								//使用alipay sdk支付页面。
								AlipayUtil alipayUtil=new AlipayUtil(TipFeePayActivity.this, obj, true, 0);
								alipayUtil.pay();
							} else if ("5".equals(obj.pay)) {
								// 去微信支付
								weixinPay(obj);
								
							}
							
						} else {
							// 使用余额支付完成，直接提示支付成功
							ToastUtils.showTextToast(TipFeePayActivity.this, "支付成功");
							//跳转支付成功页面
							Intent mIntent = new Intent(TipFeePayActivity.this, TipFeePayResultActivity.class);
							mIntent.putExtra("money", ""+tipAmount);
							mIntent.putExtra("orderid", obj.id);
							mIntent.putExtra("create_order", true);
							mIntent.putExtra("success", true);
							// Request code 11 lets onActivityResult close this screen when the
							// result page returns RESULT_OK.
							startActivityForResult(mIntent, 11);
						}
					}
					// The loading dialog is cancelled after dispatch on every onSuccess path,
					// including a null reply.
					ToastUtils.cancelLoadingDialog();
				}

				@Override
				public void onFailure(String msg) {
					ToastUtils.cancelLoadingDialog();
					ToastUtils.showTextToast(mContext, "支付请求失败,请稍候再试");
				}

				@Override
				public void onSuccess(int code, String msg) {
					ToastUtils.cancelLoadingDialog();
					ToastUtils.showTextToast(mContext, "提交支付异常,请稍候再试");
				}

				@Override
				public void onException(String exception) {
					ToastUtils.cancelLoadingDialog();
					ToastUtils.showTextToast(mContext, "网络异常,请稍候再试");
				}
			}, new Pay());
		} catch (Exception e) {
			ToastUtils.cancelLoadingDialog();
			ToastUtils.showTextToast(mContext, "网络异常,请稍候再试");
			e.printStackTrace();
		}
	}


	/**
	 * 追加付款的预支付
	 */
	public void tipFeeprePay() {
		try {
			Map<String,Object> data = new HashMap<String,Object>();
			data.put("orderid", order_id);
			data.put("tip_amount", tipAmount);

			RequestApi.postCommon(this, Constant.URL.GOODS_APPEND_TIPFEE_PREPAY, data, new SimpleResultListener<OrderPrePay>() {

				@Override
				public void onSuccess(OrderPrePay obj) {
					if(obj!=null) {
						// The server's amount replaces the local tip, so the later balance
						// arithmetic and pay() both use it.
						tav_tip_fee.setText(null,""+Utils.fen2yuanpre(obj.amount));
						orderBalance = obj.balance;
						tipAmount = obj.amount;

						//绑定支付渠道
						if(obj.pay_switch.app_alipay==1){	//支付宝
							bAliPayClosed=true;
							rl_repay_alipay.setVisibility(View.GONE);
						} else  {
							bAliPayClosed=false;
							rl_repay_alipay.setVisibility(View.VISIBLE);
							ll_pay_method.setVisibility(View.VISIBLE);
						}

						if(obj.pay_switch.app_wxpay==1){	//微信
							bWxPayClosed=true;
							rl_repay_wechat.setVisibility(View.GONE);
						}  else {
							bWxPayClosed=false;
							rl_repay_wechat.setVisibility(View.VISIBLE);
							ll_pay_method.setVisibility(View.VISIBLE);
						}

						if (bAliPayClosed && bWxPayClosed) {
							ll_pay_method.setVisibility(View.GONE);
							defaultCheck = 0;
						} else {
							ll_pay_method.setVisibility(View.VISIBLE);
							tv_no_paymethod.setVisibility(View.GONE);
						}

						//账户余额不小于小费
						if (orderBalance >= tipAmount) {
							tav_account_amount.setText(null, "-" + Utils.fen2yuanpre(obj.amount));
							tav_real_fee.setText(null, Utils.fen2yuanpre(0));
							if (bAliPayClosed && bWxPayClosed) {
								tv_no_paymethod.setVisibility(View.GONE);
							} else {
								tv_no_paymethod.setVisibility(View.GONE);
							}
							//余额不抵扣全部订单金额时
						} else {	
							// Balance falls short, so the shortfall is shown as payable and the
							// first open channel is pre-checked, Alipay before WeChat, so submit
							// can proceed at once.
							tav_account_amount.setText(null, "-" + Utils
									.fen2yuanpre(obj.balance));					
							tav_real_fee.setText(null, Utils.fen2yuanpre(tipAmount - orderBalance));
							//支付渠道都关闭
							if (bAliPayClosed && bWxPayClosed) {
								tv_no_paymethod.setVisibility(View.VISIBLE);
								tv_no_paymethod.setText("支付渠道故障，暂不能支付，请稍后再试");
								btn_submit.setEnabled(false); //支付按钮设置灰色
							} else {
								tv_no_paymethod.setVisibility(View.GONE);
								//设置支付渠道默认选中
								btn_submit.setEnabled(true);
								if(!bAliPayClosed){
									cb_repay_alipay_check.setChecked(true);
									defaultCheck = 1;
								}else if(!bWxPayClosed){
									cb_repay_wechat_check.setChecked(true);
									defaultCheck = 2;
								}
							}
						}
					}
				}

				@Override
				public void onSuccess(int code, String msg) {
					// A server-side rejection is shown only when it carries a message. Transport
					// failures disable the pay button and show a notice.
					if (!TextUtils.isEmpty(msg)) {
						ToastUtils.showTextToast(mContext, msg);
					}
				}

				@Override
				public void onFailure(String obj) {
					// Without the pre-pay reply the amounts and channels are unknown, so submit is
					// disabled.
					btn_submit.setEnabled(false);
					ToastUtils.showTextToast(mContext, "网络异常,请稍候再试");
				}

				@Override
				public void onException(String exception) {
					btn_submit.setEnabled(false);
					ToastUtils.showTextToast(mContext, "网络异常,请稍候再试");
				}
			}, new OrderPrePay());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result page sets RESULT_OK on every exit, so returning from it closes this screen
		// too.
		if(requestCode==11 && resultCode==RESULT_OK)	{
			finish();
			
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	/**
	 * 微信支付
	 * @param pay
	 */
	private void weixinPay(Pay pay) {
	
		// The app id comes from the pay reply.
		api = WXAPIFactory.createWXAPI(this, pay.query.appid);

		api.registerApp(pay.query.appid);
		
		// The app id, amount, order id and weixinPayForm flag are stored on TGApplication before
		// the install checks, so they are set even when the method returns early.
		TGApplication.getInstance().setWeixinAppid(pay.query.appid);
		TGApplication.getInstance().setWeixinPayAmount(""+tipAmount);
		TGApplication.getInstance().weixinPayForm = true;
		TGApplication.getInstance().weixinPayOrderId = pay.id;
		
		if (!api.isWXAppInstalled()) {
			ToastUtils.showTextToast(this,"没有安装微信");
			return;
		}else if (!api.isWXAppSupportAPI()) {
			ToastUtils.showTextToast(this,"当前版本不支持支付功能");
			return;
		}
		
		// Each PayReq field is copied from the server's query block, with package2 filling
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
