/*
 * Shows the goods, shop name and totals of a single order, then lets the user go on to a refund
 * application for that same order. The order id comes from the "order_id" intent extra.
 * getExitOrderInfo fetches the details once in onCreate. Its OkHttp callback stores the body in
 * exitMoneyStr and sends message 17, and the handler parses that text on the main thread into
 * OrderDetailInfo rows and the summary text views. There is no paging or refresh.
 */
package com.daldanex.ui.activity.shopping;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldanex.R;
import com.daldanex.base.BaseFragmentActivity;
import com.daldanex.ui.activity.shopping.adapter.OrderDeatilAdapter;
import com.daldanex.ui.activity.shopping.http.Constants;
import com.daldanex.ui.activity.shopping.http.HttpUtil;
import com.daldanex.ui.activity.shopping.moudle.OrderDetailInfo;
import com.daldanex.ui.activity.shopping.tools.CommonUtil;
import com.daldanex.ui.activity.shopping.tools.UserService;
import com.daldanex.utils.ToastUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExitMoneySingleActivity extends BaseFragmentActivity implements View.OnClickListener {

    private RelativeLayout layout_back;
    private TextView tvCancelMoney, tvShopName, tvTotalMoney, tvShouldTotalMoney;
    private MyListView orderDetailList;
    private OrderDeatilAdapter orderAdapter;
    /**
     * The list instance is shared with the adapter. It is cleared and refilled on each successful
     * response.
     */
    private List<OrderDetailInfo> orderList;
    private JSONArray jsonArray;
    private UserService user;
    /**
     * Written on the OkHttp thread before message 17 is sent, and read by the handler.
     */
    private String exitMoneyStr;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_exit_single_money_view);
        init();
        CommonUtil.addActivity(this);
    }

    private void init() {
        initView();
        initListener();
        initData();

    }

    private void initView() {
        user = UserService.getInstance(this);
        tvCancelMoney = (TextView) findViewById(R.id.tvCancelMoney);
        layout_back = (RelativeLayout) findViewById(R.id.layout_back);
        orderDetailList = (MyListView) findViewById(R.id.orderDetailList);
        tvShopName = (TextView) findViewById(R.id.tvShopName);
        tvTotalMoney = (TextView) findViewById(R.id.tvTotalMoney);
        tvShouldTotalMoney = (TextView) findViewById(R.id.tvShouldTotalMoney);
        orderList = new ArrayList<>();
        orderAdapter = new OrderDeatilAdapter(this, orderList);
        orderDetailList.setAdapter(orderAdapter);
    }

    private void initListener() {
        layout_back.setOnClickListener(this);
        tvCancelMoney.setOnClickListener(this);
    }

    private void initData() {
        getExitOrderInfo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_back:
                this.finish();
                break;
            case R.id.tvCancelMoney:
                Intent intent = new Intent();
                // Forwards the same "order_id" extra this activity was started with. If that extra
                // is absent, getStringExtra returns null and null is forwarded.
                intent.putExtra("order_id", getIntent().getStringExtra("order_id"));
                intent.setClass(this, AppliForDrawBackActivity.class);
                this.startActivity(intent);
                break;
        }
    }

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 17:
                    System.out.println("获取到的退款详情界面数据是" + exitMoneyStr);
                    try {
                        JSONObject jsonObject = new JSONObject(exitMoneyStr);
                        if (jsonObject.optString("code").equals(Constants.successCode)) {
                            // If "goods" is missing or not an array, neither the rows nor the
                            // summary texts are updated.
                            jsonArray = jsonObject.optJSONArray("goods");
                            if (jsonArray != null) {
                                orderList.clear();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    OrderDetailInfo orderDetailInfo = new OrderDetailInfo();
                                    orderDetailInfo.parseData(jsonArray.optJSONObject(i));
                                    orderList.add(orderDetailInfo);
                                }
                                orderAdapter.setList(orderList);
                                // Shop name, amount and shipping fee all come from the "order"
                                // object next to "goods".
                                tvShopName.setText(jsonObject.optJSONObject("order").optString("shop_name"));
                                tvTotalMoney.setText("合计：" + "¥" + jsonObject.optJSONObject("order").optString("amount"));
                                // The count is the number of entries in "goods". Example: 3
                                // entries, amount "59.00" and shipping_fee "6.00" give "共3件商品
                                // 合计：¥59.00（含运费¥6.00）".
                                tvShouldTotalMoney.setText("共" + orderList.size() + "件商品 合计：" + "¥" + jsonObject.optJSONObject("order").optString("amount")
                                        + "（含运费¥" + jsonObject.optJSONObject("order").optString("shipping_fee") + "）");
                            }
                        } else {
                            CommonUtil.toast(jsonObject.optString("msg"), ExitMoneySingleActivity.this);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Unlike the server-error branch, a parse failure shows a fixed message
                        // instead of the server's msg.
                        CommonUtil.toast("数据解析失败", ExitMoneySingleActivity.this);
                    }
                    break;
            }
            return false;
        }
    });

    private void getExitOrderInfo() {
        FormBody.Builder params = new FormBody.Builder();
        // The order id from the intent is sent as "id" alongside the user id.
        params.add("id", getIntent().getStringExtra("order_id"));
        params.add("userId", user.getUserId());
        // The dialog is always shown here. Each callback cancels it whether the request failed or
        // returned.
        ToastUtils.showLoadingDialog(this);
        HttpUtil.getInstance().post(Constants.orderDetails, params, new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                ToastUtils.cancelLoadingDialog();
                if (!CommonUtil.isEmpty(e)) {
                    Log.e("error", e.toString());
                }
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                ToastUtils.cancelLoadingDialog();
                if (!CommonUtil.isEmpty(response)) {
                    exitMoneyStr = new String(response.body().bytes(), "utf-8");
                    handler.sendEmptyMessage(17);
                }
            }
        });
    }
}
