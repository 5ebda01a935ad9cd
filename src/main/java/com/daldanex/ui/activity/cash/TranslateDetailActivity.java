/*
 * Lists transaction detail records ("交易明细") in a pull-to-refresh list built on
 * PtrListViewActivity. Apart from the URL, bean, adapter and texts, it has the same shape as the
 * reward list. The base class does the loading; this class sets the paging parameters in one
 * shared paramMap. The first load and every refresh start from cursor 0 with page size 10 and pass
 * true to loadData. Load-more passes the id of the last loaded record as "from" and passes false.
 */
package com.daldanex.ui.activity.cash;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.daldanex.R;
import com.daldanex.adapter.TranslateDetailAdapter;
import com.daldanex.base.PtrListViewActivity;
import com.daldanex.bean.TranslateDetail;
import com.daldanex.utils.Constant;

import java.util.HashMap;
import java.util.Map;

/**
 * 交易明细Activity
 */
public class TranslateDetailActivity extends PtrListViewActivity<TranslateDetail> {

    private String requestUrl = Constant.URL.GOODS_MYBAG_DETAIL;
    /**
     * This string must match the TranslateDetail class's full name, because the bean type is given
     * by name.
     */
    private String beanName = "com.daldanex.bean.TranslateDetail";
    private int layoutId = R.layout.activity_common_ptr_listview;
    private TranslateDetailAdapter translateDetailAdapter;
    private String strActivityTitle = "交易明细";
    /**
     * Shared by all requests; every handler sets all three keys before calling loadData.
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
        return "暂无交易明细记录";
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
        // The initial request matches a refresh: from 0, last 0, size 10.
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
     * Left empty; this list needs nothing extra after data arrives.
     */
    @Override
    protected void setDataStatus() {

    }

    @Override
    protected void OnLoadMoreHandler() {
        // The next page is keyed by the id of the current last record, for example from=120 after
        // a page ending at id 120. This reads mDatas' last element, so it needs a non-empty list.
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
        // The adapter is built over mDatas itself, so records the base class adds to that list are
        // what it shows.
        translateDetailAdapter = new TranslateDetailAdapter(TranslateDetailActivity.this, mDatas);
        return translateDetailAdapter;
    }
}
