/*
 * Shows the user's refund and after-sale orders in a pull-to-refresh list, fetched ten per page
 * from the server, and lets a cancel-refund request be sent for one order. getMyOrderInfo and
 * exitMoney post forms through HttpUtil. Their OkHttp callbacks hand the raw response text to the
 * main-thread handler, which parses it into OrderInfo rows or reports the cancel result. pageNo is
 * shared state: a first load or refresh resets it to 1, a load-more increments it, and a failed
 * load-more rolls it back. A successful cancel reloads page 1, which replaces the list.
 */
package com.daldanex.ui.activity.shopping;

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
import com.daldanex.ui.activity.shopping.adapter.ExitMoneyCustomerServiceAdapter;
import com.daldanex.ui.activity.shopping.http.Constants;
import com.daldanex.ui.activity.shopping.http.HttpUtil;
import com.daldanex.ui.activity.shopping.moudle.OrderInfo;
import com.daldanex.ui.activity.shopping.pulltorefresh.PullToRefreshRecycleView;
import com.daldanex.ui.activity.shopping.tools.CommonUtil;
import com.daldanex.ui.activity.shopping.tools.UserService;
import com.daldanex.utils.ToastUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExitMoneyActivity extends BaseFragmentActivity implements View.OnClickListener {

    private RelativeLayout layout_back;
    private PullToRefreshRecycleView pulltoRefreshExit;
    private ExitMoneyCustomerServiceAdapter exitAdapter;
    /**
     * The same list instance is given to the adapter at construction and passed again through
     * setList. The handler clears and refills it in place rather than replacing it.
     */
    private List<OrderInfo> orderInfoList;
    private String orderStr;
    private JSONArray jsonArray;
    /**
     * One-based number of the page most recently requested. It is changed only on the main thread,
     * either directly in getMyOrderInfo or through runnables posted to handler.
     */
    private int pageNo = 1;
    private UserService user;
    private LinearLayout layoutEmpty;
    /**
     * Written on the OkHttp thread just before message 18 is sent, and read by the handler when
     * that message arrives.
     */
    private String cancelExitStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_exit_money_view);
        init();
    }


    /**
     * initView must run first, because initListener uses layout_back and initData uses user and
     * the adapter that initView creates.
     */
    private void init() {
        initView();
        initListener();
        initData();
    }

    private void initView() {
        user = UserService.getInstance(this);
        layout_back = (RelativeLayout) findViewById(R.id.layout_back);
        pulltoRefreshExit = (PullToRefreshRecycleView) findViewById(R.id.pulltoRefreshExit);
        pulltoRefreshExit.setLayoutManager(new LinearLayoutManager(this));
        pulltoRefreshExit.setItemAnimator(new DefaultItemAnimator());
        // refreshListener is a field initialiser, so it is already assigned when onCreate reaches
        // this line.
        pulltoRefreshExit.setRefreshAndLoadMoreListener(refreshListener);
        pulltoRefreshExit.setReFreshEnabled(true);
        pulltoRefreshExit.setLoadMoreEnabled(true);
        orderInfoList = new ArrayList<>();
        exitAdapter = new ExitMoneyCustomerServiceAdapter(this, orderInfoList);
        pulltoRefreshExit.setAdapter(exitAdapter);
        layoutEmpty = (LinearLayout) findViewById(R.id.layoutEmpty);
    }

    private void initListener() {
        layout_back.setOnClickListener(this);
    }

    private void initData() {
        // The first load shows the loading dialog and requests page 1 in replace mode.
        getMyOrderInfo(true, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_back:
                finish();
                break;
        }
    }

    /**
     * Built on the main thread during field initialisation. The OkHttp callbacks run off the main
     * thread, so they pass the body to a message here. Message 17 carries the order list in obj
     * and its load mode in arg1; message 18 carries the cancel-refund result in cancelExitStr.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message.what == 17) {
                orderStr = (String) message.obj;
                System.out.println("获取到的订单退款售后数据是" + orderStr);
                try {
                    JSONObject jsonObject = new JSONObject(orderStr);
                    if (jsonObject.optString("code").equals(Constants.successCode)) {
                        jsonArray = jsonObject.optJSONArray("list");
                        // When "list" is missing or not an array, nothing changes, so the current
                        // rows and the empty-view state stay as they were.
                        if (jsonArray != null) {
                            // arg1 holds the mode of the call that sent this response. A
                            // load-more page is appended, while a first load or refresh replaces
                            // the list.
                            if (message.arg1 != 1) {
                                orderInfoList.clear();
                            }
                            for (int i = 0; i < jsonArray.length(); i++) {
                                OrderInfo orderInfo = new OrderInfo();
                                orderInfo.parseData(jsonArray.optJSONObject(i));
                                orderInfoList.add(orderInfo);
                            }
                            exitAdapter.setList(orderInfoList);
                            // The empty check runs on the merged list. A refresh that returns no
                            // rows clears the list and shows layoutEmpty. A load-more that returns
                            // no rows keeps the earlier rows visible.
                            if (orderInfoList.size() == 0) {
                                layoutEmpty.setVisibility(View.VISIBLE);
                                pulltoRefreshExit.setVisibility(View.GONE);
                            } else {
                                layoutEmpty.setVisibility(View.GONE);
                                pulltoRefreshExit.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        CommonUtil.toast(jsonObject.optString("msg"), ExitMoneyActivity.this);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else if (message.what == 18) {
                try {
                    JSONObject jsonObject = new JSONObject(cancelExitStr);
                    if (jsonObject.optString("code").equals(Constants.successCode)) {
                        CommonUtil.toast(jsonObject.optString("msg"), ExitMoneyActivity.this);
                        // A successful cancel reloads page 1 with the dialog, so the cancelled
                        // order's new state replaces the whole list.
                        getMyOrderInfo(true, false);
                    } else {
                        CommonUtil.toast(jsonObject.optString("msg"), ExitMoneyActivity.this);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                System.out.println("获取到的申请取消退款的数据" + cancelExitStr);
            }
            // Returning false lets Handler call its own handleMessage next, which does nothing
            // here because Handler is not subclassed.
            return false;
        }
    });


    /**
     * 刷新接口
     **/
    private void getMyOrderInfo(boolean showDialog, final boolean Loadmore) {
        // Example: the first load requests page 1, two load-mores request pages 2 and 3, and a
        // later refresh goes back to 1.
        if (Loadmore) {
            pageNo++;
        } else {
            pageNo = 1;
        }
        // Captures the page this call asked for. The failure rollback then undoes only this call's
        // increment. If a refresh has reset pageNo to 1 in the meantime, no rollback happens.
        final int requestPage = pageNo;
        FormBody.Builder params = new FormBody.Builder();
        params.add("userId", user.getUserId());
        params.add("pageSize", "10");
        params.add("p", pageNo + "");
        params.add("refund", "true");
        if (showDialog) {
            ToastUtils.showLoadingDialog(this);
        }
        HttpUtil.getInstance().post(Constants.myOrderInfo, params, new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                // Both callbacks cancel the dialog, including for refresh and load-more calls that
                // never showed one.
                ToastUtils.cancelLoadingDialog();
                if (Loadmore) {
                    // The rollback is posted to the main thread so that pageNo is never changed
                    // from the OkHttp thread. Example: a load-more sets pageNo to 3 and fails,
                    // pageNo returns to 2, and the next load-more asks for page 3 again.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (pageNo == requestPage) {
                                pageNo--;
                            }
                        }
                    });
                }
                if (!CommonUtil.isEmpty(e)) {
                    Log.e("error", e.toString());
                }
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                ToastUtils.cancelLoadingDialog();
                if (!CommonUtil.isEmpty(response)) {
                    // The body is read on the OkHttp thread. The handler reads it later on
                    // the main thread.
                    handler.obtainMessage(17, Loadmore ? 1 : 0, 0,
                            new String(response.body().bytes(), "utf-8")).sendToTarget();
                }
            }
        });
    }

    /**
     * 撤销退款
     */
    public void exitMoney(String rl_id) {
        // rl_id is sent unchanged with the user id. The result is read only through message 18.
        FormBody.Builder params = new FormBody.Builder();
        params.add("userId", user.getUserId());
        params.add("rl_id", rl_id);
        ToastUtils.showLoadingDialog(this);
        HttpUtil.getInstance().post(Constants.cancelRefund, params, new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                ToastUtils.cancelLoadingDialog();
                if (!CommonUtil.isEmpty(e)) {
                    Log.e("error", e.toString());
                }
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                ToastUtils.cancelLoadingDialog();
                if (!CommonUtil.isEmpty(response)) {
                    // The field is assigned before the message is sent, so the handler sees this
                    // response's text.
                    cancelExitStr = new String(response.body().bytes(), "utf-8");
                    handler.sendEmptyMessage(18);
                }
            }
        });
    }

    /**
     * Both actions wait 100 ms and then send a request without the dialog. The pull view is marked
     * complete as soon as the request is sent, not when its response arrives.
     */
    private PullToRefreshRecycleView.OnRefreshAndLoadMoreListener refreshListener = new PullToRefreshRecycleView.OnRefreshAndLoadMoreListener() {
        @Override
        public void onRefresh() {
            pulltoRefreshExit.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getMyOrderInfo(false, false);
                    pulltoRefreshExit.setReFreshComplete();
                }
            }, 100);
        }

        @Override
        public void onLoadMore() {
            pulltoRefreshExit.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getMyOrderInfo(false, true);
                    pulltoRefreshExit.setloadMoreComplete();
                }
            }, 100);
        }
    };

}
