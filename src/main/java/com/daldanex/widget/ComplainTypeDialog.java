/*
 * Bottom sheet dialog with a wheel for choosing a complaint reason from one of three fixed lists.
 * The complain_type passed to the constructor picks the list. The constructor sets up the window,
 * then initView builds the wheel adapter for that list. Confirm looks up the wheel's current index
 * in the same list and hands the text to the listener.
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

import kankan.wheel.widget.ArrayWheelAdapter;
import kankan.wheel.widget.WheelView;

public class ComplainTypeDialog extends Dialog implements View.OnClickListener {

	private Button btn_confirm,btn_cancel;
	private Context mContext;
	private WheelView wv_complainType;
	/**
	 * Default list, used for any complain_type other than 0 or 2.
	 */
	private String[] ComplainTypeList = new String[] { "物品损坏", "态度不好",
			"收费错误", "速度太慢", "不上门", "其他" };
	/**
	 * Used when complain_type is 0.
	 */
	private String[] DriverComplainTypeList = new String[] { "速度太慢", "态度不好",
			"收费错误", "不准", "车内邋遢", "其它" };
	
	/**
	 * Used when complain_type is 2.
	 */
	private String[] HomeServiceComplainTypeList = new String[] { "速度太慢", "态度不好", "服务一般", "其它" };
	private ArrayWheelAdapter<String> complainTypeAdapter;
	public OnDialogListener onDialogListener;
	// 传递过来的参数

	private String data;
	private String complainType;
	private int mComplainType = 1;

	/**
	 * data is kept for the cancel callback. mComplainType is set before initView because initView
	 * picks the adapter from it.
	 */
	public ComplainTypeDialog(Context context,String data,int complain_type) {
		super(context, R.style.custom_dialog);
		mContext = context;
		this.data = data;
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		getWindow().setWindowAnimations(R.style.Theme_Dialog_inout);
        setContentView(R.layout.dialog_complain_type);
        setCancelable(true);
		setCanceledOnTouchOutside(true);
		WindowManager.LayoutParams lp = getWindow().getAttributes();   
		Point size = new Point();
		 getWindow().getWindowManager().getDefaultDisplay().getSize(size);
		 int width = size.x;
		 int height = size.y;
		 lp.width = width ;
		 lp.gravity = Gravity.BOTTOM;
		getWindow().setAttributes(lp);
		mComplainType = complain_type;
        initView();

	}
	
	private void initView() {
		
		btn_confirm = (Button)findViewById(R.id.btn_confirm);
		wv_complainType = (WheelView)findViewById(R.id.wv_complain_type);
		btn_cancel = (Button)findViewById(R.id.btn_cancel);
		
		
		if(!TextUtils.isEmpty(data)){
			complainType = data;
		}
		// This branch must match the one in onClick, because the confirm index is read back from
		// the array the wheel shows. For example, type 2 with wheel index 1 yields the second
		// entry of HomeServiceComplainTypeList.
		if(mComplainType == 0)
		{
			complainTypeAdapter = new ArrayWheelAdapter<String>(mContext,DriverComplainTypeList);
		}
		else if(mComplainType == 2)
		{
			complainTypeAdapter = new ArrayWheelAdapter<String>(mContext,HomeServiceComplainTypeList);
		}
		else
		{
			complainTypeAdapter = new ArrayWheelAdapter<String>(mContext,ComplainTypeList);
		}
		wv_complainType.setViewAdapter(complainTypeAdapter);
		
		btn_confirm.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		
		case R.id.btn_confirm:
			// Without a listener, confirm neither reports a choice nor closes the dialog.
			if(onDialogListener != null){
				Bundle mBundle = new Bundle();
				int index = wv_complainType.getCurrentItem();
				if(mComplainType == 0)
				{
					mBundle.putString("result", DriverComplainTypeList[index]);
				}
				else if(mComplainType == 2)
				{
					mBundle.putString("result", HomeServiceComplainTypeList[index]);
				}
				else
				{
					mBundle.putString("result", ComplainTypeList[index]);
				}
				
				// The chosen text goes under the key "result".
				onDialogListener.dialog(mBundle);
				ComplainTypeDialog.this.dismiss();
			}
			break;
		// Cancel dismisses first, then passes the constructor's data back unchanged.
		case R.id.btn_cancel:
			ComplainTypeDialog.this.dismiss();
			if(onDialogListener != null){
				this.onDialogListener.cancel(data);	
			}
			break;
		}
	}

	public void setOnDialogListener(OnDialogListener onDialogListener) {
		this.onDialogListener = onDialogListener;
	}
}
