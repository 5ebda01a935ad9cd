/*
 * Placeholder screen for the no-orders state whose prompts depend on the stored login status.
 * initView reads "login_status" from preferences: logged-out users see two texts that both open
 * LoginActivity, and logged-in users see a third text that opens WebViewActivity on an exam page
 * carrying their stored uid. initData does nothing here.
 */
package com.daldanex.ui.fragement;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.daldanex.R;
import com.daldanex.base.BaseFragment;
import com.daldanex.ui.activity.me.WebViewActivity;
import com.daldanex.ui.login.LoginActivity;
import com.daldanex.utils.ActivityUtils;
import com.daldanex.utils.Constant;
import com.daldanex.utils.PreferencesUtils;

public class EmptyOrderFragment extends BaseFragment  {
    @ViewInject(R.id.tvloginText)
    private TextView tvloginText;
    @ViewInject(R.id.tvloginText1)
    private TextView tvloginText1;
    @ViewInject(R.id.tvloginText2)
    private TextView tvloginText2;

    /**
     * The initial true is overwritten by the stored value each time initView runs.
     */
    private boolean mIsLogin = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    public void initView(View contentView) {
        mIsLogin = PreferencesUtils.getBoolean(getActivity(), "login_status");
        if (mIsLogin) {//已经登录
            tvloginText.setVisibility(View.GONE);
            tvloginText1.setVisibility(View.GONE);
            tvloginText2.setVisibility(View.VISIBLE);

        } else {//没有登录
            tvloginText.setVisibility(View.VISIBLE);
            tvloginText1.setVisibility(View.VISIBLE);
            tvloginText2.setVisibility(View.GONE);
        }
        // Listeners are set on all three texts whatever the login state; views set to GONE get no
        // taps, so only the visible prompts act.
        tvloginText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.startNewIntent(mContext, LoginActivity.class);
            }
        });
        tvloginText1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.startNewIntent(mContext, LoginActivity.class);
            }
        });

        tvloginText2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent();
                mIntent.setClass(mContext, WebViewActivity.class);
                Bundle bundle = new Bundle();
                // The uid is read when the text is tapped, so it reflects the value stored at that
                // moment.
                String uid = PreferencesUtils.getString(mContext, "goods_uid");
                // The uid is concatenated as it is; for example uid "42" gives the host followed
                // by "/exam/index?uid=42".
                String webview_url = Constant.getHostWx() + "/exam/index?uid=" + uid;
                bundle.putString("webview_title", "申请成为捎货人");
                // Title and address reach WebViewActivity as extras under the keys "webview_title"
                // and "webview_url".
                bundle.putString("webview_url", webview_url);
                LogUtils.e("webView_url" + webview_url);
                mIntent.putExtras(bundle);
                startActivity(mIntent);

            }
        });


    }


    public void initData(Bundle savedInstanceState) {

    }



    public View setContentView(LayoutInflater inflater) {
        // Inflated without a parent; injection fills the three text fields that initView then
        // uses.
        View mFragmentView = inflater.inflate(R.layout.act_main_empty_place_view, null);
        ViewUtils.inject(this, mFragmentView);
        return mFragmentView;
    }



}
