/*
 * Entry screen of the order centre: two cards lead to MyOrderActivity or MyBangBanOrderActivity.
 * Each is launched with order_status "0", so the list opens on the all-status view. The screen
 * finishes itself after launching, so going back from the list skips it.
 */
package com.daldanex.ui.activity.me;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.daldanex.R;
import com.daldanex.base.BaseActivity;
import com.daldanex.utils.ActivityUtils;

/**
 * 功能：订单中心模块的入口,先显示两个大类，再进入到订单列表
 */
public class MyOrderEntranceActivity extends BaseActivity implements View.OnClickListener {

    private Context mContext;
    @ViewInject(R.id.iv_title_left)
    private ImageView iv_title_left;
    @ViewInject(R.id.tv_title_center)
    private TextView tv_title_center;//标题

    @ViewInject(R.id.fl_bangban_order)
    private FrameLayout fl_bangban_order;//帮办订单
    @ViewInject(R.id.fl_songmai_order)
    private FrameLayout fl_songmai_order;//送麦订单

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myorder_entrance);
        // Injection must follow setContentView so the annotated views can be found in the inflated
        // layout; initView then uses them.
        ViewUtils.inject(this);
        initView();
        // mContext is assigned after initView, and it is read only in onClick when a card is
        // tapped.
        mContext = this;
    }

    private void initView() {
        tv_title_center.setText("我的订单");
        iv_title_left.setOnClickListener(this);

        fl_bangban_order.setOnClickListener(this);
        fl_songmai_order.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_left:
                finish();
                break;
            case R.id.fl_songmai_order:
                Bundle bundle = new Bundle();
                bundle.putString("order_status", "0");
                ActivityUtils.startNewIntent(mContext,MyOrderActivity.class,bundle);
                finish();
                break;
            case R.id.fl_bangban_order:
                Bundle bundle2 = new Bundle();
                bundle2.putString("order_status", "0");
                ActivityUtils.startNewIntent(mContext,MyBangBanOrderActivity.class,bundle2);
                finish();
                break;
        }
    }
}
