/*
 * Shows a newly arrived express order as a full-screen overlay window on top of other apps and
 * handles the driver's response to it. show stores the order, inflates the layout through
 * setupView, adds it to the WindowManager and then calls fillData, which fills the views, starts a
 * 60-second countdown and wires the buttons. Every view, the timer and the current order are
 * static fields, so only one popup can exist at a time and each show overwrites them. Accepting
 * goes through hide, then showListDialog, then receiveOrder, which posts the acceptance and opens
 * the order detail screen when it succeeds.
 */
package com.daldanex.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.util.LogUtils;
import com.daldanex.R;
import com.daldanex.TGApplication;
import com.daldanex.bean.ExpressOrderDetail;
import com.daldanex.bean.Order;
import com.daldanex.http.RequestApi;
import com.daldanex.http.SimpleResultListener;
import com.daldanex.ui.activity.me.MyBangBanOrderDetailActivity;
import com.daldanex.utils.Constant;
import com.daldanex.utils.PreferencesUtils;
import com.daldanex.utils.ToastUtils;
import com.daldanex.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class NewExpressOrderPopupWindow {

	private final static String LOG_TAG ="NewExpressOrderPopupWindow";
	private static View mView = null;
	private static WindowManager mWindowManager = null;
	private static Context mContext = null;
	/**
	 * Set to true before addView and back to false only after removeView, so show can refuse to
	 * add the view a second time while one is already on screen.
	 */
	public static Boolean isShown = false;

	private static RelativeLayout rl_window;

	private static TextView tv_distance;
	private static TextView tv_express_order_mark;
	private static PlayVoiceView play_voice_view;
	private static TextView tv_express_order_item_name;
	private static TextView tv_sender_address;
	private static LinearLayout ll_receiver_address;
	private static TextView tv_receiver_address;
	private static TextView tv_booking_time;
	private static TextView tv_express_company;

	private static Button btn_order_detail;
	private static Button btn_accept_order;
	private static Button btn_close;
	private static Button btn_ignore;
	/**
	 * A new timer is created on each fillData call, and hide cancels it; this is the only place it
	 * is assigned.
	 */
	private static SafeCountTimer mSafeCounterTimer;

	private static String mOrderId;
	private static ExpressOrderDetail mOrderDetail;
	private static Activity mActivity;

	private static OrderInfoDialog mReceiveOrderMentionDlg;



	/***
	 * 以悬浮窗形式显示新订单
	 *
	 * @param context
	 *            上下文
	 * @param orderdetail
	 *            订单详情
	 */
	public static void show(Context context,ExpressOrderDetail orderdetail) {
		// Stored even when the window is not shown, because of a missing permission or a popup
		// already on screen. The accept button uses the order it was filled with.
		mOrderDetail = orderdetail;
		// android 6.0及以上需要有悬浮窗权限
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context)) {


			if (isShown) {
				// 避免重复add
				LogUtils.e(LOG_TAG
						+ "return cause already shown");
			
			} else {
				isShown = true;

				// The context must be an Activity or this cast throws ClassCastException. The
				// Activity is used for the voice view and the accept dialog, and the application
				// context is used for system services and for starting activities.
				mActivity = (Activity) context;
				mContext = context.getApplicationContext();
				mWindowManager = (WindowManager) mContext
						.getSystemService(Context.WINDOW_SERVICE);
				mView = setupView(context);

				// The type is a system alert, so the popup draws over other apps; this is why the
				// overlay permission check above is needed on API 23 and up.
				WindowManager.LayoutParams params = new WindowManager.LayoutParams();

				// 类型
				params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;

				// 设置flag
				int flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
						| WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
						| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;

				// Touches outside the window pass through to windows behind it, and the popup can
				// appear over the lock screen and turn the screen on. FLAG_NOT_FOCUSABLE is not
				// set, so the window can take focus and receive the back key.
				params.flags = flags
						| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;

				params.format = PixelFormat.TRANSLUCENT;

				params.width = WindowManager.LayoutParams.MATCH_PARENT;
				params.height = WindowManager.LayoutParams.MATCH_PARENT;

				params.gravity = Gravity.CENTER;
				mWindowManager.addView(mView, params);

				// fillData runs after setupView has bound the static view fields; calling it
				// earlier would dereference null views.
				fillData(mOrderDetail);
			}
		}
	}

	private static void fillData( final ExpressOrderDetail orderdetail){

		// The voice clip replaces the item name only when a path is present and its duration is
		// positive. Otherwise the text name is shown.
		if(!TextUtils.isEmpty(orderdetail.voice) && orderdetail.voice_duration>0 ){
			play_voice_view.setVoicePathAndLength(orderdetail.voice ,orderdetail.voice_duration,mActivity );
			play_voice_view.setVisibility(View.VISIBLE);
			tv_express_order_item_name.setVisibility(View.GONE);
		}else{
			tv_express_order_item_name.setText(orderdetail.item_name);
			play_voice_view.setVisibility(View.GONE);
			tv_express_order_item_name.setVisibility(View.VISIBLE);
		}

		String distance =  "距您"+Utils.distanceFormat(String.valueOf(orderdetail.distance))+"公里";
		tv_distance.setText(distance);

		if(!TextUtils.isEmpty(orderdetail.sender_address)) {
			// The pipe is escaped because it means alternation in a regex. Every '|' is removed,
			// so "A|B" becomes "AB". If the address is empty, the view keeps the layout's default
			// text.
			String address = orderdetail.sender_address.replaceAll("\\|", "");
			tv_sender_address.setText(address);
		}


		if(!TextUtils.isEmpty(orderdetail.receiver_address) ){
			ll_receiver_address.setVisibility(View.VISIBLE);
			tv_receiver_address.setText(orderdetail.receiver_address);
		}else{
			ll_receiver_address.setVisibility(View.GONE);
		}

		tv_express_company.setText(orderdetail.express_company);
		tv_booking_time.setText(orderdetail.booking_time);


		// 60000 ms in steps of 1000 ms gives about one tick per second until onFinish closes the
		// popup.
		mSafeCounterTimer = new SafeCountTimer(60 * 1000, 1000);
		mSafeCounterTimer.start();

		// This label shows until the first onTick replaces it with the remaining seconds.
		btn_accept_order.setText("接单\n60s");
		btn_accept_order.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(orderdetail!=null){
					// The overlay is removed first so that the confirmation dialog, shown through
					// the Activity, is not covered by it.
					hide();
					showListDialog(orderdetail);
				}
			}
		});

		btn_order_detail.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent mIntent = new Intent(mContext, MyBangBanOrderDetailActivity.class);
				mIntent.putExtra("id", orderdetail.id);
				mIntent.putExtra("order_kind", 11);
				// NEW_TASK is required because mContext is the application context, not an
				// Activity.
				mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(mIntent);
				hide();
			}
		});

		btn_ignore.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Stores the flag value 1 under this key and then closes the popup.
				PreferencesUtils.putInt(mContext, "ignore_neworder_popup", 1);
				hide();
			}
		});
	}
	public static void showListDialog(final ExpressOrderDetail orderDetail) {


		String strContent = "";
		// An immediate booking gets a fixed 15-minute pickup notice. Any other value is treated as
		// a time string.
		if ("立即".equals(orderDetail.booking_time)) {
			strContent += "本单需在【15分钟内】上门取件,请注意好时间";
		} else {
			// Keeps only the first 16 characters, so booking_time must be at least that long or
			// substring throws StringIndexOutOfBoundsException.
			strContent += "本单预约在【" + orderDetail.booking_time.substring(0, 16) + "】上门取件，请注意好时间";

		}
		ToastUtils.showReceiveOrderDialog(mActivity, strContent, new OnClickListener() {
			@Override
			public void onClick(View view) {
				switch (view.getId()) {

					case R.id.ll_image_cancel: // 取消

						LogUtils.e("----->cancel");
						ToastUtils.dismissDialog();
						break;

					// This is the last case, so the missing break has no effect.
					case R.id.ll_image_confirm: // 确定
						LogUtils.e("----->confirm");
						ToastUtils.dismissDialog();
						// Accepts the orderDetail passed to this method.
						receiveOrder(orderDetail);

				}
			}
		});
	}


	//接收新物流订单
	public static void receiveOrder(final ExpressOrderDetail orderDetail) {
		try {
			// The request sends the order id plus the driver's current longitude and latitude from
			// the application object.
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("orderid", orderDetail.id);
			data.put("lng", TGApplication.getInstance().getLongitude());
			data.put("lat", TGApplication.getInstance().getLatitude());

			RequestApi.postCommon(mContext, Constant.URL.GOODS_SHIPPER_ACCEPT, data,
					new SimpleResultListener<Order>() {
						@Override
						public void onSuccess(Order obj) {
							// Only a parsed Order result opens the detail screen; the code/message
							// variant below only shows a toast.
							Intent mIntent = new Intent(mContext, MyBangBanOrderDetailActivity.class);
							mIntent.putExtra("id", orderDetail.id);
							mIntent.putExtra("order_kind", 11);
							mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mContext.startActivity(mIntent);

						}

						@Override
						public void onSuccess(int code, String msg) {
							if (!TextUtils.isEmpty(msg)) {
								ToastUtils.showTextToast(mContext, msg);
							}
						}

						// Failure and exception messages are shown to the user.
						@Override
						public void onFailure(String message) {
							if (!TextUtils.isEmpty(message)) {
								ToastUtils.showTextToast(mContext, message);
							}
						}

						@Override
						public void onException(String message) {
							if (!TextUtils.isEmpty(message)) {
								ToastUtils.showTextToast(mContext, message);
							}
						}
					}, new Order());


		} catch (Exception e) {
			// Exceptions thrown while building or posting the request, such as a null orderDetail,
			// are only printed, and the user sees nothing.
			e.printStackTrace();
		}
	}






	/**
	 * 初始化视图
	 *
	 * @param context
	 *            上下文
	 */
	private static View setupView(Context context) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_newexpress_order_popup_window, null);

		rl_window = (RelativeLayout) view.findViewById(R.id.rl_window);
		rl_window.setSystemUiVisibility(View.INVISIBLE );

		tv_distance = (TextView) view.findViewById(R.id.tv_distance);
		tv_express_order_mark = (TextView) view.findViewById(R.id.tv_express_order_mark);
		play_voice_view = (PlayVoiceView) view.findViewById(R.id.play_voice_view);
		tv_express_order_item_name = (TextView) view.findViewById(R.id.tv_express_order_item_name);
		tv_sender_address = (TextView) view.findViewById(R.id.tv_sender_address);
		ll_receiver_address = (LinearLayout) view.findViewById(R.id.ll_receiver_address);
		tv_receiver_address = (TextView) view.findViewById(R.id.tv_receiver_address);
		tv_booking_time = (TextView) view.findViewById(R.id.tv_booking_time);
		tv_express_company = (TextView) view.findViewById(R.id.tv_express_company);

		btn_order_detail = (Button) view.findViewById(R.id.btn_order_detail);
		btn_accept_order= (Button) view.findViewById(R.id.btn_accept_order);
		btn_close = (Button) view.findViewById(R.id.btn_close);
		btn_ignore = (Button) view.findViewById(R.id.btn_ignore);

		btn_close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				hide();
			}
		});

		LogUtils.e("setupView");
		// The back key closes the popup and consumes the event; every other key returns false and
		// is passed on.
		view.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				LogUtils.e("OnKey");
				switch (keyCode) {
					case KeyEvent.KEYCODE_BACK:
						hide();
						return true;
					default:
						break;
				}
				return false;
			}
		});

		return view;

	}



	/**
	 * 隐藏popup
	 */
	public static void hide() {
		//隐藏时停止声音

		if(play_voice_view !=null){
			play_voice_view.stopVoice();
		}

		// The timer is assigned only in fillData, so hide depends on a popup having been filled at
		// least once before it is called.
		mSafeCounterTimer.cancel();

		// The isShown check makes repeated hide calls, for example from the close button and then
		// the timer, remove the view only once.
		if (isShown && null != mView) {
			LogUtils.i(LOG_TAG + "hidePopupWindow");
			mWindowManager.removeView(mView);
			isShown = false;
		}
	}


	/**
	 * 抢单倒计时，结束时关闭popup
	 * (把每一秒的时间度量设置为1000ms,那么从60000到0正好是60s)
	 */
	private static class SafeCountTimer extends CountDownTimer {

		public SafeCountTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			//onFinish函数执行时，计时器也停止了
			hide();

		}

		@Override
		public void onTick(long millisUntilFinished) {
			//更新按钮上的剩余秒数

			btn_accept_order.setText("抢单\n"+String.valueOf(millisUntilFinished/1000)+"s");
		}

	}

}
