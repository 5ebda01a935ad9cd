/*
 * Runs a cart checkout screen. It loads an order preview from Constants.confirmOrder and shows the
 * shops, the default address, the total and the user's balance. The user then picks an address and
 * one of three payment rows, and the settle tap creates the order through Constants.payAli. Both
 * HTTP callbacks run off the UI thread, so each stores the raw body in a field (orderStr or
 * AliStr) and posts a what-code to the main-thread handler, which parses it and updates views or
 * starts the WeChat, Alipay or balance flow. Voucher state is shared with other screens through
 * static Constants strings, which onDestroy clears.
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
import com.daldanex.ui.activity.shopping.adapter.EnterOrderAdapter;
import com.daldanex.ui.activity.shopping.http.Constants;
import com.daldanex.ui.activity.shopping.http.HttpUtil;
import com.daldanex.ui.activity.shopping.moudle.EnterOrderInfo;
import com.daldanex.ui.activity.shopping.tools.CommonUtil;
import com.daldanex.ui.activity.shopping.tools.UserService;
import com.daldanex.utils.ToastUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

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
 * Each click on this screen, whether back, address, payment row or settle, is routed through the
 * single onClick switch below.
 */
public class EnterOrderActivity extends BaseFragmentActivity implements View.OnClickListener {
    private RelativeLayout layout_back;

    /**
     * At settle time each child row is cast to LinearLayout and searched for an etLastWords field,
     * so the adapter's row layout must match that shape.
     */
    private MyListView shopList;//商铺列表
    private EnterOrderAdapter orderAdapter;
    private List<EnterOrderInfo> list;

    private TextView tv_jiesuan, tvName, tvPhone, tvAddress, tvTotalPrice, tvMoney, tvYENo;
    private ImageView imgSelect, imgSelect1, imgSelect3;
    private RelativeLayout layoutSelect, layoutSelect1, layoutSelect3;
    private LinearLayout layoutChoseAddress;
    private UserService user;

    /**
     * Raw confirmOrder response body. It is written on the OkHttp thread and parsed only in the
     * handler's what == 17 branch.
     */
    private String orderStr;
    /**
     * The shopList array from the most recent successful preview response.
     */
    private JSONArray jsonArray;

    /**
     * Both come from the launching intent's extras and are sent unchanged to both server calls.
     */
    private String goods_ids, cart_ids;//商品ids   购物车ids
    /**
     * Stays empty until either the server's default address or an address picked by the user fills
     * it. Settle refuses to proceed while it is empty.
     */
    private String ua_id = "";//地址ua_id
    /**
     * Built by joining values with a comma after each one, so two shops with delivery values d1
     * and d2 give "d1,d2,".
     */
    private String delivery_ways = "";//物流ids
    private String shop_ids = "";//店铺ids
    /**
     * Holds "1", "2" or "3", set by the payment rows or by showBanlanceUI. It is mapped to a
     * server payment code only at settle time.
     */
    private String payType = "";//支付方式

    /**
     * Rebuilt on each settle tap, with "@!@" appended after every row's text. Two rows holding
     * "fast" and nothing give "fast@!@@!@".
     */
    private String remarks = "";//备注信息
    /**
     * Raw create-order response for every payment method, not only Alipay. It is read by handler
     * branches 18, 20 and 23.
     */
    private String AliStr;
    private String banlanceMoney;//用户余额

    private IWXAPI api;//微信支付api

    /**
     * A RESULT_OK under this code reloads the preview so that the chosen vouchers are priced in.
     */
    public static final int REQUEST_CHOSE_VOLUTER_CODE = 2;// 请求码

    /**
     * Request code for ChoseAddressActivity. Its result carries the picked address back to
     * onActivityResult.
     */
    private static int REQUEST_SELECT_RESULT_CODE = 3;// 请求码
    private String voluterStr = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_enter_order_view);
        // The order inside init matters: views must be found before listeners are attached, and
        // initView sets user before initData issues a request that reads it.
        init();
        CommonUtil.addActivity(this);
    }

    /**
     * Calls initView, initListener and initData in that order.
     */
    private void init() {
        initView();
        initListener();
        initData();
    }

    private void initView() {
        // getOrderInfo and payALi read the user and region ids from this instance.
        user = UserService.getInstance(this);

        shopList = (MyListView) findViewById(R.id.shopList);
        layout_back = (RelativeLayout) findViewById(R.id.layout_back);

        layoutChoseAddress = (LinearLayout) findViewById(R.id.layoutChoseAddress);
        tvName = (TextView) findViewById(R.id.tvName);
        tvPhone = (TextView) findViewById(R.id.tvPhone);
        tvAddress = (TextView) findViewById(R.id.tvAddress);

        imgSelect = (ImageView) findViewById(R.id.imgSelect);
        imgSelect1 = (ImageView) findViewById(R.id.imgSelect1);
        layoutSelect = (RelativeLayout) findViewById(R.id.layoutSelect);
        layoutSelect1 = (RelativeLayout) findViewById(R.id.layoutSelect1);

        tvTotalPrice = (TextView) findViewById(R.id.tvTotalPrice);
        tv_jiesuan = (TextView) findViewById(R.id.tv_jiesuan);

        tvMoney = (TextView) findViewById(R.id.tvMoney);
        tvYENo = (TextView) findViewById(R.id.tvYENo);

        imgSelect3 = (ImageView) findViewById(R.id.imgSelect3);
        layoutSelect3 = (RelativeLayout) findViewById(R.id.layoutSelect3);
    }

    private void initData() {
        cart_ids = getIntent().getStringExtra("cart_ids");
        goods_ids = getIntent().getStringExtra("goods_ids");
        // The same list object is shared with the adapter. The handler clears and refills it, then
        // hands it back through setList.
        list = new ArrayList<>();
        orderAdapter = new EnterOrderAdapter(this, list);
        shopList.setAdapter(orderAdapter);
        getOrderInfo();//获取订单数据
    }

    private void initListener() {
        layout_back.setOnClickListener(this);
        layoutChoseAddress.setOnClickListener(this);
        layoutSelect.setOnClickListener(this);
        layoutSelect1.setOnClickListener(this);
        tv_jiesuan.setOnClickListener(this);
        layoutSelect3.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_back:
                finish();
                break;
            case R.id.layoutChoseAddress:
                // Opens the address picker with empty shop_id and delivery_ways extras. The picked
                // address comes back through onActivityResult.
                Intent intent = new Intent();
                intent.putExtra("shop_id", "");
                intent.putExtra("delivery_ways", "");
                intent.setClass(this, ChoseAddressActivity.class);
                startActivityForResult(intent, REQUEST_SELECT_RESULT_CODE);
                break;
            // The three payment rows behave like a radio group: each one sets payType, marks its
            // own image as selected and unmarks the other two.
            case R.id.layoutSelect3:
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
                //判断支付方式
                if (CommonUtil.isEmpty(payType)) {
                    CommonUtil.toast("请选择支付方式", this);
                    return;
                }
                //判断用户是否选择地址
                if (CommonUtil.isEmpty(ua_id)) {
                    CommonUtil.toast("请选择您的收货地址...", this);
                    return;
                }

                //获取随即留言信息
                remarks = "";
                // Walks the list view's child rows and appends each etLastWords text followed by
                // the separator. The order of the remarks follows the order of the rows.
                for (int i = 0; i < shopList.getChildCount(); i++) {
                    LinearLayout layout = (LinearLayout) shopList.getChildAt(i);
                    EditText et = (EditText) layout.findViewById(R.id.etLastWords);
                    remarks = remarks + et.getText() + "@!@";
                }

                try {
                    // Converts the dash-and-comma voucher text into a JSON array. Text that
                    // already starts with "[" is left alone, so repeated taps do not convert it
                    // twice. For example, "12,7,AB-15,9,XY" becomes
                    // [{"shop_id":"12","uv_id":"7","code":"AB"},{"shop_id":"15","uv_id":"9","code":"XY"}].
                    // Each dash segment needs at least three comma-separated parts.
                    if (!CommonUtil.isEmpty(Constants.orderChoseVoluter) && !Constants.orderChoseVoluter.startsWith("[")) {
                        String[] str = Constants.orderChoseVoluter.split("-");
                        JSONArray js = new JSONArray();
                        for (int i = 0; i < str.length; i++) {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("shop_id", str[i].split(",")[0]);
                            jsonObject.put("uv_id", str[i].split(",")[1]);
                            jsonObject.put("code", str[i].split(",")[2]);
                            js.put(i, jsonObject);
                        }
                        // Writes the JSON form back into the shared static, which payALi then
                        // sends as couponInfo.
                        Constants.orderChoseVoluter = js.toString();
                    }
                } catch (JSONException e) {

                }
                //下单&支付
                if (payType.equals("1")) {//微信支付
                    payALi("4");
                } else if (payType.equals("2")) {//支付宝支付
                    payALi("5");
                } else if (payType.equals("3")) {//余额支付
                    payALi("6");
                }

                break;
        }
    }

    /**
     * Posts the preview request, including the region and the current voucher JSON from Constants.
     * Its result is handed to the handler as what == 17.
     */
    private void getOrderInfo() {
        FormBody.Builder params = new FormBody.Builder();
        params.add("from", "cart");
        params.add("userId", user.getUserId());
        params.add("goods_ids", goods_ids);
        params.add("cart_ids", cart_ids);
        params.add("region_id", user.getRegionId());
        params.add("shop_voucher", Constants.orderChoseVoluterJson);
        System.out.println("请求参数" + goods_ids);
        System.out.println("请求参数" + cart_ids);
        System.out.println("请求参数" + user.getUserId());
        System.out.println("请求参数" + user.getRegionId());
        System.out.println("请求参数" + Constants.orderChoseVoluterJson);
        ToastUtils.showLoadingDialog(this);
        HttpUtil.getInstance().post(Constants.confirmOrder, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failure only dismisses the dialog and logs the error. Nothing is posted to the
                // handler, so the list, address and total stay as they were.
                ToastUtils.cancelLoadingDialog();
                if (!CommonUtil.isEmpty(e)) {
                    Log.e("error", e.toString());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ToastUtils.cancelLoadingDialog();
                if (!CommonUtil.isEmpty(response)) {
                    // The whole body is read as UTF-8 into the field before the message is sent,
                    // so the handler parses the response that has just arrived.
                    orderStr = new String(response.body().bytes(), "utf-8");
                    handler.sendEmptyMessage(17);
                }
            }
        });
    }

    /**
     * The handler is created while the activity is being built on the main thread, so
     * handleMessage runs there and can touch views. The what codes are 17 for the preview, 18 for
     * the Alipay order, 19 for the Alipay SDK result, 20 for the WeChat order and 23 for the
     * balance payment result.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 17) {//订单获取成功了...
                System.out.println("获取到的订单数据是" + orderStr);
                try {
                    JSONObject jsonObject = new JSONObject(orderStr);
                    // Any code other than Constants.successCode shows the server's msg as a toast
                    // and changes nothing on screen.
                    if (jsonObject.optString("code").equals(Constants.successCode)) {
                        jsonArray = jsonObject.optJSONArray("shopList");
                        //遍历获取商铺数据和商品数据...
                        if (jsonArray != null) {
                            // The list and both joined strings are reset before rebuilding, so a
                            // reload after choosing vouchers does not append the shops a second
                            // time.
                            list.clear();
                            delivery_ways = "";
                            shop_ids = "";
                            for (int i = 0; i < jsonArray.length(); i++) {
                                EnterOrderInfo info = new EnterOrderInfo();
                                info.parseData(jsonArray.optJSONObject(i));
                                list.add(info);
                                // Both strings keep the same shop order as the list, so the nth
                                // delivery value belongs to the nth shop id.
                                delivery_ways = delivery_ways + jsonArray.optJSONObject(i).optString("delivery") + ",";
                                shop_ids = shop_ids + jsonArray.optJSONObject(i).optString("shop_id") + ",";
                            }
                            orderAdapter.setList(list);
                        }
                        //展示地址...
                        JSONObject jsonObject1 = jsonObject.optJSONObject("userAddress");
                        // Because this runs only while ua_id is empty, a preview reload after
                        // choosing vouchers does not replace an address the user already picked.
                        if (jsonObject1 != null && CommonUtil.isEmpty(ua_id)) {
                            tvName.setText(jsonObject1.optString("consignee"));
                            tvPhone.setText(jsonObject1.optString("mobile"));
                            String s = jsonObject1.optString("province_name") + jsonObject1.optString("city_name")
                                    + jsonObject1.optString("district_name") + jsonObject1.optString("address")
                                    + jsonObject1.optString("building");
                            tvAddress.setText(s);
                            // A server-side default address fills ua_id when none is set. A later pick in
                            // ChoseAddressActivity overrides it in onActivityResult.
                            ua_id = jsonObject1.optString("ua_id");
                        }
                        //展示商品总价
                        tvTotalPrice.setText("¥" + jsonObject.optString("total"));
                        // Balance may be missing. When it is empty, the balance row keeps whatever
                        // visibility it already had.
                        banlanceMoney = jsonObject.optString("balance");
                        //展示余额...
                        if (!CommonUtil.isEmpty(banlanceMoney)) {
                            // Both strings must parse as numbers once their commas are removed
                            // inside showBanlanceUI.
                            showBanlanceUI(banlanceMoney, jsonObject.optString("total"));
                        }
                    } else {
                        CommonUtil.toast(jsonObject.optString("msg"), EnterOrderActivity.this);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (msg.what == 18) {//支付宝支付返回了...
                System.out.println("获取到的阿里回调数据是" + AliStr);

                try {
                    JSONObject jsonObject = new JSONObject(AliStr);
                    if (jsonObject.optString("code").equals(Constants.successCode)) {
                        // The response's sign field carries the whole order string handed to
                        // PayTask.pay.
                        final String payInfo = jsonObject.optString("sign");
                        Runnable payRunnable = new Runnable() {
                            @Override
                            public void run() {
                                PayTask alipay = new PayTask(EnterOrderActivity.this);
                                // pay blocks until the Alipay flow ends. Its raw result string is
                                // then sent back to the main thread as what == 19.
                                String result = alipay.pay(payInfo, true);
                                Message msg = new Message();
                                msg.what = 19;
                                msg.obj = result;
                                handler.sendMessage(msg);
                            }
                        };
                        // 必须异步调用
                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                    } else {
                        CommonUtil.toast(jsonObject.optString("msg"), EnterOrderActivity.this);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (msg.what == 20) {
                try {
                    JSONObject jsonObject = new JSONObject(AliStr);
                    System.out.println("获取到的支付信息是" + AliStr);
                    if (jsonObject.optString("code").equals(Constants.successCode)) {
                        //获取微信支付ID
                        api = WXAPIFactory.createWXAPI(EnterOrderActivity.this, jsonObject.optString("appid"));//获取appid
                        PayReq req = new PayReq();
                        req.appId = jsonObject.optString("appid");
                        req.partnerId = jsonObject.optString("partnerid");//商户号
                        req.prepayId = jsonObject.optString("prepayid");//预支付交易会话ID
                        req.nonceStr = jsonObject.optString("noncestr");//随机字符串
                        req.timeStamp = jsonObject.optString("timestamp");//时间戳
                        req.packageValue = jsonObject.optString("package");//扩展字段 商家根据财付通文档填写的数据和签名
                        req.sign = jsonObject.optString("sign");//商家根据文档填写的数据和签名
                        req.extData = "app data";//扩展字段  用于携带一些自定义数据

                        api.sendReq(req);//调起支付...
                        // Records in shared Constants that a WeChat payment was launched. The
                        // handler has no branch for the WeChat outcome itself.
                        Constants.orderFlag = "1";
                        Toast.makeText(EnterOrderActivity.this, "正在调起支付", Toast.LENGTH_SHORT).show();
                    } else {
                        CommonUtil.toast(jsonObject.optString("msg"), EnterOrderActivity.this);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (msg.what == 19) {//阿里支付返回状态...
                // PayResult splits the SDK's raw result into memo, result and resultStatus, and
                // all three are logged.
                PayResult payResult = new PayResult((String) msg.obj);
                Log.e("TAG", payResult.getMemo());
                String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                Log.e("TAG", resultInfo);
                String resultStatus = payResult.getResultStatus();
                Log.e("TAG", resultStatus);
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    CommonUtil.toast("支付成功", EnterOrderActivity.this);
                    Intent intent = new Intent();
                    intent.putExtra("type", "2");
                    intent.setClass(EnterOrderActivity.this, MyOrderActivity.class);
                    EnterOrderActivity.this.startActivity(intent);
                    // Both branches end with the same two steps, after opening MyOrderActivity
                    // with type "2" on success or type "0" otherwise.
                    Constants.isSwitch = "3";
                    CommonUtil.removeActivity();
                } else {
                    // Status 8000 only changes the toast text. Navigation is the same as for a
                    // failed payment.
                    if (TextUtils.equals(resultStatus, "8000")) {
                        CommonUtil.toast("支付结果确认中", EnterOrderActivity.this);
                    } else {
                        CommonUtil.toast("支付失败", EnterOrderActivity.this);
                    }
                    Intent intent = new Intent();
                    intent.putExtra("type", "0");
                    intent.setClass(EnterOrderActivity.this, MyOrderActivity.class);
                    EnterOrderActivity.this.startActivity(intent);
                    Constants.isSwitch = "3";
                    CommonUtil.removeActivity();
                }
            } else if (msg.what == 23) {
                // Balance payment involves no SDK: the server's code in AliStr alone decides
                // between the success path and the failure path.
                try {
                    JSONObject jsonObject = new JSONObject(AliStr);
                    if (jsonObject.optString("code").equals(Constants.successCode)) {
                        CommonUtil.toast("支付成功", EnterOrderActivity.this);
                        Intent intent = new Intent();
                        intent.putExtra("type", "2");
                        intent.setClass(EnterOrderActivity.this, MyOrderActivity.class);
                        EnterOrderActivity.this.startActivity(intent);
                    } else {
                        CommonUtil.toast("支付失败", EnterOrderActivity.this);
                        Intent intent = new Intent();
                        intent.putExtra("type", "0");
                        intent.setClass(EnterOrderActivity.this, MyOrderActivity.class);
                        EnterOrderActivity.this.startActivity(intent);
                    }
                    Constants.isSwitch = "3";
                    CommonUtil.removeActivity();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            // Returning false also lets the Handler run its own handleMessage after this callback.
            return false;
        }
    });

    //创建订单
    private void payALi(final String payment) {
        FormBody.Builder params = new FormBody.Builder();
        params.add("userId", user.getUserId());//用户id
        params.add("payment", payment);//支付方式
        params.add("from", "cart");//这里传cart
        params.add("ua_id", ua_id);//选择的ua_id
        params.add("cart_ids", cart_ids);//购物车的Ids
        params.add("remarks", remarks);//商品留言
        params.add("delivery_ways", delivery_ways);//物流
        params.add("shop_ids", shop_ids);
        // This is the JSON array produced at settle time, or an empty string when no voucher was
        // chosen.
        params.add("couponInfo", Constants.orderChoseVoluter);

        System.out.println("获取请求的阿里支付参数userId=" + user.getUserId());
        System.out.println("获取请求的阿里支付参数ua_id=" + ua_id);
        System.out.println("获取请求的阿里支付参数cart_ids=" + cart_ids);
        System.out.println("获取请求的阿里支付参数delivery_ways=" + delivery_ways);
        System.out.println("获取请求的阿里支付参数shop_ids=" + shop_ids);
        System.out.println("获取请求的阿里支付参数couponInfo=" + Constants.orderChoseVoluter);
        ToastUtils.showLoadingDialog(this);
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
                // Only codes 4, 5 and 6 post a message. Any other code stores the body and does
                // nothing more.
                ToastUtils.cancelLoadingDialog();
                if (!CommonUtil.isEmpty(response)) {
                    AliStr = new String(response.body().bytes(), "utf-8");
                    if (payment.equals("5")) {//支付宝支付...
                        handler.sendEmptyMessage(18);
                    } else if (payment.equals("4")) {//微信支付...
                        handler.sendEmptyMessage(20);
                    } else if (payment.equals("6")) {//余额支付..
                        handler.sendEmptyMessage(23);
                    }
                }
            }
        });
    }

    /**
     * Removes commas from both amounts and compares them to decide whether the balance payment row
     * is offered. For example, a balance of "1,200.50" and a total of "980" give 1200.5 and 980.0,
     * so the row is shown with "-¥980".
     */
    private void showBanlanceUI(String banlance, String total) {
        //比较优惠后的价格 和账户余额大小...
        if (banlance.contains(",")) {
            banlance = banlance.replaceAll(",", "");
        }
        if (total.contains(",")) {
            total = total.replaceAll(",", "");
        }
        // Double.parseDouble throws NumberFormatException for text that is not numeric.
        Double d = Double.parseDouble(banlance);
        Double d1 = Double.parseDouble(total);
        // An equal balance counts as enough, because only a balance strictly below the total hides
        // the row.
        if (d < d1) {//余额不足显示
            tvMoney.setVisibility(View.GONE);
            tvYENo.setVisibility(View.VISIBLE);
            layoutSelect3.setVisibility(View.GONE);
        } else {
            tvMoney.setVisibility(View.VISIBLE);
            tvYENo.setVisibility(View.GONE);
            layoutSelect3.setVisibility(View.VISIBLE);
            tvMoney.setText("-¥" + total);
            // With enough balance, balance payment is preselected when no method is chosen yet, so
            // tapping settle works without the user choosing a method.
            if (CommonUtil.isEmpty(payType)) {
                imgSelect3.setImageResource(R.drawable.shopping_select);
                payType = "3";
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // For the address result, data must be non-null and hold a "data" bundle carrying name,
        // phone, address and ua_id.
        if (resultCode == RESULT_OK && requestCode == REQUEST_SELECT_RESULT_CODE) {
            Bundle mBundle = data.getBundleExtra("data");
            tvName.setText(mBundle.getString("name"));
            tvPhone.setText(mBundle.getString("phone"));
            tvAddress.setText(mBundle.getString("address"));
            ua_id = mBundle.getString("ua_id");

        } else if (resultCode == RESULT_OK && requestCode == REQUEST_CHOSE_VOLUTER_CODE) {
            // Reloads the preview, which sends Constants.orderChoseVoluterJson as set by the
            // voucher screen.
            getOrderInfo();
        }

    }


    @Override
    protected void onDestroy() {
        // Clearing both voucher statics means the next checkout starts without vouchers carried
        // over from this one.
        super.onDestroy();
        Constants.orderChoseVoluterJson = "";
        Constants.orderChoseVoluter = "";
    }
}
