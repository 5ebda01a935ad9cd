/*
 * Hosts the app's home screen: the bottom buttons swap order fragments into R.id.id_content, a
 * left drawer shows the profile cached in preferences, and a three-tab bar appears for users whose
 * user-type value has bit 1 set. onCreate reads login state from preferences, sends startup
 * requests and builds the views. It then either fetches user info, whose reply places the first
 * fragment, or places that fragment at once. A single location fix picks the city shown top-left,
 * and the chat listeners and a broadcast receiver are attached and detached with the lifecycle.
 * Most methods call getUserStatus first because mIsLogin, mIntWorkStatus and mStrUserType are only
 * cached copies of preference values.
 */
package com.daldanex;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.hyphenate.chat.ChatClient;
import com.hyphenate.chat.ChatManager;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.util.EasyUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.daldanex.applib.controller.HXSDKHelper;
import com.daldanex.base.BaseFragmentActivity;
import com.daldanex.bean.AdditionalInfoInOrderList;
import com.daldanex.bean.CommonConstsBean;
import com.daldanex.bean.GoodsInit;
import com.daldanex.bean.OpenCityModel;
import com.daldanex.bean.ShipperStatBean;
import com.daldanex.bean.UserInfo;
import com.daldanex.http.RequestApi;
import com.daldanex.http.SimpleResultListener;
import com.daldanex.listener.OnDialogListener;
import com.daldanex.service.BaiduLocationService;
import com.daldanex.ui.activity.me.AddressManageEditActivity;
import com.daldanex.ui.activity.me.MeLevelActivity;
import com.daldanex.ui.activity.me.MePersonalActivity;
import com.daldanex.ui.activity.me.MessageActivity;
import com.daldanex.ui.activity.me.MyOrderEntranceActivity;
import com.daldanex.ui.activity.me.MySettingsActivity;
import com.daldanex.ui.activity.me.MyWalletActivity;
import com.daldanex.ui.activity.me.TGMallActivity;
import com.daldanex.ui.activity.me.WebViewActivity;
import com.daldanex.ui.activity.order.ChangeCityActivity;
import com.daldanex.ui.activity.shopping.IM.KeFuChatActivity;
import com.daldanex.ui.activity.shopping.IM.servicer.DemoHelper;
import com.daldanex.ui.activity.shopping.ShoppingHomeActivity;
import com.daldanex.ui.activity.shopping.dialog.UpdateApkDialog;
import com.daldanex.ui.activity.shopping.http.Constants;
import com.daldanex.ui.activity.shopping.http.HttpUtil;
import com.daldanex.ui.activity.shopping.tools.CommonUtil;
import com.daldanex.ui.activity.shopping.tools.PicassoCircleTransform;
import com.daldanex.ui.activity.shopping.tools.UserService;
import com.daldanex.ui.fragement.BangBanFragment;
import com.daldanex.ui.fragement.EmptyOrderFragment;
import com.daldanex.ui.fragement.NotCompletedOrderFragment;
import com.daldanex.ui.fragement.PlaceBuyOrderFragmentV27;
import com.daldanex.ui.fragement.PlaceOrderFragment;
import com.daldanex.ui.fragement.ReceiveOrderFragment;
import com.daldanex.ui.fragement.ShipperPerformanceFragment;
import com.daldanex.ui.login.LoginActivity;
import com.daldanex.utils.ActivityUtils;
import com.daldanex.utils.Constant;
import com.daldanex.utils.ImageLoaderUtils;
import com.daldanex.utils.PermissionUtils;
import com.daldanex.utils.PreferencesUtils;
import com.daldanex.utils.ToastUtils;
import com.daldanex.utils.UpdateManager;
import com.daldanex.utils.UserUtils;
import com.daldanex.utils.Utils;
import com.daldanex.utils.ZTDeviceInfo;
import com.daldanex.widget.GuidePopupDialog;
import com.daldanex.widget.OffDutyErrorDialog;
import com.daldanex.widget.TelephoneCallDialog;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements SetWorkStatusCallBack so the receive-order fragment can report duty changes through
 * setWorkStatus. It implements OnClickListener so one onClick handles the city picker, the message
 * icon, the avatar icon and all five bottom buttons.
 */
public class MainActivity extends BaseFragmentActivity implements OnClickListener, ReceiveOrderFragment.SetWorkStatusCallBack {
    /**
     * Request code for the level and personal-info screens; any result carrying it rebuilds the
     * drawer header through resetUserInfo once user info is loaded.
     */
    public final static int REQ_CHANGE_PERSON_INFO = 102;
    /**
     * A result with this code and RESULT_OK closes the drawer and rebuilds the default fragment
     * from refreshed status.
     */
    public final static int REQ_LOGOUT = 103;
    private GuidePopupDialog mGuidPopupDialog = null;
    private LocationClient mLocationClient;//使用定位的sdk
    private LocationClientOption mLocationClientOption;//使用定位参数
    /**
     * Static, so the back-press state is shared by every instance in the process. It is true from
     * a first back press until mHandler clears it 3000 ms later.
     */
    private static boolean isExit = false;
    /**
     * These three broadcast actions are handled by PlaceOrderAgainReceiver. Each carries an
     * "orderid" extra and switches the screen to the matching order tab.
     */
    public final static String ACTION_PLACE_ORDER_AGAIN = "com.daldanex.placeorderagain";
    public final static String ACTION_PLACE_BUYORDER_AGAIN = "com.daldanex.placebuyorderagain";
    public final static String ACTION_PLACE_BANGBANORDER_AGAIN = "com.daldanex.placebangbanorderagain";
    /**
     * Set to this in onCreate before getUserStatus runs, because getUserStatus and the login
     * redirects read preferences and start activities through this static reference.
     */
    public static Activity activity;
    public TelephoneCallDialog mDlgCall;
    private ImageView order_status_nofiy_close;
    private TextView tv_order_message;
    private LinearLayout ll_order_status_notify;
    /**
     * Hides the order-status banner 15 s after ShowPopNotifyMessage starts it.
     */
    private SafeCountTimer mSafeCountTimer;
    private RelativeLayout rl_main_activity;
    private DrawerLayout mDrawerLayout;
    private RelativeLayout mRlytReceiverOrderMenuBar;
    private Context mContext;
    private Button mBtnSubReceiveOrder;
    private Button mBtnNotCompletedOrder;
    private Button mBtnShipperPerformance;
    private ImageView mIvOnDuty;
    private ImageView mIvReceiveOrderLine;
    private ImageView mIvNotCompletedOrderLine;
    private ImageView mIvShipperPerformance;
    private Button mBtnMyOrder;
    private Button mBtnMyWallet;
    private Button mBtnMyInvite;
    private Button mBtnUsualAddress;
    private Button mBtnMySettings;
    private Button mBtnApply;
    private Button mBtnPromotion;
    private LinearLayout mLlytNickPhone;
    private TextView mTvLoginRegister;
    private TextView mTvNickName;
    private TextView mTvPhone;
    private TextView mTvRestState;
    private ImageView mCivAvatar;
    private TextView mTvMeLevel;
    private ImageView mIvMeLevel;
    private LinearLayout mLlMeLevel;
    private Button mBtnReceiveOrder, mBtnPlaceOrder, mBtnPlaceOrderBuy, mBtnTGMall, mBtnBangBan;
    private LinearLayout mLlytSelectCity;
    private TextView mTvCityName;
    private FrameLayout mFlytMessage;
    private ImageView mIvMe;
    private TextView mTvMsgCount;
    private EmptyOrderFragment emptyOrderFragment;
    private ReceiveOrderFragment mReceiveOrderFragment;
    private PlaceOrderFragment mPlaceOrderFragment;
    private PlaceBuyOrderFragmentV27 mPlaceBuyOrderFragment;
    private ShipperPerformanceFragment mShipperPerformanceFragment;
    private NotCompletedOrderFragment mNotCompletedOrderFragment;
    private BangBanFragment mBangBanFragment;
    /**
     * Preferences file named by Constants.loginInfo. Its editor stores the shop user id from
     * auto-login and the address text from the location fix, committing each time.
     */
    private SharedPreferences shared;
    private SharedPreferences.Editor editor;
    private UserService user;
    /**
     * Raw reply bodies are written here on OkHttp callback threads and read by handler when
     * message 17 or 18 arrives; the message itself carries no data.
     */
    private String loginStr;
    private String updateStr;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private UpdateManager mUpdateManager;

    /**
     * Starts true, but onCreate overwrites it through getUserStatus before any branch reads it.
     */
    public boolean mIsLogin = true;
    /**
     * Decimal text of a bit field; calBitValInPos tests bit 1 to decide the receive-order
     * features. The default "0" has no bits set, so it gives the place-order path.
     */
    private String mStrUserType = "0";
    /**
     * Comes from preferences or from stop_work: stop_work sets 1 and setWorkStatus(true) sets 0.
     * startLocationService acts only when it is 0, and the on-duty icon starts hidden when it is
     * 1.
     */
    private int mIntWorkStatus = 0;
    /**
     * City name from the last location fix. loadOpenCity copies it into mStrDefaultCity before
     * matching it against the open-city list.
     */
    private String mStrLocalCity = "";
    private String mStrDefaultCity = "";
    /**
     * Filled only by a successful loadUserInfo reply. resetUserInfo and the level button read it,
     * so both need that reply to have arrived.
     */
    private UserInfo mUserInfo;
    /**
     * Created and registered only after a chat login succeeds, which is why onDestroy removes it
     * only when non-null.
     */
    private MyConnectionListener connectionListener = null;

    /**
     * Watches the customer-service chat connection. Only disconnects with one of the four listed
     * error codes end the chat session.
     */
    public class MyConnectionListener implements ChatClient.ConnectionListener {

        @Override
        public void onConnected() {
        }

        @Override
        public void onDisconnected(final int errorCode) {
            // Any code other than these four leaves the chat screen and the session untouched.
            if (errorCode == 204
                    || errorCode == 206
                    || errorCode == 202
                    || errorCode == 207
            ) {
                // Posted to the UI thread. It closes an open KeFuChatActivity first and then logs
                // the chat client out, so the chat screen does not stay on a session being closed.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (KeFuChatActivity.instance != null) {
                            KeFuChatActivity.instance.finish();
                        }
                        ChatClient.getInstance().logout(false, null);
                    }
                });

            }


        }
    }

    /**
     * Built on the first refused stop_work and reused afterwards; its dialog listener is replaced
     * on every use.
     */
    private OffDutyErrorDialog mOffDutyErrorDlg;

    /**
     * Chooses the starting screen from freshly read status. Users with bit 1 of the user type set
     * get the receive-order tabs through setReceiveOrderSubMenu(true), which commits its own
     * transaction, and the method returns there. Everyone else gets EmptyOrderFragment with the
     * place-order button marked selected. Example: type "2" gives 2 & 2 = 2, so it takes the
     * receive path; type "1" gives 1 & 2 = 0 and falls through.
     */
    private void setDefaultFragment() {

        fragmentManager = getFragmentManager();
        // Begun before the branch is known; only the fall-through path fills and commits it.
        fragmentTransaction = fragmentManager.beginTransaction();
        // Preferences are reread because callers such as the user-info reply and the logout result
        // arrive after the cached fields may have changed.
        getUserStatus();
        //判断当前是否是账号是否是司机账号
        if (mIsLogin) {
            //判断用户是否是司机

            try {
                // A stored literal "null" is skipped so parseInt never sees it. Any other
                // non-numeric text throws, is caught here, and ends in the place-order path.
                if (mStrUserType != null && "null".equals(mStrUserType) == false) {
                    if (calBitValInPos(Integer.parseInt(mStrUserType), 1) == 1) {
                        mBtnReceiveOrder.setVisibility(View.GONE);
                        mBtnReceiveOrder.setSelected(true);
                        mBtnPlaceOrderBuy.setSelected(false);
                        mBtnPlaceOrder.setSelected(false);
                        mBtnBangBan.setSelected(false);
                        // Shows the tab bar and replaces the content with ReceiveOrderFragment.
                        // The receive button stays hidden but is selected, so setBtnFragment
                        // treats that tab as current.
                        setReceiveOrderSubMenu(true);
                        return;
                    } else {
                        mBtnReceiveOrder.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtils.e("mPlaceOrderFragment begin");
            mBtnPlaceOrder.setSelected(true);
            mBtnPlaceOrder.setVisibility(View.GONE);
            mBtnPlaceOrderBuy.setVisibility(View.GONE);

        } else {
            mBtnReceiveOrder.setVisibility(View.GONE);
        }


        mBtnPlaceOrder.setSelected(true);
        mBtnPlaceOrderBuy.setSelected(false);
        mBtnBangBan.setSelected(false);
        mBtnReceiveOrder.setSelected(false);
        setReceiveOrderSubMenu(false);

        emptyOrderFragment = new EmptyOrderFragment();
        fragmentTransaction.replace(R.id.id_content, emptyOrderFragment, "EmptyOrderFragment");
        fragmentTransaction.commit();

        if (mIsLogin) {
            //判断是否需要显示自己发单或者收货人发单的引导界面
            boolean showPopup = PreferencesUtils.getBoolean(mContext, "noraml_user_guide_popup", false);
            if (showPopup) {
                ShowGuidePopupDialog("guide_normal_user");
            }
            PreferencesUtils.putBoolean(mContext, "noraml_user_guide_popup", false);
        }
    }

    /**
     * Request code for the overlay-permission settings screen. Its result only rechecks the
     * permission and shows a toast when it is still denied.
     */
    private static final int REQ_CHECK_DRAW_PERMISSION = 1002;

    /**
     * Order matters here. activity and mContext must be set before getUserStatus and initView read
     * preferences through them, and the views must exist before setDefaultFragment or loadUserInfo
     * touch the buttons. A logged-in user's first fragment is placed only when the user-info reply
     * arrives; a logged-out user gets it at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        user = UserService.getInstance(this);
        shared = getSharedPreferences(Constants.loginInfo,
                Activity.MODE_PRIVATE);
        editor = shared.edit();
        ViewUtils.inject(this);
        activity = this;
        mContext = this;
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        getUserStatus();
        LogUtils.e("before LoginInit");
        // Runs the init request only when the user is not logged in. loadServerConst then fetches
        // the server constants for every user.
        loginInit();
        loadServerConst();

        //初始化界面
        initView();
        if (mIsLogin) {
            loadUserInfo(false);
            loginEMChange();
        } else {
            setDefaultFragment();
        }
        // startLocationService starts the background location service for on-duty receivers, while
        // initLocationService takes one foreground fix that drives the city choice.
        startLocationService();
        initLocationService();

        // Reset to 0 on each creation of this activity.
        PreferencesUtils.putInt(mContext, "ignore_neworder_popup", 0);
        HXSDKHelper.getInstance().notifyForRecevingEvents();
        mDlgCall = new TelephoneCallDialog(mContext);

    }

    /**
     * Shows the update dialog centred, with content height and a width equal to the screen width
     * less CommonUtil.dp2px(50). Example: on a 1080 px screen where dp2px returns 150, the dialog
     * is 930 px wide.
     */
    private void checkUpdate(String version, String content, String url) {
        UpdateApkDialog upapkDialog = new UpdateApkDialog(MainActivity.this, version, content, url);
        Window dialogWindow = upapkDialog.getWindow();
        DisplayMetrics d = new DisplayMetrics();
        MainActivity.this.getWindowManager().getDefaultDisplay().getMetrics(d); // 获取屏幕尺寸，内容将自适应
        dialogWindow.setLayout(d.widthPixels - CommonUtil.dp2px(MainActivity.this, 50.0F), WindowManager.LayoutParams.WRAP_CONTENT);
        dialogWindow.setGravity(Gravity.CENTER);
        upapkDialog.showDialog();
    }

    /**
     * 判断apk是否有更新
     */
    private void checkIsUpdateApk() {
        // post表单提交
        FormBody.Builder params = new FormBody.Builder();

        // Posts type=1 to the update endpoint. The reply body is handed to handler as message 18,
        // which decides whether to show the dialog.
        params.add("type", "1");

        HttpUtil.getInstance().post(Constants.checkUpdate, params,
                new okhttp3.Callback() {

                    @Override
                    public void onFailure(Call call, IOException exception) {
                        // Failures are only logged; no retry or user message follows.
                        if (CommonUtil.isEmpty(exception) == false) {
                            Log.e("error", exception.toString());
                        }

                    }


                    @Override
                    public void onResponse(Call call, Response response)
                            throws IOException {

                        if (CommonUtil.isEmpty(response) == false) {
                            // The body is read here on the OkHttp thread; views are touched only
                            // after handler moves the work to the main thread.
                            byte[] byresult = response.body().bytes();
                            updateStr = new String(byresult, "utf-8");

                            // The body travels through the updateStr field rather than the
                            // message, so handler reads whatever that field holds when message 18
                            // is handled.
                            handler.sendEmptyMessage(18);
                        }

                    }
                });

    }

    /**
     * Asks the server to log the phone and uid into the shop. The reply goes through loginStr to
     * handler message 17, which stores the shop user id and opens ShoppingHomeActivity on success.
     */
    private void getShopInfo(String phone, String uid) {
        // post表单提交
        FormBody.Builder params = new FormBody.Builder();

        params.add("phone", phone);
        params.add("uid", uid);

        HttpUtil.getInstance().post(Constants.autioLogin, params,
                new okhttp3.Callback() {

                    @Override
                    public void onFailure(Call call, IOException exception) {
                        if (CommonUtil.isEmpty(exception) == false) {
                            Log.e("error", exception.toString());
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response)
                            throws IOException {

                        if (CommonUtil.isEmpty(response) == false) {
                            byte[] byresult = response.body().bytes();
                            loginStr = new String(byresult, "utf-8");
                            handler.sendEmptyMessage(17);
                        }

                    }
                }

        );
    }

    /**
     * Created on the main thread when the activity is constructed, so handleMessage runs on the UI
     * thread even though OkHttp threads send the messages. Message 17 is the shop login reply and
     * 18 is the update reply. Returning false lets the Handler fall through to its own empty
     * handleMessage.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            if (msg.what == 17) {
                try {
                    JSONObject jsonObject = new JSONObject(loginStr);
                    // On success the shop user id is taken from data.cloud_uid; any other code
                    // shows data.info as a toast.
                    if (jsonObject.optString("code").equals(Constants.successCode)) {
                        editor.putString("user_id", jsonObject.optJSONObject("data").optString("cloud_uid"));
                        editor.commit();
                        Intent intent = new Intent(mContext, ShoppingHomeActivity.class);
                        startActivity(intent);

                    } else {

                        CommonUtil.toast(jsonObject.optJSONObject("data").optString("info"), mContext);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();

                }
            } else if (msg.what == 18) {

                try {

                    JSONObject jsonObject = new JSONObject(updateStr);
                    if (jsonObject.optString("code").equals(Constants.successCode)) {
                        JSONObject jsonUpdate = jsonObject.optJSONObject("data");
                        // The dialog appears only for a forced update with a higher version code.
                        // Example: force_update "1" with version_code "35" against an installed 34
                        // shows it; force_update "0", or version_code "34", shows nothing.
                        if (jsonUpdate != null && jsonUpdate.optString("force_update").equals("1")
                                && Integer.parseInt(jsonUpdate.optString("version_code")) > CommonUtil.getVersionCode(mContext)) {
                            checkUpdate(jsonUpdate.optString("version_name"), jsonUpdate.optString("update_info"), jsonUpdate.optString("file_url"));
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            return false;
        }
    });

    /**
     * Finishes this activity and then ends the whole process with System.exit(0).
     */
    public void exitApp1() {
        finish();
        System.exit(0);
    }

    private void loginInit() {
        // Sends the init request only when login_status is not true. Every outcome is only logged,
        // so nothing on this screen changes.
        Boolean loginSuccess = PreferencesUtils.getBoolean(this, "login_status", false);
        if (loginSuccess != true) {
            RequestApi.init(this, new SimpleResultListener<GoodsInit>() {

                @Override
                public void onSuccess(GoodsInit obj) {
                    LogUtils.d("Logininit \n");
                }

                @Override
                public void onSuccess(int code, String msg) {
                    LogUtils.d("Logininit \n" + msg);
                }

                @Override
                public void onFailure(String obj) {
                    LogUtils.d("Logininit failed \n");
                }

                @Override
                public void onException(String exception) {
                    LogUtils.d("Logininit Exception \n");
                }
            });
        }

    }


    //启动定位服务
    public void startLocationService() {
        // Starts the background location service only for logged-in users whose type has bit 1 set
        // and whose work status is 0. If the type fails to parse, the exception is caught and
        // nothing starts.
        getUserStatus();
        if (mIsLogin) {
            try {
                if (mStrUserType != null && "null".equals(mStrUserType) == false) {
                    if (calBitValInPos(Integer.parseInt(mStrUserType), 1) == 1 && mIntWorkStatus == 0) {
                        Intent intent = new Intent(getApplicationContext(), BaiduLocationService.class);
                        intent.setAction("com.getcloation.service");
                        getApplicationContext().startService(intent);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Looks up every view field. It must run before setDefaultFragment, loadUserInfo or
     * resetUserInfo use those fields. The city label shows the stored DefaultCity, falling back to
     * a built-in name until loadOpenCity stores one.
     */
    private void initView() {

        //底部按钮栏
        initNavButtons();
        //左侧按钮栏
        initLeftDrawerButtons();
        //收货人发单页面中的子标签栏
        initReceiveOrderSubMenu();


        mTvMsgCount = (TextView) findViewById(R.id.tv_msg_count);
        mLlytSelectCity = (LinearLayout) findViewById(R.id.ll_select_city);
        mTvCityName = (TextView) findViewById(R.id.tv_city_name);
        String DefaultCity = PreferencesUtils.getString(mContext, "DefaultCity", "台州市");
        mTvCityName.setText(DefaultCity);
        mFlytMessage = (FrameLayout) findViewById(R.id.fl_message);
        mIvMe = (ImageView) findViewById(R.id.iv_me);

        //侧边栏布局

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        rl_main_activity = (RelativeLayout) findViewById(R.id.main_activity);
        ll_order_status_notify = (LinearLayout) findViewById(R.id.ll_order_status_notify);
        tv_order_message = (TextView) findViewById(R.id.tv_order_message);
        order_status_nofiy_close = (ImageView) findViewById(R.id.order_status_notify_close);
        order_status_nofiy_close.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Calls onFinish directly to hide the banner now. The timer is not cancelled, so
                // its own onFinish later repeats the same two steps.
                mSafeCountTimer.onFinish();
            }
        });

        // Runs 15 s in total with 5 s ticks. onTick does nothing, so only the 15 s end matters.
        mSafeCountTimer = new SafeCountTimer(15000, 5000);
        //点击事件
        mLlytSelectCity.setOnClickListener(this);
        mFlytMessage.setOnClickListener(this);
        mIvMe.setOnClickListener(this);
    }

    /**
     * Fills the drawer header from preferences and mUserInfo when logged in, and shows the login
     * prompt otherwise. The logged-in branch dereferences mUserInfo and its level, so it needs a
     * finished loadUserInfo.
     */
    private void resetUserInfo() {
        getUserStatus();
        if (mIsLogin) {
            String avata = PreferencesUtils.getString(mContext, Constant.PrefrencesPt.USER_LOGO, "");
            String nickname = PreferencesUtils.getString(mContext, Constant.PrefrencesPt.USER_NICKNAME, "");
            String phone = PreferencesUtils.getString(mContext, Constant.PrefrencesPt.USER_MOBILEPHONE, "");
            String signature = PreferencesUtils.getString(mContext, Constant.PrefrencesPt.USER_SIGNATURE, "");
            String sex = PreferencesUtils.getString(mContext, Constant.PrefrencesPt.USER_GENDER, "");

            mUserInfo.avator = avata;
            mUserInfo.nick = nickname;
            mUserInfo.phone = phone;
            mUserInfo.signature = signature;
            // Gender text maps to 0 for empty or "保密", to 1 for "男", and to 2 for anything else,
            // including unrecognised text.
            if ("".equals(sex) || "保密".equals(sex)) {
                mUserInfo.sex = 0;
            } else if ("男".equals(sex)) {
                mUserInfo.sex = 1;
            } else {
                mUserInfo.sex = 2;
            }
            // Picasso loads the avatar and crops it to a circle, showing the default icon while
            // loading and on error. An empty URL skips the load.
            if (TextUtils.isEmpty(avata) == false) {
                Picasso.with(mContext) //
                        .load(avata) //
                        .placeholder(R.drawable.default_user_icon)
                        .error(R.drawable.default_user_icon)
                        .priority(Picasso.Priority.HIGH)
                        .transform(new PicassoCircleTransform())
                        .into(mCivAvatar);
            } else {
                mCivAvatar.setImageDrawable(getResources().getDrawable(R.drawable.default_user_icon));
            }
            // The rest label shows whenever the work status is not 0.
            if (mIntWorkStatus == 0) {
                mTvRestState.setVisibility(View.GONE);
            } else {
                mTvRestState.setVisibility(View.VISIBLE);
            }
            if (TextUtils.isEmpty(nickname) == false) {
                mTvNickName.setText(nickname);
            } else {
                mTvNickName.setText("无昵称");
            }
            mTvPhone.setText(phone);
            mLlytNickPhone.setVisibility(View.VISIBLE);
            mTvLoginRegister.setVisibility(View.GONE);
            try {
                if (mStrUserType != null && "null".equals(mStrUserType) == false) {
                    // With bit 1 set, the apply button shows the check-info label. A non-numeric
                    // type keeps the current label.
                    if (calBitValInPos(Integer.parseInt(mStrUserType), 1) == 1) {
                        mBtnApply.setText(getResources().getString(R.string.check_takegoodsman_info));
                    } else {
                        mBtnApply.setText(getResources().getString(R.string.apply_for_takegoods_man));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            mLlMeLevel.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(mUserInfo.level.icon) == false) {
                ImageLoaderUtils.displayImage(mUserInfo.level.icon, mIvMeLevel, R.drawable.icon_user_level_normal);
            } else {
                mIvMeLevel.setImageDrawable(getResources().getDrawable(R.drawable.icon_user_level_normal));
            }
            mTvMeLevel.setText(mUserInfo.level.title);

        } else {
            mCivAvatar.setImageDrawable(getResources().getDrawable(R.drawable.default_user_icon));
            mTvRestState.setVisibility(View.GONE);
            mLlytNickPhone.setVisibility(View.GONE);
            mTvLoginRegister.setVisibility(View.VISIBLE);
            mLlMeLevel.setVisibility(View.GONE);
        }

    }

    //侧边栏按钮栏
    private void initLeftDrawerButtons() {
        LinearLayout leftLayout = (LinearLayout) findViewById(R.id.ll_top);

        // Each drawer action below sends a logged-out user to LoginActivity, except promotions,
        // which opens for anyone. These listeners read mIsLogin as last cached; unlike onClick,
        // they do not call getUserStatus first.
        mCivAvatar = (ImageView) findViewById(R.id.civ_avatar);
        mTvRestState = (TextView) findViewById(R.id.tv_rest_state);
        mTvNickName = (TextView) findViewById(R.id.tv_me_nickname);
        mTvPhone = (TextView) findViewById(R.id.tv_me_mobile);
        mLlytNickPhone = (LinearLayout) findViewById(R.id.ll_nick_phone);
        mTvLoginRegister = (TextView) findViewById(R.id.tv_login_register);
        mBtnMyOrder = (Button) findViewById(R.id.btn_my_order);
        mBtnMyWallet = (Button) findViewById(R.id.btn_my_wallet);
        mBtnMyInvite = (Button) findViewById(R.id.btn_my_invited);
        mBtnUsualAddress = (Button) findViewById(R.id.btn_my_usual_address);
        mBtnMySettings = (Button) findViewById(R.id.btn_my_settings);
        mBtnApply = (Button) findViewById(R.id.btn_apply_takegoods);
        mBtnPromotion = (Button) findViewById(R.id.btn_promotions);
        mTvMeLevel = (TextView) findViewById(R.id.tv_me_level);
        mIvMeLevel = (ImageView) findViewById(R.id.iv_me_level);
        mLlMeLevel = (LinearLayout) findViewById(R.id.ll_me_level);
        mLlMeLevel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mIsLogin == false) {
                    ActivityUtils.startNewIntent(mContext, LoginActivity.class);
                } else {
                    Intent mIntent = new Intent(mContext, MeLevelActivity.class);
                    Bundle mBundle = new Bundle();
                    // The loaded UserInfo is passed as a Parcelable; if no user-info reply has
                    // arrived, null is passed.
                    mBundle.putParcelable("user_info", mUserInfo);
                    mIntent.putExtras(mBundle);
                    startActivityForResult(mIntent, REQ_CHANGE_PERSON_INFO);

                }
            }
        });

        mCivAvatar.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mIsLogin == false) {
                    ActivityUtils.startNewIntent(mContext, LoginActivity.class);
                } else {
                    Intent mIntent = new Intent(mContext, MePersonalActivity.class);
                    startActivityForResult(mIntent, REQ_CHANGE_PERSON_INFO);
                }
            }
        });
        mTvNickName.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mIsLogin == false) {
                    ActivityUtils.startNewIntent(mContext, LoginActivity.class);
                } else {
                    Intent mIntent = new Intent(mContext, MePersonalActivity.class);
                    startActivityForResult(mIntent, REQ_CHANGE_PERSON_INFO);
                }
            }
        });
        mTvPhone.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mIsLogin == false) {
                    ActivityUtils.startNewIntent(mContext, LoginActivity.class);
                } else {
                    Intent mIntent = new Intent(mContext, MePersonalActivity.class);
                    startActivityForResult(mIntent, REQ_CHANGE_PERSON_INFO);
                }
            }
        });

        //点击事件
        mBtnMyOrder.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mIsLogin == false) {
                    ActivityUtils.startNewIntent(mContext, LoginActivity.class);
                } else {
                    ActivityUtils.startNewIntent(mContext, MyOrderEntranceActivity.class);
                    // This is the only drawer entry that closes the drawer after starting its
                    // screen.
                    mDrawerLayout.closeDrawer(Gravity.LEFT);
                }
            }
        });

        mBtnMyWallet.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mIsLogin == false) {
                    ActivityUtils.startNewIntent(mContext, LoginActivity.class);
                } else {
                    ActivityUtils.startNewIntent(mContext, MyWalletActivity.class);
                }
            }

        });

        mBtnMyInvite.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mIsLogin) {
                    Intent mIntent = new Intent();
                    mIntent.setClass(mContext, TGMallActivity.class);
                    Bundle bundle = new Bundle();
                    // The base URL comes from the constants saved by loadServerConst. Before that
                    // reply it is empty, leaving only the path and uid.
                    String url = PreferencesUtils.getString(mContext, "common_const_cloud_mall_url", "");
                    String uid = PreferencesUtils.getString(mContext, "goods_uid");
                    LogUtils.e("url=" + url);
                    url = url + "/invite/index?uid=" + uid;
                    bundle.putString("webview_title", "邀请有奖");
                    Map<String, Object> data = new HashMap<String, Object>();
                    // mSelectedCity is filled by loadOpenCity or by the city picker; before
                    // either, its id is whatever a new OpenCityModel holds.
                    data.put("region_id", mSelectedCity.getId());
                    data.put("lat", TGApplication.getInstance().getLatitude());
                    data.put("lng", TGApplication.getInstance().getLongitude());
                    data.put("version", "3.2");
                    // After the path and uid are appended, the URL always contains "?", so this
                    // branch is taken and the extra parameters are joined with "&".
                    if (url.contains("?")) {
                        bundle.putString("webview_url", url + "&" + RequestApi.getURLRequestParams(mContext, data));
                    } else {
                        bundle.putString("webview_url", url + "?" + RequestApi.getURLRequestParams(mContext, data));
                    }
                    mIntent.putExtras(bundle);
                    startActivity(mIntent);
                } else {
                    ActivityUtils.startNewIntent(activity, LoginActivity.class);
                }
            }

        });

        mBtnUsualAddress.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mIsLogin == false) {
                    ActivityUtils.startNewIntent(mContext, LoginActivity.class);
                } else {
                    Intent mIntent = new Intent(mContext, AddressManageEditActivity.class);
                    startActivity(mIntent);
                }
            }

        });

        mBtnMySettings.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mIsLogin == false) {
                    ActivityUtils.startNewIntent(mContext, LoginActivity.class);
                } else {
                    Intent mIntent = new Intent(mContext, MySettingsActivity.class);
                    startActivity(mIntent);
                    // Adds this activity to CommonUtil's activity list when the settings screen
                    // opens.
                    CommonUtil.addActivity(MainActivity.this);
                }
            }

        });
        mBtnApply.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mIsLogin == false) {
                    ActivityUtils.startNewIntent(mContext, LoginActivity.class);
                } else {
                    try {
                        if (mStrUserType != null && "null".equals(mStrUserType) == false) {
                            int usertype = Integer.parseInt(mStrUserType);
                            // Allowed when bit 1 is set or the type is exactly 1. Example: types
                            // 1, 2 and 3 pass (3 & 2 = 2), while 4 and the default 0 get the
                            // refusal toast.
                            if (calBitValInPos(usertype, 1) == 1 || usertype == 1) {
                                Intent mIntent = new Intent();
                                mIntent.setClass(mContext, WebViewActivity.class);
                                Bundle bundle = new Bundle();
                                String uid = PreferencesUtils.getString(mContext, "goods_uid");
                                String webview_url = Constant.getHostWx() + "/exam/index?uid=" + uid;
                                bundle.putString("webview_title", "申请成为揽货人");
                                bundle.putString("webview_url", webview_url);
                                LogUtils.e("webView_url" + webview_url);
                                mIntent.putExtras(bundle);
                                startActivity(mIntent);
                            } else {
                                ToastUtils.showTextToast(mContext, "您已是商家/加盟商/渠道号用户，不能申请成为揽货人，请另外申请注册新账号。");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        });
        mBtnPromotion.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Uses the stored city id, which stays empty until loadOpenCity or a city pick
                // stores one.
                String current_city_id = PreferencesUtils.getString(mContext, "DefaultCityId", "");
                String promotion_url = Constant.getHostWx() + "html/bigeye?current_city_id=" + current_city_id;
                Intent mIntent = new Intent(mContext, WebViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("webview_title", "优惠活动");
                bundle.putString("webview_url", promotion_url);
                mIntent.putExtras(bundle);
                startActivity(mIntent);
            }

        });
    }

    /**
     * 底部栏按钮
     */
    private void initNavButtons() {
        mBtnReceiveOrder = (Button) findViewById(R.id.btn_receive_order);
        mBtnPlaceOrder = (Button) findViewById(R.id.btn_place_order);
        mBtnPlaceOrderBuy = (Button) findViewById(R.id.btn_place_order_buy);
        mBtnTGMall = (Button) findViewById(R.id.btn_tgmall);
        mBtnBangBan = (Button) findViewById(R.id.btn_bang_ban);

        // All five bottom buttons route to onClick, which refreshes the login state before calling
        // setBtnFragment.
        mBtnReceiveOrder.setOnClickListener(this);
        mBtnPlaceOrder.setOnClickListener(this);
        mBtnPlaceOrderBuy.setOnClickListener(this);
        mBtnTGMall.setOnClickListener(this);
        mBtnBangBan.setOnClickListener(this);

    }

    //收货人发单子菜单
    private void initReceiveOrderSubMenu() {
        mRlytReceiverOrderMenuBar = (RelativeLayout) findViewById(R.id.rl_receive_order_menu_bar);
        mBtnSubReceiveOrder = (Button) findViewById(R.id.btn_sub_receive_order);
        mBtnNotCompletedOrder = (Button) findViewById(R.id.btn_not_completed_order);
        mIvReceiveOrderLine = (ImageView) findViewById(R.id.iv_receive_order_line);
        mIvNotCompletedOrderLine = (ImageView) findViewById(R.id.iv_not_completed_order_line);
        mIvOnDuty = (ImageView) findViewById(R.id.tv_stop_work);
        mBtnShipperPerformance = (Button) findViewById(R.id.btn_shipper_performance);
        mIvShipperPerformance = (ImageView) findViewById(R.id.iv_shipper_performance);

        // mIntWorkStatus was read in onCreate before initView, so the on-duty icon starts hidden
        // when the stored status is 1.
        if (mIntWorkStatus == 1) {
            mIvOnDuty.setVisibility(View.GONE);
        } else {
            mIvOnDuty.setVisibility(View.VISIBLE);
        }

        // Each tab acts only when it is not already selected. It refreshes the pending-count
        // label, marks itself and its underline, and replaces the content. The fragments are
        // created once and reused.
        mBtnSubReceiveOrder.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mBtnSubReceiveOrder.isSelected() == false) {
                    updateUnCompletedOrderCount();
                    mIvReceiveOrderLine.setVisibility(View.VISIBLE);
                    mIvNotCompletedOrderLine.setVisibility(View.INVISIBLE);
                    mIvShipperPerformance.setVisibility(View.INVISIBLE);
                    mBtnSubReceiveOrder.setSelected(true);
                    mBtnNotCompletedOrder.setSelected(false);
                    mBtnShipperPerformance.setSelected(false);

                    if (mReceiveOrderFragment == null) {
                        mReceiveOrderFragment = new ReceiveOrderFragment();
                    }
                    //把当前工作状态传给接单fragment
                    Bundle mBundle = new Bundle();
                    // Each time the tab opens, the receive fragment gets the current work status
                    // as its "work_status" argument.
                    mBundle.putInt("work_status", mIntWorkStatus);
                    mReceiveOrderFragment.setArguments(mBundle);
                    fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.id_content, mReceiveOrderFragment, "ReceiveOrderFragment");
                    fragmentTransaction.commit();

                }
            }
        });

        mBtnNotCompletedOrder.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBtnNotCompletedOrder.isSelected() == false) {
                    updateUnCompletedOrderCount();
                    mIvNotCompletedOrderLine.setVisibility(View.VISIBLE);
                    mIvReceiveOrderLine.setVisibility(View.INVISIBLE);
                    mIvShipperPerformance.setVisibility(View.INVISIBLE);
                    mBtnNotCompletedOrder.setSelected(true);
                    mBtnSubReceiveOrder.setSelected(false);
                    mBtnShipperPerformance.setSelected(false);
                    if (mNotCompletedOrderFragment == null) {
                        mNotCompletedOrderFragment = new NotCompletedOrderFragment();
                    }
                    fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.id_content, mNotCompletedOrderFragment, "NotCompletedOrderFragment");
                    fragmentTransaction.commit();
                }
            }
        });

        mBtnShipperPerformance.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mBtnShipperPerformance.isSelected() == false) {
                    updateUnCompletedOrderCount();
                    mIvShipperPerformance.setVisibility(View.VISIBLE);
                    mIvNotCompletedOrderLine.setVisibility(View.INVISIBLE);
                    mIvReceiveOrderLine.setVisibility(View.INVISIBLE);
                    mBtnShipperPerformance.setSelected(true);
                    mBtnSubReceiveOrder.setSelected(false);
                    mBtnNotCompletedOrder.setSelected(false);
                    if (mShipperPerformanceFragment == null) {
                        mShipperPerformanceFragment = new ShipperPerformanceFragment();
                    }
                    fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.id_content, mShipperPerformanceFragment, "ShipperPerformanceFragment");
                    fragmentTransaction.commit();
                }
            }
        });


        mIvOnDuty.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The on-duty icon asks the server to switch the shipper to status 1.
                stop_work();

            }
        });
    }

    /**
     * 停止工作
     */
    private void stop_work() {
        // Posts shipping_status 1 and updates the screen only when the reply confirms 1; any other
        // status in the reply changes nothing.
        String URL1 = Constant.URL.GOODS_SWITCH_SHIPPER_STAT;
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("shipping_status", 1); // 0 接单 1 休息


        RequestApi.postCommon(mContext, URL1, data, new SimpleResultListener<ShipperStatBean>() {

            @Override
            public void onSuccess(ShipperStatBean obj) {

                if (obj.getShipping_status() == 1) {
                    PreferencesUtils.putInt(mContext, Constant.PrefrencesPt.SHIPPER_STATUS, obj.getShipping_status());
                    mIntWorkStatus = 1;
                    // If the receive tab is already showing, its fragment is refreshed in place.
                    // Otherwise, clicking the tab replaces the content, and that click handler
                    // passes the new status as the fragment's argument.
                    if (mBtnSubReceiveOrder.isSelected()) {
                        mIvOnDuty.setVisibility(View.INVISIBLE);
                        mReceiveOrderFragment.refresh();
                    } else {
                        mIvOnDuty.setVisibility(View.GONE);
                        mBtnSubReceiveOrder.callOnClick();
                    }
                }
            }

            // Whatever code and message arrive on this path, the user sees the unfinished-orders
            // dialog. Its confirm button opens the pending tab and hides the dialog.
            @Override
            public void onSuccess(int code, String msg) {

                if (mOffDutyErrorDlg == null) {
                    mOffDutyErrorDlg = new OffDutyErrorDialog(mContext);
                }
                mOffDutyErrorDlg.init("揽货提醒您", "你还有未完成的订单,赶快处理吧。");
                mOffDutyErrorDlg.setButtonText("取消", "查看订单");
                mOffDutyErrorDlg.setOnDialogListener(new OnDialogListener() {

                    @Override
                    public void dialog(Bundle bundle) {
                        //打开未完成运单界面
                        mBtnNotCompletedOrder.callOnClick();
                        mOffDutyErrorDlg.hide();
                    }

                    @Override
                    public void cancel(String msg) {

                    }
                });

                mOffDutyErrorDlg.show();
            }

            @Override
            public void onFailure(String obj) {

            }

            @Override
            public void onException(String exception) {

            }
        }, new ShipperStatBean());

    }

    //设置副初始化按钮栏,isSelected表示接单界面本身的揽货面板(即第一个fragment)是选中的，其它不选中
    private void setReceiveOrderSubMenu(boolean isSelected) {

        // True shows the bar with the first tab selected and replaces the content with
        // ReceiveOrderFragment, removing both place-order fragments in the same transaction. False
        // only hides the bar and leaves the content and tab states as they are.
        if (isSelected) {

            mRlytReceiverOrderMenuBar.setVisibility(View.VISIBLE);
            mBtnSubReceiveOrder.setSelected(true);
            mBtnNotCompletedOrder.setSelected(false);
            mBtnShipperPerformance.setSelected(false);
            mIvReceiveOrderLine.setVisibility(View.VISIBLE);
            mIvNotCompletedOrderLine.setVisibility(View.INVISIBLE);
            mIvShipperPerformance.setVisibility(View.INVISIBLE);
            if (mReceiveOrderFragment == null) {
                mReceiveOrderFragment = new ReceiveOrderFragment();
            }
            fragmentTransaction = fragmentManager.beginTransaction();
            if (mPlaceOrderFragment != null) {
                fragmentTransaction.remove(mPlaceOrderFragment);
            }
            if (mPlaceBuyOrderFragment != null) {
                fragmentTransaction.remove(mPlaceBuyOrderFragment);
            }
            fragmentTransaction.replace(R.id.id_content, mReceiveOrderFragment, "ReceiveOrderFragment");
            fragmentTransaction.commit();

        } else {
            mRlytReceiverOrderMenuBar.setVisibility(View.GONE);
        }
    }


    /**
     * Switches the bottom tab for viewId. Each branch acts only when its button is not yet
     * selected, and it sets the selection states before the login check. A logged-out call
     * therefore leaves the new button selected, opens LoginActivity and keeps the old content.
     */
    private void setBtnFragment(int viewId) {


        fragmentManager = getFragmentManager();

        fragmentTransaction = fragmentManager.beginTransaction();


        // This branch commits through setReceiveOrderSubMenu, which begins its own transaction.
        if (viewId == R.id.btn_receive_order) { //收货人发单
            if (mBtnReceiveOrder.isSelected() == false) {
                mBtnReceiveOrder.setSelected(true);
                mBtnPlaceOrder.setSelected(false);
                mBtnPlaceOrderBuy.setSelected(false);
                mBtnBangBan.setSelected(false);
                mBtnTGMall.setSelected(false);
                setReceiveOrderSubMenu(true);

                //if do not login
                if (mIsLogin == false) {
                    ActivityUtils.startNewIntent(activity, LoginActivity.class);
                    return;
                }
            }
        } else if (viewId == R.id.btn_place_order) {//自己发单

            if (mBtnPlaceOrder.isSelected() == false) {
                setReceiveOrderSubMenu(false);
                mBtnReceiveOrder.setSelected(false);
                mBtnPlaceOrder.setSelected(true);
                mBtnPlaceOrderBuy.setSelected(false);
                mBtnBangBan.setSelected(false);
                mBtnTGMall.setSelected(false);
                //if do not login
                if (mIsLogin == false) {
                    ActivityUtils.startNewIntent(activity, LoginActivity.class);
                    return;
                } else {
                    if (mPlaceOrderFragment == null) {
                        mPlaceOrderFragment = new PlaceOrderFragment();
                    }
                    if (mPlaceBuyOrderFragment != null) {
                        fragmentTransaction.remove(mPlaceBuyOrderFragment);
                    }
                    if (mBangBanFragment != null) {
                        fragmentTransaction.remove(mBangBanFragment);
                    }
                    Bundle bundle = new Bundle();
                    // An empty order_id is passed here, whereas PlaceOrderAgain passes the id
                    // carried by the broadcast.
                    bundle.putString("order_id", "");
                    mPlaceOrderFragment.setArguments(bundle);
                    fragmentTransaction.replace(R.id.id_content, mPlaceOrderFragment, "PlaceOrderFragment");
                    // commitAllowingStateLoss does not throw when the activity state is already
                    // saved, which matters because the re-order broadcast can call into this
                    // method.
                    fragmentTransaction.commitAllowingStateLoss();

                    boolean showPopup = PreferencesUtils.getBoolean(mContext, "noraml_user_guide_popup", false);
                    if (showPopup) {
                        ShowGuidePopupDialog("guide_normal_user");
                    }
                    PreferencesUtils.putBoolean(mContext, "noraml_user_guide_popup", false);

                }
            }
        } else if (viewId == R.id.btn_place_order_buy) {//收货人发单模式下的自己发单
            if (mBtnPlaceOrderBuy.isSelected() == false) {
                setReceiveOrderSubMenu(false);
                mBtnReceiveOrder.setSelected(false);
                mBtnPlaceOrder.setSelected(false);
                mBtnPlaceOrderBuy.setSelected(true);
                mBtnBangBan.setSelected(false);
                mBtnTGMall.setSelected(false);
                //if do not login
                if (mIsLogin == false) {
                    ActivityUtils.startNewIntent(activity, LoginActivity.class);
                    return;
                } else {
                    if (mPlaceOrderFragment != null) {
                        fragmentTransaction.remove(mPlaceOrderFragment);
                    }
                    if (mPlaceBuyOrderFragment == null) {
                        mPlaceBuyOrderFragment = new PlaceBuyOrderFragmentV27();
                    }
                    if (mBangBanFragment != null) {
                        fragmentTransaction.remove(mBangBanFragment);
                    }
                    fragmentTransaction.replace(R.id.id_content, mPlaceBuyOrderFragment, "PlaceBuyOrderFragment");
                    fragmentTransaction.commitAllowingStateLoss();
                    // Each place tab has its own one-time guide flag, cleared right after it is
                    // read.
                    boolean showPopup = PreferencesUtils.getBoolean(mContext, "place_buyorder_guide_popup", false);
                    if (showPopup) {
                        ShowGuidePopupDialog("guide_place_buyorder");
                    }
                    PreferencesUtils.putBoolean(mContext, "place_buyorder_guide_popup", false);
                }
            }

        } else if (viewId == R.id.btn_tgmall) {

        } else if (viewId == R.id.btn_bang_ban) {//自己帮办

            if (!mBtnBangBan.isSelected()) {
                setReceiveOrderSubMenu(false);
                mBtnReceiveOrder.setSelected(false);
                mBtnPlaceOrder.setSelected(false);
                mBtnPlaceOrderBuy.setSelected(false);
                mBtnBangBan.setSelected(true);
                mBtnTGMall.setSelected(false);
                //if do not login
                if (mIsLogin == false) {
                    ActivityUtils.startNewIntent(activity, LoginActivity.class);
                    return;
                }

                if (mPlaceOrderFragment != null) {
                    fragmentTransaction.remove(mPlaceOrderFragment);

                }
                if (mPlaceBuyOrderFragment != null) {
                    fragmentTransaction.remove(mPlaceBuyOrderFragment);
                }


                if (mBangBanFragment == null) {
                    mBangBanFragment = new BangBanFragment();
                }

                fragmentTransaction.replace(R.id.id_content, mBangBanFragment, "BangBanFragment");
                fragmentTransaction.commitAllowingStateLoss();
                boolean showPopup = PreferencesUtils.getBoolean(mContext, "place_bangban_guide_popup", false);
                if (showPopup) {
                    ShowGuidePopupDialog("guide_place_bangban_order");
                }
                PreferencesUtils.putBoolean(mContext, "place_bangban_guide_popup", false);
            }
        }
    }

    /**
     * Detaches what onStart and onResume attached: the chat message listener, the DemoHelper
     * activity entry and the re-order receiver. The unregister call must pair with the
     * registration in onStart, or the platform throws.
     */
    @Override
    protected void onStop() {
        super.onStop();
        ChatClient.getInstance().chatManager().removeMessageListener(messageListener);
        DemoHelper.getInstance().popActivity(this);
        unregisterReceiver(PlaceOrderAgainReceiver);

    }

    /**
     * Registers one receiver for all three re-order actions. It lives only between onStart and
     * onStop, so broadcasts sent while the screen is stopped are not seen here.
     */
    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter fileter_placeorder = new IntentFilter();
        fileter_placeorder.addAction(ACTION_PLACE_BUYORDER_AGAIN);
        fileter_placeorder.addAction(ACTION_PLACE_ORDER_AGAIN);
        fileter_placeorder.addAction(ACTION_PLACE_BANGBANORDER_AGAIN);
        Utils.registerAppReceiver(this, PlaceOrderAgainReceiver, fileter_placeorder);
    }

    /**
     * Consumes every back event, both down and up, so the default finish never runs. Only the
     * first down with a repeat count of 0 calls exitApp, so holding the key does not trigger it
     * twice. Other keys go through the normal dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean isHandled = false;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                exitApp();
            }
            isHandled = true;
        } else {
            isHandled = super.dispatchKeyEvent(event);
        }

        return isHandled;
    }

    /**
     * Any message clears isExit. Only exitApp sends one, 3000 ms after the first back press.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            isExit = false;

            super.handleMessage(msg);
        }
    };

    /**
     * A first back press, with isExit false, shows the exit dialog and opens a 3 s window. A back
     * key pressed on the dialog inside that window exits the app. A back press reaching the
     * activity while isExit is still true hides the dialog and exits directly. After the window
     * closes, a back key on the dialog is consumed but does nothing.
     */
    private void exitApp() {

        LogUtils.e("exitApp");
        if (!isExit) {
            isExit = true;
            ToastUtils.showExitDialog(mContext);
            ToastUtils.mExitDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override

                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    boolean isHandled = false;
                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                            LogUtils.e("ExitDialog onKey");
                            if (isExit) {
                                ToastUtils.hideExitDialog();
                                TGApplication.getInstance().appExit(MainActivity.this);


                            }


                        }
                        isHandled = true;
                    }

                    return isHandled;
                }
            });
            mHandler.sendEmptyMessageDelayed(0, 3000);

        } else {
            ToastUtils.hideExitDialog();
            TGApplication.getInstance().appExit(MainActivity.this);

        }

    }

    /**
     * Re-attaches chat tracking, refreshes the pending count for bit-1 users, shows the banner for
     * one unread order notice if there is one, and updates the badge. It reads the cached mIsLogin
     * and mStrUserType without refreshing them.
     */
    @Override
    protected void onResume() {
        super.onResume();
        DemoHelper.getInstance().pushActivity(this);
        ChatClient.getInstance().chatManager().addMessageListener(messageListener);
        if (mIsLogin) {
            if (mStrUserType != null && "null".equals(mStrUserType) == false) {
                int usertype = Integer.parseInt(mStrUserType);
                if (MainActivity.calBitValInPos(usertype, 1) == 1) {
                    updateUnCompletedOrderCount();
                }
            }
        }
        LogUtils.e(" MainActivity onResume");
        ShowPopNotifyMessage(getLastUnReadOrderMessage());
        updateUnreadLabel();
        TGHXSDKHelper sdkHelper = (TGHXSDKHelper) TGHXSDKHelper.getInstance();
        sdkHelper.pushActivity(this);
    }

    @SuppressWarnings("deprecation")
	private EMMessage getLastUnReadOrderMessage() {
        Boolean loginStatus = PreferencesUtils.getBoolean(MainActivity.this, "login_status", false);
        if (loginStatus == true) {
            EMMessage msg = null;
            for (EMConversation conversation : EMClient.getInstance().chatManager().getAllConversations().values()) {
                msg = conversation.getLastMessage();
                // A conversation without messages, or whose order notice is read, is passed over.
                if (msg == null) {
                    continue;
                }
                int type = msg.getIntAttribute("type", 0);
                if (type == 9) {
                    int voice = msg.getIntAttribute("voice", 0);
                    if (voice == 3 || voice == 4) {   //顯示新訢單確認模態框
                        if (msg.isUnread()) {
                            msg.setUnread(false);
                            return msg;
                        }

                    }
                }

            }
            return null;
        }

        return null;
    }

    /**
     * Releases the location client and its listener, hides any toast, and removes the chat
     * connection listener only if a chat login added one.
     */
    @Override
    protected void onDestroy() {
        Utils.releaseLocation(mLocationClient, mListener2);
        ToastUtils.hiddenTextToast();
        super.onDestroy();
        if (connectionListener != null) {
            ChatClient.getInstance()
                    .removeConnectionListener(connectionListener);
        }
    }

    /**
     * 获取后台配置信息
     */
    private void loadServerConst() {
        // Copies the server constants into preferences under the common_const_* keys, with the
        // online-service value under common_cons_online_service. The invite button and other
        // readers take them from there. A code-and-message reply only shows a non-empty message as
        // a toast; failures are silent.
        Map<String, Object> data = new HashMap<String, Object>();
        RequestApi.loadServerConst(this, Constant.URL.GOODS_COMMON_CONSTS, data, new SimpleResultListener<CommonConstsBean>() {
            @Override
            public void onSuccess(CommonConstsBean obj) {
                PreferencesUtils.putInt(MainActivity.this, "common_const_insure_max", obj.getInsure_max());
                PreferencesUtils.putInt(MainActivity.this, "common_const_insure_min", obj.getInsure_min());
                PreferencesUtils.putFloat(MainActivity.this, "common_const_vouch_max", obj.getVouch_max());
                PreferencesUtils.putFloat(MainActivity.this, "common_const_insure_rate", obj.getInsure_rate());
                PreferencesUtils.putInt(MainActivity.this, "common_const_insure_default", obj.getInsure_default());
                PreferencesUtils.putInt(MainActivity.this, "common_const_tip_default", obj.getTip_default());
                PreferencesUtils.putInt(MainActivity.this, "common_const_tip_max", obj.getTip_max());
                PreferencesUtils.putString(MainActivity.this, "common_const_cloud_mall_url", obj.getCloud_business_url());
                PreferencesUtils.putArrayList(MainActivity.this, "common_const_remark_items", obj.getRemark_items());
                PreferencesUtils.putString(MainActivity.this, "common_cons_online_service", obj.getOnline_service());
            }

            @Override
            public void onSuccess(int code, String msg) {
                if (TextUtils.isEmpty(msg) == false) {
                    ToastUtils.showTextToast(mContext, msg);
                }
            }

            @Override
            public void onFailure(String obj) {
            }

            @Override
            public void onException(String exception) {

            }
        }, new CommonConstsBean());
    }

    /**
     * 从服务器获取用户信息
     */
    private void loadUserInfo(final boolean opendrawer) {
        // Sends device details and, on success, caches the user in mUserInfo and in preferences.
        // With opendrawer false (startup) it places the first fragment and, on API 23 or later,
        // asks for the overlay permission if it is missing. With opendrawer true (avatar icon tap)
        // it rebuilds the fragment only when the user type changed, then refills and opens the
        // drawer. Failures show a toast and leave the screen as it was.
        try {
            Map<String, Object> data = new HashMap<String, Object>();
            ZTDeviceInfo.getInstance().getDeviceModel();
            data.put("app_version", ZTDeviceInfo.getInstance().getAppVersionName());
            data.put("device_name", "Android");
            data.put("device_version", ZTDeviceInfo.getInstance().getOsVersion());
            data.put("device_mode", ZTDeviceInfo.getInstance().getDeviceModel());

            RequestApi.postCommon(mContext, Constant.URL.GOODS_USER_INFO, data, new SimpleResultListener<UserInfo>() {
                @Override
                public void onSuccess(UserInfo obj) {
                    if (obj != null) {
                        mUserInfo = obj;
                        LogUtils.e(obj.toString());
                        UserUtils.fillUser(mContext, obj);

                        // Finds the id of the industry whose title equals the default title; with
                        // no match, the stored id is 0. Example: title "A" with the list [B:5,
                        // A:7] stores 7.
                        String strUser_default_Industry = obj.user_default_industry_title;
                        int intUser_default_industryid = 0;
                        for (int i = 0; i < obj.user_industries.size(); i++) {
                            if (strUser_default_Industry.equals(obj.user_industries.get(i).getTitle())) {
                                intUser_default_industryid = obj.user_industries.get(i).getIndustry_id();
                                break;
                            }
                        }
                        PreferencesUtils.putInt(mContext, Constant.PrefrencesPt.USER_DEFAULT_INDUSTRY_ID, intUser_default_industryid);
                        PreferencesUtils.putString(mContext, Constant.PrefrencesPt.USER_DEFAULT_INDUSTRY, strUser_default_Industry);

                        PreferencesUtils.putString(mContext, Constant.PrefrencesPt.USER_TYPE, obj.user_type);

                        //揽货人接单状态
                        PreferencesUtils.putInt(mContext, Constant.PrefrencesPt.SHIPPER_STATUS, obj.shipping_status);
                        //揽货人禁止接单状态
                        PreferencesUtils.putInt(mContext, Constant.PrefrencesPt.SHIPPER_FORBIDDEN_STATUS, obj.forbidden_status);
                        //刷新会员等级
                        PreferencesUtils.putInt(mContext, Constant.PrefrencesPt.USER_LEVEL_ID, obj.level.id);

                        //禁止接单，提醒语
                        LogUtils.e("forbidden_status" + obj.forbidden_status + obj.forbidden_tips);
                        PreferencesUtils.putString(mContext, Constant.PrefrencesPt.SHIPPER_FORBIDDEN_TIPS,
                                obj.forbidden_tips);

                        if (opendrawer) {

                            // mStrUserType still holds the value cached before this reply, so this
                            // compares the old type with the new one. Both branches reread the
                            // status and rebuild the default fragment.
                            if (mStrUserType.equals(obj.user_type) == false) {
                                //判断当前是否是账号是否是司机账号
                                //判断用户是否是司机
                                int usertype = Integer.parseInt(obj.user_type);
                                if (calBitValInPos(usertype, 1) == 1) {
                                    mBtnReceiveOrder.setVisibility(View.VISIBLE);

                                    getUserStatus();
                                    setDefaultFragment();
                                } else {
                                    getUserStatus();
                                    setDefaultFragment();
                                }
                            }
                            resetUserInfo();
                            mDrawerLayout.openDrawer(Gravity.LEFT);
                            if (mIsLogin) {
                                if (mStrUserType != null && "null".equals(mStrUserType) == false) {
                                    int usertype = Integer.parseInt(mStrUserType);
                                    // Only users without bit 1 can see the apply-shipper guide,
                                    // and its flag is cleared after one check.
                                    if (MainActivity.calBitValInPos(usertype, 1) != 1) {
                                        //判断是否需要显示申请成为揽货人的引导界面
                                        boolean showPopup = PreferencesUtils.getBoolean(mContext, "apply_shipper_guide_popup", false);
                                        if (showPopup) {
                                            ShowGuidePopupDialog("guide_apply_shipper");
                                        }
                                        PreferencesUtils.putBoolean(mContext, "apply_shipper_guide_popup", false);
                                    }
                                }

                            }
                        } else {
                            getUserStatus();
                            setDefaultFragment();
                            // 检测权限时API版本要大于23
                            if (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(mContext)) {
                                // The overlay permission has a runtime check only from API 23. The
                                // dialog opens the system overlay settings for this package, and
                                // the result returns with REQ_CHECK_DRAW_PERMISSION.
                                PermissionUtils.showMessageOkCancel(activity, "需要您开启顶层窗口提醒以收到新订单提醒。现在去设置", "去设置", "",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                Intent intent = new Intent(
                                                        "android.settings.action.MANAGE_OVERLAY_PERMISSION",
                                                        Uri.parse("package:" + activity.getPackageName()));
                                                activity.startActivityForResult(intent, REQ_CHECK_DRAW_PERMISSION);
                                            }
                                        });
                            }
                        }

                    }
                }

                @Override
                public void onSuccess(int code, String msg) {
                    if (TextUtils.isEmpty(msg) == false) {
                        ToastUtils.showTextToast(mContext, msg);
                    }
                }

                @Override
                public void onFailure(String obj) {
                    ToastUtils.showTextToast(mContext, obj);
                }

                @Override
                public void onException(String exception) {
                }
            }, new UserInfo());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Refreshes the three cached status fields from preferences, with work status defaulting to 0
     * and user type to "0". It reads through the static activity reference, so it must not run
     * before onCreate sets that reference.
     */
    private void getUserStatus() {
        mIsLogin = PreferencesUtils.getBoolean(activity, "login_status");
        mIntWorkStatus = PreferencesUtils.getInt(activity, Constant.PrefrencesPt.SHIPPER_STATUS, 0);
        mStrUserType = PreferencesUtils.getString(activity, Constant.PrefrencesPt.USER_TYPE, "0");
    }

    /**
     * 显示相应弹出引导框
     *
     * @param guide_type 弹窗引导类型 guide_normal_user 普通用户自己发单引导   guide_place_buyorder 收货人自己发单引导  guide_apply_shipper 自己发单后弹出的申请揽货人引导框
     */
    private void ShowGuidePopupDialog(String guide_type) {
        // One dialog is created on first use and reused. Each call swaps in the layout for
        // guide_type and shows it.
        if (mGuidPopupDialog == null) {
            mGuidPopupDialog = new GuidePopupDialog(mContext);
        }
        mGuidPopupDialog.setContentView(guide_type);
        mGuidPopupDialog.show();
    }


    public void updateUnreadLabel() {

        int unReadMsgCountTotal = getUnreadMsgCountTotal();
        LogUtils.e("unReadMsgCountTotal=" + unReadMsgCountTotal);

        // At zero the badge becomes INVISIBLE rather than GONE, so it keeps its place in the
        // layout.
        if (unReadMsgCountTotal != 0) {
            mTvMsgCount.setText(String.valueOf(unReadMsgCountTotal));
            mTvMsgCount.setVisibility(View.VISIBLE);
        } else {
            mTvMsgCount.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * 更新待办数量
     */
    public void updateUnCompletedOrderCount() {
        // Requests a single order (size 1, starting at 0) with stat "3,4" and type "4", only to
        // read the totals in the reply. The pending count fills the pending tab label, and
        // leave_cancel_time is saved to preferences. Example: wait_do_num 5 gives the label
        // "待办(5)". Errors and other replies change nothing.
        try {
            String Url = Constant.URL.GOODS_ORDER_MINE;
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("stat", "3,4");
            data.put("type", "4");
            data.put("size", 1);
            data.put("from", 0);
            data.put("last", 0);

            RequestApi.postCommon(mContext, Url, data, new SimpleResultListener<AdditionalInfoInOrderList>() {

                @Override
                public void onSuccess(AdditionalInfoInOrderList obj) {
                    mBtnNotCompletedOrder.setText("待办(" + obj.getWait_do_num() + ")");
                    PreferencesUtils.putInt(mContext, Constant.PrefrencesPt.USER_LEAVE_CANCEL_TIME, obj.getLeave_cancel_time());
                }

                @Override
                public void onSuccess(int code, String msg) {

                }

                @Override
                public void onFailure(String obj) {
                }

                @Override
                public void onException(String exception) {

                }
            }, new AdditionalInfoInOrderList());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示订单通知弹窗
     */
    private void ShowPopNotifyMessage(EMMessage msg) {

        // Shows the first paragraph of the message's body attribute, with its line breaks turned
        // into spaces, then starts the 15 s hide timer. Example: "Order ready\nfor
        // pickup\n\nDetails" shows "Order ready for pickup". An empty body still splits into one
        // empty string, so the banner opens empty.
        if (msg == null) return;
        String strBody = msg.getStringAttribute("body", "");
        String subcontent[] = strBody.split("\n\n");
        if (subcontent.length > 0) {
            tv_order_message.setText(subcontent[0].replace("\n", " "));
        }
        ll_order_status_notify.setVisibility(View.VISIBLE);
        mSafeCountTimer.start();
    }

    @SuppressWarnings("deprecation")
	public int getUnreadMsgCountTotal() {
        // Counts every unread message, one by one, across all conversations EMClient has loaded.
        // It returns 0 when the user is logged out.
        int unreadMsgCountTotal = 0;
        Boolean loginStatus = PreferencesUtils.getBoolean(MainActivity.this, "login_status", false);
        if (loginStatus == true) {
            for (EMConversation conversation : EMClient.getInstance().chatManager().getAllConversations().values()) {
                for (EMMessage msg : conversation.getAllMessages()) {
                    if (msg.isUnread()) {
                        unreadMsgCountTotal += 1;
                    }
                }
            }
        }
        return unreadMsgCountTotal;
    }

    private void refreshUI(final EMMessage message) {
        // Posts to the UI thread. Messages with voice 3 or 4 open the order banner and are marked
        // read, and the badge is recounted for every message.
        LogUtils.e("refreshUI message=" + message.getBody().toString());
        runOnUiThread(new Runnable() {
            public void run() {

                int voice = message.getIntAttribute("voice", 0);
                if (voice == 3 || voice == 4) {
                    ShowPopNotifyMessage(message);
                    message.setUnread(false);
                } else if (voice == 2) {
                    //获取订单ID
                    message.getStringAttribute("orderid", "");

                }
                updateUnreadLabel();

            }
        });
    }

    /**
     * Added in onResume and removed in onStop, so it only handles messages received between those
     * calls. The badge text takes ChatClient's unread count, a different source from
     * getUnreadMsgCountTotal. The notifier runs only while the app is in the foreground.
     */
    ChatManager.MessageListener messageListener = new ChatManager.MessageListener() {

		@Override
        public void onMessage(final List<com.hyphenate.chat.Message> messages) {
            //收到消息
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int unReadMsgCountTotal = ChatClient.getInstance().chatManager().getUnreadMsgsCount();
                    mTvMsgCount.setText(String.valueOf(unReadMsgCountTotal));
                    if (EasyUtils.isAppRunningForeground(MainActivity.this)) {
                        DemoHelper.getInstance().getNotifier().onNewMesg(messages);

                    }
                }
            });
        }

        @Override
        public void onCmdMessage(List<com.hyphenate.chat.Message> messages) {
            //收到透传消息
        }

        @Override
        public void onMessageSent() {

        }

        @Override
        public void onMessageStatusUpdate() {
            //消息状态变动
        }
    };

    /*
     * 获取二进制状态位
     * val值
     * pos位置
     * */
    private static int calBitValInPos(int val, int pos) {
        // Masks bit pos of val and reduces the result to 0 or 1. Example: val 6 (binary 110) at
        // pos 1 gives 6 & 2 = 2, so 1; val 5 (binary 101) gives 5 & 2 = 0, so 0. Java uses only
        // the low five bits of the shift count, so pos 33 would test bit 1 again.
        int tmp = val & (1 << pos);
        if (tmp == 0) {
            tmp = 0;
        } else {
            tmp = 1;
        }
        return tmp;
    }

    @Override
    public void onClick(View v) {

        int view_id = v.getId();

        // Status is refreshed before the switch so every branch sees the current login state. Each
        // branch sends a logged-out user to LoginActivity, and the mall branch calls
        // setBtnFragment before its login check.
        getUserStatus();

        switch (view_id) {
            case R.id.iv_me:
                if (mIsLogin == true) {

                    // Loads user info; the drawer opens only after the reply arrives.
                    loadUserInfo(true);
                } else {
                    ActivityUtils.startNewIntent(activity, LoginActivity.class);
                }
                break;
            case R.id.ll_select_city:
                if (mIsLogin == true) {
                    Intent mIntent = new Intent(mContext, ChangeCityActivity.class);
                    startActivityForResult(mIntent, ChangeCityActivity.REQUEST_SELECT_CITY_CODE);
                } else {
                    ActivityUtils.startNewIntent(activity, LoginActivity.class);
                }
                break;
            case R.id.fl_message:
                if (mIsLogin == true) {
                    Intent mIntent = new Intent(mContext, MessageActivity.class);
                    startActivity(mIntent);
                } else {
                    ActivityUtils.startNewIntent(activity, LoginActivity.class);
                }
                break;
            //底层导航栏

            case R.id.btn_receive_order:
                if (mIsLogin == true) {
                    setBtnFragment(view_id);
                    updateUnCompletedOrderCount();
                } else {
                    ActivityUtils.startNewIntent(activity, LoginActivity.class);
                }

                break;
            case R.id.btn_place_order:
                if (mIsLogin == true) {
                    setBtnFragment(view_id);
                } else {
                    ActivityUtils.startNewIntent(activity, LoginActivity.class);
                }
                break;
            case R.id.btn_tgmall:
                setBtnFragment(view_id);

                if (mIsLogin == true) {
                    // A stored shop user id opens the shop straight away. Otherwise, with a saved
                    // account, getShopInfo logs in first and handler message 17 opens the shop on
                    // success. With neither, the tap does nothing more.
                    if (CommonUtil.isEmpty(user.getUserId()) == false) {
                        Intent intent = new Intent(mContext, ShoppingHomeActivity.class);
                        startActivity(intent);
                    } else {
                        if (CommonUtil.isEmpty(PreferencesUtils.getString(this, Constant.PrefrencesPt.USER_ACCOUNT)) == false) {
                            getShopInfo(PreferencesUtils.getString(this, Constant.PrefrencesPt.USER_ACCOUNT), PreferencesUtils.getString(this, "goods_uid"));

                        }
                    }

                } else {
                    ActivityUtils.startNewIntent(activity, LoginActivity.class);
                }
                break;


            case R.id.btn_place_order_buy:
                if (mIsLogin == true) {
                    setBtnFragment(view_id);
                } else {
                    ActivityUtils.startNewIntent(activity, LoginActivity.class);
                }
                break;
            case R.id.btn_bang_ban:
                if (mIsLogin == true) {
                    setBtnFragment(view_id);
                } else {
                    ActivityUtils.startNewIntent(activity, LoginActivity.class);
                }
                break;
            default:
                break;
        }
    }


    //初始化定位服务
    private void initLocationService() {
        // Creates, configures and starts the client once. The listener stops it after the first
        // accepted fix, and onDestroy releases it.
        if (mLocationClient == null) {
            mLocationClient = new LocationClient(mContext);
            mLocationClientOption = getDefaultLocationClientOption();
            mLocationClient.registerLocationListener(mListener2);
            mLocationClient.setLocOption(mLocationClientOption);
            mLocationClient.start();
        }
    }

    //百度定位服务参数配置
    public LocationClientOption getDefaultLocationClientOption() {
        // Built once and cached in the field, so later calls return the same option object; any
        // change must be made before the first call.
        if (mLocationClientOption == null) {
            mLocationClientOption = new LocationClientOption();
            //设置定位服务方式最优
            mLocationClientOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            //设置坐标类型
            mLocationClientOption.setCoorType("bd09ll");
            //设置定位间隔,仅定位一次
            mLocationClientOption.setScanSpan(0);
            //设置是否需要地址信息
            mLocationClientOption.setIsNeedAddress(true);
            //设置是否需要位置描述
            mLocationClientOption.setIsNeedLocationDescribe(true);
            //设置是否需要设备方向
            mLocationClientOption.setNeedDeviceDirect(false);
            //设置是否当GPS有效时按照1S的间隔进行定位
            mLocationClientOption.setLocationNotify(false);
            //设置stop时是否不杀死定位服务进程
            mLocationClientOption.setIgnoreKillProcess(true);
            //设置是否需要位置描述
            mLocationClientOption.setIsNeedLocationDescribe(true);
            //设置是否需要POI结果
            mLocationClientOption.setIsNeedLocationPoiList(true);
            //设置是否忽略缓存异常
            mLocationClientOption.SetIgnoreCacheException(false);
            //设置是否打开GPS
            mLocationClientOption.setOpenGps(true);
            mLocationClientOption.setProdName("daldanex");
        }
        return mLocationClientOption;
    }

    /**
     * 定位SDK监听函数
     */
    private BDLocationListener mListener2 = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            //Receive Location
            if (location == null || location.getLocType() == 167) {
                // For a null fix or location type 167, the method returns without storing anything
                // and without stopping the client.
                return;
            }
            // mStrLocalCity is set before loadOpenCity because that method matches the open-city
            // list against it.
            mStrLocalCity = location.getCity();

            // The address text is committed to the login-info preferences before the open-city
            // request is sent.
            editor.putString("locationDescribe", location.getLocationDescribe());
            editor.putString("getAddressDescribe", location.getAddrStr());
            editor.commit();
            loadOpenCity();
            //不需要连续定位，定位一次就停止定位
            mLocationClient.stop();

        }
    };

    /**
     * Dispatches each re-order action to its handler on the UI thread, passing the "orderid"
     * extra, which is null when the intent lacks it.
     */
    private BroadcastReceiver PlaceOrderAgainReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ACTION_PLACE_ORDER_AGAIN)) { //自己发单重新发单
                final String orderid = intent.getStringExtra("orderid");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PlaceOrderAgain(orderid);
                    }
                });
            } else if (intent.getAction().equals(ACTION_PLACE_BUYORDER_AGAIN)) { //收货人发单中的自己发单重新发单
                LogUtils.e("PlaceBuyAgain");
                final String orderid = intent.getStringExtra("orderid");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PlaceBuyOrderAgain(orderid);
                    }
                });


            } else if (intent.getAction().equals(ACTION_PLACE_BANGBANORDER_AGAIN)) { //自己帮办重新发单
                LogUtils.e("PlaceBangBanOrder agian");
                final String orderid = intent.getStringExtra("orderid");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PlaceBangBanOrderAgain(orderid);
                    }
                });
            }
        }
    };

    private void PlaceOrderAgain(String order_id) {

        // a customer's hidden button is selected while no form was ever made
        if (mBtnPlaceOrder.isSelected() && mPlaceOrderFragment != null) {
            // If the place-order tab already shows its form, the form is refreshed with the id.
            // Otherwise the id becomes the fragment's argument and the content is switched, with
            // the tab states set by hand. The drawer is closed either way.
            mPlaceOrderFragment.refresh(order_id);
        } else {
            fragmentManager = getFragmentManager();
            fragmentTransaction = fragmentManager.beginTransaction();
            getUserStatus();
            Bundle bundle = new Bundle();
            bundle.putString("order_id", order_id);
            if (mPlaceOrderFragment == null) {
                mPlaceOrderFragment = new PlaceOrderFragment();
            }
            mPlaceOrderFragment.setArguments(bundle);

            setReceiveOrderSubMenu(false);
            mBtnReceiveOrder.setSelected(false);
            mBtnPlaceOrder.setSelected(true);
            mBtnPlaceOrderBuy.setSelected(false);
            mBtnBangBan.setSelected(false);
            mBtnTGMall.setSelected(false);
            fragmentTransaction.replace(R.id.id_content, mPlaceOrderFragment, "PlaceOrderFragment");
            fragmentTransaction.commitAllowingStateLoss();
        }
        if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            mDrawerLayout.closeDrawer(Gravity.LEFT);
        }
    }

    private void PlaceBuyOrderAgain(String order_id) {
        // Switches to the buy-order tab only if it is not current. getUserStatus runs first
        // because setBtnFragment checks mIsLogin.
        if (mBtnPlaceOrderBuy.isSelected() == false) {
            getUserStatus();
            setBtnFragment(R.id.btn_place_order_buy);
        }
        if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            mDrawerLayout.closeDrawer(Gravity.LEFT);
        }
    }

    private void PlaceBangBanOrderAgain(String order_id) {
        // Switches to the help tab only if it is not current, with status refreshed first for
        // setBtnFragment's login check.
        if (mBtnBangBan.isSelected() == false) {
            getUserStatus();
            setBtnFragment(R.id.btn_bang_ban);
        }
        if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            mDrawerLayout.closeDrawer(Gravity.LEFT);
        }
    }

    //从服务器获取城市列表，把默认城市设置下来，并显示在左上角
    private void loadOpenCity() {
        // Replaces the shared open-city list, then picks a city. It takes the located city if its
        // name is in the list, else the first city marked is_default 1; if neither matches, the
        // stored DefaultCity and DefaultCityId stay unchanged. Example: located city X is absent
        // and Y is marked default, so Y is stored and shown.
        Map<String, Object> data = new HashMap<String, Object>();
        RequestApi.postCommon_List(mContext, Constant.URL.GOODS_ADDRESS_OPENCITY, data, new SimpleResultListener<List<OpenCityModel>>() {

            @Override
            public void onSuccess(List<OpenCityModel> lst_open_city) {
                mStrDefaultCity = "";
                if (TGApplication.getInstance().mListOpenCity.size() != 0) {
                    // The list lives on the application object, so it is cleared before addAll to
                    // keep repeated loads from appending duplicates.
                    TGApplication.getInstance().mListOpenCity.clear();
                }
                TGApplication.getInstance().mListOpenCity.addAll(lst_open_city);
                // 默认城市为空时采用定位城市
                if (TextUtils.isEmpty(mStrDefaultCity)) {
                    // mStrDefaultCity was cleared just above, so it always takes the located city
                    // here, and the first loop matches on the location result.
                    mStrDefaultCity = mStrLocalCity;
                }
                //判断定位的城市在不在开通城市列表中?
                boolean city_in_list = false;

                for (OpenCityModel city : lst_open_city) {

                    if (city.getName().equals(mStrDefaultCity)) {
                        PreferencesUtils.putString(mContext, "DefaultCity", city.getName()); //定位城市
                        PreferencesUtils.putString(mContext, "DefaultCityId", city.getId());
                        city_in_list = true;
                        break;
                    }
                }

                //不在开通列表中时使用服务器标记的默认城市
                if (city_in_list == false) {
                    for (OpenCityModel city : lst_open_city) {
                        if (city.getIs_default() == 1) { // 默认城市
                            mStrDefaultCity = city.getName();
                            PreferencesUtils.putString(mContext, "DefaultCity", city.getName()); //默认城市
                            PreferencesUtils.putString(mContext, "DefaultCityId", city.getId());
                            break;
                        }
                    }
                }

                // The choice is read back from preferences, so a run where nothing matched still
                // shows the previously stored city.
                mSelectedCity.setName(PreferencesUtils.getString(mContext, "DefaultCity", ""));
                mSelectedCity.setId(PreferencesUtils.getString(mContext, "DefaultCityId", ""));
                mTvCityName.setText(mSelectedCity.getName());

            }

            @Override
            public void onSuccess(int code, String msg) {
                if (TextUtils.isEmpty(msg) == false) {
                    ToastUtils.showTextToast(mContext, msg);
                }
            }

            @Override
            public void onFailure(String obj) {
            }

            @Override
            public void onException(String exception) {

            }
        }, new OpenCityModel());

    }

    /**
     * Starts empty until loadOpenCity or the city picker fills it; the invite button reads its id.
     */
    private OpenCityModel mSelectedCity = new OpenCityModel();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.e("MainActivity  onActivityResult, requestCode=" + requestCode + "resultCode=" + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ChangeCityActivity.REQUEST_SELECT_CITY_CODE) {  //选择了当前城市以后

            if (resultCode == RESULT_OK) {
                // The picked city replaces mSelectedCity and the stored default. If the receive
                // tab is showing, its fragment is looked up by tag so its data reloads for the new
                // city.
                mSelectedCity = data.getExtras().getParcelable("SELECTED_CITY");
                PreferencesUtils.putString(mContext, "DefaultCity", mSelectedCity.getName());
                PreferencesUtils.putString(mContext, "DefaultCityId", mSelectedCity.getId());
                mTvCityName.setText(mSelectedCity.getName());
                if (mBtnSubReceiveOrder.isSelected()) {

                    mReceiveOrderFragment = (ReceiveOrderFragment) fragmentManager.findFragmentByTag("ReceiveOrderFragment");
                    if (mReceiveOrderFragment != null) {
                        mReceiveOrderFragment.reloadData();
                    }
                }
            }

        }
        // Without user info (its request failed or is still out) the drawer has nothing to reset.
        if (requestCode == REQ_CHANGE_PERSON_INFO && mUserInfo != null) {
            resetUserInfo();
        }
        if (requestCode == REQ_LOGOUT) {

            if (resultCode == RESULT_OK) {
                // After a logout result, the drawer closes and setDefaultFragment rebuilds the
                // content from the refreshed status.
                mDrawerLayout.closeDrawer(Gravity.LEFT);
                setDefaultFragment();
            }
        }
        if ((requestCode == 20 || requestCode == 100) && resultCode == RESULT_OK) {
            // Either of these two request codes with RESULT_OK refreshes the pending-orders
            // fragment, looked up by its tag, when it is attached.
            mNotCompletedOrderFragment = (NotCompletedOrderFragment) fragmentManager.findFragmentByTag("NotCompletedOrderFragment");
            if (mNotCompletedOrderFragment != null) {
                mNotCompletedOrderFragment.refresh();
            }
        }
        if (requestCode == REQ_CHECK_DRAW_PERMISSION) {
            // Only rechecks the permission and shows a toast if it is still missing; no new
            // request is made.
            if (Build.VERSION.SDK_INT >= 23) {
                if (!Settings.canDrawOverlays(mContext)) {
                    ToastUtils.showTextToast(mContext, "你禁用了弹窗提醒,如需要打开功能请重启程序设置允许");
                }
            }

        }
    }

    @Override
    public void setWorkStatus(boolean bOnDuty) {
        // Called by ReceiveOrderFragment. On duty shows the icon and sets the status to 0; off
        // duty only hides the icon and leaves mIntWorkStatus as it was.
        if (bOnDuty) {
            mIvOnDuty.setVisibility(View.VISIBLE);
            mIntWorkStatus = 0;
        } else {
            mIvOnDuty.setVisibility(View.GONE);
        }

    }

    /**
     * 倒计时15秒
     */
    public class SafeCountTimer extends CountDownTimer {

        public SafeCountTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            // Ending the countdown restores the fullscreen layout flag on the root layout and
            // hides the banner; the close button also calls this directly.
            rl_main_activity.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            ll_order_status_notify.setVisibility(View.GONE);
        }
    }

    private void loginEMChange() {

        // Logs into customer-service chat with the stored username and password only when a
        // username is stored. The connection listener is attached only after that login succeeds,
        // and login errors are ignored.
        String UserNameSuccess = PreferencesUtils.getString(mContext, "gcm_username");
        String Password = PreferencesUtils.getString(mContext, "gcm_password");
        if (UserNameSuccess != null && UserNameSuccess.length() > 0) {
            ChatClient.getInstance().login(UserNameSuccess, Password, new com.hyphenate.helpdesk.callback.Callback() {
                @Override
                public void onSuccess() {
                    Log.e("main", "登陆聊天服务器成功！");
                    connectionListener = new MyConnectionListener();
                    ChatClient.getInstance().addConnectionListener(connectionListener);

                }

                @Override
                public void onError(int i, String s) {

                }

                @Override
                public void onProgress(int i, String s) {

                }
            });
        }
    }

}
