/*
 * Builds the order confirmation list, one row per shop, showing its delivery method, goods total,
 * shipping fee, amount due, coupon discount and a nested list of its goods. Tapping a shop's
 * coupon area either shows a toast when coupons are not allowed or starts ChoseCouponActivity for
 * a result on the hosting EnterOrderActivity. The coupon choices for all shops are read from the
 * shared strings Constants.orderChoseVoluterJson and Constants.orderChoseVoluter, so both must be
 * filled before a tap.
 */
package com.daldanex.ui.activity.shopping.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldanex.R;
import com.daldanex.ui.activity.shopping.ChoseCouponActivity;
import com.daldanex.ui.activity.shopping.EnterOrderActivity;
import com.daldanex.ui.activity.shopping.MyListView;
import com.daldanex.ui.activity.shopping.http.Constants;
import com.daldanex.ui.activity.shopping.moudle.EnterOrderInfo;
import com.daldanex.ui.activity.shopping.tools.CommonUtil;

import java.util.List;

public class EnterOrderAdapter extends BaseAdapter {

    private Context mContext;
    private List<EnterOrderInfo> list;

    public EnterOrderAdapter(Context context, List<EnterOrderInfo> list) {
        this.mContext = context;
        this.list = list;
    }

    /**
     * Swaps in a new list reference and asks the ListView to rebuild its rows.
     */
    public void setList(List<EnterOrderInfo> list) {
        this.list = list;
        notifyDataSetChanged();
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Rows are inflated once and then reused through the ViewHolder stored in the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.act_enter_order_adapter_view, null);
            holder.tvShopName = (TextView) convertView.findViewById(R.id.tvShopName);
            holder.shopChildList = (MyListView) convertView.findViewById(R.id.shopChildList);
            holder.tvSendType = (TextView) convertView.findViewById(R.id.tvSendType);
            holder.shopMoney = (TextView) convertView.findViewById(R.id.shopMoney);
            holder.tvYUnFei = (TextView) convertView.findViewById(R.id.tvYUnFei);
            holder.tvShouldTotalMoney = (TextView) convertView.findViewById(R.id.tvShouldTotalMoney);
            holder.etLastWords = (EditText) convertView.findViewById(R.id.etLastWords);
            holder.layoutCoupon = (RelativeLayout) convertView.findViewById(R.id.layoutCoupon);
            holder.tvCouponPrice = (TextView) convertView.findViewById(R.id.tvCouponPrice);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final EnterOrderInfo info = list.get(position);
        holder.tvShopName.setText(info.shop_name);
        holder.tvSendType.setText(info.delivery_name);
        holder.shopMoney.setText("¥" + info.goods_count);
        holder.tvYUnFei.setText("¥" + info.shipping_fee_count);
        holder.tvShouldTotalMoney.setText("¥" + info.money_count);
        // The discount is shown with a minus sign, so a use_voucher_value of 5 reads "¥-5".
        holder.tvCouponPrice.setText("¥-" + info.use_voucher_value);
        // A fresh child adapter is made on every bind, so a reused row shows only the goods of the
        // shop at this position.
        EnterChildOrderAdapter adapter = new EnterChildOrderAdapter(mContext, info.goodsList);
        holder.shopChildList.setAdapter(adapter);

        holder.layoutCoupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A value other than "1" or "0" does nothing on tap.
                if (info.is_canuse_voucher.equals("1")) { // 是否可以使用红包优惠券 0： 否 1：是
                    Intent intent = new Intent();
                    intent.putExtra("goods_count", info.goods_count);
                    intent.putExtra("use_vouchers", Constants.orderChoseVoluterJson);
                    intent.putExtra("shop_id", info.shop_id);
                    // use_voucher_value is the amount taken off: "0" means none chosen yet.
                    if (info.use_voucher_value.equals("0")) { //  当前未选择任何红包
                        intent.putExtra("comparisionType", "");
                    } else {
                        String comparisionType = "";
                        // Both strings are '-' separated records of ',' separated fields, read in
                        // step by index, so the second string must have at least as many records
                        // as the first. For the record whose first field equals shop_id,
                        // comparisionType becomes its first two fields plus "-", and code becomes
                        // the third field of the record at the same index in the second string.
                        // For example, "s1,a-s2,b" and "s1,x,c1-s2,y,c2" with shop_id "s2" give
                        // "s2,b-" and "c2". With no match, both stay "".
                        String[] str_arr = Constants.orderChoseVoluterJson.split("-");
                        String[] str_arr_two = Constants.orderChoseVoluter.split("-");
                        String code = "";
                        for (int i = 0; i < str_arr.length; i++) {
                            String[] str_arr_three = str_arr[i].split(",");
                            String[] str_arr_four = str_arr_two[i].split(",");
                            for (int j = 0; j < str_arr_three.length; j++) {
                                // If several records match, the last one overwrites the earlier
                                // ones.
                                if (str_arr_three[0].equals(info.shop_id)) {
                                    comparisionType = str_arr_three[0] + "," + str_arr_three[1] + "-";
                                    code = str_arr_four[2]; // coupon_code
                                }
                            }
                        }
                        intent.putExtra("code", code);
                        intent.putExtra("comparisionType", comparisionType);
                    }
                    // The cast needs mContext to be an EnterOrderActivity, and the chosen coupon
                    // comes back to it under request code 2.
                    intent.setClass(mContext, ChoseCouponActivity.class);
                    ((EnterOrderActivity) mContext).startActivityForResult(intent, 2);
                } else if (info.is_canuse_voucher.equals("0")) {
                    CommonUtil.toast("该商家目前不支持使用优惠券", mContext);
                }
            }
        });

        return convertView;
    }

    /**
     * Holds one shop row's views, including the nested list that shows its goods.
     */
    private class ViewHolder {

        private TextView tvShopName;
        private MyListView shopChildList;
        private TextView tvSendType;
        private TextView shopMoney;
        private TextView tvYUnFei;
        private TextView tvShouldTotalMoney;
        private EditText etLastWords;
        private RelativeLayout layoutCoupon;
        private TextView tvCouponPrice;

    }

}
