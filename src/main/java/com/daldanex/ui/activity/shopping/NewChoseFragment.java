/*
 * Shows the curated shop list in a two-column grid with pull-to-refresh and load-more. Views are
 * looked up through the host activity once it is created. getShopChoseInfo posts the page number
 * and page size to the shopChoiceList endpoint and hands the body to the handler, with the
 * refresh-or-append mode in arg1. The handler derives the page total from count, shows an
 * end-of-list toast when the requested page is past the end, and otherwise replaces or appends
 * ShopChose items. It then switches between the empty view and the grid. The search row opens
 * SearchActivity.
 */
package com.daldanex.ui.activity.shopping;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.daldanex.R;
import com.daldanex.ui.activity.shopping.adapter.ChoseShopAdapter;
import com.daldanex.ui.activity.shopping.http.Constants;
import com.daldanex.ui.activity.shopping.http.HttpUtil;
import com.daldanex.ui.activity.shopping.moudle.ShopChose;
import com.daldanex.ui.activity.shopping.pulltorefresh.PullToRefreshRecycleView;
import com.daldanex.ui.activity.shopping.tools.CommonUtil;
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

public class NewChoseFragment extends Fragment implements View.OnClickListener{
    private RelativeLayout layoutSearch;
    private LinearLayout layoutEmpty;
    private PullToRefreshRecycleView pulltoRefreshShop;
    private ChoseShopAdapter choseShopAdapter;
    private List<ShopChose>list;
    private String shopChoseStr;
    /**
     * One-based page number: reset to 1 on refresh, advanced before a load-more and moved back if
     * that request fails.
     */
    private int pageNo=1;
    /**
     * Used both in the request and in the page-count division, so the two must stay the same
     * value.
     */
    private int pageSize=10;
    private int totalPage;
    private int totalCount;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent; the returned view is then attached by the fragment framework.
        return inflater.inflate(R.layout.act_new_chose_fragment_view,null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Lookups in initView go through the activity's view tree rather than the view returned by
        // onCreateView, so they rely on it being attached by this point.
        init();
    }
    private void init(){
        initView();
        initListener();
        initData();
    }
    private void initView(){
        pulltoRefreshShop=(PullToRefreshRecycleView) getActivity().findViewById(R.id.pulltoRefreshShop);
        layoutSearch=(RelativeLayout)getActivity().findViewById(R.id.layoutSearch);
        layoutEmpty=(LinearLayout)getActivity().findViewById(R.id.layoutEmpty);
    }
    private void initListener(){
        layoutSearch.setOnClickListener(this);
    }
    private void initData(){
        //添加分割线
        pulltoRefreshShop.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        // Each item gets 5 dp on every side, so neighbouring cells end up 10 dp apart (5 + 5).
        pulltoRefreshShop.addItemDecoration(new SpaceItemDecoration(5));
        pulltoRefreshShop.setItemAnimator(new DefaultItemAnimator());
        pulltoRefreshShop.setRefreshAndLoadMoreListener(refreshListener);
        pulltoRefreshShop.setReFreshEnabled(true);// 设置是否可以下拉刷新
        pulltoRefreshShop.setLoadMoreEnabled(true);// 设置是否可以上拉加载更多
        list = new ArrayList<>();
        choseShopAdapter=new ChoseShopAdapter(getActivity(),list);
        pulltoRefreshShop.setAdapter(choseShopAdapter);

        getShopChoseInfo(true,false);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.layoutSearch:
                startActivity(new Intent(getActivity(),SearchActivity.class));
                break;
        }
    }
    private class SpaceItemDecoration extends RecyclerView.ItemDecoration{
        int mSpace;
        public SpaceItemDecoration(int  space){
               // dp is converted to pixels once, when the decoration is created.
               mSpace= CommonUtil.dp2px(getActivity(),space);
        }
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            outRect.left = mSpace;
            outRect.right = mSpace;
            outRect.bottom = mSpace;
            outRect.top = mSpace;

        }
    }
    private PullToRefreshRecycleView.OnRefreshAndLoadMoreListener refreshListener = new PullToRefreshRecycleView
            .OnRefreshAndLoadMoreListener() {

        @Override
        public void onRefresh() {
            // After 100 ms page 1 is requested and the refresh indicator is cleared immediately,
            // not when the response arrives.
            pulltoRefreshShop.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getShopChoseInfo(false, false);
                    pulltoRefreshShop.setReFreshComplete();
                }
            }, 100);
        }

        @Override
        public void onLoadMore() {
            pulltoRefreshShop.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getShopChoseInfo(false, true);
                    pulltoRefreshShop.setloadMoreComplete();
                }
            }, 100);

        }
    };
    /**
     * isShow controls only the loading dialog; isLoading picks the next page instead of page 1.
     */
    private void getShopChoseInfo(boolean isShow, final boolean isLoading) {
        if (isShow) {
            ToastUtils.showLoadingDialog(getActivity());
        }
        if (isLoading) {
            pageNo = pageNo + 1;
        } else {
            pageNo = 1;
        }
        // Each response carries this mode in arg1; the handler reads it to decide between
        // replacing and appending the list.
        FormBody.Builder params = new FormBody.Builder();
        params.add("p",pageNo+"");
        params.add("pageSize",pageSize+"");
        HttpUtil.getInstance().post(Constants.shopChoiceList, params, new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                ToastUtils.cancelLoadingDialog();
                if (isLoading) {
                    // Undoes the advance from the load-more so a retry asks for the same page.
                    pageNo = pageNo - 1;
                }
                if (!CommonUtil.isEmpty(e)) {
                    Log.e("error", e.toString());
                }
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                ToastUtils.cancelLoadingDialog();
                if (!CommonUtil.isEmpty(response)) {
                    shopChoseStr = new String(response.body().bytes(),
                            "utf-8");
                    // arg1 is 1 for load-more and 0 for refresh; obj carries this response's body.
                    handler.obtainMessage(17, isLoading ? 1 : 0, 0, shopChoseStr).sendToTarget();
                }
            }
        });
    }
    private Handler handler=new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case 17:
                    try {
                        JSONObject jsonObj=new JSONObject((String) msg.obj);
                        System.out.println("获取到的星铺精选数据是"+shopChoseStr);
                        // When count is absent or empty, the whole response is ignored: list,
                        // empty view and grid stay as they were.
                        if (!CommonUtil.isEmpty(jsonObj.optString("count"))) {
                            totalCount = Integer.parseInt(jsonObj.optString("count"));
                            // Rounds up: count 23 with page size 10 gives 2 remainder 3, so 3
                            // pages; count 20 gives exactly 2.
                            if (totalCount % pageSize == 0) {
                                totalPage = totalCount / pageSize;
                            } else {
                                totalPage = totalCount / pageSize + 1;
                            }
                            // With 3 pages, a load-more that asks for page 4 only shows the toast
                            // and adds nothing; pageNo keeps its advanced value. A count of 0
                            // never takes this branch.
                            if (pageNo> totalPage && totalCount != 0) {
                                CommonUtil.toast("已经到了最后了，亲！", getActivity());
                            } else {
                                // Other codes show the server's msg text instead of changing the
                                // list.
                                if (jsonObj.optString("code").equals(Constants.successCode)) {
                                    JSONArray jsonArray = jsonObj.optJSONArray("data");
                                    if (jsonArray != null) {
                                        // A refresh (arg1 0) replaces the items; a load-more
                                        // appends.
                                        if (msg.arg1 != 1) {
                                            list.clear();
                                        }
                                        for (int j = 0; j < jsonArray.length(); j++) {
                                            ShopChose info = new ShopChose();
                                            info.parseData(jsonArray.optJSONObject(j));
                                            list.add(info);
                                        }
                                        choseShopAdapter.setList(list);
                                        // The empty layout and the grid are toggled opposite each
                                        // other, so exactly one is visible after each successful
                                        // parse.
                                        layoutEmpty.setVisibility(list.size()==0? View.VISIBLE:View.GONE);
                                        pulltoRefreshShop.setVisibility(list.size()==0? View.GONE:View.VISIBLE);
                                    }
                                } else {
                                    CommonUtil.toast(jsonObj.optString("msg"), getActivity());
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
            // Returning false lets Handler's own handleMessage also run.
            return false;
        }
    }) ;
}
