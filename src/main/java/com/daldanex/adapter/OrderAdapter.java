/*
 * Binds a list of delivery orders to two row layouts, and turns each row's buttons into payment,
 * cancellation, sign-off, rating, deletion, pickup and delivery actions. getView picks the layout
 * from the order kind, where kinds 7 and 9 use the shopping row. It fills the texts and icons,
 * then chooses which of four buttons to show and how to label them from the status and from
 * whether the stored user id matches the order's owner, sender, receiver or shipper. One shared
 * click listener finds the row through view tags, stores the clicked order in the order field, and
 * branches on the button's visible label. Because of that, every label set in getView must match a
 * string tested in onClick exactly. Confirmation dialogs are created once and reused; their
 * callbacks post to the server and then change or remove the order captured when the request was
 * sent, and refresh the list.
 */
package com.daldanex.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.daldanex.MainActivity;
import com.daldanex.R;
import com.daldanex.TGApplication;
import com.daldanex.bean.GoodsInit;
import com.daldanex.bean.LatLngBean;
import com.daldanex.bean.Order;
import com.daldanex.bean.Wallet;
import com.daldanex.http.RequestApi;
import com.daldanex.http.SimpleResultListener;
import com.daldanex.listener.OnDialogListener;
import com.daldanex.ui.activity.me.MyLookupShipperPositionActivity;
import com.daldanex.ui.activity.me.MyOrderActivity;
import com.daldanex.ui.activity.order.OrderPayActivity;
import com.daldanex.ui.activity.order.ShoppingConfirmActivity;
import com.daldanex.ui.activity.order.TakeOrderActivity;
import com.daldanex.ui.activity.order.TipFeePayActivity;
import com.daldanex.utils.Constant;
import com.daldanex.utils.DateUtils;
import com.daldanex.utils.PreferencesUtils;
import com.daldanex.utils.ToastUtils;
import com.daldanex.utils.Utils;
import com.daldanex.widget.DropDownMenuHolder;
import com.daldanex.widget.OrderInfoDialog;
import com.daldanex.widget.OrderPingjiaDialog;
import com.daldanex.widget.PlayVoiceView;
import com.daldanex.widget.TipFeeDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads mDatas, mContext and mInflater from Common2Adapter. getView takes rows straight from
 * mDatas, while getItemViewType goes through getItem.
 */
public class OrderAdapter extends Common2Adapter<Order> {
	/**
	 * 普通订单类型
	 */
	private static final int VIEW_TYPE_NORMAL = 0;

	/**
	 * 购物、代买订单类型
	 */
	private static final int VIEW_TYPE_BUY = 1;

	/**
	 * 订单类型,寄
	 */
	private static final int ORDER_TYPE_JI = 1;
	/** 被人寄 **/
	private static final int ORDER_TYPE_SHOU = 2;
	/** 为人捎 **/
	private static final int ORDER_TYPE_SHAO = 4;
	/** 被人代 **/
	private static final int ORDER_TYPE_DAI = 8;

	// 是否全部的Adapter
	private boolean mAdapterContainsAllStatus = true;

	/**
	 * 当前订单的position
	 */
	private static int mIntOrderPosition = 0;

	/**
	 * Set from order.type each time a normal row is bound, so it holds the value of the last row
	 * bound rather than a value per row; only getView reads it.
	 */
	private int mOrderType;
	/**
	 * Parsed from order.stat during each bind for both layouts; the click listener does not use it
	 * and parses order.stat again instead.
	 */
	private int mOrderStatus;
	/**
	 * Result of orderRoleType for the row being bound; in the normal layout the value 4
	 * (ORDER_TYPE_SHAO) turns on masking of phone numbers.
	 */
	private int mOrderRoleType;
	/**
	 * 唯一辨识ID
	 */
	private String mCurrentUID;
	private PlayVoiceView mPlayVoiceView;

	/**
	 * Created on the first cancel click and reused afterwards; cancelOrder's success callback
	 * dismisses this same instance.
	 */
	private OrderInfoDialog mDlgCancelOrder;
	/**
	 * Reused on every delete click; DeleteOrder's success callback dismisses it.
	 */
	private OrderInfoDialog mDlgDeleteOrder;
	/**
	 * Shown for sign-off; every callback of confirmCheckSign dismisses it, so it must exist before
	 * that request is posted.
	 */
	private OrderInfoDialog mDlgConfirmOrder;

	// 取消接单dialog
	private OrderInfoDialog mDlgCancelReceive;
	/**
	 * Shown before a shopping order is marked delivered; each callback of confirmSendBuyOrder
	 * dismisses it.
	 */
	private OrderInfoDialog mDlgBuyOrderSendConfirm;

	/**
	 * Filled by loadWallet's success callback and read straight away to print the credit and
	 * frozen amounts in the cancel-receive message.
	 */
	private Wallet mWallet;
	/**
	 * Row most recently clicked. Dialog callbacks read it when the user confirms, and each request
	 * method copies it into a final local before posting, so its callbacks act on that order even
	 * if another row is clicked meanwhile.
	 */
	private Order order;
	// 加感谢费
	private TipFeeDialog mDlgTipFee;
	/**
	 * Rating dialog. It is built once, then its title, button texts and listener are reset on
	 * every rating click.
	 */
	private OrderPingjiaDialog pingjiaDialog;

	public OrderAdapter(Context context, List<Order> datas) {
		super(context, datas);
	}

	/**
	 * 设置Adapter是否全部
	 * 
	 * @param value
	 */
	public void setAdapterContainsAllStatus(boolean value) {
		// When false, a successful sign-off or cancellation removes the order from the list
		// instead of rewriting its stat to "6" or "7" in place.
		this.mAdapterContainsAllStatus = value;
	}

	@Override
	public long getItemId(int position) {
		// Ids equal positions, so an order's id shifts when an order above it is removed.
		return position;

	}

	@Override
	public int getItemViewType(int position) {
		int itemType = VIEW_TYPE_NORMAL;
		Order order = getItem(position);
		// Kinds 7 and 9 get the shopping layout (1); every other kind, unknown values included,
		// gets the normal layout (0). For example, kind 9 gives 1 and kind 6 gives 0.
		if (order.kind == 7 || order.kind == 9) {
			itemType = VIEW_TYPE_BUY;
		} else {
			itemType = VIEW_TYPE_NORMAL;
		}
		return itemType;
	}

	@Override
	public int getViewTypeCount() {
		// Must equal the number of distinct values getItemViewType returns (0 and 1), so the list
		// only hands back a recycled row of the same type and the holder casts below match.
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only the holder that matches the view type is set; the other stays null and no case
		// below touches it.
		NormalViewHolder normal_view_holder = null;
		BuyViewHolder buy_view_holder = null;
		// 获取条目类型(0：普通订单，1：购物、代买)
		int intItemViewType = getItemViewType(position);
		// 创建加载布局
		if (convertView == null) {
			switch (intItemViewType) {
			case VIEW_TYPE_NORMAL:
				// Inflated with a null parent, so layout params on the root of the XML are not
				// applied to the row.
				convertView = mInflater.inflate(R.layout.my_order_main_item,
						null);
				normal_view_holder = new NormalViewHolder();
				// The tag set here is what getViewHolder finds later when it walks up from a
				// clicked button to its row.
				convertView.setTag(normal_view_holder);
				// ViewUtils.inject fills the holder's @ViewInject fields by looking up their ids
				// in the inflated row.
				ViewUtils.inject(normal_view_holder, convertView);
				break;

			case VIEW_TYPE_BUY:
				convertView = mInflater.inflate(R.layout.my_order_main_item_buy,
						null);
				buy_view_holder = new BuyViewHolder();
				convertView.setTag(buy_view_holder);
				ViewUtils.inject(buy_view_holder, convertView);
				break;
			default:
				break;
			}
		} else {
			switch (intItemViewType) {
			case VIEW_TYPE_NORMAL:
				// A recycled view always carries the holder for its own type, because the two
				// layouts are kept apart by view type.
				normal_view_holder = (NormalViewHolder) convertView.getTag();
				break;
			case VIEW_TYPE_BUY:
				buy_view_holder = (BuyViewHolder) convertView.getTag();
				break;
			default:
				break;
			}

		}
		// 处理Holder
		switch (intItemViewType) {
		case VIEW_TYPE_NORMAL:
			// Refreshed on every bind because recycled rows move between positions; the click
			// listener reads it to find the order.
			normal_view_holder.position = position;
			Order order = mDatas.get(position);
			// order.type and order.stat must hold integer text, since Integer.valueOf rejects
			// anything else.
			mOrderType = Integer.valueOf(order.type);
			mOrderStatus = Integer.valueOf(order.stat);
			// The user id is read from preferences again on every bind and compared with uid,
			// shipping_uid and the other ids to decide the buttons.
			mCurrentUID = PreferencesUtils.getString(mContext, "goods_uid");

			// 显示订单图标
			if (mOrderType == ORDER_TYPE_JI) {
				normal_view_holder.iv_order_translate_state
						.setImageResource(R.drawable.order_send);
			} else if (mOrderType == ORDER_TYPE_SHOU) {
				normal_view_holder.iv_order_translate_state
						.setImageResource(R.drawable.order_receiver);
			} else if (mOrderType == ORDER_TYPE_SHAO) {
				normal_view_holder.iv_order_translate_state
						.setImageResource(R.drawable.order_shao);
			} else if (mOrderType == ORDER_TYPE_DAI) {
				normal_view_holder.iv_order_translate_state
						.setImageResource(R.drawable.order_replace);
			}

			// When sender is empty, the branch below overwrites this with the sender's phone or
			// with the masked phone.
			normal_view_holder.tv_address_user.setText(order.sender);
			// Only kinds 0 and 6 set the kind icon; other kinds keep whatever the recycled row
			// held.
			if (order.kind == 0) {
				// 帮送
				normal_view_holder.iv_order_kind
						.setImageResource(R.drawable.icon_myorder_bangsong);
			} else if (order.kind == 6) {
				// 跑腿
				normal_view_holder.iv_order_kind
						.setImageResource(R.drawable.icon_myorder_yunshang);
			}
			// Set in both directions, so a recycled row never keeps the merged-order label from a
			// kind 1 order.
			if (order.kind == 1) {
				// 和单
				normal_view_holder.tv_hedan.setVisibility(View.VISIBLE);
			} else {
				normal_view_holder.tv_hedan.setVisibility(View.GONE);
			}

			// 计算当前用户在订单中的角色
			mOrderRoleType = orderRoleType(order);

			if (!TextUtils.isEmpty(order.sender)) {
				normal_view_holder.tv_address_user.setText(order.sender);
			} else {
				// Role 4 is returned for the shipper, or for a user whose stored type has the
				// courier bit set; every other role sees the full phone.
				if (mOrderRoleType == 4) {
					// 接单人查看：状态为6或7时隐藏手机号码的中间4位数字，
					// 其余状态下将手机号码显示完全。
					if (mOrderStatus == 7 || mOrderStatus == 6) {
						String mobile = order.sender_telephone;
						if (!TextUtils.isEmpty(mobile)) {
							// replace swaps every occurrence of characters 3 to 6. For
							// 12300001111, substring(3, 7) is "0000", which gives 123****1111.
							normal_view_holder.tv_address_user.setText(mobile
									.replace(mobile.substring(3, 7), "****"));
						} else {
							normal_view_holder.tv_address_user.setText("");
						}

					} else {
						if (!TextUtils.isEmpty(order.sender_telephone)) {
							normal_view_holder.tv_address_user
									.setText(order.sender_telephone);
						} else {
							normal_view_holder.tv_address_user.setText("");
						}
					}

				} else {
					normal_view_holder.tv_address_user
							.setText(order.sender_telephone);
				}
			}

			if (!TextUtils.isEmpty(order.receiver)) {
				normal_view_holder.tv_receiver_user.setText(order.receiver);
			} else {
				if (mOrderRoleType == 4) {
					// 接单人查看：状态为6或7时隐藏手机号码的中间4位数字，
					// 其余状态下将手机号码显示完全。
					if (mOrderStatus == 7 || mOrderStatus == 6) {
						String mobile = order.receiver_telephone;
						// At least 7 characters are needed because substring(3, 7) reads indexes 3
						// to 6; a null or shorter number shows empty text.
						if (mobile != null && mobile.length() >= 7) {
							normal_view_holder.tv_receiver_user.setText(mobile
									.replace(mobile.substring(3, 7), "****"));
						} else {
							normal_view_holder.tv_receiver_user.setText("");
						}
					} else {
						normal_view_holder.tv_receiver_user
								.setText(order.receiver_telephone);
					}

				} else {
					normal_view_holder.tv_receiver_user
							.setText(order.receiver_telephone);
				}
			}

			normal_view_holder.tv_order_number.setText("运单号: "
					+ Utils.orderNumberFromat(order.id));

			// Same value as mOrderStatus, parsed again into a local; it also indexes both status
			// text arrays.
			int stat = Integer.valueOf(order.stat);
			if (stat == 1) {
				// Status 1 shows the order content, 3 and 4 show the shipper's name and phone, and
				// 2, 5, 6 and 7 use the info array. Any other value keeps the recycled row's text.
				normal_view_holder.tv_order_desc.setText(order.content);
			} else if (stat == 3) {
				normal_view_holder.tv_order_desc.setText(order.shipper + "("
						+ order.phone + ")" + "将按时取件");
			} else if (stat == 4) {
				normal_view_holder.tv_order_desc.setText(order.shipper + "("
						+ order.phone + ")" + "正在派件中");
			} else if (stat == 2 || stat == 5 || stat == 6 || stat == 7) {
				normal_view_holder.tv_order_desc
						.setText(DropDownMenuHolder.ORDER_STATUS_INFOS[stat]);
			}

			// ORDER_STATUS is indexed by stat directly, so stat must be a valid index into that
			// array.
			normal_view_holder.tv_receiver_state
					.setText(DropDownMenuHolder.ORDER_STATUS[stat]);
			// Cuts the last three characters, so a time ending in 10:20:30 is shown ending in
			// 10:20. A string shorter than three characters makes substring throw.
			normal_view_holder.tv_order_date.setText(order.time.substring(0,
					order.time.length() - 3));

			// 初始化所有的按钮
			normal_view_holder.ll_order_item_operation_btns
					.setVisibility(View.VISIBLE);
			// Every button is hidden and the bar shown before the branches run, so a recycled row
			// never keeps buttons from its previous order.
			normal_view_holder.btn_first.setVisibility(View.GONE);
			normal_view_holder.btn_second.setVisibility(View.GONE);
			normal_view_holder.btn_third.setVisibility(View.GONE);
			normal_view_holder.btn_fourth.setVisibility(View.GONE);
			// 按订单状态和当前用户设置操作按钮
			if (order.kind == 2) {
				if (mOrderStatus == 4 && mCurrentUID.equals(order.shipping_uid)) {
					normal_view_holder.btn_fourth.setVisibility(View.VISIBLE);
					normal_view_holder.btn_fourth.setText("确认派件");
					// setFirstButton and setSecondButton only change the look (focused or normal);
					// the action comes from the label text in onClick.
					setFirstButton(normal_view_holder.btn_fourth);
				} else {
					normal_view_holder.ll_order_item_operation_btns
							.setVisibility(View.GONE);
				}
			} else {
				if (mOrderStatus == 1 || mOrderStatus == 2) {
					// 待付款或待接单
					if (mOrderStatus == 1) {
						// Only the ordering user may pay or cancel an unpaid order; anyone else
						// sees no bar.
						if (mCurrentUID.equals(order.uid)) {
							normal_view_holder.btn_third.setVisibility(View.VISIBLE);
							normal_view_holder.btn_third.setText("去支付");
							// A kind 6 order gets only the pay button here; the cancel button is
							// not shown for it.
							if (order.kind != 6) {
								normal_view_holder.btn_fourth
										.setVisibility(View.VISIBLE);
								normal_view_holder.btn_fourth.setText("取消订单");

								setSecondButton(normal_view_holder.btn_fourth);
							}
							setFirstButton(normal_view_holder.btn_third);
						} else {
							normal_view_holder.ll_order_item_operation_btns
									.setVisibility(View.GONE);
						}
					} else {

						// In status 2 the owner of an order that is not kind 6 can cancel, and can
						// also add a tip when tip_notice is 1. Other users see the bar with no
						// buttons in it.
						if (mCurrentUID.equals(order.uid) && order.kind != 6) {
							if (order.tip_notice == 1) {
								normal_view_holder.btn_third.setVisibility(View.VISIBLE);
								normal_view_holder.btn_third.setText("加感谢费");
								setFirstButton(normal_view_holder.btn_third);
							} else {
								normal_view_holder.btn_third.setVisibility(View.GONE);
							}
							normal_view_holder.btn_fourth.setVisibility(View.VISIBLE);
							normal_view_holder.btn_fourth.setText("取消订单");
							setSecondButton(normal_view_holder.btn_fourth);
						}
					}
				} else if (mOrderStatus == 3 || mOrderStatus == 4) {
					// 待取货或者派件中
					if (mOrderStatus == 3) {
						// 待取货
						if (mCurrentUID.equals(order.shipping_uid)) {
							// 当前用户为送货人，才能更改此状态
							normal_view_holder.btn_third.setVisibility(View.VISIBLE);
							// Only the shipper may confirm pickup or give up the order while it
							// waits for pickup.
							normal_view_holder.btn_fourth
									.setVisibility(View.VISIBLE);
							normal_view_holder.btn_third.setText("确认取件");
							normal_view_holder.btn_fourth.setText("取消接单");
							setFirstButton(normal_view_holder.btn_third);
							setSecondButton(normal_view_holder.btn_fourth);
						} else if (mCurrentUID.equals(order.uid)) {
							// The ordering user can call the shipper and, unless the order is kind
							// 6, cancel it.
							normal_view_holder.btn_third.setVisibility(View.VISIBLE);
							normal_view_holder.btn_third.setText("联系捎货人");
							if (order.kind != 6) {
								normal_view_holder.btn_fourth
										.setVisibility(View.VISIBLE);
								normal_view_holder.btn_fourth.setText("取消订单");
								setSecondButton(normal_view_holder.btn_fourth);
							}
							setFirstButton(normal_view_holder.btn_third);
							setSecondButton(normal_view_holder.btn_fourth);
						} else {
							// Any other user, such as the receiver, gets only the contact button,
							// placed in the fourth slot with the focused style.
							normal_view_holder.btn_fourth.setVisibility(View.VISIBLE);
							normal_view_holder.btn_fourth.setText("联系捎货人");
							setFirstButton(normal_view_holder.btn_fourth);
						}
					} else {
						// 派件中
						if (mCurrentUID.equals(order.shipping_uid)) {
							// During dispatch the shipper of a kind 1 order gets no bar; other
							// kinds get confirm-delivery.
							if (order.kind != 1) {
								normal_view_holder.btn_fourth
										.setVisibility(View.VISIBLE);
								normal_view_holder.btn_fourth.setText("确认派件");
								setFirstButton(normal_view_holder.btn_fourth);
							} else {
								normal_view_holder.ll_order_item_operation_btns
										.setVisibility(View.GONE);
							}
						} else {
							// Everyone except the shipper can view the shipper's position and call
							// them.
							normal_view_holder.btn_third.setVisibility(View.VISIBLE);
							normal_view_holder.btn_fourth.setVisibility(View.VISIBLE);
							normal_view_holder.btn_third.setText("查看捎货人位置");
							normal_view_holder.btn_fourth.setText("联系捎货人");
							setFirstButton(normal_view_holder.btn_third);
							setSecondButton(normal_view_holder.btn_fourth);
						}
					}
				} else if (mOrderStatus == 5 || mOrderStatus == 6
						|| mOrderStatus == 7) {
					// 客户确认签收，待评价，取消

					if (mCurrentUID.equals(order.uid)) {
						// Buttons for statuses 5 to 7 are shown only to the ordering user.
						if (mOrderStatus == 5) {
							normal_view_holder.btn_fourth.setVisibility(View.VISIBLE);
							normal_view_holder.btn_third.setVisibility(View.VISIBLE);
							normal_view_holder.btn_third.setText("确认签收");
							normal_view_holder.btn_fourth.setText("投诉");
							setFirstButton(normal_view_holder.btn_third);
							setSecondButton(normal_view_holder.btn_fourth);
						} else if (mOrderStatus == 6) {
							// 待评价
							if (order.rank != 0) {
								// Kind 1 never offers reorder in status 6, and kind 6 offers it
								// only once the order has been rated.
								if (order.kind != 1) {
									normal_view_holder.btn_second
											.setVisibility(View.VISIBLE);
									normal_view_holder.btn_third
											.setVisibility(View.VISIBLE);
									normal_view_holder.btn_fourth
											.setVisibility(View.VISIBLE);
									normal_view_holder.btn_second.setText("再次下单");
									normal_view_holder.btn_third.setText("投诉");
									normal_view_holder.btn_fourth.setText("删除");
									setFirstButton(normal_view_holder.btn_second);
									setSecondButton(normal_view_holder.btn_third);
									setSecondButton(normal_view_holder.btn_fourth);
								} else {
									normal_view_holder.btn_third
											.setVisibility(View.VISIBLE);
									normal_view_holder.btn_fourth
											.setVisibility(View.VISIBLE);
									normal_view_holder.btn_third.setText("投诉");
									normal_view_holder.btn_fourth.setText("删除");
									setSecondButton(normal_view_holder.btn_third);
									setSecondButton(normal_view_holder.btn_fourth);
								}
							} else {
								// Unrated kind 1 and kind 6 orders get rate, complain and delete;
								// other kinds also get reorder in the first slot.
								if (order.kind == 1 || order.kind == 6) {
									normal_view_holder.btn_second
											.setVisibility(View.VISIBLE);
									normal_view_holder.btn_third
											.setVisibility(View.VISIBLE);
									normal_view_holder.btn_second.setText("评价");
									normal_view_holder.btn_third.setText("投诉");
									normal_view_holder.btn_fourth
											.setVisibility(View.VISIBLE);
									normal_view_holder.btn_fourth.setText("删除");
									setSecondButton(normal_view_holder.btn_fourth);
									setSecondButton(normal_view_holder.btn_second);
									setSecondButton(normal_view_holder.btn_third);
								} else {
									normal_view_holder.btn_first
											.setVisibility(View.VISIBLE);
									normal_view_holder.btn_second
											.setVisibility(View.VISIBLE);
									normal_view_holder.btn_third
											.setVisibility(View.VISIBLE);
									normal_view_holder.btn_first.setText("再次下单");
									normal_view_holder.btn_second.setText("评价");
									normal_view_holder.btn_third.setText("投诉");
									normal_view_holder.btn_fourth
											.setVisibility(View.VISIBLE);
									normal_view_holder.btn_fourth.setText("删除");
									setSecondButton(normal_view_holder.btn_fourth);
									setFirstButton(normal_view_holder.btn_first);
									setSecondButton(normal_view_holder.btn_second);
									setSecondButton(normal_view_holder.btn_third);
								}

							}

						} else if (mOrderStatus == 7) {
							// 已取消
							if (order.kind == 1 || order.kind == 6) {
								normal_view_holder.btn_fourth.setVisibility(View.VISIBLE);
								normal_view_holder.btn_fourth.setText("删除");
								setSecondButton(normal_view_holder.btn_fourth);
							} else {
								normal_view_holder.btn_third.setVisibility(View.VISIBLE);
								normal_view_holder.btn_third.setText("再次下单");
								normal_view_holder.btn_fourth.setVisibility(View.VISIBLE);
								normal_view_holder.btn_fourth.setText("删除");
								setSecondButton(normal_view_holder.btn_fourth);
								setFirstButton(normal_view_holder.btn_third);
							}
						}
					} else {
						// 非下单人隐藏操作按钮
						normal_view_holder.ll_order_item_operation_btns
								.setVisibility(View.GONE);
					}

				}
			}
			// The same listener is attached on every bind. It carries no row data, and finds the
			// row from the clicked view's tag chain.
			normal_view_holder.btn_first.setOnClickListener(OperationListener);
			normal_view_holder.btn_second.setOnClickListener(OperationListener);
			normal_view_holder.btn_third.setOnClickListener(OperationListener);
			normal_view_holder.btn_fourth.setOnClickListener(OperationListener);
			break;
		case VIEW_TYPE_BUY:
			// The shopping layout shares the holder base, so the click listener reads this
			// position the same way.
			buy_view_holder.position = position;
			order = mDatas.get(position);
			// A local is used here, so mOrderType is not updated for shopping rows.
			int order_type = Integer.valueOf(order.type);
			mOrderStatus = Integer.valueOf(order.stat);
			mCurrentUID = PreferencesUtils.getString(mContext, "goods_uid");
			// 显示订单图标
			if (order_type == ORDER_TYPE_JI) {
				buy_view_holder.iv_order_translate_state
						.setImageResource(R.drawable.order_send);
			} else if (order_type == ORDER_TYPE_SHOU) {
				buy_view_holder.iv_order_translate_state
						.setImageResource(R.drawable.order_receiver);
			} else if (order_type == ORDER_TYPE_SHAO) {
				buy_view_holder.iv_order_translate_state
						.setImageResource(R.drawable.order_shao);
			} else if (order_type == ORDER_TYPE_DAI) {
				buy_view_holder.iv_order_translate_state
						.setImageResource(R.drawable.order_replace);
			}

			buy_view_holder.tv_order_number.setText("运单号: "
					+ Utils.orderNumberFromat(order.id));
			int order_stat = Integer.valueOf(order.stat);
			if (order_stat == 1) {
				// Status 1 clears the description; the item name or the voice clip is shown in its
				// own view below.
				buy_view_holder.tv_order_desc.setText("");
			} else if (order_stat == 3) {
				buy_view_holder.tv_order_desc.setText(order.shipper + "("
						+ order.phone + ")" + "将按时取件");
			} else if (order_stat == 4) {
				buy_view_holder.tv_order_desc.setText(order.shipper + "("
						+ order.phone + ")" + "正在派件中");
			} else if (order_stat == 2 || order_stat == 5 || order_stat == 6
					|| order_stat == 7) {
				buy_view_holder.tv_order_desc
						.setText(DropDownMenuHolder.ORDER_STATUS_INFOS[order_stat]);
			}

			buy_view_holder.tv_receiver_state
					.setText(DropDownMenuHolder.ORDER_STATUS[order_stat]);
			buy_view_holder.tv_order_date.setText(order.time.substring(0,
					order.time.length() - 3));
			// A non-empty voice path shows the voice player and hides the item name, otherwise the
			// reverse. The cast needs mContext to be an Activity.
			if (!TextUtils.isEmpty(order.voice)) {
				buy_view_holder.play_voice_view.setVisibility(View.VISIBLE);
				buy_view_holder.tv_goods_name.setVisibility(View.GONE);
				buy_view_holder.play_voice_view.setVoicePathAndLength(
						order.voice, order.voice_duration, (Activity) mContext);
			} else {
				buy_view_holder.tv_goods_name.setText(order.item_name);
				buy_view_holder.tv_goods_name.setVisibility(View.VISIBLE);
				buy_view_holder.play_voice_view.setVisibility(View.GONE);
			}

			// 初始化所有的按钮
			buy_view_holder.ll_order_item_operation_btns
					.setVisibility(View.VISIBLE);
			buy_view_holder.btn_first.setVisibility(View.GONE);
			buy_view_holder.btn_second.setVisibility(View.GONE);
			buy_view_holder.btn_third.setVisibility(View.GONE);
			buy_view_holder.btn_fourth.setVisibility(View.GONE);
			mOrderRoleType = orderRoleType(order);

			// Unlike the normal layout, kind is not checked here, so the owner of an unpaid
			// shopping order always gets both pay and cancel.
			if (mOrderStatus == 1) {
				if (mCurrentUID.equals(order.uid)) {
					buy_view_holder.btn_third.setVisibility(View.VISIBLE);
					buy_view_holder.btn_third.setText("去支付");
					buy_view_holder.btn_fourth.setVisibility(View.VISIBLE);
					buy_view_holder.btn_fourth.setText("取消订单");
					setSecondButton(buy_view_holder.btn_fourth);
					setFirstButton(buy_view_holder.btn_third);
				} else {
					buy_view_holder.ll_order_item_operation_btns
							.setVisibility(View.GONE);
				}
			} else if (mOrderStatus == 2) {
				// In status 2 the owner of an order that is not kind 6 gets cancel and maybe tip;
				// a user who is the stored shipper gets the accept button instead.
				if (mCurrentUID.equals(order.uid)) {
					if (order.kind != 6) {
						if (order.tip_notice == 1) {
							buy_view_holder.btn_third.setVisibility(View.VISIBLE);
							buy_view_holder.btn_third.setText("加感谢费");
							setFirstButton(buy_view_holder.btn_third);
						} else {
							buy_view_holder.btn_third.setVisibility(View.GONE);
						}
						buy_view_holder.btn_fourth.setVisibility(View.VISIBLE);
						buy_view_holder.btn_fourth.setText("取消订单");
						setSecondButton(buy_view_holder.btn_fourth);
					}
				} else if (mCurrentUID.equals(order.shipping_uid)) {
					buy_view_holder.btn_fourth.setVisibility(View.VISIBLE);
					buy_view_holder.btn_fourth.setText("接单");
					setFirstButton(buy_view_holder.btn_fourth);
				}
			} else if (mOrderStatus == 3) {
				// The shipper confirms the purchase for kind 7 and the pickup for kind 9, and may
				// give up the order in both cases.
				if (mCurrentUID.equals(order.shipping_uid)) {
					if (order.kind == 7) {
						buy_view_holder.btn_third.setVisibility(View.VISIBLE);
						buy_view_holder.btn_third.setText("确认购物");
					} else if (order.kind == 9) {
						buy_view_holder.btn_third.setVisibility(View.VISIBLE);
						buy_view_holder.btn_third.setText("确认取件");
					}
					buy_view_holder.btn_fourth.setVisibility(View.VISIBLE);
					buy_view_holder.btn_fourth.setText("取消接单");
					setFirstButton(buy_view_holder.btn_third);
					setSecondButton(buy_view_holder.btn_fourth);
				} else {
					// Other users of a kind 7 order can only call the shipper; for kind 9 they can
					// also cancel.
					if (order.kind == 7) {
						buy_view_holder.btn_fourth.setVisibility(View.VISIBLE);
						buy_view_holder.btn_fourth.setText("联系捎货人");
						setFirstButton(buy_view_holder.btn_fourth);
					} else {
						buy_view_holder.btn_third.setVisibility(View.VISIBLE);
						buy_view_holder.btn_fourth.setVisibility(View.VISIBLE);
						buy_view_holder.btn_third.setText("联系捎货人");
						buy_view_holder.btn_fourth.setText("取消订单");
						setFirstButton(buy_view_holder.btn_third);
						setSecondButton(buy_view_holder.btn_fourth);
					}
				}
			} else if (mOrderStatus == 4) {
				// During dispatch the shipper confirms arrival for kind 7 and delivery for kind 9;
				// everyone else can track or call the shipper.
				if (mCurrentUID.equals(order.shipping_uid)) {
					if (order.kind == 7) {
						buy_view_holder.btn_fourth.setVisibility(View.VISIBLE);
						buy_view_holder.btn_fourth.setText("确认送达");
						setFirstButton(buy_view_holder.btn_fourth);
					} else if (order.kind == 9) {
						buy_view_holder.btn_fourth.setVisibility(View.VISIBLE);
						buy_view_holder.btn_fourth.setText("确认派件");
						setFirstButton(buy_view_holder.btn_fourth);
					}
				} else {
					buy_view_holder.btn_third.setVisibility(View.VISIBLE);
					buy_view_holder.btn_fourth.setVisibility(View.VISIBLE);
					buy_view_holder.btn_third.setText("查看捎货人位置");
					buy_view_holder.btn_fourth.setText("联系捎货人");
					setFirstButton(buy_view_holder.btn_third);
					setSecondButton(buy_view_holder.btn_fourth);
				}
			} else if (mOrderStatus == 5) {
				// 客户确认签收，待评价
				if (mCurrentUID.equals(order.uid)) {
					buy_view_holder.btn_fourth.setVisibility(View.VISIBLE);
					buy_view_holder.btn_third.setVisibility(View.VISIBLE);
					buy_view_holder.btn_third.setText("确认签收");
					buy_view_holder.btn_fourth.setText("投诉");
					setFirstButton(buy_view_holder.btn_third);
					setSecondButton(buy_view_holder.btn_fourth);
				} else {
					buy_view_holder.ll_order_item_operation_btns
							.setVisibility(View.GONE);
				}
			} else if (mOrderStatus == 6) {
				// 待评价
				if (mCurrentUID.equals(order.uid)) {
					// Rated orders drop the rate button and move reorder to the second slot;
					// unrated ones show all four buttons.
					if (order.rank != 0) {
						buy_view_holder.btn_second.setVisibility(View.VISIBLE);
						buy_view_holder.btn_third.setVisibility(View.VISIBLE);
						buy_view_holder.btn_fourth.setVisibility(View.VISIBLE);
						buy_view_holder.btn_second.setText("再次下单");
						buy_view_holder.btn_third.setText("投诉");
						buy_view_holder.btn_fourth.setText("删除");
						setFirstButton(buy_view_holder.btn_second);
						setSecondButton(buy_view_holder.btn_third);
						setSecondButton(buy_view_holder.btn_fourth);
					} else {
						buy_view_holder.btn_first.setVisibility(View.VISIBLE);
						buy_view_holder.btn_second.setVisibility(View.VISIBLE);
						buy_view_holder.btn_third.setVisibility(View.VISIBLE);
						buy_view_holder.btn_first.setText("再次下单");
						buy_view_holder.btn_second.setText("评价");
						buy_view_holder.btn_third.setText("投诉");
						buy_view_holder.btn_fourth.setVisibility(View.VISIBLE);
						buy_view_holder.btn_fourth.setText("删除");
						setSecondButton(buy_view_holder.btn_fourth);
						setFirstButton(buy_view_holder.btn_first);
						setSecondButton(buy_view_holder.btn_second);
						setSecondButton(buy_view_holder.btn_third);
					}
				} else {
					buy_view_holder.ll_order_item_operation_btns
							.setVisibility(View.GONE);
				}

			} else if (mOrderStatus == 7) {
				// 已取消
				if (mCurrentUID.equals(order.uid)) {
					// Unlike the normal layout, a cancelled shopping order can always be placed
					// again, whatever its kind.
					buy_view_holder.btn_third.setVisibility(View.VISIBLE);
					buy_view_holder.btn_third.setText("再次下单");
					buy_view_holder.btn_fourth.setVisibility(View.VISIBLE);
					buy_view_holder.btn_fourth.setText("删除");
					setSecondButton(buy_view_holder.btn_fourth);
					setFirstButton(buy_view_holder.btn_third);
				} else {
					buy_view_holder.ll_order_item_operation_btns
							.setVisibility(View.GONE);
				}
			}

			// Same shared listener as the normal layout; the labels set above decide what it does.
			buy_view_holder.btn_first.setOnClickListener(OperationListener);
			buy_view_holder.btn_second.setOnClickListener(OperationListener);
			buy_view_holder.btn_third.setOnClickListener(OperationListener);
			buy_view_holder.btn_fourth.setOnClickListener(OperationListener);

			break;

		default:
			break;
		}
		return convertView;
	}

	/**
	 * 获取ViewHolder
	 * 
	 * @param v
	 *            当前被点击view
	 * @return 当前条目的ViewHolder
	 */
	private ViewHolder getViewHolder(View v) {
		// 该View没有Tag时向上查找父View
		return v.getTag() == null ? getViewHolder((View) v.getParent())
				: (ViewHolder) v.getTag();
	}

	// 这里监听条目的操作
	private View.OnClickListener OperationListener = new View.OnClickListener() {
		// Handles all four buttons of both layouts. It walks up from the clicked view to the first
		// view with a tag to get the holder, loads the order at that position, and then branches
		// on the button's label.
		@Override
		public void onClick(View v) {
			ViewHolder holder = (ViewHolder) getViewHolder(v);
			// This position is static, so every OrderAdapter instance shares it. The server
			// callbacks below act on the order captured when each request is sent, not on this
			// index.
			mIntOrderPosition = holder.position;
			// The dialog and request callbacks read this field when they run. getView binds rows
			// with its own local order and leaves this field alone.
			order = mDatas.get(mIntOrderPosition);

			// Level and remaining free cancels default to 0 when missing, which sends the cancel
			// flows to the contact-service branch.
			final int user_level = PreferencesUtils.getInt(mContext,
					Constant.PrefrencesPt.USER_LEVEL_ID, 0);
			// 用户剩余撤单次数
			final int leave_cancel_time = PreferencesUtils.getInt(mContext,
					Constant.PrefrencesPt.USER_LEAVE_CANCEL_TIME, 0);

			// Other views that share this listener are ignored; only the four button ids reach the
			// label dispatch.
			if (v.getId() == R.id.btn_first || v.getId() == R.id.btn_second
					|| v.getId() == R.id.btn_third || v.getId() == R.id.btn_fourth) {
				if (v instanceof TextView) {
					String btn_label = String.valueOf(((TextView) v).getText());
					int amount;
					Intent mIntent;
					// Passes the order's amount int unchanged, with balance and count fixed as "0"
					// strings and "from" set to "OrderList".
					if ("去支付".equals(btn_label)) {
						amount = order.amount;
						mIntent = new Intent(mContext, OrderPayActivity.class);
						mIntent.putExtra("amount", amount);
						mIntent.putExtra("order_id", order.id);
						mIntent.putExtra("balance", "0");
						mIntent.putExtra("count", "0");
						mIntent.putExtra("from", "OrderList");
						mContext.startActivity(mIntent);
					} else if ("取消订单".equals(btn_label)) {
						String user_type = PreferencesUtils.getString(mContext,
								Constant.PrefrencesPt.USER_TYPE, "0");
						// The stored user type is parsed as an integer; the default is "0", and
						// the text "null" counts as 0.
						final int usertype = (user_type == null || "null"
								.equals(user_type)) ? 0 : Integer.parseInt(user_type);
						amount = order.amount;
						// The message depends on who cancels: the owner of an unpaid order, the
						// owner of a paid order still waiting (with a refund note), or otherwise a
						// chain of checks on the courier bit, the user level and the remaining
						// free cancels.
						String info = "";
						if (mCurrentUID.equals(order.uid)
								&& Integer.valueOf(order.stat) == 1) {
							info = "取消订单不可撤销，请谨慎操作。";
						} else if (mCurrentUID.equals(order.uid)
								&& Integer.valueOf(order.stat) == 2) {
							info = "取消订单不可撤销，请谨慎操作。" + "您支付的订单费用<font color='#FB6267'>￥"
									+ Utils.fen2yuan(amount) + "</font>"
									+ "，将按原路返回。";
						} else {
							// Tests bit 1 (value 2) of the stored user type. For type 3 (binary
							// 11) it gives 1 and the user is told to contact service; for type 4
							// (binary 100) it gives 0.
							if (calBitValInPos(usertype, 1) == 1) {
								info = "您当前为普通用户，请联系客服取消订单";
							} else if (user_level == 0) {
								info = "您当前为普通用户，请联系客服取消订单。";
							} else if (leave_cancel_time == 0) {
								info = "您当前免费取消接单次数已经用完，请联系客服取消订单。";
							} else {
								info = "取消订单不可撤销，请谨慎操作。" + "您支付的订单费用<font color='#FB6267'>￥"
										+ Utils.fen2yuan(amount) + "</font>"
										+ "，将按原路返回。";
							}
						}
						if (mDlgCancelOrder == null) {
							mDlgCancelOrder = new OrderInfoDialog(mContext);
						}
						// Html.fromHtml(...).toString() removes the font tag, so the dialog gets
						// plain text and the amount is not coloured.
						mDlgCancelOrder.init("取消订单", Html.fromHtml(info)
								.toString());
						// The button texts follow the same order of checks as the message, so the
						// confirm label matches what the callback will do.
						if (mCurrentUID.equals(order.uid)
								&& (Integer.valueOf(order.stat) == 1 || Integer
										.valueOf(order.stat) == 2)) {
							mDlgCancelOrder.setButtonText("我知道了", "取消订单");
						} else if (calBitValInPos(usertype, 1) == 1) {
							mDlgCancelOrder.setButtonText("我知道了", "联系客服");
						} else if (user_level == 0) {
							mDlgCancelOrder.setButtonText("我知道了", "联系客服");
						} else if (leave_cancel_time == 0) {
							mDlgCancelOrder.setButtonText("我知道了", "联系客服");
						} else {
							mDlgCancelOrder.setButtonText("我知道了", "取消订单(剩"
									+ leave_cancel_time + "次)");
						}
						// The listener is replaced on each click. It reads the order field when
						// the button is pressed, and uses the usertype, level and cancel count
						// captured at click time.
						mDlgCancelOrder.setOnDialogListener(new OnDialogListener() {

							@Override
							public void dialog(Bundle bundle) {
								if (mCurrentUID.equals(order.uid)
										&& (Integer.valueOf(order.stat) == 1 || Integer
												.valueOf(order.stat) == 2)) {
									cancelOrder();
								} else if (calBitValInPos(usertype, 1) == 1) {
									// 联系客服
									if (mContext instanceof MyOrderActivity) {

										// This cast needs MyOrderActivity as the host, which the
										// instanceof check above guarantees.
										MyOrderActivity activity = (MyOrderActivity) mContext;
										// Shows the host's call dialog with a fixed number; only a
										// MyOrderActivity host is handled here, so other hosts get
										// no response.
										if (activity.mDlgCall != null) {
											activity.mDlgCall.show();
											activity.mDlgCall
													.setPhoneText("4000000000");
										}
									}
								} else {
									if (user_level == 0) {
										// 联系客服
										if (mContext instanceof MyOrderActivity) {
											MyOrderActivity activity = (MyOrderActivity) mContext;
											if (activity.mDlgCall != null) {
												activity.mDlgCall.show();
												activity.mDlgCall
														.setPhoneText("4000000000");
											}
										}

									} else {
										if (leave_cancel_time == 0) {
											// 联系客服
											if (mContext instanceof MyOrderActivity) {
												MyOrderActivity activity = (MyOrderActivity) mContext;
												if (activity.mDlgCall != null) {
													activity.mDlgCall.show();
													activity.mDlgCall
															.setPhoneText("4000000000");
												}
											}

										} else {
											// Only a user with level above 0 and free cancels left
											// reaches the actual cancel request.
											cancelOrder();
										}
									}
								}

							}

							@Override
							public void cancel(String data) {
							}
						});
						// Shown for every branch; for the non-owner cases the confirm button only
						// opens the call dialog.
						mDlgCancelOrder.show();
					} else if ("联系捎货人".equals(btn_label)) {
						// 联系捎货人
						if (mContext instanceof MyOrderActivity) {
							MyOrderActivity activity = (MyOrderActivity) mContext;
							// The shipper's phone is put into the host's shared call dialog.
							if (activity.mDlgCall != null) {
								activity.mDlgCall.show();
								activity.mDlgCall.setPhoneText(order.phone);
							}
						} else if (mContext instanceof MainActivity) {
							// MainActivity is the second host accepted here; any other context
							// ignores the click.
							MainActivity activity = (MainActivity) mContext;
							if (activity.mDlgCall != null) {
								activity.mDlgCall.show();
								activity.mDlgCall.setPhoneText(order.phone);
							}
						}
					} else if ("查看捎货人位置".equals(btn_label)) {
						// 查看位置
						// 构建订单位置信息
						ArrayList<LatLngBean> mOrderLatLngList = new ArrayList<LatLngBean>();

						// Sender coordinates are added only when both are non-zero, so the list
						// holds three points or two, and the receiver is always last.
						if (order.sender_lat != 0
								&& order.sender_lng != 0) {
							mOrderLatLngList.add(new LatLngBean(
									order.sender_lat,
									order.sender_lng));
						}
						mOrderLatLngList.add(new LatLngBean(
								order.shipping_lat,
								order.shipping_lng));
						mOrderLatLngList.add(new LatLngBean(
								order.receiver_lat,
								order.receiver_lng));

						mIntent = new Intent(mContext,
								MyLookupShipperPositionActivity.class);
						Bundle bundle = new Bundle();

						bundle.putParcelableArrayList("orderLatLng",
								mOrderLatLngList);
						// The kind and the shipper id go into the same bundle as the point list.
						bundle.putInt("orderkind", order.kind);
						bundle.putString("shipper_uid", order.shipping_uid);
						mIntent.putExtras(bundle);
						mContext.startActivity(mIntent);

					} else if ("确认签收".equals(btn_label)) {
						// 确认签收
						if (mDlgConfirmOrder == null) {
							mDlgConfirmOrder = new OrderInfoDialog(mContext);
						}
						mDlgConfirmOrder.init("确认签收", Html.fromHtml("确认签收后，捎货费用将直接支付给捎货人，请谨慎操作。")
								.toString());
						// The second button runs confirmCheckSign, which posts the sign-off with
						// an empty content.
						mDlgConfirmOrder.setButtonText("放弃", "确认签收");
						mDlgConfirmOrder
								.setOnDialogListener(new OnDialogListener() {

									@Override
									public void dialog(Bundle bundle) {
										confirmCheckSign();
									}

									@Override
									public void cancel(String data) {

									}
								});
						mDlgConfirmOrder.show();
					} else if ("投诉".equals(btn_label)) {
						// Complaints reuse TakeOrderActivity with type 2; pickup uses type 0 and
						// delivery confirmation uses type 1.
						mIntent = new Intent(mContext, TakeOrderActivity.class);
						mIntent.putExtra(
								"orderid", order.id);
						mIntent.putExtra("type", 2);
						mContext.startActivity(mIntent);
					} else if ("评价".equals(btn_label)) {
						// 展示评价页面
						if (pingjiaDialog == null) {
							pingjiaDialog = new OrderPingjiaDialog(mContext);
						}
						pingjiaDialog.init("评价", "");
						pingjiaDialog.initButtonText("放弃", "评价");
						pingjiaDialog.setOnDialogListener(new OnDialogListener() {

							@Override
							public void dialog(Bundle bundle) {
								// The rating dialog returns its text under "result" and the star
								// value as a float under "star".
								Map<String, Object> data = new HashMap<String, Object>();
								data.put(
										"orderid",
										order.id);
								data.put("content", bundle.getString("result"));
								data.put("rank", bundle.getFloat("star"));
								// Success sets the clicked order's rank to 1, so a later bind
								// shows the rated set of buttons.
								CommitPingJia(Constant.URL.GOODS_TRADE_APPRAISE, data, "评价成功", true);

							}

							@Override
							public void cancel(String data) {

							}
						});
						pingjiaDialog.show();
					} else if ("取消接单".equals(btn_label)) {
						// Cancel-receive first fetches the shipper's wallet for this order; the
						// confirmation dialog is built only after that request succeeds.
						loadWallet(order.id);
					} else if ("再次下单".equals(btn_label)) {
						// Reorder is sent as a broadcast with the order id, using the buy action
						// for kinds 7 and 9, and the host is then finished. This needs mContext to
						// be an Activity.
						Intent i = new Intent();
						if (order.kind == 7 || order.kind == 9) {
							i.setAction("com.daldanex.placebuyorderagain");
						} else {
							i.setAction("com.daldanex.placeorderagain");
						}
						i.putExtra("orderid", order.id);
						mContext.sendBroadcast(i);
						((Activity) mContext).finish();
					} else if ("删除".equals(btn_label)) {
						if (mDlgDeleteOrder == null) {
							mDlgDeleteOrder = new OrderInfoDialog(mContext);
						}
						// The order is removed from the list only after the server confirms the
						// delete.
						mDlgDeleteOrder.init("删除订单", "确定要删除订单吗?");
						mDlgDeleteOrder.setButtonText("放弃", "确定删除");
						mDlgDeleteOrder
								.setOnDialogListener(new OnDialogListener() {

									@Override
									public void dialog(Bundle bundle) {
										Map<String, Object> data = new HashMap<String, Object>();
										data.put(
												"orderid",
												order.id);
										DeleteOrder(
												Constant.URL.GOODS_ORDER_DELETE,
												data, "删除成功");
									}

									@Override
									public void cancel(String data) {
										// Dismisses the dialog on its cancel callback; the other
										// dialogs leave that to their own class.
										mDlgDeleteOrder.cancel();
									}
								});
						mDlgDeleteOrder.show();
					} else if ("确认取件".equals(btn_label)) {
						// The time limit comes from send_timeout_seconds formatted by
						// DateUtils.second2hourFormat. Pressing the alert's button closes it and
						// opens the pickup screen.
						String alertContent = "取件后请立即联系收件人确认地址和时间。本单取件后请在【"
								+ DateUtils
										.second2hourFormat(order.send_timeout_seconds)
								+ "】内完成派件。";
						ToastUtils.showAlertDialog(mContext, "捎货提醒您", alertContent,
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										ToastUtils.dismissAlertDialog();
										// 确认取件
										Intent mIntent = new Intent(mContext,
												TakeOrderActivity.class);
										mIntent.putExtra(
												"orderid",
												order.id);
										mIntent.putExtra("type", 0);
										// The distance is sent as a string, while
										// send_timeout_seconds keeps its own type.
										mIntent.putExtra("distance",
												String.valueOf(order.distance));// 距离
										mIntent.putExtra(
												"send_timeout_seconds",
												order.send_timeout_seconds);// 限定时间
										LogUtils.e("OrderAdapter send_timeout_seconds"
												+ order.send_timeout_seconds);
										((Activity) mContext)
												.startActivityForResult(
														mIntent, 100);
									}
								});
					} else if ("确认派件".equals(btn_label)) {
						// 确认派件，速递
						mIntent = new Intent(mContext,
								TakeOrderActivity.class);
						mIntent.putExtra(
								"orderid",
								order.id);
						// Pickup, delivery confirmation and purchase confirmation all use request
						// code 100, so their results cannot be told apart by code alone.
						mIntent.putExtra("order_kind", order.kind);
						mIntent.putExtra("type", 1);
						((Activity) mContext).startActivityForResult(mIntent,
								100);
					} else if ("确认购物".equals(btn_label)) {
						// 确认购物
						mIntent = new Intent(mContext,
								ShoppingConfirmActivity.class);
						mIntent.putExtra(
								"orderid",
								order.id);
						((Activity) mContext).startActivityForResult(mIntent,
								100);
					} else if ("确认送达".equals(btn_label)) {
						if (mDlgBuyOrderSendConfirm == null) {
							mDlgBuyOrderSendConfirm = new OrderInfoDialog(
									mContext);
						}
						// Confirming runs confirmSendBuyOrder, which posts the time and the
						// current location and removes the order on success.
						String alertContent = "是否当面与下单人确认货物，并索取货物费用?";
						mDlgBuyOrderSendConfirm.init("捎货提醒您", alertContent);
						mDlgBuyOrderSendConfirm.setButtonText("放弃", "确认");
						mDlgBuyOrderSendConfirm
								.setOnDialogListener(new OnDialogListener() {

									@Override
									public void dialog(Bundle bundle) {
										confirmSendBuyOrder();
									}

									@Override
									public void cancel(String data) {

									}
								});
						mDlgBuyOrderSendConfirm.show();
					} else if ("加感谢费".equals(btn_label)) {
						// 加感谢费
						if (mDlgTipFee == null) {
							// The tip dialog and its listener are created once; later clicks only
							// show it again if it is hidden. The listener reads the order field at
							// confirm time, so it acts on the row clicked most recently.
							mDlgTipFee = new TipFeeDialog(mContext, 1);
							mDlgTipFee.setOnDialogListener(new OnDialogListener() {

								@Override
								public void dialog(Bundle bundle) {
									// 此时的金额是元为单位
									String strtipfee = bundle
											.getString("result");
									// Turns whole yuan into fen by multiplying by 100, so "5"
									// becomes 500. Text that is not an integer makes
									// Integer.valueOf throw.
									int tipfee = Integer.valueOf(strtipfee) * 100;
									Intent mIntent = new Intent(mContext,
											TipFeePayActivity.class);
									mIntent.putExtra(
											"order_id",
											order.id);
									mIntent.putExtra("tip_fee", tipfee);
									mContext.startActivity(mIntent);

								}

								@Override
								public void cancel(String data) {

								}
							});
							mDlgTipFee.show();
						} else if (!mDlgTipFee.isShowing()) {
							mDlgTipFee.show();
						}
					}
				}
			}
		}
	};

	// 取消接单，获取钱包信息回调
	private void loadWallet(String orderid) {
		// Posts the order id to the shipper-amount endpoint; the cancel-receive dialog is built
		// only inside the success callback.
		try {
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("orderid", orderid);
			RequestApi.postCommon(mContext,
					Constant.URL.GOODS_SHIPPER_AMOUNT, data,
					new SimpleResultListener<Wallet>() {

						@Override
						public void onFailure(String obj) {
							ToastUtils.showTextToast(mContext, obj);
						}

						@Override
						public void onSuccess(Wallet obj) {
							// A null wallet shows no dialog and leaves mWallet unchanged.
							if (obj != null) {
								mWallet = obj;

								// Read again at response time, so they reflect preferences then
								// rather than at click time.
								final int user_level = PreferencesUtils
										.getInt(mContext,
												Constant.PrefrencesPt.USER_LEVEL_ID, 0);
								// 用户剩余撤单次数
								final int leave_cancel_time = PreferencesUtils
										.getInt(mContext,
												Constant.PrefrencesPt.USER_LEAVE_CANCEL_TIME,
												0);
								if (mDlgCancelReceive == null) {
									mDlgCancelReceive = new OrderInfoDialog(
											mContext);
								}
								// Level 0 is checked first, so a level-0 shipper who still has
								// free cancels sees the contact message.
								if (user_level == 0) {
									mDlgCancelReceive.init("取消接单",
											"您当前为普通捎货人，请联系客服取消订单");
								} else if (leave_cancel_time == 0) {
									mDlgCancelReceive.init("取消接单",
											"您当前免费取消接单次数已经用完，请联系客服取消订单");
								} else {
									// Credit and frozen balance are formatted with
									// Utils.fen2yuanpre; fromHtml().toString() strips any markup
									// before the dialog shows the text.
									String info = "取消接单会影响您的信用，请谨慎操作。"
											+ "您接单时使用的信用额度（"
											+ Utils.fen2yuanpre(mWallet.credit)
											+ "）"
											+ "、冻结的金额（"
											+ Utils.fen2yuanpre(mWallet.balance)
											+ "），都将释放。";
									mDlgCancelReceive.init("取消接单", Html
											.fromHtml(info).toString());
								}
								// Both failing cases share the contact-service button; otherwise
								// the label shows the remaining count, for example 取消接单(剩2次).
								if (leave_cancel_time == 0
										|| user_level == 0) {
									mDlgCancelReceive.setButtonText("我知道了",
											"联系客服");
								} else {
									mDlgCancelReceive.setButtonText("我知道了",
											"取消接单(剩" + leave_cancel_time
													+ "次)");
								}
								mDlgCancelReceive
										.setOnDialogListener(new OnDialogListener() {

											@Override
											public void dialog(Bundle bundle) {
												// Repeats the message checks in the same order, so
												// confirming either calls the host or cancels the
												// pickup.
												if (user_level == 0) {
													// 联系客服
													if (mContext instanceof MyOrderActivity) {
														MyOrderActivity activity = (MyOrderActivity) mContext;
														if (activity.mDlgCall != null) {
															activity.mDlgCall
																	.show();
															activity.mDlgCall
																	.setPhoneText("4000000000");
														}

													} else {
														// Any host that is not MyOrderActivity is cast to
														// MainActivity, so this path needs one of those two
														// activities.
														MainActivity activity = (MainActivity) mContext;
														if (activity.mDlgCall != null) {
															activity.mDlgCall
																	.show();

															activity.mDlgCall
																	.setPhoneText("4000000000");
														}
													}

												} else {
													if (leave_cancel_time == 0) {
														// 联系客服
														if (mContext instanceof MyOrderActivity) {
															MyOrderActivity activity = (MyOrderActivity) mContext;
															if (activity.mDlgCall != null) {
																activity.mDlgCall
																		.show();
																activity.mDlgCall
																		.setPhoneText("4000000000");
															}

														} else {
															MainActivity activity = (MainActivity) mContext;
															if (activity.mDlgCall != null) {
																activity.mDlgCall
																		.show();

																activity.mDlgCall
																		.setPhoneText("4000000000");
															}
														}

													} else {
														// 取消接单
														cancelReceiverOrder();
													}
												}
											}

											@Override
											public void cancel(String data) {

											}
										});
								mDlgCancelReceive.show();
							}
						}

						@Override
						public void onSuccess(int code, String msg) {
							if (!TextUtils.isEmpty(msg)) {
								ToastUtils.showTextToast(mContext, msg);
							}
						}

						@Override
						public void onException(String exception) {
							ToastUtils.showTextToast(mContext, exception);
						}
					}, new Wallet());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 这里停止播放语音
	 */
	public void StopVoice() {

	}

	/**
	 * 加载确认送货
	 */
	private boolean isConfirmingByOrder = false;

	/**
	 * Posts the order id, the current time as yyyy-MM-dd HH:mm:ss, and the app's longitude and
	 * latitude. isConfirmingByOrder blocks a second post until one of the four callbacks clears
	 * it; success removes the captured order.
	 */
	private void confirmSendBuyOrder() {
		if (!isConfirmingByOrder) {
			isConfirmingByOrder = true;
			try {
				// Captured now, so the success callback removes this order even if another row is
				// clicked before the reply.
				final Order target = order;
				Map<String, Object> data = new HashMap<String, Object>();
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				data.put("orderid", order.id);
				data.put("sendtime", sdf.format(new Date()));
				data.put("lng", TGApplication.getInstance().getLongitude());
				data.put("lat", TGApplication.getInstance().getLatitude());
				RequestApi.postCommon(mContext,
						Constant.URL.GOODS_SHIPPER_SENDING, data,
						new SimpleResultListener<GoodsInit>() {

							@Override
							public void onFailure(String obj) {
								isConfirmingByOrder = false;
								ToastUtils.showTextToast(
										mContext,
										mContext.getResources().getString(
												R.string.server_http_error));
								mDlgBuyOrderSendConfirm.dismiss();
							}

							@Override
							public void onSuccess(GoodsInit obj) {
								isConfirmingByOrder = false;
								// A null result clears the flag but leaves the dialog open and the
								// list unchanged.
								if (obj != null) {
									mDlgBuyOrderSendConfirm.dismiss();
									ToastUtils.showTextToast(mContext,
											"确认送达成功");
									// Removes the order this request was sent for.
									mDatas.remove(target);
									notifyDataSetChanged();
								}

							}

							@Override
							public void onSuccess(int code, String msg) {
								isConfirmingByOrder = false;
								if (!TextUtils.isEmpty(msg)) {
									ToastUtils.showTextToast(mContext, msg);
								}
								mDlgBuyOrderSendConfirm.dismiss();
							}

							@Override
							public void onException(String exception) {
								isConfirmingByOrder = false;
								ToastUtils.showTextToast(
										mContext,
										mContext.getResources().getString(
												R.string.server_http_error));
								mDlgBuyOrderSendConfirm.dismiss();
							}
						}, new GoodsInit());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 取消接单
	 */
	private void cancelReceiverOrder() {
		// Sends the order id with an empty reason. A non-null result closes the dialog and removes
		// the captured order, whatever mAdapterContainsAllStatus is.
		try {
			final Order target = order;
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("orderid", order.id);
			data.put("reason", "");
			RequestApi.postCommon(mContext,
					Constant.URL.GOODS_SHIPPER_CANCEL, data,
					new SimpleResultListener<GoodsInit>() {

						@Override
						public void onFailure(String obj) {
							mDlgCancelReceive.dismiss();
							ToastUtils.showTextToast(mContext, obj);
						}

						@Override
						public void onSuccess(GoodsInit obj) {
							if (obj != null) {
								mDlgCancelReceive.dismiss();
								ToastUtils.showTextToast(mContext, "取消接单成功");
								mDatas.remove(target);
								notifyDataSetChanged();
							}

						}

						@Override
						public void onSuccess(int code, String msg) {
							if (!TextUtils.isEmpty(msg)) {
								ToastUtils.showTextToast(mContext, msg);
							}
							mDlgCancelReceive.dismiss();
						}

						@Override
						public void onException(String exception) {
							mDlgCancelReceive.dismiss();
							ToastUtils.showTextToast(mContext, exception);
						}
					}, new GoodsInit());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 确认签收
	 */
	private boolean isConfriming = false;

	/**
	 * Guarded by isConfriming in the same way as confirmSendBuyOrder. On success the order moves
	 * to status 6 in place, or is removed from a list that does not hold all statuses; getView
	 * then offers rating for it.
	 */
	private void confirmCheckSign() {
		if (!isConfriming) {
			isConfriming = true;
			try {
				final Order target = order;
				Map<String, Object> data = new HashMap<String, Object>();
				data.put("orderid", order.id);
				data.put("content", "");
				RequestApi.postCommon(mContext,
						Constant.URL.GOODS_TRADE_CONFIRM, data,
						new SimpleResultListener<GoodsInit>() {

							@Override
							public void onFailure(String obj) {
								isConfriming = false;
								ToastUtils.showTextToast(
										mContext,
										mContext.getResources().getString(
												R.string.server_http_error));
								mDlgConfirmOrder.dismiss();
							}

							@Override
							public void onSuccess(GoodsInit obj) {
								isConfriming = false;
								// A null result clears the flag and leaves the dialog open.
								if (obj != null) {
									mDlgConfirmOrder.dismiss();
									ToastUtils.showTextToast(mContext,
											"确认签收成功");
									if (mAdapterContainsAllStatus) {
										target.stat = "6";// 确认签收就是待评价状态

									} else {
										mDatas.remove(target);
									}
									notifyDataSetChanged();
								}

							}

							@Override
							public void onSuccess(int code, String msg) {
								isConfriming = false;
								if (!TextUtils.isEmpty(msg)) {
									ToastUtils.showTextToast(mContext, msg);
								}
								mDlgConfirmOrder.dismiss();
							}

							@Override
							public void onException(String exception) {
								isConfriming = false;
								ToastUtils.showTextToast(
										mContext,
										mContext.getResources().getString(
												R.string.server_http_error));
								mDlgConfirmOrder.dismiss();
							}
						}, new GoodsInit());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 删除订单
	 * 
	 * @param url
	 * @param data
	 * @param info
	 */
	private void DeleteOrder(String url, Map<String, Object> data,
			final String info) {
		// Success closes the dialog and removes the captured order whether or not the result is
		// null; failure and exception only show a toast and keep the dialog open.
		try {
			final Order target = order;
			RequestApi.postCommon(mContext, url, data,
					new SimpleResultListener<GoodsInit>() {

						@Override
						public void onFailure(String obj) {
							ToastUtils.showTextToast(mContext, obj);
						}

						@Override
						public void onSuccess(GoodsInit obj) {
							mDlgDeleteOrder.dismiss();
							// Removes the order captured when the delete request was sent.
							mDatas.remove(target);
							notifyDataSetChanged();
							ToastUtils.showTextToast(mContext, info);
						}

						@Override
						public void onSuccess(int code, String msg) {
							if (!TextUtils.isEmpty(msg)) {
								ToastUtils.showTextToast(mContext, msg);
							}
						}

						@Override
						public void onException(String exception) {
							ToastUtils.showTextToast(mContext, exception);
						}
					}, new GoodsInit());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts the rating data. On a non-null result it sets the captured order's rank to 1, closes
	 * the dialog and refreshes, so the rate button disappears.
	 */
	private void CommitPingJia(String url, Map<String, Object> data,
			final String info, final boolean isFresh) {
		try {
			final Order target = order;
			RequestApi.postCommon(mContext, url, data,
					new SimpleResultListener<GoodsInit>() {

						@Override
						public void onFailure(String obj) {
							ToastUtils.showTextToast(mContext, obj);
						}

						@Override
						public void onSuccess(GoodsInit obj) {
							if (obj != null) {
								if (isFresh) {
								}
								pingjiaDialog.dismiss();
								ToastUtils.showTextToast(mContext, info);
								target.rank = 1;
								notifyDataSetChanged();
							}
						}

						@Override
						public void onSuccess(int code, String msg) {
							if (!TextUtils.isEmpty(msg)) {
								ToastUtils.showTextToast(mContext, msg);
							}
						}

						@Override
						public void onException(String exception) {
							ToastUtils.showTextToast(mContext, exception);
						}
					}, new GoodsInit());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Failure and exception are only logged, so the dialog stays open with no message. A non-null
	 * result writes status 7 in place or removes the order, the same rule as confirmCheckSign.
	 */
	private void cancelOrder() {
		try {
			final Order target = order;
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("orderid", order.id);
			data.put("reason", "");
			RequestApi.postCommon(mContext,
					Constant.URL.GOODS_ORDER_CANCEL, data,
					new SimpleResultListener<GoodsInit>() {

						@Override
						public void onFailure(String obj) {
							LogUtils.e("failed" + obj);
						}

						@Override
						public void onSuccess(GoodsInit obj) {
							if (obj != null) {
								mDlgCancelOrder.dismiss();
								if (mAdapterContainsAllStatus) {
									target.stat = "7";
								} else {
									mDatas.remove(target);
								}
								notifyDataSetChanged();
								ToastUtils.showTextToast(mContext, "取消订单成功");
							}
						}

						@Override
						public void onSuccess(int code, String msg) {
							if (!TextUtils.isEmpty(msg)) {
								ToastUtils.showTextToast(mContext, msg);
							}
						}

						@Override
						public void onException(String exception) {
							LogUtils.e("exception" + exception);
						}
					}, new GoodsInit());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置第二个按钮样式
	 * 
	 * @param b
	 */
	private void setSecondButton(TextView b) {
		// Normal style, with a normal background and black text; it is used for secondary actions
		// such as delete and complain.
		b.setBackgroundResource(R.drawable.order_item_operation_btn_normal);
		b.setTextColor(mContext.getResources().getColor(R.color.black));
	}

	/**
	 * 设置第一个按钮样式
	 * 
	 * @param b
	 */
	private void setFirstButton(TextView b) {
		// Focused style, with a focused background and white text; it marks the main action of a
		// row.
		b.setBackgroundResource(R.drawable.order_item_operation_btn_focused);
		b.setTextColor(mContext.getResources().getColor(R.color.white));
	}

	/**
	 * The current user's role in the order: sender, receiver, shipper, then owner who is not the
	 * sender, then a courier by the user-type bit; 0 when none applies.
	 */
	private int orderRoleType(Order order) {
		// The checks stop at the first match, so a user who is both sender and owner gets 1
		// (sender), never 8.
		if (mCurrentUID.equals(order.sender_uid)) {
			return ORDER_TYPE_JI;
		} else if (mCurrentUID.equals(order.receiver_uid)) {
			return ORDER_TYPE_SHOU;
		} else if (mCurrentUID.equals(order.shipping_uid)) {
			return ORDER_TYPE_SHAO;
		} else if (mCurrentUID.equals(order.uid)
				&& !mCurrentUID.equals(order.sender_uid)) {
			return ORDER_TYPE_DAI;
		}
		// 这里判断 如果当前用户为快递员
		String strUsertype = PreferencesUtils.getString(mContext,
				Constant.PrefrencesPt.USER_TYPE, "0");
		// The courier-bit check runs for any stored text except the literal "null". For "2", bit 1
		// is set and the role is 4.
		if (strUsertype == null || !"null".equals(strUsertype)) {
			if (calBitValInPos(Integer.parseInt(strUsertype),
					1) == 1) {
				return ORDER_TYPE_SHAO;
			}
		}
		return 0;
	}

	/**
	 * 计算第val中 第pos是0还是1
	 * 
	 * @param val
	 * @param pos
	 * @return
	 */
	private static int calBitValInPos(int val, int pos) {
		// For val 6 (binary 110) and pos 1: 6 & 2 = 2, so 1. For val 5 (binary 101): 5 & 2 = 0, so
		// 0.
		int tmp = val & (1 << pos);
		return tmp == 0 ? 0 : 1;
	}

	/**
	 * Base type shared by both holders, so the click listener can read position without knowing
	 * which layout was clicked.
	 */
	public class ViewHolder {
		public int position;

	}

	/**
	 * Views of the shopping row. It has the same four button fields as the normal holder, so the
	 * shared listener works for either.
	 */
	public final class BuyViewHolder extends ViewHolder {
		/**
		 * 显示订单图标，代付。。。
		 */
		@ViewInject(R.id.iv_order_kind)
		private ImageView iv_order_kind;

		/**
		 * 显示订单图标，代付。。。
		 */
		@ViewInject(R.id.iv_order_translate_state)
		private ImageView iv_order_translate_state;

		/**
		 * 显示订单号
		 */
		@ViewInject(R.id.tv_order_number)
		private TextView tv_order_number;

		/**
		 * 显示订单状态
		 */
		@ViewInject(R.id.tv_order_desc)
		private TextView tv_order_desc;

		/**
		 * 显示订单状态
		 */
		@ViewInject(R.id.tv_receiver_state)
		private TextView tv_receiver_state;

		/**
		 * 显示订单日期
		 */
		@ViewInject(R.id.tv_order_date)
		private TextView tv_order_date;

		/**
		 * 显示物品名称
		 */
		@ViewInject(R.id.tv_goods_name)
		private TextView tv_goods_name;

		/**
		 * 默认的语音商品描述
		 */
		@ViewInject(R.id.play_voice_view)
		private PlayVoiceView play_voice_view;

		/**
		 * 订单的操作按钮
		 */
		@ViewInject(R.id.ll_order_item_operation_btns)
		private LinearLayout ll_order_item_operation_btns;

		/**
		 * 第一个按钮
		 */
		@ViewInject(R.id.btn_first)
		private TextView btn_first;
		/**
		 * 第二个按钮
		 */
		@ViewInject(R.id.btn_second)
		private TextView btn_second;
		/**
		 * 第三个按钮
		 */
		@ViewInject(R.id.btn_third)
		private TextView btn_third;
		/**
		 * 第四个按钮
		 */
		@ViewInject(R.id.btn_fourth)
		private TextView btn_fourth;

	}

	/**
	 * Views of the normal row. It adds the sender and receiver texts, the merged-order label and
	 * the icons that only this layout has.
	 */
	public final class NormalViewHolder extends ViewHolder {
		/**
		 * 显示订单图标，代付。。。
		 */
		@ViewInject(R.id.iv_order_kind)
		private ImageView iv_order_kind;

		/**
		 * 显示订单图标，代付。。。
		 */
		@ViewInject(R.id.iv_order_translate_state)
		private ImageView iv_order_translate_state;

		/**
		 * 显示订单号
		 */
		@ViewInject(R.id.tv_order_number)
		private TextView tv_order_number;

		/**
		 * 显示订单状态
		 */
		@ViewInject(R.id.tv_order_desc)
		private TextView tv_order_desc;

		/**
		 * 显示订单状态
		 */
		@ViewInject(R.id.tv_receiver_state)
		private TextView tv_receiver_state;

		/**
		 * 显示订单日期
		 */
		@ViewInject(R.id.tv_order_date)
		private TextView tv_order_date;

		/**
		 * 显示寄件人
		 */
		@ViewInject(R.id.tv_address_user)
		private TextView tv_address_user;

		/**
		 * 显示收货人号码
		 */
		@ViewInject(R.id.tv_receiver_user)
		private TextView tv_receiver_user;

		/**
		 * 显示寄件人图标
		 */
		@ViewInject(R.id.iv_address_flag)
		private ImageView iv_address_flag;

		/**
		 * 显示和单
		 */
		@ViewInject(R.id.tv_hedan)
		private TextView tv_hedan;

		/**
		 * 订单的操作按钮
		 */
		@ViewInject(R.id.ll_order_item_operation_btns)
		private LinearLayout ll_order_item_operation_btns;

		@ViewInject(R.id.tv_yuyue)
		private TextView tv_yuyue;

		/**
		 * 第一个按钮
		 */
		@ViewInject(R.id.btn_first)
		private TextView btn_first;
		/**
		 * 第二个按钮
		 */
		@ViewInject(R.id.btn_second)
		private TextView btn_second;
		/**
		 * 第三个按钮
		 */
		@ViewInject(R.id.btn_third)
		private TextView btn_third;
		/**
		 * 第四个按钮
		 */
		@ViewInject(R.id.btn_fourth)
		private TextView btn_fourth;

	}
}
