/*
 * Loads the shipper's performance figures once, when the fragment's data is set up, and shows them
 * in three text views. A loading dialog opens before the request and is closed in every callback
 * and in the exception path. Only a parsed ShipperPerformanceBean reaches updateView; failures,
 * exceptions and code-only answers end in a toast and leave the views as laid out.
 */
package com.daldanex.ui.fragement;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.daldanex.R;
import com.daldanex.base.BaseFragment;
import com.daldanex.bean.ShipperPerformanceBean;
import com.daldanex.http.RequestApi;
import com.daldanex.http.SimpleResultListener;
import com.daldanex.utils.Constant;
import com.daldanex.utils.ToastUtils;
import com.daldanex.utils.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 司机业绩
 */
public class ShipperPerformanceFragment extends BaseFragment {

    @ViewInject(R.id.tv_income_amount)
    private TextView tv_income_amount;
    @ViewInject(R.id.tv_history_num)
    private TextView tv_history_num;

    @ViewInject(R.id.tv_today_num)
    private TextView tv_today_num;

    @Override
    public void initView(View contentView) {
        LogUtils.e("ShipperPerformanceFragment initView");
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The request is sent only from initData, so the figures are not fetched again on resume;
        // a new load needs a new call to loadShipperPerformance.
        loadShipperPerformance();
    }

    @Override
    public View setContentView(LayoutInflater inflater) {
        LogUtils.e("NotCompletedFragment setContentView");
        View mFragmentView = inflater.inflate(R.layout.fragment_shipper_performance, null);
        ViewUtils.inject(this, mFragmentView);
        return mFragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void loadShipperPerformance() {
        try {
            ToastUtils.showLoadingDialog(mContext, false);
            Map<String, Object> data = new HashMap<String, Object>();
            // The request body is an empty map, so the server picks the shipper from the session
            // that RequestApi sends.
            RequestApi.postCommon(mContext, Constant.URL.GOODS_SHIPPER_PERFORMANCE, data,
                    new SimpleResultListener<ShipperPerformanceBean>() {
                        @Override
                        public void onSuccess(ShipperPerformanceBean obj) {
                            ToastUtils.cancelLoadingDialog();
                            updateView(obj);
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

                        // A code-only answer closes the dialog and toasts its message only when it
                        // is non-empty, so an empty message leaves no visible sign.
                        @Override
                        public void onSuccess(int code, String msg) {
                            ToastUtils.cancelLoadingDialog();
                            if (!TextUtils.isEmpty(msg)) {
                                ToastUtils.showTextToast(mContext, msg);
                            }
                        }
                    }, new ShipperPerformanceBean());
        } catch (Exception e) {
            // An exception while building or sending the request closes the dialog and shows the
            // generic server error text instead of the exception's message.
            ToastUtils.cancelLoadingDialog();
            ToastUtils.showTextToast(mContext, getResources().getString(R.string.server_http_error));
            e.printStackTrace();
        }
    }

    private void updateView(ShipperPerformanceBean shipper_performance) {
        // Income is formatted through Utils.fen2yuanpre, and the two order counts get the "单"
        // suffix; a today_num of 3 shows as "3单".
        tv_income_amount.setText(Utils.fen2yuanpre(shipper_performance.getIncome_amount()));
        tv_history_num.setText(shipper_performance.getHistory_num() + "单");
        tv_today_num.setText(shipper_performance.getToday_num() + "单");
    }
}
