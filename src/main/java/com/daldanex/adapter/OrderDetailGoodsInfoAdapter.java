/*
 * Binds each goods item of an order to a row showing its name, its formatted price, its quantity
 * as "x" followed by the number, and its specification names as tags. Rows are recycled through a
 * holder whose views xUtils injects from the @ViewInject ids. The data list and inflater come from
 * Common2Adapter.
 */
package com.daldanex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.daldanex.R;
import com.daldanex.bean.OrderDetailGoodsInfo;
import com.daldanex.utils.Utils;
import com.daldanex.view.TagsLayout;

import java.util.List;

public class OrderDetailGoodsInfoAdapter extends Common2Adapter<OrderDetailGoodsInfo> {

    public OrderDetailGoodsInfoAdapter(Context context, List<OrderDetailGoodsInfo> mDatas) {
        super(context, mDatas);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public OrderDetailGoodsInfo getItem(int position) {
        // There is no bounds check, so an out-of-range position throws IndexOutOfBoundsException.
        return mDatas.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 获得ViewHolder对象
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.view_mall_buy_order_goods_item, null);
            holder = new ViewHolder();
            // The position is recorded at inflation only, so a recycled row keeps the position of
            // the item it was first created for.
            holder.position = position;
            ViewUtils.inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // 为ViewHolder对象的view赋值
        if (mDatas.size() > 0) {
            // Nothing is bound while the list is empty.
            holder.tv_goods_name.setText(mDatas.get(position).name);
            holder.tv_goods_price.setText(Utils.fen2yuanpre(mDatas.get(position).price));
            holder.tv_order_goods_num.setText("x" + mDatas.get(position).number);
            // Each spec entry adds its gsd_name as one tag, in array order. A null array hides the
            // tag row, while an empty array is still passed to setTabs and leaves the row visible.
            if (mDatas.get(position).standard != null) {
                String[] attributes = new String[mDatas.get(position).standard.length];
                for (int i = 0; i < mDatas.get(position).standard.length; i++) {
                    attributes[i] = mDatas.get(position).standard[i].gsd_name;
                }
                holder.ll_attributes_view.setTabs(attributes);
                holder.ll_attributes_view.setVisibility(View.VISIBLE);
            } else {
                holder.ll_attributes_view.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    public final class ViewHolder {
        int position;
        @ViewInject(R.id.tv_goods_name)
        private TextView tv_goods_name;
        @ViewInject(R.id.tv_goods_price)
        private TextView tv_goods_price;
        @ViewInject(R.id.tv_order_goods_num)
        private TextView tv_order_goods_num;
        @ViewInject(R.id.ll_attributes_view)
        private TagsLayout ll_attributes_view;
    }
}
