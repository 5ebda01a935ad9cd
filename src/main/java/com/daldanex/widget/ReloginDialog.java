/*
 * Dialog offering two radio choices. Checking the cancel option closes the dialog. Checking the
 * login option starts LoginActivity from the stored context and then closes the dialog. Both
 * actions run from the radio group's checked-change listener rather than from onClick, which is
 * empty.
 */
package com.daldanex.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.daldanex.R;
import com.daldanex.listener.OnDialogListener;
import com.daldanex.ui.login.LoginActivity;

public class ReloginDialog extends Dialog implements android.view.View.OnClickListener {
	public RadioGroup rg_remark;
	public RadioButton rb_lianxi, rb_palou;
	public OnDialogListener onDialogListener;
	public Context mContext;

	public ReloginDialog(Context context) {
		super(context, R.style.custom_dialog);
		// Kept so the listener below can start LoginActivity from the context the dialog was built
		// with.
		mContext = context;
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		getWindow().setWindowAnimations(R.style.Theme_Dialog_inout);
		setContentView(R.layout.dialog_re_login);
		initView();
	}

	private void initView() {
		rg_remark = (RadioGroup) findViewById(R.id.rg_remark);
		rb_lianxi = (RadioButton) findViewById(R.id.rb_cancel);
		rb_palou = (RadioButton) findViewById(R.id.rb_login);

		// Fires only when the checked button changes, so checking the option that is already
		// checked does nothing.
		rg_remark.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_cancel:
					ReloginDialog.this.dismiss();
					break;
				case R.id.rb_login:
					Intent intent = new Intent(mContext, LoginActivity.class);
					mContext.startActivity(intent);
					ReloginDialog.this.dismiss();
					break;
				}

			}
		});
	}



	@Override
	public void onClick(View v) {
	}

	public void setOnDialogListener(OnDialogListener onDialogListener) {
		this.onDialogListener = onDialogListener;
	}

}
