/*
 * Shows a picker of express company titles pinned to the bottom of the screen and reports the
 * chosen company bean to a listener. The constructor sizes and places the window, then initView
 * copies each bean's ec_title into a string array in list order and binds it to the wheel, which
 * starts at the first item. On confirm, onClick maps the wheel position back to the bean at the
 * same index and passes it to the listener under the key "result". On cancel it closes the dialog
 * and calls the listener's cancel with an empty string.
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
import com.daldanex.bean.ExpressCompanyBean;
import com.daldanex.listener.OnDialogListener;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.ArrayWheelAdapter;
import kankan.wheel.widget.WheelView;

/**
 * 选择物流公司对话框
 */
public class ExpressCompanyDialog extends Dialog implements android.view.View.OnClickListener {

	/**
	 * Receives the result. While it is null, confirm does nothing and leaves the dialog open, and
	 * cancel only closes it.
	 */
	public OnDialogListener onDialogListener;
	private Button btn_confirm;
	private Button btn_cancel;
	private WheelView wv_express_company;
	private String express_company_name;
	private List<String> express_company_list;
	/**
	 * Holds the titles in the same order as the bean list, so index i here and index i in the bean
	 * list name the same company.
	 */
	public String[] express_company_name_list = new String[0];
	private Context mContext;
	private ArrayWheelAdapter<String> listAdapter;
	private ArrayWheelAdapter<String> expressCompanyAdapter;
	private List<ExpressCompanyBean> mExpressCompanyBeanList;

	/**
	 * Builds a bottom sheet that lists company titles. The bean list must be non-null, and it is
	 * kept by reference so the item picked on confirm can be mapped back to its bean.
	 */
	public ExpressCompanyDialog(Context context, List<ExpressCompanyBean> expressCompanyBeanList) {
		super(context);
		this.mContext = context;
		// Must run before setContentView, because a window feature cannot be requested once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_express_company);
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
		// The display width becomes the window width, and BOTTOM gravity pins the sheet to the
		// lower edge of the screen.
		lp.width = width;
		lp.gravity = Gravity.BOTTOM;
		getWindow().setAttributes(lp);
		// Stored before initView, which reads this list to build the wheel items.
		this.mExpressCompanyBeanList = expressCompanyBeanList;
		initView();

	}

	private void initView() {
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		wv_express_company = (WheelView) findViewById(R.id.wv_express_company);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		
		List<String> list = new ArrayList<>();
		for (ExpressCompanyBean expressCompanyBean : mExpressCompanyBeanList) {
			list.add(expressCompanyBean.ec_title);
		}
		// Sized to the bean count, so two beans give an array of exactly their two titles, and an
		// empty list gives an empty wheel.
		express_company_name_list = list.toArray(new String[mExpressCompanyBeanList.size()]);
		expressCompanyAdapter = new ArrayWheelAdapter<String>(mContext, express_company_name_list);
		wv_express_company.setViewAdapter(expressCompanyAdapter);
		wv_express_company.setCurrentItem(0);

		btn_confirm.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm:
			if (onDialogListener != null) {
				Bundle mBundle = new Bundle();
				// With an empty list the wheel has no item, so no company is selected.
				int index = wv_express_company.getCurrentItem();
				boolean found = false;
				// Wheel position i is bean i, so the selected position picks the bean.
				if (index >= 0 && index < express_company_name_list.length && index < mExpressCompanyBeanList.size()) {
					mBundle.putParcelable("result", mExpressCompanyBeanList.get(index));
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
			// Closes the dialog first, then tells the listener, passing an empty string as the
			// cancel value.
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
