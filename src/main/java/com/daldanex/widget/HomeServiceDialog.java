/*
 * Shows a picker of home service titles pinned to the bottom of the screen and returns the chosen
 * service bean to a listener. The constructor removes the title bar, sets the layout, spans the
 * display width at the bottom, and keeps the bean list. initView then fills the wheel with each
 * bean's title in the same order. Confirming looks up the bean at the wheel's position and sends
 * it under "result". Cancelling closes the dialog and calls the listener's cancel with an empty
 * string.
 */
package com.daldanex.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.daldanex.R;
import com.daldanex.bean.HomeServiceBean;
import com.daldanex.listener.OnDialogListener;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.ArrayWheelAdapter;
import kankan.wheel.widget.WheelView;

/**
 * 选择上门服务对话框
 */
public class HomeServiceDialog extends Dialog implements android.view.View.OnClickListener {

	/**
	 * Stays null until setOnDialogListener runs. Until then, confirm does nothing and cancel only
	 * closes the dialog.
	 */
	public OnDialogListener onDialogListener;
	private Button btn_confirm;
	private Button btn_cancel;
	private WheelView wv_home_service;
	private String home_service_name;
	private List<String> home_service_list;
	/**
	 * Titles stored index for index with mHomeServiceBeanList; onClick relies on this match to
	 * turn a position into a bean.
	 */
	public String[] home_service_name_list = new String[0];
	private Context mContext;
	private ArrayWheelAdapter<String> listAdapter;
	private ArrayWheelAdapter<String> homeServiceAdapter;
	private List<HomeServiceBean> mHomeServiceBeanList;

	/**
	 * Bottom sheet listing service titles. The list must be non-null and is kept to map the chosen
	 * item back to its bean.
	 */
	public HomeServiceDialog(Context context, List<HomeServiceBean> homeServiceBeanList) {
		super(context);
		this.mContext = context;
		// Called before setContentView, because window features cannot be requested after content
		// is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_home_service);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		getWindow().setWindowAnimations(R.style.Theme_Dialog_inout);
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		Point size = new Point();
		getWindow().getWindowManager().getDefaultDisplay().getSize(size);
		int width = size.x;
		int y = size.y;
		// Sets the window to the full display width and anchors it to the screen's bottom edge.
		lp.width = width;
		lp.gravity = Gravity.BOTTOM;
		getWindow().setAttributes(lp);
		this.mHomeServiceBeanList = homeServiceBeanList;
		initView();

	}

	private void initView() {
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		wv_home_service = (WheelView) findViewById(R.id.wv_home_service);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		
		List<String> list = new ArrayList<>();
		for (HomeServiceBean homeServiceBean : mHomeServiceBeanList) {
			list.add(homeServiceBean.title);
		}
		// Has one slot per bean. Three beans give three titles at positions 0 to 2, and an empty
		// list gives a wheel with no items.
		home_service_name_list = list.toArray(new String[mHomeServiceBeanList.size()]);
		homeServiceAdapter = new ArrayWheelAdapter<String>(mContext, home_service_name_list);
		wv_home_service.setViewAdapter(homeServiceAdapter);
		wv_home_service.setCurrentItem(0);

		btn_confirm.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm:
			if (onDialogListener != null) {
				Bundle mBundle = new Bundle();
				// An empty list leaves nothing to select, so the result stays null.
				int index = wv_home_service.getCurrentItem();
				boolean found = false;
				// Wheel item i is bean i, so the selected position picks the bean.
				if (index >= 0 && index < home_service_name_list.length && index < mHomeServiceBeanList.size()) {
					mBundle.putParcelable("result", mHomeServiceBeanList.get(index));
					found = true;
				}
				if (!found) {
					mBundle.putParcelable("result", null);
				}

				onDialogListener.dialog(mBundle);
				dismiss();
			}
			break;
		case R.id.btn_cancel:
			// The dialog closes before the listener hears about the cancel.
			dismiss();
			if (onDialogListener != null) {
				onDialogListener.cancel("");
			}
			break;
		}

	}

	public void setOnDialogListener(OnDialogListener onDialogListener) {
		this.onDialogListener = onDialogListener;
	}

}
