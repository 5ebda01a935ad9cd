/*
 * Shows the details of one order, named by the "order_id" intent extra, and lets the user pay for
 * it with one of three methods. getOrderInfo and orderPayInfo post forms through OkHttp. Their
 * callbacks run off the main thread, store the raw reply in orderStr or payStr, then post message
 * 17 or 18 to handler, which parses it and updates the views on the thread that built the
 * activity. payType is set by the option taps or preset by showBanlanceUI; it picks both the
 * payment code sent and how message 18 is handled. The Alipay branch runs PayTask on its own
 * thread and reports back through message 19.
 */
package com.daldanex.ui.activity.shopping;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.daldanex.R;
import com.daldanex.base.BaseFragmentActivity;
import com.daldanex.pay.alipay.PayResult;
import com.daldanex.ui.activity.shopping.adapter.PayChildOrderAdapter;
import com.daldanex.ui.activity.shopping.http.Constants;
import com.daldanex.ui.activity.shopping.http.HttpUtil;
import com.daldanex.ui.activity.shopping.moudle.PayChildOrderInfo;
import com.daldanex.ui.activity.shopping.tools.CommonUtil;
import com.daldanex.ui.activity.shopping.tools.UserService;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayOrderActivity extends BaseFragmentActivity implements View.OnClickListener {
	private RelativeLayout layout_back, layoutSelect, layoutSelect1, layoutSelect3;
	private TextView tv_jiesuan, tvMoney, tvYENo;
	private ImageView imgArrow, imgSelect, imgSelect1, imgSelect3;
	private MyListView shopList;
	private TextView tvName, tvPhone, tvAddress, tvShopName, tvSendType, etLastWords, shopMoney, tvYUnFei,
			tvShouldTotalMoney, tvTotalPrice;
	private List<PayChildOrderInfo> childList;
	private PayChildOrderAdapter childAdapter;
	private UserService user;
	/**
	 * Empty until an option is chosen; "1", "2" and "3" mean WeChat, Alipay and balance, and
	 * onClick maps them to the payment codes "4", "5" and "6".
	 */
	private String payType = "";
	private IWXAPI api;
	/**
	 * Raw order-detail reply, written on the OkHttp callback thread just before message 17 is sent
	 * and read only by the handler.
	 */
	private String orderStr;
	/**
	 * Raw payment reply, handed to message 18 the same way as orderStr.
	 */
	private String payStr;

	/**
	 * Balance string from the order reply, kept as received; commas are stripped only inside
	 * showBanlanceUI.
	 */
	private String banlanceMoney;
	/**
	 * Dispatches on msg.what: 17 fills the order views, 18 starts the chosen payment and 19
	 * reports the Alipay outcome; any other value goes straight to the final return.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			if (msg.what == 17) {
				try {
					System.out.println("获取到的订单数据是" + orderStr);
					JSONObject jsonObject = new JSONObject(orderStr);
					// A success reply is expected to carry an "order" object with these fields;
					// optString gives "" for any field that is absent.
					if (jsonObject.optString("code").equals(Constants.successCode)) {
						tvName.setText(jsonObject.optJSONObject("order").optString("consignee"));
						tvPhone.setText(jsonObject.optJSONObject("order").optString("mobile"));
						tvAddress.setText(jsonObject.optJSONObject("order").optString("address"));
						tvShopName.setText(jsonObject.optJSONObject("order").optString("shop_name"));
						tvSendType.setText(jsonObject.optJSONObject("order").optString("delivery_name"));
						etLastWords.setText(jsonObject.optJSONObject("order").optString("remark"));
						shopMoney.setText("¥" + jsonObject.optJSONObject("order").optString("goods_amount"));
						tvYUnFei.setText("¥" + jsonObject.optJSONObject("order").optString("shipping_fee"));
						tvShouldTotalMoney.setText("¥" + jsonObject.optJSONObject("order").optString("amount"));
						tvTotalPrice.setText("¥" + jsonObject.optJSONObject("order").optString("amount"));
						JSONArray jsonArray = jsonObject.optJSONArray("goods");
						// The list is cleared and refilled only when "goods" is present, so a
						// reply without it leaves the earlier rows; childList is the same instance
						// the adapter got in initView.
						if (jsonArray != null) {
							childList.clear();
							for (int i = 0; i < jsonArray.length(); i++) {
								PayChildOrderInfo info = new PayChildOrderInfo();
								info.parseData(jsonArray.optJSONObject(i));
								childList.add(info);
							}
							childAdapter.setList(childList);
						}
						// 余额
						banlanceMoney = jsonObject.optString("balance");
						// The balance row is touched only when a balance comes back, and it is
						// compared against the same amount shown as the total above.
						if (!CommonUtil.isEmpty(banlanceMoney)) {
							showBanlanceUI(banlanceMoney,
									jsonObject.optJSONObject("order").optString("amount"));
						}

					} else {
						CommonUtil.toast(jsonObject.optString("msg"), PayOrderActivity.this);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.what == 18) {
				try {
					JSONObject jsonObject = new JSONObject(payStr);
					if (jsonObject.optString("code").equals(Constants.successCode)) {
						System.out.println("获取到的支付的参数是" + payStr);
						if (payType.equals("1")) {// 微信支付
							// The app id from the reply is used both to create the API and inside
							// the request, so the two always match.
							api = WXAPIFactory.createWXAPI(PayOrderActivity.this,
									jsonObject.optString("appid"));
							PayReq req = new PayReq();
							req.appId = jsonObject.optString("appid");
							req.partnerId = jsonObject.optString("partnerid");
							req.prepayId = jsonObject.optString("prepayid");
							req.nonceStr = jsonObject.optString("noncestr");
							req.timeStamp = jsonObject.optString("timestamp");
							req.packageValue = jsonObject.optString("package");
							req.sign = jsonObject.optString("sign");
							req.extData = "app data";
							api.sendReq(req);
							// sendReq only hands the request over, so this handler never sees the
							// WeChat payment result; the flag is set right after the hand-off.
							Constants.orderFlag = "1";
							Toast.makeText(PayOrderActivity.this, "正在调起支付", Toast.LENGTH_SHORT).show();
						} else if (payType.equals("2")) {// 支付宝支付
							// The whole "sign" value from the reply is passed as the order string
							// to PayTask.pay.
							final String payInfo = jsonObject.optString("sign");
							Runnable payRunnable = new Runnable() {
								@Override
								public void run() {
									// PayTask.pay blocks until the payment flow ends, which is why
									// it runs on a new thread; its result string returns to the
									// handler as message 19.
									PayTask alipay = new PayTask(PayOrderActivity.this);
									String result = alipay.pay(payInfo, true);
									Message msg = new Message();
									msg.what = 19;
									msg.obj = result;
									handler.sendMessage(msg);
								}
							};
							Thread payThread = new Thread(payRunnable);
							payThread.start();

						} else if (payType.equals("3")) {// 余额支付
							if (jsonObject.optString("code").equals(Constants.successCode)) {
								CommonUtil.toast("支付成功", PayOrderActivity.this);
								// A successful balance payment opens the order list with type "2".
								Intent intent = new Intent();
								intent.putExtra("type", "2");
								intent.setClass(PayOrderActivity.this, MyOrderActivity.class);
								startActivity(intent);
							} else {
								CommonUtil.toast("支付失败", PayOrderActivity.this);
								Intent intent = new Intent();
								intent.putExtra("type", "0");
								intent.setClass(PayOrderActivity.this, MyOrderActivity.class);
								startActivity(intent);
							}
							// Sets the shared switch flag and calls CommonUtil.removeActivity
							// after the balance branch, whichever list type was opened.
							Constants.isSwitch = "3";
							CommonUtil.removeActivity();
						}

					} else {
						CommonUtil.toast(jsonObject.optString("msg"), PayOrderActivity.this);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else if (msg.what == 19) {
				// PayResult splits the raw string from PayTask into memo, result and status, and
				// each part is logged before the status check.
				PayResult payResult1 = new PayResult((String) msg.obj);

				String memo = payResult1.getMemo();
				Log.e("TAG", memo);
				String resultInfo = payResult1.getResult();
				Log.e("TAG", resultInfo);
				String resultStatus = payResult1.getResultStatus();
				Log.e("TAG", resultStatus);
				// resultStatus 为“9000”代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					CommonUtil.toast("支付成功", PayOrderActivity.this);

				} else {
					// “8000”代表支付结果还在等待确认
					if (TextUtils.equals(resultStatus, "8000")) {
						CommonUtil.toast("支付结果确认中", PayOrderActivity.this);

					} else {
						CommonUtil.toast("支付失败", PayOrderActivity.this);
					}
				}
			}

			// Returning false lets Handler.handleMessage run as well; the plain Handler built here
			// does nothing there.
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_enter_order_view1);
		init();

	}

	private void init() {
		initView();
		initListener();
		initData();
	}

	private void initView() {
		user = UserService.getInstance(this);
		layout_back = (RelativeLayout) findViewById(R.id.layout_back);

		imgSelect = (ImageView) findViewById(R.id.imgSelect);
		imgSelect1 = (ImageView) findViewById(R.id.imgSelect1);

		layoutSelect = (RelativeLayout) findViewById(R.id.layoutSelect);
		layoutSelect1 = (RelativeLayout) findViewById(R.id.layoutSelect1);
		tv_jiesuan = (TextView) findViewById(R.id.tv_jiesuan);
		imgArrow = (ImageView) findViewById(R.id.imgArrow);
		shopList = (MyListView) findViewById(R.id.shopList);

		tvName = (TextView) findViewById(R.id.tvName);
		tvPhone = (TextView) findViewById(R.id.tvPhone);
		tvAddress = (TextView) findViewById(R.id.tvAddress);
		tvShopName = (TextView) findViewById(R.id.tvShopName);
		tvSendType = (TextView) findViewById(R.id.tvSendType);
		etLastWords = (TextView) findViewById(R.id.etLastWords);
		shopMoney = (TextView) findViewById(R.id.shopMoney);
		tvYUnFei = (TextView) findViewById(R.id.tvYUnFei);
		tvShouldTotalMoney = (TextView) findViewById(R.id.tvShouldTotalMoney);
		tvTotalPrice = (TextView) findViewById(R.id.tvTotalPrice);
		tvMoney = (TextView) findViewById(R.id.tvMoney);
		tvYENo = (TextView) findViewById(R.id.tvYENo);
		imgSelect3 = (ImageView) findViewById(R.id.imgSelect3);
		layoutSelect3 = (RelativeLayout) findViewById(R.id.layoutSelect3);
		childList = new ArrayList<>();
		childAdapter = new PayChildOrderAdapter(this, childList);
		shopList.setAdapter(childAdapter);

	}

	private void initListener() {
		layout_back.setOnClickListener(this);
		layoutSelect.setOnClickListener(this);
		layoutSelect1.setOnClickListener(this);
		tv_jiesuan.setOnClickListener(this);
		layoutSelect3.setOnClickListener(this);
	}

	private void initData() {
		// The order request starts at once, but the views fill only after message 17 arrives.
		imgArrow.setVisibility(View.GONE);
		getOrderInfo();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			finish();
			break;
		case R.id.layoutSelect3:
			// Each option tap sets payType and shows the select icon on its own row and the
			// unselect icon on the other two.
			payType = "3";
			imgSelect1.setImageResource(R.drawable.shopping_unselect);
			imgSelect.setImageResource(R.drawable.shopping_unselect);
			imgSelect3.setImageResource(R.drawable.shopping_select);
			break;
		case R.id.layoutSelect:
			payType = "1";
			imgSelect.setImageResource(R.drawable.shopping_select);
			imgSelect1.setImageResource(R.drawable.shopping_unselect);
			imgSelect3.setImageResource(R.drawable.shopping_unselect);
			break;
		case R.id.layoutSelect1:
			payType = "2";
			imgSelect1.setImageResource(R.drawable.shopping_select);
			imgSelect.setImageResource(R.drawable.shopping_unselect);
			imgSelect3.setImageResource(R.drawable.shopping_unselect);
			break;
		case R.id.tv_jiesuan:
			// Pay is refused with a toast while no option is chosen, which can only happen when
			// showBanlanceUI did not preselect balance.
			if (CommonUtil.isEmpty(payType)) {
				CommonUtil.toast("请选择支付方式", PayOrderActivity.this);
			} else {
				if (payType.equals("1")) {// 微信支付
					orderPayInfo("4");
				} else if (payType.equals("2")) {// 支付宝支付
					orderPayInfo("5");
				} else if (payType.equals("3")) {// 余额支付
					orderPayInfo("6");
				}

			}
			break;
		}
	}

	/**
	 * 获取支付信息
	 *
	 * @param payment
	 */
	private void orderPayInfo(String payment) {
		// Posts the order_id extra as "orderIds", the user id and the payment code to
		// Constants.orderPay.
		FormBody.Builder params = new FormBody.Builder();
		params.add("orderIds", this.getIntent().getStringExtra("order_id"));
		params.add("userId", user.getUserId());
		params.add("payment", payment);

		HttpUtil.getInstance().post(Constants.orderPay, params,
				new okhttp3.Callback() {

			@Override
			public void onFailure(Call call, IOException e) {
				// Failures are only logged: no message is posted, so the screen shows no error.
				if (!CommonUtil.isEmpty(e)) {
					Log.e("error", e.toString());
				}
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				if (!CommonUtil.isEmpty(response)) {
					// The whole body is read as UTF-8 here, off the main thread, before the
					// handler parses it.
					payStr = new String(response.body().bytes(), "utf-8");
					handler.sendEmptyMessage(18);
				}
			}
		});
	}

	/**
	 * 获取订单详情
	 */
	private void getOrderInfo() {
		FormBody.Builder params = new FormBody.Builder();
		// The same order_id extra is sent as "id" for the detail request.
		params.add("id", this.getIntent().getStringExtra("order_id"));
		params.add("userId", user.getUserId());

		HttpUtil.getInstance().post(Constants.orderDetails,
				params, new okhttp3.Callback() {

			@Override
			public void onFailure(Call call, IOException e) {
				if (!CommonUtil.isEmpty(e)) {
					Log.e("error", e.toString());
				}
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				if (!CommonUtil.isEmpty(response)) {
					orderStr = new String(response.body().bytes(), "utf-8");
					handler.sendEmptyMessage(17);
				}

			}
		});
	}

	/**
	 * 根据余额判断要显示的ui
	 */
	private void showBanlanceUI(String banlance, String total) {
		// Commas are removed so that formatted amounts parse; after that, both strings must be
		// valid numbers or parseDouble throws.
		if (banlance.contains(",")) {
			banlance = banlance.replaceAll(",", "");
		}
		if (total.contains(",")) {
			total = total.replaceAll(",", "");
		}
		Double d = Double.parseDouble(banlance);
		Double d1 = Double.parseDouble(total);
		// Example: balance "1,200.50" and total "99.00" become 1200.5 and 99; since 1200.5 is not
		// below 99, the balance row shows "-¥99.00" and is preselected. With balance "50" the row
		// is hidden and tvYENo is shown instead.
		if (d < d1) {
			tvMoney.setVisibility(View.GONE);
			tvYENo.setVisibility(View.VISIBLE);
			layoutSelect3.setVisibility(View.GONE);
		} else {
			tvMoney.setVisibility(View.VISIBLE);
			tvYENo.setVisibility(View.GONE);
			layoutSelect3.setVisibility(View.VISIBLE);
			tvMoney.setText("-¥" + total);
			imgSelect3.setImageResource(R.drawable.shopping_select);
			// Preselecting here lets a user with enough balance press pay without choosing an
			// option.
			payType = "3";
		}
	}
}
