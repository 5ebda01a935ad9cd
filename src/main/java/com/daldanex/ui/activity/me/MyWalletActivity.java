/*
 * Wallet screen. On create it posts an empty parameter map to the wallet info URL and, on a
 * non-null reply, keeps the Wallet and shows the total, frozen and available amounts converted
 * from fen. The coupon, transaction detail and withdraw links act only once that Wallet has
 * loaded. Withdraw and recharge are started for a result, and the wallet is reloaded when they
 * return RESULT_OK; recharge also needs a "look" flag. The Alipay row opens an edit screen whose
 * returned value is saved to preferences and displayed. A loading dialog is shown for each
 * request, and every callback closes it.
 */
package com.daldanex.ui.activity.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.daldanex.R;
import com.daldanex.base.BaseActivity;
import com.daldanex.bean.Wallet;
import com.daldanex.http.RequestApi;
import com.daldanex.http.SimpleResultListener;
import com.daldanex.ui.activity.cash.CouponActivity;
import com.daldanex.ui.activity.cash.RepayActivity;
import com.daldanex.ui.activity.cash.TranslateDetailActivity;
import com.daldanex.ui.activity.order.MyCreditActivity;
import com.daldanex.utils.Constant;
import com.daldanex.utils.PreferencesUtils;
import com.daldanex.utils.ToastUtils;
import com.daldanex.utils.Utils;
import com.daldanex.widget.TextLeftRight;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * 钱包详情页
 *
 */
public class MyWalletActivity extends BaseActivity {
	/**
	 * Null until the first successful load; the click handler checks it before opening the coupon,
	 * detail and withdraw screens.
	 */
	private Wallet mWallet;
	/** 充值请求码 **/
	private static final int MYWALLET_REQUEST_CODE_RECHARGE = 10;
	/** 提现请求码 **/
	private static final int MYWALLET_REQUEST_CODE_WITHDRAW = 12;
	/**
	 * Serves both as the request code and as the "id" extra sent to the edit screen, so
	 * onActivityResult can recognise the Alipay edit.
	 */
	private static final int _PERSON_LIST_ALIPAY = 6;
	@ViewInject(R.id.iv_title_left)
	private ImageView iv_title_left;
	@ViewInject(R.id.tlr_wallet_credit)
	private TextLeftRight tlr_wallet_credit;
	@ViewInject(R.id.tlr_my_coupon)
	private TextLeftRight tlr_my_coupon;
	@ViewInject(R.id.tlr_alipay)
	private TextLeftRight tlr_alipay;
	@ViewInject(R.id.tlr_wallet_transaction_detail)
	private TextLeftRight tlr_wallet_transaction_detail;

	@ViewInject(R.id.tv_wallet_withdraw)
	private TextView tv_wallet_withdraw;// 提现
	@ViewInject(R.id.tv_wallet_recharge)
	private TextView tv_wallet_recharge;// 充值
	@ViewInject(R.id.tv_wallet_amount)
	private TextView tv_wallet_amount;// 总金额
	@ViewInject(R.id.tv_wallet_dongjie)
	private TextView tv_wallet_dongjie;// 冻结金额
	@ViewInject(R.id.tv_wallet_blance)
	private TextView tv_wallet_blance;// 可用余额
	@ViewInject(R.id.tv_wallet_cash)
	private TextView tv_wallet_cash;// 提现
	@ViewInject(R.id.tv_title_center)
	private TextView tv_title_center;
	private Context mContext;
	/**
	 * Last known Alipay account, read from preferences and updated after a successful edit; passed
	 * to the edit screen as its starting text.
	 */
	private String alipay_account = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_wallet);
		ViewUtils.inject(this);
		mContext = this;
		initView();
	}

	private void initView() {
		try {
			tv_title_center.setText("我的钱包");

			// load only starts the request; the labels set below appear first, and fillData
			// overwrites some of them when the reply arrives.
			load();
		} catch (Exception e) {
			e.printStackTrace();
		}
		tv_wallet_withdraw.setText("可提现金额");
		tlr_wallet_credit.setText("信用额度", "");
		tlr_my_coupon.setText("优惠券", "");
		// The empty default means an account that was never stored shows the "未设置" label.
		alipay_account = PreferencesUtils.getString(mContext, Constant.PrefrencesPt.USER_ALIPAY, "");
		if (!TextUtils.isEmpty(alipay_account)) {
			tlr_alipay.setText("支付宝账户", alipay_account);
		} else {
			tlr_alipay.setText("支付宝账号", "未设置");
		}
		tlr_my_coupon.showRightArraw();
		tlr_wallet_transaction_detail.setText("交易明细", "");
		tlr_wallet_transaction_detail.showRightArraw();
	}

	private void fillData(Wallet data) {

		// 金额单位为分，总金额 = 可用余额 + 冻结金额
		int balance = data.balance;
		int frozen = data.frozen;
		// Example: balance 1250 and frozen 300 give a total of 1550 fen, which is passed to
		// fen2yuan for display.
		int t = balance + frozen;
		tv_wallet_amount.setText(Utils.fen2yuan(t));
		tv_wallet_dongjie.setText(Utils.fen2yuan(data.frozen));
		tv_wallet_blance.setText(Utils.fen2yuan(data.balance));

		// The withdrawable amount is appended to the label with no separator.
		tv_wallet_withdraw.setText("可提现金额" + Utils.fen2yuan(data.withdrawal_limit));
		tlr_wallet_credit.setText("信用额度", "");
		tlr_my_coupon.setText("优惠券", "");
		tlr_my_coupon.showRightArraw();
		tlr_wallet_transaction_detail.setText("交易明细", "");
		tlr_wallet_transaction_detail.showRightArraw();
	}

	@OnClick({ R.id.tlr_my_coupon, R.id.tlr_wallet_transaction_detail, R.id.tlr_alipay, R.id.tlr_wallet_credit,
			R.id.tlr_my_coupon, R.id.iv_title_left, R.id.tv_wallet_recharge, R.id.tv_wallet_cash })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_left:
			finish();
			break;
		case R.id.tlr_wallet_credit:// 我的信用额度
			Intent mIntent = new Intent();
			mIntent.setClass(mContext, MyCreditActivity.class);
			// Hands the Wallet field to the credit screen as an extra.
			mIntent.putExtra("wallet_credit", mWallet);
			startActivity(mIntent);
			break;
		case R.id.tlr_my_coupon:
			if (mWallet != null) {
				startActivityByCalss(CouponActivity.class);
			}
			break;
		case R.id.tlr_alipay:
			startModifyUser(_PERSON_LIST_ALIPAY, alipay_account, "支付宝账户");
			break;
		case R.id.tlr_wallet_transaction_detail:// 交易明细
			if (mWallet != null) {
				startActivityByCalss(TranslateDetailActivity.class);
			}
			break;
		case R.id.tv_wallet_cash:
			if (mWallet != null) {
				Intent cashIntent = new Intent(MyWalletActivity.this, MyWithdrawCashActivity.class);
				// Both amounts are passed in fen, exactly as received from the server.
				cashIntent.putExtra("money", mWallet.balance);
				cashIntent.putExtra("withdrawal_limit", mWallet.withdrawal_limit);
				startActivityForResult(cashIntent, MYWALLET_REQUEST_CODE_WITHDRAW);
			}
			break;
		case R.id.tv_wallet_recharge:
			Intent payIntent = new Intent(MyWalletActivity.this, RepayActivity.class);
			startActivityForResult(payIntent, MYWALLET_REQUEST_CODE_RECHARGE);
			break;

		default:
			break;
		}
	}

	private void startModifyUser(int id, String desc, String title) {
		Intent mIntent = new Intent(mContext, MePersonalUpdateActivity.class);
		mIntent.putExtra("id", id);
		mIntent.putExtra("desc", desc);
		mIntent.putExtra("title", title);
		// Because the id is also the request code, the result comes back under
		// _PERSON_LIST_ALIPAY.
		startActivityForResult(mIntent, id);
	}

	private void load() {
		try {
			ToastUtils.showLoadingDialog(mContext);
			Map<String, Object> paramMap = new HashMap<String, Object>();
			RequestApi.postCommon(this, Constant.URL.GOODS_MYBAG_INFO, paramMap,
					new SimpleResultListener<Wallet>() {
						@Override
						public void onSuccess(Wallet obj) throws JSONException {
							ToastUtils.cancelLoadingDialog();
							// A null reply leaves mWallet unset, so the guarded links stay
							// inactive.
							if (obj != null) {
								mWallet = obj;
								fillData(obj);
							}
							Gson g = new Gson();
							System.out.println("钱包数据success11111111111111" + g.toJson(obj));
						}

						@Override
						public void onSuccess(int code, String msg) {
							ToastUtils.cancelLoadingDialog();
							System.out.println("钱包数据success" + msg);
							if (!TextUtils.isEmpty(msg)) {
								ToastUtils.showTextToast(mContext, msg);
							}
						}

						@Override
						public void onFailure(String obj) {
							ToastUtils.cancelLoadingDialog();
							ToastUtils.showTextToast(mContext, obj);
							System.out.println("钱包数据failure" + obj);
						}

						@Override
						public void onException(String exception) {
							ToastUtils.cancelLoadingDialog();
							ToastUtils.showTextToast(mContext, exception);
							System.out.println("钱包数据exception" + exception);
						}

					}, new Wallet());
		} catch (Exception e) {
			// Errors thrown while sending close the dialog and show the generic server error
			// string.
			ToastUtils.cancelLoadingDialog();
			ToastUtils.showTextToast(mContext, getResources().getString(R.string.server_http_error));
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == MYWALLET_REQUEST_CODE_RECHARGE && resultCode == RESULT_OK && data != null) {
			// Recharge reloads only when the result carries "look" set to true; a missing flag
			// counts as false.
			if (data.getBooleanExtra("look", false)) {
				load();
			}
		}
		if (requestCode == MYWALLET_REQUEST_CODE_WITHDRAW && resultCode == RESULT_OK) {
			// Withdraw reloads on any OK result, whether or not it carries data.
			load();
		}
		if (requestCode == _PERSON_LIST_ALIPAY && resultCode == RESULT_OK) {
			// A missing intent or result extra leaves the stored account unchanged; an empty
			// string is still saved and then shows as unset.
			if (data == null || data.getStringExtra("result") == null) {
				return;
			}
			String result = data.getStringExtra("result");
			PreferencesUtils.putString(mContext, Constant.PrefrencesPt.USER_ALIPAY, result);
			alipay_account = result;
			if (!TextUtils.isEmpty(alipay_account)) {
				tlr_alipay.setText("支付宝账号", alipay_account + "");
			} else {
				tlr_alipay.setText("支付宝账号", "未设置");
			}
		}
		// Passes the result on to the base class after the wallet's own request codes are handled.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
