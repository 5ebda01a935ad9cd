/*
 * Single-column wheel picker dialog with a tip line and an OK button. Callers must call init with
 * a non-empty array before setSelect, getText or setWheelChanged, because those use the list and
 * wheel that init assigns. OK passes the wheel's current index, not its text, to the selection
 * listener and then dismisses.
 */
package com.daldanex.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.daldanex.R;

import kankan.wheel.widget.ArrayWheelAdapter;
import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;

/**
 * 选择单个wheel 支持切换监听
 * 
 */

public class SelectSigleWheelDialog extends Dialog implements
		android.view.View.OnClickListener {
	private Context mContext;
	private ArrayWheelAdapter<String> listAdapter;
	private WheelView mSelectorWheel;
	private String[] list;

	private SelectValueInterfacePeople mSelectValueInterface;

	private WheelChangedInterface mWheelChangeInterface;

	public SelectSigleWheelDialog(Context context, String str) {
		super(context);
		mContext = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_single_wheel);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		getWindow().setWindowAnimations(R.style.Theme_Dialog_inout);
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		((TextView) findViewById(R.id.tv_tip)).setText(str);
		findViewById(R.id.btn_ok).setOnClickListener(this);
	}

	public void init(String[] strs) {
		// For null or empty input, list and mSelectorWheel stay unassigned.
		if (strs == null || strs.length == 0) {
			return;
		}

		list = strs;
		listAdapter = new ArrayWheelAdapter<String>(mContext, strs);

		mSelectorWheel = (WheelView) findViewById(R.id.w_content);
		mSelectorWheel.setViewAdapter(listAdapter);
	}

	public void setSelect(int position) {
		// Positions outside 0..length-1 are ignored and the wheel keeps its current item.
		if (position >= 0 && position < list.length) {
			mSelectorWheel.setCurrentItem(position);
		}
	}

	public void setSelect(String selectStr) {
		if (!TextUtils.isEmpty(selectStr)) {
			int position = 0;
			// Each match moves the wheel, so with duplicates the last match wins. Example:
			// ["A","B","A"] with "A" ends at index 2. With no match, the wheel stays where it is.
			for (String str : list) {
				if (selectStr.equals(str)) {
					mSelectorWheel.setCurrentItem(position);
				}

				position++;
			}
		}
	}

	public String getText() {
		int i = mSelectorWheel.getCurrentItem();
		// Reads list by the wheel index, which stays within the list because the adapter is built
		// from that same array.
		return list[i];
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_ok) {
			if (mSelectValueInterface != null) {
				int i = mSelectorWheel.getCurrentItem();
				mSelectValueInterface.onClick(i);
			}
			dismiss();
		}
	}

	public void setWheelChanged(WheelChangedInterface whellchangedInterface) {
		mWheelChangeInterface = whellchangedInterface;
		// Each call adds another changing listener. Every listener reads the field, so all of them
		// forward to the most recently set interface.
		mSelectorWheel.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				mWheelChangeInterface.onChanged(oldValue, newValue);
			}
		});
	}

	// 选择
	public interface SelectValueInterfacePeople {
		void onClick(int v);
	}

	public void setSelectValue(SelectValueInterfacePeople selectValueInterface) {
		mSelectValueInterface = selectValueInterface;
	}

	public interface WheelChangedInterface {
		void onChanged(int oldPosition, int newPosition);
	}
}
