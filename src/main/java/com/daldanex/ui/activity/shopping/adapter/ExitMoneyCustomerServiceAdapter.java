/*
 * Binds refund and after-sale order records to RecyclerView rows. Each row shows the shop name, a
 * status label chosen from support_status, a nested goods list through ChildExitMoneyAdapter, and
 * a totals line. The cancel button opens a SubmitDialog for that order, sized to the screen width
 * minus 60dp. Both binding and the click handler cast the context to ExitMoneyActivity to read
 * display metrics, so the adapter only works inside that activity.
 */
package com.daldanex.ui.activity.shopping.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldanex.R;
import com.daldanex.ui.activity.shopping.ExitMoneyActivity;
import com.daldanex.ui.activity.shopping.MyListView;
import com.daldanex.ui.activity.shopping.dialog.SubmitDialog;
import com.daldanex.ui.activity.shopping.moudle.OrderInfo;
import com.daldanex.ui.activity.shopping.tools.CommonUtil;

import java.util.List;

public class ExitMoneyCustomerServiceAdapter extends RecyclerView.Adapter<ExitMoneyCustomerServiceAdapter.MyViewHolder> {

	private Context mContext;
	/**
	 * Read by index in onBindViewHolder and by size in getItemCount, so it must not be null.
	 */
	private List<OrderInfo> list;

	public ExitMoneyCustomerServiceAdapter(Context mContext, List<OrderInfo> list) {
		this.mContext = mContext;
		this.list = list;
	}

	public void setList(List<OrderInfo> list) {
		this.list = list;
		// No finer change information is kept, so every visible row is rebound against the new
		// list.
		this.notifyDataSetChanged();
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		MyViewHolder holder = new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.act_exit_service_adapter_view, null));
		return holder;
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, int position) {

		// Final so the click listener below uses this row's rl_id even after the holder is
		// rebound.
		final OrderInfo info = list.get(position);

		// 注意：要在onBindViewHolder()方法中对layoutContainer的布局参数进行重新赋值,否则会不生效
		DisplayMetrics displaymetrics = new DisplayMetrics();
		((ExitMoneyActivity) mContext).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int width = displaymetrics.widthPixels;
		// The width is in pixels and the height wraps its content, so each row spans the whole
		// display.
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
		holder.layoutContainer.setLayoutParams(params);

		holder.tvCancelMoney.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The dialog gets the literal "0" and this order's rl_id.
				final SubmitDialog submitDialog = new SubmitDialog(mContext, "0", info.rl_id);
				Window window = submitDialog.getWindow();

				DisplayMetrics displaymetrics = new DisplayMetrics();
				((ExitMoneyActivity) mContext).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
				int width = displaymetrics.widthPixels;
				int value = CommonUtil.dp2px(mContext, 60.0F);
				// For example, on a 1080px-wide display where dp2px returns 180, the dialog is
				// 900px wide and centered. The window is set up before showDialog is called.
				window.setLayout(width - value, ViewGroup.LayoutParams.WRAP_CONTENT);
				window.setGravity(Gravity.CENTER);
				submitDialog.showDialog();

			}
		});

		// A fresh child adapter is built on each bind, so a recycled row always shows the current
		// order's goodsList.
		ChildExitMoneyAdapter childAdaper = new ChildExitMoneyAdapter(mContext, info.goodsList);
		holder.childListView.setAdapter(childAdaper);

		holder.tvName.setText(info.shop_name);
		// support_status must be non-null. A value outside "1" to "5" leaves tvStatus unchanged,
		// so a recycled row keeps its earlier label.
		if (info.support_status.equals("1"))
			holder.tvStatus.setText("退款申请中");
		else if (info.support_status.equals("2"))
			holder.tvStatus.setText("同意申请退款");
		else if (info.support_status.equals("3"))
			holder.tvStatus.setText("申请被驳回");
		else if(info.support_status.equals("4"))
			holder.tvStatus.setText("关闭退款申请");
		else if(info.support_status.equals("5"))
			holder.tvStatus.setText("退款完成");

		// The cancel button is hidden only for status "4" and shown for every other value.
		holder.tvCancelMoney.setVisibility(info.support_status.equals("4") ? View.GONE : View.VISIBLE);


		// For example, 3 goods, amount "99.00" and shipping_fee "10" give "共3件商品
		// 合计：¥99.00（含运费¥10）". Amounts are joined as given, with no formatting.
		holder.tvTotals.setText("共" + info.goodsList.size() + "件商品 合计：¥" + info.amount +"（含运费¥" + info.shipping_fee + "）");
	}

	@Override
	public int getItemCount() {
		return list.size();
	}

	/**
	 * Looks up each child view once, so binding never has to search the view tree again.
	 */
	class MyViewHolder extends RecyclerView.ViewHolder{
		private LinearLayout layoutContainer;
		private TextView tvName;
		private TextView tvStatus;
		private TextView tvCancelMoney;
		private MyListView childListView;
		private TextView tvTotals;


		public MyViewHolder(View itemView) {
			super(itemView);

			tvName = (TextView) itemView.findViewById(R.id.tvName);
			tvStatus = (TextView) itemView.findViewById(R.id.tvStatus);
			tvCancelMoney = (TextView) itemView.findViewById(R.id.tvCancelMoney);
			layoutContainer = (LinearLayout) itemView.findViewById(R.id.layoutContainer);
			childListView = (MyListView) itemView.findViewById(R.id.childListView);
			tvTotals = (TextView) itemView.findViewById(R.id.tvTotals);
		}
	}
}
