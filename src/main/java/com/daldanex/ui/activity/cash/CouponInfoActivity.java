/*
 * Shows the coupon usage rules by filling the coupon_use_info string resource with a stored
 * maximum ratio formatted as a percentage; the back icon closes the screen.
 */
package com.daldanex.ui.activity.cash;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.daldanex.R;
import com.daldanex.base.BaseActivity;
import com.daldanex.utils.PreferencesUtils;

import java.text.DecimalFormat;

public class CouponInfoActivity extends BaseActivity{
	@ViewInject(R.id.iv_title_left)
	private ImageView iv_title_left;
	@ViewInject(R.id.tv_title_center)
	private TextView tv_title_center;
	@ViewInject(R.id.tv_coupon_use_info)
	private TextView tv_coupon_use_info;

	/**
	 * Static, so each time this screen is created it is overwritten with the latest stored value.
	 */
	private static float VOUCH_MAX;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon_info);
		ViewUtils.inject(this);

		String coupon_use_info = getResources().getString(R.string.coupon_use_info);
		// Defaults to 0.5 when nothing is stored under this key.
		VOUCH_MAX = PreferencesUtils.getFloat(this, "common_const_vouch_max", 0.5f);
		// The % pattern multiplies by 100 and keeps at most two decimals, so 0.5 shows as 50% and
		// 0.125 as 12.5%.
		DecimalFormat df = new DecimalFormat("##.##%");
		LogUtils.e(String.format(coupon_use_info, df.format(VOUCH_MAX)));
		tv_coupon_use_info.setText(String.format(coupon_use_info, df.format(VOUCH_MAX)));
		iv_title_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_title_center.setText("优惠券使用说明");
	}
}
