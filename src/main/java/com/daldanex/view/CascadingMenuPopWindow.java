/*
 * Shows a CascadingMenuView, built from the given address list, in a popup that fills the screen.
 * The menu reports a selection to the inner relay, which passes the map on to the outside listener
 * and closes the popup. Dismissing also restores the host window's alpha to fully opaque.
 */
package com.daldanex.view;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.daldanex.bean.AddressModel;

import java.util.ArrayList;
import java.util.Map;

public class CascadingMenuPopWindow extends PopupWindow { //级联菜单

	private Context context;

	private CascadingMenuView cascadingMenuView;

    private CascadingMenuViewOnSelectListener menuViewOnSelectListener;

	public void setMenuViewOnSelectListener(
			CascadingMenuViewOnSelectListener menuViewOnSelectListener) {
		this.menuViewOnSelectListener = menuViewOnSelectListener;
	}

	ArrayList<AddressModel> provices;

	public CascadingMenuPopWindow(Context context, ArrayList<AddressModel> laundryBean) {
		super(context);
		this.context = context;
		// Stored before init runs, because init hands the list to the menu view.
		this.provices=laundryBean;
		init();
	}

	/**
	 * 初始化
	 */
	public void init() {
		cascadingMenuView = new CascadingMenuView(context,provices);
		setContentView(cascadingMenuView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setOutsideTouchable(true);
		setFocusable(true);
		setTouchable(true);

		cascadingMenuView
				.setCascadingMenuViewOnSelectListener(new MCascadingMenuViewOnSelectListener());
	}

	public  interface CascadingMenuViewOnSelectListener {
		public void getValue(Map<String, AddressModel> data);
	}

	class MCascadingMenuViewOnSelectListener implements CascadingMenuViewOnSelectListener{

		@Override
		public void getValue(Map<String, AddressModel> data) {
			// The listener is read when a selection happens, so it can be set after construction;
			// without one, the popup stays open.
			if (menuViewOnSelectListener != null) {
				menuViewOnSelectListener.getValue(data);
				CascadingMenuPopWindow.this.dismiss();
			}
		}
	}

	/**关闭popWindow的同时设置背景透明度*/
	@Override
	public void dismiss() {
			// The context must be an Activity, because its window alpha is restored to 1 here.
			WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
			lp.alpha = 1f;
			((Activity) context).getWindow().setAttributes(lp);
			super.dismiss();
	}
	
	
	
}
