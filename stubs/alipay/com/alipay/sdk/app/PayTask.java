// Stand-in for the Alipay SDK's PayTask; written from the app's calls.
// A billing stand-in that answers unpaid: pay() returns Alipay's result string
//   resultStatus={6001};memo={用户中途取消};result={}
// (6001: the user cancelled; 9000 would mean paid). The status is kept in the private static
// field resultStatus; nothing public changes it, only test code may set it (by reflection).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static String resultStatus = "6001";

    public PayTask(Activity activity) {
    }

    /** Answers the order with the configured status; a paid answer echoes the order string as its result. */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        String status = resultStatus;
        String result = "9000".equals(status) ? orderInfo : "";
        return "resultStatus={" + status + "};memo={" + memo(status) + "};result={" + result + "}";
    }

    private static String memo(String status) {
        if ("9000".equals(status)) {
            return "";
        } else if ("8000".equals(status)) {
            return "正在处理中";
        } else if ("6001".equals(status)) {
            return "用户中途取消";
        } else if ("6002".equals(status)) {
            return "网络连接出错";
        }
        return "订单支付失败";
    }
}
