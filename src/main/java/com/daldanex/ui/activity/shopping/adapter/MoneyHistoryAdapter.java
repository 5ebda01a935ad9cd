/*
 * Shows balance-change history entries as RecyclerView rows. Each row shows the entry's name,
 * amount, type name and time, plus an add or reduce icon picked from its type code. setList swaps
 * the backing list and redraws every row.
 */
package com.daldanex.ui.activity.shopping.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldanex.R;
import com.daldanex.ui.activity.shopping.moudle.MoneyBanlanceInfo;

import java.util.List;

public class MoneyHistoryAdapter extends RecyclerView.Adapter<MoneyHistoryAdapter.MyViewHolder> {

	private Context mContext;
	private List<MoneyBanlanceInfo> list;

	public MoneyHistoryAdapter(Context mContext, List<MoneyBanlanceInfo> list) {
		this.mContext = mContext;
		this.list = list;
	}

	public void setList(List<MoneyBanlanceInfo> list) {
		this.list = list;
		// Without this call the RecyclerView would keep drawing the old list's rows and count.
		this.notifyDataSetChanged();
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		MyViewHolder holder = new MyViewHolder(LayoutInflater.from(mContext).inflate(
				R.layout.act_history_money_adapter_view, null));
		return holder;
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, int position) {
		// type must be non-null here, because equals is called on it.
		MoneyBanlanceInfo info = list.get(position);

		holder.banlanceName.setText(info.balance_name);

		//类型2、4显示减少图标
		if (info.type.equals("2") || info.type.equals("4"))
			holder.imgCode.setImageResource(R.drawable.reduce_pic);
		else
			holder.imgCode.setImageResource(R.drawable.add_pic);

		// The amount is shown exactly as stored, with no sign, currency or formatting added.
		holder.tvMoney.setText(info.amount);
		holder.typeName.setText(info.type_name);
		holder.tvTime.setText(info.time);
	}

	@Override
	public int getItemCount() {
		return list.size();
	}

	/**
	 * Caches the row's views when it is created, so onBindViewHolder only sets their values.
	 */
	class MyViewHolder extends RecyclerView.ViewHolder{

		private TextView banlanceName;
		private TextView tvMoney;
		private TextView typeName;
		private TextView tvTime;
		private ImageView imgCode;

		public MyViewHolder(View itemView) {
			super(itemView);

			banlanceName = (TextView) itemView.findViewById(R.id.banlanceName);
			tvMoney = (TextView) itemView.findViewById(R.id.tvMoney);
			typeName = (TextView) itemView.findViewById(R.id.typeName);
			tvTime = (TextView) itemView.findViewById(R.id.tvTime);
			imgCode = (ImageView) itemView.findViewById(R.id.imgCode);
		}
	}

}
