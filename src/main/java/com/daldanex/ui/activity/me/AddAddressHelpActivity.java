/*
 * Shows a static help screen, setting its title text and closing when the title-bar back arrow is
 * tapped.
 */
package com.daldanex.ui.activity.me;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.daldanex.R;
import com.daldanex.base.BaseActivity;

public class AddAddressHelpActivity extends BaseActivity {
	@ViewInject(R.id.iv_title_left)
	private ImageView iv_title_left;
	@ViewInject(R.id.tv_title_center)
	private TextView tv_title_center;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_address_help_activity);
		ViewUtils.inject(this);
		initView();
	}

	private void initView() {
		String title = "补充说明";
		tv_title_center.setText(title);
		/** 返回按钮点击事件 **/
		iv_title_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closes the screen without setting a result, so any caller gets the default
				// cancelled result.
				finish();
			}
		});
	}

}
