/*
 * Shows dropdown filter options as buttons, drawing each one as selected or normal from a parallel
 * list of flags. changeState moves the single selection: it clears the previously chosen flag,
 * toggles the new one and refreshes the list.
 */
package com.daldanex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.daldanex.R;
import com.daldanex.widget.dropdownmenu.DropdownItemObject;

import java.util.List;
import java.util.Vector;

public class OrderFilterAdapter extends Common2Adapter<DropdownItemObject> {

    /**
     * Holds one flag per item and is sized once at construction, so positions passed to getView or
     * changeState must be below the initial item count.
     */
    private Vector<Boolean> vector = new Vector<Boolean>();
    /**
     * -1 means nothing has been chosen yet.
     */
    private int lastPosition = -1;

    public OrderFilterAdapter(Context context, List<DropdownItemObject> mDatas) {
        super(context, mDatas);
        // 初始化
        for (int i = 0; i < mDatas.size(); i++) {
            vector.add(false);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 获得ViewHolder对象
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.view_order_filter_item, null);
            holder = new ViewHolder();

            ViewUtils.inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // 为ViewHolder对象的view赋值
        DropdownItemObject obj = mDatas.get(position);
        // Selected items use the focused background with white text; the rest use the normal
        // background with the hint color.
        if (vector.elementAt(position)) {
            holder.rb_item.setBackground(mContext.getResources().getDrawable(R.drawable.order_item_operation_btn_focused));
            holder.rb_item.setTextColor(mContext.getResources().getColor(R.color.white));
        } else {
            holder.rb_item.setBackground(mContext.getResources().getDrawable(R.drawable.order_item_operation_btn_normal));
            holder.rb_item.setTextColor(mContext.getResources().getColor(R.color.font_item_hint));
        }
        holder.rb_item.setText(obj.text);
        return convertView;
    }

    /**
     * Choosing 2 and then 5 leaves only 5 set. Choosing the same position again first clears it
     * and then toggles it back on, so it stays selected.
     */
    public void changeState(int position) {
        if (lastPosition != -1) {
            vector.setElementAt(false, lastPosition);
        }
        vector.setElementAt(!vector.elementAt(position), position);
        lastPosition = position;
        notifyDataSetChanged();
    }

    public final class ViewHolder {
        @ViewInject(R.id.rb_item)
        private TextView rb_item;
    }
}
