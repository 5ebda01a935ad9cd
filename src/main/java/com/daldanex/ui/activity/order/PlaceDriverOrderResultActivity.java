/*
 * Shows the success screen after a driver order is placed. onCreate inflates the shared
 * order-result layout and injects the annotated views, then initView reads the "order_id" extra
 * and fills in the button label, the success message and the success image. The title back arrow
 * and the system back key both just close the screen. The detail button opens
 * MyBangBanOrderDetailActivity for this order with order kind 12.
 */
package com.daldanex.ui.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.daldanex.R;
import com.daldanex.base.BaseActivity;
import com.daldanex.ui.activity.me.MyBangBanOrderDetailActivity;
import com.daldanex.utils.Utils;

public class PlaceDriverOrderResultActivity extends BaseActivity {
	@ViewInject(R.id.iv_title_left)
	private ImageView iv_title_left;
	@ViewInject(R.id.tv_title_center)
	private TextView tv_title_center;
	@ViewInject(R.id.iv_place_order_result)
	private ImageView iv_place_order_result;
	@ViewInject(R.id.tv_place_order_info)
	private TextView tv_place_order_info;
	@ViewInject(R.id.btn_check_detail)
	private Button btn_check_detail;
	private String orderid;
	private static final boolean RESULT_SCUSSES = true;
	private int mIntOrderKind;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_place_bangban_order_result);
		// Injection must follow setContentView so the annotated fields resolve against the
		// inflated layout, and it must come before initView, which uses those fields.
		ViewUtils.inject(this);
		initView();
	}

	@Override
	public void onBackPressed() {
		// Routes back through onClick rather than super, so both exits use the same finish path
		// and leave the result at its default RESULT_CANCELED.
		onClick(iv_title_left);
	}

	@OnClick({ R.id.iv_title_left, R.id.btn_check_detail, R.id.iv_title_right })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_title_left:
			finish();
			break;
		case R.id.btn_check_detail:
			Intent mIntent = new Intent(this,
					MyBangBanOrderDetailActivity.class);
			mIntent.putExtra("id", orderid);
			mIntent.putExtra("order_kind", 12);
			startActivity(mIntent);
			// RESULT_OK is set only on this path, so a caller that started this screen for a
			// result can tell a details visit apart from a plain back.
			setResult(Activity.RESULT_OK);
			finish();
			break;

		default:
			break;
		}
	}

	private void initView() {
		// If reading the extra or updating any view throws, the exception is printed and the
		// remaining steps are skipped, leaving the layout's default content.
		try {
			orderid = getIntent().getStringExtra("order_id");
			LogUtils.e("orderid=" + orderid);
			btn_check_detail.setText("查看订单详情");
			tv_place_order_info.setText("恭喜您！订单"
					+ Utils.orderNumberFromat(orderid) + "下单成功，安心等待代驾员接单吧！");
			Drawable drawable = getResources().getDrawable(
					R.drawable.repay_sucess);
			iv_place_order_result.setImageDrawable(drawable);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
