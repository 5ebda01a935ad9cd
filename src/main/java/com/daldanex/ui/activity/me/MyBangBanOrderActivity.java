/*
 * Shows a paged, filterable list of the user's orders on top of PtrListViewActivity, whose
 * overrides here supply the title, layout, endpoint, bean class, adapter, empty-footer texts and
 * click handlers. Filters live both in paramMap, sent with every load, and in the static
 * order_status, order_role and order_kind strings, where "0" means no filter. onListCreate seeds
 * them from intent extras and loads the first page; the drop-down menu, pull to refresh and
 * results from child screens reload with the updated map. Reloads other than the first also fetch
 * a leave-cancel time into preferences. A permission result for code 1004 places the call held by
 * mDlgCall.
 */
package com.daldanex.ui.activity.me;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lidroid.xutils.util.LogUtils;
import com.daldanex.R;
import com.daldanex.adapter.BangBanOrderAdapter;
import com.daldanex.base.PtrListViewActivity;
import com.daldanex.bean.AdditionalInfoInOrderList;
import com.daldanex.bean.BangBanOrder;
import com.daldanex.http.RequestApi;
import com.daldanex.http.SimpleResultListener;
import com.daldanex.utils.Constant;
import com.daldanex.utils.PreferencesUtils;
import com.daldanex.widget.BangBanDropDownMenuHolder;
import com.daldanex.widget.PlayVoiceView;
import com.daldanex.widget.TelephoneCallDialog;
import com.daldanex.widget.dropdownmenu.DropdownItemObject;
import com.daldanex.widget.dropdownmenu.DropdownListView;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的帮办的主页
 */
public class MyBangBanOrderActivity extends
        PtrListViewActivity<BangBanOrder> {

    /**
     * Checked in onActivityResult; a RESULT_OK result under this code reloads the first page.
     */
    public static final int REQ_REFRESH_CODE = 100;
    private Context mContext;
    private BangBanOrderAdapter manageAdapter;
    private String strActivityTitle = "我的订单";
    private int intLayoutId = R.layout.activity_my_bangban_order;
    /**
     * Handed to the base class as the list endpoint through setRequestUrl.
     */
    private String strRequestUrl = Constant.URL.GOODS_HELPDO_ORDER_LIST;
    /**
     * Fully qualified class name returned by setBeanName, naming the row type for the base class.
     */
    protected String beanName = "com.daldanex.bean.BangBanOrder";
    /**
     * Static, so the filters keep their last values across instances of this activity in the same
     * process.
     */
    private static String order_status = "0";
    private ImageView iv_title_right;

    private static String order_role = "0";
    private static String order_kind = "0";
    /**
     * Carries filter keys ("stat", "type", "kind_group") and paging keys ("from", "last", "size");
     * entries persist between loads, so a chosen filter stays applied.
     */
    private Map<String, Object> paramMap = new HashMap<String, Object>();

    private BangBanDropDownMenuHolder downMenuHolder;

    /**
     * Besides returning the title, shows the toolbar search icon and opens MyOrderSearchActivity
     * when it is tapped.
     */
    @Override
    protected String setActivityTitle() {
        //搜索
        iv_title_right = (ImageView) findViewById(R.id.iv_title_right);
        iv_title_right.setVisibility(View.VISIBLE);
        iv_title_right.setImageDrawable(getResources().getDrawable(R.drawable.order_search_toolbar_icon));
        iv_title_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MyOrderSearchActivity.class);
                startActivity(intent);
            }
        });
        return strActivityTitle;
    }

    @Override
    protected int setContentViewId() {
        return intLayoutId;
    }

    @Override
    protected BaseAdapter setAdapter() {
        // Adapter is bound to the base class's mDatas, so loadData and clear on that list are what
        // the rows show.
        manageAdapter = new BangBanOrderAdapter(this, mDatas);
        // A null or "0" status means the adapter shows all statuses.
        if (order_status != null && !"0".equals(order_status)) {
            manageAdapter.setAdapterContainsAllStatus(false);
        } else {
            manageAdapter.setAdapterContainsAllStatus(true);
        }
        return manageAdapter;
    }

    @Override
    protected String setRequestUrl() {
        return strRequestUrl;
    }

    @Override
    protected String setBeanName() {
        return beanName;
    }


    @Override
    protected String getFooterViewEmpty1() {
        return "你还没有相关订单";
    }

    @Override
    protected String getFooterViewEmpty2() {
        return "去下一单试试吧";
    }

    @Override
    protected int getFootViewIconResId() {
        return R.drawable.icon_myorder_empty;
    }

    @Override
    protected View.OnClickListener setOnFooterViewClickListener() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        };
    }

    @Override
    protected AdapterView.OnItemClickListener setOnItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The clicked position is shifted down by one, so list position 1 opens
                // mDatas.get(0).
                int index = position - 1;
                Intent mIntent = new Intent(MyBangBanOrderActivity.this, MyBangBanOrderDetailActivity.class);
                mIntent.putExtra("id", mDatas.get(index).id);// 订单详情页订单ID
                mIntent.putExtra("order_kind", mDatas.get(index).kind);
                mIntent.putExtra("order_stat", mDatas.get(index).stat);
                // Stops voice playback in the tapped row before leaving the screen.
                PlayVoiceView playVoiceView = (PlayVoiceView) view.findViewById(R.id.play_voice_view);
                if (playVoiceView != null && playVoiceView.getVisibility() == View.VISIBLE) {
                    playVoiceView.stopVoice();
                }
                // Request code 20 is matched in onActivityResult to reload after the detail screen
                // returns RESULT_OK.
                startActivityForResult(mIntent, 20);
            }
        };
    }

    @Override
    protected AdapterView.OnItemLongClickListener setOnItemLongClickListener() {
        return new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                // Returning false leaves the long press unconsumed.
                return false;
            }
        };
    }

    @Override
    protected void onListCreate(Bundle savedInstanceState) {
        // Without extras, the static filters keep their previous values and paramMap gets no
        // "stat" or "type" entry.
        Bundle bundle = getIntent().getExtras();
        mContext = this;
        mDlgCall = new TelephoneCallDialog(mContext);
        if (null != bundle) {
            order_status = bundle.getString("order_status");
            if (order_status != null) {
                // A present status is sent as the string; a missing one is sent as the integer 0
                // while the static is reset to "0".
                paramMap.put("stat", order_status);
            } else {
                order_status = "0";
                paramMap.put("stat", 0);
            }

            order_role = bundle.getString("order_role");
            if (order_role != null) {
                paramMap.put("type", order_role);
            } else {
                order_role = "0";
                paramMap.put("type", 0);
            }

        }
        initView();
        // First page: ten rows from the start; true marks a fresh load, false (in
        // OnLoadMoreHandler) appends.
        paramMap.put("size", 10);
        paramMap.put("from", 0);
        paramMap.put("last", 0);
        loadData(true, paramMap);

    }

    /**
     * 获取用户请假时间
     */
    private void getLeaveCancelTimeFromServer() {

        try {

            String Url = Constant.URL.GOODS_ORDER_MINE;
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("stat", "3,4");
            data.put("type", "4");
            data.put("size", 1);
            data.put("from", 0);
            data.put("last", 0);

            RequestApi.postCommon(mContext,
                    Url, data, new SimpleResultListener<AdditionalInfoInOrderList>() {

                        @Override
                        public void onSuccess(AdditionalInfoInOrderList obj) {
                            PreferencesUtils.putInt(mContext,
                                    Constant.PrefrencesPt.USER_LEAVE_CANCEL_TIME,
                                    obj.getLeave_cancel_time());
                        }

                        @Override
                        public void onSuccess(int code, String msg) {
                        }

                        @Override
                        public void onFailure(String obj) {
                        }

                        @Override
                        public void onException(String exception) {
                        }
                    }, new AdditionalInfoInOrderList());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        try {
            // Each menu selection writes its id into both the matching static string and paramMap,
            // updates that menu's selector (index 0 status, 1 role, 2 kind), clears the rows and
            // reloads.
            downMenuHolder = new BangBanDropDownMenuHolder();
            downMenuHolder.init(MyBangBanOrderActivity.this);
            downMenuHolder
                    .setDropDownListener(new BangBanDropDownMenuHolder.BangBanDropDownListener() {

                        @Override
                        public void onSelectionChanged(
                                DropdownListView view,
                                DropdownItemObject object) {
                            if (view.getId() == R.id.dropdownLVOrderStatus) {
                                order_status = String.valueOf(object.id);
                                paramMap.put("stat", object.id); //必传，订单状态
                                downMenuHolder.setSelector(order_status, 0);
                            } else if (view.getId() == R.id.dropdownLVOrderRole) {
                                order_role = String.valueOf(object.id);
                                paramMap.put("type", object.id); //非必传，订单角色，不传和为0表示不分类型
                                downMenuHolder.setSelector(order_role, 1);
                            } else if (view.getId() == R.id.dropdownLVOrderKind) {
                                order_kind = String.valueOf(object.id);
                                paramMap.put("kind_group", object.id); //非必传，订单类型
                                downMenuHolder.setSelector(order_kind, 2);
                            }
                            mDatas.clear();
                            getLeaveCancelTimeFromServer();
                            loadData(true, paramMap);
                            // The adapter's all-status mode follows the status filter, as in
                            // setAdapter.
                            if ("0".equals(order_status)) {
                                manageAdapter.setAdapterContainsAllStatus(true);
                            } else {
                                manageAdapter.setAdapterContainsAllStatus(false);
                            }
                        }
                    });
            // Status is preselected only for a single-character value, e.g. "3" is selected but
            // "10" is not.
            if ((order_status != null) && (order_status.length() == 1)) {
                downMenuHolder.setSelector(order_status, 0);
            }
            if (order_role != null) {
                LogUtils.e("setSelector order_type=" + order_role);
                downMenuHolder.setSelector(order_role, 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Both request codes trigger the same first-page reload.
        if (20 == requestCode) {
            if (resultCode == Activity.RESULT_OK) {

                paramMap.put("from", 0);
                paramMap.put("last", 0);
                paramMap.put("size", 10);
                getLeaveCancelTimeFromServer();
                loadData(true, paramMap);
            }
        } else if (REQ_REFRESH_CODE == requestCode) {
            if (resultCode == Activity.RESULT_OK) {

                paramMap.put("from", 0);
                paramMap.put("last", 0);
                paramMap.put("size", 10);
                getLeaveCancelTimeFromServer();
                loadData(true, paramMap);
            }
        }
    }

    @Override
    protected void setDataStatus() {

    }

    @Override
    protected void RefreshBeginHandler() {

        // Pull to refresh restarts paging at the first page, keeping the current filters in
        // paramMap.
        paramMap.put("from", 0);
        paramMap.put("last", 0);
        paramMap.put("size", 10);
        getLeaveCancelTimeFromServer();
        loadData(true, paramMap);

    }

    @Override
    protected void OnLoadMoreHandler() {

        // Load more sends the id of the last loaded order as "from", e.g. last row id 587 asks for
        // the ten orders after 587.
        paramMap.put("from", mDatas.get(mDatas.size() - 1).id);
        paramMap.put("size", 10);
        paramMap.put("last", 0);
        getLeaveCancelTimeFromServer();
        loadData(false, paramMap);
    }

    public TelephoneCallDialog mDlgCall;

    @Override
    protected void onDestroy() {
        // Stops any voice the adapter is playing before the activity is torn down.
        manageAdapter.StopVoice();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1004:
                // When granted, dials the number shown in mDlgCall with ACTION_CALL; the dialog is
                // cancelled whether or not permission was granted.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri
                            .parse("tel:" + mDlgCall.getPhoneText()));
                    mContext.startActivity(intent);
                    mDlgCall.cancel();
                } else {
                    mDlgCall.cancel();
                }
                break;
        }
    }
}
