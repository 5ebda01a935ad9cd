/*
 * Collects a text comment of up to 100 characters, with emoji filtered out and a live character
 * counter, plus an optional star rating. Callers construct the dialog, then call init to set the
 * title and prefilled text and initButtonText to set the button labels. Either confirm control
 * sends the trimmed text and the rating to the listener without dismissing the dialog. Either
 * cancel control dismisses the dialog and reports the title.
 */
package com.daldanex.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.daldanex.R;
import com.daldanex.listener.OnDialogListener;
import com.daldanex.utils.EditTextUtils;
import com.daldanex.utils.ToastUtils;

/**
 * Rating and comment dialog. Submitting needs at least one star when the rating bar is shown.
 */
public class OrderPingjiaDialog extends Dialog implements
		android.view.View.OnClickListener {

	private TextView tv_title, tv_edittext_info, tv_confirm;

	private EditText et_pingjia;
	private RatingBar comment_ratingBar;
	private Button btn_left, btn_right;
	public OnDialogListener onDialogListener;
	private String title, content;
	private ImageView iv_close;

	/**
	 * An empty title or content leaves the layout's text in place. Hiding the rating bar for that
	 * one title also drops the star check on confirm. A later call with a different title does not
	 * show the bar again.
	 */
	public void init(String title, String content) {
		this.title = title;
		this.content = content;
		if (!TextUtils.isEmpty(title)) {
			tv_title.setText(title);
		}
		if (!TextUtils.isEmpty(content)) {
			et_pingjia.setText(content);
			et_pingjia.setSelection(et_pingjia.length());

		}
		if ("投诉".equals(title)) {
			comment_ratingBar.setVisibility(View.GONE);
		}
	}

	public OrderPingjiaDialog(Context context) {
		super(context, R.style.custom_dialog);

		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		getWindow().setWindowAnimations(R.style.Theme_Dialog_inout);
		setContentView(R.layout.dialog_order_pingjia);
		initView();

	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_edittext_info = (TextView) findViewById(R.id.tv_edittext_info);
		iv_close = (ImageView) findViewById(R.id.iv_close);
		tv_confirm = (TextView) findViewById(R.id.tv_confirm);
		et_pingjia = (EditText) findViewById(R.id.et_pingjia);

		// Filters run in array order: emoji removal first, then the 100-character cap.
		InputFilter[] pingjia_inputfilter = {
				EditTextUtils.emojiFilter,
				new InputFilter.LengthFilter(100) };
		et_pingjia.setFilters(pingjia_inputfilter);
		comment_ratingBar = (RatingBar) findViewById(R.id.comment_ratingBar);
		btn_left = (Button) findViewById(R.id.btn_left);
		btn_right = (Button) findViewById(R.id.btn_right);
		btn_left.setOnClickListener(this);
		btn_right.setOnClickListener(this);
		iv_close.setOnClickListener(this);
		tv_confirm.setOnClickListener(this);

		// Equal to the LengthFilter cap above. EditTextUtils receives the field, the counter view
		// and a "{0}/100" pattern.
		int res_limit_num = 100;

		EditTextUtils.setOnTextWatcher(et_pingjia, tv_edittext_info,
				res_limit_num, "{0}/" + res_limit_num);

	}

	public void initButtonText(String left, String right) {
		btn_left.setText(left);
		btn_right.setText(right);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_close:
		case R.id.btn_left:

			dismiss();
			if (null != onDialogListener) {
				// The title passed to init tells the listener which dialog was cancelled. It is
				// null if init was never called.
				onDialogListener.cancel(title);
			}
			break;
		case R.id.tv_confirm:
		case R.id.btn_right:
			// The trimmed text may be empty, and an empty comment is still submitted once the
			// rating check passes.
			String result = et_pingjia.getText().toString().trim();
			// When the rating bar is shown, a rating below one star keeps the dialog open.
			if (comment_ratingBar.getVisibility() == View.VISIBLE
					&& comment_ratingBar.getRating() < 1) {
				ToastUtils.showTextToast(getContext(), "请先选择评价等级");
				return;
			}

			if (null != onDialogListener) {
				Bundle mbundle = new Bundle();
				mbundle.putString("result", result);
				// The rating bar's value is sent even when the bar is hidden.
				mbundle.putFloat("star", comment_ratingBar.getRating());
				onDialogListener
						.dialog(mbundle);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void dismiss() {
		// Clearing here means every close that goes through dismiss, including cancel, leaves an
		// empty field. Prefilled content is lost too, so init must run again before the next show
		// to restore it.
		et_pingjia.setText("");
		super.dismiss();
	}

	public void setOnDialogListener(OnDialogListener onDialogListener) {
		this.onDialogListener = onDialogListener;
	}

}
