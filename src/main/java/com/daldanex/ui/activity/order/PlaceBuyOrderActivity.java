/*
 * Collects a "help me buy" order (goods text or a recorded voice clip, a remark, a sender address,
 * a receiver address and a booking time), keeps a live fee estimate, and posts the order before
 * opening the payment screen. Every handler writes into the shared PlaceBuyOrderBean
 * mPlaceBuyOrder, and submit reads from it. onCreate takes the bean from the extras, builds the
 * views, then starts a single location request. The location callback fills the receiver only when
 * the bean lacks receiver coordinates. Address results, booking-time picks and location fixes each
 * call calculateOrderFee, which shows the returned amount.
 */
package com.daldanex.ui.activity.order;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.daldanex.R;
import com.daldanex.TGApplication;
import com.daldanex.base.BaseActivity;
import com.daldanex.bean.Address;
import com.daldanex.bean.GoodsInit;
import com.daldanex.bean.OrderFeeEstimate;
import com.daldanex.bean.PlaceBuyOrderBean;
import com.daldanex.http.RequestApi;
import com.daldanex.http.SimpleResultListener;
import com.daldanex.utils.Constant;
import com.daldanex.utils.EditTextUtils;
import com.daldanex.utils.PermissionUtils;
import com.daldanex.utils.PreferencesUtils;
import com.daldanex.utils.ToastUtils;
import com.daldanex.utils.Utils;
import com.daldanex.view.ClearEditText;
import com.daldanex.widget.DateSelectDialog;
import com.daldanex.widget.OrderAddressItemView;
import com.daldanex.widget.PlayVoiceView;
import com.daldanex.widget.TipFeeDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * 帮我买
 * 
 */
public class PlaceBuyOrderActivity extends BaseActivity {

	/**
	 * Holds the activity itself, set in onCreate; listeners and requests use it as their Context.
	 */
	private Context mContext;
	/**
	 * Fields marked ViewInject are bound by ViewUtils.inject in onCreate, so they are null before
	 * that call.
	 */
	@ViewInject(R.id.tv_title_center)
	private TextView tv_title_center;
	@ViewInject(R.id.oaiv_receiver)
	private OrderAddressItemView oaiv_receiver;

	@ViewInject(R.id.tv_tip_fee)
	private TextView tv_tip_fee;
	@ViewInject(R.id.tv_order_fee)
	private TextView tv_order_fee;
	@ViewInject(R.id.tv_order_fee_remark)
	private TextView tv_order_fee_remark;
	@ViewInject(R.id.ll_price_clickable)
	private LinearLayout ll_price_clickable;

	@ViewInject(R.id.tv_sender_address)
	private TextView tv_sender_address;
	@ViewInject(R.id.btn_submit)
	private Button btn_submit;
	@ViewInject(R.id.play_voice_view)
	private PlayVoiceView play_voice_view;

	@ViewInject(R.id.rl_tip_fee)
	private RelativeLayout rl_tip_fee;
	/**
	 * Stays null until the bean carries receiver coordinates, a location fix arrives or an address
	 * comes back for request 16; while it is null, calculateOrderFee sends nothing.
	 */
	private Address receiverAddress;
	/**
	 * Set to a blank Address in initView and replaced by the address returned for request code 15.
	 */
	private Address senderAddress;

	private Bundle mBundle;
	/**
	 * Order state shared by every handler; onCreate replaces it with the bean from the extras when
	 * one is present.
	 */
	private PlaceBuyOrderBean mPlaceBuyOrder = new PlaceBuyOrderBean();
	private String mStrDefaultCity = "";
	/**
	 * Reused by each fix; the callback can make receiverAddress point at this same object rather
	 * than a copy.
	 */
	private Address locationAddress = new Address();
	private String mLocaleCity = "";
	@ViewInject(R.id.ll_goods_item)
	private LinearLayout ll_goods_item;
	@ViewInject(R.id.ll_goods_item_voice)
	private LinearLayout ll_goods_item_voice;
	private boolean cb_agree_ischecked = true;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm");
	private LocationClient mLocationClient;
	private LocationClientOption mLocationClientOption;
	@ViewInject(R.id.ll_sender_address)
	private LinearLayout ll_sender_address;
	@ViewInject(R.id.et_goods_name)
	private ClearEditText et_goods_name;
	private DateSelectDialog dateTimePicKDialog;
	@ViewInject(R.id.rl_booking_time)
	private RelativeLayout rl_booking_time;
	@ViewInject(R.id.tv_booking_time)
	private TextView tv_booking_time;
	@ViewInject(R.id.et_goods_remark)
	private ClearEditText et_goods_remark;
	@ViewInject(R.id.iv_delete_voice)
	private ImageView iv_delete_voice;
	private TipFeeDialog mTipFeeDialog;

	/**
	 * Turns a usable fix into a contact address, stores the coordinates application-wide, adopts
	 * the address as receiver when the order has none, then stops locating and re-estimates the
	 * fee.
	 */
	private BDLocationListener mListener2 = new BDLocationListener() {

		@Override
		public void onReceiveLocation(BDLocation location) {

			// A null fix or a server, network or criteria error is dropped. The client keeps running,
			// so a later fix can still arrive.
			if (!Utils.isLocationFix(location)) {
				return;
			}

			mLocaleCity = location.getCity();
			// Street and number are joined with no separator; without a number only the street is
			// used.
			if (!TextUtils.isEmpty(location.getStreetNumber())) {
				locationAddress.addr = location.getStreet() + location.getStreetNumber();
			} else {
				locationAddress.addr = location.getStreet();
			}
			locationAddress.area = location.getCity() + location.getDistrict();

			// The login flag decides whether the saved account phone and name become the contact;
			// logged out, both are blank.
			Boolean mIsLogin = PreferencesUtils.getBoolean(mContext, "login_status");
			if (mIsLogin) {
				String phone = PreferencesUtils.getString(mContext, Constant.PrefrencesPt.USER_ACCOUNT, "");
				String real_name = PreferencesUtils.getString(mContext, Constant.PrefrencesPt.USER_NAME, "");
				locationAddress.phone = phone;
				locationAddress.name = real_name;
			} else {
				locationAddress.phone = "";
				locationAddress.name = "";
			}
			locationAddress.lat = location.getLatitude();
			locationAddress.lng = location.getLongitude();
			// A fix has no saved-address id, so id is blank and region is fixed at "0";
			// calculateOrderFee later sends region as receiver_region_id.
			locationAddress.region = "0";
			locationAddress.id = "";
			locationAddress.open_city_name = location.getCity();

			TGApplication.getInstance().setLatitude(location.getLatitude());
			TGApplication.getInstance().setLongitude(location.getLongitude());

			// Uses OR, so either coordinate being zero counts as "no receiver": a bean with lat
			// 39.9 and lng 0 is still overwritten, while one with both set is kept.
			if (mPlaceBuyOrder.receiver_lat == 0 || mPlaceBuyOrder.receiver_lng == 0) {
				receiverAddress = locationAddress;
				oaiv_receiver.fillData(receiverAddress);
				mPlaceBuyOrder.receiver_address = receiverAddress.addr;
				mPlaceBuyOrder.receiver_telephone = receiverAddress.phone;
				mPlaceBuyOrder.receiver_realname = receiverAddress.name;
				mPlaceBuyOrder.receiver_lng = receiverAddress.lng;
				mPlaceBuyOrder.receiver_lat = receiverAddress.lat;
			}

			// Stops after the first usable fix; errors return earlier and leave the client
			// running.
			mLocationClient.stop();

			// The receiver may have just changed, so the estimate is requested again.
			calculateOrderFee();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_place_buy_order);
		ViewUtils.inject(this);
		mContext = this;
		mBundle = getIntent().getExtras();
		// The caller's bean may carry a receiver and a voice clip; without one, an empty bean is
		// used.
		mPlaceBuyOrder = (PlaceBuyOrderBean) mBundle.getParcelable("PlaceBuyOrder");
		if (mPlaceBuyOrder == null) {
			mPlaceBuyOrder = new PlaceBuyOrderBean();
		}
		initView();
		// A BangMai category passes the goods it names; they fill the goods field.
		String names = mBundle.getString("names");
		if (!TextUtils.isEmpty(names)) {
			et_goods_name.setText(names);
		}
		initLocationService();
	}

	@OnClick({ R.id.iv_title_left, R.id.btn_submit, R.id.iv_delete_voice, R.id.rl_booking_time })
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.iv_title_left:
			finish();
			break;
		case R.id.btn_submit:

			// Copies only non-empty text, so a blank field keeps the bean's value; the untrimmed
			// text replaces the trimmed value the watcher stored.
			if (!TextUtils.isEmpty(et_goods_name.getText().toString())) {
				mPlaceBuyOrder.item_name = et_goods_name.getText().toString();
			}
			if (!TextUtils.isEmpty(et_goods_remark.getText().toString())) {
				mPlaceBuyOrder.content = et_goods_remark.getText().toString();
			}

			submit();
			break;
		case R.id.iv_delete_voice:
			mPlaceBuyOrder.voice = "";
			mPlaceBuyOrder.voice_duration = 0;
			finish();
			break;
		case R.id.rl_booking_time:
			// The guard avoids showing the dialog twice; setSelect preloads the current
			// booking_time.
			if (!dateTimePicKDialog.isShowing()) {
				dateTimePicKDialog.setSelect(mPlaceBuyOrder.booking_time);
				dateTimePicKDialog.show();
			}
			break;
		case R.id.tv_receiver_address:
			Intent mIntent = new Intent(mContext, PlaceOrderAddressDetailActivity.class);
			mBundle = new Bundle();
			mBundle.putParcelable("ORDER_ADDRESS", receiverAddress);
			mBundle.putInt("ADDRESS_TYPE", 16);
			mIntent.putExtras(mBundle);
			startActivityForResult(mIntent, 16);
			break;

		default:
			break;
		}
	}

	/**
	 * On Android M and later, initViewItems runs only if the microphone check passes; otherwise it
	 * can run later from onRequestPermissionsResult with code 1008. The rest is inside one try
	 * block, so an exception skips every later step, such as the date dialog and text watchers.
	 */
	private void initView() {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (PermissionUtils.checkMicPhonePermission(mContext)) {
				initViewItems();
			}
		} else {
			initViewItems();
		}

		try {
			mStrDefaultCity = PreferencesUtils.getString(mContext, "DefaultCity", "");

			tv_title_center.setText("帮我买");
			tv_sender_address.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					Intent mIntent = new Intent(mContext, ShoppingAddressActivity.class);

					Bundle mBundle = new Bundle();
					mBundle.putParcelable("ORDER_ADDRESS", senderAddress);
					mBundle.putInt("ADDRESS_TYPE", 15);
					mIntent.putExtras(mBundle);
					startActivityForResult(mIntent, 15);
				}
			});

			if (mPlaceBuyOrder != null) {
			}
			// Chooses the voice panel or the text panel from the bean's voice path.
			setGoodsItem();

			// Request code 16 matches the receiver branch of onActivityResult.
			oaiv_receiver.setOnClick(this, 16);

			// The sender always starts blank: the bean's sender fields are reset, so any sender in
			// the incoming bean is dropped.
			senderAddress = new Address();
			mPlaceBuyOrder.sender_address = "";
			mPlaceBuyOrder.sender_lng = senderAddress.lng;
			mPlaceBuyOrder.sender_lat = senderAddress.lat;

			// Rebuilds the receiver from the bean only when both coordinates are non-zero; region
			// keeps the Address default.
			if (mPlaceBuyOrder.receiver_lat != 0 && mPlaceBuyOrder.receiver_lng != 0) {
				receiverAddress = new Address();
				receiverAddress.phone = mPlaceBuyOrder.receiver_telephone;
				receiverAddress.name = mPlaceBuyOrder.receiver_realname;
				receiverAddress.addr = mPlaceBuyOrder.receiver_address;
				receiverAddress.lat = mPlaceBuyOrder.receiver_lat;
				receiverAddress.lng = mPlaceBuyOrder.receiver_lng;
			}

			if (receiverAddress != null) {
				oaiv_receiver.fillData(receiverAddress);
			}

			// Reset before the first estimate so the request carries it; the picker callback
			// displays this all-zero value as 立即.
			mPlaceBuyOrder.booking_time = "0000-00-00 00:00:00";

			// Posts only if the receiver was rebuilt from the bean just above; otherwise the first
			// estimate waits for a location fix.
			calculateOrderFee();
			// Must exist before rl_booking_time is tapped, since onClick calls it without a null
			// check.
			dateTimePicKDialog = new DateSelectDialog(this, "选择预约时间");
			dateTimePicKDialog.setSelectValue(new DateSelectDialog.SelectDateInterface() {

				@Override
				public void onClick(String date) {
					mPlaceBuyOrder.booking_time = date;
					if ("0000-00-00 00:00:00".equals(date)) {
						tv_booking_time.setText("立即");
					} else {
						tv_booking_time.setText(mPlaceBuyOrder.booking_time);
					}

					calculateOrderFee();
				}
			});

			// The goods name gets the emoji filter plus a 20-character limit; the remark gets only
			// the emoji filters.
			et_goods_name.setFilters(new InputFilter[] { EditTextUtils.emojiFilter, new InputFilter.LengthFilter(20) });
			et_goods_remark.setFilters(EditTextUtils.emojiFilters);
			et_goods_name.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					// Trimming makes a whitespace-only name count as empty: "   " becomes "" and
					// the button turns grey.
					mPlaceBuyOrder.item_name = s.toString().trim();
					setSubmitStatus();
				}
			});
			// Sets the first state from the bean, so an incoming voice clip enables submitting
			// with no name typed.
			setSubmitStatus();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化
	 */
	private void initViewItems() {

	}

	/**
	 * Submitting is allowed when either a goods name or a voice path is present; otherwise the
	 * button is greyed and unclickable.
	 */
	private void setSubmitStatus() {

		if (TextUtils.isEmpty(mPlaceBuyOrder.item_name) && TextUtils.isEmpty(mPlaceBuyOrder.voice)) {
			btn_submit.setBackgroundColor(getResources().getColor(R.color.next_step_bg));
			btn_submit.setClickable(false);
		} else {
			btn_submit.setBackgroundColor(getResources().getColor(R.color.red));
			btn_submit.setClickable(true);
		}
	}

	private void setGoodsItem() {
		if (!TextUtils.isEmpty(mPlaceBuyOrder.voice)) {
			ll_goods_item_voice.setVisibility(View.VISIBLE);
			ll_goods_item.setVisibility(View.GONE);
			// The player gets the bean's file path and duration, and this activity.
			play_voice_view.setVoicePathAndLength(mPlaceBuyOrder.voice, mPlaceBuyOrder.voice_duration, this);
		} else {
			ll_goods_item_voice.setVisibility(View.GONE);
			ll_goods_item.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtils.e("PlaceBuyOrderActivity  OnActivityResult");
		if (requestCode == 15 && resultCode == RESULT_OK) {
			if (data != null) {
				senderAddress = data.getParcelableExtra("order_address");
				LogUtils.e(senderAddress.toString());
			}

			mPlaceBuyOrder.sender_address = senderAddress.addr;
			mPlaceBuyOrder.sender_lng = senderAddress.lng;
			mPlaceBuyOrder.sender_lat = senderAddress.lat;

			if (!TextUtils.isEmpty(senderAddress.addr)) {
				// Removes every "|" for display only; the bean keeps the raw text, so "A|B" shows
				// as "AB".
				String address = senderAddress.addr.replaceAll("\\|", "");
				tv_sender_address.setText(address);
			} else {
				tv_sender_address.setText(senderAddress.addr);
			}
			LogUtils.e(senderAddress.toString());
			calculateOrderFee();
		}

		if (requestCode == 16 && resultCode == RESULT_OK) {
			if (data != null) {
				receiverAddress = data.getParcelableExtra("order_address");
			}

			mPlaceBuyOrder.receiver_address = receiverAddress.addr;
			mPlaceBuyOrder.receiver_telephone = receiverAddress.phone;
			mPlaceBuyOrder.receiver_realname = receiverAddress.name;
			mPlaceBuyOrder.receiver_lng = receiverAddress.lng;
			mPlaceBuyOrder.receiver_lat = receiverAddress.lat;

			oaiv_receiver.fillData(receiverAddress);
			calculateOrderFee();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Checks the receiver phone, then that a name or voice exists, then shows a loading dialog and
	 * posts the order as a form. Each callback path closes the dialog; a parsed result opens the
	 * payment screen.
	 */
	private void submit() {

		if (TextUtils.isEmpty(mPlaceBuyOrder.receiver_telephone)) {
			ToastUtils.showTextToast(mContext, "请输入收件人电话");
			return;
		}

		if (TextUtils.isEmpty(mPlaceBuyOrder.item_name) && TextUtils.isEmpty(mPlaceBuyOrder.voice)) {
			ToastUtils.showTextToast(mContext, "请填写商品息");
			return;
		}

		ToastUtils.showLoadingDialog(mContext);
		Map<String, Object> dataMap = new HashMap<String, Object>();

		dataMap.put("sender_lng", mPlaceBuyOrder.sender_lng);
		dataMap.put("sender_lat", mPlaceBuyOrder.sender_lat);
		dataMap.put("receiver_lng", mPlaceBuyOrder.receiver_lng);
		dataMap.put("receiver_lat", mPlaceBuyOrder.receiver_lat);
		dataMap.put("sender_address", mPlaceBuyOrder.sender_address);
		dataMap.put("receiver_realname", mPlaceBuyOrder.receiver_realname);
		dataMap.put("receiver_telephone", mPlaceBuyOrder.receiver_telephone);
		dataMap.put("receiver_address", mPlaceBuyOrder.receiver_address);

		// Empty name and remark are sent as "" so the keys are always present.
		if (!TextUtils.isEmpty(mPlaceBuyOrder.item_name)) {
			dataMap.put("item_name", mPlaceBuyOrder.item_name);
		} else {
			dataMap.put("item_name", "");
		}

		dataMap.put("item_weight", mPlaceBuyOrder.item_weight);
		dataMap.put("insure_value", mPlaceBuyOrder.insure_value);
		dataMap.put("tip_fee", mPlaceBuyOrder.tip_fee);
		dataMap.put("booking_time", mPlaceBuyOrder.booking_time);

		// The voice file and its duration are attached only when a voice path is set; the file
		// goes under upload_1.
		if (!TextUtils.isEmpty(mPlaceBuyOrder.voice)) {
			dataMap.put("voice_duration", mPlaceBuyOrder.voice_duration);
			dataMap.put("upload_1", new File(mPlaceBuyOrder.voice));
		}

		if (!TextUtils.isEmpty(mPlaceBuyOrder.content)) {
			dataMap.put("content", mPlaceBuyOrder.content);
		} else {
			dataMap.put("content", "");
		}

		try {
			RequestApi.postCommon(mContext, Constant.URL.GOODS_BUY_ORDER_CREATE, dataMap, new SimpleResultListener<GoodsInit>() {
				@Override
				public void onSuccess(GoodsInit obj) {
					ToastUtils.cancelLoadingDialog();

					// With a null result the dialog closes and the form stays open; finish after
					// startActivity keeps Back from returning to the submitted form.
					if (obj != null) {
						Intent mIntent = new Intent(mContext, OrderPayActivity.class);
						mIntent.putExtra("amount", obj.amount);
						mIntent.putExtra("order_id", obj.id);
						mIntent.putExtra("balance", obj.balance);
						mIntent.putExtra("count", obj.count);
						mIntent.putExtra("order_kind", 7);
						startActivity(mIntent);
						finish();
					}
				}

				@Override
				public void onSuccess(int code, String msg) {
					ToastUtils.cancelLoadingDialog();
					if (!TextUtils.isEmpty(msg)) {
						ToastUtils.showTextToast(mContext, msg);
					}
				}

				@Override
				public void onFailure(String obj) {
					ToastUtils.cancelLoadingDialog();
					ToastUtils.showTextToast(mContext, obj);
				}

				@Override
				public void onException(String exception) {
					ToastUtils.cancelLoadingDialog();
					ToastUtils.showTextToast(mContext, exception);
				}

			}, new GoodsInit());

		} catch (Exception e) {
			// Covers exceptions thrown by postCommon itself, not errors delivered to the listener.
			ToastUtils.cancelLoadingDialog();
			ToastUtils.showTextToast(mContext, getResources().getString(R.string.server_http_error));
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {

		play_voice_view.stopVoice();

		Utils.releaseLocation(mLocationClient, mListener2);

		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		LogUtils.e("onRequestPermissionResult");

		switch (requestCode) {
		case 1008:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				initViewItems();
			} else {
				ToastUtils.showTextToast(mContext, "你没有允许程序开启录音功能");
			}

			break;

		default:
			break;
		}
	}

	/**
	 * Sends nothing until a receiver exists; initView sets senderAddress before any path can reach
	 * here. Failures and exceptions are ignored, so the last shown fee stays. Callers are the
	 * location fix, initView, booking-time picks and both address results.
	 */
	private void calculateOrderFee() {

		Map<String, Object> dataMap = new HashMap<String, Object>();
		if (receiverAddress != null) {

			dataMap.put("sender_lng", senderAddress.lng);
			dataMap.put("sender_lat", senderAddress.lat);
			dataMap.put("sender_region_id", senderAddress.region);

			dataMap.put("receiver_lng", receiverAddress.lng);
			dataMap.put("receiver_lat", receiverAddress.lat);
			dataMap.put("receiver_region_id", receiverAddress.region);

			// Insurance value, booking time and tip fee come from the bean, so changing any of
			// them requires a new estimate.
			dataMap.put("insure_value", mPlaceBuyOrder.insure_value);
			dataMap.put("booking_time", mPlaceBuyOrder.booking_time);
			dataMap.put("tip_fee", mPlaceBuyOrder.tip_fee);

			try {
				RequestApi.postCommon(mContext, Constant.URL.GOODS_BUY_ORDER_QUERYFREIGHT, dataMap,
						new SimpleResultListener<OrderFeeEstimate>() {
							@Override
							public void onSuccess(OrderFeeEstimate obj) {

								// A null parse result leaves the shown fee unchanged.
								if (obj != null) {
									setBuyOrderFeeText(obj);
								}

							}

							@Override
							public void onSuccess(int code, String msg) {
								if (!TextUtils.isEmpty(msg)) {
									ToastUtils.showTextToast(mContext, msg);
								}
							}

							@Override
							public void onFailure(String obj) {

							}

							@Override
							public void onException(String exception) {

							}

						}, new OrderFeeEstimate());
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Shows the amount through Utils.fen2yuanpre and reveals the remark. Each call replaces the
	 * click listener, so the detail screen always gets the latest estimate with sendway_id set to
	 * 0.
	 */
	private void setBuyOrderFeeText(final OrderFeeEstimate orderFeeEstimate) {

		tv_order_fee.setVisibility(View.VISIBLE);
		LogUtils.e(orderFeeEstimate.toString());
		tv_order_fee.setText(Utils.fen2yuanpre(orderFeeEstimate.amount));
		tv_order_fee_remark.setVisibility(View.VISIBLE);
		orderFeeEstimate.sendway_id = 0;
		ll_price_clickable.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent();
				mIntent.setClass(mContext, OrderFeeEstimateDetailActivity.class);
				mIntent.putExtra("estimate_detail", orderFeeEstimate);
				startActivity(mIntent);
			}
		});

	}

	/**
	 * 初始化定位
	 */
	private void initLocationService() {

		if (mLocationClient == null) {
			mLocationClient = new LocationClient(mContext);
			mLocationClientOption = getDefaultLocationClientOption();

			mLocationClient.registerLocationListener(mListener2);
			mLocationClient.setLocOption(mLocationClientOption);
			mLocationClient.start();
		} else {
			mLocationClient.start();
		}
	}

	/**
	 * 获取默认的定位参数配置
	 */
	public LocationClientOption getDefaultLocationClientOption() {
		if (mLocationClientOption == null) {
			mLocationClientOption = new LocationClientOption();
			mLocationClientOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 高精度
			mLocationClientOption.setCoorType("bd09ll");

			mLocationClientOption.setScanSpan(0);

			mLocationClientOption.setIsNeedAddress(true);
			mLocationClientOption.setIsNeedLocationDescribe(true);
			mLocationClientOption.setNeedDeviceDirect(false);

			mLocationClientOption.setLocationNotify(false);

			mLocationClientOption.setIgnoreKillProcess(true);

			mLocationClientOption.setIsNeedLocationDescribe(true);
			mLocationClientOption.setIsNeedLocationPoiList(true);
			mLocationClientOption.SetIgnoreCacheException(false);
			mLocationClientOption.setOpenGps(true);
			mLocationClientOption.setProdName("daldanex");
		}
		return mLocationClientOption;
	}

}
