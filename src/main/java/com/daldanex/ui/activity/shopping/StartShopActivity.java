/*
 * Loads a paged list of star shops from the server and shows it in a pull-to-refresh list, with
 * buttons to go back and to open search. getStarShopInfo posts a form with the page number and
 * user data through OkHttp. The callback runs off the main thread, so it only turns the body into
 * message 17 for handler. The handler then parses the JSON on the main thread and either replaces
 * or extends starList before giving it to the adapter. pageNo is shared state: a refresh resets it
 * to 1, a load-more raises it by one, and a failed load-more rolls it back. onResume reloads the
 * first page each time the screen comes back to the front.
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
import android.widget.RelativeLayout;

import com.daldanex.R;
import com.daldanex.base.BaseFragmentActivity;
import com.daldanex.ui.activity.shopping.adapter.StartShopInfoAdapter;
import com.daldanex.ui.activity.shopping.http.Constants;
import com.daldanex.ui.activity.shopping.http.HttpUtil;
import com.daldanex.ui.activity.shopping.moudle.StarShopInfo;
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

/**明星店铺
 */

public class StartShopActivity extends BaseFragmentActivity implements View.OnClickListener {
    private RelativeLayout layout_back;
    private RelativeLayout layoutSearch;
    private PullToRefreshRecycleView pulltoRefreshShop;
    private UserService user;
    private StartShopInfoAdapter startAdapter;
    private List<StarShopInfo> starList;
    /**
     * Page to request next; it starts at 1 and is sent as the "p" parameter.
     */
    private int pageNo = 1;
    /**
     * Copied from arg1 of the message being handled; true means append rather than replace.
     */
    private boolean isLoadings;
    private String starShopStr;
    private JSONArray jsonArray;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_start_shop_intro_view);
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
        layoutSearch = (RelativeLayout) findViewById(R.id.layoutSearch);
        pulltoRefreshShop = (PullToRefreshRecycleView) findViewById(R.id.pulltoRefreshShop);
        pulltoRefreshShop.setLayoutManager(new LinearLayoutManager(this));
        pulltoRefreshShop.setItemAnimator(new DefaultItemAnimator());
        // Both refresh and load more are enabled, so both listener methods issue requests.
        pulltoRefreshShop.setRefreshAndLoadMoreListener(refreshListener);
        pulltoRefreshShop.setReFreshEnabled(true);
        pulltoRefreshShop.setLoadMoreEnabled(true);
        starList = new ArrayList<>();
        // The adapter gets the same starList instance that the handler later clears and fills.
        startAdapter = new StartShopInfoAdapter(this, starList,"0");
        pulltoRefreshShop.setAdapter(startAdapter);
    }
    private void initListener() {
        layout_back.setOnClickListener(this);
        layoutSearch.setOnClickListener(this);
    }
    private void initData() {
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Requests page 1 with the loading dialog, replacing whatever is shown; this also runs on
        // first start, since onResume follows onCreate.
        getStarShopInfo(true,false);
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
     * isShow controls the loading dialog; isLoading chooses between the next page and page 1.
     */
    private void getStarShopInfo(boolean isShow, boolean isLoading){
        if (isLoading) {
            pageNo += 1;
        } else {
            pageNo = 1;
        }
        // Captured per request so the handler knows whether to replace or append.
        final boolean loadMore = isLoading;
        final int page = pageNo;
        FormBody.Builder params = new FormBody.Builder();
        // Ten shops per page, so page n covers items 10(n-1)+1 to 10n in server order.
        params.add("pageSize", "10");
        params.add("p", pageNo+"");
        params.add("region_id", user.getRegionId());
        params.add("userId",user.getUserId());
        if (isShow){
            ToastUtils.showLoadingDialog(this);
        }
        HttpUtil.getInstance().post(Constants.starShopList, params, new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // OkHttp calls this off the main thread; the dialog is dismissed on both outcomes.
                ToastUtils.cancelLoadingDialog();
                if (!CommonUtil.isEmpty(e)){
                    Log.e("error",e.toString());
                }
                if (loadMore) {
                    // The rollback runs on the main thread, where pageNo is otherwise changed.
                    // Example: at pageNo 3, a load more sets pageNo and page to 4; on failure
                    // pageNo is still 4, so it returns to 3 and the next load more asks for page 4
                    // again. If a refresh reset pageNo to 1 in the meantime, the check fails and 1
                    // is kept.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (pageNo == page) {
                                pageNo = page - 1;
                            }
                        }
                    });
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ToastUtils.cancelLoadingDialog();

                if (!CommonUtil.isEmpty(response)){
                    // The body and the load-more flag travel with message 17, so each response
                    // is handled with its own request's values.
                    String body = new String(response.body().bytes(), "utf-8");
                    // Any response object that reaches here sends a message; the JSON code, not
                    // the HTTP status, decides success in the handler.
                    handler.obtainMessage(17, loadMore ? 1 : 0, 0, body).sendToTarget();
                }
            }
        });
    }
    /**
     * Created in a field initializer, so its messages run on the thread that constructs the
     * activity, the main thread, where views may be touched.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message.what == 17){
                starShopStr = (String) message.obj;
                isLoadings = message.arg1 == 1;
                System.out.println("获取到的明星店铺的数据是"+starShopStr);
                try {
                    JSONObject jsonObject = new JSONObject(starShopStr);
                    if (jsonObject.optString("code").equals(Constants.successCode)) {
                        jsonArray = jsonObject.optJSONArray("data");
                        // Without a data array the list is left as it is. An empty array on a
                        // refresh still clears the list; on a load more it adds nothing and pageNo
                        // stays raised.
                        if (jsonArray != null) {
                            if (!isLoadings) {
                                starList.clear();
                            }
                            for (int i = 0; i < jsonArray.length(); i++) {
                                StarShopInfo info = new StarShopInfo();
                                info.parseData(jsonArray.optJSONObject(i));
                                starList.add(info);
                            }
                            startAdapter.setList(starList);
                        }
                    }else {
                        // Shows the server's message for any non-success code.
                        CommonUtil.toast(jsonObject.optString("msg"), StartShopActivity.this);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Returning false lets Handler's own handleMessage run after this callback; it does
            // nothing for a plain Handler.
            return false;
        }
    });
    private PullToRefreshRecycleView.OnRefreshAndLoadMoreListener refreshListener = new PullToRefreshRecycleView.OnRefreshAndLoadMoreListener() {

        @Override
        public void onRefresh() {
            pulltoRefreshShop.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The request starts and the spinner is marked complete at once, before the
                    // response arrives.
                    getStarShopInfo(false,false);
                    pulltoRefreshShop.setReFreshComplete();
                }
            }, 100);
        }

        @Override
        public void onLoadMore() {
            pulltoRefreshShop.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Requests the next page, which the handler appends when the request succeeds.
                    getStarShopInfo(false,true);
                    pulltoRefreshShop.setloadMoreComplete();
                }
            }, 100);
        }
    };
}
