/*
 * Shows the tracking history of one order. onCreateView inflates the layout, injects the annotated
 * views, reads "order_id" and "orderstatus" from the arguments, binds a BangBanOrderTraceAdapter
 * over mDatas to the list, and then requests the trace. The success callback reverses the returned
 * entries and appends them to mDatas before refreshing the adapter. Server messages, failures and
 * exceptions dismiss the loading dialog and show a toast.
 */
package com.daldanex.ui.fragement;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.daldanex.R;
import com.daldanex.adapter.BangBanOrderTraceAdapter;
import com.daldanex.bean.BangBanOrderTrace;
import com.daldanex.http.RequestApi;
import com.daldanex.http.SimpleResultListener;
import com.daldanex.utils.Constant;
import com.daldanex.utils.ToastUtils;
import com.daldanex.widget.TelephoneCallDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BangBanOrderTraceFragment extends Fragment {

    private Context mContext;

    //跟踪放手联系方式控件
    private TextView tv_call_phonenum;
    private TextView tv_call_copy;
    private TextView tv_call_cancel;

    private TelephoneCallDialog mDlgCall;
    private int stat;
    private String orderid;

    private BangBanOrderTraceAdapter mTraceAdapter;
    private List<BangBanOrderTrace> mDatas;

    /**
     * Permission results are ignored here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @ViewInject(R.id.iv_title_left)
    private ImageView iv_title_left;
    @ViewInject(R.id.tv_title_center)
    private TextView tv_title_center;
    @ViewInject(R.id.pull_refresh_list)
    private ListView pull_refresh_list;
    @ViewInject(R.id.tv_order_number)
    private TextView tv_order_number;
    @ViewInject(R.id.tv_order_person)
    private TextView tv_order_person;
    @ViewInject(R.id.tv_order_status)
    private TextView tv_order_status;

    /**
     * Both are set only when arguments exist; otherwise mOrderId stays null and mOrderStatus stays
     * 0.
     */
    private int mOrderStatus;
    private String mOrderId;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View traceView = inflater.inflate(R.layout.fragment_bangban_order_trace, container, false);
        ViewUtils.inject(this, traceView);
        // The host activity serves as context for the adapter and the toasts.
        mContext = getActivity();
        Bundle bundle = getArguments();
        if (bundle != null) {
            mOrderId = bundle.getString("order_id");
            // A missing "orderstatus" key makes getInt return 0.
            mOrderStatus = bundle.getInt("orderstatus");
        }
        // A fresh list is created with each new view, so the trace starts empty every time the
        // view is rebuilt.
        mDatas = new ArrayList<>();
        mTraceAdapter = new BangBanOrderTraceAdapter(mContext,mDatas);
        // The status is given to the adapter before it is attached to the list.
        mTraceAdapter.setOrderStatus(mOrderStatus);
        pull_refresh_list.setAdapter(mTraceAdapter);
        loadTraceData();
        return traceView;
    }

    protected void loadTraceData() {
        try {
            Map<String, Object> paramMap = new HashMap<>();
            // The order id is sent under "id", null if no arguments were supplied.
            paramMap.put("id", mOrderId);

            RequestApi.postCommon_List(mContext, Constant.URL.GOODS_HELPDO_ORDER_TRACK, paramMap, new SimpleResultListener<List<BangBanOrderTrace>>() {
                @Override
                public void onSuccess(List<BangBanOrderTrace> obj) {
                    if (obj != null) {
                        // The returned list is reversed in place, so entries appear in the
                        // opposite order to the server's; for example [A, B, C] is shown as C, B,
                        // A.
                        Collections.reverse(obj);
                        // mDatas is the list passed to the adapter's constructor, so appending to
                        // it and calling notifyDataSetChanged updates the rows.
                        mDatas.addAll(obj);
                        mTraceAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onSuccess(int code, String msg) {
                    ToastUtils.cancelLoadingDialog();
                    // The message is shown only when it is not empty.
                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtils.showTextToast(mContext, msg);
                    }
                }

                @Override
                public void onFailure(String obj) {
                    ToastUtils.cancelLoadingDialog();
                    ToastUtils.showTextToast(mContext, obj);
                }

                @Override
                public void onException(String exception) {
                    ToastUtils.cancelLoadingDialog();
                    ToastUtils.showTextToast(mContext, exception);
                }
            }, new BangBanOrderTrace());
        } catch (Exception e) {
            // Exceptions thrown while sending the request show the generic server_http_error
            // string.
            ToastUtils.cancelLoadingDialog();
            ToastUtils.showTextToast(mContext, getResources().getString(R.string.server_http_error));
            e.printStackTrace();
        }
    }
}
