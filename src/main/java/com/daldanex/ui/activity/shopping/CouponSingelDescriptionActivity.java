/*
 * Shows the details of one coupon that the caller picks from a list it passes in. initData reads
 * the serializable "list" extra and a "pos" extra that holds the index as a decimal string. It
 * then fills the labels with the coupon's value, its minimum spend and its validity dates, and the
 * back row only finishes the activity.
 */
package com.daldanex.ui.activity.shopping;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldanex.R;
import com.daldanex.base.BaseFragmentActivity;
import com.daldanex.ui.activity.shopping.moudle.CouponInfo;

import java.util.List;

public class CouponSingelDescriptionActivity extends BaseFragmentActivity implements View.OnClickListener {
    private RelativeLayout layout_back;
    private TextView tvTime;
    private TextView tvPrivce;
    private TextView tvPriceDescription;
    private TextView tvText1;
    private TextView tvText2;
    private TextView tvTtitle;
    private TextView tv_description;
    private List<CouponInfo> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_single_description_view);
        init();
    }

    private void init() {
        initView();
        initListener();
        initData();
    }

    private void initView() {
        layout_back = (RelativeLayout) findViewById(R.id.layout_back);
        tvPrivce = (TextView) findViewById(R.id.tvPrivce);
        tv_description = (TextView) findViewById(R.id.tv_description);
        tvPriceDescription = (TextView) findViewById(R.id.tvPriceDescription);
        tvTime = (TextView) findViewById(R.id.tvTime);
        tvText1 = (TextView) findViewById(R.id.tvText1);
        tvText2 = (TextView) findViewById(R.id.tvText2);
        tvTtitle = (TextView) findViewById(R.id.tvTtitle);
    }

    private void initListener() {
        layout_back.setOnClickListener(this);
    }

    private void initData() {
        // Both extras are required: a missing list or a pos that is not a decimal integer throws,
        // and pos must be an index inside the list.
        list = (List<CouponInfo>) getIntent().getSerializableExtra("list");
        CouponInfo info = list.get(Integer.parseInt(getIntent().getStringExtra("pos")));

        tvPrivce.setText(info.voucher_value);
        tv_description.setText("满" + info.use_limit + "元可用");
        tvPriceDescription.setText(info.voucher_value + "元优惠券");
        // split(" ")[0] keeps the text before the first space, so "D T" is shown as "D"; a value
        // with no space is shown whole.
        tvTime.setText(info.start_time.split(" ")[0] + "至" + info.end_time.split(" ")[0]);
        tvText1.setText("优惠券名称：" + info.voucher_value + "元优惠券");
        tvText2.setText("可用时间：" + info.start_time.split(" ")[0] + "至" + info.end_time.split(" ")[0]);
        tvTtitle.setText(info.voucher_value + "元优惠券");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_back:
                finish();
                break;
        }
    }
}
