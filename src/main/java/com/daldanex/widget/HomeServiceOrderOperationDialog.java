/*
 * Drives the action-button bar of a home-service order detail screen, using buttons that already
 * exist in the host activity's layout. The constructor hides every button, sets the role to 8 when
 * the stored uid equals the order's creator uid and to 4 otherwise, and then shows and styles the
 * buttons for that status and role pair, or hides the whole bar. Each tap goes through onClick,
 * usually to a confirmation dialog whose positive action calls one of the request helpers that
 * post to the server. Most successful replies call onRefresh, which reaches the host only after
 * setOrderDetailIntf has been called. Delete and place-again instead finish the activity.
 */
package com.daldanex.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.daldanex.R;
import com.daldanex.TGApplication;
import com.daldanex.bean.GoodsInit;
import com.daldanex.bean.HomeServiceOrderDetail;
import com.daldanex.bean.Order;
import com.daldanex.http.RequestApi;
import com.daldanex.http.ResultListener;
import com.daldanex.http.SimpleResultListener;
import com.daldanex.listener.OnDialogListener;
import com.daldanex.ui.activity.me.MyBangBanOrderActivity;
import com.daldanex.ui.activity.me.MyBangBanOrderDetailActivity;
import com.daldanex.ui.activity.order.TakeOrderActivity;
import com.daldanex.utils.Constant;
import com.daldanex.utils.PreferencesUtils;
import com.daldanex.utils.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class HomeServiceOrderOperationDialog implements View.OnClickListener {
	private Activity activity;
	private HomeServiceOrderDetail orderDetail;
	/**
	 * Parsed once from the detail's status string. Both the button table in the constructor and
	 * the cancel-order prompt branch on it.
	 */
	private int mOrderStatus;
	/**
	 * Holds only 8 (current user created the order) or 4 (anyone else). Every role branch compares
	 * against these two values.
	 */
	private int mOrderRoleType;
	/**
	 * First taken from the host activity's field, then replaced at the end of the constructor by a
	 * new TelephoneCallDialog. The null checks before each show() test this reference.
	 */
	private TelephoneCallDialog mDlgCall;
	private OrderInfoDialog mInfoDialog;
	private OneButtonInfoDialog mLoadErrorInfoDlg;
	/**
	 * Null until setOrderDetailIntf is called. While it is null, onRefresh does nothing.
	 */
	private OrderDetailIntf mDetailIntf;
	private OrderPingjiaDialog pingjiaDialog;
	/**
	 * Created on first use by showListDialog and reused afterwards. receiveOrder dismisses it in
	 * every callback, so receiveOrder relies on showListDialog having run first.
	 */
	private OrderInfoDialog mReceiveOrderMentionDlg;

	private Button btn_receive_order, btn_cancel_order, btn_pickup_order,
			btn_cancel_receive, btn_service_finished, btn_get_confirm,
			btn_complain, btn_pingjia, btn_place_order, btn_delete;
	/**
	 * Parent of all the buttons. Hiding it hides the whole bar, whatever the visibility of the
	 * individual buttons.
	 */
	private FrameLayout fl_operation_btns;
	/**
	 * Compared with orderDetail.creator_uid both to pick the role and to choose the cancel-order
	 * dialog's buttons and action.
	 */
	private String mCurrentUID;

	/**
	 * True while the service-finished request is in flight. Every callback resets it, so a second
	 * tap is ignored until a reply arrives.
	 */
	boolean isConfirmingArrived = false;
	/**
	 * Same guard as isConfirmingArrived, but for the creator's confirmation request in
	 * confirmCheckSign.
	 */
	private boolean isConfirming = false;

	/**
	 * Requires the activity's layout to contain every looked-up id and the activity to be a
	 * MyBangBanOrderDetailActivity. The status must be a decimal integer string.
	 */
	public HomeServiceOrderOperationDialog(Activity context,
			HomeServiceOrderDetail orderDetail) {
		this.orderDetail = orderDetail;
		this.activity = context;

		btn_receive_order = (Button) activity
				.findViewById(R.id.btn_receive_order);
		btn_cancel_order = (Button) activity.findViewById(R.id.btn_cancel_order);
		btn_pickup_order = (Button) activity
				.findViewById(R.id.btn_pickup_order);
		btn_cancel_receive = (Button) activity
				.findViewById(R.id.btn_cancel_receive);
		btn_service_finished = (Button) activity
				.findViewById(R.id.btn_service_finished);
		btn_get_confirm = (Button) activity.findViewById(R.id.btn_get_confirm);
		btn_complain = (Button) activity.findViewById(R.id.btn_complain);
		btn_pingjia = (Button) activity.findViewById(R.id.btn_pingjia);
		btn_place_order = (Button) activity.findViewById(R.id.btn_place_order);
		btn_delete = (Button) activity.findViewById(R.id.btn_delete);

		// Integer.valueOf throws NumberFormatException for a status that is not numeric, so
		// construction fails before any button is set up.
		mOrderStatus = Integer.valueOf(orderDetail.status);
		// The cast throws ClassCastException if the host is any other activity type.
		mDlgCall = ((MyBangBanOrderDetailActivity) context).mDlgCall;
		// 先隐藏所有按钮
		btn_receive_order.setVisibility(View.GONE);
		btn_cancel_order.setVisibility(View.GONE);
		btn_pickup_order.setVisibility(View.GONE);
		btn_service_finished.setVisibility(View.GONE);
		btn_cancel_receive.setVisibility(View.GONE);
		btn_get_confirm.setVisibility(View.GONE);
		btn_complain.setVisibility(View.GONE);
		btn_pingjia.setVisibility(View.GONE);
		btn_place_order.setVisibility(View.GONE);
		btn_delete.setVisibility(View.GONE);

		fl_operation_btns = (FrameLayout) activity
				.findViewById(R.id.operation_dialog);
		mCurrentUID = PreferencesUtils.getString(activity,
				"goods_uid");
		System.out.println("order_status:" + mOrderStatus + " role_type: "
				+ mOrderRoleType);

		/*************************************
		 * ORDER FLOW
		 ************************************************************/
		mCurrentUID = PreferencesUtils.getString(context,
				"goods_uid", "");
		// Reread with an empty default so equals has a receiver. A null or different creator_uid
		// makes equals false and gives role 4.
		if (mCurrentUID.equals(orderDetail.creator_uid)) {
			// create_uid == currentUid, type = personal
			mOrderRoleType = 8;
		} else {
			// create_uid != currentUid, type = bangban
			mOrderRoleType = 4;
		}
		// Example: status 3 as role 4 shows cancel-receive (white) and pickup, while the creator
		// sees only cancel-order. Statuses outside 1 to 7 hide the whole bar.
		if (mOrderStatus == 1) {
			if (mOrderRoleType == 4) {
				invisible();
			} else {
				btn_cancel_order.setVisibility(View.VISIBLE);
				// Buttons that are never passed to setFirstButton or setSecondButton keep the
				// style from the layout.
				setSecondButton(btn_cancel_order);
			}
		} else if (mOrderStatus == 2) {
			if (mOrderRoleType == 4) {
				btn_receive_order.setVisibility(View.VISIBLE);
			} else {
				btn_cancel_order.setVisibility(View.VISIBLE);
			}
		} else if (mOrderStatus == 3) {
			if (mOrderRoleType == 4) {
				btn_cancel_receive.setVisibility(View.VISIBLE);
				btn_pickup_order.setVisibility(View.VISIBLE);
				setSecondButton(btn_cancel_receive);
			} else {
				btn_cancel_order.setVisibility(View.VISIBLE);
			}
		} else if (mOrderStatus == 4) {
			if (mOrderRoleType == 4) {
				btn_service_finished.setVisibility(View.VISIBLE);
			} else {
				invisible();
			}
		} else if (mOrderStatus == 5) {
			if (mOrderRoleType == 8) {
				btn_get_confirm.setVisibility(View.VISIBLE);
				btn_complain.setVisibility(View.VISIBLE);
				setSecondButton(btn_complain);
			} else {
				invisible();
			}
		} else if (mOrderStatus == 6) {
			if (mOrderRoleType == 8) {
				// A rank of 0 or 1 shows the evaluate button, while a rank of 2 or more hides it.
				// Complain, place-again and delete are shown either way.
				if (orderDetail.rank > 1) {
					btn_pingjia.setVisibility(View.GONE);
				} else {
					btn_pingjia.setVisibility(View.VISIBLE);
				}
				btn_complain.setVisibility(View.VISIBLE);
				btn_place_order.setVisibility(View.VISIBLE);
				btn_delete.setVisibility(View.VISIBLE);
				// In statuses 6 and 7, place-again is the only yellow button and the rest are
				// white.
				setFirstButton(btn_place_order);
				setSecondButton(btn_complain);
				setSecondButton(btn_pingjia);
				setSecondButton(btn_delete);
			} else {
				invisible();
			}
		} else if (mOrderStatus == 7) {
			if (mOrderRoleType == 8) {
				btn_place_order.setVisibility(View.VISIBLE);
				btn_delete.setVisibility(View.VISIBLE);
				setFirstButton(btn_place_order);
				setSecondButton(btn_delete);
			} else {
				invisible();
			}
		} else {
			invisible();
		}

		// Listeners are attached to all ten buttons whatever their visibility. Android does not
		// deliver taps to GONE views, so only the shown buttons react.
		btn_receive_order.setOnClickListener(this);
		btn_cancel_order.setOnClickListener(this);
		btn_pickup_order.setOnClickListener(this);
		btn_cancel_receive.setOnClickListener(this);
		btn_get_confirm.setOnClickListener(this);
		btn_complain.setOnClickListener(this);
		btn_pingjia.setOnClickListener(this);
		btn_place_order.setOnClickListener(this);
		btn_service_finished.setOnClickListener(this);
		btn_delete.setOnClickListener(this);

		// mInfoDialog is shared by the pickup, cancel-receive, delete and cancel-order flows. Each
		// flow re-inits its text, buttons and listener before show, so the last tapped flow's
		// listener is the one that fires.
		mInfoDialog = new OrderInfoDialog(activity);
		pingjiaDialog = new OrderPingjiaDialog(activity);
		mDlgCall = new TelephoneCallDialog(activity);
	}

	// 各种隐藏，白色，黄色的方法

	private void invisible() {
		fl_operation_btns.setVisibility(View.GONE);
	}

	/**
	 * White background with black text, used for secondary actions.
	 */
	private void setSecondButton(Button b) {
		b.setBackgroundResource(R.drawable.round_button_white_selector);
		b.setTextColor(activity.getResources().getColor(R.color.black));
	}

	/**
	 * Yellow background with white text, used for the primary action.
	 */
	private void setFirstButton(Button b) {
		b.setBackgroundResource(R.drawable.round_button_yellow_selector);
		b.setTextColor(activity.getResources().getColor(R.color.white));
	}

	@Override
	public void onClick(View v) {
		// Read fresh on every tap with a default of 0. A level of 0 sends both cancel flows to the
		// call dialog instead of a cancel request.
		int user_level = PreferencesUtils.getInt(activity,
				Constant.PrefrencesPt.USER_LEVEL_ID, 0);
		switch (v.getId()) {
		case R.id.btn_receive_order:
			showListDialog();
			break;
		case R.id.btn_place_order:
			// Closes the order list activity, broadcasts the order id under a custom action and
			// finishes this screen. No request is sent from here.
			TGApplication.getInstance().finishActivity(
					MyBangBanOrderActivity.class);
			Intent mIntent = new Intent();
			mIntent.setAction("com.daldanex.placebangbanorderagain");
			mIntent.putExtra("orderid", orderDetail.id);
			activity.sendBroadcast(mIntent);
			activity.finish();
			break;

		case R.id.btn_pickup_order:
			mInfoDialog
					.init("确认打扫", "请跟客户确认时间和金额，并按其要求完成打扫。");
			mInfoDialog.setButtonText("放弃", "确定");
			mInfoDialog.setOnDialogListener(new OnDialogListener() {
				@Override
				public void dialog(Bundle bundle) {
					mInfoDialog.dismiss();
					// Dismisses before posting. Failures show a toast or an error dialog, but the
					// dialog does not reopen.
					HomeServiceConfirm(orderDetail.id);
				}

				@Override
				public void cancel(String data) {
				}
			});
			mInfoDialog.show();
			break;

		case R.id.btn_cancel_receive:
			// 先检查user_level
			if(user_level == 0){ 
				mInfoDialog.init("取消接单", "您当前为普通捎货人，请联系客服取消订单");
			}else if(orderDetail.leave_cancel_time == 0){
				mInfoDialog.init("取消接单", "您当前免费取消接单次数已经用完，请联系客服取消订单");
			}else{
				mInfoDialog.init("取消接单", "取消接单会影响您的信用，请谨慎操作.");		
			}
			// 如果没有取消次数或等级为0，只有联系客服
			if(orderDetail.leave_cancel_time == 0 || user_level == 0){
				mInfoDialog.setButtonText("我知道了", "联系客服");
			}else{
				// 我知道了， 取消接单(剩N次)
				mInfoDialog.setButtonText("我知道了", "取消接单(剩" + orderDetail.leave_cancel_time + "次)");
			}
			mInfoDialog.setOnDialogListener(new OnDialogListener() {
				@Override
				public void dialog(Bundle bundle) {
					mInfoDialog.dismiss();
					// 如果等级不为0
					if(user_level != 0){
						// 再看有没有次数
						if(orderDetail.leave_cancel_time != 0 ){// 有次数，可以取消
							cancelReceiverOrder();
						}else{
							// 联系客服
							if (mDlgCall != null) {
								mDlgCall.show();
								// The number is set after show(), on the same dialog instance.
								mDlgCall.setPhoneText("4000000000");
							}
						}
					}else{
						// 联系客服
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
			break;
		case R.id.btn_get_confirm:
			confirmCheckSign();
			break;
		case R.id.btn_pingjia:
			// The rating dialog returns the text under "result" and the rating under "star".
			// commit refreshes the host and dismisses the dialog only on a non-null success.
			pingjiaDialog.init("评价", "");
			pingjiaDialog.initButtonText("放弃", "评价");
			pingjiaDialog.setOnDialogListener(new OnDialogListener() {
				@Override
				public void dialog(Bundle bundle) {
					// 发送请求
					Map<String, Object> data = new HashMap<String, Object>();
					data.put("orderid", orderDetail.id);
					data.put("content", bundle.getString("result"));
					// Stored as a Float, so the request carries a fractional rating such as 3.5.
					data.put("rank", bundle.getFloat("star"));
					commit(Constant.URL.GOODS_TRADE_APPRAISE, data,
							"评价成功", true);
				}

				@Override
				public void cancel(String data) {
				}
			});
			pingjiaDialog.show();
			break;
		case R.id.btn_complain:
			// type 2 and request code 10 go to TakeOrderActivity. The result comes back to the
			// host activity, not to this class.
			Intent mIntent3 = new Intent(activity, TakeOrderActivity.class);
			mIntent3.putExtra("orderid", orderDetail.id);
			mIntent3.putExtra("order_kind", orderDetail.kind);
			mIntent3.putExtra("type", 2);
			activity.startActivityForResult(mIntent3, 10);			
			break;
		case R.id.btn_delete:
			// On a successful delete, DeleteOrder finishes the activity with result -1, which is
			// Activity.RESULT_OK.
			mInfoDialog.init("删除订单","确定要删除订单吗?");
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
		case R.id.btn_cancel_order: {
			String user_type = PreferencesUtils.getString(activity,
					Constant.PrefrencesPt.USER_TYPE, "0");
			// parseInt throws NumberFormatException if the stored user type is not numeric. The
			// default "0" parses to 0, which has bit 1 clear.
			int usertype = Integer.parseInt(user_type);
			// 判断当前用户是否应该显示可以取消
			String info = "";
			// Statuses 1 and 2 always get the plain warning. Other statuses check, in order, bit 1
			// of the user type, then a level of 0, then a remaining count of 0. Example: user type
			// 2 has bit 1 set and gets the contact message.
			if (mOrderStatus == 1) {
				//待确认的情况 只需要显示 “取消订单不可撤销，请谨慎操作。”
				info = "取消订单不可撤销，请谨慎操作。";
			} else if (mOrderStatus == 2) {
				//待接单情况 只需要显示   取消订单不可撤销，请谨慎操作。
				info = "取消订单不可撤销，请谨慎操作。";
			} else {
				if (calBitValInPos(usertype, 1) == 1) { //bit 1 == 1 不可以取消订单
					info = "您当前为普通用户，请联系客服取消订单";  // 显示联系客服
				} else {
					if (user_level == 0) {//如果等级为 0
						info = "您当前为普通用户，请联系客服取消订单。";  //显示联系客服
					} else {
						//如果可以取消 但是没有免费的次数了
						if (orderDetail.leave_cancel_time == 0) {
							info = "您当前免费取消订单次数已经用完，请联系客服取消订单。";  //联系客服
						} else { //显示 取消订单不可撤销，请谨慎操作
							info = "取消订单不可撤销，请谨慎操作";
						}
					}
				}
			}
			mInfoDialog.init("取消订单", Html.fromHtml(info).toString());
			
			// The creator in status 1 or 2 always gets a plain cancel button. Everyone else goes
			// through the same precedence as the message above.
			if(mCurrentUID.equals(orderDetail.creator_uid)&&(mOrderStatus == 1 || mOrderStatus == 2)){
				mInfoDialog.setButtonText("我知道了", "取消订单");
			}else{
			if (calBitValInPos(usertype, 1) == 1) {
				mInfoDialog.setButtonText("我知道了", "联系客服");
			} else {
				if (user_level == 0) {
					mInfoDialog.setButtonText("我知道了", "联系客服");
				} else {
					if (orderDetail.leave_cancel_time == 0) {
						mInfoDialog.setButtonText("我知道了", "联系客服");
					} else {
						mInfoDialog.setButtonText("我知道了", "取消订单(剩"
								+ orderDetail.leave_cancel_time + "次)");
					}
				}
			}
			}
			mInfoDialog.setOnDialogListener(new OnDialogListener() {
				@Override
				public void dialog(Bundle bundle) {
					mInfoDialog.dismiss();
					// Mirrors the button-text conditions exactly, so the button that reads "联系客服"
					// opens the call dialog and the cancel label sends the cancel request.
					if(mCurrentUID.equals(orderDetail.creator_uid)&&(mOrderStatus == 1 || mOrderStatus == 2)){
						cancelOrder();
					}else{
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
		}
			break;
		case R.id.btn_service_finished:
			// Posts straight away with no confirmation dialog. The in-flight flag in
			// ConfirmServiceFinished absorbs repeated taps.
			ConfirmServiceFinished(orderDetail.id);
			break;
		}
	}

	/**
	 * Posts the order id with an empty reason. A non-null success refreshes the host, dismisses
	 * the dialog and shows a toast. Every other outcome shows a message and dismisses the dialog.
	 * A null success object does nothing.
	 */
	private void cancelOrder() {
		try {
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("orderid", orderDetail.id);
			data.put("reason", "");
			RequestApi.postCommon(activity, Constant.URL.GOODS_ORDER_CANCEL,
					data, new SimpleResultListener<GoodsInit>() {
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
							if (!TextUtils.isEmpty(msg))
								ToastUtils.showTextToast(activity, msg);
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

	// 确认打扫
	private void HomeServiceConfirm(final String orderid) {
		try {
			// The pick time has minute precision and is sent together with the application's
			// current longitude and latitude.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			String takeOrderTime = sdf.format(new Date());
			Map<String, Object> dataMap = new HashMap<String, Object>();
			dataMap.put("orderid", orderid);
			dataMap.put("lng", TGApplication.getInstance().getLongitude());
			dataMap.put("lat", TGApplication.getInstance().getLatitude());
			dataMap.put("picktime", takeOrderTime);
			dataMap.put("estimate", "");
			RequestApi.postCommon(activity, Constant.URL.GOODS_SHIPPER_PICKUP,
					dataMap, new SimpleResultListener<GoodsInit>() {
						@Override
						public void onSuccess(GoodsInit obj) {
							ToastUtils.showTextToast(activity, "确认打扫成功");
							// Refreshes whether or not the returned object is null.
							onRefresh();
						}

						@Override
						public void onSuccess(int code, String msg) {
							// The error dialog is created on first use and reused afterwards. Only
							// code/message responses show it; failures and exceptions show a toast.
							if (mLoadErrorInfoDlg == null) {
								mLoadErrorInfoDlg = new OneButtonInfoDialog(
										activity);
							}
							mLoadErrorInfoDlg.init(msg);
							mLoadErrorInfoDlg
									.setOnDialogListener(new OnDialogListener() {
										@Override
										public void dialog(Bundle bundle) {
											mLoadErrorInfoDlg.dismiss();
										}

										@Override
										public void cancel(String data) {
										}
									});
							mLoadErrorInfoDlg.show();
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

	// 取消接单
	private void cancelReceiverOrder() {
		// Same request shape as cancelOrder, but posted to the shipper-cancel URL. mInfoDialog is
		// dismissed only on a non-null success.
		try {
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("orderid", orderDetail.id);
			data.put("reason", "");
			RequestApi.postCommon(activity, Constant.URL.GOODS_SHIPPER_CANCEL,
					data, new SimpleResultListener<GoodsInit>() {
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
							if (!TextUtils.isEmpty(msg))
								ToastUtils.showTextToast(activity, msg);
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

	// 确认服务完成
	private void ConfirmServiceFinished(String orderid) {
		// Skips the call while a previous request is still pending. The flag is cleared in each of
		// the four callbacks.
		if (isConfirmingArrived) {
			return;
		} else {
			isConfirmingArrived = true;
		}
		try {
			Map<String, Object> data = new HashMap<String, Object>();
			// The send time has second precision, unlike the minute-precision pick time.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			data.put("orderid", orderDetail.id);
			data.put("sendtime", sdf.format(new Date()));// 送达时间
			data.put("lng", TGApplication.getInstance().getLongitude());
			data.put("lat", TGApplication.getInstance().getLatitude());
			RequestApi.postCommon(activity, Constant.URL.GOODS_SHIPPER_SENDING,
					data, new SimpleResultListener<GoodsInit>() {
						@Override
						public void onSuccess(GoodsInit obj) {
							isConfirmingArrived = false;
							if (obj != null) {
								onRefresh();
							}
						}

						@Override
						public void onSuccess(int code, String msg) {
							isConfirmingArrived = false;
							if (!TextUtils.isEmpty(msg))
								ToastUtils.showTextToast(activity, msg);
						}

						@Override
						public void onFailure(String obj) {
							isConfirmingArrived = false;
							ToastUtils.showTextToast(activity, obj);
						}

						@Override
						public void onException(String exception) {
							isConfirmingArrived = false;
							ToastUtils.showTextToast(activity, exception);
						}
					}, new GoodsInit());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 下单人确认服务完成
	private void confirmCheckSign() {
		// Skips the call while a confirmation is pending. Each callback clears the flag, including
		// code and message replies.
		if (isConfirming) {
			return;
		} else {
			isConfirming = true;
		}
		try {
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("orderid", orderDetail.id);
			data.put("content", "");
			RequestApi.postCommon(activity, Constant.URL.GOODS_TRADE_CONFIRM,
					data, new SimpleResultListener<GoodsInit>() {
						@Override
						public void onSuccess(GoodsInit obj) {
							isConfirming = false;
							if (obj != null) {
								onRefresh();
								mInfoDialog.dismiss();
								ToastUtils.showTextToast(activity, "确认服务完成成功");
							}
						}

						@Override
						public void onSuccess(int code, String msg) {
							isConfirming = false;
							if (!TextUtils.isEmpty(msg))
								ToastUtils.showTextToast(activity, msg);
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

	/**
	 * Generic post used by the rating flow. isFresh decides whether the host is refreshed, and
	 * info is the toast text shown on a non-null success.
	 */
	private void commit(String url, Map<String, Object> data, String info,
			final boolean isFresh) {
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
							if (!TextUtils.isEmpty(msg))
								ToastUtils.showTextToast(activity, msg);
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
	 * Forwards to the registered listener. Does nothing until setOrderDetailIntf has supplied one.
	 */
	private void onRefresh() {
		if (mDetailIntf != null) {
			mDetailIntf.onRefresh();
		}
	}

	/**
	 * The host should call this right after construction, or successful actions will not reload
	 * the screen.
	 */
	public void setOrderDetailIntf(OrderDetailIntf l) {
		this.mDetailIntf = l;
	}

	public interface OrderDetailIntf {
		public void onRefresh();
	}

	/**
	 * Reuses one reminder dialog. Confirming calls receiveOrder, and the dialog stays open until
	 * receiveOrder gets a reply.
	 */
	public void showListDialog() {
		String strContent = "请在预约时间前到达。";
		if (mReceiveOrderMentionDlg == null) {
			mReceiveOrderMentionDlg = new OrderInfoDialog(activity);
		}
		mReceiveOrderMentionDlg.init("捎货提醒您", Html.fromHtml(strContent)
				.toString());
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
	 * Uses ResultListener<Order> instead of SimpleResultListener. All four callbacks dismiss the
	 * reminder dialog, so mReceiveOrderMentionDlg must already exist.
	 */
	public void receiveOrder(String id) {
		try {
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("orderid", id);
			data.put("lng", TGApplication.getInstance().getLongitude());
			data.put("lat", TGApplication.getInstance().getLatitude());
			RequestApi.postCommon(activity, Constant.URL.GOODS_SHIPPER_ACCEPT,
					data, new ResultListener<Order>() {
						@Override
						public void onSuccess(Order obj) {
							mReceiveOrderMentionDlg.dismiss();
							ToastUtils.showTextToast(activity, "接单成功");
							onRefresh();
						}

						@Override
						public void onSuccess(int code, String msg) {
							mReceiveOrderMentionDlg.dismiss();
							if (!TextUtils.isEmpty(msg))
								ToastUtils.showTextToast(activity, msg);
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
					}, new Order());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A success shows info, sets the result to -1 and finishes the activity without checking the
	 * returned object. Other outcomes only show a toast.
	 */
	private void DeleteOrder(String url, Map<String, Object> data,
			final String info) {
		try {
			RequestApi.postCommon(activity, url, data,
					new SimpleResultListener<GoodsInit>() {
						@Override
						public void onSuccess(GoodsInit obj) {
							ToastUtils.showTextToast(activity, info);
							activity.setResult(-1);
							activity.finish();

						}

						@Override
						public void onSuccess(int code, String msg) {
							if (!TextUtils.isEmpty(msg))
								ToastUtils.showTextToast(activity, msg);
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
	 * 判断一个整数的第pos位是0还是1
	 * 
	 * @param val
	 * @param pos
	 * @return 若为1，则返回1，若为0，则返回0
	 */
	private static int calBitValInPos(int val, int pos) {
		// pos is zero-based. Example: val 6 (binary 110) with pos 1 gives 6 & 2 = 2, which becomes
		// 1. val 5 (binary 101) gives 5 & 2 = 0.
		int tmp = (val & (1 << pos));
		if (tmp != 0)
			tmp = 1;
		return tmp;
	}
}
