/*
 * A single-product checkout screen. It reads the quantity, sku ids and goods id from the launching
 * Intent, posts them to the confirm-order endpoint, and fills in the address, shop, goods, fees
 * and totals from the JSON reply. Each network callback stores the raw body in orderStr or AliStr
 * and posts a message code, and the handler parses that body and updates the views. Quantity
 * changes re-price through calcCart; checkout maps the chosen payment type to a payment code for
 * payAli, whose reply then drives Alipay, WeChat or a balance payment. Coupon choices live in
 * static Constants strings that onDestroy clears.
 */
package com.daldanex.ui.activity.shopping;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.daldanex.R;
import com.daldanex.base.BaseFragmentActivity;
import com.daldanex.pay.alipay.PayResult;
import com.daldanex.ui.activity.shopping.http.Constants;
import com.daldanex.ui.activity.shopping.http.HttpUtil;
import com.daldanex.ui.activity.shopping.tools.CommonUtil;
import com.daldanex.ui.activity.shopping.tools.UserService;
import com.daldanex.utils.ToastUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuyNowActivity extends BaseFragmentActivity implements View.OnClickListener {
	private RelativeLayout layout_back;
	private RelativeLayout layout_add, layout_reduce;
	private TextView tv_shop_num;// 购买数量
	/**
	 * When the coupon screen returns RESULT_OK under this code, onActivityResult reloads the whole
	 * order rather than patching the totals.
	 */
	public static final int REQUEST_CHOSE_VOLUTER_CODE = 2;//选择优惠券的请求码
	private LinearLayout layoutChoseAddress;// 选择地址
	private LinearLayout layoutEnterTotal;// 总的费用显示
	private TextView tvName, tvPhone, tvAddress;// 姓名，电话，地址
	private TextView tvShopName, tvGoodsName, tvGoodsType;
	private TextView tvPrivce;
	private ImageView imgShop;
	private TextView tvSendType;// 送货方式
	private TextView shopMoney, tvYUnFei, tvShouldTotalMoney, tvTotalPrice;
	private ImageView imgSelect, imgSelect1;// 选择支付宝和微信
    private RelativeLayout layoutSelect, layoutSelect1;
	private TextView tv_jiesuan;
	private EditText etLastWords;
	private ImageView imgSelect3;
    private RelativeLayout layoutSelect3;
    private TextView tvCouponPrice;//显示优惠券的金额
    private RelativeLayout layoutCoupon;//使用优惠券的布局
	private TextView tvMoney, tvYENo;
	/**
	 * Starts at 1 but is replaced in initData from the "num" extra. The decrement case keeps it at
	 * 1 or more, and increments have no upper limit here.
	 */
	private int shopNum = 1;
	/**
	 * Besides the values noted, "3" means pay from balance and empty means nothing is picked yet.
	 * Checkout turns "1", "2" and "3" into the payment codes "4", "5" and "6".
	 */
	private String payType = ""; // 1 微信 2 支付宝
	private UserService user;
	/**
	 * Id of the delivery address. While it is empty, quantity changes and checkout are refused,
	 * because the re-price and order requests both send it.
	 */
	private String uaId;
	/**
	 * Copied from the first shop in the confirm-order reply. The value "0" tells the coupon click
	 * to open the picker with no current selection.
	 */
	private String use_voucher_value;
	private String shopSsd_ids, goodId;
	/**
	 * Only the value "1" lets the coupon layout open the coupon screen; anything else shows a
	 * toast.
	 */
	private String is_canuse_voucher;
	/**
	 * The first shop's "delivery" value from the order reply. It is forwarded to the address
	 * picker and posted with the order.
	 */
	private String delivery_ways;
	private String shopId;
	/**
	 * The first shop's goods_count. It is refreshed after every re-price and passed to the coupon
	 * screen as goods_count.
	 */
	private String shopCount;
	/**
	 * Balance string from the confirm-order reply. When it is non-empty, each pricing update
	 * compares it against the new total in showBanlanceUI.
	 */
	private String banlanceMoney;
	/**
	 * Request code for the address picker. onActivityResult reads the chosen address only under
	 * this code.
	 */
	private static int REQUEST_SELECT_RESULT_CODE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_buy_now_view);
		init();
		// Registers this screen with CommonUtil; the payment-result branches later call
		// CommonUtil.removeActivity.
		CommonUtil.addActivity(this);
	}

	/**
	 * Views must be bound before listeners are attached to them. initData goes last because its
	 * network reply writes into those views.
	 */
	private void init() {
		initView();
		initListener();
		initData();
	}

	private void initView() {
		// Kept for later requests, since every request posts user.getUserId().
		user = UserService.getInstance(this);
		layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layout_add = (RelativeLayout) findViewById(R.id.layout_add);
		layout_reduce = (RelativeLayout) findViewById(R.id.layout_reduce);
		tv_shop_num = (TextView) findViewById(R.id.tv_shop_num);
		layoutChoseAddress = (LinearLayout) findViewById(R.id.layoutChoseAddress);
		layoutEnterTotal = (LinearLayout) findViewById(R.id.layoutEnterTotal);
		tvName = (TextView) findViewById(R.id.tvName);
		tvPhone = (TextView) findViewById(R.id.tvPhone);
		tvAddress = (TextView) findViewById(R.id.tvAddress);
		tvShopName = (TextView) findViewById(R.id.tvShopName);
		tvGoodsName = (TextView) findViewById(R.id.tvGoodsName);
		tvGoodsType = (TextView) findViewById(R.id.tvGoodsType);
		tvPrivce = (TextView) findViewById(R.id.tvPrivce);
		imgShop = (ImageView) findViewById(R.id.imgShop);
		tvSendType = (TextView) findViewById(R.id.tvSendType);
		shopMoney = (TextView) findViewById(R.id.shopMoney);
		tvYUnFei = (TextView) findViewById(R.id.tvYUnFei);
		tvShouldTotalMoney = (TextView) findViewById(R.id.tvShouldTotalMoney);
		tvTotalPrice = (TextView) findViewById(R.id.tvTotalPrice);
		imgSelect = (ImageView) findViewById(R.id.imgSelect);
		imgSelect1 = (ImageView) findViewById(R.id.imgSelect1);
        layoutSelect = (RelativeLayout) findViewById(R.id.layoutSelect);
        layoutSelect1 = (RelativeLayout) findViewById(R.id.layoutSelect1);
		tv_jiesuan = (TextView) findViewById(R.id.tv_jiesuan);
		etLastWords = (EditText) findViewById(R.id.etLastWords);
        layoutCoupon = (RelativeLayout) findViewById(R.id.layoutCoupon);
        tvCouponPrice = (TextView) findViewById(R.id.tvCouponPrice);
		tvMoney = (TextView) findViewById(R.id.tvMoney);
		tvYENo = (TextView) findViewById(R.id.tvYENo);
		imgSelect3 = (ImageView) findViewById(R.id.imgSelect3);
        layoutSelect3 = (RelativeLayout) findViewById(R.id.layoutSelect3);
	}

	private void initListener() {
		layout_back.setOnClickListener(this);
		layout_add.setOnClickListener(this);
		layout_reduce.setOnClickListener(this);
		layoutChoseAddress.setOnClickListener(this);
		layoutSelect.setOnClickListener(this);
		layoutSelect1.setOnClickListener(this);
		tv_jiesuan.setOnClickListener(this);
        layoutCoupon.setOnClickListener(this);
		layoutSelect3.setOnClickListener(this);
	}

	private void initData() {
		// Integer.parseInt throws if the "num" extra is missing or not numeric, so the launching
		// Intent must always carry it.
		shopNum = Integer.parseInt(getIntent().getStringExtra("num"));
		shopSsd_ids = getIntent().getStringExtra("ssd_id");
		goodId = getIntent().getStringExtra("goods_id");
		System.out.println("获取到的一些商品请求参数是" + shopNum);
		System.out.println("获取到的一些商品请求参数是" + shopSsd_ids);
		System.out.println("获取到的一些商品请求参数是" + goodId);
		getOrderInfo();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			this.finish();
			break;
		case R.id.layoutChoseAddress:
			Intent intent = new Intent();
			// delivery_ways is still null until the first order reply arrives. In that case, or
			// when it is "0", the picker gets empty delivery and shop filters. Otherwise it gets
			// the shop_id from the launching Intent, not the shopId parsed from the server.
			if(delivery_ways == null || delivery_ways.equals("0")){
				intent.putExtra("delivery_ways", "");
				intent.putExtra("shop_id", "");
			}else{
				intent.putExtra("delivery_ways", delivery_ways);
				intent.putExtra("shop_id",getIntent().getStringExtra("shop_id"));
			}
			intent.setClass(this, ChoseAddressActivity.class);
			startActivityForResult(intent, REQUEST_SELECT_RESULT_CODE);
			break;
		case R.id.layout_reduce:
			// Quantity controls need an address because the 0x11 message re-prices with ua_id.
			if(CommonUtil.isEmpty(uaId)){
				CommonUtil.toast("请先选择您的收货地址", this);
				break;
			}
			// The counter is clamped at 1, but whether to re-price is decided by the number
			// currently displayed. For example, with "1" displayed, shopNum goes 1 → 0 → 1 and a
			// toast appears with no request. With "3" displayed, shopNum goes to 2 and 0x11
			// re-prices and shows 2.
			shopNum--;
			if (shopNum == 0) {
				shopNum = 1;
			}
			if (Integer.parseInt(tv_shop_num.getText().toString()) > 1) {
				handler.sendEmptyMessage(0x11);
			} else {
				ToastUtils.showTextToast(this, "不能在减了");
			}
			break;
		case R.id.layout_add:
			if(CommonUtil.isEmpty(uaId)){
				CommonUtil.toast("请先选择您的收货地址", this);
				break;
			}
			shopNum++;
			// Each tap posts one 0x11 message, which starts one calcCart request.
			handler.sendEmptyMessage(0x11);
			break;
		case R.id.layoutCoupon:
			// Opens the coupon screen with the shop's goods total and the current system voucher
			// string, so that screen can show what is already applied.
			if("1".equals(is_canuse_voucher)){
				Intent intents = new Intent();
				intents.putExtra("goods_count", shopCount);
				intents.putExtra("use_vouchers",Constants.orderChoseVoluterJson);
				intents.putExtra("shop_id", shopId);
				if(use_voucher_value.equals("0")){
					intents.putExtra("comparisionType", "");
				}else{
					//说明选择好了优惠卷
					String compariStr ="";
					//系统选择的优惠卷jSONID
					String[] jsonVouchers = Constants.orderChoseVoluterJson.split("-");
					//用户选择的优惠卷ID
					String[] voulterList = Constants.orderChoseVoluter.split("-");
					String code = "";
					for(int index =0;index < jsonVouchers.length ;index++){
						String[] lists = jsonVouchers[index].split(",");
						String[] voul = voulterList[index].split(",");
						for(int x=0;x < lists.length ;x++){
							if(lists[0].equals(shopId)){
								compariStr = lists[0]+","+lists[1]+"-";
								code = voul[2];
							}
						}
					}
					//优惠卷的码
					intents.putExtra("code", code);
					intents.putExtra("comparisionType",compariStr);
				}
				intents.setClass(this, ChoseCouponActivity.class);
				startActivityForResult(intents, REQUEST_CHOSE_VOLUTER_CODE);
			}else{
				CommonUtil.toast("该商家目前不支持使用优惠券", this);
			}
			break;
		// The three payment rows act as one radio group: each case sets its own payType, marks its
		// own image and clears the other two.
		case R.id.layoutSelect3:
			payType = "3";// 1 微信 2 支付宝
			imgSelect1.setImageResource(R.drawable.shopping_unselect);
			imgSelect.setImageResource(R.drawable.shopping_unselect);
			imgSelect3.setImageResource(R.drawable.shopping_select);
			break;
		case R.id.layoutSelect://微信
			payType = "1";// 1 微信 2 支付宝
			imgSelect.setImageResource(R.drawable.shopping_select);
			imgSelect1.setImageResource(R.drawable.shopping_unselect);
			imgSelect3.setImageResource(R.drawable.shopping_unselect);
			break;
		case R.id.layoutSelect1://支付宝
			payType = "2";// 1 微信 2 支付宝
			imgSelect1.setImageResource(R.drawable.shopping_select);
			imgSelect.setImageResource(R.drawable.shopping_unselect);
			imgSelect3.setImageResource(R.drawable.shopping_unselect);
			break;
		case R.id.tv_jiesuan:
			// Checkout requires both a payment method and an address; each missing one stops the
			// tap with a toast.
			if (CommonUtil.isEmpty(payType)) {
				CommonUtil.toast("请选择支付方式", this);
				break;
			}
			if (CommonUtil.isEmpty(uaId)) {
				CommonUtil.toast("请选择您的收货地址...", this);
				break;
			}
			//重构用户选择的商家优惠卷
			try{
				// Rewrites the delimited user coupon string into a JSON array before it is posted
				// as couponInfo. For example, "12,7,A" becomes
				// [{"shop_id":"12","uv_id":"7","code":"A"}]. A string that already starts with "["
				// was converted by an earlier tap and is left alone. If JSONException is thrown,
				// the string keeps its old form.
				if(!CommonUtil.isEmpty(Constants.orderChoseVoluter) && !Constants.orderChoseVoluter.startsWith("[")){
					String[] litst = Constants.orderChoseVoluter.split("-");
					JSONArray js = new JSONArray();
					for(int index=0;index < litst.length;index ++){
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("shop_id",litst[index].split(",")[0]);
						jsonObject.put("uv_id",litst[index].split(",")[1]);
						jsonObject.put("code",litst[index].split(",")[2]);
						js.put(index, jsonObject);
					}
					Constants.orderChoseVoluter = js.toString();
				}
			}catch(JSONException js){
			}
			// Payment codes sent to the server: WeChat "4", Alipay "5", balance "6". Any other
			// payType sends nothing.
			if (payType.equals("1")) {
				payALi("4");
			} else if (payType.equals("2")) {
				payALi("5");
			}else if(payType.equals("3")){
				payALi("6");
			}
			break;
		default:
			break;
		}
	}

	// 提交订单并发起支付
	private void payALi(final String payment) {
		// Submits the order with the chosen payment code. The server reply holds the data the
		// matching payment branch needs.
		FormBody.Builder params = new FormBody.Builder();
		params.add("userId", user.getUserId());
		params.add("payment", payment);
		params.add("from", "details");
		params.add("ua_id", uaId);
		params.add("goods_ids",goodId);
		params.add("nums",""+shopNum+"");
		params.add("remarks", etLastWords.getText().toString());
		params.add("delivery_ways", delivery_ways);
		params.add("couponInfo",Constants.orderChoseVoluter);
		params.add("ssd_ids",shopSsd_ids);
		System.out.println("获取请求的阿里支付参数userId="+user.getUserId());
		System.out.println("获取请求的阿里支付参数ua_id="+uaId);
		System.out.println("获取请求的阿里支付参数delivery_ways="+delivery_ways);
		System.out.println("获取请求的阿里支付参数couponInfo="+Constants.orderChoseVoluter);
		ToastUtils.showLoadingDialog(this);
		// On failure the loading dialog is hidden and the error logged, with no message to the
		// user. On success the body is stored in AliStr, and the payment code picks the handler
		// branch: "5" → 0x14 Alipay, "4" → 0x15 WeChat, "6" → 0x17 balance.
		HttpUtil.getInstance().post(Constants.payAli, params, new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				ToastUtils.cancelLoadingDialog();
				if (!CommonUtil.isEmpty(e)) {
					Log.e("error", e.toString());
				}
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				ToastUtils.cancelLoadingDialog();
				if (!CommonUtil.isEmpty(response)) {
					AliStr = new String(response.body().bytes(),"utf-8");
					if (payment.equals("5")) {
						handler.sendEmptyMessage(0x14);
					} else if (payment.equals("4")) {
						handler.sendEmptyMessage(0x15);
					}else if(payment.equals("6")){
						handler.sendEmptyMessage(0x17);
					}
				}
			}
		});

	}

	/**
	 * Message codes: 0x11 quantity changed, 0x12 order reply, 0x13 re-price reply, 0x14 Alipay
	 * order, 0x15 WeChat order, 0x16 Alipay result, 0x17 balance result. Bodies come through the
	 * orderStr and AliStr fields, not through msg.obj; only 0x16 uses msg.obj.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 0x11) {
				if(CommonUtil.isEmpty(uaId)){
					CommonUtil.toast("请先选择您的收货地址", BuyNowActivity.this);
				}else{
					// The new count is shown at once; the prices change only when the 0x13 reply
					// arrives.
					updatePrice();
					tv_shop_num.setText(""+shopNum+"");
				}
			} else if (msg.what == 0x12) {
				System.out.println("获取到的订单数据是" + orderStr);
				try {
					JSONObject jsonObject = new JSONObject(orderStr);
					if (jsonObject.optString("code").equals(Constants.successCode)) {
						JSONObject jsonObject2 = jsonObject.optJSONObject("userAddress");
						// A picked address stays; the server's default fills only an empty one.
						if (!CommonUtil.isEmpty(jsonObject2) && CommonUtil.isEmpty(uaId)) {
							tvName.setText(jsonObject2.optString("consignee"));
							tvPhone.setText(jsonObject2.optString("mobile"));
							tvAddress.setText(jsonObject2.optString("province_name") + jsonObject2.optString("city_name")
											+ jsonObject2.optString("district_name"));
							uaId = jsonObject2.optString("ua_id");
						}else if(CommonUtil.isEmpty(uaId)){
							tvName.setText("");
							tvPhone.setText("");
							tvAddress.setText("");
							uaId = "";
						}
						// Only the first shop and its first goods entry are read. A missing or
						// empty shop list, or an empty goods list, hides the totals layout.
						JSONArray jsonArray = jsonObject.optJSONArray("shopList");
						if (jsonArray != null && jsonArray.length() != 0) {	//判断商铺列表是否为空
							//商铺ID
							shopId = jsonArray.optJSONObject(0).optString("shop_id");
							//商铺的总额
							shopCount = jsonArray.optJSONObject(0).optString("goods_count");
							is_canuse_voucher = jsonArray.optJSONObject(0).optString("is_canuse_voucher");
							//是否选中了优惠卷
							use_voucher_value = jsonArray.optJSONObject(0).optString("use_voucher_value");
							//配送方式
							tvSendType.setText(jsonArray.optJSONObject(0).optString("delivery_name"));
							// Refreshed on every order reload, so a reload after a coupon change
							// also updates the delivery value sent with the order.
							delivery_ways = jsonArray.optJSONObject(0).optString("delivery");
							//商家的总额费用
							shopMoney.setText("¥" + jsonArray.optJSONObject(0).optString("goods_count"));
							tvYUnFei.setText("¥" + jsonArray.optJSONObject(0).optString("shipping_fee_count"));
							tvShouldTotalMoney.setText("¥" + jsonArray.optJSONObject(0).optString("money_count"));
							//用户显示的优惠券字段
							tvCouponPrice.setText("¥" + jsonArray.optJSONObject(0).optString("use_voucher_value"));
							//商铺内的物品数组
							JSONArray jsonArray2 = jsonArray.optJSONObject(0).optJSONArray("goods_list");
							if (jsonArray2 != null && jsonArray2.length() != 0) {
								JSONObject jsonObject3 = jsonArray2.optJSONObject(0);
								//对商品列表进行解析
								if (jsonObject3 != null) {
									//商铺名称
									tvShopName.setText(jsonObject3.optString("shop_name"));
									//商品名称
									tvGoodsName.setText(jsonObject3.optString("goods_name"));
									//商品属性材质
									tvGoodsType.setText(jsonObject3.optString("sku_text"));
									//商品的价格
									tvPrivce.setText("¥" + jsonObject3.optString("price"));
									CommonUtil.displayImg(BuyNowActivity.this, jsonObject3.optString("goods_img"), imgShop, false);
									tv_shop_num.setText(jsonObject3.optString("goods_number"));
								}
								layoutEnterTotal.setVisibility(View.VISIBLE);
							} else {
								layoutEnterTotal.setVisibility(View.GONE);
							}
						} else {
							layoutEnterTotal.setVisibility(View.GONE);
						}
						// The top-level total is used here for the balance check. The 0x13 branch
						// uses the shop's money_count instead.
						tvTotalPrice.setText("¥" + jsonObject.optString("total"));
						banlanceMoney = jsonObject.optString("balance");
						if(!CommonUtil.isEmpty(banlanceMoney)){
							showBanlanceUI(banlanceMoney, jsonObject.optString("total"));
						}
					} else {
						CommonUtil.toast(jsonObject.optString("msg"), BuyNowActivity.this);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if (msg.what == 0x13) {
				System.out.println("获取到的价格变化的数据是" + orderStr);
				try {
					JSONObject jsonObject = new JSONObject(orderStr);
					if (jsonObject.optString("code").equals(Constants.successCode)) {
						// A re-price reply updates only the money fields and shopCount. Both the
						// order total and the payable amount show the first shop's money_count.
						JSONArray jsonArray = jsonObject.optJSONArray("shopList");
						if (jsonArray != null) {
							shopMoney.setText("¥" + jsonArray.optJSONObject(0).optString("goods_count"));
							tvYUnFei.setText("¥"+ jsonArray.optJSONObject(0).optString("shipping_fee_count"));
							tvTotalPrice.setText("¥"+ jsonArray.optJSONObject(0).optString("money_count"));
							tvShouldTotalMoney.setText("¥"+ jsonArray.optJSONObject(0).optString("money_count"));
							shopCount = jsonArray.optJSONObject(0).optString("goods_count");
                        	if(!CommonUtil.isEmpty(banlanceMoney)){
                            	showBanlanceUI(banlanceMoney, jsonArray.optJSONObject(0).optString("money_count"));
                        	}
						}
					} else {
						CommonUtil.toast(jsonObject.optString("msg"),BuyNowActivity.this);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.what == 0x14) {
				System.out.println("获取到的阿里回调数据是" + AliStr);
				try {
					JSONObject jsonObject = new JSONObject(AliStr);
					if (jsonObject.optString("code").equals(Constants.successCode)) {
						// The "sign" field carries the whole order string for Alipay. PayTask.pay
						// blocks until the user finishes, so it runs on a new thread and posts its
						// raw result string back as 0x16 in msg.obj.
						final String payInfo = jsonObject.optString("sign");
						Runnable payRunnable = new Runnable() {

							@Override
							public void run() {
								PayTask alipay = new PayTask(BuyNowActivity.this);
								String result = alipay.pay(payInfo, true);
								Message msg = new Message();
								msg.what = 0x16;
								msg.obj = result;
								handler.sendMessage(msg);
							}
						};
						Thread payThread = new Thread(payRunnable);
						payThread.start();
					} else {
						CommonUtil.toast(jsonObject.optString("msg"),BuyNowActivity.this);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.what == 0x15) {
				try {
					JSONObject jsonObject = new JSONObject(AliStr);
					if (jsonObject.optString("code").equals(Constants.successCode)) {
						// The WeChat API is created with the appid from the reply, and the PayReq
						// is filled field by field from the same reply. Unlike the other branches,
						// this one does not open the orders screen; it only sets
						// Constants.orderFlag to "1" after sending.
						api = WXAPIFactory.createWXAPI(BuyNowActivity.this,jsonObject.optString("appid"));
						PayReq req = new PayReq();
						req.appId = jsonObject.optString("appid");
						req.partnerId = jsonObject.optString("partnerid");
						req.prepayId = jsonObject.optString("prepayid");
						req.nonceStr = jsonObject.optString("noncestr");
						req.timeStamp = jsonObject.optString("timestamp");
						req.packageValue = jsonObject.optString("package");
						req.sign = jsonObject.optString("sign");
						req.extData = "app data"; // optional
						api.sendReq(req);
						Constants.orderFlag = "1";
						Toast.makeText(BuyNowActivity.this, "正在调起支付",Toast.LENGTH_SHORT).show();
					} else {
						CommonUtil.toast(jsonObject.optString("msg"),BuyNowActivity.this);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.what == 0x16) {
				// Every outcome opens MyOrderActivity, sets Constants.isSwitch to "3" and calls
				// CommonUtil.removeActivity. The "type" extra is "2" for status "9000" and "0" for
				// everything else, including the pending "8000".
				PayResult payResult = new PayResult((String) msg.obj);

				/**
				 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
				 */
				Log.e("TAG", payResult.getMemo());
				String resultInfo = payResult.getResult();// 同步返回需要验签的信息
				Log.e("TAG", resultInfo);
				String resultStatus = payResult.getResultStatus();
				Log.e("TAG", resultStatus);
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					// 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
					CommonUtil.toast("支付成功", BuyNowActivity.this);
					Intent intent = new Intent();
					intent.putExtra("type", "2");
					intent.setClass(BuyNowActivity.this, MyOrderActivity.class);
					startActivity(intent);
					Constants.isSwitch = "3";
					CommonUtil.removeActivity();
				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, "8000")) {
						CommonUtil.toast("支付结果确认中", BuyNowActivity.this);
					} else {
						CommonUtil.toast("支付失败", BuyNowActivity.this);
					}
					Intent intent = new Intent();
					intent.putExtra("type", "0");
					intent.setClass(BuyNowActivity.this, MyOrderActivity.class);
					startActivity(intent);
					Constants.isSwitch = "3";
					CommonUtil.removeActivity();
				}
			} else if (msg.what == 0x17) {
				System.out.println("获取到的阿里回调数据是" + AliStr);
				try {
					JSONObject jsonObject = new JSONObject(AliStr);
					if (jsonObject.optString("code").equals(Constants.successCode)) {
						CommonUtil.toast("支付成功", BuyNowActivity.this);
						Intent intent = new Intent();
						intent.putExtra("type", "2");
						intent.setClass(BuyNowActivity.this, MyOrderActivity.class);
						startActivity(intent);
					} else {
						CommonUtil.toast("支付失败", BuyNowActivity.this);
						Intent intent = new Intent();
						intent.putExtra("type", "0");
						intent.setClass(BuyNowActivity.this, MyOrderActivity.class);
						startActivity(intent);
					}
					Constants.isSwitch = "3";
					CommonUtil.removeActivity();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return false;
		}
	});

	private IWXAPI api;
	/**
	 * Shared by the 0x12 and 0x13 replies; each handler branch reads whichever body was stored
	 * last.
	 */
	private String orderStr;
	/**
	 * Holds the raw payAli reply for the 0x14, 0x15 and 0x17 branches.
	 */
	private String AliStr;

	// 获取数据
	private void getOrderInfo() {
		// Loads the order preview; it is called at start and again after a coupon is chosen. It
		// sends the current Constants.orderChoseVoluterJson as shop_voucher and no ua_id, so the
		// reply can carry a default address that 0x12 applies only when none is picked.
		FormBody.Builder params = new FormBody.Builder();
		params.add("from", "details");
		params.add("userId", user.getUserId());
		params.add("goods_ids",  goodId);
		params.add("nums", ""+shopNum+"");
		params.add("ssd_ids",shopSsd_ids);
		params.add("shop_voucher",Constants.orderChoseVoluterJson);
		params.add("delivery",getIntent().getStringExtra("delievery"));
		System.out.println("获取到的一些商品请求参数是"+user.getUserId());
		System.out.println("获取到的一些商品请求参数是"+goodId);
		System.out.println("获取到的一些商品请求参数是"+shopNum);
		System.out.println("获取到的一些商品请求参数是"+shopSsd_ids);
		System.out.println("获取到的一些商品请求参数是"+getIntent().getStringExtra("delievery"));
		ToastUtils.showLoadingDialog(this);
		HttpUtil.getInstance().post(Constants.confirmOrder, params, new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				ToastUtils.cancelLoadingDialog();
				if (!CommonUtil.isEmpty(e)) {
					Log.e("error", e.toString());
				}
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				ToastUtils.cancelLoadingDialog();
				if (!CommonUtil.isEmpty(response)) {
					orderStr = new String(response.body().bytes(),"utf-8");
					handler.sendEmptyMessage(0x12);
				}
			}
		});
	}

	// 根据收货地址获取数据
	private void updatePrice() {
		// Re-prices for the current quantity and address through calcCart, with the reply handled
		// by 0x13. Its field names differ from the order request: "goods_id" and "goods_numbers"
		// instead of "goods_ids" and "nums".
		FormBody.Builder params = new FormBody.Builder();
		params.add("ua_id", uaId);
		params.add("userId", user.getUserId());
		params.add("goods_id", goodId);
		params.add("goods_numbers", ""+shopNum+"");
		params.add("ssd_ids",shopSsd_ids);
		params.add("shop_voucher",Constants.orderChoseVoluterJson);
		System.out.println("获取到的价格变化的数据是"+uaId);
		System.out.println("获取到的价格变化的数据是"+user.getUserId());
		System.out.println("获取到的价格变化的数据是"+goodId);
		System.out.println("获取到的价格变化的数据是"+shopNum);
		System.out.println("获取到的价格变化的数据是"+shopSsd_ids);
		ToastUtils.showLoadingDialog(this);
		HttpUtil.getInstance().post(Constants.calcCart, params, new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				ToastUtils.cancelLoadingDialog();
				if (!CommonUtil.isEmpty(e)) {
					Log.e("error", e.toString());
				}
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				ToastUtils.cancelLoadingDialog();
				if (!CommonUtil.isEmpty(response)) {
					orderStr = new String(response.body().bytes(),"utf-8");
					handler.sendEmptyMessage(0x13);
				}
			}
		});
	}

	/**
	 * 根据余额显示UI
	 * @param banlance 账户里剩下的余额
	 * @param total 该笔订单需要支付的总额
	 */
	private void showBanlanceUI(String banlance,String total) {
		// Thousands separators are removed before parsing. Double.parseDouble throws on any other
		// non-numeric text, and callers pass the balance only when it is non-empty.
		if(banlance.contains(",")){
			banlance = banlance.replaceAll(",","");
		}
		if(total.contains(",")){
			total = total.replaceAll(",","");
		}
		// Example: balance "1,250.00" and total "300" give 1250.0 against 300.0. The balance row
		// is shown with "-¥300", and payType becomes "3" if nothing was chosen yet.
		Double d = Double.parseDouble(banlance); 
		Double d1 = Double.parseDouble(total);
        // If the balance covers the total, with equal amounts counting as enough, the balance
        // option is shown and preselected as payType "3" when no method is chosen yet. Otherwise
        // that option is hidden and no longer selected.
        if(d < d1){
        	if("3".equals(payType)){
        		payType = "";
        	}
        	tvMoney.setVisibility(View.GONE);
        	tvYENo.setVisibility(View.VISIBLE);
            layoutSelect3.setVisibility(View.GONE);
        }else{
        	tvMoney.setVisibility(View.VISIBLE);
        	tvYENo.setVisibility(View.GONE);
            layoutSelect3.setVisibility(View.VISIBLE);
        	tvMoney.setText("-¥"+total);
        	if(CommonUtil.isEmpty(payType)){
        		imgSelect3.setImageResource(R.drawable.shopping_select);
        		payType = "3";
        	}
        }
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Picking an address only records it and updates the labels; the prices are recalculated
		// with the new uaId on the next quantity change.
		if (resultCode == RESULT_OK && requestCode == REQUEST_SELECT_RESULT_CODE) {
			Bundle mBundle = data.getBundleExtra("data");
			tvName.setText(mBundle.getString("name"));
			tvPhone.setText(mBundle.getString("phone"));
			tvAddress.setText(mBundle.getString("address"));
			uaId = mBundle.getString("ua_id");
		}else if (resultCode == RESULT_OK && requestCode == REQUEST_CHOSE_VOLUTER_CODE) {
			//更新用户选择的优惠卷
			getOrderInfo();//重新获取订单信息
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// These coupon strings are static and outlive the screen. Clearing them keeps the next
		// checkout from sending the previous selection.
		Constants.orderChoseVoluterJson = "";
		Constants.orderChoseVoluter = "";
	}
}
