/*
 * Lists the user's saved addresses for the shop and delivery ways given in the intent, and can set
 * a default, delete an address or return one to the caller. Each request stores its response
 * string in its own field and sends an empty Handler message: 17 for the list, 18 for set-default
 * and 19 for delete. A successful set-default or delete reloads the list without the dialog. The
 * list is also fetched again on every resume, so a return from the add-address page shows the new
 * entry. setAddressResult ends the page with the chosen address as the result.
 */
package com.daldanex.ui.activity.shopping;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.daldanex.R;
import com.daldanex.base.BaseFragmentActivity;
import com.daldanex.ui.activity.shopping.adapter.MyProductAddressAdapter;
import com.daldanex.ui.activity.shopping.http.Constants;
import com.daldanex.ui.activity.shopping.http.HttpUtil;
import com.daldanex.ui.activity.shopping.moudle.AddressInfo;
import com.daldanex.ui.activity.shopping.tools.CommonUtil;
import com.daldanex.ui.activity.shopping.tools.UserService;
import com.daldanex.utils.ToastUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地址选择页面
 */
public class ChoseAddressActivity extends BaseFragmentActivity implements View.OnClickListener {

	private RelativeLayout layout_back,layoutAddAddress;
	
	private ListView addressList;
	private List<AddressInfo> list;
	private MyProductAddressAdapter addressAdapter;
	private UserService user;
	private String addressStr;
	private LinearLayout layoutEmpty;
	private String defaultStr;
	private String deleteStr;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_chose_address_view);
		init();
	}

	private void init(){
		initView();
		initListener();
		initData();
	}
	
	private void initView(){
		user = UserService.getInstance(this);
		addressList = (ListView) findViewById(R.id.addressList);
		layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layoutAddAddress = (RelativeLayout) findViewById(R.id.layoutAddAddress);
		layoutEmpty = (LinearLayout) findViewById(R.id.layoutEmpty);
	}
	
	private void initListener(){
		layout_back.setOnClickListener(this);
		layoutAddAddress.setOnClickListener(this);
	}
	
	private void initData(){
		list = new ArrayList<>();
		// The adapter is given the shop id from the intent along with the shared list that the
		// Handler fills.
		addressAdapter = new MyProductAddressAdapter(this, list,getIntent().getStringExtra("shop_id"));
		addressList.setAdapter(addressAdapter);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// This runs on the first display and again whenever the page comes back into view.
		getAddressListInfo(true);//获取地址列表的数据
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:// 返回
			this.finish();
			break;
		case R.id.layoutAddAddress:// 跳转到添加地址页面
			Intent intent = new Intent();
			// Type "0" opens the add/edit page in its add mode.
			intent.putExtra("type", "0");
			intent.setClass(ChoseAddressActivity.this, AddEditAddressActivity.class);
			startActivity(intent);
			break;	
		}
	}
	
	//获取地址列表的数据
	private void getAddressListInfo(boolean isShow){
		FormBody.Builder params = new FormBody.Builder();
		// Only the first page of at most 20 addresses is requested, and no later page is ever
		// fetched.
		params.add("p","1");
		params.add("pageSize","20");
		params.add("userId",user.getUserId());
		params.add("shop_id",getIntent().getStringExtra("shop_id"));
		params.add("delivery_ways",getIntent().getStringExtra("delivery_ways"));
		// The list is emptied when the request is sent, and handler message 17 then appends the
		// reply, so each load rebuilds the list from empty.
		list.clear();
		System.out.println("获取到的地址参数是" + getIntent().getStringExtra("shop_id"));
		System.out.println("获取到的地址参数是" + getIntent().getStringExtra("delivery_ways"));
		if (isShow){
			ToastUtils.showLoadingDialog(ChoseAddressActivity.this);
		}
		HttpUtil.getInstance().post(Constants.addressList,params,new okhttp3.Callback() {
			
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				ToastUtils.cancelLoadingDialog();
				if (!CommonUtil.isEmpty(response)) {
					addressStr = new String(response.body().bytes(), "utf-8");
					// The message carries no payload, and the Handler reads the body from
					// addressStr.
					handler.sendEmptyMessage(17);
				}
			}
			
			@Override
			public void onFailure(Call call, IOException e) {
				ToastUtils.cancelLoadingDialog();
				if (!CommonUtil.isEmpty(e)) {
					Log.e("error", e.toString());
				}
			}
		});
	}
	
	public void setDefaultAdress(String id){
		FormBody.Builder params = new FormBody.Builder();
		params.add("id",id);
		params.add("userId",user.getUserId());
		// Set-default shows no loading dialog, and a failure is only logged.
		HttpUtil.getInstance().post(Constants.setDefaultAdress,params,new okhttp3.Callback() {
			
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				if (!CommonUtil.isEmpty(response)) {
					defaultStr = new String(response.body().bytes(), "utf-8");
					handler.sendEmptyMessage(18);
				}
			}
			
			@Override
			public void onFailure(Call call, IOException e) {
				if (!CommonUtil.isEmpty(e)) {
					Log.e("error", e.toString());
				}
			}
		});
	}
	
	public void deleteAddress(String id){
		FormBody.Builder params = new FormBody.Builder();
		params.add("id",id);
		params.add("userId",user.getUserId());
		HttpUtil.getInstance().post(Constants.deleteAdress,params,new okhttp3.Callback() {
			
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				if (!CommonUtil.isEmpty(response)) {
					deleteStr = new String(response.body().bytes(), "utf-8");
					handler.sendEmptyMessage(19);
				}
			}
			
			@Override
			public void onFailure(Call call, IOException e) {
				if (!CommonUtil.isEmpty(e)) {
					Log.e("error", e.toString());
				}
			}
		});
	}
	
	private Handler handler = new Handler (new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 17){//获取到的地址列表数据
				try {
					JSONObject jsonObject = new JSONObject(addressStr);
					System.out.println("获取到的地址列表数据是" + addressStr);
					if (jsonObject.optString("code").equals(Constants.successCode)){
						JSONArray jsonArray = jsonObject.optJSONArray("data");
						// A successful reply without a "data" array leaves the empty-view and list
						// visibility as they were.
						if (jsonArray != null){
							for (int i = 0 ; i < jsonArray.length() ; i ++ ){
								AddressInfo info = new AddressInfo();
								info.parseData(jsonArray.optJSONObject(i));
								list.add(info);
							}
							addressAdapter.setList(list);
							// An empty array shows the empty layout in place of the ListView, and
							// any rows show the ListView again.
							if (list.size() == 0) {
								layoutEmpty.setVisibility(View.VISIBLE);
								addressList.setVisibility(View.GONE);
							}else{
								layoutEmpty.setVisibility(View.GONE);
								addressList.setVisibility(View.VISIBLE);
							}
						}
					}else{
						CommonUtil.toast(jsonObject.optString("msg"),ChoseAddressActivity.this);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if (msg.what == 18){//设置默认地址的结果
				try {
					JSONObject jsonObject = new JSONObject(defaultStr);
					if (jsonObject.optString("code").equals(Constants.successCode)){
						// A successful change reloads the list quietly so the new default shows at
						// once.
						getAddressListInfo(false);
					}else{
						CommonUtil.toast(jsonObject.optString("msg"),ChoseAddressActivity.this);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if (msg.what == 19){//删除地址的结果
				try {
					JSONObject jsonObject = new JSONObject(deleteStr);
					if (jsonObject.optString("code").equals(Constants.successCode)){
						// After a successful delete the list is fetched again without the dialog,
						// so the removed entry disappears.
						getAddressListInfo(false);
					}else{
						CommonUtil.toast(jsonObject.optString("msg"),ChoseAddressActivity.this);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return false;
		}
	});

	public void setAddressResult(int pos){
		// Only the pass where i equals pos does anything. A pos below 0 or at or past list.size()
		// sets no result and leaves the page open, and for example with three entries pos 1
		// returns the second.
		for (int i = 0 ; i < list.size() ; i ++ ){
			if (i==pos){
				Intent mIntent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("name",list.get(pos).consignee);
				// Province, city, district, street address and building are joined with no
				// separator into one string.
				bundle.putString("address",list.get(pos).province_name + list.get(pos).city_name + list.get(pos).district_name + list.get(pos).address + list.get(pos).building);
				bundle.putString("phone",list.get(pos).mobile);
				bundle.putString("ua_id",list.get(pos).ua_id);
				mIntent.putExtra("data",bundle);

				// The caller receives RESULT_OK with a "data" bundle holding name, address, phone
				// and ua_id, and the page then closes.
				setResult(RESULT_OK, mIntent);
				this.finish();
			}
		}
	}
}
