/*
 * Shows one shopping order, named by the "order_id" and "type" intent extras, and offers the
 * actions that fit its state. onCreate runs initView, initListener and initData in that order, so
 * the views and the empty list exist before the detail request goes out. Each of the three network
 * calls runs its OkHttp callback off the main thread, stores the response text in a field and
 * sends a message code (17 detail, 18 delete, 19 confirm receipt) to a handler made on the main
 * thread. The handler then parses that text and updates the views. The click handler branches on
 * the same type string and on the isExit flag that the detail response sets.
 */
package com.daldanex.ui.activity.shopping;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.daldanex.R;
import com.daldanex.base.BaseFragmentActivity;
import com.daldanex.ui.activity.shopping.adapter.OrderDeatilAdapter;
import com.daldanex.ui.activity.shopping.dialog.SubmitDialog;
import com.daldanex.ui.activity.shopping.http.Constants;
import com.daldanex.ui.activity.shopping.http.HttpUtil;
import com.daldanex.ui.activity.shopping.moudle.OrderDetailInfo;
import com.daldanex.ui.activity.shopping.tools.CommonUtil;
import com.daldanex.ui.activity.shopping.tools.UserService;
import com.daldanex.utils.PermissionUtils;
import com.daldanex.utils.ToastUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields here are written by background callbacks or by the handler and read later by onClick, so
 * their values depend on which responses have arrived.
 */
public class OrderDeatailActivity extends BaseFragmentActivity implements View.OnClickListener {

	private RelativeLayout layout_back, layoutPayType;
	private MyListView orderDetailList;
	private TextView tvEnterShop, tvConnect, tvName, tvMobile, tvAddress,
			tvOrderNum, tvTime, tvPayType, tvSendType, tvShopName, tvShopStatus,
			tvTotalPrice, tvShopNum, tvExitMoney;
	/**
	 * Order state string from the intent; initData and onClick compare it to "1", "0" and "2", and
	 * any other value shows the default layout and makes both action buttons do nothing.
	 */
	private String type;
	private OrderDeatilAdapter orderAdapter;
	private List<String> list;
	private View viewtype;
	private ScrollView scrollView;
	private List<OrderDetailInfo> orderList;
	/**
	 * Goods array from the last detail response, or null when the response has no "goods" array.
	 */
	private JSONArray jsonArray;
	private UserService user;
	/**
	 * Raw response bodies handed from callbacks to the handler; cancelOrderStr is shared by the
	 * delete and confirm calls, and mobile stays null until a detail response sets it from
	 * "shop_phone".
	 */
	private String orderStr, cancelOrderStr, mobile;
	/**
	 * Becomes true only when the order's status is "2", and then turns the main button of a type
	 * "0" order into the refund entry.
	 */
	private boolean isExit = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_order_detail_view);
		init();
	}

	private void init() {
		initView();
		initListener();
		initData();
	}

	private void initView() {
		user=UserService.getInstance(this);
		viewtype = (View) findViewById(R.id.viewtype);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		orderDetailList = (MyListView) findViewById(R.id.orderDetailList);
		layoutPayType = (RelativeLayout) findViewById(R.id.layoutPayType);

		tvEnterShop = (TextView) findViewById(R.id.tvEnterShop);
		tvConnect = (TextView) findViewById(R.id.tvConnect);
		tvExitMoney = (TextView) findViewById(R.id.tvExitMoney);
		tvName = (TextView) findViewById(R.id.tvName);
		tvMobile = (TextView) findViewById(R.id.tvMobile);
		tvAddress = (TextView) findViewById(R.id.tvAddress);
		tvOrderNum = (TextView) findViewById(R.id.tvOrderNum);
		tvTime = (TextView) findViewById(R.id.tvTime);
		tvPayType = (TextView) findViewById(R.id.tvPayType);
		tvSendType = (TextView) findViewById(R.id.tvSendType);
		tvShopName = (TextView) findViewById(R.id.tvShopName);
		tvShopStatus = (TextView) findViewById(R.id.tvShopStatus);
		tvTotalPrice = (TextView) findViewById(R.id.tvTotalPrice);
		tvShopNum = (TextView) findViewById(R.id.tvShopNum);
		orderList=new ArrayList<OrderDetailInfo>();
	}

	private void initListener() {
		layout_back.setOnClickListener(this);
		tvEnterShop.setOnClickListener(this);
		tvConnect.setOnClickListener(this);
		tvExitMoney.setOnClickListener(this);
	}

	private void initData() {
		type = getIntent().getStringExtra("type");
		// 订单状态1为待付款 ，0为待收货 2为已完成
		if (type.equals("1")) {
			viewtype.setVisibility(View.GONE);
			layoutPayType.setVisibility(View.GONE);
			tvExitMoney.setVisibility(View.GONE);
			tvEnterShop.setText("付款");
			tvConnect.setText("删除订单");
		} else if (type.equals("0")) {
			viewtype.setVisibility(View.VISIBLE);
			layoutPayType.setVisibility(View.VISIBLE);
			tvExitMoney.setVisibility(View.VISIBLE);
			tvEnterShop.setText("确认收货");
			tvConnect.setText("联系商家");
		} else if (type.equals("2")) {
			viewtype.setVisibility(View.GONE);
			layoutPayType.setVisibility(View.GONE);
			tvExitMoney.setVisibility(View.GONE);
		}
		list = new ArrayList<>();
		for (int i = 0; i < 10; i++) {
			list.add(i + "");
		}
		// The adapter is given the same list the handler later fills, so rows appear once setList
		// is called after parsing.
		orderAdapter = new OrderDeatilAdapter(this, orderList);
		orderDetailList.setAdapter(orderAdapter);
		// Runs last, after the views, listeners and adapter are ready for the handler to use.
		getOrderDetailInfo();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			finish();
			break;
		case R.id.tvEnterShop:// 付款，确认收货
			// For type "1" the main button opens payment; for type "0" it opens refund when isExit
			// is set and a receipt confirmation dialog otherwise.
			if (type.equals("1")) {
				Intent intent = new Intent();
				intent.putExtra("order_id", getIntent().getStringExtra("order_id"));
				intent.setClass(this, PayOrderActivity.class);
				startActivity(intent);
			} else if (type.equals("0")) {
				if(isExit){
					Intent intent = new Intent();
					intent.putExtra("order_id", getIntent().getStringExtra("order_id"));
					intent.setClass(this, ExitMoneySingleActivity.class);
					startActivity(intent);
				}else{
					// 确认收货 出现弹出框
					SubmitDialog submitDialog = new SubmitDialog(this, "3",getIntent().getStringExtra("order_id"));
					// The dialog's window width is the screen width less CommonUtil.dp2px(60); for
					// example, a 1080 px wide screen and a result of 180 px give a 900 px dialog,
					// centred, with wrap-content height.
					Window dialogWindow = submitDialog.getWindow();
					DisplayMetrics d = new DisplayMetrics();
			        getWindowManager().getDefaultDisplay().getMetrics(d); // 获取屏幕宽、高用
					dialogWindow.setLayout(d.widthPixels-CommonUtil.dp2px(this, 60.0F), LayoutParams.WRAP_CONTENT);
					dialogWindow.setGravity(Gravity.CENTER);
					submitDialog.showDialog();
				}
			}
			break;
		case R.id.tvConnect:// 删除订单 联系商家
			if (type.equals("1")) {
				deleteOrder(getIntent().getStringExtra("order_id"));
			} else if (type.equals("0")) {
				// 联系商家
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+ mobile));
				// Without CALL_PHONE this asks for it and still opens the dialer, which needs no
				// permission.
				if (ActivityCompat.checkSelfPermission(this,
						Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
					PermissionUtils.checkCallPhonePermission(this);
				}
				startActivity(intent);
			}
			break;
			// Refund entry shown for type "0" orders; it starts the same screen with the same
			// order id as the isExit branch above.
			case R.id.tvExitMoney:
				Intent intent = new Intent();
				intent.putExtra("order_id", getIntent().getStringExtra("order_id"));
				intent.setClass(this, ExitMoneySingleActivity.class);
				startActivity(intent);
				break;
		default:
			break;
		}
	}

	/**
	 * Created during construction on the main thread, so its callbacks run there and can touch
	 * views that the network callbacks must not.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			 // Code 17 carries orderStr; on a success code it adds one OrderDetailInfo per goods
			 // entry and fills the header fields, and otherwise it toasts the server's "msg".
			 if(msg.what==17){
				 System.out.println("获取到的订单详情数据是"+orderStr);
				 try {
					JSONObject jsonObject=new JSONObject(orderStr);
					if (jsonObject.optString("code").equals(Constants.successCode)) {
						jsonArray = jsonObject.optJSONArray("goods");
						if (jsonArray != null) {
							for (int i = 0; i < jsonArray.length(); i++) {
								OrderDetailInfo info = new OrderDetailInfo();
								info.parseData(jsonArray.optJSONObject(i));
								orderList.add(info);
							}
							orderAdapter.setList(orderList);
						}
						mobile=jsonObject.optJSONObject("order").optString("shop_phone");
						tvName.setText(jsonObject.optJSONObject("order").optString("consignee"));
						tvMobile.setText(jsonObject.optJSONObject("order").optString("mobile"));
						tvAddress.setText(jsonObject.optJSONObject("order").optString("address"));
						tvOrderNum.setText("订单编号："+jsonObject.optJSONObject("order").optString("order_sn"));
						tvTime.setText("下单时间："+jsonObject.optJSONObject("order").optString("createtime"));
						String sendType=jsonObject.optJSONObject("order").optString("shipping_type");
						// Maps shipping_type "1" to "6" to fixed labels; any other value, an empty
						// string included, shows the express label, so "7" gives "快递".
						tvSendType.setText("配送方式："+(sendType.equals("1")?"揽货物流":sendType.equals("2")?"其他物流"
								:sendType.equals("3")?"自提":sendType.equals("4")?"送货上门":sendType.equals("5")?
								"堂食":sendType.equals("6")?"同城配送":"快递"));
						tvShopName.setText(jsonObject.optJSONObject("order").optString("shop_name"));
						String staus=jsonObject.optJSONObject("order").optString("status");
						// Status "1" to "5" pick fixed labels and anything else shows the refund
						// label; for example, "3" shows that the seller has shipped.
						tvShopStatus.setText(staus.equals("1")?"等待买家付款":staus.equals("2")?"买家已付款":staus.equals("3")?"商家已发货":
							staus.equals("4")?"交易完成":staus.equals("5")?"订单取消":"退款");
						tvTotalPrice.setText("¥"+jsonObject.optJSONObject("order").optString("amount"));
						// Counts goods entries, not quantities, and shows 0 when the response has
						// no goods array.
						tvShopNum.setText("共"+(jsonArray != null ? jsonArray.length() : 0)+"件商品");
						// 根据订单的售后状态进行按钮显示
						if(jsonObject.optJSONObject("order").optString("status").equals("2")){
							isExit=true;
							tvExitMoney.setVisibility(View.GONE);
							// support_status "0" or "4" keeps the button live as a refund entry;
							// "1", "2" and "3" show a read-only label on a transparent background
							// and disable the button.
							if (jsonObject.optJSONObject("order").optString("support_status").equals("0") || jsonObject.optJSONObject("order").optString("support_status").equals("4")) {
								tvEnterShop.setText("退款");
								tvEnterShop.setBackgroundResource(R.drawable.pay_order_back);
								tvEnterShop.setTextColor(getResources().getColor(R.color.red));
								tvEnterShop.setFocusable(true);
								tvEnterShop.setEnabled(true);
							} else if (jsonObject.optJSONObject("order").optString("support_status").equals("1")) {
								tvEnterShop.setText("退款申请中");
								tvEnterShop.setBackgroundColor(getResources().getColor(R.color.transparent));
								tvEnterShop.setTextColor(getResources().getColor(R.color.back_red));
								tvEnterShop.setFocusable(false);
								tvEnterShop.setEnabled(false);
							} else if (jsonObject.optJSONObject("order").optString("support_status").equals("2")) {
								tvEnterShop.setText("同意申请退款");
								tvEnterShop.setBackgroundColor(getResources().getColor(R.color.transparent));
								tvEnterShop.setTextColor(getResources().getColor(R.color.back_red));
								tvEnterShop.setFocusable(false);
								tvEnterShop.setEnabled(false);
							} else if (jsonObject.optJSONObject("order").optString("support_status").equals("3")) {
								tvEnterShop.setText("申请被驳回");
								tvEnterShop.setBackgroundColor(getResources().getColor(R.color.transparent));
								tvEnterShop.setTextColor(getResources().getColor(R.color.back_red));
								tvEnterShop.setFocusable(false);
								tvEnterShop.setEnabled(false);
							}
						}			
					}else {
						CommonUtil.toast(jsonObject.optString("msg"), OrderDeatailActivity.this);
					}
					// Runs whether or not the code matched and scrolls back to the top half a
					// second later, after the list has had time to lay out.
					scrollView.postDelayed(new Runnable() {
						@Override
						public void run() {
							scrollView.fullScroll(ScrollView.FOCUS_UP);
						}
					}, 500);

				} catch (JSONException e) {
					e.printStackTrace();
				}									
			 }else if(msg.what==18){
				 JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(cancelOrderStr);
					System.out.println("获取到的取消订单的参数是"+cancelOrderStr);
					if (jsonObject.optString("code").equals(Constants.successCode)) {
						OrderDeatailActivity.this.finish();
					} else {
						CommonUtil.toast(jsonObject.optString("msg"),OrderDeatailActivity.this);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			 }else if(msg.what==19){
				 JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(cancelOrderStr);
						System.out.println("获取到的确认订单的参数是"+cancelOrderStr);
						if (jsonObject.optString("code").equals(Constants.successCode)) {
							CommonUtil.toast(jsonObject.optString("msg"), OrderDeatailActivity.this);
							OrderDeatailActivity.this.finish();
						} else {
							CommonUtil.toast(jsonObject.optString("msg"),OrderDeatailActivity.this);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
			 }
			// Returning false leaves the message unhandled, so the Handler's own handleMessage
			// still runs after this.
			return false;
		}
	});
	
	/**
	 * Posts the user id and order id to the cancel endpoint behind a loading dialog; the reply
	 * reaches the handler as code 18.
	 */
	private void deleteOrder(String id) {
		FormBody.Builder params = new FormBody.Builder();
		params.add("userId",user.getUserId());
		params.add("id", id);
		ToastUtils.showLoadingDialog(this);
		HttpUtil.getInstance().post(Constants.cancelOrder, params, new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				ToastUtils.cancelLoadingDialog();
				if(!CommonUtil.isEmpty(e))
				Log.e("error",e.toString());
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				ToastUtils.cancelLoadingDialog();
				if(!CommonUtil.isEmpty(response)){
					// The body is read once and decoded as UTF-8, and then stored before the
					// message is sent, so the handler always sees this reply's text.
					cancelOrderStr=new String(response.body().bytes(),"utf-8");
					handler.sendEmptyMessage(18);
				}
			}
		});
	}

	/**
	 * Requests the order named by the "order_id" extra for the current user; a failure only
	 * dismisses the loading dialog and logs, so the screen keeps its initial values.
	 */
	private void getOrderDetailInfo() {
		FormBody.Builder params = new FormBody.Builder();
		params.add("id",getIntent().getStringExtra("order_id"));
		params.add("userId",user.getUserId());
		ToastUtils.showLoadingDialog(this);
		HttpUtil.getInstance().post(Constants.orderDetails, params, new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				ToastUtils.cancelLoadingDialog();
				if(!CommonUtil.isEmpty(e))
				Log.e("error",e.toString());
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				ToastUtils.cancelLoadingDialog();
				if(!CommonUtil.isEmpty(response)){
					orderStr=new String(response.body().bytes(),"utf-8");
					handler.sendEmptyMessage(17);
				}
			}
		});
	}

	/**
	 * Public variant for confirming receipt; it uses a caller-supplied id instead of the intent
	 * extra and its reply arrives as code 19.
	 */
	public void enterOrderInfo(String id) {
		FormBody.Builder params = new FormBody.Builder();
		params.add("userId",user.getUserId());
		params.add("id", id);
		ToastUtils.showLoadingDialog(this);
		HttpUtil.getInstance().post(Constants.confirmDelivery, params, new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				ToastUtils.cancelLoadingDialog();
				if(!CommonUtil.isEmpty(e))
				Log.e("error",e.toString());
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				ToastUtils.cancelLoadingDialog();
				if(!CommonUtil.isEmpty(response)){
					// Writes the same field the delete call uses, so the handler reads whichever
					// of the two replies arrived last.
					cancelOrderStr=new String(response.body().bytes(),"utf-8");
					handler.sendEmptyMessage(19);
				}
			}
		});
	}
}
