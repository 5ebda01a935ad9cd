/*
 * Lists the coupons for one order in a RecyclerView, styling each row from its statusType and
 * showing its chosen state from its type. Rows with statusType "3", "4" or "5" are greyed out and
 * their select area is disabled; rows with "1" or "2" are shown in yellow and red and can be
 * picked. Tapping the select area hands the row position back to the hosting ChoseCouponActivity
 * through setMapInfo. Tapping the look area opens CouponSingelDescriptionActivity with the whole
 * list and the position. The context must therefore be that activity, and setList swaps the
 * backing list and redraws all rows.
 */
package com.daldanex.ui.activity.shopping.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldanex.R;
import com.daldanex.ui.activity.shopping.ChoseCouponActivity;
import com.daldanex.ui.activity.shopping.CouponSingelDescriptionActivity;
import com.daldanex.ui.activity.shopping.moudle.CouponInfo;

import java.io.Serializable;
import java.util.List;

public class ChoseCouponAdapter extends RecyclerView.Adapter<ChoseCouponAdapter.MyViewHolder> {

    private Context mContext;
    /**
     * Held by reference, and this same list object is put into the detail Intent, so its elements
     * must be serializable too.
     */
    private List<CouponInfo> list;

    public ChoseCouponAdapter(Context context, List<CouponInfo> list) {
        this.mContext = context;
        this.list = list;
    }

    public void setList(List<CouponInfo> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout; viewType is ignored.
        MyViewHolder viewHolder = new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.act_chose_coupton_adapter_view, null));
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final CouponInfo info = list.get(position);
        // Each branch sets the full set of backgrounds, colours and enabled state, because a
        // reused holder may still carry the styling of another coupon. A statusType outside "1" to
        // "5" matches no branch and leaves that earlier styling in place; a null statusType throws
        // here.
        if (info.statusType.equals("3")) {
            holder.layoutContainer.setBackgroundResource(R.drawable.coupon_unuse_back);
            holder.layoutChildContainer.setBackgroundResource(R.drawable.coupon_unuse_back);
            holder.layoutSelect.setEnabled(false);
            holder.layoutSelect.setFocusable(false);
            // Statuses "3" and "5" show the defaultselect icon while "4" shows unselect. The type
            // block below runs afterwards and can overwrite this icon.
            holder.imgSelect.setImageResource(R.drawable.shopping_defaultselect);
            holder.tvPrivce.setTextColor(mContext.getResources().getColor(R.color.text_gray));
            holder.tv_description.setTextColor(mContext.getResources().getColor(R.color.text_gray));
            holder.tvPriceDescription.setTextColor(mContext.getResources().getColor(R.color.text_gray));
            holder.tvTime.setTextColor(mContext.getResources().getColor(R.color.text_gray));
            holder.tvDollor.setTextColor(mContext.getResources().getColor(R.color.text_gray));
            holder.tvVisible.setBackgroundResource(R.drawable.look_destric_unuse_back);
        } else if (info.statusType.equals("4")) {
            holder.layoutContainer.setBackgroundResource(R.drawable.coupon_unuse_back);
            holder.layoutChildContainer.setBackgroundResource(R.drawable.coupon_unuse_back);
            holder.layoutSelect.setEnabled(false);
            holder.layoutSelect.setFocusable(false);
            holder.imgSelect.setImageResource(R.drawable.shopping_unselect);
            holder.tvPrivce.setTextColor(mContext.getResources().getColor(R.color.text_gray));
            holder.tv_description.setTextColor(mContext.getResources().getColor(R.color.text_gray));
            holder.tvPriceDescription.setTextColor(mContext.getResources().getColor(R.color.text_gray));
            holder.tvTime.setTextColor(mContext.getResources().getColor(R.color.text_gray));
            holder.tvDollor.setTextColor(mContext.getResources().getColor(R.color.text_gray));
            holder.tvVisible.setBackgroundResource(R.drawable.look_destric_unuse_back);
        } else if (info.statusType.equals("5")) {
            holder.layoutContainer.setBackgroundResource(R.drawable.coupon_unuse_back);
            holder.layoutChildContainer.setBackgroundResource(R.drawable.coupon_unuse_back);
            holder.layoutSelect.setEnabled(false);
            holder.layoutSelect.setFocusable(false);
            holder.imgSelect.setImageResource(R.drawable.shopping_defaultselect);
            holder.tvPrivce.setTextColor(mContext.getResources().getColor(R.color.text_gray));
            holder.tv_description.setTextColor(mContext.getResources().getColor(R.color.text_gray));
            holder.tvPriceDescription.setTextColor(mContext.getResources().getColor(R.color.text_gray));
            holder.tvTime.setTextColor(mContext.getResources().getColor(R.color.text_gray));
            holder.tvDollor.setTextColor(mContext.getResources().getColor(R.color.text_gray));
            holder.tvVisible.setBackgroundResource(R.drawable.look_destric_unuse_back);
        } else if (info.statusType.equals("1") || info.statusType.equals("2")) {
            holder.layoutContainer.setBackgroundResource(R.drawable.coupon_yellow_back);
            holder.layoutChildContainer.setBackgroundResource(R.drawable.coupon_yellow_back);
            holder.layoutSelect.setEnabled(true);
            holder.layoutSelect.setFocusable(true);
            holder.tvPrivce.setTextColor(mContext.getResources().getColor(R.color.red));
            holder.tv_description.setTextColor(mContext.getResources().getColor(R.color.text_gray));
            holder.tvPriceDescription.setTextColor(mContext.getResources().getColor(R.color.black));
            holder.tvTime.setTextColor(mContext.getResources().getColor(R.color.text_gray));
            holder.tvDollor.setTextColor(mContext.getResources().getColor(R.color.red));
            holder.tvVisible.setBackgroundResource(R.drawable.look_destric_back);
        }

        // Runs after the status styling, so its choice of icon wins. For type "0", statuses "3"
        // and "5" are set back to defaultselect, so statusType "4" with type "0" ends up showing
        // unselect. Type "1" shows select whatever the status. Any other type keeps the icon left
        // by the status branch.
        if (info.type.equals("0")) { // 未选择
            holder.imgSelect.setImageResource(R.drawable.shopping_unselect);
            if (info.statusType.equals("3") || info.statusType.equals("5")) {
                holder.imgSelect.setImageResource(R.drawable.shopping_defaultselect);
            }
        } else if (info.type.equals("1")) { // 选择了红包
            holder.imgSelect.setImageResource(R.drawable.shopping_select);
        }
        // The price label shows voucher_value as it is, and the description below reuses the same
        // value with a suffix.
        holder.tvPrivce.setText(info.voucher_value);
        // use_limit is the minimum order amount placed in the usage-condition text.
        holder.tv_description.setText("满" + info.use_limit + "元可用");
        holder.tvPriceDescription.setText(info.voucher_value + "元优惠券");
        // Only the text before the first space of each timestamp is kept, so "d t" becomes "d". A
        // value with no space is kept whole, and a null one throws.
        holder.tvTime.setText(info.start_time.split(" ")[0] + "至" + info.end_time.split(" ")[0]);

        // The check uses status, not statusType, which is the field that drove the styling above.
        holder.layoutLookCoupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (info.status.equals("1") || info.status.equals("2")) {
                    Intent intent = new Intent();
                    // The position is sent as a string and is the one captured when the row was
                    // bound, not read at click time.
                    intent.putExtra("pos", "" + position);
                    // The cast makes the list the Serializable extra. A List implementation that
                    // is not Serializable fails here with a ClassCastException when the row is
                    // tapped.
                    intent.putExtra("list", (Serializable) list);
                    intent.setClass(mContext, CouponSingelDescriptionActivity.class);
                    mContext.startActivity(intent);
                }
            }
        });

        // The listener is set on every row, but the disabled select area of rows with status "3",
        // "4" or "5" does not fire clicks. The cast requires mContext to be a ChoseCouponActivity,
        // which then decides what selecting this position means.
        holder.layoutSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ChoseCouponActivity) mContext).setMapInfo(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Caches the row's views once per inflation so onBindViewHolder can reuse them.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout layoutLookCoupon;
        private RelativeLayout layoutSelect;
        private ImageView imgSelect;
        private TextView tvPrivce;
        private TextView tv_description;
        private TextView tvPriceDescription;
        private TextView tvTime;
        private ImageView imgUnuser;
        private TextView tvVisible;
        private TextView tvDollor;
        private LinearLayout layoutContainer;
        private LinearLayout layoutChildContainer;

        public MyViewHolder(View itemView) {
            super(itemView);
            layoutLookCoupon = (LinearLayout) itemView.findViewById(R.id.layoutLookCoupon);
            layoutSelect = (RelativeLayout) itemView.findViewById(R.id.layoutSelect);
            imgSelect = (ImageView) itemView.findViewById(R.id.imgSelect);
            tvPrivce = (TextView) itemView.findViewById(R.id.tvPrivce);
            tv_description = (TextView) itemView.findViewById(R.id.tv_description);
            tvPriceDescription = (TextView) itemView.findViewById(R.id.tvPriceDescription);
            tvTime = (TextView) itemView.findViewById(R.id.tvTime);
            imgUnuser = (ImageView) itemView.findViewById(R.id.imgUnuser);
            tvVisible = (TextView) itemView.findViewById(R.id.tvVisible);
            tvDollor = (TextView) itemView.findViewById(R.id.tvDollor);
            layoutContainer = (LinearLayout) itemView.findViewById(R.id.layoutContainer);
            layoutChildContainer = (LinearLayout) itemView.findViewById(R.id.layoutChildContainer);
        }
    }

}
