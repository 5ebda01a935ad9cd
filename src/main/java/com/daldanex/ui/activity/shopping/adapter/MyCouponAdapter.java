/*
 * Lists the user's coupons as RecyclerView rows. Each row shows the value, the minimum spend, a
 * description and a date range. Statuses "3" and "4" use a greyed, unusable style. Tapping a row
 * whose status is "1" or "2" opens CouponSingelDescriptionActivity with the row position and the
 * whole list, so that screen can show the chosen coupon. setList replaces the list and redraws all
 * rows.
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
import android.widget.TextView;

import com.daldanex.R;
import com.daldanex.ui.activity.shopping.CouponSingelDescriptionActivity;
import com.daldanex.ui.activity.shopping.moudle.CouponInfo;

import java.io.Serializable;
import java.util.List;

public class MyCouponAdapter extends RecyclerView.Adapter<MyCouponAdapter.MyViewHolder> {

	private Context mContext;
	private List<CouponInfo> list;

	public MyCouponAdapter(Context mContext, List<CouponInfo> list) {
		this.mContext = mContext;
		this.list = list;
	}

	public void setList(List<CouponInfo> list){
		this.list = list;
		// Row count and contents both come from the new list after this call.
		notifyDataSetChanged();
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		MyViewHolder holder = new MyViewHolder(LayoutInflater.from(mContext).inflate(
				R.layout.act_mycoupon_adapter_view, null));
		return holder;
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, final int position) {
		final CouponInfo info = list.get(position);

		holder.tvPrivce.setText(info.voucher_value);
		// For example, a use_limit of "100" is shown as "满100元可用".
		holder.tv_description.setText("满" + info.use_limit + "元可用");
		holder.tvPriceDescription.setText(info.voucher_value + "元优惠券");
		// Each time string keeps only the text before its first space, so a date-and-time value
		// shows just its date part. A value with no space is shown whole. Both fields must be
		// non-null.
		holder.tvTime.setText(info.start_time.split(" ")[0] + "至" + info.end_time.split(" ")[0]);

		holder.layoutLookCoupon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Only statuses "1" and "2" respond to a tap. Any other status, including unknown
				// ones, does nothing.
				if (info.status.equals("1") || info.status.equals("2")) {
					Intent intent = new Intent();
					// The position is sent as a String, so row 2 becomes "2". It is captured at
					// bind time.
					intent.putExtra("pos", position + "");
					// The cast succeeds only if the list's runtime class implements Serializable,
					// and its elements must be serializable too when the intent is delivered.
					intent.putExtra("list", (Serializable) list);
					intent.setClass(mContext, CouponSingelDescriptionActivity.class);
					mContext.startActivity(intent);
				}
			}
		});

		//状态3、4显示为不可用样式
		if (info.status.equals("3") || info.status.equals("4")){
			holder.imgUnuser.setVisibility(View.VISIBLE);
			holder.tvVisible.setVisibility(View.GONE);

			// Greyed style: all five texts use text_gray, and the unusable marker replaces
			// tvVisible.
			holder.tvPrivce.setTextColor(mContext.getResources().getColor(R.color.text_gray));
			holder.tv_description.setTextColor(mContext.getResources().getColor(R.color.text_gray));
			holder.tvPriceDescription.setTextColor(mContext.getResources().getColor(R.color.text_gray));
			holder.tvTime.setTextColor(mContext.getResources().getColor(R.color.text_gray));
			holder.tvDollor.setTextColor(mContext.getResources().getColor(R.color.text_gray));

		} else {
			// This branch resets every visibility and color set in the grey branch, so a recycled
			// row never keeps the other style.
			holder.imgUnuser.setVisibility(View.GONE);
			holder.tvVisible.setVisibility(View.VISIBLE);

			// Usable style: the value and currency sign are red, the description is black, and the
			// limit and dates stay gray.
			holder.tvPrivce.setTextColor(mContext.getResources().getColor(R.color.red));
			holder.tv_description.setTextColor(mContext.getResources().getColor(R.color.text_gray));
			holder.tvPriceDescription.setTextColor(mContext.getResources().getColor(R.color.black));
			holder.tvTime.setTextColor(mContext.getResources().getColor(R.color.text_gray));
			holder.tvDollor.setTextColor(mContext.getResources().getColor(R.color.red));
		}

	}

	@Override
	public int getItemCount() {
		return list.size();
	}

	/**
	 * Views are found once when the row is inflated and reused on every bind.
	 */
	class MyViewHolder extends RecyclerView.ViewHolder{

		private TextView tvPrivce;
		private TextView tv_description;
		private TextView tvPriceDescription;
		private TextView tvTime;
		private LinearLayout layoutLookCoupon;
		private ImageView imgUnuser;
		private TextView tvVisible;
		private TextView tvDollor;
		private TextView tvNum;

		public MyViewHolder(View itemView) {
			super(itemView);

			tvPrivce = (TextView) itemView.findViewById(R.id.tvPrivce);
			tv_description = (TextView) itemView.findViewById(R.id.tv_description);
			tvPriceDescription = (TextView) itemView.findViewById(R.id.tvPriceDescription);
			tvTime = (TextView) itemView.findViewById(R.id.tvTime);
			layoutLookCoupon = (LinearLayout) itemView.findViewById(R.id.layoutLookCoupon);
			imgUnuser = (ImageView) itemView.findViewById(R.id.imgUnuser);
			tvVisible = (TextView) itemView.findViewById(R.id.tvVisible);
			tvDollor = (TextView) itemView.findViewById(R.id.tvDollor);
			tvNum = (TextView) itemView.findViewById(R.id.tvNum);

		}
	}
}
