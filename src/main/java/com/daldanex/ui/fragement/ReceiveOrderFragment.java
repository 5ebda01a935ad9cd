/*
 * Shows a list of orders the shipper can take, or one of two other panels, based on two integers
 * kept in preferences: a forbidden flag and a work status. Pull-to-refresh, load-more paging and
 * the adapter's own refresh hook all go through loadlist. It posts the city, the page cursors and
 * the location last stored on TGApplication, then replaces or extends orderDetailList. A one-shot
 * location client fills in that location and runs only while the work status is 0. Each panel
 * switch is reported to the host MainActivity through SetWorkStatusCallBack, and refresh or
 * reloadData re-read the preferences to switch panels again after outside changes.
 */
package com.daldanex.ui.fragement;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.daldanex.MainActivity;
import com.daldanex.R;
import com.daldanex.TGApplication;
import com.daldanex.adapter.ReceiveOrderAdapter;
import com.daldanex.base.BaseFragment;
import com.daldanex.bean.ReceiveOrder;
import com.daldanex.bean.ShipperStatBean;
import com.daldanex.http.RequestApi;
import com.daldanex.http.SimpleResultListener;
import com.daldanex.utils.Constant;
import com.daldanex.utils.PreferencesUtils;
import com.daldanex.utils.ToastUtils;
import com.daldanex.utils.Utils;
import com.daldanex.view.OrderLoadMoreDefaultFooterView;
import com.daldanex.view.TGPtrFrameLayout;
import com.daldanex.widget.ReboundScrollView;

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

/**
 * 接单大厅
 */
public class ReceiveOrderFragment extends BaseFragment {
    @ViewInject(R.id.lv_order_list)
    private ListView mOrderListView;
    @ViewInject(R.id.ptr_load_more_frame_layout)
    private TGPtrFrameLayout mPtrFrameLayout;
    @ViewInject(R.id.btn_start_work)
    private Button mBtnStartWork;
    @ViewInject(R.id.rsl_startwork)
    private ReboundScrollView mRslvStartWork;
    @ViewInject(R.id.rsl_forbidden)
    private ReboundScrollView mRslvForbidden;
    private ReceiveOrderAdapter receiveOrderAdapter;
    /**
     * Orders currently shown and the same list the adapter holds; it stays null until the first
     * successful refresh, is replaced on each refresh and is appended to on each load-more.
     */
    private List<ReceiveOrder> orderDetailList;
    /**
     * Order id of the last item after each successful load, or 0 when the list is empty; it is
     * sent as "from" when loading more.
     */
    private int from = 0;
    /**
     * Order id of the first shown item, taken when a pull-to-refresh begins and sent as "last"; it
     * is 0 when nothing is shown.
     */
    private int last = 0;
    /**
     * Paging offset sent with every request. It is 0 on refresh, raised by 10 (the page size)
     * before each load-more and lowered by 10 again if that load fails, so after two successful
     * load-mores it is 20.
     */
    private int moffset = 0;
    private String mCurrentCityID;
    private LocationClient mLocationClient;
    private LocationClientOption mLocationClientOption;
    @ViewInject(R.id.load_more_list_view_container)
    private LoadMoreListViewContainer mLoadMoreListViewContainer;
    private OrderLoadMoreDefaultFooterView mLoadMoreDefaultFootView;
    public boolean needRefreshList = true;
    /**
     * Work status read from preferences: 0 means taking orders, so location starts and the list
     * shows; any other value shows the start-work panel.
     */
    private int mIntWorkStatus = 0;
    /**
     * Forbidden flag from preferences: 0 lets the work status decide, any other value shows the
     * forbidden panel; loadlist stores 1 when the server answers with code 1299.
     */
    private int mIntForbiddenStatus = 0;
    /**
     * Set from mActivity in initView by a cast, so the host must be a MainActivity or the cast
     * throws.
     */
    private SetWorkStatusCallBack mSetWorkStatusCallBack = null;
    @ViewInject(R.id.tv_forbidden_tips)
    private TextView tv_forbidden_tips;

    @Override
    public void initView(View contentView) {
        // The refresh header stays visible for at least 1000 ms, even when the request answers
        // sooner.
        mPtrFrameLayout.setLoadingMinTime(1000);
        mPtrFrameLayout.setPullToRefresh(true);

        mSetWorkStatusCallBack = (MainActivity) mActivity;
        mBtnStartWork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks the server to put the shipper back to status 0. The status returned is
                // saved, and refresh() then makes the panel choice again and starts location when
                // that status is 0.
                String URL1 = Constant.URL.GOODS_SWITCH_SHIPPER_STAT;
                Map<String, Object> data1 = new HashMap<String, Object>();
                data1.put("shipping_status", 0);

                RequestApi.postCommon(getActivity(), URL1, data1, new SimpleResultListener<ShipperStatBean>() {

                    @Override
                    public void onFailure(String obj) {
                        ToastUtils.showTextToast(mContext, obj);
                    }

                    @Override
                    public void onSuccess(ShipperStatBean obj) {
                        PreferencesUtils.putInt(getActivity(), Constant.PrefrencesPt.SHIPPER_STATUS,
                                obj.getShipping_status());
                        refresh();
                    }

                    @Override
                    public void onException(String exception) {
                        ToastUtils.showTextToast(mContext, exception);
                    }

                    @Override
                    public void onSuccess(int code, String msg) {
                        if (!TextUtils.isEmpty(msg)) {
                        }
                    }
                }, new ShipperStatBean());
            }
        });

        // Panel choice on creation: the forbidden flag wins over the work status, and exactly one
        // of the three containers is left visible.
        if (checkForbiddenState() == 0) {
            LogUtils.e("未禁止接单");
            if (checkWorkState() == 1) {// 司机已经切换到停止接单状态
                mRslvStartWork.setVisibility(View.VISIBLE);
                mRslvForbidden.setVisibility(View.GONE);
                mPtrFrameLayout.setVisibility(View.GONE);
            } else {
                mRslvStartWork.setVisibility(View.GONE);
                mRslvForbidden.setVisibility(View.GONE);
                mPtrFrameLayout.setVisibility(View.VISIBLE);
                // The delayed auto refresh runs after initView has attached the PtrHandler below,
                // so it reaches onRefreshBegin and triggers the first loadlist.
                mPtrFrameLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPtrFrameLayout.autoRefresh(true);
                    }
                }, 150);
            }
        } else {
            LogUtils.e("禁止接单");
            mRslvForbidden.setVisibility(View.VISIBLE);
            mPtrFrameLayout.setVisibility(View.GONE);
            mRslvStartWork.setVisibility(View.GONE);
            String strForbiddenTips = PreferencesUtils.getString(mContext,
                    Constant.PrefrencesPt.SHIPPER_FORBIDDEN_TIPS);
            tv_forbidden_tips.setText(strForbiddenTips);
            mSetWorkStatusCallBack.setWorkStatus(false);
        }

        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mOrderListView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Takes the newest shown order id as "last" and resets the offset, so a pull asks
                // for the first page again; if the first order's id is 57, the request carries
                // from 0, last 57 and offset 0.
                if (orderDetailList != null && orderDetailList.size() > 0) {
                    ReceiveOrder orderDetail = orderDetailList.get(0);
                    last = Integer.valueOf(orderDetail.getOrder_id());
                } else {
                    last = 0;
                }
                moffset = 0;
                loadlist(0, last, true);
            }
        });
        // A blank 20 dp header gives the list a top margin; it is added here, before loadlist's
        // first setAdapter call, which older ListView versions require.
        View headerMarginView = new View(mContext);
        headerMarginView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                LocalDisplay.dp2px(20)));
        mOrderListView.addHeaderView(headerMarginView);
        mLoadMoreListViewContainer.setAutoLoadMore(true);
        mLoadMoreListViewContainer.setVisibility(View.VISIBLE);
        mLoadMoreDefaultFootView = new OrderLoadMoreDefaultFooterView(mContext);
        // These texts and the icon make up the footer's empty state, shown when the first page
        // comes back empty.
        mLoadMoreDefaultFootView.setStrFootViewEmpty1("暂时没有订单");
        mLoadMoreDefaultFootView.setStrFootViewEmpty2("");
        mLoadMoreDefaultFootView.setIntIconResId(R.drawable.icon_receiveorder_empty);
        mLoadMoreDefaultFootView.setVisibility(View.GONE);
        mLoadMoreListViewContainer.setLoadMoreView(mLoadMoreDefaultFootView);
        mLoadMoreListViewContainer.setLoadMoreUIHandler(mLoadMoreDefaultFootView);
        mLoadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // Moves one page of 10 forward and sends the last shown order id as "from" with
                // "last" at 0; a failed request takes the 10 back off.
                moffset = moffset + 10;
                loadlist(from, 0, false);
            }
        });
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Location starts here only when the saved status is 0; otherwise it starts later from
        // refresh() once the shipper switches back to work.
        mIntWorkStatus = PreferencesUtils.getInt(mContext, Constant.PrefrencesPt.SHIPPER_STATUS, 0);
        // 司机之前处于接单状态，则开始定位
        if (mIntWorkStatus == 0) {
            initLocationService();
        }
    }

    @Override
    public View setContentView(LayoutInflater inflater) {
        LogUtils.e("ReceiveOrderFragment setContentView");
        View mFragmentView = inflater.inflate(R.layout.fragment_receive_order, null);
        ViewUtils.inject(this, mFragmentView);
        // loadlist reads the city id again before each request, so a change to it takes effect on
        // the next load.
        mCurrentCityID = PreferencesUtils.getString(mContext, "DefaultCityId", "");// 当前默认的城市信息
        return mFragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Releases the location client and its listener along with the fragment; mLocationClient
        // is still null if location was never started.
        Utils.releaseLocation(mLocationClient, mListener2);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.e("ReceiveOrderFragment requestCode=" + requestCode + "resultCode" + resultCode);
        // Request code 20 reloads the list from the first page, with both cursors and the offset
        // at 0.
        if (requestCode == 20) {
            moffset = 0;
            loadlist(0, 0, true);
        }
    }

    /**
     * 返回 司机当前是否被禁止接单状态
     * 
     * @return
     */
    private int checkForbiddenState() {
        // Both checks also store what they read into their field, so mIntForbiddenStatus and
        // mIntWorkStatus always hold the latest read.
        return mIntForbiddenStatus = PreferencesUtils.getInt(mContext,
                Constant.PrefrencesPt.SHIPPER_FORBIDDEN_STATUS, 0);
    }

    /**
     * 返回 司机当前接单状态
     * 
     * @return
     */
    private int checkWorkState() {
        return mIntWorkStatus = PreferencesUtils.getInt(mContext, Constant.PrefrencesPt.SHIPPER_STATUS, 0);
    }

    /**
     * from_o and last_o are order-id cursors; isrefresh chooses between replacing the list with a
     * new adapter and appending to the current one.
     */
    private void loadlist(int from_o, int last_o, final boolean isrefresh) {
        try {
            Map<String, Object> data = new HashMap<String, Object>();
            mCurrentCityID = PreferencesUtils.getString(mContext, "DefaultCityId", "");// 当前默认的城市信息
            // 增加城市信息
            data.put("current_city_id", mCurrentCityID);
            // The page size of 10 matches the step by which moffset moves.
            data.put("size", 10);
            data.put("from", from_o);
            data.put("last", last_o);
            data.put("offset", moffset);
            // The coordinates are whatever the location listener last stored on TGApplication;
            // before the first fix they are TGApplication's own values.
            data.put("lng", TGApplication.getInstance().getLongitude());
            data.put("lat", TGApplication.getInstance().getLatitude());
            LogUtils.e("Lng" + TGApplication.getInstance().getLongitude() + "Lat"
                    + TGApplication.getInstance().getLatitude());
            RequestApi.postCommon_List(mContext, Constant.URL.GOODS_SHIPPER_LIST, data,
                    new SimpleResultListener<List<ReceiveOrder>>() {
                        @Override
                        public void onSuccess(List<ReceiveOrder> obj) {
                            // A refresh builds a new adapter each time, and the adapter's refresh
                            // hook reloads from the first page with both cursors at 0.
                            if (isrefresh) {
                                orderDetailList = obj;
                                receiveOrderAdapter = new ReceiveOrderAdapter(mContext, orderDetailList, 0);
                                receiveOrderAdapter
                                        .setRefreshHandler(new ReceiveOrderAdapter.RefreshHandler() {
                                            @Override
                                            public void refresh() {
                                                moffset = 0;
                                                loadlist(0, 0, true);
                                            }
                                        });
                                mOrderListView.setAdapter(receiveOrderAdapter);
                                // 处理footerview
                                if (obj == null || obj.size() == 0) {
                                    mLoadMoreListViewContainer.loadMoreFinish(true, false);
                                } else {
                                    mLoadMoreListViewContainer.loadMoreFinish(false, true);
                                }
                            } else {
                                // 处理footerview
                                if (obj == null || obj.size() == 0) {
                                    // An empty page during load-more ends paging without the empty
                                    // state; a null page leaves the list unchanged.
                                    mLoadMoreListViewContainer.loadMoreFinish(false, false);
                                } else {
                                    mLoadMoreListViewContainer.loadMoreFinish(false, true);
                                }
                                if (obj != null) {
                                    orderDetailList.addAll(obj);
                                }
                            }

                            receiveOrderAdapter.notifyDataSetChanged();
                            mPtrFrameLayout.refreshComplete();
                            // The next load-more continues after the last shown order; if its id
                            // is 31, the next request sends from 31.
                            if (orderDetailList != null && orderDetailList.size() > 0) {
                                ReceiveOrder orderDetail = orderDetailList.get(orderDetailList.size() - 1);
                                from = Integer.valueOf(orderDetail.getOrder_id());
                            } else {
                                from = 0;
                            }
                            // 列表加载成功，说明司机未被禁止接单
                            PreferencesUtils
                                    .putInt(mContext, Constant.PrefrencesPt.SHIPPER_FORBIDDEN_STATUS, 0);
                            mSetWorkStatusCallBack.setWorkStatus(true);
                        }

                        @Override
                        public void onFailure(String obj) {
                            mPtrFrameLayout.refreshComplete();
                            // On failure, only a load-more rolls back the offset and reopens
                            // paging; a refresh just closes its header.
                            if (!isrefresh) {
                                moffset = moffset - 10;
                                mLoadMoreListViewContainer.loadMoreFinish(false, true);
                            }
                            ToastUtils.showTextToast(mContext, obj);
                        }

                        @Override
                        public void onException(String exception) {
                            mPtrFrameLayout.refreshComplete();
                            if (!isrefresh) {
                                moffset = moffset - 10;
                                mLoadMoreListViewContainer.loadMoreFinish(false, true);
                            }
                            ToastUtils.showTextToast(mContext, exception);
                        }

                        @Override
                        public void onSuccess(int code, String msg) {
                            // Code 1299 switches to the forbidden panel and saves flag 1 and the
                            // message, so initView, refresh and reloadData later show the same
                            // panel and text. Other codes only toast a non-empty message.
                            if (code == 1299) {
                                mRslvForbidden.setVisibility(View.VISIBLE);
                                mPtrFrameLayout.setVisibility(View.GONE);
                                mRslvStartWork.setVisibility(View.GONE);

                                String strForbiddenTips = msg;
                                PreferencesUtils.putInt(mContext,
                                        Constant.PrefrencesPt.SHIPPER_FORBIDDEN_STATUS, 1);
                                PreferencesUtils.putString(mContext,
                                        Constant.PrefrencesPt.SHIPPER_FORBIDDEN_TIPS, strForbiddenTips);
                                tv_forbidden_tips.setText(strForbiddenTips);
                                mSetWorkStatusCallBack.setWorkStatus(false);
                            } else {
                                if (!TextUtils.isEmpty(msg)) {
                                    ToastUtils.showTextToast(mContext, msg);
                                }
                            }
                        }
                    }, new ReceiveOrder());
        } catch (Exception e) {
            // An exception while building or sending the request ends the refresh animation and
            // shows the generic server error text.
            mPtrFrameLayout.refreshComplete();
            ToastUtils.showTextToast(mContext, getResources().getString(R.string.server_http_error));
            e.printStackTrace();
        }
    }

    private BDLocationListener mListener2 = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            LogUtils.e("-----location-->" + (location != null ? location.getLocType() : null));
            // Any result but a server, network or criteria error is taken as a fix. It is stored on
            // TGApplication for the next loadlist, and then the client stops; any other result is
            // ignored and the client keeps running.
            if (Utils.isLocationFix(location)) {
                TGApplication.getInstance().setLatitude(location.getLatitude());
                TGApplication.getInstance().setLongitude(location.getLongitude());
                // 定位成功后只定位一次即停止
                mLocationClient.stop();
                // After a fix with nothing shown yet, the offset goes back to 0 so the next load
                // starts from the first page.
                if (orderDetailList == null || orderDetailList.isEmpty()) {
                    moffset = 0;
                }
            }
        }
    };

    /**
     * Returns bit pos of val as 0 or 1; for val 5 and pos 2, 5 & 4 is 4, so the result is 1.
     */
    private static int calBitValInPos(int val, int pos) {
        int tmp = val & (1 << pos);
        return tmp != 0 ? 1 : 0;
    }

    // 初始化定位服务
    private void initLocationService() {
        // The client and its listener are created only once. Later calls just start it again,
        // which is how refresh() gets a new one-shot fix after the listener has stopped the
        // client.
        if (null == mLocationClient) {
            mLocationClient = new LocationClient(mContext);
            mLocationClientOption = getDefaultLocationClientOption();
            mLocationClient.registerLocationListener(mListener2);
            mLocationClient.setLocOption(mLocationClientOption);
            mLocationClient.start();
        } else {
            mLocationClient.start();
        }
    }

    /**
     * Builds the option set once and reuses it; a scan span of 0 asks for a single fix, which is
     * why the listener stops the client after the first fix.
     */
    public LocationClientOption getDefaultLocationClientOption() {
        if (null == mLocationClientOption) {
            mLocationClientOption = new LocationClientOption();
            mLocationClientOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式

            mLocationClientOption.setCoorType("bd09ll");// 返回的定位结果是百度经纬度，默认值gcj02

            mLocationClientOption.setScanSpan(0);// 设置发起定位请求的间隔时间，0 表示只定位一次

            mLocationClientOption.setIsNeedAddress(true);// 返回的定位结果包含地址信息

            mLocationClientOption.setIsNeedLocationDescribe(true);// 返回的定位结果包含地址描述

            mLocationClientOption.setNeedDeviceDirect(false);// 是否返回手机机头的方向

            mLocationClientOption.setLocationNotify(false);// 设置是否当GPS有效时按照1S/1次频率输出GPS结果，默认false

            mLocationClientOption.setIgnoreKillProcess(true);// 设置是否在stop的时候杀死这个进程，默认（建议）不杀死，即setIgnoreKillProcess(true)

            mLocationClientOption.setIsNeedLocationDescribe(true);// 设置是否需要位置描述信息，默认为不需要，即参数为false

            mLocationClientOption.setIsNeedLocationPoiList(true);// 设置是否需要返回位置POI信息，默认为不需要，即参数为false

            mLocationClientOption.SetIgnoreCacheException(false);// 设置是否收集CRASH信息，默认收集

            mLocationClientOption.setOpenGps(true);// 是否打开gps进行定位

            mLocationClientOption.setProdName("daldanex");
        }
        return mLocationClientOption;
    }

    /**
     * Reads both preference flags again and switches panels the same way initView does, but in the
     * working case it resets the offset and restarts location instead of loading the list.
     */
    public void refresh() {
        if (checkForbiddenState() == 0) {
            if (checkWorkState() == 0) {
                moffset = 0;
                mRslvStartWork.setVisibility(View.GONE);
                mPtrFrameLayout.setVisibility(View.VISIBLE);
                initLocationService();
                mSetWorkStatusCallBack.setWorkStatus(true);
            } else {
                mRslvStartWork.setVisibility(View.VISIBLE);
                mRslvForbidden.setVisibility(View.GONE);
                mPtrFrameLayout.setVisibility(View.GONE);
                mSetWorkStatusCallBack.setWorkStatus(false);
            }
        } else {
            mRslvForbidden.setVisibility(View.VISIBLE);
            mPtrFrameLayout.setVisibility(View.GONE);
            mRslvStartWork.setVisibility(View.GONE);
            String strForbiddenTips = PreferencesUtils.getString(mContext,
                    Constant.PrefrencesPt.SHIPPER_FORBIDDEN_TIPS);
            tv_forbidden_tips.setText(strForbiddenTips);
            mSetWorkStatusCallBack.setWorkStatus(false);
        }
    }

    /**
     * Makes the same panel choice as refresh(), but in the working case it loads the first page at
     * once instead of starting location.
     */
    public void reloadData() {
        if (checkForbiddenState() == 0) {
            if (checkWorkState() == 0) {// 司机切换到接单状态
                moffset = 0;
                mRslvStartWork.setVisibility(View.GONE);
                mPtrFrameLayout.setVisibility(View.VISIBLE);
                loadlist(0, 0, true);
                mSetWorkStatusCallBack.setWorkStatus(true);
            } else {
                mRslvStartWork.setVisibility(View.VISIBLE);
                mRslvForbidden.setVisibility(View.GONE);
                mPtrFrameLayout.setVisibility(View.GONE);
                mSetWorkStatusCallBack.setWorkStatus(false);
            }
        } else {
            mRslvForbidden.setVisibility(View.VISIBLE);
            mPtrFrameLayout.setVisibility(View.GONE);
            mRslvStartWork.setVisibility(View.GONE);
            String strForbiddenTips = PreferencesUtils.getString(mContext,
                    Constant.PrefrencesPt.SHIPPER_FORBIDDEN_TIPS);
            tv_forbidden_tips.setText(strForbiddenTips);
            mSetWorkStatusCallBack.setWorkStatus(false);
        }
    }

    /**
     * Implemented by the host activity. It gets true when the list panel is shown or a list load
     * succeeds, and false when the start-work or forbidden panel is shown.
     */
    public interface SetWorkStatusCallBack {
        public void setWorkStatus(boolean isWorkStatus);
    }
}
