/*
 * Shows one row per OrderInfo in a list view. getView inflates a row layout only when there is no
 * recycled view. It keeps that row's child views in a ViewHolder stored as the view's tag, then
 * fills them from the item at that position. Recycled rows are filled again on every call, so
 * every field is set each time.
 */
package com.daldanex.ui.activity.shopping.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldanex.R;
import com.daldanex.ui.activity.shopping.moudle.OrderInfo;
import com.daldanex.ui.activity.shopping.tools.CommonUtil;

import java.util.List;

/**
 * Read-only rows for the goods of one mall order (OrderInfo.goodsList): picture, name, chosen
 * specification, price and count.
 */
public class ChildOrderAdapter extends BaseAdapter {

    private final Context mContext;
    /**
     * The list is kept by reference, so getCount reflects its size at each call, but the list view
     * only redraws after notifyDataSetChanged.
     */
    private final List<OrderInfo> list;

    public ChildOrderAdapter(Context context, List<OrderInfo> list) {
        this.mContext = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the row id, so ids are not stable when items move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated with no parent, so the root layout's own layout params are dropped and the
            // list view supplies its own.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.act_child_enter_order_adapter_view, null);
            holder = new ViewHolder();
            holder.imgShop = (ImageView) convertView.findViewById(R.id.imgShop);
            holder.tvGoodsName = (TextView) convertView.findViewById(R.id.tvGoodsName);
            holder.tvPrivce = (TextView) convertView.findViewById(R.id.tvPrivce);
            holder.tvGoodsType = (TextView) convertView.findViewById(R.id.tvGoodsType);
            holder.tvGoodsNum = (TextView) convertView.findViewById(R.id.tvGoodsNum);
            // The holder goes in the tag so recycled rows skip the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        OrderInfo info = list.get(position);
        // Picasso loads into the recycled view, so a reused row shows this item's picture rather
        // than the last one it held.
        CommonUtil.displayImgByPicasso(mContext, info.goods_img, holder.imgShop, false);
        holder.tvGoodsName.setText(info.goods_name);
        // A goods_price of "12.50" shows as "¥12.50", and a goods_number of 2 shows as "X2".
        holder.tvPrivce.setText("¥" + info.goods_price);
        holder.tvGoodsType.setText(info.sku_text);
        holder.tvGoodsNum.setText("X" + info.goods_number);
        return convertView;
    }

    private static class ViewHolder {
        private ImageView imgShop;
        private TextView tvGoodsName, tvPrivce, tvGoodsType, tvGoodsNum;
    }
}
