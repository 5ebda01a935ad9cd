/*
 * Drives the action footer of an order-detail screen. The constructor finds the host activity's
 * footer buttons and hides them all. It then shows and styles only those that fit the order's
 * status, its kind, and whether the stored user id matches the order's creator or shipper. The
 * single onClick handler sends each button to a confirmation dialog, another activity, a broadcast
 * or a POST through RequestApi. Request callbacks report by toast and, on success, call onRefresh
 * so the listener given to setOrderDetailIntf can reload; the host must be MyOrderDetailActivity
 * or MyCombinedOrderDetailActivity, because several values are read from it by cast.
 */
package com.daldanex.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldanex.R;
import com.daldanex.TGApplication;
import com.daldanex.bean.GoodsInit;
import com.daldanex.bean.Order;
import com.daldanex.bean.OrderDetail;
import com.daldanex.bean.Wallet;
import com.daldanex.http.RequestApi;
import com.daldanex.http.ResultListener;
import com.daldanex.http.SimpleResultListener;
import com.daldanex.listener.OnDialogListener;
import com.daldanex.ui.activity.me.MyCombinedOrderDetailActivity;
import com.daldanex.ui.activity.me.MyOrderActivity;
import com.daldanex.ui.activity.me.MyOrderDetailActivity;
import com.daldanex.ui.activity.order.OrderPayActivity;
import com.daldanex.ui.activity.order.ShipperLocationActivity;
import com.daldanex.ui.activity.order.ShoppingConfirmActivity;
import com.daldanex.ui.activity.order.TakeOrderActivity;
import com.daldanex.ui.activity.order.TipFeePayActivity;
import com.daldanex.utils.Constant;
import com.daldanex.utils.DateUtils;
import com.daldanex.utils.PreferencesUtils;
import com.daldanex.utils.ToastUtils;
import com.daldanex.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Owns no layout of its own: it binds to buttons already inflated in the host activity, so it must
 * be built after the host has set its content view, or findViewById returns null.
 */
public class OrderOperationDialog implements View.OnClickListener {

	/**
	 * All fourteen buttons are set GONE and then get this object as click listener, so visibility
	 * alone decides what the user can press.
	 */
	private Button btn_receive_order, btn_pickup_order, btn_pay,
			btn_cancel_order, btn_place_order, btn_send_confirm,
			btn_get_confirm, btn_delete, btn_contact_shipper,
			btn_lookup_shipper, btn_pingjia, btn_cancel_receive, btn_complain,
			btn_add_tipFee;
	/**
	 * Container for every footer button; invisible() hides this instead of single buttons.
	 */
	private LinearLayout ll_order_detail_footer_btns;
	private Activity activity;
	private TelephoneCallDialog mDlgCall;
	private TextView tv_call_phonenum, tv_call_cancel;
	/**
	 * Guards confirmSendBuyOrder: set true before the POST and reset in each of its four
	 * callbacks, so a second confirm during a pending request sends nothing.
	 */
	private boolean isConfirmingBuyOrder = false;
	/**
	 * Same guard as above, for confirmCheckSign.
	 */
	private boolean isConfirming = false;
	private OrderDetailIntf mDetailIntf;
	/**
	 * Copied from the host activity; only the value 4 is tested, to offer the receive button to
	 * non-creators.
	 */
	private int mOrderRoleType;
	/**
	 * Parsed from orderDetail.stat, so a non-numeric stat makes the constructor throw
	 * NumberFormatException.
	 */
	private int mOrderStatus;
	private OrderDetail orderDetail;
	/**
	 * mInfoDialog is shared by the cancel, cancel-receive, sign and delete flows, and each click
	 * re-inits its text, labels and listener before showing; the other two are created lazily on
	 * first use.
	 */
	private OrderInfoDialog mInfoDialog,mDlgBuyOrderSendConfirm,mReceiveOrderMentionDlg;
	private OrderPingjiaDialog pingjiaDialog;
	private TipFeeDialog mDlgTipFee;
	/**
	 * Read from the "goods_uid" preference and compared with creator_uid and shipping_uid to
	 * decide which side of the order the viewer is on.
	 */
	private String mCurrentUID;

	/**
	 * isCombine picks the host class to cast to: true reads mOrderRoleType from
	 * MyCombinedOrderDetailActivity, false reads it and mDlgCall from MyOrderDetailActivity; any
	 * other host throws ClassCastException.
	 */
	public OrderOperationDialog(Activity context, OrderDetail orderDetail,
			boolean isCombine) {
		this.orderDetail = orderDetail;
		activity = context;
		btn_receive_order = (Button) activity
				.findViewById(R.id.btn_receive_order);
		btn_pay = (Button) activity.findViewById(R.id.btn_pay);
		btn_cancel_order = (Button) activity
				.findViewById(R.id.btn_cancel_order);
		btn_pickup_order = (Button) activity
				.findViewById(R.id.btn_pickup_order);
		btn_send_confirm = (Button) activity.findViewById(R.id.btn_send_confirm);
		btn_cancel_receive = (Button) activity
				.findViewById(R.id.btn_cancel_receive);
		btn_contact_shipper = (Button) activity
				.findViewById(R.id.btn_contact_shipper);
		btn_lookup_shipper = (Button) activity
				.findViewById(R.id.btn_lookup_shipper);
		btn_get_confirm = (Button) activity.findViewById(R.id.btn_get_confirm);
		btn_complain = (Button) activity.findViewById(R.id.btn_complain);
		btn_pingjia = (Button) activity.findViewById(R.id.btn_pingjia);
		btn_place_order = (Button) activity.findViewById(R.id.btn_place_order);
		btn_delete = (Button) activity.findViewById(R.id.btn_delete);
		btn_add_tipFee = (Button) activity.findViewById(R.id.btn_add_tipFee);
		mOrderStatus = Integer.valueOf(orderDetail.stat);
		if (isCombine) {
			mOrderRoleType = ((MyCombinedOrderDetailActivity) context).mOrderRoleType;
		} else {
			mOrderRoleType = ((MyOrderDetailActivity) context).mOrderRoleType;
			mDlgCall = ((MyOrderDetailActivity) context).mDlgCall;
		}
		// 默认全部不显示
		btn_receive_order.setVisibility(View.GONE);
		btn_pickup_order.setVisibility(View.GONE);
		btn_pay.setVisibility(View.GONE);
		btn_cancel_order.setVisibility(View.GONE);
		btn_send_confirm.setVisibility(View.GONE);
		btn_cancel_receive.setVisibility(View.GONE);
		btn_contact_shipper.setVisibility(View.GONE);
		btn_lookup_shipper.setVisibility(View.GONE);
		btn_get_confirm.setVisibility(View.GONE);
		btn_complain.setVisibility(View.GONE);
		btn_pingjia.setVisibility(View.GONE);
		btn_place_order.setVisibility(View.GONE);
		btn_delete.setVisibility(View.GONE);
		btn_add_tipFee.setVisibility(View.GONE);
		ll_order_detail_footer_btns = (LinearLayout) activity
				.findViewById(R.id.ll_order_detail_footer_btns);
		mCurrentUID = PreferencesUtils.getString(activity,
				"goods_uid");
		System.out.println("order_status:" + mOrderStatus
				+ " role_type: " + mOrderRoleType);
		// Child orders (kind 2): the shipper at status 4 gets send-confirm, the creator at status
		// 6 or 7 gets place-again, and every other case hides the whole footer.
		if (orderDetail.kind == 2) {// 子订单
			if (mOrderStatus == 4
					&& mCurrentUID.equals(orderDetail.shipping_uid)) {
				// 确认送达
				btn_send_confirm.setVisibility(View.VISIBLE);
			} else if (mOrderStatus == 6 || mOrderStatus == 7) {
				if (mCurrentUID.equals(orderDetail.creator_uid)) {
					btn_place_order.setVisibility(View.VISIBLE);
					setFirstButton(btn_place_order);
				} else {
					invisible();
				}
			} else {
				invisible();
			}
		} else {
			// Non-child orders split into three status groups: 1–2, 3–4 and 5–7; other statuses
			// leave every button GONE but keep the footer visible.
			if (mOrderStatus == 1 || mOrderStatus == 2) {
				if (mOrderStatus == 1) {// 待支付
					if (mCurrentUID.equals(orderDetail.creator_uid)) {
						// 支付
						btn_pay.setVisibility(View.VISIBLE);
						// At status 1 the creator of a kind 6 order gets only the pay button;
						// other kinds also get cancel.
						if (orderDetail.kind != 6) {
							// kind 为 6 时不能取消
							btn_cancel_order.setVisibility(View.VISIBLE);
							setSecondButton(btn_cancel_order);
						}
					} else {
						invisible();
					}
				} else if (mOrderStatus == 2) {// 待接单
					if (mCurrentUID.equals(orderDetail.creator_uid)) {
						if (orderDetail.kind != 6) {
							// A tip_notice of 1 adds the tip-fee button as the primary one; kind 6
							// creators at status 2 get no buttons.
							if(orderDetail.tip_notice == 1){
								btn_add_tipFee.setVisibility(View.VISIBLE);
								setFirstButton(btn_add_tipFee);
							}else{
								btn_add_tipFee.setVisibility(View.GONE);
							}
							// 可取消
							btn_cancel_order.setVisibility(View.VISIBLE);
							setSecondButton(btn_cancel_order);
						}
					} else if(mOrderRoleType == 4){//接单人才能抢单
						// 接单
						if (isCombine) {
							btn_receive_order.setText("接"
									+ orderDetail.child_nums + "单");
						} else {
							btn_receive_order.setText("接单");
						}
						btn_receive_order.setVisibility(View.VISIBLE);
						setFirstButton(btn_receive_order);
					}else{
						invisible();
					}
				}
			} else if (mOrderStatus == 3 || mOrderStatus == 4) {
				// Shipper side of statuses 3 and 4.
				if (mCurrentUID.equals(orderDetail.shipping_uid)) {
					if (mOrderStatus == 3) {
						// 确认取货
						if(orderDetail.kind == 7){
							btn_pickup_order.setText("确认购物");
						}else{
							btn_pickup_order.setText("确认取件");
						}
						btn_pickup_order.setVisibility(View.VISIBLE);
						btn_cancel_receive.setVisibility(View.VISIBLE);
						setFirstButton(btn_pickup_order);
						setSecondButton(btn_cancel_receive);
					}else if (mOrderStatus == 4) {
						// A kind 1 shipper at status 4 gets no action and the footer is hidden;
						// for other kinds the label set here again picks the onClick branch.
						if (orderDetail.kind != 1) {
							if(orderDetail.kind == 7){
								btn_send_confirm.setText("确认送达");
							}else{
								btn_send_confirm.setText("确认派件");
							}
							btn_send_confirm.setVisibility(View.VISIBLE);
							setFirstButton(btn_send_confirm);
						}else{
							invisible();
						}
					}
				} else {
					// Any viewer who is not the shipper gets contact-shipper at status 3 or 4; the
					// creator at status 3 may also cancel unless kind is 6 or 7.
					if (mOrderStatus == 3) {
						if (mCurrentUID.equals(orderDetail.creator_uid)
								&& orderDetail.kind != 6 
								&& orderDetail.kind != 7) {
							btn_cancel_order.setVisibility(View.VISIBLE);
							setSecondButton(btn_cancel_order);
						}
					}
					// 联系派件人
					btn_contact_shipper.setVisibility(View.VISIBLE);
					setFirstButton(btn_contact_shipper);
				}
			} else if (mOrderStatus == 5 || mOrderStatus == 6
					|| mOrderStatus == 7) {
				// Statuses 5–7 offer actions only to the creator; everyone else gets a hidden
				// footer.
				if (mCurrentUID.equals(orderDetail.creator_uid)) {
					if (mOrderStatus == 5) {
						// 确认签收
						btn_get_confirm.setVisibility(View.VISIBLE);
						setFirstButton(btn_get_confirm);
						// 投诉
						btn_complain.setVisibility(View.VISIBLE);
						setSecondButton(btn_complain);
					} else if (mOrderStatus == 6) {
						// A rank of 1 leaves the appraise button hidden; any other rank shows it
						// next to complain.
						if (orderDetail.rank == 1) {
							if (orderDetail.kind == 1
									|| orderDetail.kind == 6) {
								// 投诉
								btn_complain.setVisibility(View.VISIBLE);
								// 删除
								if (orderDetail.kind != 2) {
									btn_delete.setVisibility(View.VISIBLE);
									setSecondButton(btn_delete);
								}
								// Styling is whatever the last set*Button call applied, so
								// complain and delete both end as secondary and place-again as
								// primary.
								setSecondButton(btn_complain);
							} else {
								// 投诉
								btn_complain.setVisibility(View.VISIBLE);
								// 再下单
								btn_place_order.setVisibility(View.VISIBLE);
								// 删除
								if (orderDetail.kind != 2) {
									btn_delete.setVisibility(View.VISIBLE);
									setSecondButton(btn_delete);
								}
								setSecondButton(btn_complain);
								setFirstButton(btn_place_order);
							}
						} else {
							if (orderDetail.kind == 1
									|| orderDetail.kind == 6) {
								// 评价
								btn_pingjia.setVisibility(View.VISIBLE);
								// 投诉
								btn_complain.setVisibility(View.VISIBLE);
								// 删除
								btn_delete.setVisibility(View.VISIBLE);
								setSecondButton(btn_pingjia);
								setSecondButton(btn_complain);
								// 删除
								if (orderDetail.kind != 2) {
									btn_delete.setVisibility(View.VISIBLE);
									setSecondButton(btn_delete);
								}
							} else {
								// 评价
								btn_pingjia.setVisibility(View.VISIBLE);
								// 投诉
								btn_complain.setVisibility(View.VISIBLE);
								// 再下单
								btn_place_order.setVisibility(View.VISIBLE);
								setFirstButton(btn_place_order);
								setSecondButton(btn_complain);
								setSecondButton(btn_pingjia);
								// 删除
								if (orderDetail.kind != 2) {
									btn_delete.setVisibility(View.VISIBLE);
									setSecondButton(btn_delete);
								}
							}
						}
					} else if (mOrderStatus == 7) {
						// At status 7, kinds 1 and 6 get only delete; other kinds also get
						// place-again as primary.
						if (orderDetail.kind == 1
								|| orderDetail.kind == 6) {
							if (orderDetail.kind != 2) {
								btn_delete.setVisibility(View.VISIBLE);
								setSecondButton(btn_delete);
							}
						} else {
							// 再下单
							btn_place_order.setVisibility(View.VISIBLE);
							setFirstButton(btn_place_order);
							// 删除
							if (orderDetail.kind != 2) {
								btn_delete.setVisibility(View.VISIBLE);
								setSecondButton(btn_delete);
							}
						}
					}
				} else {// 非下单人不显示任何按钮
					invisible();
				}
			}
		}
		// Listeners go on every button, hidden ones included; a GONE button cannot be tapped, so
		// onClick only sees buttons made visible above.
		btn_receive_order.setOnClickListener(this);
		btn_pickup_order.setOnClickListener(this);
		btn_pay.setOnClickListener(this);
		btn_cancel_order.setOnClickListener(this);
		btn_send_confirm.setOnClickListener(this);
		btn_cancel_receive.setOnClickListener(this);
		btn_contact_shipper.setOnClickListener(this);
		btn_lookup_shipper.setOnClickListener(this);
		btn_get_confirm.setOnClickListener(this);
		btn_complain.setOnClickListener(this);
		btn_pingjia.setOnClickListener(this);
		btn_place_order.setOnClickListener(this);
		btn_delete.setOnClickListener(this);
		btn_add_tipFee.setOnClickListener(this);

		// Dialogs are built after the layout pass; mDlgCall is reassigned here, so the call
		// actions use this instance rather than the one read from the host.
		mInfoDialog = new OrderInfoDialog(activity);

		pingjiaDialog = new OrderPingjiaDialog(activity);
		mDlgCall = new TelephoneCallDialog(activity);

	}

	/**
	 * 隐藏掉
	 */
	private void invisible() {
		// Hides the whole footer container, so any button already made visible in the same branch
		// disappears with it.
		ll_order_detail_footer_btns.setVisibility(View.GONE);

	}

	/**
	 * Secondary style: white background, black text.
	 */
	private void setSecondButton(Button b) {
		b.setBackgroundResource(R.drawable.round_button_white_selector);
		b.setTextColor(activity.getResources().getColor(R.color.black));
	}

	/**
	 * Primary style: yellow background, white text; calling both styles on one button leaves the
	 * later one in effect.
	 */
	private void setFirstButton(Button b) {
		b.setBackgroundResource(R.drawable.round_button_yellow_selector);
		b.setTextColor(activity.getResources().getColor(R.color.white));
	}

	@Override
	public void onClick(View v) {
		// Read on every click with default 0, which the cancel flows treat as an ordinary user
		// routed to customer service.
		final int user_level = PreferencesUtils.getInt(activity,
				Constant.PrefrencesPt.USER_LEVEL_ID, 0);
		// Amounts are in fen and are converted to yuan only for display through Utils.fen2yuan.
		int amount = 0;
		switch (v.getId()) {
		case R.id.btn_receive_order:
			showListDialog();
			break;
		// Re-order closes MyOrderActivity, broadcasts the order id (kinds 7 and 9 use the
		// buy-order action, others the plain one), then finishes this screen.
		case R.id.btn_place_order: {// 再下一单
			TGApplication.getInstance().finishActivity(MyOrderActivity.class);
			Intent mIntent = new Intent();
			if(orderDetail.kind == 7 || orderDetail.kind == 9){
				mIntent.setAction("com.daldanex.placebuyorderagain");
			}else{
				mIntent.setAction("com.daldanex.placeorderagain");
			}
			mIntent.putExtra("orderid", orderDetail.id);
			activity.sendBroadcast(mIntent);
			activity.finish();
			break;
		}
		case R.id.btn_pickup_order:
			MobclickAgent.onEvent(activity, "HOME_4");// 确认取件
			// Branches on the label the constructor set, not on order kind.
			if ("确认取件".equals(btn_pickup_order.getText().toString())) {
				// Counted at tap time, before the alert is confirmed: a stored 2 becomes 3 even if
				// the user never goes on.
				int shipper_deliver_order_count = PreferencesUtils.getInt(
						activity,
						"shipper_deliver_order_count", 0);
				PreferencesUtils.putInt(activity,
						"shipper_deliver_order_count",
						++shipper_deliver_order_count);
				// send_timeout_seconds is formatted by DateUtils.second2hourFormat to tell the
				// shipper the delivery deadline.
				String alertContent = "取件后请立即联系收件人确认地址和时间。本单取件后请在【"
						+ DateUtils.second2hourFormat(orderDetail.send_timeout_seconds)
						+ "】" + "内完成派件。";
				ToastUtils.showAlertDialog(activity, "捎货提醒您", alertContent,
						new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								ToastUtils.dismissAlertDialog();
								Intent mIntent = new Intent(activity,
										TakeOrderActivity.class);
								// A child order is picked up through its parent's id; type 0 opens
								// TakeOrderActivity in pickup mode.
								if (orderDetail.kind == 2) {
									mIntent.putExtra("orderid",
											orderDetail.parent);
								} else {
									mIntent.putExtra("orderid", orderDetail.id);
								}
								mIntent.putExtra("type", 0);
								mIntent.putExtra("distance",
										orderDetail.distance);
								mIntent.putExtra("send_timeout_seconds",
										orderDetail.send_timeout_seconds);
								// Request code 100 is shared by pickup, shopping confirm and send
								// confirm, so the host's onActivityResult handles them alike.
								activity.startActivityForResult(mIntent, 100);
							}
						});
			} else if("确认购物".equals(btn_pickup_order.getText().toString())){
				Intent intent = new Intent(activity,ShoppingConfirmActivity.class);
				intent.putExtra("orderid", orderDetail.id);
				activity.startActivityForResult(intent, 100);
			}
			break;
		case R.id.btn_cancel_receive:
			// 取消接单
			// 取消接单次数为0立即联系客服
			Wallet wallet;
			// Kind 1 means the host is MyCombinedOrderDetailActivity and any other kind
			// MyOrderDetailActivity; a null wallet makes the tap do nothing.
			if (orderDetail.kind == 1) {
				wallet =((MyCombinedOrderDetailActivity) activity).mWallet; 
			} else {
				wallet = ((MyOrderDetailActivity) activity).mWallet;
			}
			if (wallet != null) {
				// Message order: level 0 first, then no free cancels left, else a warning showing
				// the credit and frozen balance that will be released.
				if (user_level == 0) {
					mInfoDialog.init("取消接单", "您当前为普通捎货人，请联系客服取消订单");
				} else {
					if (orderDetail.leave_cancel_time == 0) {
						mInfoDialog.init("取消接单", "您当前免费取消接单次数已经用完，请联系客服取消订单");
					} else {
						mInfoDialog.init(
								"取消接单",
								Html.fromHtml(
										"取消接单会影响您的信用，请谨慎操作。您接单时使用的信用额度"
												+ "（"
												+ Utils
														.fen2yuanpre(wallet.credit)
												+ "）、冻结的金额"
												+ "（"
												+ Utils
														.fen2yuanpre(wallet.balance)
												+ "），都将释放。").toString());
					}
				}
				// The label uses the same condition as the confirm handler below, so "联系客服" always
				// leads to the call dialog and the count label to cancelReceiverOrder.
				if (orderDetail.leave_cancel_time == 0 || user_level == 0) {
					mInfoDialog.setButtonText("我知道了", "联系客服");
				} else {
					mInfoDialog.setButtonText("我知道了", "取消接单(剩"
							+ orderDetail.leave_cancel_time + "次)");
				}
				mInfoDialog.setOnDialogListener(new OnDialogListener() {

					@Override
					public void dialog(Bundle bundle) {
						if (user_level != 0
								&& orderDetail.leave_cancel_time != 0) {
							cancelReceiverOrder();
						} else {
							if (mDlgCall != null) {
								mDlgCall.show();
								mDlgCall.setPhoneText("4000000000");
							}
						}
					}

					@Override
					public void cancel(String data) {
					}
				});
				mInfoDialog.show();
			}
			break;
		case R.id.btn_lookup_shipper:
			Intent mIntentL = new Intent();
			mIntentL.setClass(activity, ShipperLocationActivity.class);
			mIntentL.putExtra("SHIPPER_UID", orderDetail.shipping_uid);
			activity.startActivity(mIntentL);
			break;
		case R.id.btn_contact_shipper:
			// 联系捎货人 ,直接拨打电话
			if (mDlgCall != null) {
				mDlgCall.show();
				mDlgCall.setPhoneText(orderDetail.shipping_mobile);
			}
			break;
		// Signing off pays the shipper, so it always goes through a confirm dialog before
		// confirmCheckSign.
		case R.id.btn_get_confirm: {
			// 确认签收
			mInfoDialog
					.init("确认签收",
							Html.fromHtml(
									"确认签收后，捎货费用将直接支付给捎货人，请谨慎操作。")
									.toString());
			String info;
			info = "确认签收";
			mInfoDialog.setButtonText("放弃", info);
			mInfoDialog.setOnDialogListener(new OnDialogListener() {

				@Override
				public void dialog(Bundle bundle) {
					confirmCheckSign();

				}

				@Override
				public void cancel(String data) {
				}
			});
			mInfoDialog.show();
			break;
		}
		case R.id.btn_pingjia:
			// pingjiaDialog returns the text under "result" and the star value under "star"; a
			// child order is rated through its parent's id.
			pingjiaDialog.init("评价", "");
			pingjiaDialog.initButtonText("放弃", "评价");
			pingjiaDialog.setOnDialogListener(new OnDialogListener() {

				@Override
				public void dialog(Bundle bundle) {
					Map<String, Object> data = new HashMap<String, Object>();
					if (orderDetail.kind == 2) {
						data.put("orderid", orderDetail.parent);
					} else {
						data.put("orderid", orderDetail.id);
					}
					data.put("content", bundle.getString("result"));
					data.put("rank", bundle.getFloat("star"));
					commit(Constant.URL.GOODS_TRADE_APPRAISE, data, "评价成功", true);
				}

				@Override
				public void cancel(String data) {
				}
			});
			pingjiaDialog.show();
			break;
		case R.id.btn_complain:
			// Complaint reuses TakeOrderActivity with type 2 and request code 10.
			Intent intent = new Intent(activity, TakeOrderActivity.class);
			intent.putExtra("orderid", orderDetail.id);
			intent.putExtra("order_kind", orderDetail.kind);
			intent.putExtra("type", 2);
			activity.startActivityForResult(intent, 10);
			break;
		case R.id.btn_delete:
			// Delete asks first; DeleteOrder closes this screen on success.
			mInfoDialog.init("删除订单", "确定要删除订单吗?");
			mInfoDialog.setButtonText("放弃", "确定删除");
			mInfoDialog.setOnDialogListener(new OnDialogListener() {

				@Override
				public void dialog(Bundle bundle) {
					Map<String, Object> data = new HashMap<String, Object>();
					data.put("orderid", orderDetail.id);
					DeleteOrder(Constant.URL.GOODS_ORDER_DELETE, data, "删除成功");
				}

				@Override
				public void cancel(String data) {
				}
			});
			mInfoDialog.show();
			break;
		case R.id.btn_cancel_order:
			// A child order cancels for its parent's full amount, read from
			// MyOrderDetailActivity.parentAmount.
			if (orderDetail.kind == 2) {
				amount = ((MyOrderDetailActivity) activity).parentAmount;
			} else {
				amount = orderDetail.amount;
			}
			// USER_TYPE is stored as a string and parsed here, so a non-numeric value throws
			// NumberFormatException.
			String user_type = PreferencesUtils.getString(activity,
					Constant.PrefrencesPt.USER_TYPE, "0");
			final int usertype = Integer.parseInt(user_type);

			String info = "";
			// Status 1 needs no refund text; status 2 states the refund; later statuses test user
			// type bit 1, then level 0, then remaining free cancels, in that order.
			if (mOrderStatus == 1) {// 待支付的，不用通知
				info = "取消订单不可撤销，请谨慎操作。";
			} else if (mOrderStatus == 2) {// 待接单
				info = "取消订单不可撤销，请谨慎操作。" + "您支付的订单费用" + "<font color='#FB6267'>￥"
						+ Utils.fen2yuan(amount) + "</font>，将按原路返回。";
			} else {// 待接单之后的
				if (calBitValInPos(usertype, 1) == 1) {
					info = "您当前为普通用户，请联系客服取消订单";
				} else if (user_level == 0) {
					info = "您当前为普通用户，请联系客服取消订单。";
				} else if (orderDetail.leave_cancel_time == 0) {
					info = "您当前免费取消订单次数已经用完，请联系客服取消订单。";
				} else {
					info = "取消订单不可撤销，请谨慎操作。" + "您支付的订单费用" + "<font color='#FB6267'>￥"
							+ Utils.fen2yuan(amount) + "</font>，将按原路返回。";
				}
			}
			// Html.fromHtml(...).toString() flattens the markup, so the dialog gets plain text
			// with the amount but no font colour.
			mInfoDialog.init("取消订单", Html.fromHtml(info).toString());
			// Creators at status 1 or 2 always get a direct cancel; for others, e.g. usertype 0,
			// level 2 and leave_cancel_time 3, the label is "取消订单(剩3次)".
			if (mCurrentUID.equals(orderDetail.creator_uid)
					&& (mOrderStatus == 1 || mOrderStatus == 2)) {
				mInfoDialog.setButtonText("我知道了", "取消订单");
			} else {
				if (calBitValInPos(usertype, 1) == 1) {
					mInfoDialog.setButtonText("我知道了", "联系客服");
				} else {
					if (user_level == 0) {
						mInfoDialog.setButtonText("我知道了", "联系客服");
					} else if (orderDetail.leave_cancel_time == 0) {
						mInfoDialog.setButtonText("我知道了", "联系客服");
					} else {
						mInfoDialog.setButtonText("我知道了", "取消订单(剩"
								+ orderDetail.leave_cancel_time + "次)");
					}
				}
			}
			mInfoDialog.setOnDialogListener(new OnDialogListener() {

				@Override
				public void dialog(Bundle bundle) {
					// Repeats the label logic above case for case; the two chains must stay in
					// step or the label will not match the action.
					if (mCurrentUID.equals(orderDetail.creator_uid)
							&& (mOrderStatus == 1 || mOrderStatus == 2)) {
						cancelOrder();
					} else {
						if (calBitValInPos(usertype, 1) == 1) {
							if (mDlgCall != null) {
								mDlgCall.show();
								mDlgCall.setPhoneText("4000000000");
							}
						} else {
							if (user_level == 0) {
								if (mDlgCall != null) {
									mDlgCall.show();
									mDlgCall.setPhoneText("4000000000");
								}
							} else {
								if (orderDetail.leave_cancel_time == 0) {
									if (mDlgCall != null) {
										mDlgCall.show();
										mDlgCall.setPhoneText("4000000000");
									}
								} else {
									cancelOrder();
								}
							}
						}

					}
				}

				@Override
				public void cancel(String data) {
				}
			});
			mInfoDialog.show();
			break;
		case R.id.btn_pay:
			// 支付
			if (orderDetail.kind == 2) {
				amount = ((MyOrderDetailActivity) activity).parentAmount;
			} else {
				amount = orderDetail.amount;
			}
			Intent mIntent1 = new Intent(activity, OrderPayActivity.class);
			mIntent1.putExtra("amount", amount);
			if (orderDetail.kind == 2) {
				mIntent1.putExtra("order_id", orderDetail.parent);
			} else {
				mIntent1.putExtra("order_id", orderDetail.id);
			}
			// OrderPayActivity gets balance and count as the string "0" and is told the caller
			// through "from".
			mIntent1.putExtra("balance", "0");
			mIntent1.putExtra("count", "0");
			mIntent1.putExtra("order_kind", orderDetail.kind);
			mIntent1.putExtra("from", "MyOrderDetailActivity");
			activity.startActivity(mIntent1);
			break;
		case R.id.btn_send_confirm:
			// Branches on the label set in the constructor: "确认派件" opens TakeOrderActivity in type
			// 1, "确认送达" asks before confirmSendBuyOrder.
			if ("确认派件".equals(btn_send_confirm.getText().toString())) {
				Intent mIntent = new Intent(activity, TakeOrderActivity.class);
				mIntent.putExtra("orderid", orderDetail.id);
				mIntent.putExtra("order_kind", orderDetail.kind);
				mIntent.putExtra("type", 1);
				activity.startActivityForResult(mIntent, 100);
			}else if("确认送达".equals(btn_send_confirm.getText().toString())){
				// Created once and then reused; its text and listener are reset on every tap.
				if(null == mDlgBuyOrderSendConfirm){
					mDlgBuyOrderSendConfirm = new OrderInfoDialog(activity);
				}
				String alertContent = "是否当面与下单人确认货物，并索取货物费用?";
				mDlgBuyOrderSendConfirm.init("捎货提醒您", alertContent);
				mDlgBuyOrderSendConfirm.setButtonText("放弃", "确认");
				mDlgBuyOrderSendConfirm.setOnDialogListener(new OnDialogListener() {
					
					@Override
					public void dialog(Bundle bundle) {
						confirmSendBuyOrder();
					}
					
					@Override
					public void cancel(String data) {
						
					}
				});
				mDlgBuyOrderSendConfirm.show();
			}
			break;
		case R.id.btn_add_tipFee:
			// The first tap builds the dialog with its listener and shows it; later taps only
			// re-show it when it is not already showing.
			if(null == mDlgTipFee){
				mDlgTipFee = new TipFeeDialog(activity,1);
				mDlgTipFee.setOnDialogListener(new OnDialogListener() {
					
					@Override
					public void dialog(Bundle bundle) {
						String strtipfee=bundle.getString("result");
						// The entry is whole yuan, turned into fen: "5" becomes 500; a non-integer
						// entry throws NumberFormatException here.
						int tipfee = (Integer.valueOf(strtipfee))*100;
						Intent mIntent1 = new Intent(activity, TipFeePayActivity.class);
						mIntent1.putExtra("order_id", orderDetail.id);
						mIntent1.putExtra("tip_fee",tipfee);
						activity.startActivity(mIntent1);
						// This screen is finished once the tip payment screen starts, so it does
						// not stay behind in a stale state.
						activity.finish();
					}
					
					@Override
					public void cancel(String data) {
						
					}
				});
				mDlgTipFee.show();
			}else{
				if(!mDlgTipFee.isShowing()){
					mDlgTipFee.show();
				}
			}
			default:
			break;
		}

	}

	/**
	 * Cancels as creator; a child order cancels through its parent; all four callbacks dismiss
	 * mInfoDialog, but the success toast and refresh need a non-null result.
	 */
	private void cancelOrder() {
		try {
			Map<String, Object> data = new HashMap<String, Object>();
			if (orderDetail.kind == 2) {
				data.put("orderid", orderDetail.parent);
			} else {
				data.put("orderid", orderDetail.id);
			}
			data.put("reason", "");

			RequestApi.postCommon(activity, Constant.URL.GOODS_ORDER_CANCEL, data,
					new SimpleResultListener<GoodsInit>() {

						@Override
						public void onSuccess(GoodsInit obj) {
							if (obj != null) {
								onRefresh();
								mInfoDialog.dismiss();
								ToastUtils.showTextToast(activity, "取消订单成功");
							}
						}

						@Override
						public void onSuccess(int code, String msg) {
							if (!TextUtils.isEmpty(msg)) {
								ToastUtils.showTextToast(activity, msg);
							}
							mInfoDialog.dismiss();
						}

						@Override
						public void onFailure(String obj) {
							ToastUtils.showTextToast(activity, obj);
							mInfoDialog.dismiss();
						}

						@Override
						public void onException(String exception) {
							ToastUtils.showTextToast(activity, exception);
							mInfoDialog.dismiss();
						}

					}, new GoodsInit());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Withdraws the shipper's acceptance; only a non-null success dismisses mInfoDialog, the other
	 * callbacks leave it open behind the toast.
	 */
	private void cancelReceiverOrder() {
		try {
			Map<String, Object> data = new HashMap<String, Object>();
			if (orderDetail.kind == 2) {
				data.put("orderid", orderDetail.parent);
			} else {
				data.put("orderid", orderDetail.id);
			}
			data.put("reason", "");

			RequestApi.postCommon(activity, Constant.URL.GOODS_SHIPPER_CANCEL, data,
					new SimpleResultListener<GoodsInit>() {

						@Override
						public void onSuccess(GoodsInit obj) {
							if (obj != null) {
								onRefresh();
								mInfoDialog.dismiss();
								ToastUtils.showTextToast(activity, "接单取消成功");
							}
						}

						@Override
						public void onSuccess(int code, String msg) {
							if (!TextUtils.isEmpty(msg)) {
								ToastUtils.showTextToast(activity, msg);
							}
						}

						@Override
						public void onFailure(String obj) {
							ToastUtils.showTextToast(activity, obj);
						}

						@Override
						public void onException(String exception) {
							ToastUtils.showTextToast(activity, exception);
						}

					}, new GoodsInit());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Confirms delivery of a buy order by its own id, with the current time and the location held
	 * by TGApplication.
	 */
	private void confirmSendBuyOrder(){
		if (!isConfirmingBuyOrder) {
			isConfirmingBuyOrder = true;
			try {
				Map<String, Object> data = new HashMap<String, Object>();
				// Formats in the device's default time zone as "yyyy-MM-dd HH:mm:ss".
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				data.put("orderid", orderDetail.id);
				data.put("sendtime", sdf.format(new Date()));
				data.put("lng", TGApplication.getInstance().getLongitude());
				data.put("lat", TGApplication.getInstance().getLatitude());

				RequestApi.postCommon(activity, Constant.URL.GOODS_SHIPPER_SENDING, data,
						new SimpleResultListener<GoodsInit>() {
							@Override
							public void onSuccess(GoodsInit obj) {
								isConfirmingBuyOrder = false;
								if (obj != null) {
									onRefresh();
									mDlgBuyOrderSendConfirm.dismiss();
									ToastUtils.showTextToast(activity, "确认送达成功");
								}
							}
							@Override
							public void onSuccess(int code, String msg) {
								isConfirmingBuyOrder = false;
								if (!TextUtils.isEmpty(msg)) {
									ToastUtils.showTextToast(activity, msg);
								}
								mDlgBuyOrderSendConfirm.dismiss();
							}

							@Override
							public void onFailure(String obj) {
								isConfirmingBuyOrder = false;
								ToastUtils.showTextToast(activity, obj);
								mDlgBuyOrderSendConfirm.dismiss();
							}

							@Override
							public void onException(String exception) {
								isConfirmingBuyOrder = false;
								ToastUtils.showTextToast(activity, exception);
								mDlgBuyOrderSendConfirm.dismiss();
							}
						}, new GoodsInit());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 确认签收
	 * 
	 */
	private void confirmCheckSign() {
		// Signs for the order, with a child order signing through its parent; like
		// cancelReceiverOrder, only a non-null success refreshes and dismisses the dialog.
		if (!isConfirming) {
			isConfirming = true;
			try {
				Map<String, Object> data = new HashMap<String, Object>();
				if (orderDetail.kind == 2) {
					data.put("orderid", orderDetail.parent);
				} else {
					data.put("orderid", orderDetail.id);
				}
				// The sign request always sends an empty content field.
				data.put("content", "");

				RequestApi.postCommon(activity, Constant.URL.GOODS_TRADE_CONFIRM, data,
						new SimpleResultListener<GoodsInit>() {
							@Override
							public void onSuccess(GoodsInit obj) {
								isConfirming = false;
								if (obj != null) {
									onRefresh();
									mInfoDialog.dismiss();
									ToastUtils
											.showTextToast(activity, "确认签收成功");

								}
							}

							@Override
							public void onSuccess(int code, String msg) {
								isConfirming = false;

								if (!TextUtils.isEmpty(msg)) {
									ToastUtils.showTextToast(activity, msg);
								}
							}

							@Override
							public void onFailure(String obj) {
								isConfirming = false;
								ToastUtils.showTextToast(activity, obj);
							}

							@Override
							public void onException(String exception) {
								isConfirming = false;
								ToastUtils.showTextToast(activity, exception);
							}
						}, new GoodsInit());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 提交评价
	 * 
	 * @param url
	 * @param data
	 * @param info
	 */
	private void commit(String url, Map<String, Object> data,
			final String info, final boolean isFresh) {
		// Dismisses pingjiaDialog on success, so it fits only the appraisal flow; isFresh decides
		// whether the host is reloaded.
		try {

			RequestApi.postCommon(activity, url, data,
					new SimpleResultListener<GoodsInit>() {

						@Override
						public void onSuccess(GoodsInit obj) {
							if (obj != null) {
								if (isFresh) {
									onRefresh();
								}
								pingjiaDialog.dismiss();
								ToastUtils.showTextToast(activity, info);
							}
						}

						@Override
						public void onSuccess(int code, String msg) {
							if (!TextUtils.isEmpty(msg)) {
								ToastUtils.showTextToast(activity, msg);
							}
						}

						@Override
						public void onFailure(String obj) {
							ToastUtils.showTextToast(activity, obj);
						}

						@Override
						public void onException(String exception) {
							ToastUtils.showTextToast(activity, exception);
						}

					}, new GoodsInit());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//刷新接口回调
	public interface OrderDetailIntf {
		/**
		 * Called after a successful cancel, accept, sign, send confirm or appraisal so the host
		 * can reload the order.
		 */
		public void onRefresh();
	}
	
	/**
	 * Does nothing until setOrderDetailIntf has supplied a listener.
	 */
	private void onRefresh() {
		if (mDetailIntf != null) {
			mDetailIntf.onRefresh();
		}
	}
	
	public void setOrderDetailIntf(OrderDetailIntf l){
		mDetailIntf = l;
	}
	
	/**
	 * Builds the pre-accept reminder: kind 7 warns that the shopping cost is collected offline,
	 * other kinds show the frozen insurance and the pickup deadline.
	 */
	public void showListDialog() {
		String strContent = null;
		if(orderDetail.kind == 7){
			strContent = "本单需要线下向下单人索要购物费用，请保留好购物凭证。";
		}else{
			int insurance = 0;
			if (orderDetail.kind == 2) {
				// A child order uses its parent's insurance from MyOrderDetailActivity; the value
				// is in fen.
				insurance = ((MyOrderDetailActivity) activity).parentInsurance;
			} else {
				insurance = orderDetail.insure_value;
			}
			strContent = "本单冻结信用额度【" + Utils.fen2yuan(insurance) + "元】";
			strContent = strContent + "\n";
			// This all-zero datetime string marks an order without a booking, which gets the
			// 15-minute pickup text; any other value is shown as the booked time.
			if ("0000-00-00 00:00:00".equals(orderDetail.booking_time)) {
				strContent = strContent + "本单需在【15分钟】内上门取件";
			} else {
				strContent = strContent + "本单预约在【"
						+ DateUtils.converTimeToReadable(orderDetail.booking_time)
						+ "】上门取件";
			}
    		strContent = strContent
    				+ "接单后请立即联系寄件人确认时间和地址.";
		}

		if(null == mReceiveOrderMentionDlg){
			mReceiveOrderMentionDlg = new OrderInfoDialog(activity);
		}
		mReceiveOrderMentionDlg.init("捎货提醒您", Html.fromHtml(strContent).toString());
		mReceiveOrderMentionDlg.setButtonText("放弃", "确认接单");
		mReceiveOrderMentionDlg.setOnDialogListener(new OnDialogListener() {
			
			@Override
			public void dialog(Bundle bundle) {
				receiveOrder(orderDetail.id);
			}
			
			@Override
			public void cancel(String data) {
				
			}
		});
		mReceiveOrderMentionDlg.show();
    }
	
	/**
	 * Expects mReceiveOrderMentionDlg to exist, since every callback dismisses it; showListDialog
	 * creates it. Success refreshes without checking the result.
	 */
	public void receiveOrder(String id) {
    	try {
    		Map<String, Object> data = new HashMap<String, Object>();
    		data.put("orderid", id);
    		data.put("lng", TGApplication.getInstance().getLongitude());
    		data.put("lat", TGApplication.getInstance().getLatitude());
    		RequestApi.postCommon(activity,Constant.URL.GOODS_SHIPPER_ACCEPT, data, new ResultListener<Order>() {

				@Override
                public void onSuccess(Order obj) {
	                mReceiveOrderMentionDlg.dismiss();
                	ToastUtils.showTextToast(activity, "接单成功");
                	onRefresh();
                }

				@Override
                public void onSuccess(int code, String msg) {
					mReceiveOrderMentionDlg.dismiss();
					if(!TextUtils.isEmpty(msg)){
						ToastUtils.showTextToast(activity, msg);
					}
                }

				@Override
                public void onFailure(String obj) {
					mReceiveOrderMentionDlg.dismiss();
					ToastUtils.showTextToast(activity, obj);
                }

				@Override
                public void onException(String exception) {
					mReceiveOrderMentionDlg.dismiss();
					ToastUtils.showTextToast(activity, exception);
                }
    			
    		}, new  Order());
    	} catch (Exception e) {
	        e.printStackTrace();
        }
	}
	
	/**
	 * On success the host finishes with RESULT_OK so the screen that opened it can drop the order;
	 * errors only toast.
	 */
	private void DeleteOrder(String url, Map<String, Object> data,final String info) {
		try {
			RequestApi.postCommon(activity, url, data,
					new SimpleResultListener<GoodsInit>() {
						@Override
						public void onSuccess(GoodsInit obj) {
							ToastUtils.showTextToast(activity, info);
							activity.setResult(Activity.RESULT_OK);
							activity.finish();
						}

						@Override
						public void onSuccess(int code, String msg) {
							if (!TextUtils.isEmpty(msg)) {
								ToastUtils.showTextToast(activity, msg);
							}
						}

						@Override
						public void onFailure(String obj) {
							ToastUtils.showTextToast(activity, obj);
						}

						@Override
						public void onException(String exception) {
							ToastUtils.showTextToast(activity, exception);
						}

					}, new GoodsInit());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns bit pos of val as 0 or 1: val 6, pos 1 gives 6 & 2 = 2, hence 1; val 5 gives 5 & 2 =
	 * 0. Java masks pos to 0–31 in the shift.
	 */
	private static int calBitValInPos(int val, int pos) {
		int tmp = val & (1 << pos);// 取 val 第 pos 位的值

		if (tmp != 0) {
			tmp = 1;
		}
		return tmp;
	}
}
