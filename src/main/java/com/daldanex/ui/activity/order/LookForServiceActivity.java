/*
 * Collects a home-service request: a receiver address, a text or voice requirement, and a service
 * type from a list loaded for the address coordinates. All inputs go into one shared
 * PlaceHomeServiceOrder instance, written by the location listener, the address picker result, the
 * recorder callback, the type dialog and the click handlers. The location client starts in
 * onCreate, and its first usable fix fills the address only if none has been set yet. Each new
 * address reloads the service types. submitOrder validates the order and posts it, then opens the
 * result screen and finishes when an order comes back.
 */
package com.daldanex.ui.activity.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.daldanex.R;
import com.daldanex.TGApplication;
import com.daldanex.base.BaseActivity;
import com.daldanex.bean.Address;
import com.daldanex.bean.GoodsInit;
import com.daldanex.bean.HomeServiceBean;
import com.daldanex.http.RequestApi;
import com.daldanex.http.ResultListener;
import com.daldanex.http.SimpleResultListener;
import com.daldanex.listener.OnDialogListener;
import com.daldanex.utils.Constant;
import com.daldanex.utils.EditTextUtils;
import com.daldanex.utils.PreferencesUtils;
import com.daldanex.utils.ToastUtils;
import com.daldanex.utils.Utils;
import com.daldanex.view.ClearEditText;
import com.daldanex.widget.EaseVoiceRecorderView;
import com.daldanex.widget.HomeServiceDialog;
import com.daldanex.widget.OrderAddressItemView;
import com.daldanex.widget.PlayVoiceView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/***
 * 此处完成找家政的自动定位，约定时间录入和选择家政的操作等事项
 */
public class LookForServiceActivity extends BaseActivity {
    @ViewInject(R.id.iv_title_left)
    private ImageView iv_title_left;

    @ViewInject(R.id.tv_title_center)
    private TextView tv_title_center;

    @ViewInject(R.id.oaiv_receiver)
    private OrderAddressItemView oaiv_receiver;

    @ViewInject(R.id.et_date_time)
    private ClearEditText et_date_time;

    @ViewInject(R.id.btn_voice_input)
    private Button btn_voice_input;

    @ViewInject(R.id.ll_yaoqiu_voice)
    private LinearLayout ll_yaoqiu_voice;

    @ViewInject(R.id.voice_recorder_view)
    private EaseVoiceRecorderView voice_recorder_view;

    @ViewInject(R.id.play_voice_view)
    private PlayVoiceView play_voice_view;

    @ViewInject(R.id.btn_submit)
    private Button btn_submit;

    @ViewInject(R.id.iv_delete_voice)
    private ImageView iv_delete_voice;

    @ViewInject(R.id.tv_service_type)
    private TextView tv_service_type;

    @ViewInject(R.id.rl_service_type)
    private RelativeLayout rl_service_type;

    /**
     * Created once in initLocationService, stopped inside the listener after the first usable fix,
     * and released together with mListener2 in onDestroy.
     */
    private LocationClient mLocationClient;
    private LocationClientOption mLocationClientOption;

    private Context mContext;
    private String mStrDefaultCity = "";
    private String mStrDefaultCityId = "";
    /**
     * Built only in a successful service-type load and set back to null on a coded reply, so every
     * show path checks it for null first.
     */
    private HomeServiceDialog mHomeServiceDialog;
    /**
     * A new timer is created on each press of the voice button, and release or cancel stops it. It
     * ends a recording still running after 61 seconds.
     */
    private SafeCountTimer safeCountTimer;

    //Local object which contains orders detail
    private PlaceHomeServiceOrder placeHomeServiceOrder = new PlaceHomeServiceOrder();
    /**
     * Replaced by the list from each successful type load and emptied on a coded reply.
     */
    private ArrayList<HomeServiceBean> mHomeServiceList = new ArrayList();
    //purpose:holding user information
    private Address receiverAddress;
    /**
     * One object reused for every usable fix. When no receiver address exists yet it is assigned
     * itself, not a copy, as receiverAddress.
     */
    private Address locationAddress = new Address();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lookfor_service);
        // Injection must run before initView and before any location result, since both use the
        // injected views.
        ViewUtils.inject(this);
        mContext = this;
        //load city name and city id
        mStrDefaultCity = PreferencesUtils.getString(
                mContext, "DefaultCity");
        mStrDefaultCityId = PreferencesUtils.getString(
                mContext, "DefaultCityId");
        initLocationService();
        initView();
    }

    //服务类型
    private void loadHomeService(double sender_lat, double sender_lng) {
        // The receiver coordinates are posted so the offered types depend on the service location.
        // It runs again on every address change, which rebuilds the dialog and resets the
        // selection to the first entry.
        Map<String, Object> data = new HashMap<>();
        data.put("lng", sender_lng);
        data.put("lat", sender_lat);
        RequestApi.postCommon_List(/** context */
                mContext,     /** requestUrl */
                Constant.URL.GOODS_COMMON_GET_HOMEMAKING_TYPES,   /** passed parameter map*/
                data,  /** listener */
                new ResultListener<List<HomeServiceBean>> () {
                    @Override
                    public void onSuccess(List<HomeServiceBean> obj) {
                        mHomeServiceList = (ArrayList<HomeServiceBean>) obj;
                        // An empty list leaves the label and h_id unchanged, so h_id keeps the
                        // class default of 1 or the earlier choice.
                        if (mHomeServiceList.size() > 0) {
                            tv_service_type.setText(mHomeServiceList.get(0).title);
                            placeHomeServiceOrder.h_id = mHomeServiceList.get(0).h_id;
                        }

                        // A fresh dialog is built from the new list each time and replaces the
                        // earlier one.
                        mHomeServiceDialog = new HomeServiceDialog(mContext, mHomeServiceList);
                        mHomeServiceDialog.setOnDialogListener(new OnDialogListener() {
                            @Override
                            public void dialog(Bundle bundle) {
                                // The dialog returns the chosen bean under "result". Both the
                                // label and the order's h_id follow the choice.
                                HomeServiceBean homeServiceBean = bundle.getParcelable("result");
                                tv_service_type.setText(homeServiceBean.title);
                                placeHomeServiceOrder.h_id = homeServiceBean.h_id;
                            }

                            @Override
                            public void cancel(String data) {
                                //do nothing here
                            }
                        });

                        // This listener replaces the row's click handling once a list has loaded.
                        // Like the rl_service_type case in onClick, it opens the dialog only when
                        // it exists and is not already showing.
                        rl_service_type.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(mHomeServiceDialog!=null && !mHomeServiceDialog.isShowing())
                                mHomeServiceDialog.show();
                            }
                        });
                    }

                    @Override
                    public void onSuccess(int code, String msg) {
                        // A coded reply empties the list and drops the dialog so the row stops
                        // opening it. The label and h_id keep their previous values.
                        ToastUtils.showTextToast(mContext, msg);
                        mHomeServiceList.clear();
                        mHomeServiceDialog = null;
                    }

                    @Override
                    public void onFailure(String obj) {
                        // A failure only shows the message, and any list and dialog from an
                        // earlier load stay usable.
                        ToastUtils.showTextToast(mContext, obj);
                    }

                    @Override
                    public void onException(String exception) {
                        ToastUtils.showTextToast(mContext, exception);
                    }
                },   /** result entity which should extend form ResultBaseBean*/
                new HomeServiceBean()
        );
    }

    //对输入框做emoji字符过滤
    private void initView() {
        tv_title_center.setText("找家政");
        // Emoji characters are filtered out of the requirement text as they are typed.
        InputFilter[] inputFilters = new InputFilter[]{EditTextUtils.emojiFilter};
        et_date_time.setFilters(inputFilters);
        //对输入文字个数做限制,20个长度后弹出提示信息让其尝试语音输入
        et_date_time.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Pasting 25 characters, for example, deletes positions 20 to 25 and shows the
                // hint. The delete fires this watcher again with length 20, which is not over the
                // limit, so the recursion stops there.
                if (editable.length() > 20) {
                    editable.delete(20, editable.length());
                    ToastUtils.showTextToast(mContext, "字数已达上限，试试语音吧!");
                }
            }
        });
        et_date_time.setOnFinishComposingListener(new ClearEditText.OnFinishComposingListener() {
            @Override
            public void finishComposing() {
                // item_name is only refreshed when composing finishes, to update the button state.
                // submitOrder reads the field again itself.
                placeHomeServiceOrder.item_name = et_date_time.getText().toString();
                setSubmitStatus();
            }
        });

        try {
            btn_voice_input.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    switch (motionEvent.getAction()) {
                        // Press: vibrate for 100 ms, then start the 61000 ms guard timer with 1000
                        // ms ticks before the event reaches the recorder view below.
                        case MotionEvent.ACTION_DOWN: //用户按住按钮
                        	/** 振动100ms */
                            Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);  
                            vibrator.vibrate(100);

                            safeCountTimer = new SafeCountTimer(61000, 1000);
                            safeCountTimer.start();
                            break;
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP: //用户松开按钮
                            // Release or cancel always stops the guard timer. If nothing is
                            // recording, false is returned so the event is not consumed and the
                            // recorder view never sees it.
                            safeCountTimer.cancel();
                            if (!voice_recorder_view.isRecording()) { //不在录音状态
                                return false;
                            }
                            break;
                        default:
                            break;
                    }
                    // Press events, and release or cancel during a recording, go to the recorder
                    // view. The view reports a finished file through easeVoiceRecorderCallback.
                    return voice_recorder_view.onPressToSpeakBtnTouch(view, motionEvent, easeVoiceRecorderCallback);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setSubmitStatus(){
        LogUtils.e("in setSubmitStaus");
        // The button is disabled only when the text is empty and also the voice is missing or
        // either coordinate is 0. Example: text "明天上午" with no address enables it, and submitOrder
        // still rejects the missing address. Empty text, a recorded voice and lat 0 disables it.
        if((TextUtils.isEmpty(placeHomeServiceOrder.item_name))
                &&(TextUtils.isEmpty(placeHomeServiceOrder.voice)
                    ||placeHomeServiceOrder.receiver_lat==0
                    ||placeHomeServiceOrder.receiver_lng==0
                )){
            btn_submit.setBackgroundColor(getResources().getColor(R.color.next_step_bg));
            // This only changes clickability and colour; submitOrder repeats its own checks.
            btn_submit.setClickable(false);
        }else{
            btn_submit.setBackgroundColor(getResources().getColor(R.color.main_color));
            btn_submit.setClickable(true);
        }
    }

    @OnClick({2131558656, 2131559165, 2131558943, 2131558945, 2131558946, 2131558840})
    public void onClick(View view) {
        // Cases are matched against R ids of the views bound by the annotation above.
        switch (view.getId()) {
            case R.id.iv_title_left:  //返回上级页面
                finish();
                break;
            case R.id.btn_submit:  //提交订单
                submitOrder();
                break;
            case R.id.iv_delete_voice:  //删除语音
                // Clearing both the path and the length makes every voice check treat the
                // recording as absent. The UI then swaps back from playback to text and voice
                // input.
                placeHomeServiceOrder.voice = "";
                placeHomeServiceOrder.voice_length = 0;
                ll_yaoqiu_voice.setVisibility(View.GONE);
                et_date_time.setVisibility(View.VISIBLE);
                btn_voice_input.setVisibility(View.VISIBLE);
                break;
            case R.id.oaiv_receiver:  //收货人地址
                // The current address is passed to the picker under request code 15, which
                // onActivityResult matches. name_required asks the picker for a receiver name, and
                // submitOrder checks that name.
                Intent mIntent = new Intent(mContext, PlaceOrderAddressDetailActivity.class);
                Bundle mBundle = new Bundle();
                mBundle.putParcelable("ORDER_ADDRESS", oaiv_receiver.getAddress());
                mBundle.putInt("ADDRESS_TYPE", 15);
                mBundle.putBoolean("name_required", true);
                mIntent.putExtras(mBundle);
                startActivityForResult(mIntent, 15);
                break;
            case R.id.rl_service_type:
                if(mHomeServiceDialog!=null && !mHomeServiceDialog.isShowing())
                    mHomeServiceDialog.show();
            default:
                break;
        }
    }

    //前置判断服务项是否选择
    private void submitOrder() {
        LogUtils.e("submitOrder");
        // The requirement is reread from the field here, so text typed without a finished
        // composition still counts.
        placeHomeServiceOrder.item_name = et_date_time.getText().toString();
        String requirement = et_date_time.getText().toString();
        // Checks run in order and only the first failure is shown. Example: empty text with a
        // recording of length 3 passes, and the address is checked next. A zero coordinate means
        // no address.
        if(TextUtils.isEmpty(requirement)&&(TextUtils.isEmpty(placeHomeServiceOrder.voice) ||placeHomeServiceOrder.voice_length == 0)){
            ToastUtils.showTextToast(mContext, "请语音或者文字输入预约时间");
        }
        else if(placeHomeServiceOrder.receiver_lat==0||placeHomeServiceOrder.receiver_lng==0){
            ToastUtils.showTextToast(mContext, "请填写地址");
        }
        else if(TextUtils.isEmpty(placeHomeServiceOrder.receiver_realname)){
            ToastUtils.showTextToast(mContext, "请输入姓名");
        }
        else {
            Map<String, Object> dataMap = new HashMap<>();
            dataMap.put("receiver_lng", placeHomeServiceOrder.receiver_lng);
            dataMap.put("receiver_lat", placeHomeServiceOrder.receiver_lat);
            dataMap.put("receiver_realname", placeHomeServiceOrder.receiver_realname);
            dataMap.put("receiver_telephone", placeHomeServiceOrder.receiver_telephone);
            dataMap.put("receiver_address", placeHomeServiceOrder.receiver_address);
            // The recording is attached as a file under "upload_1" with its length only when a
            // path exists and the length is positive.
            if (!TextUtils.isEmpty(placeHomeServiceOrder.voice) && placeHomeServiceOrder.voice_length > 0 && !TextUtils.isEmpty(placeHomeServiceOrder.voice)) {
                dataMap.put("voice_length", placeHomeServiceOrder.voice_length);
                dataMap.put("upload_1", new File(placeHomeServiceOrder.voice));
            }
            // item_name is sent only when non-empty. A voice-only order omits it.
            if (!TextUtils.isEmpty(placeHomeServiceOrder.item_name)) {
                dataMap.put("item_name", placeHomeServiceOrder.item_name);
            }
            // Sends the last choice from the list or dialog, or the default 1 if no list has
            // loaded.
            dataMap.put("h_id", placeHomeServiceOrder.h_id);
            // Every callback below, and the catch, closes this loading dialog again.
            ToastUtils.showLoadingDialog(mContext);
            try {
                RequestApi.postCommon(/** context */
                        mContext,     /** requestUrl */
                        Constant.URL.GOODS_HELPDO_HOMEMAKING_CREATE,   /** passed parameter map*/
                        dataMap,  /** listener */
                        new SimpleResultListener<GoodsInit>() {
                            @Override
                            public void onSuccess(GoodsInit obj) {
                                ToastUtils.cancelLoadingDialog();
                                // A null result only closes the loading dialog and leaves the form
                                // open without a message.
                                if (obj != null) {
                                    //创建后跳到结果页
                                    Intent mIntent = new Intent(mContext,
                                            PlaceHomeServiceOrderResultActivity.class);
                                    // The new order id goes to the result screen. finish then
                                    // removes this form so Back does not return to a submitted
                                    // request.
                                    mIntent.putExtra("order_id", obj.id);
                                    mIntent.putExtra("order_kind", 13);
                                    startActivity(mIntent);
                                    finish();
                                }
                            }

                            @Override
                            public void onSuccess(int code, String msg) {
                                ToastUtils.cancelLoadingDialog();
                                // An empty message only closes the loading dialog, with no toast.
                                if (!TextUtils.isEmpty(msg)) {
                                    ToastUtils.showTextToast(mContext, msg);
                                }
                            }

                            @Override
                            public void onFailure(String obj) {
                                ToastUtils.cancelLoadingDialog();
                                ToastUtils.showTextToast(mContext, obj);
                            }

                            @Override
                            public void onException(String exception) {
                                ToastUtils.cancelLoadingDialog();
                                ToastUtils.showTextToast(mContext, exception);
                            }
                        },   /** result entity which should extend form ResultBaseBean*/
                        new GoodsInit()
                );
            } catch (Exception e) {
                // An exception thrown while starting the request shows the generic server error
                // text.
                ToastUtils.cancelLoadingDialog();
                ToastUtils.showTextToast(mContext, getResources().getString(R.string.server_http_error));
                e.printStackTrace();
            }
        }
    }

    //数据携带场景-收货地址
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.e("LookForExpressActivity  OnActivityResult");
        // Only a confirmed result from the picker launched with code 15 is used. Cancelling leaves
        // the current address as it is.
        if (requestCode == 15
                && resultCode == RESULT_OK && data != null) {
            // Setting receiverAddress here also keeps later location fixes from overwriting the
            // picked address.
            receiverAddress = data.getParcelableExtra("order_address");
            LogUtils.e(receiverAddress.toString());
            placeHomeServiceOrder.receiver_telephone = receiverAddress.phone;
            placeHomeServiceOrder.receiver_realname = receiverAddress.name;
            placeHomeServiceOrder.receiver_address = receiverAddress.addr;
            // Copying the coordinates makes them non-zero for a real address, which the submit
            // checks and button state need.
            placeHomeServiceOrder.receiver_lng = receiverAddress.lng;
            placeHomeServiceOrder.receiver_lat = receiverAddress.lat;
            //load home service list
            loadHomeService(placeHomeServiceOrder.receiver_lat,placeHomeServiceOrder.receiver_lng);
            //在受理人这个控件上填充customer地址信息
            oaiv_receiver.fillData(receiverAddress);
            LogUtils.e(receiverAddress.toString());
            //check submit action
            setSubmitStatus();
        }
    }

    /**
     * 找家政订单的本地数据
     */
    private class PlaceHomeServiceOrder {
        /**
         * Empty strings and zero numbers mark unset values. Zero coordinates mean no address, and
         * an empty voice or zero length means no recording.
         */
        public String item_name = "";    //是物品的描述，类似于代取物品项的item_name
        public String voice = "";        //语音内容
        public int voice_length = 0;                //语音长度
        public String receiver_address = "";   //收件人地址
        public String receiver_realname = "";    //收件人真实姓名
        public String receiver_telephone = "";   //收件人电话
        public double receiver_lat = 0;              //收件人纬度
        public double receiver_lng = 0;              //收件人经度
        public int h_id = 1; //类型id
    }

    //录音的监听函数
    public EaseVoiceRecorderView.EaseVoiceRecorderCallback easeVoiceRecorderCallback = new EaseVoiceRecorderView.EaseVoiceRecorderCallback() {

        @Override
        public void onVoiceRecordComplete(String voiceFilePath, int voiceTimeLength) {
            LogUtils.e("voiceFilePath=" + voiceFilePath);
            LogUtils.e("voiceTimeLength=" + voiceTimeLength);

            // Reached from the recorder view on release, or from SafeCountTimer after 61 seconds
            // of recording.
            placeHomeServiceOrder.voice = voiceFilePath;
            placeHomeServiceOrder.voice_length = voiceTimeLength;

            voice_recorder_view.setPressed(false);
            // After a recording, the UI swaps to playback and hides both text and voice input
            // until the voice is deleted.
            voice_recorder_view.setOnTouchListener(null);
            et_date_time.setVisibility(View.GONE);
            ll_yaoqiu_voice.setVisibility(View.VISIBLE);
            btn_voice_input.setVisibility(View.GONE);
            play_voice_view.setVoicePathAndLength(placeHomeServiceOrder.voice, placeHomeServiceOrder.voice_length, (Activity) mContext);
            setSubmitStatus();
            // The field is cleared after the button update, so at submit the recording alone
            // satisfies the requirement check.
            et_date_time.setText("");
        }
    };

    /**
     * 保护计时器，超过1分钟录制，自动触发录音完成事件
     */
    public class SafeCountTimer extends CountDownTimer {

        public SafeCountTimer(long millisInFuture, long countDownInterval) {
            // onTick does nothing; only onFinish, at the end of the whole span, matters.
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            // The check is skipped when the user has already released the button, since release
            // cancels the timer or stops the recording.
            if (voice_recorder_view.isRecording()) {
                try {
                    // A length of 0 or less discards the recording without calling the callback.
                    // Exceptions are printed and swallowed, so the screen stays as it was.
                    int voiceTimeLength = voice_recorder_view.stopRecoding();
                    if (voiceTimeLength > 0) {  //长度大于0才有效
                        if (easeVoiceRecorderCallback != null) {
                            easeVoiceRecorderCallback.onVoiceRecordComplete(
                                    voice_recorder_view.getVoiceFilePath(), voiceTimeLength);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //在结束跟暂停的时候停止语音播放
    @Override
    public void onDestroy() {
        // Playback is stopped and the location client and its listener are released before the
        // superclass teardown.
        play_voice_view.stopVoice();
        Utils.releaseLocation(mLocationClient, mListener2);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Any playback in progress stops when the screen leaves the foreground.
        play_voice_view.stopVoice();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initLocationService() {
        // The client is created and configured once. A later call only restarts it with the same
        // listener and options.
        if (mLocationClient == null) {
            mLocationClient = new LocationClient(mContext);
            mLocationClientOption = getDefaultLocationClientOption();
            mLocationClient.registerLocationListener(mListener2);
            mLocationClient.setLocOption(mLocationClientOption);
            mLocationClient.start();
        } else {
            mLocationClient.start();
        }
    }

    public LocationClientOption getDefaultLocationClientOption() {
        // Options are built once and cached in the field, so repeated calls return the same
        // object.
        if (mLocationClientOption == null) {
            mLocationClientOption = new LocationClientOption();
            mLocationClientOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            mLocationClientOption.setCoorType("bd09ll");
            mLocationClientOption.setScanSpan(0);
            // Street, city, district and location detail are requested because the listener builds
            // a text address from them.
            mLocationClientOption.setIsNeedAddress(true);
            mLocationClientOption.setIsNeedLocationDescribe(true);
            mLocationClientOption.setNeedDeviceDirect(false);
            mLocationClientOption.setLocationNotify(false);
            mLocationClientOption.setIgnoreKillProcess(true);
            mLocationClientOption.setIsNeedLocationDescribe(true);
            mLocationClientOption.setIsNeedLocationPoiList(true);
            mLocationClientOption.SetIgnoreCacheException(false);
            mLocationClientOption.setOpenGps(true);
            mLocationClientOption.setProdName("daldanex");
        }
        return mLocationClientOption;
    }

    /**
     * Handles location results until the first usable fix. That fix fills the address if none is
     * set and then stops the client.
     */
    private BDLocationListener mListener2 = new BDLocationListener() {

        @Override
        public void onReceiveLocation(BDLocation location) {
            LogUtils.e("OnReceiveLoctaion ");
            if (location != null) {
                // Server, network and criteria errors are ignored and leave the order untouched.
                if (Utils.isLocationFix(location)) {
                    // Example: street "X路" with number "12号" gives "X路12号". An empty number leaves
                    // only the street.
                    if (!TextUtils.isEmpty(location.getStreetNumber()))
                        locationAddress.addr = location.getStreet() + location.getStreetNumber();
                    else
                        locationAddress.addr = location.getStreet();
                    locationAddress.area = location.getCity() + location.getDistrict();
                    // The phone and name come from the saved account, so the located address
                    // carries the user's own contact details.
                    String phone = PreferencesUtils.getString(mContext,
                            Constant.PrefrencesPt.USER_ACCOUNT, "");
                    locationAddress.phone = phone;
                    locationAddress.lat = location.getLatitude();
                    locationAddress.lng = location.getLongitude();
                    locationAddress.name = PreferencesUtils.getString(
                            mContext, Constant.PrefrencesPt.USER_NAME, "");
                    locationAddress.region = "0";
                    locationAddress.id = "";
                    locationAddress.open_city_name = location.getCity();

                    // The fix is also stored application-wide, even when a picked address already
                    // exists.
                    TGApplication.getInstance().setLatitude(
                            location.getLatitude());
                    TGApplication.getInstance().setLongitude(
                            location.getLongitude());
                    // Only the first fix before any picked address fills the order. After that
                    // receiverAddress is non-null and later fixes change nothing here.
                    if (receiverAddress == null) {
                        receiverAddress = locationAddress;
                        placeHomeServiceOrder.receiver_telephone = receiverAddress.phone;
                        placeHomeServiceOrder.receiver_realname = receiverAddress.name;
                        placeHomeServiceOrder.receiver_address = receiverAddress.addr;
                        placeHomeServiceOrder.receiver_lng = receiverAddress.lng;
                        placeHomeServiceOrder.receiver_lat = receiverAddress.lat;
                        loadHomeService(placeHomeServiceOrder.receiver_lat,placeHomeServiceOrder.receiver_lng);
                        oaiv_receiver.fillData(receiverAddress);
                    }
                    // Stop after the first usable fix. Other results leave the client
                    // running.
                    mLocationClient.stop();
                }
            }
        }
    };
}
