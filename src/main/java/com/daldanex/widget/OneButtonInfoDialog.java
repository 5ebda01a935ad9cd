/*
 * A single-button message dialog. The constructor inflates the layout and wires the OK button,
 * init() sets the message text, and tapping OK calls the listener's dialog(null).
 */
package com.daldanex.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.daldanex.R;
import com.daldanex.listener.OnDialogListener;

public class OneButtonInfoDialog extends Dialog implements View.OnClickListener {
	private String info;
	private TextView tv_info;
	private Button btn_ok;


	/**
	 * Null or empty info leaves the layout's default text in place.
	 */
	public void init(String info){
		this.info = info;
		if(!TextUtils.isEmpty(info)){
			tv_info.setText(info);
		}
	}

	public void setButtonText(String right){
		btn_ok.setText(right);
	}

	public OneButtonInfoDialog(Context context) {
		super(context, R.style.custom_dialog);
		this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		this.getWindow().setWindowAnimations(R.style.Theme_Dialog_inout); //设置窗口弹出动画
		this.setContentView(R.layout.dialog_one_button_info);
		initView();
	}

	private void initView() {
		tv_info = (TextView) findViewById(R.id.tv_info);
		btn_ok = (Button) findViewById(R.id.btn_ok);

		btn_ok.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// OK does not dismiss the dialog itself; the listener must close it if needed.
			case R.id.btn_ok:
				if(onDialogListener != null){
					onDialogListener.dialog(null);
				}
				break;
			default:
				break;
		}
	}

	public OnDialogListener onDialogListener;

	public void setOnDialogListener(OnDialogListener onDialogListener) {
		this.onDialogListener = onDialogListener;
	}
}
