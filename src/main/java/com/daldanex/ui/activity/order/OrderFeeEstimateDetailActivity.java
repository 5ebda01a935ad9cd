/*
 * Shows the cost breakdown of an order estimate that arrives in the launching intent, together
 * with an optional goods price. onCreate reads both extras and then initView, which uses them to
 * set the delivery-mode icon, the distance text and the grand total, and fills the fee list
 * through EstimateFeeInfoAdapter. Tapping close ends the screen; tapping the rules link opens
 * WebActivity with a rule page chosen by the estimate's rule_id.
 */
package com.daldanex.ui.activity.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.daldanex.bean.AdditionalFeeBean;
import com.daldanex.bean.EstimateFeeInfoBean;
import com.daldanex.bean.OrderFeeEstimate;
import com.daldanex.ui.activity.me.WebActivity;
import com.daldanex.utils.Constant;
import com.daldanex.utils.Utils;

import java.util.ArrayList;

/**
 * 费用预估详情
 */
public class OrderFeeEstimateDetailActivity extends BaseActivity {
    @ViewInject(R.id.iv_close)
    private ImageView iv_close;

    @ViewInject(R.id.tv_total_estimate)
    private TextView tv_total_estimate;

    @ViewInject(R.id.iv_sendway)
    private ImageView iv_sendway;

    @ViewInject(R.id.tv_distance)
    private TextView tv_distance;

    @ViewInject(R.id.lv_estimate_fee)
    private ListView lv_estimate_fee;

    @ViewInject(R.id.tv_fee_rules_link)
    private TextView tv_fee_rules_link;

    private ArrayList<EstimateFeeInfoBean> mEstimateFeeInfoList;

    private OrderFeeEstimate mOrderFeeEstimate;

    private EstimateFeeInfoAdapter mEstimateFeeInfoAdapter;

    private Context mContext;

    /**
     * Goods price in the same units as the estimate's fee fields, since it is added to amount and
     * passed through fen2yuan; it stays 0 when the extra is absent.
     */
    private int intGoodsTotalPrice = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_feeestimate_detail);
        ViewUtils.inject(this);
        mContext = this;
        // The "estimate_detail" extra is required: without it this field is null and the toString
        // call below throws before any view is filled.
        mOrderFeeEstimate = getIntent().getParcelableExtra("estimate_detail");
        intGoodsTotalPrice = getIntent().getIntExtra("goods_price", 0);
        LogUtils.e(mOrderFeeEstimate.toString());
        initView();
    }

    private void initView() {
        // Only sendway_id 0, 1 and 2 pick an icon; any other value leaves the image view as the
        // layout defines it.
        if (mOrderFeeEstimate.sendway_id == 0) {
            iv_sendway.setImageResource(R.drawable.sendway_nolimite);
        } else if (mOrderFeeEstimate.sendway_id == 1) {
            iv_sendway.setVisibility(View.VISIBLE);
            iv_sendway.setImageResource(R.drawable.sendway_diandongche);
        } else if (mOrderFeeEstimate.sendway_id == 2) {
            iv_sendway.setVisibility(View.VISIBLE);
            iv_sendway.setImageResource(R.drawable.sendway_xiaojiaoche);
        }
        // A distance of 0 is shown as the fixed within-3-km label rather than a formatted number.
        if (mOrderFeeEstimate.distance == 0) {
            tv_distance.setText("3公里以内");
        } else {
            tv_distance.setText(Utils.distanceFormat(String.valueOf(mOrderFeeEstimate.distance)) + "千米");
        }

        // The total adds the goods price to the estimate amount before conversion, e.g. amount
        // 1500 plus goods 2000 gives 3500 passed to fen2yuan.
        tv_total_estimate.setText(Utils.fen2yuan(mOrderFeeEstimate.amount + intGoodsTotalPrice));

        mEstimateFeeInfoList = new ArrayList<EstimateFeeInfoBean>();
        // Base and mileage rows are always added; the rows after them appear only when their
        // condition holds, in this order.
        mEstimateFeeInfoList.add(new EstimateFeeInfoBean("起步费", Utils.fen2yuan(mOrderFeeEstimate.basics_fee) + "元", false));
        mEstimateFeeInfoList.add(new EstimateFeeInfoBean("里程费",
                Utils.fen2yuan(mOrderFeeEstimate.mileage_fee) + "元", false));

        if (mOrderFeeEstimate.insure_fee > 0) {
            mEstimateFeeInfoList.add(new EstimateFeeInfoBean("保价费",
                    Utils.fen2yuan(mOrderFeeEstimate.insure_fee) + "元", false));
        }

        // 附加费
        for (AdditionalFeeBean additionalFeeBean : mOrderFeeEstimate.getAdditionalList()) {
            mEstimateFeeInfoList.add(new EstimateFeeInfoBean(additionalFeeBean.getTitle(), Utils
                    .fen2yuan(additionalFeeBean.getFee()) + "元", false));
        }
        // The discount is the original price minus the charged amount, e.g. 2000 − 1500 = 500,
        // shown with a leading minus; it is the only row built with the flag set to true.
        if (mOrderFeeEstimate.the_original_price - mOrderFeeEstimate.amount > 0) {
            mEstimateFeeInfoList.add(new EstimateFeeInfoBean("折扣优惠", "-"
                    + Utils.fen2yuan(mOrderFeeEstimate.the_original_price - mOrderFeeEstimate.amount) + "元", true));

        }
        
        // Goods cost gets a row only when a positive goods price was passed in.
        if (intGoodsTotalPrice > 0) {
            mEstimateFeeInfoList
                    .add(new EstimateFeeInfoBean("商品费用", Utils.fen2yuan(intGoodsTotalPrice) + "元", false));

        }
        mEstimateFeeInfoAdapter = new EstimateFeeInfoAdapter(this, mEstimateFeeInfoList);
        lv_estimate_fee.setAdapter(mEstimateFeeInfoAdapter);
    }

    @OnClick({
            R.id.iv_close, R.id.tv_fee_rules_link
    })
    public void OnClick(View v) {
        switch (v.getId()) {
        case R.id.iv_close:
            finish();
            break;
        case R.id.tv_fee_rules_link:
            Intent mIntent = new Intent();
            mIntent.setClass(mContext, WebActivity.class);
            mIntent.putExtra("title", "计费规则详情");
            // The estimate's rule_id is sent as the value of the city_id parameter appended to the
            // billing rules base address.
            mIntent.putExtra("url",
                    Constant.URL.BILLING_SYSTEM + "city_id=" + mOrderFeeEstimate.rule_id);
            startActivity(mIntent);
            break;
        default:
            break;
        }
    }
}
