/*
 * Lists nearby shops with pull-to-refresh and load-more paging. getNearInfo chooses the page,
 * posts it with a page size of 10, the user's id and region, and the app's latitude and longitude
 * to the nearShop endpoint. The raw response goes to the handler with arg1 marking load-more or
 * refresh. The handler replaces or appends NebiorInfo items, pushes the list to the adapter, and
 * turns "no more data" on once the list size equals the server's count. pagNo is shared by the
 * request builder and the failure callback, which rolls it back.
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
import android.widget.TextView;

import com.daldanex.R;
import com.daldanex.TGApplication;
import com.daldanex.base.BaseFragmentActivity;
import com.daldanex.ui.activity.shopping.adapter.NebirShopIntroAdapter;
import com.daldanex.ui.activity.shopping.http.Constants;
import com.daldanex.ui.activity.shopping.http.HttpUtil;
import com.daldanex.ui.activity.shopping.moudle.NebiorInfo;
import com.daldanex.ui.activity.shopping.pulltorefresh.PullToRefreshRecycleView;
import com.daldanex.ui.activity.shopping.tools.CommonUtil;
import com.daldanex.ui.activity.shopping.tools.UserService;
import com.daldanex.utils.ToastUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NebirShopActivity extends BaseFragmentActivity implements View.OnClickListener {
    private RelativeLayout layout_back;
    private LinearLayout layoutCenter;
    private PullToRefreshRecycleView pulltoRefreshShop;
    private List<NebiorInfo> nebirList;
    private NebirShopIntroAdapter nebAdapter;
    private TextView title;
    private UserService user;
    /**
     * One-based page number: reset to 1 for a refresh, incremented before a load-more, decremented
     * again if that load-more fails.
     */
    private int pagNo = 1;
    /**
     * Total number of shops reported by the server, compared with the list size to detect the last
     * page.
     */
    private int listCount;
    private String nearInfoStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_nebir_shop_view);
        init();
    }

    private void init() {
        initView();
        initListener();
        initData();
    }

    private void initView() {
        title = (TextView) findViewById(R.id.title);
        layoutCenter = (LinearLayout) findViewById(R.id.layoutCenter);
        layout_back = (RelativeLayout) findViewById(R.id.layout_back);
        pulltoRefreshShop = (PullToRefreshRecycleView) findViewById(R.id.pulltoRefreshShop);
        pulltoRefreshShop.setLayoutManager(new LinearLayoutManager(this));
        pulltoRefreshShop.setItemAnimator(new DefaultItemAnimator());
        pulltoRefreshShop.setRefreshAndLoadMoreListener(refreshListener);
        pulltoRefreshShop.setReFreshEnabled(true);
        pulltoRefreshShop.setLoadMoreEnabled(true);
        nebirList = new ArrayList<>();
        nebAdapter = new NebirShopIntroAdapter(this, nebirList);
        pulltoRefreshShop.setAdapter(nebAdapter);
        user = UserService.getInstance(this);
    }

    private void initListener() {
        layout_back.setOnClickListener(this);
        layoutCenter.setOnClickListener(this);
    }

    private void initData() {
        // The first load shows the loading dialog and requests page 1; the title is filled from
        // the user's location description.
        getNearInfo(true, false);
        title.setText(user.getLocationDescribe());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_back:
                finish();
                break;

        }
    }

    private PullToRefreshRecycleView.OnRefreshAndLoadMoreListener refreshListener = new PullToRefreshRecycleView.OnRefreshAndLoadMoreListener() {

        @Override
        public void onRefresh() {
            // After a 100 ms delay the request is sent and the refresh indicator is cleared at
            // once, without waiting for the response.
            pulltoRefreshShop.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getNearInfo(false, false);
                    pulltoRefreshShop.setReFreshComplete();
                }
            }, 100);
        }

        @Override
        public void onLoadMore() {
            // Same pattern for load-more: the indicator is cleared as soon as the next-page
            // request is sent.
            pulltoRefreshShop.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getNearInfo(false, true);
                    pulltoRefreshShop.setloadMoreComplete();
                }
            }, 100);
        }
    };

    /**
     * isShow only controls the loading dialog; isLoading chooses between the next page and page 1.
     * For example, after two load-mores pagNo is 3, and a refresh sets it back to 1.
     */
    private void getNearInfo(boolean isShow, final boolean isLoading) {
        if (isShow) {
            ToastUtils.showLoadingDialog(this);
        }
        if (isLoading) {
            pagNo++;
        } else {
            pagNo = 1;
        }
        // Each response carries its own mode in arg1, so the handler knows whether to replace
        // or append the list once it arrives.
        FormBody.Builder params = new FormBody.Builder();
        params.add("p", "" + pagNo);
        // Page size is fixed at 10 here, independent of any server value.
        params.add("pageSize", "" + 10);
        params.add("userId", user.getUserId());
        params.add("region_id", user.getRegionId());
        params.add("lat", "" + TGApplication.getInstance().getLatitude());
        params.add("lng", "" + TGApplication.getInstance().getLongitude());
        HttpUtil.getInstance().post(Constants.nearShop, params, new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                ToastUtils.cancelLoadingDialog();
                // Keeps the page number in step with what was actually loaded: a load-more moves 2
                // to 3, and on failure 3 goes back to 2, so the next attempt asks for page 3
                // again.
                if (isLoading) {
                    pagNo--;
                }
                if (!CommonUtil.isEmpty(e)) {
                    Log.e("error", e.toString());
                }
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The dialog is dismissed before the body is read, even if the response turns out
                // empty.
                ToastUtils.cancelLoadingDialog();
                if (!CommonUtil.isEmpty(response)) {
                    nearInfoStr = new String(response.body().bytes(),
                            "utf-8");
                    // arg1 is 1 for load-more and 0 for refresh; the body travels in obj, so the
                    // handler parses this response rather than the shared field.
                    handler.obtainMessage(17, isLoading ? 1 : 0, 0, nearInfoStr).sendToTarget();
                }
            }
        });
    }

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 17:
                    System.out.println("获取到的附近的小店的列表数据是" + nearInfoStr);
                    try {
                        JSONObject jsonObject = new JSONObject((String) msg.obj);
                        // Success is checked against the literal "200" here.
                        if (jsonObject.optString("code").equals("200")) {
                            JSONArray jsonArray = jsonObject.optJSONArray("data");
                            // A missing data array leaves the list and the no-more-data flag as
                            // they were.
                            if (jsonArray != null) {
                                // A refresh (arg1 0) drops the old items; a load-more appends to
                                // them.
                                if (msg.arg1 != 1) {
                                    nebirList.clear();
                                }
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    NebiorInfo info = new NebiorInfo();
                                    info.parseData(jsonArray.optJSONObject(i));
                                    nebirList.add(info);
                                }
                                nebAdapter.setList(nebirList);
                                // optInt yields 0 when count is missing.
                                listCount = jsonObject.optInt("count");
                                //判断list大小=count
                                if (nebirList.size() != 0 && nebirList.size() == listCount) {
                                    pulltoRefreshShop.setNoMoreData(true);
                                } else {
                                    pulltoRefreshShop.setNoMoreData(false);
                                }

                            }
                        } else {
                            // A non-200 code shows the server's msg text and leaves the list
                            // untouched.
                            CommonUtil.toast(jsonObject.optString("msg"), NebirShopActivity.this);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
            return false;
        }
    });
}
