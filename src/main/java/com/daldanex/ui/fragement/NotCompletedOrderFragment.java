/*
 * Shows a paged list of the user's orders (stat "3,4", type "4") fetched from the GOODS_ORDER_MINE
 * endpoint, ten at a time. initView wires pull-to-refresh, an auto load-more footer and item
 * clicks, and every path ends in loadlist. Refresh resets moffset and replaces the list and
 * adapter, while load-more advances moffset by 10 and appends to the same list. After each
 * successful list response, from is set to the id of the last loaded order for the next page.
 * Returning from a detail screen with request code 20 reloads the first page.
 */
package com.daldanex.ui.fragement;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.daldanex.R;
import com.daldanex.adapter.NotCompletedOrderAdapter;
import com.daldanex.base.BaseFragment;
import com.daldanex.bean.Order;
import com.daldanex.http.RequestApi;
import com.daldanex.http.SimpleResultListener;
import com.daldanex.ui.activity.me.MyBangBanOrderDetailActivity;
import com.daldanex.ui.activity.me.MyCombinedOrderDetailActivity;
import com.daldanex.ui.activity.me.MyOrderDetailActivity;
import com.daldanex.utils.Constant;
import com.daldanex.utils.ToastUtils;
import com.daldanex.view.OrderLoadMoreDefaultFooterView;
import com.daldanex.view.TGPtrFrameLayout;
import com.daldanex.widget.TelephoneCallDialog;

import in.srain.cube.util.LocalDisplay;
import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotCompletedOrderFragment extends BaseFragment {

	/**
	 * Id of the last order currently in orderList, sent as "from" on load-more; reset to 0 when
	 * the list is empty.
	 */
	private int from = 0;
	private int last = 0;
	/**
	 * Paging offset in steps of 10, matching the "size" sent in loadlist; failed load-mores
	 * subtract the step again.
	 */
	private int moffset = 0;
	/**
	 * Same list instance the adapter is built on, so load-more can append to it and only needs
	 * notifyDataSetChanged.
	 */
	private List<Order> orderList;
	private OrderLoadMoreDefaultFooterView mLoadMoreDefaultFootView;
	public TelephoneCallDialog mDlgCall;
	
	@ViewInject(R.id.ptr_load_more_frame_layout)
	private TGPtrFrameLayout mPtrFrameLayout;
	@ViewInject(R.id.lv_order_list)
	private ListView mOrderListView;
	@ViewInject(R.id.load_more_list_view_container)
	private LoadMoreListViewContainer mLoadMoreListViewContainer;
	private NotCompletedOrderAdapter mOrderAdapter;
	
	@Override
	public void initView(View contentView) {
		LogUtils.e("NotCompletedFragment initView");
		// Keeps the refresh header visible for at least 1000 ms even when the response arrives
		// sooner.
		mPtrFrameLayout.setLoadingMinTime(1000);
		mPtrFrameLayout.setPullToRefresh(true);// 设置下拉刷新
		// The delayed autoRefresh fires onRefreshBegin below, which requests the first page with
		// the header animating.
		mPtrFrameLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPtrFrameLayout.autoRefresh(true);
			}
		}, 150);

		mDlgCall = new TelephoneCallDialog(getActivity());
		// 下拉刷新回调接口
		mPtrFrameLayout.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// Pulling down is only allowed when the list view is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, mOrderListView, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {// 开始刷新
				moffset = 0;
				loadlist(0, 0, true);
			}
		});

        /* 头部空余*/
		View headerMarginView = new View(mContext);
		// A 20dp spacer added as a list header; it takes adapter position 0, so item clicks are
		// shifted by one.
		headerMarginView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, LocalDisplay.dp2px(20)));
		mOrderListView.addHeaderView(headerMarginView);

		mLoadMoreListViewContainer.setAutoLoadMore(true); 
		mLoadMoreListViewContainer.setVisibility(View.VISIBLE); 
		mLoadMoreDefaultFootView = new OrderLoadMoreDefaultFooterView(mContext);
		mLoadMoreDefaultFootView.setStrFootViewEmpty1("暂时没有订单");
		mLoadMoreDefaultFootView.setStrFootViewEmpty2("");
		mLoadMoreDefaultFootView.setIntIconResId(R.drawable.icon_receiveorder_empty);
		mLoadMoreDefaultFootView.setVisibility(View.GONE);
		mLoadMoreListViewContainer.setLoadMoreView(mLoadMoreDefaultFootView);
        mLoadMoreListViewContainer.setLoadMoreUIHandler(mLoadMoreDefaultFootView);
        mLoadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // The offset is advanced before the request; onFailure and onException undo it, so
                // after a failure the next scroll asks for the same page again, e.g. 0 to 10 and
                // back to 0.
                moffset+=10;
                loadlist(from, 0, false);
            }
        });

		//订单列表点击监听事件
		mOrderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            	// 减去头部空余视图
            	int position = i - 1;
            	// Ignores the header spacer (i = 0 gives -1) and positions past the loaded orders.
            	if (orderList == null || position < 0 || position >= orderList.size()) {
            		return;
            	}
            	int order_kind=orderList.get(position).kind;
				// Kind 1 opens the combined detail screen, kinds 10 to 13 the BangBan detail
				// screen with the kind passed along, and any other kind the generic detail screen;
				// all use request code 20 so onActivityResult reloads the list.
				if (order_kind==1){
					Intent mIntent = new Intent(mContext,  MyCombinedOrderDetailActivity.class);
					mIntent.putExtra("id", orderList.get(position).id);
					mIntent.putExtra("type", orderList.get(position).type);
					startActivityForResult(mIntent,20);
				}else if (order_kind==10 ){
					Intent mIntent = new Intent(mContext,  MyBangBanOrderDetailActivity.class);
					mIntent.putExtra("id", orderList.get(position).id);
					mIntent.putExtra("order_kind", 10);
					startActivityForResult(mIntent,20);
				}else if (order_kind==11 ){
					Intent mIntent = new Intent(mContext,  MyBangBanOrderDetailActivity.class);
					mIntent.putExtra("id", orderList.get(position).id);
					mIntent.putExtra("order_kind", 11);
					startActivityForResult(mIntent,20);
				}else if (order_kind==12 ){
					Intent mIntent = new Intent(mContext,  MyBangBanOrderDetailActivity.class);
					mIntent.putExtra("id", orderList.get(position).id);
					mIntent.putExtra("order_kind", 12);
					startActivityForResult(mIntent,20);
				}else if (order_kind==13 ){
					Intent mIntent = new Intent(mContext,  MyBangBanOrderDetailActivity.class);
					mIntent.putExtra("id", orderList.get(position).id);
					mIntent.putExtra("order_kind", 13);
					startActivityForResult(mIntent,20);
				} else{
					Intent mIntent = new Intent(mContext,  MyOrderDetailActivity.class);
					mIntent.putExtra("id", orderList.get(position).id);
					mIntent.putExtra("type", orderList.get(position).type);
					startActivityForResult(mIntent,20);
				}
                
            }
        });



	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// Starts from the first page; the delayed autoRefresh in initView also reaches loadlist
		// through onRefreshBegin.
		moffset = 0;
		loadlist(0,0,true);
	}

	@Override
	public View setContentView(LayoutInflater inflater) {
		LogUtils.e("NotCompletedFragment setContentView");
		View mFragmentView = inflater.inflate(R.layout.fragment_not_completed_order, null);
		ViewUtils.inject(this, mFragmentView);
		return mFragmentView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtils.e("NotCompletedOrderFragment onActivityResult");
		// Any return from request 20 reloads, whatever the result code.
		if(requestCode==20){
        		 moffset = 0;
        		 loadlist(0,0,true);
        }
        // resultCode -1 is Activity.RESULT_OK; for request 20 with that result both branches run,
        // so loadlist is called twice.
        if ((requestCode==20 || requestCode==100)  && resultCode==-1){
        	moffset = 0;
        	 loadlist(0,0,true);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * isrefresh decides whether the response replaces orderList or is appended to it; from_o and
	 * last_o go out as the "from" and "last" parameters.
	 */
	private void loadlist(int from_o, int last_o,final boolean isrefresh){
		try {
			Map<String, Object> data=new HashMap<String,Object>();		
			data.put("stat", "3,4");
			data.put("type", "4");				
			data.put("size", 10);
        	data.put("from", from_o);
			data.put("last", last_o);
			data.put("offset", moffset);
			data.put("list_type", 1);
			RequestApi.postCommon_List(mContext, Constant.URL.GOODS_ORDER_MINE, data, new SimpleResultListener<List<Order>>(){
				@Override
				public void onSuccess(List<Order> obj) {

                    /* Pull to refresh */
					if (isrefresh) {
						// On refresh the response becomes the new list and a new adapter is set,
						// dropping any earlier pages.
						orderList=obj;
						mOrderAdapter=new NotCompletedOrderAdapter(mContext, orderList);
						mOrderListView.setAdapter(mOrderAdapter);
                        // 设置是否加载完成
						if (obj == null || obj.size()==0 ) {
							// In the cube load-more API the arguments are emptyResult and hasMore:
							// an empty first page shows the footer's empty state and stops further
							// loading.
							mLoadMoreListViewContainer.loadMoreFinish(true, false);
						} else {
							mLoadMoreListViewContainer.loadMoreFinish(false, true);
						}

						} else {
							// 如果返回空数据
							if (obj == null || obj.size()==0 ) {
								// An empty load-more page reports no more data, so auto load-more
								// stops until the next refresh.
								mLoadMoreListViewContainer.loadMoreFinish(false, false);
							} else {
								mLoadMoreListViewContainer.loadMoreFinish(false, true);
							}
							if (obj != null) {
								orderList.addAll(obj);
							}
						}

					// Needed on the append path, where the adapter already holds orderList and
					// must redraw the added rows.
					mOrderAdapter.notifyDataSetChanged();
					mPtrFrameLayout.refreshComplete();
					if (orderList != null && orderList.size() > 0) {
						// 加载更多分页用的
						Order orderTemp = orderList.get(orderList.size() - 1);
						// E.g. a list ending in an order with id 57 makes the next load-more send
						// from = 57 together with the advanced offset.
						from = Integer.valueOf(orderTemp.id);
					} else {
						from = 0;
					}
				}

				@Override
				public void onSuccess(int code, String msg) {
					// This callback closes the loading dialog and ends the refresh. An empty
					// message shows no toast.
					ToastUtils.cancelLoadingDialog();
					mPtrFrameLayout.refreshComplete();
					if(!TextUtils.isEmpty(msg))
					ToastUtils.showTextToast(mContext,msg);
				}

				@Override
				public void onFailure(String obj) {
					mPtrFrameLayout.refreshComplete();//防止还一直刷新。
					// A failed refresh keeps the old list; a failed load-more rolls the offset
					// back and reports more data so the footer can retry.
					if (!isrefresh) {
						moffset -= 10;
						mLoadMoreListViewContainer.loadMoreFinish(false, true);
					}
					ToastUtils.showTextToast(mContext, obj);							
				}

				@Override
				public void onException(String exception) {
					mPtrFrameLayout.refreshComplete();//防止还一直刷新。
					if (!isrefresh) {
						moffset -= 10;
						mLoadMoreListViewContainer.loadMoreFinish(false, true);
					}
					// Handled like onFailure, with the exception text shown as a toast.
					ToastUtils.showTextToast(mContext, exception);	
				}				
				
			}, new Order());		
		} catch (Exception e) {
			// Covers only errors thrown while building or sending the request, not failures
			// reported later through the listener.
			mPtrFrameLayout.refreshComplete();//防止请求参数出错还一直刷新
			ToastUtils.showTextToast(mContext, getResources().getString(R.string.server_http_error));
			e.printStackTrace();
		}
	}
	
	/**
	 * Lets other code reload the first page the same way pull-to-refresh does, but without
	 * starting the header animation.
	 */
	public void refresh(){
		moffset = 0;
		loadlist(0,0,true);
	}
}
