/*
 * A two-button dialog with a title and content. The cancel side (close icon or left button)
 * dismisses the dialog and passes the stored title to the listener, while the confirm side
 * (confirm text or right button) only calls the listener. The views exist once the constructor
 * returns, so init() and setButtonText() can be called right after construction.
 */
package com.daldanex.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldanex.R;
import com.daldanex.listener.OnDialogListener;

public class OffDutyErrorDialog extends Dialog implements View.OnClickListener {
	private TextView tv_title;
	private int state = 2;
	private String title;
	private String content;
	private TextView tv_content;
	private ImageView iv_close;
	private TextView tv_confirm;
	private Button btn_left;
	private Button btn_right;


	/**
	 * Null or empty values keep the layout's default text, but the title field still stores them,
	 * and cancel() receives that stored value.
	 */
	public void init(String tit,String con){
		this.title = tit;
		this.content = con;
		if(!TextUtils.isEmpty(tit)){
			tv_title.setText(tit);
		}
		if(!TextUtils.isEmpty(con)){
			tv_content.setText(con);
		}
	}

	public void setButtonText(String l,String r){
		btn_left.setText(l);
		btn_right.setText(r);
	}

	public OffDutyErrorDialog(Context context) {
		super(context, R.style.custom_dialog);
		this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		this.getWindow().setWindowAnimations(R.style.Theme_Dialog_inout); //设置窗口弹出动画
		this.setContentView(R.layout.dialog_offduty_error);
		initView();
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_close = (ImageView) findViewById(R.id.iv_close);
		tv_confirm = (TextView) findViewById(R.id.tv_confirm);
		tv_content = (TextView) findViewById(R.id.tv_content);
		btn_left = (Button) findViewById(R.id.btn_left);
		btn_right = (Button) findViewById(R.id.btn_right);

		btn_left.setOnClickListener(this);
		btn_right.setOnClickListener(this);
		iv_close.setOnClickListener(this);
		tv_confirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// There is no break here: the close icon falls through to the left button's cancel
			// handling.
			case R.id.iv_close:
				// 取消
			case R.id.btn_left:
				dismiss();
				if(onDialogListener != null){
					onDialogListener.cancel(title);
				}
				break;
			// Confirm does not dismiss the dialog; closing it is left to the listener.
			case R.id.tv_confirm:
			case R.id.btn_right:
				// 确定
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
