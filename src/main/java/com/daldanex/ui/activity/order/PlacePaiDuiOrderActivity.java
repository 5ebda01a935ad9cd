/*
 * Collects a queueing order's destination, time window, contact and remark, asks the server for a
 * fee estimate, and then creates the order. onCreate reads the item passed in the intent and the
 * saved default city, and initView wires every listener. Typing in the destination field clears
 * the picked coordinates and runs a Baidu POI city search, and onGetPoiResult fills the shared
 * suggestionInfos list that both the dropdown and its click handler index. Picking a suggestion or
 * a history address sets mAddress, and once both a location and a time exist caculateOrderFee
 * runs; its outcome sets isCacultateFeeSuccess, which setSubmitStatus combines with the form
 * fields to enable submit.
 */
package com.daldanex.ui.activity.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.daldanex.R;
import com.daldanex.adapter.PaiDuiHistoryAddressAdapter;
import com.daldanex.adapter.SuggestAddressAdapter;
import com.daldanex.base.BaseActivity;
import com.daldanex.bean.Address;
import com.daldanex.bean.OrderPrePay;
import com.daldanex.bean.PaiDuiItemBean;
import com.daldanex.bean.PaiDuiOrderFeeEstimate;
import com.daldanex.http.RequestApi;
import com.daldanex.http.SimpleResultListener;
import com.daldanex.utils.Constant;
import com.daldanex.utils.EditTextUtils;
import com.daldanex.utils.PreferencesUtils;
import com.daldanex.utils.ToastUtils;
import com.daldanex.utils.Utils;
import com.daldanex.view.AutoCompleteTextViewWithClearButton;
import com.daldanex.widget.PaiDuiTimeSelectDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers itself as the listener for both the POI search and the geocoder created in initView,
 * so their results arrive in onGetPoiResult and onGetReverseGeoCodeResult on this activity.
 */
public class PlacePaiDuiOrderActivity extends BaseActivity implements OnGetPoiSearchResultListener,OnGetGeoCoderResultListener {
	@ViewInject(R.id.tv_title_center)
	private TextView tv_title_center;
	@ViewInject(R.id.iv_title_left)
	private ImageView iv_title_left;
	@ViewInject(R.id.lv_history_address)
	private ListView lv_history_address;
	@ViewInject(R.id.btn_submit)
	private Button btn_submit;
	@ViewInject(R.id.iv_paidui_time)
	private ImageView iv_paidui_time;
	@ViewInject(R.id.tv_paidui_time)
	private TextView tv_paidui_time;
	@ViewInject(R.id.et_destination)
	private AutoCompleteTextViewWithClearButton et_destination;
	@ViewInject(R.id.iv_paidui_name)
	private ImageView iv_paidui_name;
	@ViewInject(R.id.et_contact_name)
	private EditText et_contact_name;
	@ViewInject(R.id.iv_paidui_phone)
	private ImageView iv_paidui_phone;
	@ViewInject(R.id.et_contact_phone)
	private EditText et_contact_phone;
	@ViewInject(R.id.iv_paidui_remark)
	private ImageView iv_paidui_remark;
	@ViewInject(R.id.et_remark)
	private EditText et_remark;
	@ViewInject(R.id.ll_price_clickable)
	private LinearLayout ll_price_clickable;
	@ViewInject(R.id.tv_order_fee)
	private TextView tv_order_fee;
	@ViewInject(R.id.ll_history_address)
	private LinearLayout ll_history_address;

	private Context mContext;
	private PaiDuiItemBean mPaiDuiItemBean;
	private Bundle mBundle;
	private PaiDuiTimeSelectDialog mPaiDuiTimeSelectDialog;
	private SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd hh:mm");
	/**
	 * Read once in onCreate; it is the city for every POI search and the filter that drops results
	 * from other cities.
	 */
	private String mStrDefaultCity = "";
	private String mStrDefaultCityId = "";
	/**
	 * Gates the submit button: it becomes true only when a fee request succeeds, and it is set
	 * false by destination edits made while the field has focus, by a history pick and by every
	 * failed fee request.
	 */
	private boolean isCacultateFeeSuccess = false;
	/**
	 * Set by the time dialog callback with seconds appended; while it is empty, address picks do
	 * not request a fee.
	 */
	private String mStrStartTime = "";
	private String mStrEndTime = "";
	private String mStrContactPhone = "";
	private String mStrContactName = "";
	private String mStrRemark = "";
	/**
	 * Holds the last successful estimate and stays null until one arrives, which keeps the price
	 * row from opening the fee detail screen.
	 */
	private PaiDuiOrderFeeEstimate mPaiDuiOrderFeeEstimate;
	public PoiSearch mPoiSearch = null;
	/**
	 * The current destination; lat and lng of 0.0 mean no usable location, which the time dialog
	 * checks before requesting a fee.
	 */
	public Address mAddress = new Address();
	public GeoCoder mGeoCoderSearch = null;
	/**
	 * Guards the one-time text replay in onGetPoiResult.
	 */
	private boolean isfirst = true;
	private SuggestAddressAdapter sugAdapter = null;
	private PaiDuiHistoryAddressAdapter mHistoryAddressAdapter;
	/**
	 * Holds only history entries with an address and nonzero coordinates, and list positions map
	 * one to one onto it.
	 */
	private ArrayList<Address> mHistoryAddressList = new ArrayList<Address>();

	private static boolean bSelectFromHistory = false;

	/**
	 * Requires the launching intent to carry a PaiDuiItemBean under "PaiDuiItem"; injection must
	 * come before initView because initView uses every bound view.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_place_paidui_order);
		ViewUtils.inject(this);
		mContext = this;
		mBundle = getIntent().getExtras();
		mPaiDuiItemBean = mBundle.getParcelable("PaiDuiItem");
		mStrDefaultCity = PreferencesUtils.getString(mContext, "DefaultCity");
		mStrDefaultCityId = PreferencesUtils.getString(mContext, "DefaultCityId");
		initView();
	}

	/**
	 * Builds the time dialog, the search clients and all input listeners, then starts the
	 * history-address request and prefills the phone from preferences.
	 */
	private void initView() {
		tv_title_center.setText(mPaiDuiItemBean.title);
		// Submit starts disabled, and only setSubmitStatus turns it on.
		btn_submit.setEnabled(false);
		
		//时间选择框
		mPaiDuiTimeSelectDialog = new PaiDuiTimeSelectDialog(mContext, "选择排队时间");
		mPaiDuiTimeSelectDialog.setSelectValue(new PaiDuiTimeSelectDialog.SelectDateInterface() {
			@Override
			public void onClick(String date) {
				tv_paidui_time.setText(date);
				if (!TextUtils.isEmpty(date)) {
					iv_paidui_time.setImageResource(R.drawable.icon_paidui_time_filled);
				} else{
					iv_paidui_time.setImageResource(R.drawable.icon_paidui_time);
				}
					
				// Slices the dialog text by position: for text shaped yyyy-MM-dd HH:mm-HH:mm,
				// characters 0 to 15 give the date and start time, 0 to 10 give the date with its
				// trailing space, and 17 onward give the end time, so both values share the one
				// date.
				mStrStartTime = date.substring(0, 16);
				mStrEndTime = date.substring(0, 11) + date.substring(17, date.length());
				LogUtils.e("strStartTime=" + mStrStartTime + "strEndTime=" + mStrEndTime);
				// Appending seconds turns both values into yyyy-MM-dd HH:mm:ss strings for the fee
				// and order requests.
				mStrStartTime = mStrStartTime + ":00";
				mStrEndTime = mStrEndTime + ":00";
				//计算排队费用
				if (mAddress != null && mAddress.lng != 0.0 && mAddress.lat != 0.0) {
					// A fee is requested here only when a location has already been picked;
					// otherwise the address pick handlers request it later.
					caculateOrderFee();
				}
			}
		});
		
		//重要备注信息
		if(mPaiDuiItemBean.require == 1){
			// When require is 1 the remark is mandatory, which matches the checks in
			// setSubmitStatus and createPaiDuiOrder.
			et_remark.setHint(mPaiDuiItemBean.remark_tips + "(必填)");
		} else{
			et_remark.setHint(mPaiDuiItemBean.remark_tips + "(选填)");
		}

		et_destination.setHint("请输入排队地址");
		
		// 初始化搜索模块，注册搜索事件监听
		mPoiSearch = PoiSearch.newInstance();
		// Search results come back asynchronously to onGetPoiResult.
		mPoiSearch.setOnGetPoiSearchResultListener(this);
		
		mGeoCoderSearch = GeoCoder.newInstance();
		mGeoCoderSearch.setOnGetGeoCodeResultListener(this);

		// The adapter shares the suggestionInfos instance with onGetPoiResult and the item click
		// handler, so a dropdown position indexes the same list; field initializers have already
		// run, so the list is non-null here.
		sugAdapter = new SuggestAddressAdapter(mContext, suggestionInfos);
		// A threshold of 1 lets the dropdown open after a single character.
		et_destination.setThreshold(1);
		et_destination.setAdapter(sugAdapter);
		
		et_destination.setOnTouchListener(new View.OnTouchListener() {
	        @Override
	        public boolean onTouch(View v, MotionEvent event) {
	            // Returning false leaves the touch unconsumed, so the field's own touch handling
	            // still runs.
	            return false;
	        }
	    });

		//地址输入框监听
		et_destination.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// On focus the history list shows only while the field is empty; on losing focus
				// the soft keyboard is hidden.
				if(v.getId() == R.id.et_destination){
					if(hasFocus){
						if (TextUtils.isEmpty(et_destination.getText().toString())) {
							// 显示历史地址
							ll_history_address.setVisibility(View.VISIBLE);
							et_destination.addTextChangedListener(AddressInputTextWatcher);
						} else {
							ll_history_address.setVisibility(View.GONE);
							LogUtils.e("onFocused try mPoiSearch");
							et_destination.addTextChangedListener(AddressInputTextWatcher);
						}
					} else {
						InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				    	imm.isActive();
				    	imm.hideSoftInputFromWindow(et_destination.getWindowToken(), 0);
					}
				}
			}
		});
		
		//地址选择监听
		et_destination.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes suggestionInfos, the same list the adapter displays, so the two
				// stay aligned as long as onGetPoiResult updates both together.
				PoiInfo suggestionInfo = suggestionInfos.get(position);
				// Focus is cleared before setText so that AddressInputTextWatcher, which acts only
				// while the field is focused, neither zeroes the coordinates set below nor starts
				// another search.
				et_destination.clearFocus();
				et_destination.setText(suggestionInfo.name + "\n" + suggestionInfo.address);
				
				mAddress.addr = suggestionInfo.name + "\n" + suggestionInfo.address;
				mAddress.zipcode = suggestionInfo.postCode;
				// A suggestion carries no contact data or saved id, so those fields are blanked.
				mAddress.name = "";
				mAddress.phone = "";
				mAddress.id = "";
				
				mAddress.lat = suggestionInfo.location.latitude;
				mAddress.lng = suggestionInfo.location.longitude;
				
				setSubmitStatus();
				// The fee is requested only once a time has been chosen; the time callback covers
				// the opposite order of steps.
				if (!TextUtils.isEmpty(mStrStartTime)) {
					caculateOrderFee();
				}
			}
		});
		//联系人姓名
		et_contact_name.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					setSubmitStatus();
					iv_paidui_name.setImageResource(R.drawable.icon_paidui_name_filled);
				} else {
					iv_paidui_name.setImageResource(R.drawable.icon_paidui_name);
				}
			}
		});
		//联系人电话
		et_contact_phone.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The filled icon appears only at exactly 11 characters, while setSubmitStatus
				// itself checks only that the phone is nonempty.
				if (s.length() == 11) {
					setSubmitStatus();
					iv_paidui_phone.setImageResource(R.drawable.icon_paidui_phone_filled);
				} else {
					iv_paidui_phone.setImageResource(R.drawable.icon_paidui_phone);
				}
			}
		});
		//重要备注信息
		et_remark.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					setSubmitStatus();
					iv_paidui_remark.setImageResource(R.drawable.icon_paidui_remark_filled);
				} else {
					iv_paidui_remark.setImageResource(R.drawable.icon_paidui_remark);
				}
			}
		});
		//历史地址
		loadHistoryAddress();
		
		// Prefills the contact phone with the stored mobile number; setText here also fires the
		// phone watcher registered above.
		String default_phone = PreferencesUtils.getString(mContext, Constant.PrefrencesPt.USER_MOBILEPHONE, "");
		if (!TextUtils.isEmpty(default_phone)) {
			et_contact_phone.setText(default_phone);
			iv_paidui_phone.setImageResource(R.drawable.icon_paidui_phone_filled);
		} else {
			iv_paidui_phone.setImageResource(R.drawable.icon_paidui_phone);
		}
		
		// The name field drops what EditTextUtils.emojiFilter rejects and stops at 20 characters;
		// the phone field gets only the length limit.
		InputFilter[] inputFilters = new InputFilter[] { EditTextUtils.emojiFilter,new InputFilter.LengthFilter(20) };
		et_contact_name.setFilters(inputFilters);
		InputFilter[] inputFilters2 = new InputFilter[] {new InputFilter.LengthFilter(20) };
		et_contact_phone.setFilters(inputFilters2);
		et_remark.setFilters(EditTextUtils.emojiFilters);
		// Registered here as well, so searching works on typing before any focus change adds the
		// watcher.
		et_destination.addTextChangedListener(AddressInputTextWatcher);
		
		//历史记录监听
		lv_history_address.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Focus is cleared first so that the setText below skips the watcher's focused
				// branch, which would zero the coordinates copied here.
				et_destination.clearFocus();
		    	
				String selectAddress = mHistoryAddressList.get(position).addr;
				ll_history_address.setVisibility(View.GONE);
				
				mAddress.addr = selectAddress;
				mAddress.lng = mHistoryAddressList.get(position).lng;
				mAddress.lat = mHistoryAddressList.get(position).lat;
				
				LogUtils.e("mAddress.lat=" + mAddress.lat + "mAddress.lng=" + mAddress.lng + "mAddress.addr=" + mAddress.addr);
				
				et_destination.setText(mAddress.addr);
				
				LogUtils.e("mAddress.lat=" + mAddress.lat + "mAddress.lng=" + mAddress.lng + "mAddress.addr=" + mAddress.addr);
				
				// Moves the cursor to the end of the inserted address.
				et_destination.setSelection(et_destination.getText().toString().length());
				// The previous estimate no longer fits the new location, so submit stays disabled
				// until a fresh fee arrives.
				isCacultateFeeSuccess = false;
				setSubmitStatus();
				if (!TextUtils.isEmpty(mStrStartTime)) {
					caculateOrderFee();
				}
			}
		});
	}


	/**
	 * Releases both Baidu search clients created in initView before the activity goes away.
	 */
	@Override
	public void onDestroy() {
		mPoiSearch.destroy();
		mGeoCoderSearch.destroy();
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

	/**
	 * Only edits made while the field has focus count as typing; the code that sets the text
	 * programmatically either clears focus or detaches this watcher first to bypass it.
	 */
	private TextWatcher AddressInputTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

			if(et_destination.hasFocus()){
				if (et_destination.isClearButtonEnabled()) {
					// The clear button shows only while the field is focused and nonempty.
					et_destination.setClearVisible(et_destination.hasFocus() && !TextUtils.isEmpty(et_destination.getText().toString()));
				}
				
				// The history list takes the place of suggestions when the field is emptied.
				if (!TextUtils.isEmpty(et_destination.getText())) {
					ll_history_address.setVisibility(View.GONE);
				} else {
					ll_history_address.setVisibility(View.VISIBLE);
				}
				
				try{
					LogUtils.e("mAddress afterTextChanged");

					// Any edit drops the coordinates and fee estimate of the previous pick. A typed
					// address that was never picked therefore gets no fee estimate from the time dialog.
					mAddress.lat = 0.0;
					mAddress.lng = 0.0;
					isCacultateFeeSuccess = false;
					setSubmitStatus();
					// Searches for up to 20 POIs in the default city, using the whole current text
					// as the keyword; results arrive in onGetPoiResult.
					mPoiSearch.searchInCity((new PoiCitySearchOption())
							.city(mStrDefaultCity)
							.keyword(et_destination.getText().toString())
							.pageCapacity(20));
				}catch (IllegalStateException e) {
					LogUtils.e("IllegalState Exception " + e.getMessage());
				}catch (IllegalArgumentException e){
					LogUtils.e("IllegalArgumentException Exception " + e.getMessage());
				}
			}

		}
	};

	/**
	 * Bound to these four view ids by ViewUtils.inject in onCreate.
	 */
	@OnClick({ R.id.iv_title_left, R.id.btn_submit ,R.id.tv_paidui_time, R.id.ll_price_clickable})
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_title_left:
				finish();
				break;
			case R.id.btn_submit:
				createPaiDuiOrder();
				break;
			case R.id.ll_price_clickable:
				// The fee detail screen opens only once an estimate exists, and the estimate is
				// passed as a parcelable under paidui_estimate.
				if(mPaiDuiOrderFeeEstimate != null){
					Intent mIntent = new Intent();
					mIntent.setClass(mContext, PaiDuiOrderFeeActivity.class);
					Bundle mBundle = new Bundle();
					mBundle.putParcelable("paidui_estimate", mPaiDuiOrderFeeEstimate);
					mIntent.putExtras(mBundle);
					mContext.startActivity(mIntent);
				}
				break;
			case R.id.tv_paidui_time:
			{
				LogUtils.e("tv_paidui_time");
				// init runs before each show, and a tap while the dialog is already open is
				// ignored.
				if(!mPaiDuiTimeSelectDialog.isShowing()){
					mPaiDuiTimeSelectDialog.init();
					mPaiDuiTimeSelectDialog.show();
				}
			}
			break;
			default:
				break;
		}
	}

	/**
	 * Checks the name, then the phone, then the remark when require is 1, and toasts for the first
	 * one missing; otherwise it posts the picked address, coordinates and time window. A non-null
	 * OrderPrePay opens the payment screen; every other outcome closes the loading dialog and
	 * shows the returned message.
	 */
	private void createPaiDuiOrder() {
		String contact_name = et_contact_name.getText().toString();
		String contact_phone = et_contact_phone.getText().toString();
		String content = et_remark.getText().toString();
		
		if (TextUtils.isEmpty(contact_name)) {
			ToastUtils.showTextToast(mContext,"请输入联系人");
		} else if (TextUtils.isEmpty(contact_phone)) {
			ToastUtils.showTextToast(mContext,"请输入联系人电话");
		} else if (mPaiDuiItemBean.require == 1 && TextUtils.isEmpty(content)) {
			ToastUtils.showTextToast(mContext,"请输入重要备注信息");
		} else {   
			ToastUtils.showLoadingDialog(mContext);
			Map<String, Object> dataMap = new HashMap<String, Object>();
			dataMap.put("receiver_realname", contact_name);
			dataMap.put("receiver_telephone", contact_phone);
			dataMap.put("receiver_address", mAddress.addr);
			dataMap.put("receiver_lng", mAddress.lng);
			dataMap.put("receiver_lat",mAddress.lat);
			dataMap.put("st_id", mPaiDuiItemBean.st_id);
			dataMap.put("start_time", mStrStartTime);
			dataMap.put("end_time", mStrEndTime);
			
			dataMap.put("content", content);
			try {
				RequestApi.postCommon(mContext, Constant.URL.GOODS_HELPDO_PAIDUI_ORDER_CREATE, dataMap, new SimpleResultListener<OrderPrePay>() {
					@Override
					public void onSuccess(OrderPrePay obj) {
						ToastUtils.cancelLoadingDialog();
						if (obj != null) {
							Intent mIntent = new Intent(mContext, OrderPayActivity.class);
							mIntent.putExtra("amount", obj.amount);
							mIntent.putExtra("order_id", obj.id);
							mIntent.putExtra("balance", obj.balance);
							mIntent.putExtra("count", obj.count);
							mIntent.putExtra("order_kind", 10);
							startActivity(mIntent);
							// Finishing removes this form, so going back from payment does not
							// return to it.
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
						ToastUtils.showTextToast(mContext,exception);
					}
				}, new OrderPrePay());
			} catch (Exception e) {
				// An exception while building the request is reported with the generic server
				// error string.
				ToastUtils.cancelLoadingDialog();
				ToastUtils.showTextToast(mContext, getResources().getString(R.string.server_http_error));
				e.printStackTrace();
			}
		}
	}

	/**
	 * Posts an empty parameter map and keeps only entries with a nonempty addr and both
	 * coordinates nonzero, so every history pick gives a location usable for fee estimation. The
	 * list is cleared before each refill and a new adapter is attached each time.
	 */
	private void loadHistoryAddress() {
		try {
			ToastUtils.showLoadingDialog(mContext);
			Map<String, Object> data = new HashMap<String, Object>();
			RequestApi.postCommon_List(mContext,Constant.URL.GOODS_HELPDO_PAIDUI_HISTORY_ADDRESS, data, new SimpleResultListener<List<Address>>() {
							@Override
							public void onSuccess(List<Address> obj) {
								ToastUtils.cancelLoadingDialog();
								if (obj != null) {
									mHistoryAddressList.clear();
									ArrayList<Address> addressList = (ArrayList<Address>) obj;
									for(Address address:addressList){
										if(!TextUtils.isEmpty(address.addr) && (address.lat != 0) && (address.lng != 0)){
											mHistoryAddressList.add(address);
										}
									}
									 
									mHistoryAddressAdapter = new PaiDuiHistoryAddressAdapter(mContext, mHistoryAddressList);
									lv_history_address.setAdapter(mHistoryAddressAdapter);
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
								ToastUtils.showTextToast(mContext,exception);
							}
						}, new Address());
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	/**
	 * Sends the current coordinates, the item's st_id and the time window. Success stores the
	 * estimate, sets isCacultateFeeSuccess and shows the total, while every error path clears the
	 * flag so submit is disabled. Callers check that both a location and a time are present before
	 * calling.
	 */
	private void caculateOrderFee() {
		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("receiver_lng", mAddress.lng);
		dataMap.put("receiver_lat",mAddress.lat);
		dataMap.put("st_id", mPaiDuiItemBean.st_id);
		dataMap.put("start_time", mStrStartTime);
		dataMap.put("end_time", mStrEndTime);
		try {
			RequestApi.postCommon(mContext, Constant.URL.GOODS_HELPDO_PAUDUI_QUREYFREIGHT, dataMap,new SimpleResultListener<PaiDuiOrderFeeEstimate>() {
				@Override
				public void onSuccess(PaiDuiOrderFeeEstimate obj) {
					if (obj != null) {
						mPaiDuiOrderFeeEstimate = obj;
						//提交计算排队费用成功
						isCacultateFeeSuccess = true;
						setSubmitStatus();
						setOrderFeeDistanceText(obj);
					}
				}

				@Override
				public void onSuccess(int code, String msg) {
					// A coded reply's message is shown as a toast; the failure and exception paths
					// stay silent.
					if (!TextUtils.isEmpty(msg)) {
						ToastUtils.showTextToast(mContext, msg);
					}
					isCacultateFeeSuccess = false;
					setSubmitStatus();
				}


				@Override
				public void onFailure(String obj) {
					isCacultateFeeSuccess = false;
					setSubmitStatus();
				}

				@Override
				public void onException(String exception) {
					isCacultateFeeSuccess = false;
					setSubmitStatus();
				}

			},new PaiDuiOrderFeeEstimate());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// 设置排队费用文本显示
	private void setOrderFeeDistanceText(PaiDuiOrderFeeEstimate paiDuiOrderFeeEstimate) {
		// Shows the sum of common_fee and neight_fee after conversion by Utils.fen2yuanpre.
		tv_order_fee.setText(Utils.fen2yuanpre(paiDuiOrderFeeEstimate.common_fee + paiDuiOrderFeeEstimate.neight_fee));
	}
	
	/**
	 * Enables submit only when the latest fee request succeeded and the destination, name, phone
	 * and time are all nonempty, plus the remark when require is 1; every other case disables it.
	 * For example, with a successful fee, those four fields filled and require 0, the button is
	 * enabled even with an empty remark.
	 */
	private void setSubmitStatus(){
		if (isCacultateFeeSuccess == true) {
	 		if(TextUtils.isEmpty(et_destination.getText()) || TextUtils.isEmpty(et_contact_name.getText())
	 					|| TextUtils.isEmpty(et_contact_phone.getText()) || TextUtils.isEmpty(tv_paidui_time.getText())){
	 			btn_submit.setEnabled(false);
	 		} else {
	 			if(mPaiDuiItemBean.require == 1){
	 				if (!TextUtils.isEmpty(et_remark.getText())) {
	 					btn_submit.setEnabled(true);
	 				} else{
	 					btn_submit.setEnabled(false);
	 				}
	 			} else{
	 				btn_submit.setEnabled(true);
	 			}
	 		}
	 	} else {
	 		btn_submit.setEnabled(false);
	 	}
	}


	/**
	 * 反地理位置编码
	 */
	@Override    
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {  
	    // On a null or failed result only a toast is shown and the field is left unchanged.
	    if (reverseGeoCodeResult == null || reverseGeoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
	        Toast.makeText(PlacePaiDuiOrderActivity.this, "抱歉，未能找到结果", Toast.LENGTH_LONG).show();  
	        return;
	    } else {
	    	// The watcher is detached around setText so that filling in the resolved address
	    	// neither zeroes mAddress nor starts a new POI search, and it is reattached
	    	// afterwards.
	    	et_destination.removeTextChangedListener(AddressInputTextWatcher);
	    	et_destination.setText(reverseGeoCodeResult.getAddress());
	    	et_destination.setSelection(et_destination.getText().toString().length());
	    	et_destination.clearFocus();
	    	et_destination.addTextChangedListener(AddressInputTextWatcher);
	    }
	}
	
	@Override
	public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
		
	}

	/**
	 * Shared with sugAdapter and the suggestion click handler; onGetPoiResult clears and refills
	 * this same instance.
	 */
	List<PoiInfo> suggestionInfos = new ArrayList<PoiInfo>();
	@Override
	public void onGetPoiResult(PoiResult poiResult) {
		LogUtils.e("onGetPoiResult");
		// Results with any error code are only logged, so the previous suggestions stay in place.
		if (poiResult.error.equals(SearchResult.ERRORNO.NO_ERROR)) {

			if (poiResult.isHasAddrInfo()) {
				LogUtils.e("-->hasAddressInfo");
			}

			if (poiResult.getAllPoi() != null) {
				LogUtils.e("--->"+poiResult.getAllPoi().size());

				// Clearing in place keeps the adapter's reference to this list valid.
				if(suggestionInfos != null && suggestionInfos.size() > 0){
					suggestionInfos.clear();
				}
				
				for (int i = 0; i < poiResult.getAllPoi().size(); i++) {
					PoiInfo poi = poiResult.getAllPoi().get(i);
					LogUtils.e("--->" + poi.address + ",city="+ poi.city + ",name=" + poi.name + "uid="+ poi.uid+ "type="+ poi.type+ "postCode=" + poi.postCode);
					// Keeps only POIs of the three listed types whose city equals the default city
					// exactly, so results that all come from another city empty the dropdown and
					// trigger the toast below.
					if ((poi.type == PoiInfo.POITYPE.BUS_STATION
							|| poi.type == PoiInfo.POITYPE.POINT
							|| poi.type == PoiInfo.POITYPE.SUBWAY_STATION)
							&& ((poi.city.equals(mStrDefaultCity)))) {
						suggestionInfos.add(poi);
					}
				}
				
				sugAdapter.setmList(suggestionInfos);
				sugAdapter.notifyDataSetChanged();
				
				if (suggestionInfos.size() == 0) {
					ToastUtils.showTextToast(mContext,"请更换道路或小区名重新搜索");
				}
			} else {
				LogUtils.e("onGetPoiResult  poiResult getAllAddr Error");
			}
			
			// On the first successful result the text is removed and appended back, and each of
			// these edits passes through AddressInputTextWatcher while the field has focus, so the
			// field filters again against the newly filled adapter.
			if(isfirst){
				isfirst = false;
				String ss = et_destination.getText().toString();
				et_destination.setText("");
				et_destination.append(ss);
			}
		} else {
			LogUtils.e("onGetPoiResult Error");
		}
	}

	/**
	 * Left empty because no detail search is issued in this activity.
	 */
	@Override
	public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
		
	}
}
