/*
 * Shows product records as cards in a RecyclerView. Each reused row is filled from one
 * CarefullyShopInfo, and tapping a row opens ProductDetailsActivity with that product's goods_id.
 * The type string given to the constructor picks which image field is loaded for every row.
 * setList swaps the whole backing list and redraws it.
 */
package com.daldanex.ui.activity.shopping.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldanex.R;
import com.daldanex.ui.activity.shopping.ProductDetailsActivity;
import com.daldanex.ui.activity.shopping.moudle.CarefullyShopInfo;
import com.daldanex.ui.activity.shopping.tools.CommonUtil;

import java.util.List;

public class CarefullyProductAdapter extends RecyclerView.Adapter<CarefullyProductAdapter.MyViewHolder> {

    private Context mContext;
    private List<CarefullyShopInfo> list;
    /**
     * Set once in the constructor. "0" selects goods_thumb and "1" selects goods_img_sub as the
     * row image; any other value loads no image at all.
     */
    private String type;

    public CarefullyProductAdapter(Context context, List<CarefullyShopInfo> list, String type) {
        this.mContext = context;
        this.list = list;
        this.type = type;
    }

    /**
     * Replaces the list reference rather than copying it, then reports a full data change so every
     * visible row is bound again.
     */
    public void setList(List<CarefullyShopInfo> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyViewHolder viewHolder = new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_choose_rcv, null));
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // Only the first style block is used here. The second is hidden on every bind, so a reused
        // row never shows it.
        holder.ll_style_one.setVisibility(View.VISIBLE);
        holder.ll_style_two.setVisibility(View.GONE);
        final CarefullyShopInfo info = list.get(position);
        holder.tv_name.setText(info.goods_name);
        holder.tv_content_one.setText(info.describe);
        holder.tv_vip_money_one.setText("¥" + info.price);
        holder.tv_normal_money_one.setText("¥" + info.purchase_price);
        // The strike-through bit is OR'ed into the existing flags, so binding the same holder many
        // times keeps it set instead of toggling it.
        holder.tv_normal_money_one.setPaintFlags(holder.tv_normal_money_one.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // Calling equals on type needs it to be non-null. With any value other than "0" or "1" the
        // ImageView is left untouched, so a reused row keeps the image of the item it showed
        // before.
        if (type.equals("0")) {
            if (CommonUtil.isEmpty(info.goods_thumb)) {
                holder.iv.setImageResource(R.drawable.shopping_default);
            } else {
                CommonUtil.displayImgByPicasso(mContext, info.goods_thumb, holder.iv, false);
            }
        } else if (type.equals("1")) {
            if (CommonUtil.isEmpty(info.goods_img_sub)) {
                holder.iv.setImageResource(R.drawable.shopping_default);
            } else {
                CommonUtil.displayImgByPicasso(mContext, info.goods_img_sub, holder.iv, false);
            }
        }
        // A new listener is attached on every bind and replaces the old one, so each tap uses the
        // info captured for the row's current position.
        holder.layoutContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("id", info.goods_id);
                intent.setClass(mContext, ProductDetailsActivity.class);
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The list must be non-null from construction on, because the count is read straight from
        // it.
        return list.size();
    }

    /**
     * Looks up its views once per inflated row, so onBindViewHolder can reuse them without further
     * findViewById calls.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout ll_style_one;
        private LinearLayout ll_style_two;
        private TextView tv_normal_money_one;
        private LinearLayout layoutContainer;
        private ImageView iv;
        private TextView tv_name;
        private TextView tv_content_one;
        private TextView tv_vip_money_one;

        public MyViewHolder(View itemView) {
            super(itemView);
            layoutContainer = (LinearLayout) itemView.findViewById(R.id.layoutContainer);
            ll_style_one = (LinearLayout) itemView.findViewById(R.id.ll_style_one);
            ll_style_two = (LinearLayout) itemView.findViewById(R.id.ll_style_two);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_content_one = (TextView) itemView.findViewById(R.id.tv_content_one);
            tv_vip_money_one = (TextView) itemView.findViewById(R.id.tv_vip_money_one);
            tv_normal_money_one = (TextView) itemView.findViewById(R.id.tv_normal_money_one);
            iv = (ImageView) itemView.findViewById(R.id.iv);
        }
    }

}
