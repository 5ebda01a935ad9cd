/*
 * Fills a plain ListView with the goods of one shop inside an order, one EnterOrderInfo per row,
 * showing its image, name, price, SKU text and quantity. EnterOrderAdapter creates one of these
 * for each shop row and sets it on that row's nested list.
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
import com.daldanex.ui.activity.shopping.moudle.EnterOrderInfo;
import com.daldanex.ui.activity.shopping.tools.CommonUtil;

import java.util.List;

public class EnterChildOrderAdapter extends BaseAdapter {

    private Context mContext;
    private List<EnterOrderInfo> list;

    public EnterChildOrderAdapter(Context context, List<EnterOrderInfo> list) {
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
        // The row position doubles as the id, so ids stay stable only while the list order stays
        // the same.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row is inflated and its views looked up only when there is no view to reuse. The
        // ViewHolder is stored as the tag so later calls can skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.act_child_enter_order_adapter_view, null);
            holder.imgShop = (ImageView) convertView.findViewById(R.id.imgShop);
            holder.tvGoodsName = (TextView) convertView.findViewById(R.id.tvGoodsName);
            holder.tvPrivce = (TextView) convertView.findViewById(R.id.tvPrivce);
            holder.tvGoodsType = (TextView) convertView.findViewById(R.id.tvGoodsType);
            holder.tvGoodsNum = (TextView) convertView.findViewById(R.id.tvGoodsNum);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final EnterOrderInfo info = list.get(position);
        CommonUtil.displayImg(mContext, info.goods_img, holder.imgShop, false);
        holder.tvGoodsName.setText(info.goods_name);
        holder.tvPrivce.setText("¥" + info.price);
        holder.tvGoodsType.setText(info.sku_text);
        // The quantity is prefixed with "X", so a goods_number of 2 shows as "X2".
        holder.tvGoodsNum.setText("X" + info.goods_number);

        return convertView;
    }

    private class ViewHolder {

        private ImageView imgShop;
        private TextView tvGoodsName;
        private TextView tvPrivce;
        private TextView tvGoodsType;
        private TextView tvGoodsNum;

    }

}
