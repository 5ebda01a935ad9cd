/*
 * A full-width dialog anchored to the bottom of the screen lets the user pick a whole number from
 * 0 to 300 on a wheel, with the wheel preset to the constructor's value. Confirm puts the chosen
 * wheel index, as a string under the key "result", into a Bundle and passes it to
 * OnDialogListener.dialog. Cancel dismisses the dialog and calls OnDialogListener.cancel. Item i
 * on the wheel shows the text "i", so the index that is sent back equals the number the user saw.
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

import java.util.ArrayList;

import kankan.wheel.widget.ArrayWheelAdapter;
import kankan.wheel.widget.WheelView;

public class TipFeeDialog extends Dialog implements View.OnClickListener {
	private String data;
	private String mSendway;

	private ArrayList<String> tipfee_list = new ArrayList<String>();
	private Button btn_confirm, btn_cancel;
	private WheelView wv_tipfeeWheel;
	private ArrayWheelAdapter<String> tipFeeAdapter;
	private String[] tipfeeArray;
	private Context mContext;

    /**
     * Wheel position selected when the dialog opens. Because item i is labelled "i", this is also
     * the number shown first.
     */
    private int defaultValue = 0;
	/**
	 * 点击获取数据回调
	 */
	public OnDialogListener onDialogListener;

	public TipFeeDialog(Context context,int defaultValue) {
		super(context, R.style.custom_dialog);
		mContext = context;
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		getWindow().setWindowAnimations(R.style.Theme_Dialog_inout);
		// The layout must be set before initView runs, because initView finds the wheel and
		// buttons with findViewById.
		setContentView(R.layout.dialog_order_tipfee);
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		// The window is given the display's full width and bottom gravity, so the dialog spans the
		// screen and sits at its bottom edge.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		Point size = new Point();
		getWindow().getWindowManager().getDefaultDisplay().getSize(size);
		int width = size.x;
		int height = size.y;
		lp.width = width;
		lp.gravity = Gravity.BOTTOM;
		getWindow().setAttributes(lp);

		// Stored before initView, because initView reads it for setCurrentItem.
		this.defaultValue = defaultValue;
		initView();
	}

	private void initView() {
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		wv_tipfeeWheel = (WheelView) findViewById(R.id.wv_tipfee_list);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);

		if (!TextUtils.isEmpty(data)) {
			mSendway = data;
		}

		// The bound is inclusive, so the list holds 301 labels, "0" through "300", and each
		// label's position equals its value.
		for (int i = 0;i<=300;i++){
			tipfee_list.add(i+"");
		}

		tipfeeArray = tipfee_list.toArray(new String[tipfee_list.size()]);
		tipFeeAdapter = new ArrayWheelAdapter<String>(mContext, tipfeeArray);

		wv_tipfeeWheel.setViewAdapter(tipFeeAdapter);
		wv_tipfeeWheel.setCurrentItem(defaultValue);

		btn_confirm.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm:
			if (onDialogListener != null) {
				Bundle mBundle = new Bundle();
				// The index is used directly as the value. For example, with the wheel resting on
				// "25", getCurrentItem returns 25 and "result" is "25".
				int index = wv_tipfeeWheel.getCurrentItem();
				mBundle.putString("result", index+"");
				onDialogListener.dialog(mBundle);
				dismiss();
			}
			break;
		case R.id.btn_cancel:
			// The dialog is dismissed before the listener is told, so the listener runs with the
			// dialog already closing.
			dismiss();
			if (onDialogListener != null) {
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
