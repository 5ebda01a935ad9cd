/*
 * Shows a red packet's details: the avatar, nickname, amount and expiry time. All of them are read
 * from a HongBaoBean passed as the Parcelable extra HONGBAOOBJ. The close button finishes the
 * activity, and no network request is made.
 */
package com.daldanex.ui.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.daldanex.R;
import com.daldanex.base.BaseActivity;
import com.daldanex.bean.HongBaoBean;
import com.daldanex.utils.ImageLoaderUtils;
import com.daldanex.utils.Utils;
import com.daldanex.view.CircleImageView;

public class HongBaoInfoActivity extends BaseActivity {

    @ViewInject(R.id.btn_close)
    private TextView btn_close;
    @ViewInject(R.id.civ_avatar)
    private CircleImageView civ_avatar;
    @ViewInject(R.id.tv_nick_name)
    private TextView tv_nick_name;
    @ViewInject(R.id.tv_reward_fee)
    private TextView tv_reward_fee;
    @ViewInject(R.id.tv_last_time)
    private TextView tv_last_time;

    private HongBaoBean mHongBaoBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_hongbao_info);
        ViewUtils.inject(this);

        Intent intent = getIntent();
        // The bean must be present in the launching Intent, because every field below is read from
        // it.
        mHongBaoBean = intent.getParcelableExtra("HONGBAOOBJ");
        LogUtils.e("HongBaoInfoActivity" +mHongBaoBean.getNick() );

        // This resource string is a format pattern that takes the nickname as its argument.
        String str_nick_name = getResources().getString(R.string.hongbaoinfo_nick_name);
        String nick_name = mHongBaoBean.getNick();
        String avatar = mHongBaoBean.getAvator();
        int reward_fee = mHongBaoBean.getReward_fee();

        // The avatar is loaded only for a non-null, non-empty URL. Otherwise the view keeps its
        // layout image.
        if (null != avatar && avatar.length() > 0) { // 设置头像
            ImageLoaderUtils.displayImage(avatar, civ_avatar, R.drawable.about_user_default);
        }
        if (null != nick_name && nick_name.length() > 0) {
            tv_nick_name.setText(String.format(str_nick_name, nick_name));
        } else {
            // An empty or null nickname falls back to the fixed text 捎货 in the same pattern.
            tv_nick_name.setText(String.format(str_nick_name, "捎货"));
        }

        // reward_fee is an int that is passed to Utils.fen2yuan, which returns the amount text
        // shown.
        tv_reward_fee.setText(Utils.fen2yuan(reward_fee)); // 支持　红包金额的显示

        // 红包过期时间
        String last_time = getResources().getString(R.string.hongbaoinfo_last_time);
        // last_time is formatted by Utils.dateFormat and inserted into the hongbaoinfo_last_time
        // pattern.
        tv_last_time.setText(String.format(last_time, Utils.dateFormat(mHongBaoBean.getLast_time())));

        // 点击关闭 红包
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.e("btn_close clicked");
                finish(); // 关闭当前Activity
            }
        });


    }
}
