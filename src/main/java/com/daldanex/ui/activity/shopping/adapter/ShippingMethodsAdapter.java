/*
 * Shows the delivery options in a RecyclerView whose data is a map from row position, as decimal
 * text, to a small map holding "name" and "type". A row whose type is "0" gets the unselected icon
 * and any other value the selected one. Tapping a row passes its position to
 * ShippingMethodsActivity.chgStatus.
 */
package com.daldanex.ui.activity.shopping.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldanex.R;
import com.daldanex.ui.activity.shopping.ShippingMethodsActivity;

import java.util.HashMap;

/**
 * 选择配送方式
 *
 */
public class ShippingMethodsAdapter extends RecyclerView.Adapter<ShippingMethodsAdapter.MyViewHolder>{
	
	private HashMap<String, HashMap<String, String>> map;
	private Context mContext;

	public ShippingMethodsAdapter(Context context,HashMap<String, HashMap<String, String>>map){
		this.mContext = context;
		this.map = map;
	}
	
	public void setList(HashMap<String, HashMap<String, String>> map){
		this.map = map;
		notifyDataSetChanged();
	}
	
	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		MyViewHolder holder = new MyViewHolder(LayoutInflater.from(mContext).
				inflate(R.layout.act_shipping_methods_adapter_view, null));
		return holder;
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, final int position) {
		// Rows are looked up by position text, so keys must run from "0" to size-1 with no gaps;
		// with keys "0" and "2" only, row 1 gets null and the next line throws.
		HashMap<String, String> mhash = map.get(""+position);
		holder.tvName.setText(mhash.get("name"));
		// Each inner map needs a "type" entry, otherwise equals is called on null.
		if(mhash.get("type").equals("0")){
			holder.imgSelect.setImageResource(R.drawable.shopping_unselect);
		}else{
			holder.imgSelect.setImageResource(R.drawable.shopping_select);
		}
		// The cast means the adapter works only when its Context is a ShippingMethodsActivity.
		holder.layoutSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((ShippingMethodsActivity)mContext).chgStatus(position);
			}
		});
	}

	@Override
	public int getItemCount() {
		// The row count is the number of keys, which is why the keys must be contiguous from "0".
		return map.size();
	}
	
	class MyViewHolder extends RecyclerView.ViewHolder{
		private TextView tvName;
		private RelativeLayout layoutSelect;
		private ImageView imgSelect;
		public MyViewHolder(View itemView) {
			super(itemView);
			tvName = (TextView) itemView.findViewById(R.id.tvName);
			layoutSelect = (RelativeLayout) itemView.findViewById(R.id.layoutSelect);
			imgSelect = (ImageView) itemView.findViewById(R.id.imgSelect);
		}
		
	}

}
