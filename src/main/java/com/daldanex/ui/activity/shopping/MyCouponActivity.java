/*
 * Shows the user's coupons, fetched in one request without paging, and swaps in an empty view when
 * none are returned. getMyCouponInfo posts the user id with type "2", stores the raw body in
 * couponStr and sends message 17. The handler then parses couponStr, replaces list, updates the
 * adapter and toggles which layouts are visible. The refresh and load-more callbacks only clear
 * their indicators after 100 ms, and initData switches load-more off.
 */
package com.daldanex.ui.activity.shopping;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.daldanex.R;
import com.daldanex.base.BaseFragmentActivity;
import com.daldanex.ui.activity.shopping.adapter.MyCouponAdapter;
import com.daldanex.ui.activity.shopping.http.Constants;
import com.daldanex.ui.activity.shopping.http.HttpUtil;
import com.daldanex.ui.activity.shopping.moudle.CouponInfo;
import com.daldanex.ui.activity.shopping.pulltorefresh.PullToRefreshRecycleView;
import com.daldanex.ui.activity.shopping.tools.CommonUtil;
import com.daldanex.ui.activity.shopping.tools.UserService;
import com.daldanex.utils.ToastUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//我的优惠券 页面
public class MyCouponActivity extends BaseFragmentActivity implements View.OnClickListener {

    private RelativeLayout layout_back;
    private PullToRefreshRecycleView pulltoRefreshCoupon;
    private MyCouponAdapter couponAdapter;
    private UserService user;
    /**
     * Written on the HTTP callback thread and read by the handler, because message 17 carries no
     * payload and the handler parses whatever body was stored last.
     */
    private String couponStr;//获取到的 优惠券列表
    private List<CouponInfo> list;
    private JSONArray jsonArray;
    private LinearLayout layoutDescription;// 优惠券使用说明
    /**
     * Shown only when a successful response has an empty data array.
     */
    private LinearLayout layoutEmpty;//空内容

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_my_coupon_view);
        init();
    }

    /**
     * Views must be found before listeners attach and before initData sends the first request.
     */
    private void init() {
        initView();
        initListener();
        initData();
    }

    private void initView() {
        user = UserService.getInstance(this);
        layout_back = (RelativeLayout) findViewById(R.id.layout_back);
        pulltoRefreshCoupon = (PullToRefreshRecycleView) findViewById(R.id.pulltoRefreshCoupon);
        layoutDescription = (LinearLayout) findViewById(R.id.layoutDescription);
        layoutEmpty = (LinearLayout) findViewById(R.id.layoutEmpty);
    }

    private void initListener() {
        layout_back.setOnClickListener(this);
        layoutDescription.setOnClickListener(this);
    }

    private void initData() {
        pulltoRefreshCoupon.setLayoutManager(new LinearLayoutManager(this));
        pulltoRefreshCoupon.setItemAnimator(new DefaultItemAnimator());
        pulltoRefreshCoupon.setRefreshAndLoadMoreListener(refreshListener);
        pulltoRefreshCoupon.setReFreshEnabled(true);
        // The request has no page parameter, so the list never grows by loading more.
        pulltoRefreshCoupon.setLoadMoreEnabled(false);
        list = new ArrayList<CouponInfo>();
        couponAdapter = new MyCouponAdapter(this,list);
        pulltoRefreshCoupon.setAdapter(couponAdapter);
        // The first load shows the dialog; every later response also replaces the whole list.
        getMyCouponInfo(true);
    }

    /**
     * 刷新和加载 回调
     */
    private PullToRefreshRecycleView.OnRefreshAndLoadMoreListener refreshListener
            = new PullToRefreshRecycleView.OnRefreshAndLoadMoreListener() {
        @Override
        public void onRefresh() {
            // No request is sent here, so the list stays as it is and only the indicator is
            // cleared after 100 ms.
            pulltoRefreshCoupon.postDelayed(new Runnable(){
                public void run() {
                    pulltoRefreshCoupon.setReFreshComplete();
                }
            }, 100);
        }

        @Override
        public void onLoadMore() {
            // Only clears the indicator, since initData has turned load-more off.
            pulltoRefreshCoupon.postDelayed(new Runnable(){
                public void run() {
                    pulltoRefreshCoupon.setloadMoreComplete();
                }
            }, 100);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_back:
                finish();
                break;
            case R.id.layoutDescription:
                startActivity(new Intent(this,CouponDescriptionActivity.class));
                break;
        }
    }

    /**
     * isShow only controls the loading dialog, and every successful response replaces the list.
     */
    private void getMyCouponInfo(boolean isShow) {
        FormBody.Builder params = new FormBody.Builder();
        params.add("userId", user.getUserId());
        params.add("type", "2");
        if (isShow) {
            ToastUtils.showLoadingDialog(this);
        }
        HttpUtil.getInstance().post(Constants.getMyVoucher, params, new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // On failure the dialog closes and the error is logged, while the list and the
                // visibility of the layouts stay as they were.
                ToastUtils.cancelLoadingDialog();
                if (!CommonUtil.isEmpty(e)) {
                    Log.e("error", e.toString());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ToastUtils.cancelLoadingDialog();
                if (!CommonUtil.isEmpty(response)) {
                    // The body is stored before the message is sent, so the handler finds it when
                    // message 17 arrives.
                    couponStr = new String(response.body().bytes(), "utf-8");
                    handler.sendEmptyMessage(17);
                }
            }
        });
    }

    /**
     * Created as a field initializer, so parsing and view changes run on the looper of the thread
     * that built the activity.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 17) {
                try {
                    JSONObject jsonObject = new JSONObject(couponStr);
                    // A missing code becomes an empty string through optString, so the response is
                    // treated as a failure and its msg is shown.
                    if (jsonObject.optString("code").equals(Constants.successCode)) {
                        // 优惠券列表
                        jsonArray = jsonObject.optJSONArray("data");
                        // If data is missing or not an array, the list and the visibility of the
                        // layouts are left unchanged.
                        if (jsonArray != null) {
                            // Cleared first so each response replaces the list rather than adding
                            // to it.
                            list.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                CouponInfo couponInfo = new CouponInfo();
                                couponInfo.parseData(jsonArray.optJSONObject(i));
                                list.add(couponInfo);
                            }
                            couponAdapter.setList(list);
                            // For example, data [] shows layoutEmpty and hides the list and the
                            // description link, while three coupons show the list and the link and
                            // hide layoutEmpty.
                            if (list.size() == 0) {
                                layoutEmpty.setVisibility(View.VISIBLE);
                                pulltoRefreshCoupon.setVisibility(View.GONE);
                                layoutDescription.setVisibility(View.GONE);
                            } else {
                                layoutEmpty.setVisibility(View.GONE);
                                pulltoRefreshCoupon.setVisibility(View.VISIBLE);
                                layoutDescription.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        // Shows the server's msg text and leaves the current list in place.
                        CommonUtil.toast(jsonObject.optString("msg"), MyCouponActivity.this);
                    }
                } catch (JSONException e) {
                    // Invalid JSON only prints the trace, and the view stays as it was.
                    e.printStackTrace();
                }
            }
            // Returning false lets Handler's own handleMessage run as well.
            return false;
        }
    });
}
