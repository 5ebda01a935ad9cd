/*
 * Collects a courier pickup request (a typed or recorded requirement, a sender location, an
 * optional receiver address, courier company and booking time) and posts it to the server.
 * Everything the user enters is gathered into the single placeExpressOrder instance, which
 * submitOrder turns into the request map. A one-shot location fix fills the sender when none was
 * picked, and either that fix or a picked address triggers loadExpressCompany, which builds the
 * company picker dialog. Voice input runs through a press-to-speak button, a 61-second
 * SafeCountTimer that ends long presses, and the recorder callback that swaps the text field for a
 * playback row.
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
import com.daldanex.bean.ExpressCompanyBean;
import com.daldanex.bean.GoodsInit;
import com.daldanex.http.RequestApi;
import com.daldanex.http.ResultListener;
import com.daldanex.http.SimpleResultListener;
import com.daldanex.listener.OnDialogListener;
import com.daldanex.utils.Constant;
import com.daldanex.utils.EditTextUtils;
import com.daldanex.utils.PreferencesUtils;
import com.daldanex.utils.ToastUtils;
import com.daldanex.utils.Utils;
import com.daldanex.view.ClearEditText;
import com.daldanex.widget.DateSelectDialog;
import com.daldanex.widget.EaseVoiceRecorderView;
import com.daldanex.widget.ExpressCompanyDialog;
import com.daldanex.widget.OrderAddressItemView;
import com.daldanex.widget.PlayVoiceView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 找快递
 */

public class LookForExpressActivity extends BaseActivity {

	@ViewInject(R.id.tv_title_center)
	private TextView tv_title_center;
	@ViewInject(R.id.iv_title_left)
	private ImageView iv_title_left;
	// 语音输入
	@ViewInject(R.id.voice_recorder_view)
	private EaseVoiceRecorderView voice_recorder_view;
	// 删除语音
	@ViewInject(R.id.iv_delete_voice)
	private ImageView iv_delete_voice;
	// 播放语音
	@ViewInject(R.id.play_voice_view)
	private PlayVoiceView play_voice_view;
	// 提交
	@ViewInject(R.id.btn_submit)
	private Button btn_submit;
	// 按住说话
	@ViewInject(R.id.btn_voice_input)
	private Button btn_voice_input;
	// 文字输入
	@ViewInject(R.id.et_jijianyaoqiu_txt)
	private ClearEditText et_jijianyaoqiu_text;
	// 语音输入布局
	@ViewInject(R.id.ll_jijianyaoqiu_voice)
	private LinearLayout ll_jijianyaoqiu_voice;
	// 发件人地址
	@ViewInject(R.id.oaiv_sender)
	private OrderAddressItemView oaiv_sender;
	// 收件人地址
	@ViewInject(R.id.ll_receiver_address)
	private LinearLayout ll_receiver_address;
	// 收件人地址
	@ViewInject(R.id.tv_receiver_address)
	private TextView tv_receiver_addresss;
	// 选择预约快递公司
	@ViewInject(R.id.rl_express_company)
	private RelativeLayout rl_express_company;
	@ViewInject(R.id.tv_express_company)
	private TextView tv_express_company;
	// 预约时间选择
	@ViewInject(R.id.rl_booking_time)
	private RelativeLayout rl_booking_time;
	@ViewInject(R.id.tv_booking_time)
	private TextView tv_booking_time;
	/**
	 * Set to this activity in onCreate right after injection; dialogs, preferences, toasts and the
	 * location client all use it.
	 */
	private Context mContext;
	//当前城市
	private String mStrDefaultCity = "";
	// 当前城市ID
	private String mStrDefaultCityId = "";
	//快递对象
	private PlaceExpressOrder placeExpressOrder = new PlaceExpressOrder();
	//预约时间选择对话框
	private DateSelectDialog dateTimePickDialog = null;
	//预约快递公司列表
	private ArrayList<ExpressCompanyBean> mExpressCompanyList = new ArrayList<>();
	//预约快递公司选择对话框
	private ExpressCompanyDialog mExpressCompanyDialog = null;
	//当前发货人地址
	private Address senderAddress;

	//长按说话计时器，超过60秒自动放开
	private SafeCountTimer safeCountTimer;


	private LocationClient mLocationClient;
	private LocationClientOption mLocationClientOption;
	/**
	 * Reused for every fix; when it becomes senderAddress the two fields refer to the same object.
	 */
	private Address locationAddress = new Address();

	/**
	 * Defaults mean "not set": empty strings, zero coordinates, the all-zero booking time for
	 * immediate pickup and ec_id "0" for no company.
	 */
	private class PlaceExpressOrder {
		public String item_name = ""; // 寄件要求
		public String voice = ""; // 语音内容
		public int voice_length = 0; // 语音长度
		public String sender_address = ""; // 发件人地址
		public String sender_realname = ""; // 发件人姓名
		public String sender_telephone = ""; // 发件人手机
		public String sender_region_id = ""; // 发件人区域ID
		public double sender_lat = 0; // 发件人地址纬度
		public double sender_lng = 0; // 发件人地址经度
		public String booking_time = "0000-00-00 00:00:00";// 预约时间，立即发货：0000-00-00
		public String ec_id = "0"; //快递公司ID,不选，传0
		public String receiver_address = "";
	}

	//语音回调接口
	public EaseVoiceRecorderView.EaseVoiceRecorderCallback easeVoiceRecorderCallback = new EaseVoiceRecorderView.EaseVoiceRecorderCallback() {
		// Runs when the recorder view finishes a clip, either from the button release or from
		// SafeCountTimer.onFinish.
		@Override
		public void onVoiceRecordComplete(String voiceFilePath, int voiceTimeLength) {
			LogUtils.e("voiceFilePath=" + voiceFilePath);
			LogUtils.e("voiceTimeLength="+voiceTimeLength);
			placeExpressOrder.voice = voiceFilePath;
			placeExpressOrder.voice_length = voiceTimeLength;
			voice_recorder_view.setPressed(false);
			// Removes any touch listener on the recorder view so a finished clip isn't followed by
			// another recording from that view.
			voice_recorder_view.setOnTouchListener(null);
			et_jijianyaoqiu_text.setVisibility(View.GONE);
			ll_jijianyaoqiu_voice.setVisibility(View.VISIBLE);
			btn_voice_input.setVisibility(View.GONE);
			play_voice_view.setVoicePathAndLength(placeExpressOrder.voice, placeExpressOrder.voice_length, (Activity) mContext);
			setSubmitStatus();
			// The typed text is cleared after the voice row is shown, so a clip replaces rather
			// than joins the written requirement in the visible UI.
			et_jijianyaoqiu_text.setText("");

		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lookfor_express);
		// Injection must run before any annotated view field is used, which is why it precedes the
		// dialogs, location start and initView.
		ViewUtils.inject(this);
		mContext = this;
		mStrDefaultCity = PreferencesUtils.getString(mContext, "DefaultCity");
		mStrDefaultCityId = PreferencesUtils.getString(mContext,
				"DefaultCityId");
		// The date dialog is built once and reused; each opening is preset to the current
		// booking_time.
		dateTimePickDialog = new DateSelectDialog(mContext, "选择预约时间");
		dateTimePickDialog
				.setSelectValue(new DateSelectDialog.SelectDateInterface() {

					@Override
					public void onClick(String date) {
						placeExpressOrder.booking_time = date; // the order is sent with the picked time
						// The all-zero value is the "immediate" choice and is shown as the
						// immediate label instead of the raw string.
						if ("0000-00-00 00:00:00".equals(date)) {
							tv_booking_time.setText("立即");
						} else {
							tv_booking_time.setText(date);
						}

					}
				});
		// Location starts before initView, but the listener only touches views already injected
		// above, so the order is harmless.
		initLocationService();
		initView();
	}

	/**
	 * 初始化定位服务
	 */
	private void initLocationService() {
		// The client and listener are registered only once; later calls just restart the existing
		// client.
		if (mLocationClient == null) {
			mLocationClient=new LocationClient(mContext);
			mLocationClientOption = getDefaultLocationClientOption();
			mLocationClient.registerLocationListener(mListener2);
			mLocationClient.setLocOption(mLocationClientOption);
			mLocationClient.start();
		} else {
			mLocationClient.start();
		}
	}

	private BDLocationListener mListener2 = new BDLocationListener() {
		@Override
		public void onReceiveLocation(BDLocation location) {
			LogUtils.e("OnReceiveLoctaion ");
			// Null fixes and server, network or criteria errors are ignored. The client is then left running, so
			// stop() below only follows a usable fix.
			if (Utils.isLocationFix(location)) {
				// Street plus street number when a number exists, otherwise the street alone.
				if (!TextUtils.isEmpty(location.getStreetNumber())) {
					locationAddress.addr = location.getStreet() + location.getStreetNumber();
				} else {
					locationAddress.addr = location.getStreet();
				}
				locationAddress.area = location.getCity()+ location.getDistrict();
				// Name and phone come from stored account preferences, not from the fix; region
				// "0" and an empty id mark an address that wasn't chosen from a saved list.
				String phone = PreferencesUtils.getString(mContext,Constant.PrefrencesPt.USER_ACCOUNT, "");
				locationAddress.phone = phone;
				locationAddress.lat = location.getLatitude();
				locationAddress.lng = location.getLongitude();
				locationAddress.name = PreferencesUtils.getString(mContext,Constant.PrefrencesPt.USER_NAME, "");
				locationAddress.region = "0";
				locationAddress.id = "";
				locationAddress.open_city_name = location.getCity();
				// The coordinates are also published application-wide for other screens.
				TGApplication.getInstance().setLatitude(location.getLatitude());
				TGApplication.getInstance().setLongitude(location.getLongitude());
				//若没有手动填写发件人地址，则填写定位地址作为发件人地址。
				if (senderAddress == null) {
					senderAddress = locationAddress;
					placeExpressOrder.sender_telephone = senderAddress.phone;
					placeExpressOrder.sender_realname = senderAddress.name;
					placeExpressOrder.sender_address = senderAddress.addr;
					placeExpressOrder.sender_region_id = senderAddress.region;
					placeExpressOrder.sender_lng = senderAddress.lng;
					placeExpressOrder.sender_lat = senderAddress.lat;
					// The location fix also triggers the company lookup and submit-button refresh,
					// exactly as a picked address does in onActivityResult.
					oaiv_sender.fillData(senderAddress);
					loadExpressCompany(placeExpressOrder.sender_lat, placeExpressOrder.sender_lng);
					setSubmitStatus();
				}
				mLocationClient.stop();
			}

		}
	};

	/**
	 * Builds the option object lazily on first call and returns the same instance afterwards; scan
	 * span 0 requests a single fix, and address info is turned on so getStreet, getCity and
	 * getDistrict have values.
	 */
	public LocationClientOption getDefaultLocationClientOption() {
		if(mLocationClientOption == null){
			mLocationClientOption = new LocationClientOption();

			mLocationClientOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
			// With bd09ll, the sender_lat and sender_lng taken from a fix are in that coordinate
			// system.
			mLocationClientOption.setCoorType("bd09ll");//可选，默认gcj02，设置返回的定位结果坐标系，如果配合百度地图使用，建议设置为bd09ll;
			mLocationClientOption.setScanSpan(0);//可选，默认0，即仅定位一次，设置发起定位请求的间隔需要大于等于1000ms才是有效的
			mLocationClientOption.setIsNeedAddress(true);//可选，设置是否需要地址信息，默认不需要
			mLocationClientOption.setIsNeedLocationDescribe(true);//可选，设置是否需要地址描述
			mLocationClientOption.setNeedDeviceDirect(false);//可选，设置是否需要设备方向结果
			mLocationClientOption.setLocationNotify(false);//可选，默认false，设置是否当GPS有效时按照1S1次频率输出GPS结果
			mLocationClientOption.setIgnoreKillProcess(true);//可选，默认true，定位SDK内部是一个SERVICE，并放到了独立进程，设置是否在stop的时候杀死这个进程，默认不杀死
			mLocationClientOption.setIsNeedLocationDescribe(true);//可选，默认false，设置是否需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到，结果类似于“在北京天安门附近”
			mLocationClientOption.setIsNeedLocationPoiList(true);//可选，默认false，设置是否需要POI结果，可以在BDLocation.getPoiList里得到
			mLocationClientOption.SetIgnoreCacheException(false);//可选，默认false，设置是否收集CRASH信息，默认收集
			mLocationClientOption.setOpenGps(true);//可选，默认false,设置是否开启Gps定位
			mLocationClientOption.setProdName("expressapp");
		}
		return mLocationClientOption;
	}
	/**
	 * 根据发货人地址加载快递公司列表
	 *
	 * @param sender_lat
	 * @param sender_lng
	 */
	private void loadExpressCompany(double sender_lat, double sender_lng) {
		Map<String, Object> data = new HashMap<>();
		data.put("lng", sender_lng);
		data.put("lat", sender_lat);
		RequestApi.postCommon_List(
				mContext,
				com.daldanex.utils.Constant.URL.GOODS_COMMON_GET_EXPRESS_COMPANIES,
				data, new ResultListener<List<ExpressCompanyBean>>() {


					@Override
					public void onSuccess(List<ExpressCompanyBean> obj) {
						mExpressCompanyList = (ArrayList<ExpressCompanyBean>) obj;
						mExpressCompanyDialog = new ExpressCompanyDialog(mContext, mExpressCompanyList);
						mExpressCompanyDialog.setOnDialogListener(new OnDialogListener() {
							@Override
							public void dialog(Bundle bundle) {
								// The chosen company arrives as the "result" parcelable; its title
								// is shown and its id replaces the default "0".
								ExpressCompanyBean expressCompany = bundle.getParcelable("result");
								tv_express_company.setText(expressCompany.ec_title);
								placeExpressOrder.ec_id = expressCompany.ec_id;
							}

							@Override
							public void cancel(String cancel) {

							}
						});
						// 点击选择快递公司
						rl_express_company.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (mExpressCompanyDialog != null && !mExpressCompanyDialog.isShowing()) {
									mExpressCompanyDialog.show();
								}
							}
						});
					}

					@Override
					public void onSuccess(int code, String msg) {
						ToastUtils.showTextToast(mContext, msg);
						mExpressCompanyList.clear();
						mExpressCompanyDialog = null;
					}

					@Override
					public void onFailure(String obj) {

					}

					@Override
					public void onException(String exception) {

					}
				}, new ExpressCompanyBean());
	}

	/**
	 * 初始化页面View
	 */
	private void initView() {
		tv_title_center.setText("找快递");
		// The emoji filter strips emoji as they are typed; the watcher below then enforces the
		// length cap.
		InputFilter[] inputFilters = {EditTextUtils.emojiFilter};
		et_jijianyaoqiu_text.setFilters(inputFilters);
		et_jijianyaoqiu_text.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Caps the requirement at 20 characters: pasting 25 keeps the first 20, deletes
				// the last 5 and suggests voice input.
				if(editable.length() > 20){
					editable.delete(20, editable.length());
					ToastUtils.showTextToast(mContext, "字数已达上限，试试语音吧!");
				}
			}
		});
		et_jijianyaoqiu_text.setOnFinishComposingListener(new ClearEditText.OnFinishComposingListener() {


			@Override
			public void finishComposing() {
				// item_name is refreshed when composing ends; submitOrder reads the field again,
				// so text changed after the last composition is still sent.
				placeExpressOrder.item_name = et_jijianyaoqiu_text.getText().toString();
				setSubmitStatus();

			}
		});
		try {
			btn_voice_input.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					switch (motionEvent.getAction()){
						// Each press vibrates for 100 ms and starts a fresh 61000 ms timer (61 ×
						// 1000), which stops recording if the finger is still down after 61
						// seconds.
						case MotionEvent.ACTION_DOWN:
							Vibrator vibrator=(Vibrator)mContext.getSystemService(Context.VIBRATOR_SERVICE);
							vibrator.vibrate(100);
							safeCountTimer = new SafeCountTimer(61*1000,1000);
							safeCountTimer.start();
							break;
						case MotionEvent.ACTION_CANCEL:
						case MotionEvent.ACTION_UP:
							// The release cancels the timer started on press; if the recorder
							// isn't recording, the event is consumed nowhere and false is
							// returned.
							safeCountTimer.cancel();
							if(!voice_recorder_view.isRecording())return false;
						// Down, move and release-while-recording all reach the recorder view,
						// which receives the callback used when a clip completes.
						default:

					}
					return voice_recorder_view.onPressToSpeakBtnTouch(view,motionEvent,easeVoiceRecorderCallback);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The button is disabled only when there is no text and also no voice or a zero coordinate:
	 * empty text with a voice clip but lat 0 disables it, while text "box" with lat 0 enables it,
	 * so submitOrder repeats the checks.
	 */
	private void setSubmitStatus() {
		LogUtils.e("in setSubmitStaus");
		if ((TextUtils.isEmpty(placeExpressOrder.item_name))
				&& (TextUtils.isEmpty(placeExpressOrder.voice) || placeExpressOrder.sender_lat == 0 || placeExpressOrder.sender_lng == 0)) {
			btn_submit.setBackgroundColor(getResources()
					.getColor(R.color.next_step_bg));
			btn_submit.setClickable(false);
		} else {
			btn_submit.setBackgroundColor(getResources().getColor(
					R.color.main_color));
			btn_submit.setClickable(true);
		}
	}

	/**
	 * Bound through annotation injection; the recorder view id has no case and does nothing here.
	 */
	@OnClick({R.id.iv_title_left,R.id.btn_submit,R.id.iv_delete_voice
			,R.id.rl_booking_time,R.id.oaiv_sender,R.id.ll_receiver_address,R.id.rl_express_company,R.id.voice_recorder_view})
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_title_left:
				finish();
				break;
			//提交订单
			case R.id.btn_submit:
				submitOrder();
				break;
			// 删除语音
			case R.id.iv_delete_voice:
				// Resets the clip to the "none" state and restores the text field and record
				// button.
				placeExpressOrder.voice = "";
				placeExpressOrder.voice_length = 0;
				ll_jijianyaoqiu_voice.setVisibility(View.GONE);
				et_jijianyaoqiu_text.setVisibility(View.VISIBLE);
				btn_voice_input.setVisibility(View.VISIBLE);
				break;
			// 预约时间
			case R.id.rl_booking_time:
				if (dateTimePickDialog != null && !dateTimePickDialog.isShowing()) {
					// Presets the dialog to the current value, the all-zero string when nothing
					// has been chosen.
					dateTimePickDialog.setSelect(placeExpressOrder.booking_time);
					dateTimePickDialog.show();
				}

				break;
			//点击发件人地址
			case R.id.oaiv_sender:
				Intent mIntent = new Intent(mContext,
						PlaceOrderAddressDetailActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putParcelable("ORDER_ADDRESS", oaiv_sender.getAddress());
				// Request code 15 is matched in onActivityResult to read the returned sender
				// address; the editor starts from the address currently shown.
				mBundle.putInt("ADDRESS_TYPE", 15);
				mBundle.putBoolean("name_required", true);
				mIntent.putExtras(mBundle);
				startActivityForResult(mIntent, 15);
				break;
			//点击收件人地址
			case R.id.ll_receiver_address:
				// Request code 16 is matched in onActivityResult; the current receiver text is
				// passed in so it can be edited.
				mIntent = new Intent(mContext, AllCityAddressDetailActivity.class);
				mBundle = new Bundle();
				mBundle.putString("receiver_address", placeExpressOrder.receiver_address);
				mIntent.putExtras(mBundle);
				startActivityForResult(mIntent, 16);
				break;
			// 点击选择快递公司
			case R.id.rl_express_company:
				if (mExpressCompanyDialog != null && !mExpressCompanyDialog.isShowing()) {
					mExpressCompanyDialog.show();
				}
				break;
		}
	}

	/**
	 * 提交寻求快递订单
	 */
	private void submitOrder() {
		LogUtils.e("submitOrder");
		placeExpressOrder.item_name = et_jijianyaoqiu_text.getText().toString();
		String requirement = et_jijianyaoqiu_text.getText().toString();
		// Voice counts only when the order has both a path and a non-zero length. Zero
		// coordinates mean no sender address was set.
		if(TextUtils.isEmpty(requirement) && (TextUtils.isEmpty(placeExpressOrder.voice) || placeExpressOrder.voice_length == 0)){
			ToastUtils.showTextToast(mContext,"请填写寄件要求");
		}else if(placeExpressOrder.sender_lat == 0 || placeExpressOrder.sender_lng == 0){
			ToastUtils.showTextToast(mContext,"请填写寄件地址");
		}else {
			// Sender fields, receiver address, ec_id and booking_time are always sent, defaults
			// included; the clip and item_name are added only when present.
			Map<String, Object> dataMap = new HashMap<>();
			dataMap.put("sender_lng", placeExpressOrder.sender_lng);
			dataMap.put("sender_lat", placeExpressOrder.sender_lat);
			dataMap.put("sender_realname", placeExpressOrder.sender_realname);
			dataMap.put("sender_telephone", placeExpressOrder.sender_telephone);
			dataMap.put("sender_address", placeExpressOrder.sender_address);
			dataMap.put("receiver_address", placeExpressOrder.receiver_address);
			if (!TextUtils.isEmpty(placeExpressOrder.voice) && placeExpressOrder.voice_length > 0 && !TextUtils.isEmpty(placeExpressOrder.voice)) {
				dataMap.put("voice_length", placeExpressOrder.voice_length);
				// The clip travels as a file under upload_1 together with its length.
				dataMap.put("upload_1", new File(placeExpressOrder.voice));
			}
			if (!TextUtils.isEmpty(placeExpressOrder.item_name)) {
				dataMap.put("item_name", placeExpressOrder.item_name);
			}
			dataMap.put("ec_id", placeExpressOrder.ec_id);
			dataMap.put("booking_time", placeExpressOrder.booking_time);
			// The loading dialog is dismissed in every callback branch and in the catch below.
			ToastUtils.showLoadingDialog(mContext);
			try {
				RequestApi.postCommon(mContext,
						Constant.URL.GOODS_HELPDO_EXPRESS_CREATE, dataMap,
						new SimpleResultListener<GoodsInit>() {

							@Override
							public void onSuccess(GoodsInit obj) {
								ToastUtils.cancelLoadingDialog();
								// Only a non-null result opens the result screen with the new
								// order id and then closes this screen; a null result just leaves
								// the form open.
								if(obj != null){
									Intent mIntent = new Intent(mContext, PlaceExpressOrderResultActivity.class);
									mIntent.putExtra("order_id", obj.id);
									mIntent.putExtra("order_kind", 11);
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
				ToastUtils.cancelLoadingDialog();
				ToastUtils.showTextToast(mContext,
						getResources().getString(R.string.server_http_error));
				e.printStackTrace();
			}
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtils.e("LookForExpressActivity  OnActivityResult");
		// Results count only with RESULT_OK and non-null data, so backing out of the editor keeps
		// the previous sender.
		if (requestCode == 15 && resultCode == Activity.RESULT_OK && data != null) {
			// A picked address replaces whatever the location fix supplied and reloads the company
			// list for the new coordinates.
			senderAddress = data.getParcelableExtra("order_address");
			LogUtils.e(senderAddress.toString());
			placeExpressOrder.sender_telephone = senderAddress.phone;
			placeExpressOrder.sender_realname = senderAddress.name;
			placeExpressOrder.sender_address = senderAddress.addr;
			placeExpressOrder.sender_region_id = senderAddress.region;
			placeExpressOrder.sender_lng = senderAddress.lng;
			placeExpressOrder.sender_lat = senderAddress.lat;
			loadExpressCompany(placeExpressOrder.sender_lat, placeExpressOrder.sender_lng);
			oaiv_sender.fillData(senderAddress);
			LogUtils.e(senderAddress.toString());
			setSubmitStatus();
		}
		if(requestCode == 16 && resultCode == Activity.RESULT_OK && data != null){
			// The receiver is stored as a single free-text address.
			placeExpressOrder.receiver_address = data.getStringExtra("receiver_address");
			tv_receiver_addresss.setText(placeExpressOrder.receiver_address);
			setSubmitStatus();
		}
	}

	@Override
	public void onDestroy() {
		// Stops playback, unregisters and releases the location client, and cancels a pending
		// timer so onFinish can't act on a destroyed screen.
		play_voice_view.stopVoice();
		Utils.releaseLocation(mLocationClient, mListener2);
		if (safeCountTimer != null) {
			safeCountTimer.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Playback stops whenever the screen leaves the foreground.
		play_voice_view.stopVoice();
		super.onPause();
	}

	@Override
	protected void onResume() {

		super.onResume();

	}

	/**
	 * One-shot guard for press-to-speak; ticks do nothing and only the final expiry matters.
	 */
	public class SafeCountTimer extends CountDownTimer{

		public SafeCountTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long l) {
		}

		@Override
		public void onFinish() {
			// Expiry stops an ongoing recording and hands a clip with positive length to the same
			// callback a normal release would reach.
			if(voice_recorder_view.isRecording()){
				try {
					int length = voice_recorder_view.stopRecoding();
					if(length >0 && easeVoiceRecorderCallback != null)
						easeVoiceRecorderCallback.onVoiceRecordComplete(voice_recorder_view.getVoiceFilePath(), length);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

}
