/*
 * Displays the credit limit and usable amount of a Wallet passed as the parcelable extra
 * "wallet_credit", both formatted with Utils.fen2yuan. The screen closes when the title-bar back
 * icon is tapped.
 */
package com.daldanex.ui.activity.order;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.daldanex.R;
import com.daldanex.base.BaseActivity;
import com.daldanex.bean.Wallet;
import com.daldanex.utils.Utils;

public class MyCreditActivity extends BaseActivity{
    @ViewInject(R.id.iv_title_left)
    private ImageView iv_title_left;
    @ViewInject(R.id.tv_title_center)
    private TextView tv_title_center;
    @ViewInject(R.id.tv_wallet_credit)
    private TextView tv_wallet_credit;
    @ViewInject(R.id.tv_wallet_credit_canuse)
    private TextView tv_wallet_credit_canuse;
    private Wallet mWallet;
    private Context mContext;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_credit);
        // inject must follow setContentView so the @ViewInject fields find their views, and
        // precede the title and initView code that uses them.
        ViewUtils.inject(this);
        mContext = this;
        tv_title_center.setText("信用额度");
        // The extra is required: toString and initView dereference mWallet with no null check.
        mWallet = (Wallet)getIntent().getParcelableExtra("wallet_credit");
        LogUtils.e(mWallet.toString());
        initView();
    }

    private void initView() {
        tv_wallet_credit.setText(Utils.fen2yuan(mWallet.credit));
        tv_wallet_credit_canuse.setText(Utils.fen2yuan(mWallet.usable));
    }


    /**
     * ViewUtils.inject binds this method through the annotation, so no listener is set by hand;
     * only the back icon's id is handled.
     */
    @OnClick({R.id.iv_title_left
    })
    public void OnClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_left:
                finish();
                break;
            default:
                break;
        }
    }
}
