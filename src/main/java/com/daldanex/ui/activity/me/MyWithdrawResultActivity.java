/*
 * Confirms a submitted withdrawal. Every way out (back arrow, button, or system back) sets
 * RESULT_OK and finishes, which the withdraw screen waits for so it can close too.
 */
package com.daldanex.ui.activity.me;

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

/**
 * 提现结果
 */
public class MyWithdrawResultActivity extends BaseActivity {

	@ViewInject(R.id.tv_title_center)
	private TextView tv_title_center;
	@ViewInject(R.id.iv_title_left)
	private ImageView iv_title_left;
	@ViewInject(R.id.btn_submit)
	private Button btn_submit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_withdraw_result);
		ViewUtils.inject(this);
		initView();
	}

	@Override
	public void onBackPressed() {
		// Goes through the button path so a back press also sets RESULT_OK instead of finishing
		// with no result.
		onClick(btn_submit);
	}

	private void initView() {
		try {
			tv_title_center.setText("提现结果");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@OnClick({R.id.iv_title_left,R.id.btn_submit})
	public void onClick(View view) {
		switch (view.getId()) {
		// Falls through on purpose: the back arrow and the button do the same thing.
		case R.id.iv_title_left:
		case R.id.btn_submit:
			MyWithdrawResultActivity.this.setResult(RESULT_OK);
			MyWithdrawResultActivity.this.finish();
			break;
		}
	}
}
