/*
 * Shows chat-SDK messages as order or system notice rows, or as red-envelope rows, choosing the
 * row kind from each message's integer "type" attribute. getItemViewType maps that attribute to
 * one of two layouts. getView inflates or reuses the matching holder, fills it, and sets a click
 * listener that opens an order detail screen or a web page, or starts an envelope lookup.
 * getHongBaoInfo sends the envelope's relog_id to the server and responds to the returned status
 * with a dialog, a screen or a toast. Showing a row also marks its message as read.
 */
package com.daldanex.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.exceptions.HyphenateException;
import com.hyphenate.util.DateUtils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.util.LogUtils;
import com.daldanex.R;
import com.daldanex.bean.HongBaoBean;
import com.daldanex.http.RequestApi;
import com.daldanex.http.SimpleResultListener;
import com.daldanex.ui.activity.me.HongBaoInfoActivity;
import com.daldanex.ui.activity.me.MyBangBanOrderDetailActivity;
import com.daldanex.ui.activity.me.MyCombinedOrderDetailActivity;
import com.daldanex.ui.activity.me.MyOrderDetailActivity;
import com.daldanex.ui.activity.me.WebViewActivity;
import com.daldanex.utils.Constant;
import com.daldanex.utils.PreferencesUtils;
import com.daldanex.utils.ToastUtils;
import com.daldanex.widget.TakeHongBaoDialog;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgListDetailAdapter extends BaseAdapter {
	private static final int ITEM_TYPE_MESSAGE = 0;
	private static final int ITEM_TYPE_HONGBAO = 1;
	/**
	 * This is the caller's list itself, not a copy, so getCount and getItem see the caller's later
	 * changes once notifyDataSetChanged is called.
	 */
	private List<EMMessage> conversationList;
	/**
	 * A separate snapshot filled at construction; later adds or removes on the caller's list do
	 * not reach it.
	 */
	private List<EMMessage> copyConversationList;
	private LayoutInflater inflate;
	private BitmapUtils mBitmapUtils;
	int type;
	/**
	 * Holds the most recently opened take-envelope dialog; each status-1 response replaces it.
	 */
	private TakeHongBaoDialog mTakeHongBaoDilaog;

	private Context mContext;

	public MsgListDetailAdapter(Context context, List<EMMessage> objects, int mtype) {
		conversationList = objects;
		copyConversationList = new ArrayList<EMMessage>();
		copyConversationList.addAll(objects);
		mContext = context;
		inflate = LayoutInflater.from(context);
		mBitmapUtils = new BitmapUtils(mContext);
		this.type = mtype;
	}

	@Override
	public int getCount() {
		return conversationList.size();
	}

	@Override
	public EMMessage getItem(int position) {
		// A position past the end yields null instead of throwing.
		return position < conversationList.size() ? conversationList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Must match the two item type constants, 0 and 1, because ListView recycles rows per view
		// type and requires getItemViewType to return a value below this count.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		EMMessage message = getItem(position);
		int message_type = message.getIntAttribute("type", 0);
		int itemType = 0;
		switch (message_type) {
		case 9:
		case 1:
		case 2:
			itemType = ITEM_TYPE_MESSAGE;
			break;
		case 10:
			itemType = ITEM_TYPE_HONGBAO;
			break;
		// Any type other than 1, 2, 9 or 10, including a missing attribute read as 0, leaves
		// itemType at 0 and so uses the message layout.
		default:
			break;
		}
		return itemType;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MessageViewHolder message_holder = null;
		HongBaoViewHolder hongbao_holder = null;

		final EMMessage message = getItem(position);
		// Displaying a row clears the message's unread flag in the SDK.
		message.setUnread(false);
		int intItemViewType = getItemViewType(position);
		int message_type = message.getIntAttribute("type", 0);
		// A fresh row is inflated for its view type, and its child views are cached in a holder
		// stored as the tag. A recycled row already carries a holder of the same type, because
		// ListView only hands back views of the requested type.
		if (convertView == null) {
			// 获得ViewHolder对象
			switch (intItemViewType) {
			case ITEM_TYPE_MESSAGE:
				convertView = inflate.inflate(R.layout.tg_msg_detail_item, null);
				message_holder = new MessageViewHolder();
				// 为ViewHolder对象的view赋值
				message_holder.tv_msg_notice = (TextView) convertView.findViewById(R.id.tv_msg_notice);
				message_holder.tv_msg_notice_time = (TextView) convertView.findViewById(R.id.tv_msg_notice_time);
				message_holder.tv_msg_notice_content = (TextView) convertView.findViewById(R.id.tv_msg_notice_content);
				message_holder.tv_order_id = (TextView) convertView.findViewById(R.id.tv_order_id);
				message_holder.tv_order_status = (TextView) convertView.findViewById(R.id.tv_order_status);
				message_holder.tv_order_username = (TextView) convertView.findViewById(R.id.tv_order_username);
				message_holder.tv_msg_desc = (TextView) convertView.findViewById(R.id.tv_msg_desc);
				message_holder.tv_msg_desc_bottom = (TextView) convertView.findViewById(R.id.tv_msg_desc_bottom);
				message_holder.img_system_msg = (ImageView) convertView.findViewById(R.id.img_system_msg);
				message_holder.order_detail_cusumer = (LinearLayout) convertView.findViewById(R.id.order_detail_cusumer);
				message_holder.tv_msg_time = (TextView) convertView.findViewById(R.id.tv_msg_time);
				message_holder.linear_msg_detail = (LinearLayout) convertView.findViewById(R.id.linear_msg_detail);
				message_holder.ll_message_detail_bar = (LinearLayout) convertView.findViewById(R.id.ll_message_detail_bar);
				convertView.setTag(message_holder);
				break;
			case ITEM_TYPE_HONGBAO:
				convertView = inflate.inflate(R.layout.hongbao_msg_detail_item, null);
				hongbao_holder = new HongBaoViewHolder();
				hongbao_holder.tv_msg_time = (TextView) convertView.findViewById(R.id.tv_msg_time);
				hongbao_holder.linear_msg_detail = (LinearLayout) convertView.findViewById(R.id.linear_msg_detail);
				convertView.setTag(hongbao_holder);
				break;
			default:
				break;
			}
		} else {
			// 获得ViewHolder对象
			switch (intItemViewType) {
			case ITEM_TYPE_MESSAGE:
				message_holder = (MessageViewHolder) convertView.getTag();
				break;
			case ITEM_TYPE_HONGBAO:
				hongbao_holder = (HongBaoViewHolder) convertView.getTag();
				break;
			default:
				break;
			}
		}

		// Each branch below sets visibility and click listeners in both directions, because a
		// recycled row still carries whatever the previous message set.
		switch (intItemViewType) {
		case ITEM_TYPE_MESSAGE:
			// Type 9 is an order-status notice: it shows the order body and date, and hides the
			// system image, description and detail bar.
			if (message_type == 9) {
				message_holder.tv_msg_notice.setText("订单状态更新通知");
				message_holder.img_system_msg.setVisibility(View.GONE);
				message_holder.order_detail_cusumer.setVisibility(View.VISIBLE);
				message_holder.tv_msg_desc.setVisibility(View.GONE);
				message_holder.tv_msg_notice_time.setVisibility(View.VISIBLE);
				message_holder.ll_message_detail_bar.setVisibility(View.GONE);
				// These one-argument getters throw HyphenateException when an attribute is absent.
				// The rest of the block, including the click listener, is then skipped, and the
				// catch clears the row's text and click listener.
				try {
					String content = message.getStringAttribute("body");
					String time = message.getStringAttribute("time");
					final int voice = message.getIntAttribute("voice");
					final String orderID = message.getStringAttribute("orderid");
					// Unlike the getters above it, kind has a default, so a missing kind reads as
					// 0 and falls through to the general order detail screen.
					final int orderKind = message.getIntAttribute("kind", 0);
					message_holder.tv_msg_notice_content.setText(content + "");
					message_holder.tv_msg_time.setText(DateUtils.getTimestampString(new Date((message.getMsgTime()))));
					// Keeps only the text before the first space of the time attribute; a value
					// with no space is shown whole.
					String time_order = time.split(" ")[0];
					message_holder.tv_msg_notice_time.setText(time_order + "");

					message_holder.linear_msg_detail.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// 获取当前用户状态
							int shipperstat = PreferencesUtils.getInt(mContext, Constant.PrefrencesPt.SHIPPER_STATUS, 0);
							// A status of 1 together with voice 2 blocks opening the order and
							// shows a toast telling the user to switch to order-taking mode in the
							// personal center.
							if (shipperstat == 1 && voice == 2) {
								ToastUtils.showTextToast(mContext, "当前处于休息状态，不能接单。请到个人中心切换为接单状态。");
							} else {
								// Kind 1 opens the combined-order screen. Kinds 10 to 13 all open
								// the same detail screen and pass the kind as "order_kind". Every
								// other kind, including 0, opens the general order screen. Each
								// screen receives the order id as "id".
								if (orderKind == 1) {
									Intent mIntent = new Intent(mContext, MyCombinedOrderDetailActivity.class);
									mIntent.putExtra("id", orderID);
									mContext.startActivity(mIntent);
								} else if (orderKind == 10) {
									Intent mIntent = new Intent(mContext, MyBangBanOrderDetailActivity.class);
									mIntent.putExtra("id", orderID);
									mIntent.putExtra("order_kind", 10);
									mContext.startActivity(mIntent);
								} else if (orderKind == 11) {
									Intent mIntent = new Intent(mContext, MyBangBanOrderDetailActivity.class);
									mIntent.putExtra("id", orderID);
									mIntent.putExtra("order_kind", 11);
									mContext.startActivity(mIntent);
								} else if (orderKind == 12) {
									Intent mIntent = new Intent(mContext, MyBangBanOrderDetailActivity.class);
									mIntent.putExtra("id", orderID);
									mIntent.putExtra("order_kind", 12);
									mContext.startActivity(mIntent);
								} else if (orderKind == 13) {
									Intent mIntent = new Intent(mContext, MyBangBanOrderDetailActivity.class);
									mIntent.putExtra("id", orderID);
									mIntent.putExtra("order_kind", 13);
									mContext.startActivity(mIntent);
								} else {
									Intent mIntent = new Intent(mContext, MyOrderDetailActivity.class);
									mIntent.putExtra("id", orderID);
									mContext.startActivity(mIntent);
								}
							}
						}
					});

				} catch (HyphenateException e) {
					e.printStackTrace();
					message_holder.tv_msg_notice_content.setText("");
					message_holder.tv_msg_notice_time.setText("");
					// The timestamp comes from the message itself, not from an attribute, so it is
					// still shown when the attributes are missing.
					message_holder.tv_msg_time.setText(DateUtils.getTimestampString(new Date((message.getMsgTime()))));
					message_holder.linear_msg_detail.setOnClickListener(null);
				}
			} else if (message_type == 2 || message_type == 1) {
				message_holder.tv_msg_notice.setText("系统消息");
				message_holder.img_system_msg.setVisibility(View.VISIBLE);
				message_holder.order_detail_cusumer.setVisibility(View.GONE);
				message_holder.tv_msg_desc.setVisibility(View.VISIBLE);
				message_holder.tv_msg_time.setText(DateUtils.getTimestampString(new Date((message.getMsgTime()))));
				final String img = message.getStringAttribute("img", null);
				final String content = message.getStringAttribute("body", null);
				final String url = message.getStringAttribute("url", null);
				LogUtils.e("msg url=" + url);
				final String date = message.getStringAttribute("date", null);

				// TextUtils.isEmpty treats both null and "" as empty, so a missing body hides the
				// description.
				if (TextUtils.isEmpty(content)) {
					message_holder.tv_msg_desc.setVisibility(View.GONE);
				} else {
					message_holder.tv_msg_desc.setVisibility(View.VISIBLE);
					message_holder.tv_msg_desc.setText(content + "");
				}
				LogUtils.e("msg img=" + img);
				// With no image the view is hidden, so a recycled row does not keep showing the
				// previous message's picture.
				if (img != null && img.length() > 0) {
					mBitmapUtils.display(message_holder.img_system_msg, img);
					message_holder.img_system_msg.setVisibility(View.VISIBLE);
				} else {
					message_holder.img_system_msg.setVisibility(View.GONE);
				}
				if (TextUtils.isEmpty(date)) {
					message_holder.tv_msg_notice_time.setVisibility(View.GONE);
				} else {
					message_holder.tv_msg_notice_time.setVisibility(View.VISIBLE);
					message_holder.tv_msg_notice_time.setText(date + "");
				}
				// Only notices with a non-empty url get the detail bar and a click listener.
				if (url != null && url.length() > 0) {
					message_holder.ll_message_detail_bar.setVisibility(View.VISIBLE);
					message_holder.linear_msg_detail.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (url == null || url.length() < 0) {
								return;
							}
							// Opens the in-app web view, passing the title and url in a Bundle
							// under "webview_title" and "webview_url".
							Intent mIntent = new Intent(mContext, WebViewActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("webview_title", "文章详情");
							bundle.putString("webview_url", url);
							mIntent.putExtras(bundle);
							mContext.startActivity(mIntent);
						}
					});
				} else {
					message_holder.ll_message_detail_bar.setVisibility(View.GONE);
					// 复用的行不能保留上一条消息的点击事件
					message_holder.linear_msg_detail.setOnClickListener(null);
				}
			}
			break;

		case ITEM_TYPE_HONGBAO:
			// Envelope rows show only the message time; the envelope details are fetched from the
			// server on click.
			hongbao_holder.tv_msg_time.setText(DateUtils.getTimestampString(new Date((message.getMsgTime()))));
			hongbao_holder.linear_msg_detail.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String msgParams;
					try {
						// msgparams is read at click time; if it is absent, the HyphenateException
						// is logged and the click does nothing.
						msgParams = message.getStringAttribute("msgparams");
						LogUtils.e("msgParams" + URLDecoder.decode(msgParams.toString()));
						try {
							// The attribute holds URL-encoded JSON, so it is decoded before
							// parsing. A relog_id missing from it throws JSONException, which is
							// also only logged.
							JSONObject mObject = new JSONObject(URLDecoder.decode(msgParams));
							String relog_id = mObject.getString("relog_id");
							LogUtils.e("relog_id" + relog_id);
							getHongBaoInfo(relog_id);

						} catch (JSONException e) {
							e.printStackTrace();
						}
					} catch (HyphenateException e) {
						e.printStackTrace();
					}

				}
			});
			break;

		default:
			break;
		}

		return convertView;
	}

	/**
	 * Sends relog_id with invite_type "1" to the envelope endpoint. Status 1 opens the
	 * take-envelope dialog, and status 3 opens the envelope info screen with the bean as
	 * "HONGBAOOBJ". Statuses 2 and 4 show the expired and not-exist toasts. Any other status, or a
	 * null bean, does nothing.
	 */
	private void getHongBaoInfo(final String relog_id) {
		try {
			Map<String, Object> data = new HashMap<>();
			data.put("relog_id", relog_id);
			data.put("invite_type", "1");
			RequestApi.postCommon(mContext, Constant.URL.GOODS_INVITE_ENVELOPE, data, new SimpleResultListener<HongBaoBean>() {

				@Override
				public void onSuccess(HongBaoBean obj) {
					if (obj != null) {
						if (obj.getStatus() == 1) {
							mTakeHongBaoDilaog = new TakeHongBaoDialog(mContext, obj, relog_id);
							mTakeHongBaoDilaog.show();
						} else if (obj.getStatus() == 3) {
							Intent intent = new Intent(mContext, HongBaoInfoActivity.class);
							intent.putExtra("HONGBAOOBJ", obj);
							mContext.startActivity(intent);
						} else if (obj.getStatus() == 2) {
							// 已过期
							ToastUtils.showTextToast(mContext, mContext.getResources().getString(R.string.hongbao_expired));
						} else if (obj.getStatus() == 4) {
							// 已不存在
							ToastUtils.showTextToast(mContext, mContext.getResources().getString(R.string.hongbao_not_exist));
						}
					}
				}

				// Called with a code and message instead of a bean; a non-empty message is shown
				// as a toast.
				@Override
				public void onSuccess(int code, String msg) {
					if (!TextUtils.isEmpty(msg)) {
						ToastUtils.showTextToast(mContext, msg);
					}
				}

				// Failures and exceptions produce no visible response.
				@Override
				public void onFailure(String msg) {

				}

				@Override
				public void onException(String exception) {

				}
			}, HongBaoBean.class.newInstance());

		} catch (Exception e) {
			// Also catches errors from creating the HongBaoBean instance by reflection; since that
			// argument is evaluated first, no request is sent in that case.
			e.printStackTrace();
		}
	}

	/**
	 * Caches the child views of the message row layout so that recycled rows skip findViewById.
	 */
	public static class MessageViewHolder {
		private TextView tv_msg_notice;
		private TextView tv_order_username;
		private TextView tv_msg_notice_time;
		private TextView tv_msg_notice_content;
		private TextView tv_order_id;
		private TextView tv_order_status;
		private TextView tv_msg_desc;
		private TextView tv_msg_desc_bottom;
		private ImageView img_system_msg;
		private LinearLayout order_detail_cusumer;
		private TextView tv_msg_time;

		private LinearLayout linear_msg_detail;
		private LinearLayout ll_message_detail_bar;
	}

	/**
	 * Caches the time label and the clickable container of the envelope row layout.
	 */
	public static class HongBaoViewHolder {
		private TextView tv_msg_time;
		private LinearLayout linear_msg_detail;
	}

}
