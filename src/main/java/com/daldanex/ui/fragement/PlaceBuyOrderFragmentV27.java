/*
 * Shows two server-loaded category lists and a hold-to-talk button, and opens the order-placing
 * screen either with a recorded voice note or with a chosen category. setContentView inflates the
 * layout and injects the annotated views, initView sets up both lists and wires the voice button,
 * and initData requests the two category lists that fill the adapters. Pressing the button starts
 * a 61-second SafeCountTimer and every touch is passed to the recorder view. Both the recorder
 * view and the timer's onFinish report a finished recording through easeVoiceRecorderCallback,
 * which writes into the shared mPlaceBuyOrder and starts PlaceBuyOrderActivity.
 */
package com.daldanex.ui.fragement;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.daldanex.R;
import com.daldanex.adapter.BangMaiCategoryAdapter;
import com.daldanex.adapter.GoodsCategoryAdapter;
import com.daldanex.base.BaseFragment;
import com.daldanex.base.BaseRecyclerAdapter;
import com.daldanex.bean.BangMaiCategory;
import com.daldanex.bean.BuyGoodsCategory;
import com.daldanex.bean.PlaceBuyOrderBean;
import com.daldanex.http.RequestApi;
import com.daldanex.http.SimpleResultListener;
import com.daldanex.ui.activity.order.MallShopListActivity;
import com.daldanex.ui.activity.order.PlaceBuyOrderActivity;
import com.daldanex.utils.Constant;
import com.daldanex.utils.PermissionUtils;
import com.daldanex.utils.ToastUtils;
import com.daldanex.utils.Utils;
import com.daldanex.view.FullyGridLayoutManager;
import com.daldanex.view.SpaceItemDecoration;
import com.daldanex.widget.EaseVoiceRecorderView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 下单
 */
public class PlaceBuyOrderFragmentV27 extends BaseFragment {

    /**
     * Horizontal list of goods categories; tapping an item opens MallShopListActivity for that
     * category.
     */
    @ViewInject(R.id.rv_goods_category)
    private RecyclerView rv_goods_category;
    /**
     * Four-column grid of buy categories; tapping an item opens PlaceBuyOrderActivity with only
     * the item's names.
     */
    @ViewInject(R.id.rv_bangmai_category)
    private RecyclerView rv_bangmai_category;
    GoodsCategoryAdapter mGoodsCategoryAdapter;
    BangMaiCategoryAdapter mBangmaiCategoryAdapter;

    /**
     * Backing lists are created in initView and given to the adapter constructors; later refreshes
     * go through adapter clear/addAll.
     */
    List<BangMaiCategory> mBangMaiCategoryList;
    List<BuyGoodsCategory> mGoodsCategoryList;

    /**
     * One bean per fragment instance, reused for every recording; each completed recording
     * overwrites voice and voice_duration before the bean is parcelled.
     */
    private PlaceBuyOrderBean mPlaceBuyOrder = new PlaceBuyOrderBean();
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm");

    @ViewInject(R.id.voice_recorder_view)
    private EaseVoiceRecorderView voiceRecorderView;
    @ViewInject(R.id.btn_voice_input)
    private Button btn_voice_input;

    /**
     * Replaced with a new timer on every ACTION_DOWN and cancelled on ACTION_UP or ACTION_CANCEL,
     * so only the latest press's timer is referenced.
     */
    private SafeCountTimer safeCountTimer;

    /**
     * Passed to the recorder view on every touch and also called directly by
     * SafeCountTimer.onFinish when the time limit stops a recording.
     */
    public EaseVoiceRecorderView.EaseVoiceRecorderCallback easeVoiceRecorderCallback = new EaseVoiceRecorderView.EaseVoiceRecorderCallback() {
        @Override
        public void onVoiceRecordComplete(String voiceFilePath, int voiceTimeLength) {
//            将语音路径 和语音时长传递到下单界面
            LogUtils.e("voiceFilePath=" + voiceFilePath);
            LogUtils.e("voiceTimeLength=" + voiceTimeLength);
            mPlaceBuyOrder.voice = voiceFilePath;
            mPlaceBuyOrder.voice_duration = voiceTimeLength;

            voiceRecorderView.setPressed(false);
            voiceRecorderView.setOnTouchListener(null);
            Intent mIntent = new Intent(mContext, PlaceBuyOrderActivity.class);
            // Gives the extras the bean's class loader so the parcelable can be read back as
            // PlaceBuyOrderBean.
            mIntent.setExtrasClassLoader(PlaceBuyOrderBean.class.getClassLoader());
            Bundle mBundle = new Bundle();
            mBundle.putParcelable("PlaceBuyOrder", mPlaceBuyOrder);
            mIntent.putExtras(mBundle);
            startActivity(mIntent);
        }
    };

    @Override
    public void initView(View contentView) {
        // 判断SDK的版本是不是6.0及以上(api23对应6.0）
        if (Build.VERSION.SDK_INT >= 23) {
            // 判断当前应用的录音权限是否已经有了
            if (PermissionUtils.checkMicPhonePermission(mContext)) {
                // On API 23 and up the voice button gets its touch listener only if the microphone
                // check passes; otherwise it stays unwired until onRequestPermissionsResult sees
                // code 1008 granted.
                initViewItems();
            }
        } else {
            initViewItems();
        }

        //设置布局管理器
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv_goods_category.setLayoutManager(layoutManager);


        // Four columns per row for the buy-category grid.
        FullyGridLayoutManager fullyGridLayoutManager = new FullyGridLayoutManager(mContext, 4);
        rv_bangmai_category.setLayoutManager(fullyGridLayoutManager);

        mBangMaiCategoryList = new ArrayList<>();
        mBangmaiCategoryAdapter = new BangMaiCategoryAdapter(mContext, mBangMaiCategoryList);
        mBangmaiCategoryAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClickListener(View v, int position) {

                // This path carries no voice data, only the tapped category's names under the key
                // "names".
                Intent mIntent = new Intent(mContext, PlaceBuyOrderActivity.class);
                Bundle mBundle = new Bundle();
                mBundle.putString("names", mBangmaiCategoryAdapter.getItem(position).names);
                mIntent.putExtras(mBundle);
                mContext.startActivity(mIntent);
            }
        });

        rv_bangmai_category.setAdapter(mBangmaiCategoryAdapter);


        //设置item之间的间隔
        int spacingInPixels = Utils.dp2px(mContext, 25);
        // Spacing of 25 dp, converted to pixels, between goods-category items.
        rv_goods_category.addItemDecoration(new SpaceItemDecoration(spacingInPixels));

        mGoodsCategoryList = new ArrayList<>();
        mGoodsCategoryAdapter = new GoodsCategoryAdapter(mContext, mGoodsCategoryList);
        mGoodsCategoryAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClickListener(View v, int position) {
                LogUtils.e("onItemClickListener");
                Intent mIntent = new Intent(mContext, MallShopListActivity.class);
                Bundle mBundle = new Bundle();
                // Reads the tapped item twice, once for cate_id and once for cate_name, both
                // passed as string extras.
                mBundle.putString("cate_id", mGoodsCategoryAdapter.getItem(position).cate_id);
                mBundle.putString("cate_name", mGoodsCategoryAdapter.getItem(position).cate_name);
                mIntent.putExtras(mBundle);
                mContext.startActivity(mIntent);


            }
        });
        rv_goods_category.setAdapter(mGoodsCategoryAdapter);


    }

    /**
     * Any exception while wiring the listener is caught and printed, leaving the button without a
     * touch listener.
     */
    private void initViewItems() {
        try {
            btn_voice_input.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            Vibrator vib = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
                            // Gives a 100 ms vibration as feedback that the press started.
                            vib.vibrate(100);

                            btn_voice_input.setBackground(getResources().getDrawable(R.drawable.icon_voice_place_order_release));
                            // 61000 ms total with 1000 ms ticks: onFinish fires about 61 seconds
                            // after the press; onTick does nothing.
                            safeCountTimer = new SafeCountTimer(61000, 1000);
                            safeCountTimer.start();
                            break;

                        // Cancel and release are treated the same: restore the idle icon and stop
                        // the time limit.
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            btn_voice_input.setBackground(getResources().getDrawable(R.drawable.icon_voice_place_order));
                            // Cancelling here keeps onFinish from trying to stop a recording that
                            // this release already ends.
                            safeCountTimer.cancel();
                            // When nothing is recording, the event is consumed no further and
                            // never reaches the recorder view.
                            if (!voiceRecorderView.isRecording()) {
                                return false;
                            }

                            break;
                    }

                    // ACTION_DOWN and any recording release land here, letting the recorder view
                    // start or stop recording and invoke the callback.
                    return voiceRecorderView.onPressToSpeakBtnTouch(view, motionEvent, easeVoiceRecorderCallback);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Both requests are sent together and fill their adapters independently as results arrive.
        loadGoodsCategory();
        loadBangMaiCategory();


    }

    public void loadBangMaiCategory() {

        // Posts an empty parameter map to the buy-categories endpoint.
        Map<String, Object> data = new HashMap<>();
        try {
            RequestApi.postCommon_List(getActivity(),
                    Constant.URL.GET_BUY_CATES,
                    data, new SimpleResultListener<List<BangMaiCategory>>() {
                        @Override
                        public void onSuccess(List<BangMaiCategory> obj) {
                            // A non-null result replaces the whole adapter content; a null result,
                            // code/message replies, failures and exceptions leave the list as it
                            // was.
                            if (obj != null) {
                                mBangmaiCategoryAdapter.clear();
                                mBangmaiCategoryAdapter.addAll(obj);
                            }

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
                    }, new BangMaiCategory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 加载商城购买分类
     */
    public void loadGoodsCategory() {

        // Same request pattern as loadBangMaiCategory, against the mall-categories endpoint.
        Map<String, Object> data = new HashMap<>();
        try {
            RequestApi.postCommon_List(getActivity(),
                    Constant.URL.GOODS_BUY_MALL_CATES,
                    data, new SimpleResultListener<List<BuyGoodsCategory>>() {
                        @Override
                        public void onSuccess(List<BuyGoodsCategory> obj) {
                            // Replaces the goods-category list only on a non-null result; other
                            // outcomes are ignored.
                            if (obj != null) {
                                mGoodsCategoryAdapter.clear();
                                mGoodsCategoryAdapter.addAll(obj);
                            }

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
                    }, new BuyGoodsCategory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public View setContentView(LayoutInflater inflater) {
        View mFragmentView = inflater.inflate(R.layout.fragment_place_buy_order, null);
        // Injection must run before initView, which uses the injected RecyclerViews and buttons.
        ViewUtils.inject(this, mFragmentView);
        return mFragmentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        LogUtils.e("onRequestPermissionResult");

        switch (requestCode) {
            // Code 1008 is handled only for the voice button: a granted first result wires it, and
            // anything else shows a toast saying recording is not allowed.
            case 1008:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initViewItems();
                } else {
                    // Permission Denied
                    ToastUtils.showTextToast(mContext, "你没有允许程序开启录音功能");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Time limit for one hold-to-talk press; started on ACTION_DOWN and cancelled on release.
     */
    public class SafeCountTimer extends CountDownTimer {
        public SafeCountTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long l) {

        }

        @Override
        public void onFinish() {

            // Only acts if recording is still running at the limit, stopping it and forwarding the
            // path and length.
            if (voiceRecorderView.isRecording()) {
                try {
                    int length = voiceRecorderView.stopRecoding();
                    // A stopped recording with length zero or less is dropped without calling the
                    // callback.
                    if (length > 0) {
                        if (easeVoiceRecorderCallback != null) {
                            // 录音时间到，停止录音并回调结果
                            easeVoiceRecorderCallback.onVoiceRecordComplete(voiceRecorderView.getVoiceFilePath(), length);
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


}
