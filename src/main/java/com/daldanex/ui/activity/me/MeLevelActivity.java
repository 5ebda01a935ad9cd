/*
 * Shows the user's level page from a UserInfo passed in the "user_info" intent extra. The page
 * covers avatar, nickname, signature, level badge, gender styling, order and cancel counters, and
 * on-time rates for one user type. Every binding happens in initData, which does nothing when no
 * UserInfo was passed. Bit 1 of user_type changes the cancel-row title and shows the shipper
 * rates. The header links open web pages with the stored uid, or the profile editor. When the
 * editor returns, the header fields are refreshed from preferences, and the activity remembers the
 * change so the back arrow can report RESULT_OK.
 */
package com.daldanex.ui.activity.me;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.daldanex.R;
import com.daldanex.base.BaseActivity;
import com.daldanex.bean.UserInfo;
import com.daldanex.utils.Constant;
import com.daldanex.utils.ImageLoaderUtils;
import com.daldanex.utils.PreferencesUtils;

/**
 * Suppresses the API-level lint check for View.setBackground, which initData calls.
 */
@SuppressLint("NewApi")
public class MeLevelActivity extends BaseActivity implements View.OnClickListener {

    public Context mContext;
    @ViewInject(R.id.iv_title_left)
    private ImageView iv_title_left;
    @ViewInject(R.id.tv_title_right)
    private TextView tv_title_right;
    @ViewInject(R.id.tv_nick_name)
    private TextView tv_nick_name;
    @ViewInject(R.id.tv_completed_order)
    private TextView tv_completed_order;
    @ViewInject(R.id.tv_canceled_order_title)
    private TextView tv_canceled_order_title;
    @ViewInject(R.id.tv_leave_cancel_time)
    private TextView tv_leave_cancel_time;
    @ViewInject(R.id.tv_canceled_order)
    private TextView tv_canceled_order;
    @ViewInject(R.id.tv_evaluate_date)
    private TextView tv_evaluate_date;
    @ViewInject(R.id.tv_signature)
    private TextView tv_signature;
    @ViewInject(R.id.tv_ontime_pickup_rate)
    private TextView tv_ontime_pickup_rate;
    @ViewInject(R.id.tv_ontime_deliver_rate)
    private TextView tv_ontime_deliver_rate;
    @ViewInject(R.id.tv_user_level_title)
    private TextView tv_user_level_title;
    @ViewInject(R.id.tv_level_description)
    private TextView tv_level_description;

    @ViewInject(R.id.iv_user_header)
    private ImageView iv_user_header;
    @ViewInject(R.id.iv_header_mark)
    private ImageView iv_header_mark;
    @ViewInject(R.id.iv_user_level_icon)
    private ImageView iv_user_level_icon;
    @ViewInject(R.id.iv_user_gender)
    private ImageView iv_user_gender;

    @ViewInject(R.id.ll_shipper_performance)
    private LinearLayout ll_shipper_performance;

    @ViewInject(R.id.ll_my_privilege)
    private RelativeLayout ll_my_privilege;
    @ViewInject(R.id.rl_user_basic_info)
    private RelativeLayout rl_user_basic_info;

    /**
     * This default instance is replaced in onCreate by the intent extra, which can be null.
     */
    private UserInfo mUserInfo = new UserInfo();
    /**
     * Set by onActivityResult and read only by the back-arrow click, to choose the result reported
     * to the caller.
     */
    private Boolean mUserInfoChanged = false;//个人信息是否已更改

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_user_level);

        ViewUtils.inject(this);
        mContext = this;
        mUserInfo = getIntent().getParcelableExtra("user_info");

        initView();

        initData();
    }

    private void initView() {
    }

    private void initData() {
        if (mUserInfo != null) {

            // 用户头像
            String avatar = mUserInfo.avator;
            if(!TextUtils.isEmpty(avatar)) {
                ImageLoaderUtils.displayImage(avatar, iv_user_header, R.drawable.default_user_icon);
            } else {
                iv_user_header.setImageDrawable(getResources().getDrawable(R.drawable.default_user_icon));
            }

            // 用户昵称
            String nickname = mUserInfo.nick;
            if (!TextUtils.isEmpty(nickname)) {
                tv_nick_name.setText("" + nickname);
            } else {
                tv_nick_name.setText("未设置昵称");
            }

            // 个性签名
            String signature = mUserInfo.signature;
            if (!TextUtils.isEmpty(signature)) {
                tv_signature.setText(signature);
            } else {
                tv_signature.setText("还未填写个性签名，介绍一下自己吧!");
            }

            // 用户等级
            ImageLoaderUtils.displayImage(mUserInfo.level.icon, iv_user_level_icon, R.drawable.icon_user_level_normal);
            tv_user_level_title.setText(mUserInfo.level.title);

            //个人信息模块背景图-保密和男用男性背景，其余用女性背景
            if(mUserInfo.sex == 0 || mUserInfo.sex == 1) {
                rl_user_basic_info.setBackground(getResources().getDrawable(R.drawable.userinfo_male_bg));
                iv_header_mark.setImageDrawable(getResources().getDrawable(R.drawable.userinfo_male_header_mark));
                if(mUserInfo.sex == 0) {
                    //保密的类型不显示图标
                    iv_user_gender.setVisibility(View.GONE);
                } else {
                    iv_user_gender.setVisibility(View.VISIBLE);
                    iv_user_gender.setImageDrawable(getResources().getDrawable(R.drawable.icon_user_gender_male));
                }
            } else {
                rl_user_basic_info.setBackground(getResources().getDrawable(R.drawable.userinfo_female_bg));
                iv_header_mark.setImageDrawable(getResources().getDrawable(R.drawable.userinfo_female_header_mark));
                iv_user_gender.setVisibility(View.VISIBLE);
                iv_user_gender.setImageDrawable(getResources().getDrawable(R.drawable.icon_user_gender_female));
            }

            // 已完成订单
            String completed_order = "<font color='#FF0000'>"
                    + mUserInfo.completed_num + "</font>/"
                    + mUserInfo.complete_target_num;
            // The completed count is shown in red before the slash. For example, 3 of 10 renders
            // as a red "3" followed by "/10".
            tv_completed_order.setText(Html.fromHtml(completed_order));

            // user_type is held as a string and must parse as an integer, or valueOf throws
            // NumberFormatException.
            int mIntUserType = Integer.valueOf(mUserInfo.user_type);
            // Bit 1 (value 2) picks the cancel-row title. Both branches show the remaining cancel
            // allowance the same way.
            if (calBitValInPos(mIntUserType, 1) == 1) {
                // 福利外取消接单
                tv_canceled_order_title.setText("福利外取消接单");
                tv_leave_cancel_time.setVisibility(View.VISIBLE);
                tv_leave_cancel_time.setText("剩余福利:" + mUserInfo.leave_cancel_time);
            } else {
                // 福利外取消订单
                tv_canceled_order_title.setText("福利外取消订单");
                tv_leave_cancel_time.setVisibility(View.VISIBLE);
                tv_leave_cancel_time.setText("剩余福利:" + mUserInfo.leave_cancel_time);
            }

            // 已取消 / 目标取消福利个数
            String canceled_order = "<font color='#40BB9C'>"
                    + mUserInfo.duty_cancel_time + "</font>/"
                    + mUserInfo.limit_cancel_time;
            tv_canceled_order.setText(Html.fromHtml(canceled_order));

            // 货主时效
            if (calBitValInPos(mIntUserType, 1) == 1) {
                ll_shipper_performance.setVisibility(View.VISIBLE);
                //取货准时率 - -1表示暂不考核
                if (mUserInfo.pick_on_time != -1) {
                    // For example, pick_on_time 95 with target 98 shows "95%/98%". A value of -1
                    // shows the not-assessed placeholder instead.
                    tv_ontime_pickup_rate.setText(mUserInfo.pick_on_time
                            + "%/" + mUserInfo.pick_on_time_target + "%");
                } else {
                    tv_ontime_pickup_rate.setText("--/暂不考核");
                }
                //送达准时率 - -1表示暂不考核
                if (mUserInfo.send_on_time != -1) {
                    tv_ontime_deliver_rate.setText(mUserInfo.send_on_time
                            + "%/" + mUserInfo.send_on_time_target + "%");
                } else {
                    tv_ontime_deliver_rate.setText("--/暂不考核");
                }
            } else {
                ll_shipper_performance.setVisibility(View.GONE);
            }

            // 达标日期 -  等级评定时间 赋值
            tv_evaluate_date.setText(mUserInfo.evaluate_date);
        }
    }

    @OnClick({R.id.iv_title_left, R.id.tv_title_right, R.id.tv_level_description, R.id.ll_my_privilege})
    @Override
    public void onClick(View v) {

        int id = v.getId();
        Intent mIntent = new Intent();
        // The stored uid is added as a uid query parameter to both web page links below.
        String uid = PreferencesUtils.getString(mContext, "goods_uid");
        switch (id) {
            case R.id.iv_title_left:

                // -1 is the value of Activity.RESULT_OK; when nothing changed, the back arrow
                // finishes without setting a result.
                if(mUserInfoChanged) this.setResult(-1); //更改了个人信息时返回RESULT_OK

                finish();
                break;
            case R.id.tv_level_description:
                mIntent.setClass(mContext, WebViewActivity.class);
                mIntent.putExtra("webview_url", Constant.URL.GOODS_LEVEL_DESCRIPTION + "?uid=" + uid);
                mIntent.putExtra("webview_title", "等级说明");
                startActivity(mIntent);
                break;
            case R.id.ll_my_privilege:
                mIntent.setClass(mContext, WebViewActivity.class);
                mIntent.putExtra("webview_url", Constant.URL.GOODS_MY_PRIVILEGE + "?uid=" + uid);
                mIntent.putExtra("webview_title", "我的特权");
                startActivity(mIntent);
                break;
            case R.id.tv_title_right:
                //跳转到用户信息页面
                Intent mIntent1 = new Intent(mContext, MePersonalActivity.class);
                // Request code 102 is the one onActivityResult matches to refresh the header.
                startActivityForResult(mIntent1, 102);
                break;
        }

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The edit page's result code is not checked; any return with request 102 reloads avatar,
        // nickname, name, gender and signature from preferences and rebinds the view, unless no
        // user info was passed in.
        if (requestCode == 102) {//编辑个人信息页返回过来，刷新当前头像模块
            // With no UserInfo there is nothing to rebind, but the change is still recorded so the
            // back arrow reports RESULT_OK.
            if (mUserInfo == null) { mUserInfoChanged = true; return; }
            mUserInfo.avator = PreferencesUtils.getString(mContext, Constant.PrefrencesPt.USER_LOGO, "");
            mUserInfo.nick = PreferencesUtils.getString(mContext, Constant.PrefrencesPt.USER_NICKNAME, "");
            mUserInfo.name = PreferencesUtils.getString(mContext, Constant.PrefrencesPt.USER_NAME);
            String gender = PreferencesUtils.getString(mContext,
                    Constant.PrefrencesPt.USER_GENDER, "未知");
            // Gender text maps back onto the sex codes used by initData. Any other value, such as
            // the default used when nothing is stored, keeps the current code.
            if ("保密".equals(gender)) {
                mUserInfo.sex =  0;
            } else if ("男".equals(gender)) {
                mUserInfo.sex =  1;
            } else if ("女".equals(gender)) {
                mUserInfo.sex = 2;
            }
            mUserInfo.signature = PreferencesUtils.getString(mContext, Constant.PrefrencesPt.USER_SIGNATURE, "");

            // Rebinds the whole page, not only the edited fields, from the updated mUserInfo.
            initData();
            mUserInfoChanged = true; //记录个人信息有更改
        }
    }

    /**
     * @param usrType 后台反馈用户身份
     * @param pos     取第几位
     * @return 该位为1时返回1，否则返回0
     */
    private static int calBitValInPos(int usrType, int pos) {
        // Tests one bit of the user type. For example, user type 6 (binary 110) with pos 1 gives 6
        // & 2 = 2, so the result is 1, while 5 (binary 101) gives 5 & 2 = 0, so the result is 0.
        return ((usrType & (1 << pos)) != 0) == true ? 1 : 0;
    }

}
