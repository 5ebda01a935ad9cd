/*
 * Builds one row of an order's event timeline. getView turns each trace's numeric event code into
 * a message, picks the buy or send wording by the trace kind, fills in the actor's name and phone,
 * and shows or hides the remark, state label, rating bar and picture grid to suit the event. The
 * first row is drawn as the top of the timeline, with its own dot, a white background and the
 * connecting lines hidden, while later rows get the plain dot and visible lines. Rows are recycled
 * through a holder kept in the view's tag, which is why the branches set visibility explicitly
 * rather than relying on the layout's defaults.
 */
package com.daldanex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.daldanex.R;
import com.daldanex.bean.OrderTrace;
import com.daldanex.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class OrderTraceAdapter extends Common2Adapter<OrderTrace> {

	/**
	 * One message per event code, indexed directly by the code, so index 0 is an empty entry. The
	 * text "phone" inside a message is a placeholder that getView replaces with the actor's name
	 * and phone.
	 */
	private String[] orderEventsSong = { "", "提交了订单", "取消了订单", "完成了付款",
			"捎货人phone已接单，请耐心等待上门取件。", "取消了接单", "捎货人phone已完成取件，正在派件途中，请准备签收。",
			"捎货人phone已完成派件，请确认签收并评价。", "评价", "已确认签收。感谢使用捎货，期待再次为您服务！", "投诉",
			"追加了感谢费" };
	/**
	 * Same codes as orderEventsSong but worded for buy orders, e.g. code 4 says the shipper will
	 * deliver to the door rather than come to collect.
	 */
	private String[] orderEventsBuy = { "", "提交了订单", "取消了订单", "完成了付款",
			"捎货人phone已接单，请耐心等待送货上门。", "取消了接单", "捎货人phone已完成购物，正在派件途中，请准备签收。",
			"捎货人phone已完成送货，请确认签收并评价。", "评价", "已确认签收。感谢使用捎货，期待再次为您服务！", "投诉",
			"追加了感谢费" };

	public OrderTraceAdapter(Context context, List<OrderTrace> mDatas) {
		super(context, mDatas);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.order_trace_item, null);
			holder = new ViewHolder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		OrderTrace trace = mDatas.get(position);
		// The event arrives as a string; its integer value indexes both message arrays and selects
		// the branch below.
		int stat = Integer.valueOf(trace.event);

		// Hidden first so a recycled row that once showed a rating does not keep it; only the
		// review branch turns it back on.
		holder.comment_ratingBar.setVisibility(View.GONE);

		if (position == 0) {
			holder.iv_order_trace_dot.setImageResource(R.drawable.dot_top);
			holder.ll_order.setBackgroundColor(Color.WHITE);
			holder.tv_order_trace_line.setVisibility(View.INVISIBLE);
			holder.tv_order_trace_vline_top.setVisibility(View.INVISIBLE);
		} else {
			holder.iv_order_trace_dot.setImageResource(R.drawable.dot);
			holder.ll_order.setBackground(null);
			holder.tv_order_trace_line.setVisibility(View.VISIBLE);
			holder.tv_order_trace_vline_top.setVisibility(View.VISIBLE);
		}

		String text = "", mphone;
		// Kind 7 selects the buy wording; every other kind uses the send wording.
		if (trace.kind == 7) {
			text = orderEventsBuy[stat];
		} else {
			text = orderEventsSong[stat];
		}
		// For example, name A and phone 123 give "A(123)", which replaces the placeholder in
		// messages such as code 4.
		mphone = trace.name + "(" + trace.phone + ")";
		// For these codes the title is the message with its placeholder filled in, or the name
		// followed by the message when there is no placeholder, e.g. code 3 gives the name plus
		// "完成了付款".
		if (stat == 1 || stat == 3 || stat == 4 || stat == 9 || stat == 5
				|| stat == 11) {// 其他
			if (text.contains("phone")) {
				text = text.replace("phone", mphone);
				holder.tv_order_trace_title.setText(text);
			} else {
				holder.tv_order_trace_title.setText(trace.name + " " + text);
			}
			holder.tv_order_trace_remark.setVisibility(View.GONE);
			holder.tv_order_trace_state.setVisibility(View.GONE);
		} else if (stat == 2) {// 取消了订单
			// A cancellation shows the trace's own content as the title when it has any, otherwise
			// the name and the standard message.
			if (!TextUtils.isEmpty(trace.content)) {
				holder.tv_order_trace_title.setText(trace.content);
			} else {
				holder.tv_order_trace_title.setText(trace.name + " " + text);
			}

			holder.tv_order_trace_remark.setVisibility(View.GONE);
			holder.tv_order_trace_state.setVisibility(View.GONE);
		} else if (stat == 6 || stat == 7) {// 取件，派件
			if (text.contains("phone")) {
				text = text.replace("phone", mphone);
				holder.tv_order_trace_title.setText(text);
			}

			holder.tv_order_trace_remark.setVisibility(View.GONE);
			holder.tv_order_trace_state.setVisibility(View.VISIBLE);
			if (stat == 6) {
				holder.tv_order_trace_state.setText("取件");
			} else if (stat == 7) {
				holder.tv_order_trace_state.setText("派件");
			}
		} else if (stat == 8) {// 评价
			holder.tv_order_trace_title.setText(trace.name + " 发表了评价");
			holder.comment_ratingBar.setVisibility(View.VISIBLE);
			// An empty rank shows no stars.
			if (trace.rank != null && trace.rank.length() > 0)
				holder.comment_ratingBar.setRating(Float.valueOf(trace.rank));
			else
				holder.comment_ratingBar.setRating(0);
			// The remark line appears only when the review has text, and is hidden again otherwise
			// so a recycled row drops old text.
			if (TextUtils.isEmpty(trace.content)) {
				holder.tv_order_trace_remark.setVisibility(View.GONE);
			} else {
				holder.tv_order_trace_remark.setText(trace.content);
				holder.tv_order_trace_remark.setVisibility(View.VISIBLE);
			}
			holder.tv_order_trace_state.setVisibility(View.GONE);
		} else if (stat == 10) {// 投诉
			holder.tv_order_trace_title.setText(trace.name + " 发表了投诉");
			holder.comment_ratingBar.setVisibility(View.GONE);
			if (TextUtils.isEmpty(trace.content)) {
				holder.tv_order_trace_remark.setVisibility(View.GONE);
			} else {
				holder.tv_order_trace_remark.setText(trace.content);
				holder.tv_order_trace_remark.setVisibility(View.VISIBLE);
			}
			holder.tv_order_trace_state.setVisibility(View.GONE);
		}
		// The date drops the last three characters of the time. If that throws, the catch shows
		// the raw time instead; an exception in the picture setup below also lands there and only
		// rewrites the date.
		try {
			holder.tv_order_trace_date.setText(trace.time.substring(0,
					trace.time.length() - 3));
			if (trace.img_url != null && trace.img_url.length() > 0) {
				List<String> arrayList = new ArrayList<String>();

				// img_url holds one URL or several joined by commas, e.g. "a,b" gives two grid
				// entries.
				if (trace.img_url.contains(",")) {
					String[] imgs = trace.img_url.split(",");
					for (String url : imgs) {
						arrayList.add(url);
					}

				} else {
					arrayList.add(trace.img_url);
				}
				// The picture adapter gets the inherited width less 70dp converted to pixels.
				holder.gv_order_trace_pictures
						.setAdapter(new ImageNetAdapter(mContext, arrayList,
								(width - DensityUtil.dip2px(mContext, 70.0F))));
				holder.gv_order_trace_pictures.setVisibility(View.VISIBLE);
			} else {

				holder.gv_order_trace_pictures.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			holder.tv_order_trace_date.setText(trace.time);
		}

		return convertView;
	}

	/**
	 * Fields are filled by xUtils injection from the matching view ids when a row is first
	 * inflated.
	 */
	public final class ViewHolder {

		@ViewInject(R.id.ll_order_trace_info)
		private LinearLayout ll_order_trace_info;

		@ViewInject(R.id.ll_order)
		private LinearLayout ll_order;

		@ViewInject(R.id.iv_order_trace_dot)
		private ImageView iv_order_trace_dot;

		@ViewInject(R.id.tv_order_trace_line)
		private TextView tv_order_trace_line;

		@ViewInject(R.id.tv_order_trace_vline_top)
		private TextView tv_order_trace_vline_top;

		@ViewInject(R.id.tv_order_trace_date)
		private TextView tv_order_trace_date;

		@ViewInject(R.id.tv_order_trace_title)
		private TextView tv_order_trace_title;

		@ViewInject(R.id.tv_order_trace_remark)
		private TextView tv_order_trace_remark;

		@ViewInject(R.id.tv_order_trace_state)
		private TextView tv_order_trace_state;

		@ViewInject(R.id.gv_order_trace_pictures)
		private GridView gv_order_trace_pictures;

		@ViewInject(R.id.comment_ratingBar)
		private RatingBar comment_ratingBar;

	}

}
