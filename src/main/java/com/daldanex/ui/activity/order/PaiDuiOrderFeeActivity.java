/*
 * Shows a fee estimate passed in the "paidui_estimate" parcelable extra. It displays the total,
 * the common fee, an optional night fee and the duration, with amounts converted through
 * Utils.fen2yuan. A link opens WebActivity on the billing-rules page for the estimate's region.
 */
package com.daldanex.ui.activity.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.daldanex.R;
import com.daldanex.base.BaseActivity;
import com.daldanex.bean.PaiDuiOrderFeeEstimate;
import com.daldanex.ui.activity.me.WebActivity;
import com.daldanex.utils.Constant;
import com.daldanex.utils.Utils;

public class PaiDuiOrderFeeActivity extends BaseActivity {
	
	@ViewInject(R.id.iv_close)
	private ImageView iv_close;
	
	@ViewInject(R.id.tv_total_fee)
	private TextView tv_total_fee;
	
	@ViewInject(R.id.tv_common_fee)
	private TextView tv_common_fee;
	
	@ViewInject(R.id.tv_night_fee)
	private TextView tv_night_fee;
	
	@ViewInject(R.id.tv_time)
	private TextView tv_time;
	
	@ViewInject(R.id.ll_night_fee)
	private LinearLayout ll_night_fee;
	
	@ViewInject(R.id.tv_fee_rules_link)
	private TextView tv_fee_rules_link;
	
	private Context mContext;
	private PaiDuiOrderFeeEstimate mPaiDuiOrderFeeEstimate;
	private String mStrDefaultCityId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paidui_orderfee);
		ViewUtils.inject(this);
		
		mContext = this;
		// The extra must be present; region_id and toString are read straight away, so a missing
		// extra throws in onCreate.
		mPaiDuiOrderFeeEstimate = getIntent().getParcelableExtra("paidui_estimate");
		mStrDefaultCityId = mPaiDuiOrderFeeEstimate.region_id;
		LogUtils.e(mPaiDuiOrderFeeEstimate.toString());
		
		initView();
	}

	private void initView() {
		// The total adds the two raw values before conversion: for example, common 1500 plus night
		// 300 gives fen2yuan(1800). Unlike the parts, it gets no "元" suffix.
		tv_total_fee.setText(Utils.fen2yuan(mPaiDuiOrderFeeEstimate.common_fee + mPaiDuiOrderFeeEstimate.neight_fee));
		tv_common_fee.setText(Utils.fen2yuan(mPaiDuiOrderFeeEstimate.common_fee)+"元");
		// The night row is shown only when that fee is non-zero.
		if(mPaiDuiOrderFeeEstimate.neight_fee != 0){
			ll_night_fee.setVisibility(View.VISIBLE);
			tv_night_fee.setText(Utils.fen2yuan(mPaiDuiOrderFeeEstimate.neight_fee) + "元");
		}else{
			ll_night_fee.setVisibility(View.GONE);
		}
		
		tv_time.setText(mPaiDuiOrderFeeEstimate.all_duration);
	}
	
	@OnClick({ R.id.iv_close, R.id.tv_fee_rules_link })
	public void OnClick(View v){
		switch(v.getId()) {
		case R.id.tv_fee_rules_link:
			Intent mIntent = new Intent();
			mIntent.setClass(mContext, WebActivity.class);
			mIntent.putExtra("title", "计费规则详情");
			// "city_id=" and the region id are appended directly to QUEUEBILLINGRULES with no
			// separator added here.
			mIntent.putExtra("url", Constant.URL.QUEUEBILLINGRULES + "city_id=" + mStrDefaultCityId);
			startActivity(mIntent);
			break;
		// Closing simply finishes the activity and sets no result.
		case R.id.iv_close:
			finish();
			break;
		}
	}
}
