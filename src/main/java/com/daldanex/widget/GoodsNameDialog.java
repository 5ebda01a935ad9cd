/*
 * Shows a wheel of goods names at the bottom of the screen, preselects the entry equal to a given
 * name, and returns the chosen string to a listener. The constructor stores the preset name and
 * the list, then sizes the window to the display width at the bottom. initView then binds the list
 * to the wheel and sets the starting position. Confirm sends the selected name under "result", and
 * cancel hands back the original preset string.
 */
package com.daldanex.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.daldanex.R;
import com.daldanex.listener.OnDialogListener;

import java.util.List;

import kankan.wheel.widget.ArrayWheelAdapter;
import kankan.wheel.widget.WheelView;

public class GoodsNameDialog extends Dialog implements android.view.View.OnClickListener {

	private String goodsname;
	public OnDialogListener onDialogListener;
	private Button btn_confirm;
	private WheelView wv_goodsNameWheel;
	private Button btn_cancel;
	private Context mContext;
	private String data;
	/**
	 * Holds a copy of industry_list in the same order; onClick reads the selected name from this
	 * array.
	 */
	public String[] goodsNameList = new String[] {};
	private ArrayWheelAdapter<String> goodsNameAdapter;
	private List<String> industry_list;

	public GoodsNameDialog(Context context, String data, List<String> industry_list) {
		super(context, R.style.custom_dialog);
		mContext = context;
		this.data = data;
		this.industry_list = industry_list;
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		getWindow().setWindowAnimations(R.style.Theme_Dialog_inout);
		setContentView(R.layout.dialog_order_goodsname);
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		Point size = new Point();
		getWindow().getWindowManager().getDefaultDisplay().getSize(size);
		int width = size.x;
		int y = size.y;
		lp.width = width;
		lp.gravity = Gravity.BOTTOM;
		getWindow().setAttributes(lp);
		initView();

	}

	private void initView() {
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		wv_goodsNameWheel = (WheelView) findViewById(R.id.wv_goodsnamewheel);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		// An empty or null preset leaves goodsname null, so no entry can match it in the loop
		// below.
		if (!TextUtils.isEmpty(data)) {
			goodsname = data;
		}

		goodsNameList = industry_list.toArray(new String[industry_list.size()]);
		goodsNameAdapter = new ArrayWheelAdapter<String>(mContext, goodsNameList);
		wv_goodsNameWheel.setViewAdapter(goodsNameAdapter);
		// Counts the entries before the first match. For the list ["a","b","c"] with preset "b",
		// the loop stops with index 1. If nothing matches, index ends equal to the list size.
		int index = 0;
		for (String industry : industry_list) {
			if (industry.equals(goodsname)) {
				break;
			}
			index++;
		}
		wv_goodsNameWheel.setCurrentItem(index);

		btn_confirm.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_confirm:
			if (onDialogListener != null) {
				Bundle mBundle = new Bundle();
				int index = wv_goodsNameWheel.getCurrentItem();
				// When the position is outside the array, the bundle is sent without a "result"
				// key.
				if (index >= 0 && index < goodsNameList.length) {
					mBundle.putString("result", goodsNameList[index]);
				}
				onDialogListener.dialog(mBundle);
				dismiss();
			}
			break;
		case R.id.btn_cancel:
			dismiss();
			if (onDialogListener != null) {
				// Passes the preset given to the constructor back unchanged.
				onDialogListener.cancel(data);
			}
			break;

		default:
			break;
		}

	}

	public void setOnDialogListener(OnDialogListener onDialogListener) {
		this.onDialogListener = onDialogListener;
	}

}
