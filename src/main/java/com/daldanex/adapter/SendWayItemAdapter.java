/*
 * Binds SendWayBean titles into a single-choice list of text rows, where at most one row is drawn
 * as selected. A Vector of Boolean flags, indexed by row position, holds the selection.
 * changeState moves the flag and refreshes the list, getView reads the flag to pick the background
 * and text color, and clearSelectStatus drops it. lastPosition remembers the flagged row so the
 * old flag can be cleared without scanning the vector.
 */
package com.daldanex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.daldanex.R;
import com.daldanex.bean.SendWayBean;

import java.util.List;
import java.util.Vector;

public class SendWayItemAdapter extends Common2Adapter<SendWayBean> {

	/**
	 * Index of the row flagged last, or -1 when no row is flagged; changeState and
	 * clearSelectStatus keep it in step with the vector.
	 */
	private int lastPosition = -1;
	private Vector<Boolean> vector = new Vector<Boolean>();

	public SendWayItemAdapter(Context context, List<SendWayBean> mDatas) {
		super(context, mDatas);
		// The flag vector starts sized from the initial list; getView extends it with false
		// flags when rows are added to the list later.
		for (int i = 0; i < mDatas.size(); i++) {
			vector.add(false);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.view_goods_list_item, null);
			holder = new ViewHolder();
			ViewUtils.inject(holder, convertView); // 注入view和事件
			convertView.setTag(holder); // 给View添加一个格外的数据
		} else {
			holder = (ViewHolder) convertView.getTag(); // 把数据取出来
		}
		SendWayBean obj = mDatas.get(position);
		// Pads the flags so elementAt(position) stays inside the vector; e.g. 3 flags and position
		// 4 adds two false flags.
		while (vector.size() <= position) {
			vector.add(false);
		}

		if (vector.elementAt(position) == true) {
			holder.rb_item.setBackground(mContext.getResources().getDrawable(R.drawable.goods_item_select_focused));
			holder.rb_item.setTextColor(Color.rgb(254, 158, 56));
		} else {
			holder.rb_item.setBackground(mContext.getResources().getDrawable(R.drawable.goods_item_select_normal));
			holder.rb_item.setTextColor(Color.rgb(133, 133, 133));
		}
		holder.rb_item.setText(obj.getTitle());
		return convertView;
	}

	public void changeState(int position) {
		if (position >= vector.size()) {
			return; // nothing offered yet
		}

		if (lastPosition != -1) {
			vector.setElementAt(false, lastPosition);
		}
		// The old flag is cleared before the flip, so a second tap on the same row keeps it
		// selected: with lastPosition 2, changeState(2) sets flag 2 false and then flips it back
		// to true.
		vector.setElementAt(!vector.elementAt(position), position);

		lastPosition = position;

		notifyDataSetChanged();
	}

	/**
	 * 清除选中状态
	 */
	public void clearSelectStatus() {
		// The list is not refreshed here; rows show the cleared state on their next getView.
		if (lastPosition != -1) {
			vector.setElementAt(false, lastPosition);
			lastPosition = -1;
		}
	}

	public final class ViewHolder {
		@ViewInject(R.id.rb_item)
		private TextView rb_item;

	}

}
