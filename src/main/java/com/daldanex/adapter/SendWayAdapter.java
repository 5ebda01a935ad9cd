/*
 * Shows delivery-way choices as a row of equal-width items with one selected. A Vector of flags,
 * one per item, holds the selection, and lastPosition holds the selected index or -1 for none; the
 * constructor preselects defaultIndex when it is in range. changeState moves the selection and
 * refreshes the list, getView picks the checked or unchecked icon by sendway id and the orange or
 * grey title colour, and getLastPosition reports the current choice.
 */
package com.daldanex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.daldanex.R;
import com.daldanex.bean.SendWayBean;
import com.daldanex.utils.ZTDeviceInfo;

import java.util.List;
import java.util.Vector;

public class SendWayAdapter extends Common2Adapter<SendWayBean> {
	private boolean isSelect = false;
	private int lastPosition = -1;
	private Vector<Boolean> vector = new Vector<Boolean>();

	public SendWayAdapter(Context context, List<SendWayBean> mDatas,
			int defaultIndex) {
		super(context, mDatas);
		// For example with three items, a default of 1 preselects the second item, while 5 or -1
		// leave nothing selected.
		lastPosition = (defaultIndex >= 0 && defaultIndex < mDatas.size()) ? defaultIndex : -1;

		for (int i = 0; i < mDatas.size(); i++) {
			if (i == lastPosition) {
				vector.add(true);
			} else {
				vector.add(false);
			}
		}
	}
	
	/**
	 * Preselects the first item, or nothing when the list is empty.
	 */
	public SendWayAdapter(Context context, List<SendWayBean> mDatas) {
		this(context, mDatas, 0);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflating against the parent without attaching gives the row layout params, which
			// the width step below edits.
			convertView = mInflater.inflate(R.layout.view_sendway_item, parent,
					false);
			holder = new ViewHolder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SendWayBean sendway = mDatas.get(position);

		if (vector.elementAt(position)) {
			// Ids 0, 1 and 2 each have their own icon; any other id falls back to the no-limit
			// icon, both checked and unchecked.
			if (sendway.getSendway_id() == 0) {
				holder.iv_sendway_icon
						.setImageResource(R.drawable.sendway_icon_no_limit_checked);
			} else if(sendway.getSendway_id() == 1) {
				holder.iv_sendway_icon
						.setImageResource(R.drawable.sendway_icon_moto_checked);
			} else if(sendway.getSendway_id() == 2) {
				holder.iv_sendway_icon
					.setImageResource(R.drawable.sendway_icon_auto_checked);
			} else {
				holder.iv_sendway_icon
				.setImageResource(R.drawable.sendway_icon_no_limit_checked);
			}
			holder.tv_sendway_title.setTextColor(Color
					.parseColor("#FE9E38"));
			holder.tv_sendway_title.setText(sendway.getTitle());
		} else {
			if (sendway.getSendway_id() == 0) {
				holder.iv_sendway_icon.setImageResource(R.drawable.sendway_icon_no_limit_unchecked);
			} else if(sendway.getSendway_id() == 1) {
				holder.iv_sendway_icon.setImageResource(R.drawable.sendway_icon_moto_unchecked);
			} else if(sendway.getSendway_id() == 2) {
				holder.iv_sendway_icon.setImageResource(R.drawable.sendway_icon_auto_unchecked);
			} else {
				holder.iv_sendway_icon.setImageResource(R.drawable.sendway_icon_no_limit_unchecked);
			}
			holder.tv_sendway_title.setTextColor(Color.parseColor("#858585"));
			holder.tv_sendway_title.setText(sendway.getTitle());
		}

		// Each item takes an equal share of the screen width
		ViewGroup.LayoutParams linearParams = holder.ll.getLayoutParams();
		// For example a 1080-pixel screen with three items gives each 360 pixels; integer division
		// drops any remainder.
		linearParams.width = ZTDeviceInfo.getInstance().getWidthDevice()
				/ mDatas.size();
		holder.ll.setLayoutParams(linearParams);

		return convertView;
	}

	/**
	 * Clearing the previous flag before flipping leaves the tapped item selected in both cases:
	 * with item 1 selected, tapping 1 sets it false and then flips it back to true, and tapping 2
	 * clears 1 and selects 2.
	 */
	public void changeState(int position) {
		if (lastPosition != -1) {
			vector.setElementAt(false, lastPosition);
		}
		vector.setElementAt(!vector.elementAt(position), position);
		lastPosition = position;
		notifyDataSetChanged();
	}

	/**
	 * Returns -1 when nothing is selected.
	 */
	public int getLastPosition() {
		return lastPosition;
	}

	/**
	 * Drops the selection without refreshing the list, so the change shows on the next redraw.
	 */
	public void clearSelectStatus() {
		if (lastPosition != -1) {
			vector.setElementAt(false, lastPosition);
			lastPosition = -1;
		}
	}

	public final class ViewHolder {
		@ViewInject(R.id.ll)
		private LinearLayout ll;

		@ViewInject(R.id.iv_sendway_icon)
		private ImageView iv_sendway_icon;

		@ViewInject(R.id.tv_sendway_title)
		private TextView tv_sendway_title;

	}
}
