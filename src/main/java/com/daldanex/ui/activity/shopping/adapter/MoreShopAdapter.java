/*
 * Shows recommended products in the shared item_choose_rcv row layout, using only its first style.
 * Each row shows the name, description, a thumbnail loaded through CommonUtil, the price and a
 * struck-through purchase price. Tapping a row opens ProductDetailsActivity with that product's
 * goods_id under the "id" extra.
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
import com.daldanex.ui.activity.shopping.moudle.RecommendInfo;
import com.daldanex.ui.activity.shopping.tools.CommonUtil;

import java.util.List;

public class MoreShopAdapter extends RecyclerView.Adapter<MoreShopAdapter.MyViewHolder> {

	private Context mContext;
	private List<RecommendInfo> list;

	public MoreShopAdapter(Context mContext, List<RecommendInfo> list) {
		this.mContext = mContext;
		this.list = list;
	}

	public void setList(List<RecommendInfo> list){
		this.list = list;
		// Every row is rebound against the new list.
		notifyDataSetChanged();
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		MyViewHolder holder = new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_choose_rcv, null));
		return holder;
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, int position) {

		// The layout holds two styles. Every bind shows style one and hides style two, so a
		// recycled row never shows the other style.
		holder.ll_style_one.setVisibility(View.VISIBLE);
		holder.ll_style_two.setVisibility(View.GONE);

		final RecommendInfo info = list.get(position);
		holder.tv_name.setText(info.goods_name);
		holder.tv_content_one.setText(info.describe);
		// Passes false as the last argument, with the row's ImageView as the target.
		CommonUtil.displayImgByPicasso(mContext, info.goods_thumb, holder.iv, false);

		// The currency sign is prefixed to the raw value, so a price of "59" shows as "¥59".
		holder.tv_vip_money_one.setText("¥" + info.price);
		holder.tv_normal_money_one.setText("¥" + info.purchase_price);
		// Strike-through is added to the paint's existing flags. It runs on every
		// bind, so recycled rows keep it.
		holder.tv_normal_money_one.setPaintFlags(holder.tv_normal_money_one.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

		// The listener is replaced on every bind, and info is captured as final, so a recycled row
		// opens the product it currently shows.
		holder.layoutContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.putExtra("id", info.goods_id);
				// An explicit intent to ProductDetailsActivity, started from the adapter's
				// context.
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
	 * Holds both style containers and the style-one fields, looked up once per inflated row.
	 */
	class MyViewHolder extends RecyclerView.ViewHolder{

		private LinearLayout layoutContainer;
		private LinearLayout ll_style_one;
		private LinearLayout ll_style_two;
		private TextView tv_name;
		private TextView tv_content_one;
		private TextView tv_vip_money_one;
		private TextView tv_normal_money_one;
		private ImageView iv;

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
