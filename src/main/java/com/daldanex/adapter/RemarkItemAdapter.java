/*
 * Shows remark strings as toggleable chips. A Vector of flags, one per item and all false at
 * start, records which remarks are selected. changeState flips one flag and refreshes the list,
 * getView draws selected items with the focused background and orange text and the rest with the
 * normal background and grey text, and getSelectStatus reads a flag back. Several remarks can be
 * selected at once, since changing one flag never touches the others.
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

import java.util.List;
import java.util.Vector;

public class RemarkItemAdapter extends Common2Adapter<String> {
	private int lastPosition = -1;
	/**
	 * Indexed by position and sized once in the constructor, so it covers only the items present
	 * at that time.
	 */
	private Vector<Boolean> vector = new Vector<Boolean>();

	public RemarkItemAdapter(Context context, List<String> mDatas) {
		super(context, mDatas);
		for (int i = 0; i < mDatas.size(); i++) {
			vector.add(false);
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.view_remark_list_item,
					null);
			holder = new ViewHolder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String remark = mDatas.get(position);
		// The flag for this position alone decides the focused or normal look.
		if (vector.elementAt(position)) {
			holder.rb_item.setBackground(mContext.getResources().getDrawable(
					R.drawable.goods_item_select_focused));
			holder.rb_item.setTextColor(Color.rgb(254, 158, 56));// FE9E38
		} else {
			holder.rb_item.setBackground(mContext.getResources().getDrawable(
					R.drawable.goods_item_select_normal));
			holder.rb_item.setTextColor(Color.rgb(133, 133, 133));// 858585
		}
		holder.rb_item.setText(remark);
		return convertView;
	}

	public void changeState(int position) {
		// Flipping means a second tap on the same remark deselects it.
		vector.setElementAt(!vector.elementAt(position), position);
		notifyDataSetChanged();// 在这里通知更新数据
	}

	public boolean getSelectStatus(int position) {
		return vector.elementAt(position);
	}
	
	/**
	 * Sets every flag to false without refreshing the list, so the change shows on the next
	 * redraw.
	 */
	public void clearSelectStatus() {
		for (int i = 0; i < vector.size(); i++) {
			vector.setElementAt(false, i);
		}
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
