/*
 * Shows one coupon per row for a popup list. getView inflates the shared coupon row, hides its
 * detail link and used mark once, and then fills in the value, spending limit and validity range
 * on every call. No view holder is kept, so every bind looks the text views up again.
 */
package com.daldanex.ui.activity.shopping.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daldanex.R;
import com.daldanex.ui.activity.shopping.moudle.CouponInfo;

import java.util.List;

/**
 * The coupons of the coupon popup, drawn like MyCouponAdapter's rows without its detail link:
 * value, spending limit and validity days.
 */
public class CouponDialogAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<CouponInfo> list;

    public CouponDialogAdapter(Context context, List<CouponInfo> list) {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.act_mycoupon_adapter_view, null);
            // These are hidden only when the row is first inflated; recycled rows keep them hidden
            // because nothing shows them again.
            convertView.findViewById(R.id.layoutLookCoupon).setVisibility(View.GONE);
            convertView.findViewById(R.id.imgUnuser).setVisibility(View.GONE);
        }
        CouponInfo info = list.get(position);
        ((TextView) convertView.findViewById(R.id.tvPrivce)).setText(info.voucher_value);
        ((TextView) convertView.findViewById(R.id.tv_description)).setText("满" + info.use_limit + "元可用");
        ((TextView) convertView.findViewById(R.id.tvPriceDescription)).setText(info.voucher_value + "元优惠券");
        ((TextView) convertView.findViewById(R.id.tvTime)).setText(day(info.start_time) + "至" + day(info.end_time));
        return convertView;
    }

    /** The day part of "<day> <time>". */
    private static String day(String time) {
        // Keeps the text before the first space; a time with no space is returned whole, and null
        // becomes empty.
        return time == null ? "" : time.split(" ")[0];
    }
}
