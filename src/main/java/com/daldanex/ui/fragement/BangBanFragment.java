/*
 * Shows two lists of help-service categories, a sideways strip of recommended items and a
 * four-column grid of common items, both filled from one server response. initView binds each
 * RecyclerView to an adapter backed by an initially empty list. loadBangBanItems posts the request
 * and, on success, replaces both adapters' contents with the response's recommend and common
 * arrays. Tapping a recommended item parses its id as an integer and opens the activity matched
 * through the BANGBAN_TYPE constants.
 */
package com.daldanex.ui.fragement;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.daldanex.R;
import com.daldanex.adapter.CommonBangBanAdapter;
import com.daldanex.adapter.RecommendBangBanAdapter;
import com.daldanex.base.BaseFragment;
import com.daldanex.base.BaseRecyclerAdapter;
import com.daldanex.bean.BangBanBean;
import com.daldanex.bean.BangBanItemBean;
import com.daldanex.http.RequestApi;
import com.daldanex.http.SimpleResultListener;
import com.daldanex.ui.activity.order.LookForDriverActivity;
import com.daldanex.ui.activity.order.LookForExpressActivity;
import com.daldanex.ui.activity.order.LookForServiceActivity;
import com.daldanex.ui.activity.order.PaiDuiActivity;
import com.daldanex.utils.Constant;
import com.daldanex.utils.Utils;
import com.daldanex.view.FullyGridLayoutManager;
import com.daldanex.view.SpaceItemDecoration;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BangBanFragment extends BaseFragment {
    @ViewInject(R.id.rv_recommend_bangban)
    private RecyclerView rv_recommend_bangban;
    @ViewInject(R.id.rv_common_bangban)
    private RecyclerView rv_common_bangban;

    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm");

    /**
     * Adapters and their backing lists are created in initView; the success callback in
     * loadBangBanItems calls them directly, so initView has to have run before a response arrives.
     */
    RecommendBangBanAdapter mRecommendBangBanAdapter;
    CommonBangBanAdapter mCommonBangBanAdapter;
    List<BangBanItemBean> mRecommendBangBanList;
    List<BangBanItemBean> mCommonBangBanList;

    @Override
    public void initView(View contentView) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        // Horizontal orientation keeps all recommended items in one row that scrolls sideways.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv_recommend_bangban.setLayoutManager(layoutManager);
        // The gap between recommended items is the value Utils.dp2px returns for 25, applied to
        // every item through SpaceItemDecoration.
        int spacingInPixels = Utils.dp2px(mContext, 25);
        rv_recommend_bangban.addItemDecoration(new SpaceItemDecoration(spacingInPixels));
        mRecommendBangBanList = new ArrayList<>();
        mRecommendBangBanAdapter = new RecommendBangBanAdapter(mContext, mRecommendBangBanList);
        mRecommendBangBanAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClickListener(View v, int position) {
                LogUtils.e("onItemClickListener");
                // The item's id is a string and is parsed here, so a non-numeric id throws
                // NumberFormatException inside the click handler.
                int bangbanID = Integer.parseInt(mRecommendBangBanAdapter.getItem(position).id);
                // Each id is matched against BANGBAN_TYPE; for example id "2" equals BANG_KUAIDI
                // and opens LookForExpressActivity, while an id with no case opens nothing.
                switch (bangbanID) {
                    case BANGBAN_TYPE.BANG_PAIDUI:
                        // mIntent is declared in the first case and reused by later cases, because
                        // all cases of a switch share one scope.
                        Intent mIntent = new Intent(mContext, PaiDuiActivity.class);
                        mContext.startActivity(mIntent);
                        break;
                    case BANGBAN_TYPE.BANG_KUAIDI:
                        mIntent = new Intent(mContext, LookForExpressActivity.class);
                        mContext.startActivity(mIntent);
                        break;
                    case BANGBAN_TYPE.BANG_DAIJIA:
                        mIntent = new Intent(mContext, LookForDriverActivity.class);
                        mContext.startActivity(mIntent);
                        break;
                    // Id 4 only breaks, so no screen is started for it.
                    case BANGBAN_TYPE.BANG_JIEHAIZI:
                        break;
                    case BANGBAN_TYPE.BANG_JIAZHENG:
                        mIntent = new Intent(mContext, LookForServiceActivity.class);
                        mContext.startActivity(mIntent);
                        break;
                }
            }
        });
        rv_recommend_bangban.setAdapter(mRecommendBangBanAdapter);

        // A span count of 4 places common items four per row, so for example 10 items take three
        // rows.
        FullyGridLayoutManager fullyGridLayoutManager = new FullyGridLayoutManager(mContext, 4);
        rv_common_bangban.setLayoutManager(fullyGridLayoutManager);
        mCommonBangBanList = new ArrayList<>();
        mCommonBangBanAdapter = new CommonBangBanAdapter(mContext, mCommonBangBanList);
        mCommonBangBanAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClickListener(View v, int position) {
                // Taps on common items are only logged.
                LogUtils.e("onItemClickListener");
            }
        });
        rv_common_bangban.setAdapter(mCommonBangBanAdapter);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Loading starts as soon as data initialisation runs.
        loadBangBanItems();
    }

    public void loadBangBanItems() {
        // The parameter map stays empty, so the request sends no fields.
        Map<String, Object> data = new HashMap<>();
        try {
            RequestApi.postCommon(getActivity(), Constant.URL.GOODS_COMMON_GET_HELPDOCATES, data, new SimpleResultListener<BangBanBean>() {
                @Override
                public void onSuccess(int code, String msg) {

                }

                @Override
                public void onSuccess(BangBanBean obj) {
                    // A null result leaves both lists as they were.
                    if (obj != null) {
                        // Clearing before adding makes a repeated load replace the items rather
                        // than append to them.
                        mRecommendBangBanAdapter.clear();
                        List<BangBanItemBean> recommendBangbanList = new ArrayList<>();
                        // The response holds arrays, so the elements are copied into a list before
                        // being handed to the adapter's addAll.
                        Collections.addAll(recommendBangbanList, obj.recommend);
                        mRecommendBangBanAdapter.addAll(recommendBangbanList);

                        mCommonBangBanAdapter.clear();
                        List<BangBanItemBean> commonBangbanList = new ArrayList<>();
                        Collections.addAll(commonBangbanList, obj.common);
                        mCommonBangBanAdapter.addAll(commonBangbanList);
                    }
                }

                // Failure and exception callbacks do nothing, so on an error the lists keep their
                // previous contents and no message is shown.
                @Override
                public void onFailure(String obj) {

                }

                @Override
                public void onException(String exception) {

                }
            }, new BangBanBean());
        } catch (Exception e) {
            // Exceptions thrown while sending the request are only printed.
            e.printStackTrace();
        }
    }

    @Override
    public View setContentView(LayoutInflater inflater) {
        // Inflated without a parent; ViewUtils.inject then fills the @ViewInject fields from this
        // view, which initView relies on.
        View mFragmentView = inflater.inflate(R.layout.fragment_bangban, null);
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

    /**
     * Integer ids that the parsed item ids are compared with in the recommended-item click
     * handler.
     */
    public static class BANGBAN_TYPE {
        public static final int BANG_PAIDUI = 1;
        public static final int BANG_KUAIDI = 2;
        public static final int BANG_DAIJIA = 3;
        public static final int BANG_JIEHAIZI = 4;
        public static final int BANG_JIAZHENG = 5;
    }
}
