/*
 * Renders ShopChose products in a RecyclerView, using the same row layout as the other product
 * list. Each image is loaded through CommonUtil.displayImg, and tapping a row opens
 * ProductDetailsActivity with the product id. setList replaces the list and triggers a full
 * rebind.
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
import com.daldanex.ui.activity.shopping.moudle.ShopChose;
import com.daldanex.ui.activity.shopping.tools.CommonUtil;

import java.util.List;

public class ChoseShopAdapter extends RecyclerView.Adapter<ChoseShopAdapter.MyViewHolder> {

    private Context mContext;
    /**
     * Read on every bind and for the item count, so it must not be null.
     */
    private List<ShopChose> list;

    public ChoseShopAdapter(Context context, List<ShopChose> list) {
        this.mContext = context;
        this.list = list;
    }

    public void setList(List<ShopChose> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A single layout serves all rows, so viewType is not used.
        MyViewHolder viewHolder = new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_choose_rcv, null));
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // Only the first style block is shown; the second stays hidden on every bind.
        holder.ll_style_one.setVisibility(View.VISIBLE);
        holder.ll_style_two.setVisibility(View.GONE);
        // Strike-through is OR'ed into the Paint flags of both old-price views on each bind, so it
        // stays on after reuse. The second view sits in the hidden block, so its flag only shows
        // if that block is made visible.
        holder.tv_normal_money_one.getPaint().setFlags(holder.tv_normal_money_one.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); //中划线
        holder.tv_normal_money_two.getPaint().setFlags(holder.tv_normal_money_two.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); //中划线
        final ShopChose info = list.get(position);
        // The image always comes from info.img, with no per-type choice of field as in the other
        // product list.
        CommonUtil.displayImg(mContext, info.img, holder.iv, false);
        holder.tv_name.setText(info.goods_name);
        holder.tv_content_one.setText(info.describe);
        holder.tv_vip_money_one.setText("¥" + info.price);
        holder.tv_normal_money_one.setText("¥" + info.purchase_price);

        // Set again on every bind, so the captured info matches the row's current item.
        holder.layoutContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // This list sends its id field under the "id" key, whereas the other product list
                // sends goods_id under the same key.
                intent.putExtra("id", info.id);
                intent.setClass(mContext, ProductDetailsActivity.class);
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up the row's views once per inflation. tv_normal_money_two is kept only so its
     * strike-through flag can be set.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout ll_style_one;
        private LinearLayout ll_style_two;
        private TextView tv_normal_money_one;
        private TextView tv_normal_money_two;
        private LinearLayout layoutContainer;
        private ImageView iv;
        private TextView tv_name;
        private TextView tv_content_one;
        private TextView tv_vip_money_one;

        public MyViewHolder(View itemView) {
            super(itemView);

            ll_style_one = (LinearLayout) itemView.findViewById(R.id.ll_style_one);
            ll_style_two = (LinearLayout) itemView.findViewById(R.id.ll_style_two);
            tv_normal_money_one = (TextView) itemView.findViewById(R.id.tv_normal_money_one);
            tv_normal_money_two = (TextView) itemView.findViewById(R.id.tv_normal_money_two);
            layoutContainer = (LinearLayout) itemView.findViewById(R.id.layoutContainer);
            iv = (ImageView) itemView.findViewById(R.id.iv);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_content_one = (TextView) itemView.findViewById(R.id.tv_content_one);
            tv_vip_money_one = (TextView) itemView.findViewById(R.id.tv_vip_money_one);
        }
    }

}
