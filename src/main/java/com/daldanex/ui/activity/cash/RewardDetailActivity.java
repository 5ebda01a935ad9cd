/*
 * Shows reward records in a pull-to-refresh list built on PtrListViewActivity. The subclass only
 * supplies the request URL, the bean class name, the layout, the title, the empty-footer texts and
 * the adapter, plus the paging parameters. The first load and every refresh ask for page size 10
 * starting from 0 and pass true to loadData. Load-more sets "from" to the id of the last loaded
 * record and passes false. All three handlers write into the same paramMap.
 */
package com.daldanex.ui.activity.cash;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.daldanex.R;
import com.daldanex.adapter.RewardDetailAdapter;
import com.daldanex.base.PtrListViewActivity;
import com.daldanex.bean.RewardDetail;
import com.daldanex.utils.Constant;

import java.util.HashMap;
import java.util.Map;

/**
 * 奖励记录
 */
public class RewardDetailActivity extends PtrListViewActivity<RewardDetail> {

    private String requestUrl = Constant.URL.GOODS_MYBAG_REWARDLIST;
    /**
     * The bean class is named by a string, so renaming or moving RewardDetail also needs this
     * value changed.
     */
    private String beanName = "com.daldanex.bean.RewardDetail";
    private int layoutId = R.layout.activity_common_ptr_listview;
    private RewardDetailAdapter rewardDetailAdapter;
    private String strActivityTitle = "奖励记录";
    /**
     * One map is reused for every request; each handler rewrites "from", "last" and "size" so no
     * stale value carries over.
     */
    private Map<String, Object> paramMap = new HashMap<String, Object>();


    @Override
    protected int setContentViewId() {
        return layoutId;
    }

    @Override
    protected String setActivityTitle() {
        return strActivityTitle;
    }

    @Override
    protected String setRequestUrl() {
        return requestUrl;
    }

    @Override
    protected String setBeanName() {
        return beanName;
    }

    @Override
    protected String getFooterViewEmpty1() {
        return "暂无奖励记录";
    }

    @Override
    protected String getFooterViewEmpty2() {
        return "";
    }

    @Override
    protected int getFootViewIconResId() {
        return R.drawable.icon_translate_empty;
    }

    @Override
    protected View.OnClickListener setOnFooterViewClickListener() {
        return null;
    }

    @Override
    protected void onListCreate(Bundle savedInstanceState) {
        // First page: cursor 0, 10 records.
        paramMap.put("from", 0);
        paramMap.put("last", 0);
        paramMap.put("size", 10);
        loadData(true, paramMap);
    }

    @Override
    protected void RefreshBeginHandler() {
        paramMap.put("from", 0);
        paramMap.put("last", 0);
        paramMap.put("size", 10);
        loadData(true, paramMap);
    }

    /**
     * No extra status handling after a load.
     */
    @Override
    protected void setDataStatus() {

    }

    @Override
    protected void OnLoadMoreHandler() {
        // Cursor paging: if the last record's id is 57, the next request sends from=57, size=10.
        // mDatas must hold at least one record, or get(-1) throws.
        paramMap.put("from", mDatas.get(mDatas.size() - 1).id);
        paramMap.put("size", 10);
        paramMap.put("last", 0);
        loadData(false, paramMap);
    }


    @Override
    protected AdapterView.OnItemClickListener setOnItemClickListener() {
        return null;
    }

    @Override
    protected AdapterView.OnItemLongClickListener setOnItemLongClickListener() {
        return null;
    }

    @Override
    protected BaseAdapter setAdapter() {
        // The adapter gets the same mDatas list that the base class fills and that load-more
        // reads.
        rewardDetailAdapter = new RewardDetailAdapter(RewardDetailActivity.this, mDatas);
        return rewardDetailAdapter;
    }
}
