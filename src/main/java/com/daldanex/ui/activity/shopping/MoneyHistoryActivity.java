/*
 * Shows the user's balance history in a paged pull-to-refresh list, ten entries per page.
 * myBanlanceInfo posts the user id and page through HttpUtil. Its OkHttp callback sends the body
 * to the main-thread handler as message 17, with arg1 telling load-more from replace mode. The
 * handler parses MoneyBanlanceInfo rows, compares the list size with the server's "count" to
 * switch the no-more-data state, and swaps between the list and the empty view. pageNo is reset on
 * refresh, incremented on load-more and rolled back when a load-more fails.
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
import com.daldanex.ui.activity.shopping.adapter.MoneyHistoryAdapter;
import com.daldanex.ui.activity.shopping.http.Constants;
import com.daldanex.ui.activity.shopping.http.HttpUtil;
import com.daldanex.ui.activity.shopping.moudle.MoneyBanlanceInfo;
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

public class MoneyHistoryActivity extends BaseFragmentActivity implements View.OnClickListener {

    private RelativeLayout layout_back;
    private MoneyHistoryAdapter historyAdapter;
    private JSONArray jsonArray;
    private LinearLayout layoutEmpty;
    private UserService user;
    private List<MoneyBanlanceInfo> list;
    private PullToRefreshRecycleView pulltoRefreshMoneyHistory;
    private int pageNo = 1;
    /**
     * Sent as the page size on every request. It is also the number of rows a full page is
     * expected to add.
     */
    private int pageSize = 10;
    /**
     * Total number of entries reported by the server's "count" field in the latest successful
     * response.
     */
    private int listCount;
    /**
     * Holds the latest response text. The handler reads the copy carried in message.obj, not this
     * field.
     */
    private String banlanceStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_money_history_mx_view);
        init();
    }

    private void init() {
        initView();
        initListener();
        initData();
    }

    private void initView() {
        user = UserService.getInstance(this);
        layout_back = (RelativeLayout) findViewById(R.id.layout_back);
        layoutEmpty = (LinearLayout) findViewById(R.id.layoutEmpty);
        pulltoRefreshMoneyHistory = (PullToRefreshRecycleView) findViewById(R.id.pulltoRefreshMoneyHistory);
    }

    private void initListener() {
        layout_back.setOnClickListener(this);
    }

    /**
     * The list view setup lives here rather than in initView, so this must run after initView has
     * found pulltoRefreshMoneyHistory.
     */
    private void initData() {
        pulltoRefreshMoneyHistory.setLayoutManager(new LinearLayoutManager(this));
        pulltoRefreshMoneyHistory.setItemAnimator(new DefaultItemAnimator());
        pulltoRefreshMoneyHistory.setRefreshAndLoadMoreListener(refreshListener);
        pulltoRefreshMoneyHistory.setReFreshEnabled(true);
        pulltoRefreshMoneyHistory.setLoadMoreEnabled(true);
        list = new ArrayList<>();
        historyAdapter = new MoneyHistoryAdapter(this, list);
        pulltoRefreshMoneyHistory.setAdapter(historyAdapter);
        // The argument order here is (loadMore, showDialog), so this is a first load of page 1
        // with the loading dialog.
        myBanlanceInfo(false, true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_back:
                finish();
                break;
        }
    }

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 17:
                    try {
                        JSONObject jsonObject = new JSONObject((String) message.obj);
                        if (jsonObject.optString("code").equals(Constants.successCode)) {
                            jsonArray = jsonObject.optJSONArray("data");
                            if (jsonArray != null) {
                                // arg1 is the mode of the request that gave this response. Load-more
                                // appends, and refresh or first load replaces the list.
                                if (message.arg1 != 1) {
                                    list.clear();
                                }
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    MoneyBanlanceInfo moneyBanlanceInfo = new MoneyBanlanceInfo();
                                    moneyBanlanceInfo.parseData(jsonArray.optJSONObject(i));
                                    list.add(moneyBanlanceInfo);
                                }
                                historyAdapter.setList(list);
                                //获取数组的总数
                                listCount = jsonObject.optInt("count");
                                // Example with count 23: after pages 1 and 2 the list holds 20,
                                // which is not 23, so loading continues. After page 3 it holds 23
                                // and no-more-data is set. An empty list never sets it.
                                if (list.size() != 0 && list.size() == listCount) {
                                    pulltoRefreshMoneyHistory.setNoMoreData(true);
                                } else {
                                    pulltoRefreshMoneyHistory.setNoMoreData(false);
                                }
                                if (list.size() == 0) {
                                    layoutEmpty.setVisibility(View.VISIBLE);
                                    pulltoRefreshMoneyHistory.setVisibility(View.GONE);
                                } else {
                                    layoutEmpty.setVisibility(View.GONE);
                                    pulltoRefreshMoneyHistory.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            CommonUtil.toast(jsonObject.optString("msg"), MoneyHistoryActivity.this);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
            }
            return false;
        }
    });

    /**
     * 获取我的余额信息
     */
    private void myBanlanceInfo(boolean loadMore, boolean showDialog) {
        if (loadMore) {
            pageNo++;
        } else {
            pageNo = 1;
        }
        // Captured for the callbacks, which run later on an OkHttp thread after pageNo may have
        // changed.
        final boolean requestLoadMore = loadMore;
        final int requestPageNo = pageNo;
        FormBody.Builder params = new FormBody.Builder();
        params.add("uid", user.getUserId());
        params.add("pageSize", pageSize + "");
        params.add("p", pageNo + "");
        if (showDialog) {
            ToastUtils.showLoadingDialog(this);
        }

        HttpUtil.getInstance().post(Constants.MybalanceInfo, params, new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                ToastUtils.cancelLoadingDialog();
                // Posted to the main thread, where pageNo is otherwise changed. Only a failed
                // load-more whose page is still current is undone. Example: pageNo goes from 2 to
                // 3, the request fails, and pageNo drops back to 2.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (requestLoadMore && pageNo == requestPageNo) {
                            pageNo--;
                        }
                    }
                });
                if (!CommonUtil.isEmpty(e)) {
                    Log.e("error", e.toString());
                }
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                ToastUtils.cancelLoadingDialog();
                if (!CommonUtil.isEmpty(response)) {
                    banlanceStr = new String(response.body().bytes(), "utf-8");
                    // arg1 is 1 for load-more, so the handler appends. Otherwise it is 0 and the
                    // list is replaced.
                    handler.obtainMessage(17, requestLoadMore ? 1 : 0, 0, banlanceStr).sendToTarget();
                }
            }
        });
    }

    /**
     * Each action waits 100 ms and requests without the dialog. The pull view is marked complete
     * once the request is sent, before any response.
     */
    private PullToRefreshRecycleView.OnRefreshAndLoadMoreListener refreshListener = new PullToRefreshRecycleView.OnRefreshAndLoadMoreListener() {
        @Override
        public void onRefresh() {
            pulltoRefreshMoneyHistory.postDelayed(new Runnable() {
                @Override
                public void run() {
                    myBanlanceInfo(false, false);
                    pulltoRefreshMoneyHistory.setReFreshComplete();
                }
            }, 100);
        }

        @Override
        public void onLoadMore() {
            pulltoRefreshMoneyHistory.postDelayed(new Runnable() {
                @Override
                public void run() {
                    myBanlanceInfo(true, false);
                    pulltoRefreshMoneyHistory.setloadMoreComplete();
                }
            }, 100);
        }
    };
}
