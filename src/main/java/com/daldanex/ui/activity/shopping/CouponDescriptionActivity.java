package com.daldanex.ui.activity.shopping;

import android.os.Bundle;
import android.view.View;

import com.daldanex.R;
import com.daldanex.base.BaseFragmentActivity;

/**
 * How mall coupons are used ("优惠券使用说明"), opened without extras from the coupon lists.
 * CouponSingelDescriptionActivity is the detail of one coupon and needs its list and position.
 */
public class CouponDescriptionActivity extends BaseFragmentActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_description);
        findViewById(R.id.layout_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.layout_back) {
            finish();
        }
    }
}
