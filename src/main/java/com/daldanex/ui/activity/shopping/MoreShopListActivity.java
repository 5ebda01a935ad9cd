/*
 * Shows a two-column grid of recommended items fetched page by page from the server, where
 * pull-to-refresh reloads page 1 and load-more asks for the next page. getCurrentShopListInfo
 * moves the shared pageNo forward or resets it, posts a form asking for 10 rows of type "more",
 * and passes the raw body, load mode and page to handler as message 17. The handler parses the
 * JSON on its own thread, then replaces or appends to list and pushes it to the adapter. It also
 * compares the list size with the server's count to turn load-more off. A failed load-more moves
 * pageNo back only if no later request has changed it.
 */
package com.daldanex.ui.activity.shopping;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.daldanex.R;
import com.daldanex.base.BaseFragmentActivity;
import com.daldanex.ui.activity.shopping.adapter.MoreShopAdapter;
import com.daldanex.ui.activity.shopping.http.Constants;
import com.daldanex.ui.activity.shopping.http.HttpUtil;
import com.daldanex.ui.activity.shopping.moudle.RecommendInfo;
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

//更多商家页面
public class MoreShopListActivity extends BaseFragmentActivity implements View.OnClickListener{

    private RelativeLayout layout_back;
    private RelativeLayout layoutSearch;
    private PullToRefreshRecycleView pulltoRefreshShop;
    private MoreShopAdapter moreShopAdapter;
    /**
     * One-based page of the most recent request: the first load and refresh set it to 1, load-more
     * adds one, and a failed load-more moves it back.
     */
    private int pageNo = 1;
    private UserService user;
    private List<RecommendInfo> list;
    private JSONArray jsonArray;
    /**
     * Read from the count field of each successful response and used only to compare against
     * list.size().
     */
    private int listCount;//商品总数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_more_shop_view);
        init();
    }

    /**
     * Views must be found before listeners and data setup use them, and initData also sends the
     * first request.
     */
    private void init() {
        initView();
        initListener();
        initData();
    }

    private void initView() {
        user = UserService.getInstance(this);
        layout_back = (RelativeLayout) findViewById(R.id.layout_back);
        layoutSearch = (RelativeLayout) findViewById(R.id.layoutSearch);
        pulltoRefreshShop = (PullToRefreshRecycleView) findViewById(R.id.pulltoRefreshShop);
    }

    private void initListener() {
        layout_back.setOnClickListener(this);
        layoutSearch.setOnClickListener(this);
    }

    private void initData() {
        pulltoRefreshShop.setLayoutManager(new GridLayoutManager(this,2));
        // Every item gets the same gap on all four sides, so two neighbouring cells end up 2 × 5
        // dp apart while an edge cell sits 5 dp from the parent.
        pulltoRefreshShop.addItemDecoration(new SpaceItemDecoration(5));// 分割线
        pulltoRefreshShop.setItemAnimator(new DefaultItemAnimator());
        pulltoRefreshShop.setRefreshAndLoadMoreListener(refreshListener);
        pulltoRefreshShop.setReFreshEnabled(true);
        pulltoRefreshShop.setLoadMoreEnabled(true);
        list = new ArrayList<RecommendInfo>();
        moreShopAdapter = new MoreShopAdapter(this,list);
        pulltoRefreshShop.setAdapter(moreShopAdapter);
        // Shows the loading dialog and requests page 1, so the handler replaces the list.
        getCurrentShopListInfo(true,false);
    }

    // RecycleView 分割线
    private class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        int mSpace;
        public SpaceItemDecoration(int space) {
            // Converted from dp to pixels once, here, rather than on every layout pass.
            mSpace = CommonUtil.dp2px(MoreShopListActivity.this,space);
        }
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = mSpace;
            outRect.right = mSpace;
            outRect.bottom = mSpace;
            outRect.top = mSpace;
        }
    }

    /**
     * 刷新和加载 回调
     */
    private PullToRefreshRecycleView.OnRefreshAndLoadMoreListener refreshListener
            = new PullToRefreshRecycleView.OnRefreshAndLoadMoreListener() {
        @Override
        public void onRefresh() {
            // setReFreshComplete runs right after the request is handed to HttpUtil and does not
            // wait for its callback.
            pulltoRefreshShop.postDelayed(new Runnable(){
                public void run() {
                    // No dialog, and the page resets to 1, so the response replaces the current
                    // list.
                    getCurrentShopListInfo(false,false);
                    pulltoRefreshShop.setReFreshComplete();
                }
            }, 100);
        }

        @Override
        public void onLoadMore() {
            pulltoRefreshShop.postDelayed(new Runnable(){
                public void run() {
                    // No dialog, and the page moves to the next one, so the response is appended.
                    getCurrentShopListInfo(false,true);
                    pulltoRefreshShop.setloadMoreComplete();
                }
            }, 100);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_back:
                finish();
                break;
            case R.id.layoutSearch:
                startActivity(new Intent(this,SearchActivity.class));
                break;
        }
    }

    /**
     * isShow only decides whether the loading dialog appears, and isLoading chooses between
     * requesting the next page and starting again at page 1.
     */
    private void getCurrentShopListInfo(boolean isShow, final boolean isLoading) {
        // 推荐商品 页数
        if (isLoading) {
            // For example, after pages 1 and 2 have loaded, pageNo goes from 2 to 3.
            pageNo = pageNo + 1;
        } else {
            pageNo = 1;
        }
        // The handler gets the argument with each response to choose between replacing and
        // appending.
        final int requestPage = pageNo;

        FormBody.Builder params = new FormBody.Builder();
        params.add("type", "more");
        params.add("pageSize", "10");//每页多少条
        params.add("p", pageNo + "");
        params.add("region_id", user.getRegionId());//地区id
        params.add("userId", user.getUserId());//用户id
        if (isShow) {
            ToastUtils.showLoadingDialog(this);
        }
        HttpUtil.getInstance().post(Constants.recommendGoods, params, new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // The dialog is cancelled on every outcome, even when this request did not show
                // it.
                ToastUtils.cancelLoadingDialog();
                // For example, if a load-more from 2 to 3 fails while pageNo is still 3, it goes
                // back to 2 so the next load-more asks for page 3 again. If a refresh has reset it
                // to 1 in the meantime, it is left alone.
                if (isLoading && pageNo == requestPage) {
                    pageNo = requestPage - 1;
                }
                if (!CommonUtil.isEmpty(e)) {
                    Log.e("error", e.toString());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ToastUtils.cancelLoadingDialog();
                // When CommonUtil treats the response as empty, nothing is posted, so the list and
                // pageNo keep their values.
                if (!CommonUtil.isEmpty(response)) {
                    // Reads the whole body and decodes it as UTF-8.
                    String body = new String(response.body().bytes(), "utf-8");
                    // The body is handed over with message 17, together with the load mode and
                    // page. Parsing and adapter updates then run on the thread that owns handler,
                    // not the callback thread.
                    handler.obtainMessage(17, isLoading ? 1 : 0, requestPage, body).sendToTarget();
                }
            }
        });
    }

    /**
     * Created as a field initializer, so it binds to the looper of the thread that builds the
     * activity.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 17) {
                String body = (String) msg.obj;
                System.out.println("获取到的当前所有商品列表数据是"+body);
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    // optString returns an empty string when code is absent, so a body without it
                    // falls into the error branch instead of throwing.
                    if (jsonObject.optString("code").equals(Constants.successCode)) {
                        // 商品列表
                        jsonArray = jsonObject.optJSONArray("data");
                        // A missing or non-array data field leaves the list and the no-more-data
                        // state as they were.
                        if (jsonArray != null) {
                            // arg1 is 0 for the first load and for refresh, which replace the
                            // list; 1 means load-more, which appends.
                            if (msg.arg1 == 0) {
                                list.clear();
                            }
                            for (int i = 0; i < jsonArray.length(); i++) {
                                RecommendInfo recommendInfo = new RecommendInfo();
                                recommendInfo.parseData(jsonArray.optJSONObject(i));
                                list.add(recommendInfo);
                            }
                            // The same list instance is handed to the adapter each time.
                            moreShopAdapter.setList(list);
                            listCount = jsonObject.optInt("count");
                            // For example, with count 23 and ten rows per page, after pages 1 to 3
                            // the list holds 23 items and load-more is switched off. An empty list
                            // never switches it off.
                            if ((list.size() != 0) && (list.size() == listCount)) {
                                pulltoRefreshShop.setNoMoreData(true);
                            } else {
                                pulltoRefreshShop.setNoMoreData(false);
                            }
                        }
                    } else {
                        // Same rollback as in onFailure, applied when the server reports failure
                        // for a load-more.
                        if (msg.arg1 == 1 && pageNo == msg.arg2) {
                            pageNo = msg.arg2 - 1;
                        }
                        CommonUtil.toast(jsonObject.optString("msg"), MoreShopListActivity.this);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Returning false lets Handler's own handleMessage run as well.
            return false;
        }
    });
}
