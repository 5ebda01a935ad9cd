/*
 * Lets the user ask for a refund on one order, whose id comes from the launching intent's
 * "order_id" extra. On start, getExitOrderInfo fetches the order details over OkHttp. Its
 * background callback stores the raw reply in exitMoneyStr and posts message 18, so handler_num
 * fills the goods list and totals on the main thread. The user picks a reason from a popup, may
 * attach one photo (request code 1 for the gallery, 4 for the camera) and types a remark with a
 * live character counter. Submitting scales the photo into a file and posts everything as a
 * multipart Volley request; success opens ExitMoneyActivity.
 */
package com.daldanex.ui.activity.shopping;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.daldanex.R;
import com.daldanex.base.BaseFragmentActivity;
import com.daldanex.ui.activity.shopping.adapter.ExitReasonAdapter;
import com.daldanex.ui.activity.shopping.adapter.OrderDeatilAdapter;
import com.daldanex.ui.activity.shopping.dialog.CameraHeaderPicDialog;
import com.daldanex.ui.activity.shopping.http.Constants;
import com.daldanex.ui.activity.shopping.http.HttpUtil;
import com.daldanex.ui.activity.shopping.moudle.OrderDetailInfo;
import com.daldanex.ui.activity.shopping.tools.CommonUtil;
import com.daldanex.ui.activity.shopping.tools.FileUtils;
import com.daldanex.ui.activity.shopping.tools.MultiPartStack;
import com.daldanex.ui.activity.shopping.tools.MultipartRequest_1;
import com.daldanex.ui.activity.shopping.tools.UserService;
import com.daldanex.utils.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppliForDrawBackActivity extends BaseFragmentActivity implements View.OnClickListener{

	private TextView tvChose,tvNum;
	private ListView listReason;
	private LinearLayout layoutAd;
	private EditText etFadBack;
	private ImageView imgSelect;
	private RelativeLayout layoutAddPZ,layout_back,layoutChoseType;
	private ExitReasonAdapter exitAdapter;
	private TextView tvEnter,tvShopName,tvTotalMoney,tvShouldTotalMoney;
	/**
	 * Remark length limit, used both for the "left/total" counter and for the over-limit toast.
	 */
	private int maxNum = 500;
	private ProgressDialog mProgressDialog;
	/**
	 * Path of the attached photo; stays empty until onActivityResult sets it, and submit only
	 * builds an upload file when it is non-empty.
	 */
	private String filePath = "";
	private PopupWindow locationPop;
	private List<String> reasonList;
	private View locationView;
	private MyListView orderDetailList;
	private OrderDeatilAdapter orderAdapter;
	private List<OrderDetailInfo> orderList;
	private List<File> fileList;
	private RequestQueue mQueue;
	private List<String> picList;
	private MultipartRequest_1 post;
	/**
	 * exitMoneyStr is written on the OkHttp callback thread and read by handler_num for message
	 * 18. refund_reason stays null until a popup item is chosen, which blocks submit.
	 */
	private String exitMoneyStr,refund_reason;
	private JSONArray jsonArray;
	private UserService user;

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_app_for_draw_back_view);
		init();
		// Registers this screen with CommonUtil; the submit success path calls
		// CommonUtil.removeActivity() before moving on.
		CommonUtil.addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mQueue != null) {
			// Stops the Volley dispatchers created for this screen in initView.
			mQueue.stop();
		}
	}
	
	private void init(){
		// initView must run first: initData starts the detail request, which needs user, and its
		// reply fills orderAdapter.
		initView();
		initListener();
		initData();
	}

	private void initView() {
		user = UserService.getInstance(this);
		tvChose = (TextView) findViewById(R.id.tvChose);
		tvNum = (TextView) findViewById(R.id.tvNum);
		tvEnter = (TextView) findViewById(R.id.tvEnter);
		etFadBack = (EditText) findViewById(R.id.etFadBack);
		layoutAddPZ = (RelativeLayout) findViewById(R.id.layoutAddPZ);
		layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layoutAd = (LinearLayout) findViewById(R.id.layoutAd);
		imgSelect = (ImageView) findViewById(R.id.imgSelect);
		layoutChoseType = (RelativeLayout) findViewById(R.id.layoutChoseType);
		orderDetailList = (MyListView) findViewById(R.id.orderDetailList);
		tvShopName = (TextView) findViewById(R.id.tvShopName);
		tvTotalMoney = (TextView) findViewById(R.id.tvTotalMoney);
		tvShouldTotalMoney = (TextView) findViewById(R.id.tvShouldTotalMoney);
		orderList = new ArrayList<>();
		orderAdapter = new OrderDeatilAdapter(AppliForDrawBackActivity.this, orderList);
		orderDetailList.setAdapter(orderAdapter);
		// The queue runs on MultiPartStack so that MultipartRequest_1 uploads can carry files.
		mQueue = Volley.newRequestQueue(getApplicationContext(), new MultiPartStack());
		picList = new ArrayList<>();
		fileList = new ArrayList<>();
	}
	
	private void initListener(){
		tvEnter.setOnClickListener(this);
		layoutAddPZ.setOnClickListener(this);
		layout_back.setOnClickListener(this);
		layoutChoseType.setOnClickListener(this);
		
		etFadBack.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Empty text sets the counter to "500/500" directly; other lengths go through
				// message 17.
				if (etFadBack.getText().length() == 0) {
					tvNum.setText(maxNum + "/" + maxNum);
				} else {
					handler_num.sendEmptyMessage(17);
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}
	
	private void initData(){
		// mutate() gives this button its own drawable, so dimming it to alpha 50 of 255 leaves
		// other views that share the resource unchanged.
		tvEnter.getBackground().mutate().setAlpha(50);
		// The popup content is inflated once here and reused by every popup that layoutChoseType
		// opens.
		locationView = LayoutInflater.from(this).inflate(R.layout.act_exit_pop_view, null);
		listReason = (ListView) locationView.findViewById(R.id.listReason);
		final String[] strings = new String[] { "拍错/不喜欢", "未按时发货", "重复下单", "不需要了", "其他" };
		reasonList = new ArrayList<>();
		for (int i = 0; i < strings.length; i++) {
			reasonList.add(strings[i]);
		}
		exitAdapter = new ExitReasonAdapter(AppliForDrawBackActivity.this, reasonList);
		listReason.setAdapter(exitAdapter);
		listReason.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes strings directly, which matches the adapter because reasonList
				// was filled from the same array in the same order.
				tvChose.setText(strings[position]);
				refund_reason = strings[position];
				locationPop.dismiss();
			}
		});
		
		getExitOrderInfo();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			finish();
			break;
		case R.id.layoutAddPZ:
			CameraHeaderPicDialog shareDialog = new CameraHeaderPicDialog(this,"0");
			Window w = shareDialog.getWindow();
			// 占屏幕的比例
			w.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			w.setGravity(Gravity.BOTTOM);
			w.setWindowAnimations(R.style.dialog_animation_from_bottom); // 添加动画
			shareDialog.showDialog();
			break;
		case R.id.layoutChoseType:
			// A new focusable popup, 100dp wide, is built on each tap and anchored below the
			// chooser row.
			locationPop = new PopupWindow(locationView, CommonUtil.dp2px(this, 100.0f), ViewGroup.LayoutParams.WRAP_CONTENT, true);
			// Fully transparent background, so the popup shows only its own layout.
			locationPop.setBackgroundDrawable(new ColorDrawable(0));
			locationPop.showAsDropDown(layoutChoseType);
			locationPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					locationPop.dismiss();
				}
			});
			break;
		case R.id.tvEnter:
			// A reason is required; the remark and the photo are optional.
			if (CommonUtil.isEmpty(refund_reason)) {
				CommonUtil.toast("请选择你的退款理由", this);
				return;
			}
			mProgressDialog = ProgressDialog.show(AppliForDrawBackActivity.this, null, "正在加载中，请稍候..");
			if (!CommonUtil.isEmpty(filePath)) {
				// Only one photo is kept, so picList holds a single path and the loop runs once,
				// with i = 0, writing ".../file0.jpg".
				picList.clear();
				picList.add(filePath);
				if (mProgressDialog.isShowing()) {
					fileList.clear();
					for (int i=0;i < picList.size();i++) {
						File myCaptureFile = new File(FileUtils.SDPATH);
						// Creates the SDPATH folder before CommonUtil.scal writes the scaled copy
						// into it.
						if (!myCaptureFile.exists()) {
							myCaptureFile.mkdirs();
						}
						String path = FileUtils.SDPATH + "file" + i + ".jpg";
						File file = CommonUtil.scal(picList.get(i), path);
						fileList.add(file);
					}
				}
			}
			// With no photo chosen, fileList is sent as it stands.
			updateInfo(fileList);
			break;
		}
	}
	
	private void updateInfo(final List<File> fileList){
		Map<String, String> params = new HashMap<>();
		// Form fields travel next to the files, which are sent under the part name "refundImgUrl".
		params.put("userId", user.getUserId());
		params.put("order_id", getIntent().getStringExtra("order_id"));
		params.put("refund_reason", refund_reason);
		params.put("remark", etFadBack.getText().toString());
		post = new MultipartRequest_1(
				Constants.addRefund,
						new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								if (mProgressDialog != null) {
									mProgressDialog.dismiss();
								}
								CommonUtil.toast("提交失败，请稍后重试", AppliForDrawBackActivity.this);
							}
						}, new Response.Listener<String>() {
							@Override
							public void onResponse(String s) {
								if (mProgressDialog != null) {
									mProgressDialog.dismiss();
								}
								System.out.println("获取到的上传结果是" + s);
								try {
									JSONObject jsonObj = new JSONObject(s);
									// Volley delivers this on the main thread, so the UI is
									// changed directly. Only a code equal to Constants.successCode
									// counts as success; any other code shows the server's "msg".
									if (jsonObj.optString("code").equals(Constants.successCode)) {
										CommonUtil.removeActivity();
										startActivity(new Intent(AppliForDrawBackActivity.this, ExitMoneyActivity.class));
									} else {
										CommonUtil.toast(jsonObj.optString("msg"),AppliForDrawBackActivity.this);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
		}, "refundImgUrl", fileList, params);
		// Timeout of 500000 ms (about 8 minutes), one retry and a backoff multiplier of 1.0, so a
		// slow image upload is not cut off early.
		post.setRetryPolicy(new DefaultRetryPolicy(500000, 1, 1.0f));
		mQueue.add(post);
	}
	
	/**
	 * Requests the order by "id" and "userId" and shows a loading dialog until either callback
	 * cancels it.
	 */
	private void getExitOrderInfo(){
		FormBody.Builder params = new FormBody.Builder();
		params.add("id", getIntent().getStringExtra("order_id"));
		params.add("userId", user.getUserId());
		ToastUtils.showLoadingDialog(this);
		HttpUtil.getInstance().post(Constants.orderDetails, params, new okhttp3.Callback() {

			@Override
			public void onResponse(Call call, okhttp3.Response response) throws IOException {
				ToastUtils.cancelLoadingDialog();
				if (!CommonUtil.isEmpty(response)) {
					// OkHttp calls back off the main thread, so only the body is read here;
					// parsing and view updates are handed to handler_num via message 18.
					exitMoneyStr = new String(response.body().bytes(), "utf-8");
					handler_num.sendEmptyMessage(18);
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
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Gallery result: the content URI is resolved to a file path through its "_data" column.
		// The method returns without changes when there is no cursor, no row or a null path.
		if (resultCode == RESULT_OK && requestCode == 1) {
			Uri uri = data.getData();
			if(!TextUtils.isEmpty(uri.getAuthority())) {
				// 查询选择图片
				Cursor cursor = getContentResolver().query(uri, new String[] { "_data" }, null, null, null);
				// 返回 没找到选择图片
				if (null == cursor) {
					return;
				}
				// 光标移动至开头 获取图片路径
				if (!cursor.moveToFirst()) {
					cursor.close();
					return;
				}
				String path = cursor.getString(cursor.getColumnIndex("_data"));
				cursor.close();
				if (path == null) {
					return;
				}
				filePath = path;
				// Hides the add-photo area and shows a Glide preview of the chosen file.
				layoutAd.setVisibility(View.GONE);
				imgSelect.setVisibility(View.VISIBLE);
				Glide.with(this).load(new File(filePath)).into(imgSelect);
			}
		} else if (requestCode == 4 && resultCode != 0) {
			filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath()+"/nbinpic/hello.png";
			layoutAd.setVisibility(View.GONE);
			imgSelect.setVisibility(View.VISIBLE);
			Glide.with(this).load(new File(filePath)).into(imgSelect);
		}
	}
	
	
	/**
	 * Created in a field initializer on the main thread, so its messages run there. Message 17
	 * updates the remark counter, and message 18 parses exitMoneyStr.
	 */
	private Handler handler_num = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 17) {
				// At 500 or more characters only a toast is shown and the counter keeps its last
				// value. Otherwise, for example, 120 characters gives "380/500".
				if (etFadBack.getText().length() >= maxNum) {
					CommonUtil.toast("最多只能输入500个字数", AppliForDrawBackActivity.this);
				} else {
					tvNum.setText((maxNum - etFadBack.getText().length()) + "/" + maxNum);
				}
			}else if(msg.what == 18){
				try {
					JSONObject jsonObject = new JSONObject(exitMoneyStr);
					if (jsonObject.optString("code").equals(Constants.successCode)) {
						// Views are refreshed only when "goods" is an array; each element is
						// parsed into one OrderDetailInfo.
						jsonArray = jsonObject.optJSONArray("goods");
						if (jsonArray != null) {
							orderList.clear();
							for(int i=0;i<jsonArray.length();i++){
								OrderDetailInfo detailInfo = new OrderDetailInfo();
								detailInfo.parseData(jsonArray.optJSONObject(i));
								orderList.add(detailInfo);
							}
							orderAdapter.setList(orderList);
							tvShopName.setText(jsonObject.optJSONObject("order").optString("shop_name"));
							tvTotalMoney.setText("合计：¥" + jsonObject.optJSONObject("order").optString("amount"));
							// Goods count, order amount and shipping fee come from the "order"
							// object; for example, 2 goods, amount 30 and fee 5 give "共2件商品
							// 合计：¥30（含运费¥5）".
							tvShouldTotalMoney.setText("共" + orderList.size() + "件商品 合计：¥" + jsonObject.optJSONObject("order").optString("amount") + "（含运费¥"+ jsonObject.optJSONObject("order").optString("shipping_fee")+"）");
						}
					} else {
						CommonUtil.toast(jsonObject.optString("msg"), AppliForDrawBackActivity.this);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Returning false reports the message as not fully handled by this callback.
			return false;
		}
	});

	
}
