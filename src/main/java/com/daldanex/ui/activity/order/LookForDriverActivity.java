/*
 * Builds and sends a designated-driver order from a destination, a receiver address and a booking
 * time. The destination is either typed text, capped at 20 characters, or a press-and-hold voice
 * recording, and one replaces the other on screen. The address comes from the address detail
 * screen or, until one is picked, from the first usable location fix. Text composition, recording
 * completion and the address result each write into the shared PlaceDriverOrder and call
 * setSubmitStatus to update the submit button. submitOrder checks the fields again, posts them and
 * opens the result screen on success.
 */
package com.daldanex.ui.activity.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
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
import com.daldanex.http.RequestApi;
import com.daldanex.http.SimpleResultListener;
import com.daldanex.utils.Constant;
import com.daldanex.utils.EditTextUtils;
import com.daldanex.utils.PreferencesUtils;
import com.daldanex.utils.ToastUtils;
import com.daldanex.utils.Utils;
import com.daldanex.view.ClearEditText;
import com.daldanex.widget.DateSelectDialog;
import com.daldanex.widget.EaseVoiceRecorderView;
import com.daldanex.widget.OrderAddressItemView;
import com.daldanex.widget.PlayVoiceView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class LookForDriverActivity extends BaseActivity {
	
	private Context mContext;
	private DateSelectDialog dateTimePickDialog;
	/**
	 * Created anew on each press of the voice button and cancelled on release or cancel, so it
	 * only runs while the finger is down.
	 */
	private SafeCountTimer safeCountTimer;
	@ViewInject(R.id.iv_title_left)
	private ImageView iv_title_left;
	@ViewInject(R.id.tv_title_center)
	private TextView tv_title_center;
	@ViewInject(R.id.btn_submit)
	private Button btn_submit;
	@ViewInject(R.id.et_destination)
	private ClearEditText et_destination;
	@ViewInject(R.id.voice_recorder_view)
	private EaseVoiceRecorderView voice_recorder_view;
	@ViewInject(R.id.btn_voice_input)
	private Button btn_voice_input;
	@ViewInject(R.id.ll_yaoqiu_voice)
	private LinearLayout ll_yaoqiu_voice;
	@ViewInject(R.id.play_voice_view)
	private PlayVoiceView play_voice_view;
	@ViewInject(R.id.iv_delete_voice)
	private ImageView iv_delete_voice;
	@ViewInject(R.id.oaiv_receiver)
	private OrderAddressItemView oaiv_receiver;
	@ViewInject(R.id.rl_booking_time) private RelativeLayout rl_booking_time;
	@ViewInject(R.id.tv_booking_time) private TextView tv_booking_time;
	
	private String mStrDefaultCity = "";
	private String mStrDefaultCityId = "";
	private LocationClient mLocationClient;
	private LocationClientOption mLocationClientOption;
	/**
	 * Null until the address screen returns or a location fix arrives; the location listener fills
	 * it only while it is still null, so a picked address is never overwritten.
	 */
	private Address receiverAddress;
	
	/**
	 * Mutable order state shared by every callback in the activity; a latitude or longitude of 0
	 * is treated as "no address yet".
	 */
	private class PlaceDriverOrder {
		public String item_name = "";    // 物品备注文字信息
		public String voice = "";         // 物品备注语音文件的保存路径
		/**
		 * Length reported by the recorder; 0 together with an empty path means no recording.
		 */
		public int voice_length = 0; 
		// 地址信息
		public String receiver_address = ""; 
		public String receiver_realname = "";
		public String receiver_telephone = "";
		public double receiver_lat = 0;
		public double receiver_lng = 0;
		/**
		 * This default value is also what the date dialog reports for an immediate order, which is
		 * shown as 立即 instead of a date.
		 */
		public String booking_time =  "0000-00-00 00:00:00";; 
	}
	private PlaceDriverOrder placeDriverOrder = new PlaceDriverOrder();
	private Address locationAddress = new Address();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lookfor_driver);
		// Must run after setContentView and before any view field is touched, because the
		// @ViewInject fields stay null until then and both initView and the location listener use
		// them.
		ViewUtils.inject(this);
		mContext = this;
		mStrDefaultCity = PreferencesUtils.getString(mContext, "DefaultCity");
		mStrDefaultCityId = PreferencesUtils.getString(mContext, "DefaultCityId");
		// 显示预约时间的日期选择框
		dateTimePickDialog = new DateSelectDialog(mContext, "选择预约时间");
		dateTimePickDialog.setSelectValue(new DateSelectDialog.SelectDateInterface() {
			@Override
			public void onClick(String date) {
				placeDriverOrder.booking_time = date; // the order is sent with the picked time
				if("0000-00-00 00:00:00".equals(date)) {
					tv_booking_time.setText("立即");
				} else {
					tv_booking_time.setText(date);
				}
			}
		});
		// 初始化定位服务
		initLocationService();
		// Runs after location starts, but fixes arrive later through the callback, so the views
		// are already injected when the listener fills the receiver view.
		initView();
	}
	
	private void initView() {
		tv_title_center.setText("找代驾");
		InputFilter[] inputFilters = {EditTextUtils.emojiFilter};
		et_destination.setFilters(inputFilters);
		et_destination.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// For example, pasting 23 characters triggers delete(20, 23), which keeps the
				// first 20. The delete re-enters this watcher with length 20, so it does not loop.
				if(s.length() > 20) {
					s.delete(20, s.length());
					ToastUtils.showTextToast(mContext, "字数已达上限，试试语音吧!");
				}
			}
		});
		// item_name is copied only when composition ends, not on each keystroke; submitOrder
		// re-reads the field, so a stale value here only affects the button state.
		et_destination.setOnFinishComposingListener(new ClearEditText.OnFinishComposingListener() {
			@Override
			public void finishComposing() {
				placeDriverOrder.item_name = et_destination.getText().toString();
				setSubmitStatus();
			}
		});
		try {
			btn_voice_input.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// DOWN starts the time cap, and UP or CANCEL stops it. Those events, plus the
					// rest of the gesture, go to the recorder view, which does the actual
					// recording.
					switch(event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						Vibrator vibrator = (Vibrator) mContext.getSystemService(Activity.VIBRATOR_SERVICE);
						vibrator.vibrate(100);
						// Caps a hold at 61 seconds: if recording is still running when the timer
						// ends, SafeCountTimer.onFinish stops it and reports the file through the
						// same callback.
						safeCountTimer = new SafeCountTimer(61 * 1000, 1 * 1000);
						safeCountTimer.start();
						
						break;
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP:
						safeCountTimer.cancel();	
						// Returning false here keeps a release from reaching the recorder when
						// nothing is being recorded, for example after the timer already stopped
						// it.
						if(!voice_recorder_view.isRecording()) {
							return false;
						} 
						break;
					default:
						break;
					}
					return voice_recorder_view.onPressToSpeakBtnTouch(v, event, easeVoiceRecorderCallback);
				}
			});
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}
	
	
	/**
	 * The button is disabled only when the text is empty and at least one of voice, latitude or
	 * longitude is missing. For example, text "abc" with no address enables it, while empty text
	 * with a voice file but lat 0 disables it; submitOrder repeats its own checks either way.
	 */
	private void setSubmitStatus() {
		LogUtils.e("in setSubmitStaus");
		if((TextUtils.isEmpty(placeDriverOrder.item_name))
				&& (TextUtils.isEmpty(placeDriverOrder.voice) || (placeDriverOrder.receiver_lat == 0)
					|| (placeDriverOrder.receiver_lng == 0))) {
			btn_submit.setBackgroundColor(getResources().getColor(R.color.next_step_bg));
			btn_submit.setClickable(false);
		} else {
			btn_submit.setBackgroundColor(getResources().getColor(R.color.main_color));
			btn_submit.setClickable(true);
		}
	}
	@OnClick({2131558656, 2131559165, 2131559169, 2131558943, 2131558945, 2131558946, 2131558840})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_left:
			finish();
			break;
		case R.id.btn_submit:
			submitOrder();
			break;
		case R.id.iv_delete_voice:
			placeDriverOrder.voice = "";
			placeDriverOrder.voice_length = 0;
			ll_yaoqiu_voice.setVisibility(View.GONE);
			et_destination.setVisibility(View.VISIBLE);
			btn_voice_input.setVisibility(View.VISIBLE);
			break;
		case R.id.oaiv_receiver:
			// Passes the current address with type 15 and a required name; the picked address
			// comes back in onActivityResult under the same request code 15.
			Intent mIntent = new Intent(mContext, PlaceOrderAddressDetailActivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putParcelable("ORDER_ADDRESS",
					oaiv_receiver.getAddress());
			mBundle.putInt("ADDRESS_TYPE",
					15);
			mBundle.putBoolean("name_required", true);
			mIntent.putExtras(mBundle);
			startActivityForResult(mIntent, 15);
			break;
		case R.id.rl_booking_time:
			if (dateTimePickDialog != null && !dateTimePickDialog.isShowing()) {
				dateTimePickDialog.setSelect(placeDriverOrder.booking_time);
				dateTimePickDialog.show();
			}
			break;
		default:
			break;
		}
	}
	
	private void submitOrder() {
		LogUtils.e("submitOrder");
		// Read straight from the field because finishComposing may not have fired for the last
		// edit.
		placeDriverOrder.item_name = et_destination.getText().toString();
		// 检查备注信息是否有内容
		String requirement = et_destination.getText().toString();
		// Checks run in order, destination first and then address, so only the first problem is
		// shown as a toast.
		if (TextUtils.isEmpty(requirement) && (TextUtils.isEmpty(placeDriverOrder.voice)
				 || placeDriverOrder.voice_length == 0)) {
			ToastUtils.showTextToast(mContext, "请语音或文字输入目的地");
		} else if((placeDriverOrder.receiver_lat == 0) || (placeDriverOrder.receiver_lng == 0)) {
			ToastUtils.showTextToast(mContext, "请填写地址");
		} else {
			// Coordinates are sent as doubles from the order object, whether they came from the
			// address screen or from the location fix.
			Map<String, Object> dataMap = new HashMap<String, Object>();
			dataMap.put("receiver_lng", placeDriverOrder.receiver_lng);
			dataMap.put("receiver_lat", placeDriverOrder.receiver_lat);
			dataMap.put("receiver_realname", placeDriverOrder.receiver_realname);
			dataMap.put("receiver_telephone", placeDriverOrder.receiver_telephone);
			dataMap.put("receiver_address", placeDriverOrder.receiver_address);
			// The voice file is attached as a File under upload_1 together with its length only
			// when a recording exists. Text is added only when non-empty, so a voice-only order
			// sends no item_name.
			if(!TextUtils.isEmpty(placeDriverOrder.voice) && (placeDriverOrder.voice_length > 0)
					&& !TextUtils.isEmpty(placeDriverOrder.voice)) {
				dataMap.put("voice_length", placeDriverOrder.voice_length);
				dataMap.put("upload_1", new File(placeDriverOrder.voice));
			}
			if(!TextUtils.isEmpty(placeDriverOrder.item_name)) {
				dataMap.put("item_name", placeDriverOrder.item_name);
			}
			// Always sent; without a pick it carries the all-zero default that means an immediate
			// order.
			dataMap.put("booking_time", placeDriverOrder.booking_time);
			// Every outcome path below, including the synchronous catch, closes this dialog before
			// showing anything else.
			ToastUtils.showLoadingDialog(mContext);
			try {
				RequestApi.postCommon(mContext, Constant.URL.GOODS_HELPDO_DRIVER_CREATE, dataMap,
						new SimpleResultListener<GoodsInit>() {

							@Override
							public void onSuccess(GoodsInit mBean) {
								ToastUtils.cancelLoadingDialog();
								if (mBean != null) {
									Intent mIntent = new Intent(mContext,
											PlaceDriverOrderResultActivity.class);
									mIntent.putExtra("order_id",
													 mBean.id);
									mIntent.putExtra("order_kind", 
											12);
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
							public void onFailure(String message) {
								ToastUtils.cancelLoadingDialog();
								ToastUtils.showTextToast(mContext, message);
							}

							@Override
							public void onException(String exception) {
								ToastUtils.cancelLoadingDialog();
								ToastUtils.showTextToast(mContext, exception);
							}
						}, new GoodsInit());
			} catch (Exception e) {
				// Catches only exceptions thrown while starting the request; asynchronous failures
				// arrive through onFailure or onException.
				ToastUtils.cancelLoadingDialog();
				ToastUtils.showTextToast(mContext, getResources().getString(R.string.server_http_error));
				e.printStackTrace();
			}
		}
	}
	
	// 接收地址页返回的数据
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtils.e("LookForExpressActivity  OnActivityResult");
		// Only an OK result for request 15 that carries data is used; a cancelled pick keeps the
		// previous address, which may still be the location-based one.
		if (requestCode == 15
				&& resultCode == RESULT_OK && data != null) {
			// Replaces any location-filled address, and because receiverAddress is now non-null, a
			// later fix will not overwrite it.
			receiverAddress = (Address) data.getParcelableExtra("order_address");
			LogUtils.e(receiverAddress.toString());
			placeDriverOrder.receiver_telephone = receiverAddress.phone;
			placeDriverOrder.receiver_realname = receiverAddress.name;
			placeDriverOrder.receiver_address = receiverAddress.addr;
			placeDriverOrder.receiver_lng = receiverAddress.lng;
			placeDriverOrder.receiver_lat = receiverAddress.lat;
			oaiv_receiver.fillData(receiverAddress);
			LogUtils.e(receiverAddress.toString());
			setSubmitStatus();
		}
	}

	public class SafeCountTimer extends CountDownTimer {

		public SafeCountTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// stopRecoding returns the recorded length; a length of 0 or less is dropped, so the
			// voice fields stay empty and the text input stays visible.
			if(voice_recorder_view.isRecording()) {
				try {
					int length = voice_recorder_view.stopRecoding();
					if (length > 0) {
						if (easeVoiceRecorderCallback != null) {
							easeVoiceRecorderCallback.onVoiceRecordComplete(voice_recorder_view.getVoiceFilePath(), length);
						}
					} 
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		@Override
		public void onTick(long millisUntilFinished) {
		}
	}

	/**
	 * Switches the screen from text input to playback of the new file, then updates the button.
	 * The text is cleared afterwards, and since submitOrder re-reads the field, only the voice is
	 * sent unless the user types again after deleting the voice.
	 */
	public EaseVoiceRecorderView.EaseVoiceRecorderCallback easeVoiceRecorderCallback = new EaseVoiceRecorderView.EaseVoiceRecorderCallback() {
		public void onVoiceRecordComplete(String voiceFilePath, int voiceTimeLength) {
			LogUtils.e("voiceFilePath=" + voiceFilePath);
			LogUtils.e("voiceTimeLength=" + voiceTimeLength);
			placeDriverOrder.voice = voiceFilePath;
			placeDriverOrder.voice_length = voiceTimeLength;
			voice_recorder_view.setPressed(false);
			voice_recorder_view.setOnTouchListener(null);
			et_destination.setVisibility(View.GONE);
			ll_yaoqiu_voice.setVisibility(View.VISIBLE);
			btn_voice_input.setVisibility(View.GONE);
			play_voice_view.setVoicePathAndLength(placeDriverOrder.voice, placeDriverOrder.voice_length, (Activity)mContext);
			setSubmitStatus();	
			et_destination.setText("");
		}
	};

	
	@Override
	public void onDestroy() {
		// Stops playback and unregisters the listener from the location client, so no fix can
		// reach the views after teardown.
		play_voice_view.stopVoice();
		Utils.releaseLocation(mLocationClient, mListener2);
		super.onDestroy();
	}
	
	
	@Override
	protected void onPause() {
		// Playback is stopped whenever the screen leaves the foreground, not only on destroy.
		play_voice_view.stopVoice();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * 定位服务相关的设置
	 */
	private void initLocationService() {
		// 定位SDK的核心类
		if (mLocationClient == null) {
			// The client is built and configured only once; later calls just restart it with the
			// same listener and cached options.
			mLocationClient = new LocationClient(mContext); 								// 声明LocationClient类
			// 配置定位SDK各配置参数，比如定位模式、定位时间间隔、坐标系类型等
			mLocationClientOption = getDefaultLocationClientOption();
			mLocationClient.registerLocationListener(mListener2); 			// 注册监听函数
			mLocationClient.setLocOption(mLocationClientOption);
			mLocationClient.start();
			
		} else {
			mLocationClient.start();
		}
	}
	
/**
 * 位置监听函数, 定位成功后在未选择地址时以当前位置作为地址, 然后停止定位.
 */
	private BDLocationListener mListener2 = new BDLocationListener() {

		@Override
		public void onReceiveLocation(BDLocation location) {
			LogUtils.e("OnReceiveLoctaion ");
			// Null results and server, network or criteria errors are ignored entirely.
			if (Utils.isLocationFix(location)) {
				// 得到具体到某一街道的位置信息
				if (!TextUtils.isEmpty(location.getStreetNumber())) {
					// Street name and number are joined with no separator; without a number only
					// the street is used.
					locationAddress.addr = location.getStreet()
							+ location.getStreetNumber();
				} else {
					locationAddress.addr = location.getStreet();
				}
				// City and district are concatenated directly into the area field.
				locationAddress.area = location.getCity() + location.getDistrict();
				 String phone = PreferencesUtils.getString(mContext,
				 Constant.PrefrencesPt.USER_ACCOUNT, "");
				// Contact details come from the saved account and user name, and default to empty
				// strings when those are missing.
				locationAddress.phone = phone;
				locationAddress.lat = location.getLatitude();
				locationAddress.lng = location.getLongitude();
				locationAddress.name = PreferencesUtils.getString(mContext, Constant.PrefrencesPt.USER_NAME, "");
				locationAddress.region =  "0";
				locationAddress.id = "";
				locationAddress.open_city_name = location.getCity();

				// The application-wide position is updated on every usable fix, even when the user
				// has already picked an address.
				TGApplication.getInstance().setLatitude(location.getLatitude());
				TGApplication.getInstance().setLongitude(location.getLongitude());
				if(receiverAddress == null) {
					receiverAddress = locationAddress;
					// Fills the same five order fields as onActivityResult and shows the address
					// in the receiver view.
					placeDriverOrder.receiver_telephone = receiverAddress.phone;
					placeDriverOrder.receiver_realname = receiverAddress.name;
					placeDriverOrder.receiver_address = receiverAddress.addr;
					placeDriverOrder.receiver_lng = receiverAddress.lng;
					placeDriverOrder.receiver_lat = receiverAddress.lat;
					oaiv_receiver.fillData(receiverAddress);
					} 
				// Stops after the first usable fix. A null result or an error result leaves the
				// client running and the address unset.
				mLocationClient.stop();
				

			}

		}
	};
	

	/**
	 * Builds the options once and returns the cached instance on later calls. The bd09ll
	 * coordinate type means these latitudes and longitudes are what get posted when the fix
	 * supplies the address.
	 */
	public LocationClientOption getDefaultLocationClientOption() {
		if (mLocationClientOption == null) {
			mLocationClientOption = new LocationClientOption();
			mLocationClientOption
					.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式：高精度
			mLocationClientOption.setCoorType("bd09ll");// 设置返回的定位结果坐标系
			mLocationClientOption.setScanSpan(0);// 设置发起定位请求的间隔，0表示只定位一次
			mLocationClientOption.setIsNeedAddress(true);// 设置是否需要地址信息
			mLocationClientOption.setIsNeedLocationDescribe(true);// 设置是否需要地址描述
			mLocationClientOption.setNeedDeviceDirect(false);// 设置是否需要设备方向结果
			mLocationClientOption.setLocationNotify(false);// 设置是否当gps有效时按照1S1次频率输出GPS结果
			mLocationClientOption.setIgnoreKillProcess(true);// 设置是否在stop的时候不杀死定位进程
			mLocationClientOption.setIsNeedLocationDescribe(true);// 设置是否需要位置语义化结果
			mLocationClientOption.setIsNeedLocationPoiList(true);// 设置是否需要POI结果
			mLocationClientOption.SetIgnoreCacheException(false);// 设置是否忽略缓存异常
			mLocationClientOption.setOpenGps(true);// 设置是否开启Gps定位
			mLocationClientOption.setProdName("daldanex");
		}
		return mLocationClientOption;
	}
}
