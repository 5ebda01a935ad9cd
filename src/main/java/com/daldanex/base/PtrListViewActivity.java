/*
 * Base for a paged list screen with pull-to-refresh and automatic load-more. onCreate reads the
 * layout, URL and bean name from subclass hooks, wires the pull frame to RefreshBeginHandler and
 * the load-more container to OnLoadMoreHandler, then installs the subclass adapter, click
 * listeners and footer. Subclasses call loadData from those hooks. It posts to requestUrl,
 * replaces or appends rows in mDatas, calls setDataStatus, notifies the adapter, and ends both the
 * refresh and the load-more state. The loading dialog appears only until the first response.
 */
package com.daldanex.base;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.daldanex.R;
import com.daldanex.http.RequestApi;
import com.daldanex.http.SimpleResultListener;
import com.daldanex.utils.ToastUtils;
import com.daldanex.view.TGLoadMoreDefaultFooterView;
import com.daldanex.view.TGPtrFrameLayout;

import in.srain.cube.util.LocalDisplay;
import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class PtrListViewActivity<T> extends BaseActivity {
    protected TextView tv_title_center;
    protected String strActivityTitle;

    protected ImageView iv_title_left;
    protected ImageView iv_title_right;

    private ListView mOrderListView;
    protected boolean isHasLoadData = true;
    protected String requestUrl;
    /**
     * Fully qualified class name from setBeanName. loadData builds an instance of it by
     * reflection, so the class needs an accessible no-argument constructor.
     */
    private String beanName;
    /**
     * Rows gathered across pages: loadData clears them on a refresh and appends to them on a
     * load-more.
     */
    protected List<T> mDatas = new ArrayList<T>();
    protected BaseAdapter mBaseAdapter;

    protected LoadMoreListViewContainer load_more_list_view_container;
    protected int layoutId;

    private Activity mContext;

    private TGLoadMoreDefaultFooterView mLoadMoreDefaultFootView;

    protected WeakHandler mHandler;

    protected TGPtrFrameLayout tgptr_framelayout;

    /**
     * This stays true until the first response or error, so only the first load shows the loading
     * dialog.
     */
    private boolean showLoadingDialog = true;


    protected abstract String setRequestUrl();

    protected abstract String setActivityTitle();

    protected abstract int setContentViewId();

    protected abstract String setBeanName();

    protected abstract void onListCreate(Bundle savedInstanceState);

    protected abstract void RefreshBeginHandler();

    protected abstract void OnLoadMoreHandler();

    protected abstract BaseAdapter setAdapter();

    protected abstract void setDataStatus();

    protected abstract AdapterView.OnItemClickListener setOnItemClickListener();

    protected abstract AdapterView.OnItemLongClickListener setOnItemLongClickListener();

    protected abstract View.OnClickListener setOnFooterViewClickListener();

    protected abstract String getFooterViewEmpty1();

    protected abstract String getFooterViewEmpty2();


    protected abstract int getFootViewIconResId();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        // These values are read before inflating because layoutId is needed to inflate, and
        // requestUrl and beanName are used by loadData.
        layoutId = setContentViewId();
        requestUrl = setRequestUrl();
        beanName = setBeanName();

        View view = View.inflate(this, layoutId, null);
        setContentView(view);
        // The layout must contain tgptr_framelayout, lv_order_list and
        // load_more_list_view_container, plus tv_title_center and iv_title_left for
        // setActivityTitle. Any missing one causes a NullPointerException below.
        tgptr_framelayout = (TGPtrFrameLayout) view.findViewById(R.id.tgptr_framelayout);
        mOrderListView = (ListView) view.findViewById(R.id.lv_order_list);
        load_more_list_view_container = (LoadMoreListViewContainer) view
                .findViewById(R.id.load_more_list_view_container);
        // strActivityTitle is still null at this point, so this call only shows the title view
        // with no text and wires the back button. The real title is set after onListCreate.
        setActivityTitle(strActivityTitle);//此顺序不变
        tgptr_framelayout.setLoadingMinTime(10);
        tgptr_framelayout.setPullToRefresh(true);
        tgptr_framelayout.autoRefresh(true);

        // the following are default settings
        load_more_list_view_container.setAutoLoadMore(true);
        load_more_list_view_container.setVisibility(View.VISIBLE);

        mLoadMoreDefaultFootView = new TGLoadMoreDefaultFooterView(this);

        /**
         * 下拉刷新中的头布局
         */
        View headerMarginView = new View(PtrListViewActivity.this);
        // The blank spacer is 20dp converted to pixels. As a header it shifts ListView positions
        // by one, so a position passed to the item listeners is one more than its index in mDatas.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LocalDisplay.dp2px(20f));
        headerMarginView.setLayoutParams(params);
        mOrderListView.addHeaderView(headerMarginView);

        tgptr_framelayout.setPtrHandler(new PtrHandler() {

            @Override
            public boolean checkCanDoRefresh(final PtrFrameLayout frame, final View content, final View header) {
                // Pulling is allowed only when mOrderListView is scrolled to its top, whatever
                // content view the frame reports.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mOrderListView, header);
            }

            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                RefreshBeginHandler();
            }
        });

        // The handler holds the activity weakly, so pending messages do not keep a finished screen
        // in memory.
        mHandler = new WeakHandler(this);
        load_more_list_view_container.setLoadMoreHandler(new LoadMoreHandler() {

            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                OnLoadMoreHandler();
            }
        });

        // onListCreate runs before setAdapter and setActivityTitle, so subclasses can prepare the
        // state those hooks rely on.
        onListCreate(savedInstanceState);
        strActivityTitle = setActivityTitle();
        setActivityTitle(strActivityTitle);//必须在onListCreate运行之后才调用此方法
        mBaseAdapter = setAdapter();
        mOrderListView.setAdapter(mBaseAdapter);
        mOrderListView.setOnItemClickListener(setOnItemClickListener());
        mOrderListView.setOnItemLongClickListener(setOnItemLongClickListener());

        // The footer takes the subclass click handler, empty-state texts and icon, and stays
        // hidden until the load-more container shows it.
        mLoadMoreDefaultFootView.setOnFooterClickListener(setOnFooterViewClickListener());
        mLoadMoreDefaultFootView.setStrFootViewEmpty1(getFooterViewEmpty1());
        mLoadMoreDefaultFootView.setStrFootViewEmpty2(getFooterViewEmpty2());
        mLoadMoreDefaultFootView.setIntIconResId(getFootViewIconResId());//无数据的提示图
        mLoadMoreDefaultFootView.setVisibility(View.GONE);

        // The same footer serves as both the load-more view and its UI handler, so it receives
        // every load-more state change.
        load_more_list_view_container.setLoadMoreView(mLoadMoreDefaultFootView);
        load_more_list_view_container.setLoadMoreUIHandler(mLoadMoreDefaultFootView);

    }

    /**
     * 设置可以刷新
     * @param fresh
     */
    public void setPullToRefresh(boolean fresh) {
        tgptr_framelayout.setPullToRefresh(fresh);
    }

    /**
     * 设置页面标题
     *
     * @param title
     */
    public void setActivityTitle(String title) {
        // The title views are looked up again on each call, so both ids must exist in the current
        // content view.
        tv_title_center = (TextView) findViewById(R.id.tv_title_center);
        iv_title_left = (ImageView) findViewById(R.id.iv_title_left);
        tv_title_center.setVisibility(View.VISIBLE);
        tv_title_center.setText(title);
        iv_title_left.setOnClickListener(new View.OnClickListener() {//返回键
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * isRefresh true replaces all rows with the response; false appends a page. paramMap is passed
     * unchanged to the request.
     */
    protected void loadData(final boolean isRefresh, Map<String, Object> paramMap) {

        try {
            // An empty requestUrl makes this call do nothing at all.
            if (!TextUtils.isEmpty(requestUrl)) {
                if (showLoadingDialog) {
                    ToastUtils.showLoadingDialog(mContext);
                }
                // Class.forName fails for an unknown name, and that failure ends in the catch
                // below. The instance is passed as the last argument to postCommon_List.
                T clazz = (T) Class.forName(beanName).newInstance();
                RequestApi.postCommon_List(this,
                        requestUrl, paramMap, new SimpleResultListener<List<T>>() {

                            @Override
                            public void onSuccess(List<T> obj) {
                                if (showLoadingDialog) {
                                    ToastUtils.cancelLoadingDialog();
                                    showLoadingDialog = false;
                                }
                                if (obj != null) {
                                    if (isRefresh) {
                                        mDatas.clear();
                                        mDatas.addAll(obj);
                                        setDataStatus();
                                        // With a page size of 10, a refresh returning 0 rows gives
                                        // loadMoreFinish(true, false) for an empty list. 7 rows
                                        // give (false, false), meaning no more pages. 10 or more
                                        // give (false, true), so load-more stays open.
                                        if (obj.size() == 0) {
                                            load_more_list_view_container.loadMoreFinish(true, false);
                                        } else if (obj.size() < 10) {
                                            load_more_list_view_container.loadMoreFinish(false, false);
                                        } else {
                                            load_more_list_view_container.loadMoreFinish(false, true);
                                        }
                                    } else {
                                        // On load-more, any non-empty page keeps hasMore true,
                                        // even one with fewer than 10 rows. Only an empty page
                                        // stops further loading.
                                        if (obj.size() == 0) {
                                            load_more_list_view_container.loadMoreFinish(false, false);
                                        } else {
                                            load_more_list_view_container.loadMoreFinish(false, true);
                                        }
                                        mDatas.addAll(obj);
                                        setDataStatus();
                                    }
                                    mBaseAdapter.notifyDataSetChanged();
                                    tgptr_framelayout.refreshComplete();
                                } else {
                                    // A null list is handled like an empty result, and the rows
                                    // already shown are kept.
                                    load_more_list_view_container.loadMoreFinish(true, false);
                                    tgptr_framelayout.refreshComplete();
                                }
                            }

                            @Override
                            public void onSuccess(int code, String msg) {
                                if (showLoadingDialog) {
                                    ToastUtils.cancelLoadingDialog();
                                    showLoadingDialog = false;
                                }
                                if (!TextUtils.isEmpty(msg)) {
                                    ToastUtils.showTextToast(mContext, msg);
                                }
                                finishLoadWithoutRows();
                            }

                            @Override
                            public void onFailure(String obj) {
                                if (showLoadingDialog) {
                                    ToastUtils.cancelLoadingDialog();
                                    showLoadingDialog = false;
                                }
                                ToastUtils.showTextToast(mContext, getResources().getString(R.string.server_http_error));
                                finishLoadWithoutRows();
                            }

                            @Override
                            public void onException(String exception) {
                                if (showLoadingDialog) {
                                    ToastUtils.cancelLoadingDialog();
                                    showLoadingDialog = false;
                                }
                                ToastUtils.showTextToast(mContext, getResources().getString(R.string.server_http_error));
                                finishLoadWithoutRows();
                            }

                        }, clazz);
            }
        } catch (Exception e) {
            if (showLoadingDialog) {
                ToastUtils.cancelLoadingDialog();
                showLoadingDialog = false;
            }
            ToastUtils.showTextToast(mContext, getResources().getString(R.string.server_http_error));
            finishLoadWithoutRows();
            e.printStackTrace();
        }
    }

    /**
     * Ends a load that brought no rows: load-more stays open while rows are shown, and the pull
     * ends.
     */
    private void finishLoadWithoutRows() {
        // With 5 rows shown this is loadMoreFinish(false, true); with none it is (true, false).
        load_more_list_view_container.loadMoreFinish(mDatas.isEmpty(), !mDatas.isEmpty());
        tgptr_framelayout.refreshComplete();
    }

    protected static void handleMessage(Message msg) {
    }

    public static class WeakHandler extends Handler {
        private final WeakReference<BaseActivity> activity;

        public WeakHandler(BaseActivity activity) {
            this.activity = new WeakReference<BaseActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A message is forwarded only while the activity is still reachable through the weak
            // reference.
            if (activity.get() != null) {
                PtrListViewActivity.handleMessage(msg);
            }
        }
    }
}
