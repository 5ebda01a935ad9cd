/*
 * Shows the cost breakdown for one order. onCreate reads the order id, transport id, distance and
 * total amount from the intent and draws the header right away. LoadOrderFee then requests the
 * itemised costs for that order id. When the reply arrives, initView turns each cost into a row
 * for EstimateFeeInfoAdapter.
 */
package com.daldanex.ui.activity.me;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.daldanex.R;
import com.daldanex.adapter.EstimateFeeInfoAdapter;
import com.daldanex.base.BaseActivity;
import com.daldanex.bean.EstimateFeeInfoBean;
import com.daldanex.bean.OrderCostBean;
import com.daldanex.http.RequestApi;
import com.daldanex.http.SimpleResultListener;
import com.daldanex.utils.Constant;
import com.daldanex.utils.ToastUtils;
import com.daldanex.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能：订单费用明细
 */
public class MyOrderFeeDetailActivity  extends BaseActivity {

    @ViewInject(R.id.iv_close)
    private ImageView iv_close;
    @ViewInject(R.id.lv_estimate_fee)
    private ListView lv_estimate_fee;

    @ViewInject(R.id.tv_distance)
    private TextView tv_distance;
    @ViewInject(R.id.tv_total_estimate)
    private TextView tv_total_estimate;
    @ViewInject(R.id.tv_fee_rules_link)
    private TextView tv_fee_rules_link;
    @ViewInject(R.id.iv_sendway)
    private ImageView iv_sendway;

    private Context mContext;

    /** 费用明细列表 */
    private EstimateFeeInfoAdapter mEstimateFeeInfoAdapter;
    private ArrayList<EstimateFeeInfoBean> mEstimateFeeInfoList;

    private String mStrOrderId;
    private int mIntSendway_id;//推荐交通工具ID
    private int mIntOrderAmount;//费用总计
    private int mIntDistance;//距离
    
    /**
     * Starts as an empty list and is replaced with the server's list when the cost request returns
     * a non-null body.
     */
    private ArrayList<OrderCostBean> mOrderCostsList = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_fee_detail);
        ViewUtils.inject(this);

        mContext = this;
        mStrOrderId = getIntent().getStringExtra("orderid");
        mIntSendway_id = getIntent().getIntExtra("sendway_id", 0);
        String mstrDistance = getIntent().getStringExtra("distance");
        // The distance arrives as a string extra and is parsed here, but the distance view is
        // hidden below, so the value is never displayed.
        mIntDistance = Integer.valueOf(mstrDistance);
        // The amount defaults to 100 when the extra is absent and is shown through Utils.fen2yuan.
        mIntOrderAmount = getIntent().getIntExtra("amount", 100);
        LogUtils.e("orderid =" + mStrOrderId+"sendway_id="+mIntSendway_id);

        //1为电动车，2为小轿车
        if (mIntSendway_id == 0 ) {
            iv_sendway.setImageResource(R.drawable.sendway_nolimite);
        } else if(mIntSendway_id == 1){
            iv_sendway.setVisibility(View.VISIBLE);
            iv_sendway.setImageResource(R.drawable.sendway_diandongche);
        }else if(mIntSendway_id == 2){
            iv_sendway.setVisibility(View.VISIBLE);
            iv_sendway.setImageResource(R.drawable.sendway_xiaojiaoche);
        }
        tv_distance.setVisibility(View.GONE);
        tv_total_estimate.setText(Utils.fen2yuan(mIntOrderAmount));
        LoadOrderFee();
    }
    
    private void LoadOrderFee() {
        Map<String, Object> data = new HashMap<>();
        data.put("order_id", mStrOrderId);
        try {
            RequestApi.postCommon_List(this, Constant.URL.GOODS_ORDER_COSTS, data, new SimpleResultListener<List<OrderCostBean>>() {
                @Override
                public void onSuccess(List<OrderCostBean> obj) {
                    if (obj != null) {
                        // The cast expects the parser to return an ArrayList. A null body leaves
                        // the previous list and the view untouched.
                        mOrderCostsList = (ArrayList<OrderCostBean>) obj;
                        initView();
                    }
                }

                @Override
                public void onSuccess(int code, String msg) {
                    // A code/message reply shows its message as a toast when it is non-empty;
                    // failures and exceptions are silent.
                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtils.showTextToast(mContext, msg);
                    }
                }

                @Override
                public void onFailure(String obj) {
                }

                @Override
                public void onException(String exception) {
                }
            }, new OrderCostBean());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        mEstimateFeeInfoList = new ArrayList<>();
        for (OrderCostBean ordercost : mOrderCostsList) {
            // The row flag is false for positive fees and true for zero or negative ones; for
            // example, fee 0 yields a row flagged true. The row text is the converted amount
            // followed by "元".
            if (ordercost.fee > 0) {
                mEstimateFeeInfoList.add(new EstimateFeeInfoBean(ordercost.title, Utils.fen2yuan(ordercost.fee) + "元", false));
            } else {
                mEstimateFeeInfoList.add(new EstimateFeeInfoBean(ordercost.title, Utils.fen2yuan(ordercost.fee) + "元", true));
            }
        }
        mEstimateFeeInfoAdapter = new EstimateFeeInfoAdapter(this, mEstimateFeeInfoList);
        lv_estimate_fee.setAdapter(mEstimateFeeInfoAdapter);
    }

    @OnClick({R.id.iv_close, R.id.tv_fee_rules_link})
    public void OnClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                finish();
                break;
        }
    }

}
