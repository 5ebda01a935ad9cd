/*
 * Builds a shopping home screen from several server calls. It first posts the device coordinates
 * to get the current city, stores the returned region id, and then sends five requests keyed by
 * that region: banners, push titles, star shop, nearby shops and recommendations. Each OkHttp
 * callback keeps the raw response body in a string field and posts a numbered message to mhandler,
 * which parses the JSON and updates the views. Choosing a city through layoutTitle repeats the
 * same five requests for the new region. A single-thread scheduler moves the banner forward every
 * three seconds, and a broadcast receiver closes the coupon dialog that message 2 may open.
 */
package com.daldanex.ui.activity.shopping;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.hyphenate.chat.ChatClient;
import com.lidroid.xutils.util.LogUtils;
import com.daldanex.R;
import com.daldanex.TGApplication;
import com.daldanex.bean.OpenCityModel;
import com.daldanex.ui.activity.shopping.adapter.MyPagerAdapter;
import com.daldanex.ui.activity.shopping.adapter.NebirAdapter;
import com.daldanex.ui.activity.shopping.adapter.TuiJIanShopAdapter;
import com.daldanex.ui.activity.shopping.dialog.CouponDialog;
import com.daldanex.ui.activity.shopping.http.Constants;
import com.daldanex.ui.activity.shopping.http.HttpUtil;
import com.daldanex.ui.activity.shopping.moudle.CouponInfo;
import com.daldanex.ui.activity.shopping.moudle.HomeShopInfo;
import com.daldanex.ui.activity.shopping.moudle.NebiorInfo;
import com.daldanex.ui.activity.shopping.moudle.RecommendInfo;
import com.daldanex.ui.activity.shopping.tools.CommonUtil;
import com.daldanex.ui.activity.shopping.tools.UserService;
import com.daldanex.utils.PreferencesUtils;
import com.daldanex.utils.ToastUtils;
import com.daldanex.utils.Utils;
import com.daldanex.widget.LooperTextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页切换
 */

public class NewHomeFragment extends Fragment implements View.OnClickListener {
    /**
     * Non-null exactly while a receiver is registered: onResume creates it only when it is null,
     * and onStop unregisters it and sets it back to null.
     */
    private ReceiveBroadCast receiver;
    /**
     * Created only in openCouponView. disMisDialog uses it, so it expects a coupon dialog to have
     * been opened first.
     */
    private CouponDialog submitDialog;
    /**
     * Filled by handler case 2 from the coupon response and passed to each new CouponDialog.
     */
    private List<CouponInfo> couponInfoList;
    /**
     * Set by casting the host activity in initView, so the fragment must be hosted by
     * ShoppingHomeActivity or that cast throws ClassCastException.
     */
    private ShoppingHomeActivity mActivity;
    /**
     * Holds one ImageView per banner. setGalleryView replaces it on every banner load, and
     * ViewPagerTask reads its size on the scheduler thread.
     */
    private List<View> galleryList; // 轮播图片集合
    /**
     * Push titles shown by the looping text view. Created in initData, cleared by getShopInfos and
     * refilled by handler case 4.
     */
    private List<String> strList;
    private MyPagerAdapter galleryAdapter;
    /**
     * Created on the first banner load and never replaced. onDestroy shuts it down.
     */
    private ScheduledExecutorService scheduledExecutorService;
    /**
     * Index of the banner page the automatic rotation shows. ViewPagerTask advances it on the
     * scheduler thread and handler case 1 applies it to the pager.
     */
    private int currentItem = 0; // 轮播当前位置
    private boolean isFirstJoin = true;
    private ViewPager bannerPager;
    /**
     * These strings receive raw response bodies on OkHttp callback threads. Each is then read by
     * the handler case that its callback posts: strPush by 4, strShopInfo by 5, strNearInfo by 7
     * and strComment by 6.
     */
    private String strPush = "";
    private String strShopInfo = "";
    /**
     * Shop id of the first star shop from case 5. The imgStar click sends it as the "id" extra,
     * and it stays null until case 5 has run.
     */
    private String shopId;
    private String recommendId;

    private String strNearInfo = "";
    private String strComment = "";
    private MyListView NeiborList;
    private MyGridView TuiJIanList;
    private ScrollView scrollView;
    private RelativeLayout layoutNebirSmallShop, layoutStarShop, layoutTitle,
            layout_back, layoutSearch;
    private LinearLayout layoutTuiJian, layoutChgOne, layoutStarShopAll,
            layoutLTV;

    private TuiJIanShopAdapter tuiJIanAdapter;
    private NebirAdapter nebirAdapter;
    private List<RecommendInfo> tuiJIanList;
    private List<NebiorInfo> Nlist;
    private TextView cityName;
    private UserService user;
    private OpenCityModel mSelectedCity = new OpenCityModel();
    private TextView tvStar1, tvStar2, tvStar3, tvCurrentNum, tvTotalNum,
            tvSlogan, tvlogan;
    private ImageView imgStar;
    private LooperTextView ltv;
    private String currentCityStr, homeStr, voluterInfo;
    /**
     * Region sent with every home request until handler case 8 or a city picked in
     * onActivityResult replaces it.
     */
    private String region_id = "330100";

    /**
     * Parsed banner entries. Created in initData, cleared by getShopInfos and refilled by case 3
     * before setGalleryView turns them into pages.
     */
    private List<HomeShopInfo> bannerList;
    /**
     * Created with no Looper argument, so it binds to the Looper of the thread that builds the
     * fragment. Network callbacks and the scheduler post numbered messages here so that JSON
     * parsing and view changes run on that thread and not on worker threads. Message numbers: 1
     * banner tick, 2 coupons, 3 banners, 4 push titles, 5 star shop, 6 recommendations, 7 nearby
     * shops, 8 current city.
     */
    private Handler mhandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                // currentItem is zero-based but the counter is one-based, so when currentItem is 2
                // the pager shows page index 2 and the counter reads "3".
                bannerPager.setCurrentItem(currentItem); // 切换当前显示的图片
                tvCurrentNum.setText("" + (currentItem + 1));
                break;
            case 2:
                try {
                    // voluterInfo is always assigned before message 2 is sent. A body that is not
                    // valid JSON ends in the JSONException catch with no visible change.
                    JSONObject jsonObject = new JSONObject(voluterInfo);
                    if (jsonObject.optString("code").equals(
                            Constants.successCode)) {
                        // Coupons are only offered when has_show is "0". The dialog opens only
                        // when a "data" array is present; an empty array still opens it with an
                        // empty list.
                        if (jsonObject.optString("has_show").equals("0")) {
                            // 判断是否需要首页弹窗
                            JSONArray jsonArray = jsonObject.optJSONArray("data");
                            couponInfoList.clear();
                            if (jsonArray != null) {
                                for(int i=0;i<jsonArray.length();i++){
                                    CouponInfo info = new CouponInfo();
                                    info.parseData(jsonArray.optJSONObject(i));
                                    couponInfoList.add(info);
                                }
                                openCouponView(jsonObject.optString("type"));
                            }
                        }
                    } else {
                        // When the code is not the success code, the server's "msg" text is shown
                        // as a toast and no dialog opens.
                        CommonUtil.toast(jsonObject.optString("msg"),
                                getActivity());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                System.out.println(user.getUserId() + "获取到的首页优惠券数据是"
                        + voluterInfo);
                break;
            case 3:
                try {
                    // Handles the banner response. Every later step depends on the code matching
                    // Constants.successCode, so on any other code the banner area keeps its old
                    // state.
                    JSONObject jsonObject = new JSONObject(homeStr);
                    System.out.println("获取到的图片详情是" + homeStr);
                    if (jsonObject.optString("code").equals(
                            Constants.successCode)) {
                        JSONArray jsonArrayBanner = jsonObject
                                .optJSONArray("banner");
                        // Clearing before refilling stops repeated loads, for example after a city
                        // change, from appending to the banners already shown.
                        bannerList.clear();
                        if (jsonArrayBanner != null) {
                            for (int i = 0; i < jsonArrayBanner.length(); i++) {
                                HomeShopInfo info = new HomeShopInfo();
                                info.parseData(jsonArrayBanner.optJSONObject(i));
                                bannerList.add(info);
                            }
                            setGalleryView(bannerList);
                            // The counter starts at "1" when there is at least one banner. For
                            // four banners it reads "1" and "/4"; for an empty array it reads "0"
                            // and "/0".
                            tvCurrentNum.setText(jsonArrayBanner.length() == 0 ? "0"
                                    : "1");
                            tvTotalNum.setText("/" + jsonArrayBanner.length());
                        }
                        // Runs even when "banner" is missing. bannerList was just cleared, so a
                        // missing array also hides the banner block.
                        layoutChgOne.setVisibility(bannerList.size() == 0 ? View.GONE
                                : View.VISIBLE);
                        // The 500 ms delay gives the newly filled content time to lay out before
                        // the ScrollView jumps back to the top. Cases 4 to 7 repeat the same step
                        // for their own sections.
                        scrollView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                scrollView.fullScroll(ScrollView.FOCUS_UP);
                            }
                        }, 500);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 4:
                try {
                    // Only each entry's "push_title" is kept for the looping text. Other fields of
                    // a push entry are ignored.
                    JSONObject jsonObject = new JSONObject(strPush);
                    if (jsonObject.optString("code").equals(
                            Constants.successCode)) {
                        JSONArray jsonArray = jsonObject.optJSONArray("data");
                        strList.clear();
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                strList.add(jsonArray.optJSONObject(i)
                                        .optString("push_title"));
                            }
                            // The tip list and its visibility change only when "data" exists. If
                            // the array is missing, the looping text keeps its previous
                            // visibility.
                            ltv.setTipList(strList);
                            layoutLTV.setVisibility(strList.size() == 0 ? View.GONE
                                    : View.VISIBLE);
                        }
                        scrollView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                scrollView.fullScroll(ScrollView.FOCUS_UP);
                            }
                        }, 500);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 5:
                try {
                    // Only the first element of "data" is shown as the star shop. Any further
                    // entries are ignored.
                    JSONObject jsonObject = new JSONObject(strShopInfo);
                    System.out.println("获取到的明星店铺数据是" + strShopInfo);
                    if (jsonObject.optString("code").equals(
                            Constants.successCode)) {
                        // The star section is shown only when "data" exists and its first object
                        // passes CommonUtil.isEmpty as non-empty. Otherwise the whole block is
                        // hidden.
                        if (jsonObject.optJSONArray("data") != null
                                && !CommonUtil.isEmpty(jsonObject.optJSONArray("data")
                                .optJSONObject(0))) {
                            layoutStarShopAll.setVisibility(View.VISIBLE);
                            JSONObject jsonObjStar = jsonObject.optJSONArray(
                                    "data").optJSONObject(0);
                            if (!CommonUtil.isEmpty(jsonObjStar
                                    .optString("logo"))) {
                                // The logo is loaded only when it is non-empty, so an empty logo
                                // leaves whatever image imgStar already had.
                                CommonUtil.displayImgByPicasso(mActivity,
                                        jsonObjStar.optString("logo"),
                                        imgStar, false);
                            }
                            tvStar2.setText(jsonObjStar.optString("shop_name"));
                            tvStar3.setText(jsonObjStar.optString("describe"));
                            // The slogan is read from the top-level response object, not from the
                            // star shop entry.
                            tvSlogan.setText(jsonObject.optString("slogan"));
                            shopId = jsonObjStar.optString("shop_id");
                        } else {
                            layoutStarShopAll.setVisibility(View.GONE);

                        }
                        scrollView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                scrollView.fullScroll(ScrollView.FOCUS_UP);
                            }
                        }, 500);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 6:
                try {
                    // Handles the recommendation response. The adapter only receives the new list
                    // when "data" is present.
                    JSONObject jsonObject = new JSONObject(strComment);
                    System.out.println("获取到的推荐列表数据是" + strComment);
                    if (jsonObject.optString("code").equals(
                            Constants.successCode)) {
                        JSONArray recomArray = jsonObject.optJSONArray("data");
                        tuiJIanList.clear();
                        if (recomArray != null) {
                            for (int i = 0; i < recomArray.length(); i++) {
                                RecommendInfo info = new RecommendInfo();
                                info.parseData(recomArray.optJSONObject(i));
                                tuiJIanList.add(info);
                            }
                            // The adapter gets the same list instance that was just cleared and
                            // refilled.
                            tuiJIanAdapter.setList(tuiJIanList);
                        }
                        scrollView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                scrollView.fullScroll(ScrollView.FOCUS_UP);
                            }
                        }, 500);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 7:
                try {
                    // Handles the nearby-shops response, which asks for page 1 with a page size of
                    // 2 in getNearInfo.
                    JSONObject jsonObject = new JSONObject(strNearInfo);
                    System.out.println("获取到的附近的小店的数据是" + strNearInfo);
                    if (jsonObject.optString("code").equals(
                            Constants.successCode)) {
                        // The slogan text is set even when no shops arrive, but the visibility
                        // checks below then hide it together with the section.
                        tvlogan.setText(jsonObject.optString("slogan"));
                        JSONArray nebirJsArray = jsonObject.optJSONArray("data");
                        Nlist.clear();
                        if (nebirJsArray != null) {
                            for (int i = 0; i < nebirJsArray.length(); i++) {
                                NebiorInfo info = new NebiorInfo();
                                info.parseData(nebirJsArray.optJSONObject(i));
                                Nlist.add(info);
                            }
                            nebirAdapter.setList(Nlist);
                        }
                        layoutNebirSmallShop
                                .setVisibility(Nlist.size() == 0 ? View.GONE
                                        : View.VISIBLE);
                        tvlogan.setVisibility(Nlist.size() == 0 ? View.GONE
                                : View.VISIBLE);
                        scrollView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                scrollView.fullScroll(ScrollView.FOCUS_UP);
                            }
                        }, 500);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 8:
                try {
                    // Handles the current-city response. The region id is taken from the top-level
                    // "region_id", but it is applied only when a "cityList" array is also present.
                    JSONObject jsonObject = new JSONObject(currentCityStr);
                    System.out.println("获取到的城市数据是" + currentCityStr);
                    if (jsonObject.optString("code").equals(
                            Constants.successCode)) {
                        JSONArray jsonArray = jsonObject.optJSONArray("cityList");
                        if (jsonArray != null) {
                            region_id = jsonObject.optString("region_id");
                            // The region id is saved under "regionId" in the Constants.loginInfo
                            // preferences before the five section requests start. editor exists
                            // here because initView creates it before initData sends the city
                            // request.
                            editor.putString("regionId", region_id);
                            editor.commit();
                            getShopInfos();
                            getPushInfo();
                            getStarInfo();
                            getNearInfo();
                            getRecommendInfo();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
            }
            // Returning false lets the Handler also run its own handleMessage, which does nothing
            // here.
            return false;
        }
    });

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
            @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated with a null parent, so its root layout parameters are not applied
        // from a parent. The views inside it are later looked up through the activity in initView.
        return inflater.inflate(R.layout.act_new_home_fragment_view, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Runs once the activity exists and the fragment view is attached, which is what lets
        // initView find these views with getActivity().findViewById.
        super.onActivityCreated(savedInstanceState);
        init();
        // Global flag kept at "1" while this fragment exists. onDestroy sets it back to "0".
        Constants.isShow = "1";
    }

    private SharedPreferences shared;
    private SharedPreferences.Editor editor;

    /**
     * Order matters. initView creates user, the lists, the adapters and editor. initListener needs
     * those views. initData then starts the city request, whose handler case uses editor and the
     * adapters.
     */
    private void init() {
        initView();
        initListener();
        initData();

       // The coupon request is skipped only when the user's look-coupon flag is exactly "1".
       if(!user.getIsLookCoupon().equals("1")) {
           getMyVoucherInfo();
       }
    }

    // 增加优惠券弹层
    private void openCouponView(String type) {
            // The dialog width is the screen width minus 60 dp. For example, on a 1080 px wide
            // screen where dp2px(60) gives 180, the dialog is 900 px wide and its height wraps its
            // content.
            submitDialog = new CouponDialog(getActivity(), couponInfoList,type);
            Window window = submitDialog.getWindow();
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay()
                    .getMetrics(displaymetrics);
            window.setLayout(displaymetrics.widthPixels - CommonUtil.dp2px(getActivity(), 60), ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
            submitDialog.showDialog();
    }
    /**
     * Called by the broadcast receiver. It closes the coupon dialog and then asks the host
     * activity to set its current tab.
     */
    private void disMisDialog(){
        submitDialog.dismissDialog();
        mActivity.setCurrentTab();
    }
    /**
     * Finds the views through the host activity and creates the nearby and recommendation lists
     * with their adapters. These must exist before any response reaches the handler.
     */
    private void initView() {
        user = UserService.getInstance(getActivity());
        mActivity = (ShoppingHomeActivity) getActivity();
        ltv = (LooperTextView) getActivity().findViewById(R.id.ltv);
        bannerPager = (ViewPager) getActivity().findViewById(R.id.bannerPager);
        layoutTuiJian = (LinearLayout) getActivity().findViewById(
                R.id.layoutTuiJian);

        layoutSearch = (RelativeLayout)getActivity().findViewById(R.id.layoutSearch);
        tvCurrentNum = (TextView) getActivity()
                .findViewById(R.id.tvCurrentNum);
        tvTotalNum = (TextView) getActivity().findViewById(R.id.tvTotalNum);
        imgStar = (ImageView) getActivity().findViewById(R.id.imgStar);
        tvStar1 = (TextView) getActivity().findViewById(R.id.tvStar1);
        tvStar2 = (TextView) getActivity().findViewById(R.id.tvStar2);
        tvStar3 = (TextView) getActivity().findViewById(R.id.tvStar3);

        cityName = (TextView) getActivity().findViewById(R.id.cityName);

        NeiborList = (MyListView) getActivity()
                .findViewById(R.id.NeiborList);
        TuiJIanList = (MyGridView) getActivity().findViewById(
                R.id.TuiJIanList);
        scrollView = (ScrollView) getActivity().findViewById(R.id.scrollView);

        layoutTitle = (RelativeLayout) getActivity().findViewById(
                R.id.layoutTitle);
        layoutNebirSmallShop = (RelativeLayout) getActivity().findViewById(
                R.id.layoutNebirSmallShop);
        layoutStarShop = (RelativeLayout) getActivity().findViewById(
                R.id.layoutStarShop);
        tvSlogan = (TextView) getActivity().findViewById(R.id.tvSlogan);
        tvlogan = (TextView) getActivity().findViewById(R.id.tvlogan);
        layout_back = (RelativeLayout) getActivity().findViewById(
                R.id.layout_back);

        layoutChgOne = (LinearLayout) getActivity().findViewById(
                R.id.layoutChgOne);
        layoutStarShopAll = (LinearLayout) getActivity().findViewById(R.id.layoutStarShopAll);
        layoutLTV = (LinearLayout) getActivity().findViewById(R.id.layoutLTV);
        // Nlist is created here, before initData starts any request, because getShopInfos clears
        // it and case 7 refills it.
        Nlist = new ArrayList<>();
        nebirAdapter = new NebirAdapter(mActivity, Nlist);
        NeiborList.setAdapter(nebirAdapter);

        // The screen width in pixels is passed to the recommendation adapter.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        tuiJIanList = new ArrayList<>();
        tuiJIanAdapter = new TuiJIanShopAdapter(mActivity, tuiJIanList,
                dm.widthPixels);
        TuiJIanList.setAdapter(tuiJIanAdapter);
        // Preferences file named by Constants.loginInfo. Handler case 8 and onActivityResult both
        // write "regionId" into it.
        shared = getActivity().getSharedPreferences(Constants.loginInfo,
                Context.MODE_PRIVATE);
        editor = shared.edit();

        couponInfoList = new ArrayList<>();
    }

    /**
     * Every listed view sends its clicks to this fragment's onClick, which dispatches on the view
     * id.
     */
    private void initListener() {
        imgStar.setOnClickListener(this);
        layoutTuiJian.setOnClickListener(this);
        layoutSearch.setOnClickListener(this);
        layoutNebirSmallShop.setOnClickListener(this);
        layoutStarShop.setOnClickListener(this);
        layoutTitle.setOnClickListener(this);
        layout_back.setOnClickListener(this);
    }

    /**
     * strList and bannerList are created before the city request is sent, since its response leads
     * to getShopInfos clearing them.
     */
    private void initData() {
        strList = new ArrayList<>();
        bannerList = new ArrayList<>();
        getCurrentCityListInfo();
        System.out.println("环信客服是否登录"
                + ChatClient.getInstance().isLoggedInBefore());
        System.out.println("环信客服是否登录"
                + PreferencesUtils.getString(getActivity(), "gcm_username"));
    }

    // 获取商城商品列表
    private void getShopInfos() {
        // Clears the push, banner and nearby lists in advance. Each one is refilled by its own
        // handler case when its response arrives.
        strList.clear();
        bannerList.clear();
        Nlist.clear();
        FormBody.Builder params = new FormBody.Builder();
        params.add("region_id", region_id);
        params.add("userId", user.getUserId());
        // Shows the loading dialog, and both callbacks cancel it. The other section requests load
        // without one.
        ToastUtils.showLoadingDialog(mActivity);
        HttpUtil.getInstance().post(
                Constants.getCareChose,
                params, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // A failed request is only logged, so every section keeps the content it
                        // already showed.
                        ToastUtils.cancelLoadingDialog();
                        if (!CommonUtil.isEmpty(e)) {
                            Log.e("error", e.toString());
                        }

                    }

                    @Override
                    public
                    void onResponse(Call call, Response response)
                            throws IOException {
                        ToastUtils.cancelLoadingDialog();
                        // OkHttp calls onResponse for any HTTP status. A body that is not valid
                        // JSON is caught later as a JSONException in the handler.
                        if (!CommonUtil.isEmpty(response)) {
                            homeStr = new String(response.body().bytes(), "utf-8");
                            mhandler.sendEmptyMessage(3);
                        }

                    }

                });
    }

    // 获取推送
    private void getPushInfo() {
        // Asks for push titles for the current region. The result reaches handler case 4.
        FormBody.Builder params = new FormBody.Builder();
        params.add("region_id", region_id);
        params.add("userId", user.getUserId());
        HttpUtil.getInstance().post(
                Constants.push,
                params, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        if (!CommonUtil.isEmpty(e)) {
                            Log.e("error", e.toString());
                        }

                    }

                    @Override
                    public
                    void onResponse(Call call, Response response)
                            throws IOException {

                        if (!CommonUtil.isEmpty(response)) {
                            strPush = new String(response.body().bytes(), "utf-8");
                            mhandler.sendEmptyMessage(4);
                        }

                    }

                });
    }

    // 获取明星店铺
    private void getStarInfo() {
        // Asks for the region's star shop. The result reaches handler case 5.
        FormBody.Builder params = new FormBody.Builder();
        params.add("region_id", region_id);
        params.add("userId", user.getUserId());
        HttpUtil.getInstance().post(
                Constants.starShop,
                params, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        if (!CommonUtil.isEmpty(e)) {
                            Log.e("error", e.toString());
                        }

                    }

                    @Override
                    public
                    void onResponse(Call call, Response response)
                            throws IOException {

                        if (!CommonUtil.isEmpty(response)) {
                            strShopInfo = new String(response.body().bytes(), "utf-8");
                            mhandler.sendEmptyMessage(5);
                        }

                    }

                });
    }

    // 获取附近的小店
    private void getNearInfo() {
        FormBody.Builder params = new FormBody.Builder();
        params.add("region_id", region_id);
        params.add("userId", user.getUserId());
        // Requests page "1" with a "pageSize" of "2", so at most two nearby shops are listed here.
        params.add("p", "1");
        params.add("pageSize", "2");
        // The coordinates come from the application object and are sent as their string form.
        params.add("lat", TGApplication.getInstance().getLatitude() + "");
        params.add("lng", TGApplication.getInstance().getLongitude() + "");
        HttpUtil.getInstance().post(
                Constants.nearShop,
                params, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        if (!CommonUtil.isEmpty(e)) {
                            Log.e("error", e.toString());
                        }

                    }

                    @Override
                    public
                    void onResponse(Call call, Response response)
                            throws IOException {

                        if (!CommonUtil.isEmpty(response)) {
                            strNearInfo = new String(response.body().bytes(), "utf-8");
                            mhandler.sendEmptyMessage(7);
                        }

                    }

                });
    }

    // 获取商品推荐列表
    private void getRecommendInfo() {
        FormBody.Builder params = new FormBody.Builder();
        // Requests the "index" type of recommendation list. The result reaches handler case 6.
        params.add("type", "index");
        params.add("userId", user.getUserId());
        params.add("region_id", region_id);
        HttpUtil.getInstance().post(
                Constants.recommendGoods,
                params, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        if (!CommonUtil.isEmpty(e)) {
                            Log.e("error", e.toString());
                        }

                    }

                    @Override
                    public
                    void onResponse(Call call, Response response)
                            throws IOException {

                        if (!CommonUtil.isEmpty(response)) {
                            strComment = new String(response.body().bytes(), "utf-8");
                            mhandler.sendEmptyMessage(6);
                        }

                    }

                });
    }

    // 设置轮播图
    private void setGalleryView(List<HomeShopInfo> bannerList) {
        // Builds one full-width ImageView per banner. Each starts with the default drawable, which
        // the remote image loaded through CommonUtil replaces.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay()
                .getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;
        // A new page list is built on every call, and ViewPagerTask then works with this new
        // list's size.
        galleryList = new ArrayList<>();
        for (int i = 0; i < bannerList.size(); i++) {
            ImageView img = new ImageView(getActivity());
            img.setLayoutParams(new ViewGroup.LayoutParams(width,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            img.setImageResource(R.drawable.shopping_default);
            img.setScaleType(ImageView.ScaleType.CENTER_CROP);
            CommonUtil.displayImgByPicasso(mActivity, bannerList.get(i).img, img,
                    false);
            // The type and id are copied into final locals so each page's click listener keeps the
            // values of its own banner.
            final String type = bannerList.get(i).type;
            final String id = bannerList.get(i).id;
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 1为商品 2为精品
                    if (type.equals("1")) {
                        Intent intent = new Intent();
                        intent.putExtra("id", id);
                        intent.setClass(mActivity, ProductDetailsActivity.class);
                        mActivity.startActivity(intent);
                    } else if (type.equals("2")) {
                        Intent intent = new Intent();
                        intent.putExtra("id", id);
                        intent.putExtra("type", "1");
                        intent.setClass(getActivity(), CarefullyProdectActivity.class);
                        mActivity.startActivity(intent);
                    } else if (type.equals("0")) {
                    }
                }
            });
            galleryList.add(img);
        }
        galleryAdapter = new MyPagerAdapter(galleryList);
        // The pager is screen width wide and 192 dp high.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width,
                CommonUtil.dp2px(getActivity(), 192));
        bannerPager.setLayoutParams(params);
        bannerPager.setAdapter(galleryAdapter);
        bannerPager.setCurrentItem(0);
        // Keeps the one-based counter in step when the user swipes. For example, swiping to
        // position 0 shows "1".
        bannerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // 当滑动状态改变时调用
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            // 当前页面被滑动时调用
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // 当新的页面被选中时调用
            @Override
            public void onPageSelected(int position) {
                // 完成数字的改变
                tvCurrentNum.setText("" + (position + 1));
            }
        });
        // The rotation is started only once. Later banner reloads reuse the running scheduler and
        // just swap the pager's adapter.
        if (scheduledExecutorService == null) {
            // 创建单线程的定时执行器
            scheduledExecutorService = Executors
                    .newSingleThreadScheduledExecutor();
            // 3秒钟之后开始，每隔3秒钟执行一次
            scheduledExecutorService.scheduleAtFixedRate(new ViewPagerTask(),
                    3, 3, TimeUnit.SECONDS);
        }
    }

    @Override
    public void onClick(View v) {
        Intent sintent;
        switch (v.getId()) {
        case R.id.layout_back:
            getActivity().finish();
            break;
        case R.id.layoutSearch:
            startActivity(new Intent(getActivity(), SearchActivity.class));
            break;
        case R.id.layoutTitle:
            Intent mIntent = new Intent(getActivity(), CitySearchChangeActivity.class);
            // The city chosen on that screen is handled in onActivityResult under the same request
            // code.
            startActivityForResult(mIntent, CitySearchChangeActivity.REQUEST_SELECT_CITY_CODE);
            break;
        case R.id.layoutStarShop:
            startActivity(new Intent(getActivity(), StartShopActivity.class));
            break;
        // Uses shopId and the shop name set by handler case 5. Before that case has run, the id
        // extra is null.
        case R.id.imgStar:
            sintent = new Intent();
            sintent.putExtra("type", "1");
            sintent.putExtra("id", shopId);
            sintent.putExtra("title", tvStar2.getText().toString());
            sintent.setClass(getActivity(), CarefullyProdectActivity.class);
            startActivity(sintent);
            break;
        case R.id.layoutNebirSmallShop:
            startActivity(new Intent(getActivity(), NebirShopActivity.class));
            break;
        case R.id.layoutTuiJian:
            startActivity(new Intent(getActivity(), MoreShopListActivity.class));
            break;
        default:
            break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only the city picker's result. When the request code and RESULT_OK match, the
        // result's "data" bundle must be present.
        LogUtils.e("MainActivity  onActivityResult, requestCode=" + requestCode
                + "resultCode=" + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CitySearchChangeActivity.REQUEST_SELECT_CITY_CODE
                && resultCode == Activity.RESULT_OK) {
            Bundle mBundle = data.getBundleExtra("data");
            // Stores the chosen city name and id under "DefaultCity" and "DefaultCityId" through
            // PreferencesUtils, separately from the "regionId" entry written below.
            PreferencesUtils.putString(getActivity(), "DefaultCity",
                    mBundle.getString("SELECTED_CITY"));
            PreferencesUtils.putString(getActivity(), "DefaultCityId",
                    mBundle.getString("SELECTED_CITY_ID"));
            // The picked city id becomes the region for the five requests below. Unlike startup,
            // no current-city request is made first.
            region_id = mBundle.getString("SELECTED_CITY_ID");
            cityName.setText(mBundle.getString("SELECTED_CITY"));
            editor.putString("regionId",region_id);
            editor.commit();
            System.out.println(region_id + "获取到的选择城市数据是"
                    + mBundle.getString("SELECTED_CITY"));
            getShopInfos();
            getPushInfo();
            getStarInfo();
            getNearInfo();
            getRecommendInfo();
        }
    }

    // 执行轮播图切换任务
    private class ViewPagerTask implements Runnable {
        @Override
        public void run() {
            if (galleryList.size() == 0) {
                // 没有轮播图时跳过，避免除零导致定时任务终止
                return;
            }
            // Wraps around the page count. With three banners, currentItem goes 0, 1, 2, 0. The
            // pager itself is changed through message 1 because this code runs on the scheduler
            // thread.
            currentItem = (currentItem + 1) % galleryList.size();
            mhandler.sendEmptyMessage(1);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A receiver is registered on resume unless one is already registered, and it is
        // unregistered in onStop.
        if (receiver != null) {
            return;
        }
        // Listens for the "msgCoupton" action, which ReceiveBroadCast handles.
        receiver = new ReceiveBroadCast();
        IntentFilter filter = new IntentFilter();
        filter.addAction("msgCoupton");
        Utils.registerAppReceiver(getActivity(), receiver, filter);
    }

    /**
     * On a broadcast whose "type" extra is "0", closes the coupon dialog and changes the host's
     * tab through disMisDialog.
     */
    public class ReceiveBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // type 为 0 时关闭优惠券弹窗
            if(intent.getStringExtra("type").equals("0")){
                disMisDialog();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if(!CommonUtil.isEmpty(receiver)) {
            getActivity().unregisterReceiver(receiver);
            receiver = null;
        }
    }

    // 获取当前城市信息
    private void getCurrentCityListInfo() {
        // Posts the device latitude and longitude. The response reaches handler case 8, which
        // takes the region id from it and starts the section requests.
        FormBody.Builder params = new FormBody.Builder();
        params.add("lat", TGApplication.getInstance().getLatitude() + "");
        params.add("lng", TGApplication.getInstance().getLongitude() + "");
        // This loading dialog is shown at startup and canceled in both callbacks.
        ToastUtils.showLoadingDialog(getActivity());
        HttpUtil.getInstance().post(
                Constants.getCurrentPosition, params,
                new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        ToastUtils.cancelLoadingDialog();
                        if (!CommonUtil.isEmpty(e)) {
                            Log.e("error", e.toString());
                        }

                    }

                    @Override
                    public
                    void onResponse(Call call, Response response)
                            throws IOException {
                        ToastUtils.cancelLoadingDialog();
                        if (!CommonUtil.isEmpty(response)) {
                            currentCityStr = new String(response.body().bytes(), "utf-8");
                            mhandler.sendEmptyMessage(8);
                        }

                    }

                });
    }

    // 获取首页优惠券信息
    private void getMyVoucherInfo() {
        // Asks for the user's home-page coupons with type "1". The result reaches handler case 2.
        FormBody.Builder params = new FormBody.Builder();
        params.add("userId", user.getUserId());
        params.add("type", "1");
        HttpUtil.getInstance().post(
                Constants.getMyVoucher, params,
                new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        if (!CommonUtil.isEmpty(e)) {
                            Log.e("error", e.toString());
                        }

                    }

                    @Override
                    public
                    void onResponse(Call call, Response response)
                            throws IOException {

                        if (!CommonUtil.isEmpty(response)) {
                            voluterInfo = new String(response.body().bytes(), "utf-8");
                            mhandler.sendEmptyMessage(2);
                        }

                    }

                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Constants.isShow = "0";
        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdownNow();
        }
    }


}
