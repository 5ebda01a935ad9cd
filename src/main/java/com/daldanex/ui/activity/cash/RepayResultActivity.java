/*
 * Shows the result of either an order payment or an account top-up, picked by the "create_order"
 * intent extra, while the "success" extra picks the text, icon and button labels. onCreate binds
 * the annotated views with xUtils and then calls initView, which reads the extras into fields and
 * fills the screen. Every click and the back key go through onClick, which uses those same fields
 * to reopen payment, open order details, or just close. initView must run before any click,
 * because onClick depends on the fields it sets.
 */
package com.daldanex.ui.activity.cash;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.daldanex.R;
import com.daldanex.base.BaseActivity;
import com.daldanex.ui.activity.me.MyBangBanOrderDetailActivity;
import com.daldanex.ui.activity.me.MyOrderDetailActivity;
import com.daldanex.ui.activity.order.OrderPayActivity;
import com.daldanex.utils.Utils;

public class RepayResultActivity extends BaseActivity {

	private static final boolean RESULT_SCUSSES = true;
	private static final boolean RESULT_FAILED = false;
	@ViewInject(R.id.iv_repay_result)
	private ImageView iv_repay_result;
	@ViewInject(R.id.btn_left)
	private Button btn_left;
	@ViewInject(R.id.btn_right)
	private Button btn_right;
	@ViewInject(R.id.tv_repay_info)
	private TextView tv_repay_info;
	private boolean pay_result;

	@ViewInject(R.id.tv_title_center)
	private TextView tv_title_center;
	@ViewInject(R.id.iv_title_left)
	private ImageView iv_title_left;
	/**
	 * Mode flag: true means an order was paid, false means a top-up; initView sets it and onClick
	 * reads it.
	 */
	private boolean create_order;
	private String orderid;

	/**
	 * Passed on to the payment and detail screens; the value 10 sends "view details" to
	 * MyBangBanOrderDetailActivity.
	 */
	private int mIntOrderKind;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repay_result);
		ViewUtils.inject(this);
		initView();
	}

	@Override
	public void onBackPressed() {
		// The back key reuses the title-bar back logic, so a failed order payment leads back to
		// OrderPayActivity instead of only closing.
		onClick(iv_title_left);
	}

	@OnClick({ R.id.iv_title_left, R.id.btn_left, R.id.btn_right })
	public void onClick(View v) {
		Intent mIntent;
		switch (v.getId()) {
		case R.id.iv_title_left:
			if (create_order) {
				// RESULT_OK is set in both order branches so the calling screen is told this flow
				// ended.
				if (pay_result) {
					// 支付成功，直接返回
					setResult(RESULT_OK);
					finish();
				} else {
					mIntent = new Intent(this, OrderPayActivity.class);
					mIntent.putExtra("order_id", orderid);
					mIntent.putExtra("order_kind", mIntOrderKind);
					startActivity(mIntent);
					setResult(RESULT_OK);
					finish();
				}
			} else {
				finish();
			}
			break;
		case R.id.btn_left:
			// In order mode this button is hidden after a successful payment and labelled "重新支付"
			// after a failure, so this branch reopens payment with the same order id and kind.
			if (create_order) {
				mIntent = new Intent(this, OrderPayActivity.class);
				mIntent.putExtra("order_id", orderid);
				mIntent.putExtra("order_kind", mIntOrderKind);
				startActivity(mIntent);
				setResult(RESULT_OK);
				finish();
			} else {
				finish();
			}
			break;
		case R.id.btn_right:
			if (create_order) {
				// 我的的 订单详情
				if (mIntOrderKind == 10){
					mIntent = new Intent(this, MyBangBanOrderDetailActivity.class);
					mIntent.putExtra("order_kind", 10);
				}else{
					mIntent = new Intent(this, MyOrderDetailActivity.class);
				}
				mIntent.putExtra("id", orderid);
				startActivity(mIntent);
				setResult(RESULT_OK);
				finish();
			} else {
				// In top-up mode, refreshFinish is called on the RepayActivity instance held in
				// its static field, but only when that field is set, before returning RESULT_OK.
				if (RepayActivity.activity != null) {
					RepayActivity.activity.refreshFinish();
				}
				setResult(RESULT_OK);
				finish();				
			}
			break;

		default:
			break;
		}
	}

	private void initView() {
		try {
			// Defaults when an extra is missing: top-up mode, a failed result, and order kind 0.
			create_order = getIntent().getBooleanExtra("create_order", false);// false，就是从充值过来的
			orderid = getIntent().getStringExtra("orderid");
			pay_result = getIntent().getBooleanExtra("success", false);
			mIntOrderKind = getIntent().getIntExtra("order_kind", 0);
			
			if (create_order) {
				tv_title_center.setVisibility(View.VISIBLE);
				tv_title_center.setText("订单支付结果");
				if (pay_result) {
					// 支付成功
					btn_left.setVisibility(View.GONE);
					btn_right.setText("查看订单详情");
					// The order id goes through Utils.orderNumberFromat before it is put into the
					// message.
					tv_repay_info.setText("恭喜您！" + "订单"
							+ Utils.orderNumberFromat(orderid) + "支付成功，"
							+ "安心等待捎货人接单吧！");
					iv_repay_result.setImageDrawable(getResources()
							.getDrawable(R.drawable.repay_sucess));
				} else {
					// 支付失败
					btn_left.setVisibility(View.VISIBLE);
					btn_left.setText("重新支付");
					tv_repay_info.setText("很抱歉！" + "订单"
							+ Utils.orderNumberFromat(orderid) + "支付失败，请稍候重新支付！");
					btn_right.setText("查看订单详情");
					iv_repay_result.setImageDrawable(getResources()
							.getDrawable(R.drawable.repay_failed));
				}
			} else {
				tv_title_center.setVisibility(View.VISIBLE);
				tv_title_center.setText("充值结果");
				if (pay_result) {
					tv_repay_info.setText("恭喜您，"
							+ "成功充值"
							+ getIntent().getStringExtra("money")
							+ "元");
					btn_left.setText("继续充值");
					btn_right.setText("查看账户余额");
					iv_repay_result.setImageDrawable(getResources()
							.getDrawable(R.drawable.repay_sucess));
				} else {
					tv_repay_info.setText("很抱歉，充值失败,请稍候再试");
					// Only the top-up failure text gets this RGB colour; the order failure text
					// keeps the layout's colour.
					tv_repay_info.setTextColor(Color.rgb(254, 100, 47));
					btn_left.setText("重新充值");
					btn_right.setText("查看账户余额");
					iv_repay_result.setImageDrawable(getResources()
							.getDrawable(R.drawable.repay_failed));
				}
			}
		} catch (Exception e) {
			// Any exception here is only printed, so the screen may be left partly filled.
			e.printStackTrace();
		}
	}
}
