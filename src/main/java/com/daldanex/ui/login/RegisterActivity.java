/*
 * Registers a user by phone number in two requests: one asks the server to send an SMS or voice
 * verification code, and the other posts the phone, the code, an optional inviter number and a
 * location fix to the login endpoint with login_type set to register. onCreate starts a
 * single-shot location client whose listener fills the coordinate fields that login() requires;
 * until a fix arrives, submitting only re-requests a location. After an SMS code is sent, a
 * countdown timer locks both code buttons for sixty seconds. On success the returned session and
 * chat credentials go into preferences, the main screen opens and the application is asked to
 * finish all activities.
 */
package com.daldanex.ui.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.daldanex.MainActivity;
import com.daldanex.R;
import com.daldanex.TGApplication;
import com.daldanex.base.BaseActivity;
import com.daldanex.bean.GoodsInit;
import com.daldanex.http.RequestApi;
import com.daldanex.http.SimpleResultListener;
import com.daldanex.ui.activity.me.WebActivity;
import com.daldanex.utils.Constant;
import com.daldanex.utils.PreferencesUtils;
import com.daldanex.utils.ToastUtils;
import com.daldanex.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.et_mobile)
    private EditText et_mobile;
    @ViewInject(R.id.et_inviter_mobile)
    private TextView et_inviter_mobile;
    private Context mContext;
    @ViewInject(R.id.et_code)
    private EditText et_code;
    @ViewInject(R.id.btn_receiver_code)
    private Button btn_receiver_code;
    @ViewInject(R.id.tv_title_center)
    private TextView tv_title_center;
    @ViewInject(R.id.iv_title_left)
    private ImageView iv_titel_left;
    @ViewInject(R.id.btn_login_register)
    private Button btn_login_register;
    @ViewInject(R.id.tv_incalling_message)
    private TextView tv_incalling_message;
    @ViewInject(R.id.btn_voice_verify)
    private Button btn_voice_verfiy;
    @ViewInject(R.id.tv_register_agree)
    private TextView tv_register_agree;
    @ViewInject(R.id.tv_register_agree_msg)
    private TextView tv_register_agree_msg;
    @ViewInject(R.id.tv_register_info)
    private TextView tv_register_info;
    /**
     * Zero in either coordinate means no fix yet; login() refuses to submit until mListener2 has
     * replaced both with a usable fix.
     */
    private double register_lat=0;
    private double register_lng=0;

    /**
     * Filled from the trimmed inputs by the register button's click branch just before login()
     * runs; login() has no other source for them, so it must only be called after that branch.
     */
    private String account;
    private String pwd;
    private String inviter_mobile;
    /**
     * Only the most recent timer started after an SMS send is kept here, so that onDestroy can
     * cancel it before its callbacks reach views of a destroyed screen.
     */
    private SafeCountTimer safeCountTimer;
    private LocationClient mLocationClient;
    private LocationClientOption mLocationClientOption;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Injection has to follow setContentView so the annotated fields find their views, and
        // precede any use of them, such as the title set below.
        ViewUtils.inject(this);
        mContext = this;
        tv_title_center.setText("注册");
        // Started at creation so that a fix can arrive while the user is still typing; the client
        // is built from mContext, which is assigned just above.
        initLocationService();
    }

    @OnClick({R.id.tv_register_agree_msg, R.id.btn_receiver_code, R.id.btn_login_register, R.id.btn_voice_verify,R.id.iv_title_left})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_left:
                finish();
                break;
            case R.id.tv_register_agree_msg://查看用户协议
               Intent mIntent=new Intent(this, WebActivity.class);
                mIntent.putExtra("title","捎货用户协议");
                mIntent.putExtra("url", Constant.URL.GOODS_AGREE_URL_register);
                startActivity(mIntent);
                break;
            case R.id.btn_receiver_code://获取短信验证
                sendCode(0);
                break;
            case R.id.btn_login_register://点击登录
                // The phone and code are trimmed before the emptiness checks, so a field holding
                // only spaces counts as empty.
                account=et_mobile.getText().toString().trim();
                pwd=et_code.getText().toString().trim();
                inviter_mobile=et_inviter_mobile.getText().toString().trim();
                if (TextUtils.isEmpty(account)){
                    ToastUtils.showTextToast(this,"用户名不能为空");
                    return;
                }
                if (TextUtils.isEmpty(pwd)){
                    ToastUtils.showTextToast(this,"验证码不能为空");
                    return;
                }
                // The inviter number is optional; when one is given, only its length is checked,
                // so ten characters are rejected while any eleven characters pass.
                if (!TextUtils.isEmpty(inviter_mobile) && inviter_mobile.length()!=11){
                    ToastUtils.showTextToast(this,"请输入有效的邀请人手机号");
                    return;
                }
                login();
                break;
            case R.id.btn_voice_verify:
                sendCode(1);//语音验证
                break;
            default:
                break;
        }
    }

    /**
     * type 0 requests an SMS code and type 1 a voice call; the value is sent to the server
     * unchanged as sms_type and also decides which success reaction runs below.
     */
    public void sendCode(final int type) {
        String mobile = et_mobile.getText().toString();
        if (TextUtils.isEmpty(mobile)) {
            ToastUtils.showTextToast(this, "请输入手机号码");
            return;
        }
        // The length check runs on the untrimmed text, so the field must hold exactly 11
        // characters, spaces included.
        if (mobile.length()!=11){
            ToastUtils.showTextToast(this, "请输入11位手机号码");
            return;
        }
        try {
            Map<String, Object> data=new HashMap<String, Object>();
            data.put("phone",mobile);
            data.put("sms_type",type);
            RequestApi.postCommon(this, Constant.URL.GOODS_PHONE_CAPTCHA,data, new SimpleResultListener<GoodsInit>() {
                @Override
                public void onSuccess(GoodsInit obj) {
                    if (type==0) {
                        // A 60 000 ms timer with 1000 ms steps gives about sixty ticks, each
                        // showing the whole seconds left, before onFinish re-enables both buttons.
                        safeCountTimer = new SafeCountTimer(60 * 1000, 1000);
                        safeCountTimer.start();
                    }else if (type==1){
                        // The voice branch starts no timer; it only reveals the incoming-call
                        // hint, which onResume hides again.
                        tv_incalling_message.setVisibility(View.VISIBLE);
                    }
                    ToastUtils.showTextToast(mContext,"获取验证码请求己发送成功");
                }

                @Override
                public void onSuccess(int code, String msg) {
                    if (!TextUtils.isEmpty(msg)){
                        ToastUtils.showTextToast(mContext,msg);
                    }
                }

                @Override
                public void onFailure(String obj) {
                    ToastUtils.showTextToast(mContext,obj);
                }

                @Override
                public void onException(String exception) {
                    ToastUtils.showTextToast(mContext,"获取验证码请求时发生异常,请稍候再试");
                }
            },new GoodsInit());
        }catch (Exception e){
            // This only catches exceptions thrown while the request is being built or posted; they
            // are logged and the user sees no message.
            e.printStackTrace();
        }

    }
    /**
     * Sends the registration request from the account, pwd and inviter_mobile fields, but only
     * once a location fix is stored; every outcome closes the loading dialog it opens.
     */
    public void login() {
            try {
                Map<String, Object> data=new HashMap<String, Object>();
                data.put("phone",account);
                data.put("captcha",pwd);
                data.put("login_type","register");
                // An exact 0 in either coordinate counts as no fix: a new location is requested
                // and nothing is sent, so the user has to tap the button again after the listener
                // stores coordinates.
                if (register_lng==0 || register_lat==0) {
                    mLocationClient.requestLocation();
                    ToastUtils.showTextToast(mContext,"不能定位你所在位置");
                    return;
                }
                data.put("lat",register_lat);
                data.put("lng",register_lng);
                // recommend is added only for a non-empty inviter number; the click branch always
                // assigns inviter_mobile from the field before calling login().
                if (!inviter_mobile.isEmpty()){
                    data.put("recommend",inviter_mobile);
                }
                ToastUtils.showLoadingDialog(this);
                RequestApi.postCommon(this, Constant.URL.GOODS_USER_LOGIN,data, new SimpleResultListener<GoodsInit>() {

                    @Override
                    public void onSuccess(GoodsInit it) {
                        ToastUtils.cancelLoadingDialog();
                        // A null result closes the dialog and leaves the screen unchanged, with no
                        // message.
                        if (it != null) {
                            PreferencesUtils.putString(RegisterActivity.this, "goods_token", it.token);
                            PreferencesUtils.putString(RegisterActivity.this, Constant.PrefrencesPt.USER_TYPE, it.user_type);//判断货主还是接单用户
                            PreferencesUtils.putString(RegisterActivity.this, "goods_uid", it.uid);
                            // perm is written only when the server sends a non-empty one, so an
                            // empty value keeps whatever was stored before.
                            if (!TextUtils.isEmpty(it.perm)) {
                                PreferencesUtils.putString(RegisterActivity.this, "goods_perm", it.perm);
                            }
                            PreferencesUtils.putBoolean(RegisterActivity.this, "login_status", true);
                            // Both keys are removed so that values stored under them during an
                            // earlier session do not carry over to the newly registered account.
                            PreferencesUtils.remove(RegisterActivity.this, "goods_uuid");
                            PreferencesUtils.remove(RegisterActivity.this, "last_saved_address");
                            if (it.easemob != null) {
                                LogUtils.e("----->" + it.easemob.username);
                                PreferencesUtils.putString(RegisterActivity.this, "gcm_username", it.easemob.username);
                                PreferencesUtils.putString(RegisterActivity.this, "gcm_password", it.easemob.password);
                            }
                            LogUtils.i("login success : " + it.perm);
                            // The main screen is started first, and only then is the application
                            // asked to finish its activities.
                            startActivityByCalss(MainActivity.class);
                            TGApplication.getInstance().finishAllActivity();
                        }
                    }

                    @Override
                    public void onSuccess(int code, String msg) {
                        ToastUtils.cancelLoadingDialog();
                        if (!TextUtils.isEmpty(msg)){
                            ToastUtils.showTextToast(mContext,msg);
                        }
                    }

                    @Override
                    public void onFailure(String obj) {
                        ToastUtils.cancelLoadingDialog();
                        ToastUtils.showTextToast(mContext,obj);
                    }

                    @Override
                    public void onException(String exception) {
                        ToastUtils.cancelLoadingDialog();
                        ToastUtils.showTextToast(mContext,exception);
                    }
                },new GoodsInit());

            }catch (Exception e){
                // The dialog opened before the post is closed here as well, and the user sees the
                // generic server error string.
                ToastUtils.cancelLoadingDialog();
                ToastUtils.showTextToast(mContext, getResources().getString(R.string.server_http_error));
                e.printStackTrace();
            }

    }



    @Override
    public void onResume() {
        super.onResume();
        // Hidden on every resume, so the voice-call hint is shown only after a voice request made
        // since the user last came back to this screen.
        tv_incalling_message.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        // The timer is still null when no SMS code request has succeeded.
        if (safeCountTimer != null) {
            safeCountTimer.cancel();
        }
        // The listener registered in initLocationService is passed to the helper together with the
        // client.
        Utils.releaseLocation(mLocationClient, mListener2);
        super.onDestroy();
    }


    /**
     * Server, network and criteria errors are ignored; any other fix is usable. The first usable
     * fix is copied both app-wide and into the fields login() checks, and then the client is stopped.
     */
    private BDLocationListener mListener2 = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            LogUtils.e("OnReceiveLoctaion ");
            if (Utils.isLocationFix(location)) {
                TGApplication.getInstance().setLatitude(location.getLatitude());
                TGApplication.getInstance().setLongitude(location.getLongitude());
                register_lat=location.getLatitude();
                register_lng=location.getLongitude();
                // scanSpan is 0 and the client stops after the first usable fix, so the stored
                // coordinates change again only after login() calls requestLocation.
                mLocationClient.stop();
            }
        }
    };

    /**
     * 初始化定位 Begin **
     */
    private void initLocationService() {
        // The null guard means repeated calls neither build a second client nor register the
        // listener twice.
        if (mLocationClient == null) {
            mLocationClient = new LocationClient(mContext);
            mLocationClientOption = getDefaultLocationClientOption();
            mLocationClient.registerLocationListener(mListener2);
            mLocationClient.setLocOption(mLocationClientOption);
            mLocationClient.start();
        }
    }

    /**
     * Built on first call and returned as the same object afterwards; bd09ll makes the coordinates
     * stored by the listener, and sent as lat and lng, use that coordinate system.
     */
    public LocationClientOption getDefaultLocationClientOption() {
        if (mLocationClientOption == null) {
            mLocationClientOption = new LocationClientOption();
            mLocationClientOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
            mLocationClientOption.setCoorType("bd09ll");// 可选，默认gcj02，设置返回的定位结果坐标系
            mLocationClientOption.setScanSpan(0);// 可选，默认0，即仅定位一次，设置发起定位请求的间隔需要大于等于1000ms才是有效的
            mLocationClientOption.setIsNeedAddress(true);// 可选，设置是否需要地址信息，默认不需要
            mLocationClientOption.setIsNeedLocationDescribe(true);// 可选，设置是否需要地址描述
            mLocationClientOption.setNeedDeviceDirect(false);// 可选，设置是否需要设备方向结果
            mLocationClientOption.setLocationNotify(false);// 可选，默认false，设置是否当GPS有效时按照1S/1次频率输出GPS结果
            mLocationClientOption.setIgnoreKillProcess(true);// 可选，默认true，设置定位SDK内部是一个SERVICE，并放到了独立进程，设置是否在stop的时候杀死这个进程，默认杀死
            mLocationClientOption.setIsNeedLocationDescribe(true);// 可选，默认false，设置是否需要位置语义化结果，可以在BDLocation里得到语义化描述，比如说“在天安门附近”
            mLocationClientOption.setIsNeedLocationPoiList(true);// 可选，默认false，设置是否需要POI结果，可以在BDLocation里得到poi列表
            mLocationClientOption.SetIgnoreCacheException(false);// 可选，默认false，设置是否手机崩溃信息，默认不收集
            mLocationClientOption.setOpenGps(true);// 可选，默认false，设置是否开启gps定位
            mLocationClientOption.setProdName("daldanex");
        }
        return mLocationClientOption;
    }
    /**
     * 初始化定位 end
     **/

    /**
     * 短信发送倒计时
     */
    public class SafeCountTimer extends CountDownTimer {

        public SafeCountTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division of the milliseconds left: for example, 59 400 / 1000 shows 59.
            btn_receiver_code.setText(millisUntilFinished / 1000+"秒后重发");
            btn_receiver_code.setTextColor(Color.WHITE);
            btn_receiver_code.setBackgroundResource(R.color.background);
            // Both code buttons are disabled on every tick, so neither an SMS nor a voice code can
            // be requested during the countdown.
            btn_receiver_code.setEnabled(false);
            btn_voice_verfiy.setEnabled(false);
        }

        @Override
        public void onFinish() {
            // Re-enables both buttons and restores the transparent background, title-bar text
            // colour and resend label that onTick replaced.
            btn_receiver_code.setEnabled(true);
            btn_voice_verfiy.setEnabled(true);
            btn_receiver_code.setBackgroundResource(R.color.transparent);
            btn_receiver_code.setTextColor(getResources().getColor(R.color.title_bar_color));
            btn_receiver_code.setText(getResources().getString(R.string.resend_verify_code));
        }
    }
}
