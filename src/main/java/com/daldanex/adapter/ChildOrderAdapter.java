/*
 * Renders the child orders of a combined order, one row per entry. Each row shows distance,
 * status, the receiver address numbered from 1, the item name, the insured value and optional
 * content. The action buttons shown depend on both the child's status and the role type read from
 * the hosting MyCombinedOrderDetailActivity, so the context must be that activity or the casts
 * fail. The deliver button opens TakeOrderActivity for a result under request code 100, and the
 * hosting activity handles the result.
 */
package com.daldanex.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.daldanex.R;
import com.daldanex.bean.OrderDetail;
import com.daldanex.ui.activity.me.MyCombinedOrderDetailActivity;
import com.daldanex.ui.activity.order.TakeOrderActivity;
import com.daldanex.utils.Utils;

import java.util.List;

/**
 * 子单详情适配器
 */
public class ChildOrderAdapter extends Common2Adapter<OrderDetail> {

	/**
	 * This holds the same list passed to the superclass, and rows are read through it by position.
	 */
	private List<OrderDetail> mChildOrders;
	private Context mContext;
	/**
	 * One holder field is shared by all getView calls and is reassigned on each call before use.
	 */
	ViewHolder holder;

	public ChildOrderAdapter(Context context, List<OrderDetail> mDatas,int index) {
		super(context, mDatas,index);
		mChildOrders = mDatas;
		mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_view_child_order,
					null);
			holder = new ViewHolder();
			ViewUtils.inject(holder, convertView);
			holder.statusColors = holder.tv_order_status.getTextColors();
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final OrderDetail childOrder = mChildOrders.get(position);

		holder.tv_order_distance.setText("配送距离:"
				+ Utils.distanceFormat(childOrder.distance) + "km");

		int order_status = childOrder.stat;
		holder.tv_order_status.setTextColor(holder.statusColors);
		// Status 5 shows 待确认 in red, 6 shows 己完成, 7 shows 己取消, and any other value clears the
		// text.
		if (order_status == 5)
		{
			holder.tv_order_status.setText("待确认");
			holder.tv_order_status.setTextColor(mContext.getResources().getColor(R.color.red));
		}
		else if (order_status == 6)
		{
			holder.tv_order_status.setText("己完成");
		}
		else if (order_status == 7)
		{
			holder.tv_order_status.setText("己取消");
		}
		else
		{
			holder.tv_order_status.setText("");
		}

		// 状态为4且角色类型为4时显示派件按钮
		if (order_status == 4
				&& ((MyCombinedOrderDetailActivity) mContext).mOrderRoleType == 4) {
			holder.btn_deliver.setVisibility(View.VISIBLE);
			holder.btn_deliver.setText("确认派件");
			holder.btn_deliver.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The child order id goes in the orderid extra with type 1, and the result
					// returns to the hosting activity under request code 100.
					Intent mIntent = new Intent(mContext,TakeOrderActivity.class);
					mIntent.putExtra("orderid", childOrder.id);
					mIntent.putExtra("type", 1);
					((Activity)mContext).startActivityForResult(mIntent, 100);

				}
			});
		}
		else
		{
			holder.btn_deliver.setVisibility(View.GONE);
		}

		// 子单完成或取消并且角色类型为8或1时显示再次下单按钮
		if ((order_status == 6 || order_status == 7)
				&& (((MyCombinedOrderDetailActivity) mContext).mOrderRoleType == 8 || ((MyCombinedOrderDetailActivity) mContext).mOrderRoleType == 1)) {
			holder.btn_place_order_again.setVisibility(View.VISIBLE);
			holder.btn_place_order_again.setText("再次下单");
			
			holder.btn_place_order_again.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
		} else {
			holder.btn_place_order_again.setVisibility(View.GONE);
		}

		// The number is position plus one, so the first row reads (1) followed by the address.
		holder.tv_receiver_address.setText("(" + String.valueOf(position + 1)
				+ ")" + childOrder.receiver_address);
		holder.tv_goods_name.setText(childOrder.item_name);
		// The insured value passes through Utils.fen2yuanpre and is shown inside parentheses.
		holder.tv_insurance.setText("("
				+ Utils.fen2yuanpre(childOrder.insure_value) + ")");

		// Content is trimmed before the emptiness test, so whitespace-only content hides the
		// block; content must not be null, because trim runs first.
		if (TextUtils.isEmpty(childOrder.content.trim())) {
			holder.ll_order_content.setVisibility(View.GONE);
		} else {
			holder.ll_order_content.setVisibility(View.VISIBLE);
			holder.tv_order_content.setText(childOrder.content);
		}

		return convertView;
	}

	/**
	 * All fields except statusColors are injected by view id; statusColors is filled once when the
	 * row is created.
	 */
	public final class ViewHolder {

		@ViewInject(R.id.tv_order_distance)
		private TextView tv_order_distance;

		@ViewInject(R.id.tv_order_status)
		private TextView tv_order_status;

		private ColorStateList statusColors;

		@ViewInject(R.id.btn_deliver)
		private Button btn_deliver;

		@ViewInject(R.id.btn_place_order_again)
		private Button btn_place_order_again;

		@ViewInject(R.id.tv_receiver_address)
		private TextView tv_receiver_address;

		/**
		 * 显示是第几个子订单
		 */
		@ViewInject(R.id.child_order_number)
		private TextView tv_child_order_number;

		@ViewInject(R.id.tv_goods_name)
		private TextView tv_goods_name;

		@ViewInject(R.id.tv_insurance)
		private TextView tv_insurance;

		@ViewInject(R.id.tv_order_content)
		private TextView tv_order_content;

		@ViewInject(R.id.ll_order_info)
		private LinearLayout ll_order_info;

		@ViewInject(R.id.ll_order_content)
		private LinearLayout ll_order_content;

	}
}
