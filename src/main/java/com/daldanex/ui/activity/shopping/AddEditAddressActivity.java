/*
 * Lets the user create a new delivery address or edit one passed in the launching Intent, then
 * posts the form to the server. onCreate builds the views, wires the click handlers and fills the
 * fields, in that order. A city dialog supplies the province, city and district ids, and the map
 * screen returns the street address and its coordinates through onActivityResult. Saving checks
 * each field in turn, then updateEdit sends an OkHttp form whose reply is passed to a main-thread
 * Handler through the addressStr field. A Baidu suggestion search can fill a drop-down popup whose
 * chosen row comes back through setDetailAddress.
 */
package com.daldanex.ui.activity.shopping;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.daldanex.R;
import com.daldanex.base.BaseFragmentActivity;
import com.daldanex.bean.Address;
import com.daldanex.ui.activity.me.AddAddressDetailActivity;
import com.daldanex.ui.activity.shopping.adapter.SearchPopAdapter;
import com.daldanex.ui.activity.shopping.dialog.CityDialog;
import com.daldanex.ui.activity.shopping.http.Constants;
import com.daldanex.ui.activity.shopping.http.HttpUtil;
import com.daldanex.ui.activity.shopping.moudle.AddressInfo;
import com.daldanex.ui.activity.shopping.tools.CommonUtil;
import com.daldanex.ui.activity.shopping.tools.UserService;
import com.daldanex.utils.ToastUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加修改地址
 */
public class AddEditAddressActivity extends BaseFragmentActivity implements View.OnClickListener {

	private EditText etName, etPhone, etDoorNum;// 姓名，手机，门牌号参数

	private TextView tvCity, tvDetailAdress, tvSave, tvTtitle;// 城市，详细地址选择，保存

	private RelativeLayout layout_back, layoutChoseCity, layoutAddress;// 返回

	private ImageView imgDefault;// 是否默认地址

	private LinearLayout layoutSetDefault;// 是否设置为默认地址

	/**
	 * Kept in step with the imgDefault icon and sent as "1" or "0" in is_default.
	 */
	private boolean isDefault = false;// 是否默认地址判断

	private CityDialog mCitySelectDialog;// 选择城市的弹出层
	/**
	 * Held as strings; saving stops while either is empty, and they are set only from edit data,
	 * the map screen result or setDetailAddress.
	 */
	private String lat;// 纬度
	private String lng;// 经度
	/**
	 * Read once in initData; the title, the save branch and the request's "type" field all follow
	 * from it.
	 */
	private String type;// 类型(0添加1编辑)
	private String ua_id;// 编辑参数

	/**
	 * These stay empty until the city dialog or edit data fills them; an empty cityIds blocks
	 * opening the map screen.
	 */
	private String proviceIds = "";// 省份id
	private String cityIds = "";// 城市id
	private String areaIds = "";// 区域id;
	private UserService user;
	private AddressInfo addInfo;
	/**
	 * Written on the OkHttp thread in onResponse and read by the handler when it receives message
	 * 17.
	 */
	private String addressStr;// 添加地址数据后台返回值
	// 地图
	private PopupWindow popSearch;
	private String currentCity;//城市名字
	private View searchView;
	/**
	 * The same map object is shared with searchPopAdapter; keys are result positions as strings
	 * ("0", "1", ...), and each value holds "address", "lat" and "lng".
	 */
	private HashMap<String, HashMap<String, String>> addressMap;
	private ListView popSearchList;
	private SearchPopAdapter searchPopAdapter;
	private Timer timer;
	private TimerTask timerTask;
	private SuggestionSearch search;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_add_edit_address_view);
		init();
	}

	/**
	 * 页面初始化参数
	 */
	private void init() {
		// The order matters: initListener and initData use the views that initView looks up.
		initView();
		initListener();
		initData();
	}

	/**
	 * 参数初始
	 */
	private void initView() {
		user = UserService.getInstance(this);
		etDoorNum = (EditText) findViewById(R.id.etDoorNum);// 门牌号码
		tvDetailAdress = (TextView) findViewById(R.id.tvDetailAdress);// 详细地址选择
		etPhone = (EditText) findViewById(R.id.etPhone);// 手机
		etName = (EditText) findViewById(R.id.etName);// 姓名
		tvSave = (TextView) findViewById(R.id.tvSave);// 保存
		imgDefault = (ImageView) findViewById(R.id.imgDefault);// 是否默认地址
		tvCity = (TextView) findViewById(R.id.tvCity);// 所在城市
		tvTtitle = (TextView) findViewById(R.id.tvTtitle);// 标题
		layout_back = (RelativeLayout) findViewById(R.id.layout_back);// 返回
		layoutChoseCity = (RelativeLayout) findViewById(R.id.layoutChoseCity);// 选择所在城市的切换
		layoutSetDefault = (LinearLayout) findViewById(R.id.layoutSetDefault);// 是否设置为默认地址
		layoutAddress=(RelativeLayout) findViewById(R.id.layoutAddress);
		// One suggestion search instance is reused for every query and released in onDestroy.
		search=SuggestionSearch.newInstance();
		addressMap=new HashMap<>();
		// The popup content is inflated once here and reused by each PopupWindow built later.
		searchView= LayoutInflater.from(AddEditAddressActivity.this).inflate(R.layout.act_address_search_pop_view, null);
		popSearchList = searchView.findViewById(R.id.popSearchList);
		searchPopAdapter=new SearchPopAdapter(AddEditAddressActivity.this,addressMap);
		popSearchList.setAdapter(searchPopAdapter);
	}

	/**
	 * 事件监听
	 */
	private void initListener() {
		tvSave.setOnClickListener(this);// 保存
		layout_back.setOnClickListener(this);// 返回
		layoutChoseCity.setOnClickListener(this);// 选择所在城市的切换
		layoutSetDefault.setOnClickListener(this);// 是否设置为默认地址
		tvDetailAdress.setOnClickListener(this);
	}

	/**
	 * 数据初始
	 */
	private void initData() {

		// 获取类型判断(0添加1编辑)
		type = getIntent().getStringExtra("type");
		// Any type other than "0" shows the edit title, but only "1" loads existing data below.
		tvTtitle.setText(type.equals("0") ? "添加地址" : "编辑地址");
		mCitySelectDialog = new CityDialog(AddEditAddressActivity.this, "选择城市/区");
		mCitySelectDialog.setSelectValue(new CityDialog.SelectDateInterface() {

			@Override
			public void onClick(String date, String proviceId, String cityId, String areaId,String cityName) {
				tvCity.setText(date);
				proviceIds = proviceId;
				cityIds = cityId;
				areaIds = areaId;
				currentCity=cityName;
				System.out.println("获取到的省市区id字段是" + proviceId + "   " + cityId + "   " + areaId);
			}

		});
		if (type.equals("1")) {
			// 编辑时取传入列表中对应位置的地址信息
			@SuppressWarnings("unchecked")
			List<AddressInfo> list = (List<AddressInfo>) getIntent().getSerializableExtra("list");
			// pos arrives as a string index into the serialized list; for example, "2" selects the
			// third AddressInfo.
			addInfo = list.get(Integer.parseInt(getIntent().getStringExtra("pos")));
			proviceIds = addInfo.province;
			cityIds = addInfo.city;
			areaIds = addInfo.district;
			etName.setText(addInfo.consignee);
			etDoorNum.setText(addInfo.building);
			etPhone.setText(addInfo.mobile);
			tvCity.setText(addInfo.province_name + addInfo.city_name + addInfo.district_name);
			lat = addInfo.lat;
			lng = addInfo.lng;
			tvDetailAdress.setText(addInfo.address);
			imgDefault.setImageResource(addInfo.is_default.equals("1") ? R.drawable.add_address_select : R.drawable.add_address);
			isDefault = addInfo.is_default.equals("1");
			ua_id = addInfo.ua_id;
			// In edit mode this holds the saved city name until a city is picked in the dialog,
			// and it is what the map screen receives as "cityName".
			currentCity=addInfo.city_name;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			finish();
			break;
		case R.id.layoutChoseCity:
			mCitySelectDialog.show();// 选择城市弹出
			break;
		case R.id.tvDetailAdress:
			// The map screen needs a chosen city, so it can't open until cityIds is set by the
			// dialog or by edit data.
			if(CommonUtil.isEmpty(cityIds)){
				CommonUtil.toast("请选择所在城市", this);
				return;
			}
			Intent mIntent = new Intent(AddEditAddressActivity.this, AddAddressByBaiduMapActivity.class);
			mIntent.putExtra("lat", lat);
			mIntent.putExtra("lng", lng);
			// "city" carries the current street-address text, not the city; the city name is sent
			// in "cityName".
			mIntent.putExtra("city", tvDetailAdress.getText().toString());
			mIntent.putExtra("cityName", currentCity);
			startActivityForResult(mIntent, AddAddressDetailActivity.REQUEST_ADDRESS_DETAIL);
			break;
		case R.id.layoutSetDefault:
			isDefault = !isDefault;
			imgDefault.setImageResource(isDefault ? R.drawable.add_address_select : R.drawable.add_address);
			break;
		case R.id.tvSave:
			// The checks run in this order and stop at the first failure, each showing its own
			// toast; for example, a valid name and phone with no city shows only the city prompt.
			if (CommonUtil.isEmpty(etName.getText().toString())) {
				CommonUtil.toast("请输入收货人的姓名", this);
				return;
			}
			if (CommonUtil.isEmpty(etPhone.getText().toString())) {
				CommonUtil.toast("请输入手机号码", this);
				return;
			}
			if (!CommonUtil.isMobile(etPhone.getText().toString())) {
				CommonUtil.toast("请输入正确的手机号码", this);
				return;
			}
			if (CommonUtil.isEmpty(tvCity.getText().toString())) {
				CommonUtil.toast("请选择所在城市", this);
				return;
			}
			if (CommonUtil.isEmpty(tvDetailAdress.getText().toString())) {
				CommonUtil.toast("请输入详细地址", this);
				return;
			}
			// A street-address text alone is not enough; the coordinates that come with it are
			// required too.
			if(CommonUtil.isEmpty(lat)||CommonUtil.isEmpty(lng)){
				CommonUtil.toast("详细地址不存在", this);
				return;
			}
			if (CommonUtil.isEmpty(etDoorNum.getText().toString())) {
				CommonUtil.toast("请输入门牌号码或者楼号", this);
				return;
			}
			// Add mode passes an empty id; updateEdit checks type again, so the argument only
			// matters when editing.
			if (type.equals("0")) {
				updateEdit("");
			} else if (type.equals("1")) {// 编辑
				updateEdit(ua_id);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results from other requests, or a map screen closed without RESULT_OK, leave the fields
		// as they were.
		if( requestCode == AddAddressDetailActivity.REQUEST_ADDRESS_DETAIL && resultCode==Activity.RESULT_OK){
			Address address_detail = data.getExtras().getParcelable( "ADDRESS_DETAIL" );
			System.out.println("获取到的资质数据是"+address_detail.addr);
			System.out.println("获取到的资质数据是"+address_detail.lat);
			System.out.println("获取到的资质数据是"+address_detail.lng);
			System.out.println("获取到的资质数据是"+address_detail.open_city_name);
			tvDetailAdress.setText(address_detail.addr);
			// The numbers are turned into strings because they are sent as form text.
			lat = address_detail.lat+ "";
			lng = address_detail.lng + "";
		}
	}

	/**
	 * 添加或者编辑地址接口数据
	 */
	private void updateEdit(String id) {
		// A type other than "0" or "1" sends neither "type" nor "ua_id".
		FormBody.Builder params = new FormBody.Builder();
		if (type.equals("0")) {
			params.add("type", "add");
			params.add("ua_id", "");
		} else if (type.equals("1")) {
			params.add("type", "edit");
			params.add("ua_id", id);
		}
		params.add("userId", user.getUserId());
		params.add("consignee", etName.getText().toString());
		params.add("province", proviceIds);
		params.add("city", cityIds);
		params.add("district", areaIds);
		params.add("address", tvDetailAdress.getText().toString());
		params.add("building", etDoorNum.getText().toString());
		params.add("mobile", etPhone.getText().toString());
		params.add("is_default", isDefault ? "1" : "0");
		params.add("lat", lat);
		params.add("lng", lng);
		System.out.println(lng+"获取到的地址添加数据是" + lat);
		System.out.println("获取到的地址添加数据是" + proviceIds);
		System.out.println("获取到的地址添加数据是" + cityIds);
		System.out.println("获取到的地址添加数据是" + areaIds);
		// Both callbacks close this loading dialog.
		ToastUtils.showLoadingDialog(AddEditAddressActivity.this);
		HttpUtil.getInstance().post(Constants.editAddress, params, new okhttp3.Callback() {
			@Override
			public void onFailure(Call call, final IOException e) {
				// A network failure closes the loading dialog, logs and shows a message; the screen
				// stays open.
				ToastUtils.cancelLoadingDialog();
				if (!CommonUtil.isEmpty(e)) {
					Log.e("error", e.toString());
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						CommonUtil.toast("保存失败", AddEditAddressActivity.this);
					}
				});
			}

			@Override
			public void onResponse(Call call, final Response response) throws IOException {
				// This runs on an OkHttp worker thread, so no view is touched here; the body text
				// goes into addressStr and message 17 moves the rest of the work to the handler.
				// The HTTP status is not checked, so any body is parsed.
				ToastUtils.cancelLoadingDialog();
				if (!CommonUtil.isEmpty(response)) {
					addressStr = new String(response.body().bytes(), "utf-8");
					handler.sendEmptyMessage(17);
				}
			}
		});
	}
	/**
	 * Created in a field initializer without a Looper argument, so it uses the looper of the
	 * thread that builds the activity, which is the main thread.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 17) {
				System.out.println("获取到的编辑地址数据是" + addressStr);
				try {
					JSONObject jsonObject = new JSONObject(addressStr);
					// Success is judged only by the "code" field matching Constants.successCode;
					// otherwise the server's "msg" is shown and the screen stays open.
					if (jsonObject.optString("code").equals(Constants.successCode)) {
						CommonUtil.toast("保存成功", AddEditAddressActivity.this);
						finish();
					} else {
						CommonUtil.toast(jsonObject.optString("msg"), AddEditAddressActivity.this);
					}
				} catch (JSONException e) {
					// A body that is not JSON is treated as a failed save.
					e.printStackTrace();
					CommonUtil.toast("保存失败", AddEditAddressActivity.this);
				}

			}
			return false;
		}
	});

	/**
	 * 设置定位地址
	 */
	public void setDetailAddress(String addressStr,String lats,String lngs){
		// popSearch is assigned only after a search returns at least one suggestion, so this
		// relies on that popup already existing.
		tvDetailAdress.setText(addressStr);
		lat=lats;
		lng=lngs;
		popSearch.dismiss();
		cancelSearchTask();
	}

	/**
	 * 延时提交检索关键词
	 */
	private void scheduleSearchTask(final String keyWord, final String city,long time) {
		// This delays the search: each call cancels the pending task, so only the last keyword in
		// a burst runs. For example, three letters typed 200 ms apart with a time of 500 start one
		// search for the full word, 500 ms after the last letter.
		cancelSearchTask();
		timer = new Timer();
		timerTask=new TimerTask() {
			@Override
			public void run() {
				// TimerTask runs on the timer's own thread, so the search and the popup work are
				// posted to the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						searchAddressByCode(keyWord,city);
					}
				});
			}
		};
		timer.schedule(timerTask,time);
	}

	/**
	 * 取消待执行的检索任务
	 */
	private void cancelSearchTask() {
		// Cancelling a task that already ran has no effect, so this is harmless after the search
		// fires.
		if (timerTask!=null)
			timerTask.cancel();
	}

	/**
	 * 搜索周边数据
	 * @param keyWord
	 * @param city
	 */
	private void searchAddressByCode(final String keyWord, final String city) {
		// The listener is replaced on each call, so the result handler always belongs to the
		// latest query.
		search.setOnGetSuggestionResultListener(new OnGetSuggestionResultListener() {
			@Override
			public void onGetSuggestionResult(SuggestionResult suggestionResult) {
				if (suggestionResult != null && suggestionResult.getAllSuggestions() != null) {
					List<SuggestionResult.SuggestionInfo> list= suggestionResult.getAllSuggestions();
					// The map is cleared and refilled in place because the adapter holds this same
					// object.
					addressMap.clear();
					for (int i=0;i<list.size();i++){
						HashMap<String,String> map=new HashMap<>();
						map.put("address",list.get(i).key);
						// A suggestion without a point gets empty lat and lng strings instead of
						// numbers.
						map.put("lat",CommonUtil.isEmpty(list.get(i).pt)?"":list.get(i).pt.latitude+"");
						map.put("lng",CommonUtil.isEmpty(list.get(i).pt)?"":list.get(i).pt.longitude+"");
						addressMap.put(i+"",map);
						System.out.println(list.get(i).pt+"获取到的搜索坐标数据是"+ list.get(i).key);
					}
					// An empty list builds no popup and leaves the map cleared.
					if (list.size()!=0){
						DisplayMetrics dm = new DisplayMetrics();
						getWindowManager().getDefaultDisplay().getMetrics(dm);//获取屏幕参数：主要是屏幕宽度和高度
						// Width is the screen width minus the pixels CommonUtil.dp2px returns for
						// 90; for example, a 1080-pixel screen and a return of 270 give an
						// 810-pixel popup. Passing true makes the popup focusable.
						popSearch=new PopupWindow(searchView,dm.widthPixels-CommonUtil.dp2px(AddEditAddressActivity.this,90),ViewGroup.LayoutParams.WRAP_CONTENT,true);
						popSearch.showAsDropDown(tvDetailAdress);
						searchPopAdapter.setMap(addressMap);
					}
				}
			}
		});
		search.requestSuggestion(new SuggestionSearchOption().keyword(keyWord).city(city));
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the suggestion search created in initView.
		search.destroy();
	}
}
