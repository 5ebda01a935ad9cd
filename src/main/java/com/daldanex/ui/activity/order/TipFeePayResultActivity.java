/*
 * Shows the outcome of a thanks-fee payment and routes the user onward. initView reads the orderid
 * and success extras and shows one of two layouts: a success message with only the order-detail
 * button, or a failure message that also offers a retry button. Every exit path sets RESULT_OK
 * before finishing, which TipFeePayActivity treats under request code 11 as the signal to close
 * itself.
 */
package com.daldanex.ui.activity.order;

import android.content.Intent;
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
import com.daldanex.ui.activity.me.MyOrderDetailActivity;
import com.daldanex.utils.Utils;

/**
 * 订单追加小费支付结果页面
 */
public class TipFeePayResultActivity extends BaseActivity {
	@ViewInject(R.id.iv_title_left)
	private ImageView iv_title_left;// 标题左侧按钮
	@ViewInject(R.id.tv_title_center)
	private TextView tv_title_center;// 标题
	@ViewInject(R.id.btn_left)
	private Button btn_left; // 重新支付
	@ViewInject(R.id.btn_right)
	private Button btn_right;
	@ViewInject(R.id.iv_repay_result)
	private ImageView iv_repay_result;
	@ViewInject(R.id.tv_repay_info)
	private TextView tv_repay_info;

	/**
	 * Compared against pay_result to choose the success branch.
	 */
	private static final boolean RESULT_SCUSSES = true;
	private boolean pay_result;
	private String orderid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repay_result);
		ViewUtils.inject(this);
		initView();
	}

	@Override
	public void onBackPressed() {
		// Back runs the same path as the title back button.
		onClick(iv_title_left);
	}

	@OnClick({ R.id.iv_title_left, R.id.btn_left, R.id.btn_right })
	public void onClick(View v) {
		Intent mIntent;
		switch (v.getId()) {
		case R.id.iv_title_left:
			// 判断用户选择的返回行为
			if (pay_result == RESULT_SCUSSES) {
				// 支付成功
				setResult(RESULT_OK);
				finish();
			} else {
				// 跳入再次支付页面
				mIntent = new Intent(TipFeePayResultActivity.this,
						TipFeePayActivity.class);
				mIntent.putExtra("order_id", orderid);
				startActivity(mIntent);
				setResult(RESULT_OK);
				finish();
			}
			break;
		case R.id.btn_left:// 重新支付
			mIntent = new Intent(TipFeePayResultActivity.this,
					TipFeePayActivity.class);
			mIntent.putExtra("order_id", orderid);
			startActivity(mIntent);
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.btn_right:// 查看订单详情
			mIntent = new Intent(TipFeePayResultActivity.this,
					MyOrderDetailActivity.class);
			// The detail screen receives the order under the id extra key.
			mIntent.putExtra("id", orderid);
			startActivity(mIntent);
			setResult(RESULT_OK);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 界面初始化
	 */
	private void initView() {
		try {
			orderid = getIntent().getStringExtra("orderid");
			// success defaults to false, so a launch without that extra shows the failure layout.
			pay_result = getIntent().getBooleanExtra("success", false);

			tv_title_center.setVisibility(View.VISIBLE);
			tv_title_center.setText("订单支付结果");
			/************* 结果 **************/
			if (pay_result == RESULT_SCUSSES) {
				btn_left.setVisibility(View.GONE);
				btn_right.setText("查看订单详情");
				tv_repay_info.setText("恭喜您！订单" + Utils.orderNumberFromat(orderid)
						+ "追加感谢费成功，安心等待揽货人接单吧！");
				iv_repay_result
						.setImageDrawable(getResources().getDrawable(R.drawable.repay_sucess));
			} else {
				// 支付失败
				btn_left.setVisibility(View.VISIBLE);
				btn_left.setText("重新支付");
				tv_repay_info.setText("很抱歉！订单" + Utils.orderNumberFromat(orderid)
						+ "追加感谢费失败，请稍候重新支付！");
				btn_right.setText("查看订单详情");
				iv_repay_result.setImageDrawable(getResources().getDrawable(
						R.drawable.repay_failed));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
