/*
 * Lets the user ask to withdraw cash to the Alipay account saved in preferences. onCreate sets up
 * the views from the intent extras and fetches the withdrawal tip text. Submit asks for
 * confirmation, then sends the amount in fen to the refund endpoint. On success a result screen
 * opens with request code 20. When that screen returns RESULT_OK, this activity also reports
 * RESULT_OK and closes, so both screens leave together.
 */
package com.daldanex.ui.activity.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.daldanex.R;
import com.daldanex.base.BaseActivity;
import com.daldanex.bean.GoodsInit;
import com.daldanex.bean.TipsInfoBean;
import com.daldanex.http.RequestApi;
import com.daldanex.http.SimpleResultListener;
import com.daldanex.listener.OnDialogListener;
import com.daldanex.utils.Constant;
import com.daldanex.utils.PreferencesUtils;
import com.daldanex.utils.ToastUtils;
import com.daldanex.utils.Utils;
import com.daldanex.widget.OrderInfoDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 提现
 */
public class MyWithdrawCashActivity extends BaseActivity {

	@ViewInject(R.id.tv_title_center)
	private TextView tv_title_center;
	@ViewInject(R.id.iv_title_left)
	private ImageView iv_title_left;
	@ViewInject(R.id.et_withdraw_cash)
	private EditText et_withdraw_cash;
	@ViewInject(R.id.tv_alipay)
	private TextView tv_alipay;
	@ViewInject(R.id.btn_submit)
	private Button btn_submit;
	@ViewInject(R.id.tv_title_right)
	private TextView tv_title_right;
    @ViewInject(R.id.tv_withdraw_remind)
    private TextView tv_withdraw_remind;//提现提醒信息
    @ViewInject(R.id.ll_remind)
    private LinearLayout ll_remind;//提现提醒布局

	private String alipayAccount;
	private int money;
	private int withdrawal_limit;
	private OrderInfoDialog mInfoDialog;
	private Context mContext;
    /**
     * Sent as "tips_type" so the tips request returns the withdrawal tips.
     */
    private final static int TIP_TYPE_WITHDRAW =1;
    /**
     * Starts as an empty bean so the field is never null before the tips response arrives.
     */
    private TipsInfoBean mTipsInfo = new TipsInfoBean();//提现小贴士信息

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_withdraw_cash);
		ViewUtils.inject(this);
		mContext = this;
		initView();
        getWithDrawTips(TIP_TYPE_WITHDRAW);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate and again after each return from MyWalletActivity, which tapping the
		// account opens, so an account changed there shows up here.
		alipayAccount = PreferencesUtils.getString(MyWithdrawCashActivity.this, Constant.PrefrencesPt.USER_ALIPAY);
		if(!TextUtils.isEmpty(alipayAccount)) {
			tv_alipay.setText(alipayAccount);
		} else {
			tv_alipay.setHint(getResources().getString(R.string.no_alipay_account));
		}
	}

    /**
     * 得到提现小贴士信息
     * @param id 类型  提现：1
     */
    private void getWithDrawTips(int id) {
        try {
            TipsInfoBean model = new TipsInfoBean();
            Map<String,Object> data = new HashMap<String,Object>();
            data.put("tips_type",id);
            // Only the first returned tip is shown. An empty or null list leaves the reminder text
            // as the layout set it. Failures and exceptions are silent, while a server message
            // delivered through onSuccess(code, msg) is toasted.
            RequestApi.postCommon_List(this, Constant.URL.GOODS_GET_TIPS, data, new SimpleResultListener<List<TipsInfoBean>>() {
                @Override
                public void onSuccess(List<TipsInfoBean> obj) {
                    if (obj != null && obj.size() > 0) {
                        mTipsInfo = obj.get(0);
                        tv_withdraw_remind.setText(mTipsInfo.words);
                    }
                }

                @Override
                public void onFailure(String exception) {
                }

                @Override
                public void onException(String exception) {
                }

                @Override
                public void onSuccess(int code, String msg) {
                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtils.showTextToast(mContext, msg);
                    }
                }
            },model);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	private void initView() {
		try {
			tv_title_center.setText("提现");
			tv_title_right.setVisibility(View.VISIBLE);
			tv_title_right.setText("提现规则");
			// A missing "withdrawal_limit" extra defaults to 0, which disables submit below, so
			// the screen cannot submit without a limit from the caller.
			money = getIntent().getIntExtra("money", 0);
			withdrawal_limit = getIntent().getIntExtra("withdrawal_limit", 0);
			et_withdraw_cash.setHint("可提现金额为"+ Utils.fen2yuanpre(withdrawal_limit));
			if(withdrawal_limit == 0) {
				btn_submit.setEnabled(false);
			} else {
				btn_submit.setEnabled(true);
			}

			alipayAccount = PreferencesUtils.getString(MyWithdrawCashActivity.this, Constant.PrefrencesPt.USER_ALIPAY);
			if(!TextUtils.isEmpty(alipayAccount)) {
				tv_alipay.setText(alipayAccount);
			} else {
				tv_alipay.setHint(getResources().getString(R.string.no_alipay_account));
			}
			Utils.setOnEditTextListener(et_withdraw_cash);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Created outside the try so the dialog exists even if view setup throws, because the
		// submit handler always uses it.
		mInfoDialog = new OrderInfoDialog(mContext);
	}

	/**
	 * Four views share this handler, one case per id.
	 */
	@OnClick({R.id.iv_title_left,R.id.btn_submit,R.id.tv_alipay,R.id.tv_title_right})
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_title_left:
			finish();
			break;
			case R.id.tv_title_right:
				Intent mIntent = new Intent(this, WebActivity.class);
				mIntent.putExtra("title", "提现规则");
				mIntent.putExtra("url", Constant.getHostWx() + "html/appRules?rule_id=1");
				startActivity(mIntent);
				break;
		case R.id.btn_submit:
			// An empty or blank entry does nothing: no dialog and no request.
			String amount = et_withdraw_cash.getText().toString().trim();
			if(!TextUtils.isEmpty(amount)) {
				// Final so the confirm listener can capture the parsed amount.
				final double temp = Double.valueOf(amount);
				// The dialog is reused on every click. init and setOnDialogListener reset its text
				// and callback each time, so only the latest amount is sent on confirm.
				mInfoDialog.init("捎货提醒您","请确认提现至该支付宝账号:"+alipayAccount);
				mInfoDialog.setButtonText("取消","确定");
				mInfoDialog.setOnDialogListener(new OnDialogListener() {
					@Override
					public void dialog(Bundle bundle) {
						// 申请提现，金额以分为单位
						refund(Math.round(temp * 100) + "");
					}

					@Override
					public void cancel(String data) {
					}
				});
				mInfoDialog.show();
			}
			break;
		case R.id.tv_alipay: {
			Intent mIntent1 = new Intent(this, MyWalletActivity.class);
			startActivity(mIntent1);
		}
		break;
		}
	}

    /**
     * Takes the amount already converted to fen as a string.
     */
    private void refund(String money) {
        try {
            GoodsInit model = new GoodsInit();
            Map<String,Object> data = new HashMap<String,Object>();
            data.put("money",money);
            RequestApi.postCommon(this, Constant.URL.GOODS_MYBAG_REFUND, data, new SimpleResultListener<GoodsInit>() {
                @Override
                public void onSuccess(GoodsInit obj) {
                    // A success callback with a null body shows no toast and does not open the
                    // result screen.
                    if (obj != null) {
                        ToastUtils.showTextToast(mContext,
                                "申请提现成功");
                        Intent mIntent = new Intent(MyWithdrawCashActivity.this, MyWithdrawResultActivity.class);
                        // Request code 20 must match the check in onActivityResult, or this screen
                        // stays open after the withdrawal.
                        startActivityForResult(mIntent, 20);
                    }
                }

                @Override
                public void onFailure(String exception) {
                    ToastUtils.showTextToast(mContext, "申请提现失败");
                }

                @Override
                public void onException(String exception) {
                    ToastUtils.showTextToast(mContext, "申请提现失败");
                }

                @Override
                public void onSuccess(int code, String msg) {
                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtils.showTextToast(mContext, msg);
                    }
                }
            },model);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// MyWithdrawResultActivity returns RESULT_OK on every exit, so a completed withdrawal
		// passes RESULT_OK back to whoever opened this screen.
		if(requestCode == 20 && resultCode == RESULT_OK) {
			MyWithdrawCashActivity.this.setResult(RESULT_OK);
			MyWithdrawCashActivity.this.finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
