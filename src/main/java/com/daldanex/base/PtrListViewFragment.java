/*
 * Shows a pull-to-refresh ListView with automatic load-more and fills it with pages of T fetched
 * from requestUrl. Subclasses set requestUrl and beanName, may change layoutId, and supply the
 * adapter, the click listener and the reactions to a pull or a load-more request. Lifecycle order
 * matters: onCreate stores the context and runs initData, onCreateView inflates and wires the
 * views once, and onActivityCreated sends the first request. Each non-null response replaces or
 * extends mDatas, tells the load-more container whether more pages exist, notifies the adapter and
 * ends the pull.
 */
package com.daldanex.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.daldanex.R;
import com.daldanex.http.RequestApi;
import com.daldanex.http.SimpleResultListener;
import com.daldanex.utils.ToastUtils;
import com.daldanex.view.TGLoadMoreDefaultFooterView;
import com.daldanex.view.TGPtrFrameLayout;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class PtrListViewFragment<T> extends Fragment {

	/** 是否是第一次加载 */
	private boolean isFirstLoad = true;

	/** 加载更多底部视图 */
	private TGLoadMoreDefaultFooterView mLoadMoreDefaultFootView;

	/**
	 * 结果集
	 */
	private ListView lv_listview;

	protected View mContentView;

	/**
	 * Subclasses may replace this in setContentViewId, which runs just before inflation; the
	 * chosen layout must contain the ids looked up in onCreateView.
	 */
	protected int layoutId = R.layout.fragement_common_ptr_listview;

	protected Context context;

	/**
	 * 数据接口: url,数据表 Map key和value
	 */
	protected ArrayList<T> mDatas = new ArrayList<T>();

	protected Map<String, Object> paramMap = new HashMap<String, Object>();

	/**
	 * 请求URl和数据模型
	 */
	protected String requestUrl, beanName;

	private View contentView;

	protected Handler mHandler;

	protected LinearLayout ll_listview_layer;

	protected BaseAdapter mBaseAdapter;

	protected TextView tv_listview_info1, tv_listview_info2;

	protected ImageView iv_icon;

	protected TGPtrFrameLayout tgptr_framelayout;

	protected LoadMoreListViewContainer load_more_list_view_container;

	protected ListView pull_refresh_list;

	/**
	 * Runs at the end of onCreate, after context and mHandler are set and before onActivityCreated
	 * sends the first request, so requestUrl and beanName can be set here.
	 */
	public abstract void initData(Bundle savedInstanceState);

	protected abstract void setContentViewId();

	/**
	 * Receives the inflated view after the base views are found and the adapter is attached, and
	 * before the refresh and load-more handlers are installed.
	 */
	public abstract void initView(View view);

	/**
	 * Called once; the returned adapter is attached to the list and notified after every non-null
	 * page arrives.
	 */
	protected abstract BaseAdapter setAdapter();

	protected abstract AdapterView.OnItemClickListener setOnItemClickListener();

	/**
	 * Runs from onRefreshBegin, both for a user pull and for the autoRefresh started in init; the
	 * header stays until refreshComplete, which loadData's callbacks call.
	 */
	public abstract void RefreshBeginHandler();

	public abstract void OnLoadMoreHandler();

	/**
	 * Receives only the page just returned, not all of mDatas, and runs before the adapter is
	 * notified.
	 */
	public abstract void setDataDefaultStatus(List<T> data);

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		// Only the first creation sends the initial request. isFirstLoad is cleared only after a
		// list with rows arrives, so a failed or empty first request is retried on the next
		// onActivityCreated.
		if (isFirstLoad) {
			// Page parameters for the first request; size 10 matches the page length that
			// onSuccess uses to decide whether more pages exist.
			paramMap.put("first", 0);
			paramMap.put("last", 0);
			paramMap.put("size", 10);

			loadData(true, paramMap);

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		if (mHandler == null) {
			mHandler = new Handler();
		}
		this.initData(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Setup runs once per fragment instance; after onDestroyView has detached the cached view,
		// the same tree is returned to the new container.
		if (contentView == null) {
			// 获取内容区layoutId
			setContentViewId();
			contentView = inflater.inflate(layoutId, container, false);
			// This findViewById is the fragment's own method below, which searches contentView, so
			// it works before the view is returned.
			ll_listview_layer = (LinearLayout) findViewById(R.id.ll_listview_layer);
			tv_listview_info1 = (TextView) findViewById(R.id.tv_listview_info1);
			tv_listview_info2 = (TextView) findViewById(R.id.tv_listview_info2);
			iv_icon = (ImageView) findViewById(R.id.iv_empty_icon);
			pull_refresh_list = (ListView) findViewById(R.id.lv_listview);
			mBaseAdapter = setAdapter();
			pull_refresh_list.setAdapter(mBaseAdapter);
			pull_refresh_list.setOnItemClickListener(setOnItemClickListener());

			tgptr_framelayout = (TGPtrFrameLayout) findViewById(R.id.tgptr_framelayout);
			lv_listview = (ListView) findViewById(R.id.lv_listview);
			load_more_list_view_container = (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);

			if (contentView != null) {
				initView(contentView);
			}
			init();

		}
		return contentView;
	}

	public View findViewById(int id) {

		return contentView.findViewById(id);
	}

	/**
	 * 初始化
	 */
	private void init() {
		load_more_list_view_container.setAutoLoadMore(true);
		load_more_list_view_container.setShowLoadingForFirstPage(true);
		load_more_list_view_container.setVisibility(View.VISIBLE);

		mLoadMoreDefaultFootView = new TGLoadMoreDefaultFooterView(
				getActivity());
		mLoadMoreDefaultFootView.setVisibility(View.GONE);

		load_more_list_view_container.setLoadMoreView(mLoadMoreDefaultFootView);
		load_more_list_view_container
				.setLoadMoreUIHandler(mLoadMoreDefaultFootView);

		tgptr_framelayout.setLoadingMinTime(10);
		tgptr_framelayout.setPullToRefresh(true);
		// Starts a refresh at once, which leads to onRefreshBegin and RefreshBeginHandler, in
		// addition to the request sent from onActivityCreated.
		tgptr_framelayout.autoRefresh(true);
		tgptr_framelayout.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
					View header) {
				// Tests lv_listview instead of the content view passed in, so a pull begins only
				// when the list itself can't scroll further up.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						lv_listview, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				RefreshBeginHandler();
			}
		});

		load_more_list_view_container
				.setLoadMoreHandler(new LoadMoreHandler() {
					@Override
					public void onLoadMore(LoadMoreContainer loadMoreContainer) {
						OnLoadMoreHandler();
					}
				});
	}

	/**
	 * isRefresh true replaces mDatas with the response, false appends to it; the paramMap argument
	 * hides the field of the same name. When requestUrl is empty nothing is sent and no finish
	 * call reaches the pull or load-more views.
	 */
	protected void loadData(final boolean isRefresh,
			Map<String, Object> paramMap) {
		try {

			if (!TextUtils.isEmpty(requestUrl)) {
				// Failures here, such as a null or unknown beanName or a class without a usable
				// no-argument constructor, land in the catch below; the cast to T is unchecked.
				T clazz = ((T) Class.forName(beanName).newInstance());

				RequestApi
						.postCommon_List(
								getActivity(),
								requestUrl,
								paramMap,
								new SimpleResultListener<List<T>>() {
									@Override
									public void onSuccess(List<T> list) {
										if (list != null) {
											if (isRefresh) {
												mDatas.clear();
												mDatas.addAll(list);
												// Load-more state as (empty, hasMore): 0 rows gives
												// (true, false), 7 rows gives (false, false), and 10
												// rows gives (false, true).
												if (list.size() == 0) {
													load_more_list_view_container
															.loadMoreFinish(
																	true, false);
												} else if (list.size() < 10) {
													load_more_list_view_container
															.loadMoreFinish(
																	false, false);
												} else {
													load_more_list_view_container
															.loadMoreFinish(
																	false, true);
												}
											} else {

												// On a load-more page, 0 rows gives (false, false)
												// and any non-empty page, even 4 rows, gives (false,
												// true).
												if (list.size() == 0) {
													load_more_list_view_container
															.loadMoreFinish(
																	false, false);
												} else {
													load_more_list_view_container
															.loadMoreFinish(
																	false, true);
												}
												mDatas.addAll(list);

											}
											// Visibility is set until a response brings rows.
											// Later responses leave it as set here.
											if (isFirstLoad) {
												isFirstLoad = mDatas.isEmpty();
												if (mDatas.size() > 0) {
													pull_refresh_list
															.setVisibility(View.VISIBLE);
													tv_listview_info1
															.setVisibility(View.GONE);
													tv_listview_info2
															.setVisibility(View.GONE);
													iv_icon.setVisibility(View.GONE);
													ll_listview_layer
															.setVisibility(View.GONE);
												} else {
													ll_listview_layer
															.setVisibility(View.GONE);
													pull_refresh_list
															.setVisibility(View.GONE);
												}

											}

											setDataDefaultStatus(list);
											mBaseAdapter.notifyDataSetChanged();
											// Ends the pull for load-more responses too; a null
											// list reaches none of these calls.
											tgptr_framelayout.refreshComplete();
										}

									}

									@Override
									public void onSuccess(int code, String msg) {
										if (!TextUtils.isEmpty(msg)) {
											ToastUtils.showTextToast(
													getActivity(), msg);
										}
										finishLoadWithoutRows();
									}

									@Override
									public void onFailure(String msg) {
										ToastUtils.showTextToast(getActivity(),
												msg);
										finishLoadWithoutRows();
									}

									@Override
									public void onException(String exception) {
										ToastUtils.showTextToast(getActivity(),
												exception);
										finishLoadWithoutRows();
									}
								}, clazz);
			}

		} catch (Exception e) {
			ToastUtils.showTextToast(getActivity(),
					getResources().getString(R.string.server_http_error));
			finishLoadWithoutRows();
			e.printStackTrace();
		}
	}

	/**
	 * Ends a load that brought no rows: load-more stays open while rows are shown, and the pull
	 * ends.
	 */
	private void finishLoadWithoutRows() {
		// Arguments are (empty, hasMore): with no rows shown this gives (true, false); with 15
		// rows shown it gives (false, true), so scrolling can ask for the next page again.
		load_more_list_view_container.loadMoreFinish(mDatas.isEmpty(), !mDatas.isEmpty());
		tgptr_framelayout.refreshComplete();
	}

	@Override
	public void onDestroyView() {
		// 从父View中移除内容View，以便复用
		ViewGroup parent = (ViewGroup) contentView.getParent();
		if (parent != null) {
			parent.removeView(contentView);
		}
		super.onDestroyView();
	}
}
