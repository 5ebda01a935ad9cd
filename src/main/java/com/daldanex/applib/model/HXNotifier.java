package com.daldanex.applib.model;

import android.content.Context;

import com.daldanex.TGHXSDKHelper;
import com.daldanex.bean.OrderConstant;
import com.daldanex.utils.Constant;
import com.daldanex.utils.PreferencesUtils;
import com.hyphenate.chat.Message;

/**
 * Notification side of the chat helper, bound to the application context.
 */
public class HXNotifier {

    protected final Context appContext;

    public HXNotifier(Context appContext) {
        this.appContext = appContext;
    }

    /**
     * A new-order notice (type 9, voice 2) pops the order up over the current screen for a signed-in courier who
     * is taking orders and has not chosen to ignore the pop-ups.
     */
    public void onNewMsg(Message message) {
        if (message.getIntAttribute("type", 0) != 9 || message.getIntAttribute("voice", 0) != 2
                || !PreferencesUtils.getBoolean(appContext, "login_status", false)
                || PreferencesUtils.getInt(appContext, Constant.PrefrencesPt.SHIPPER_STATUS, 0) != 0
                || PreferencesUtils.getInt(appContext, "ignore_neworder_popup", 0) != 0) {
            return;
        }
        String orderId = message.getStringAttribute("orderid", "");
        int kind = message.getIntAttribute("kind", 0);
        if (kind == OrderConstant.ORDER_KIND.PAIDUI_ORDER) {
            TGHXSDKHelper.loadPaiDuiData(orderId);
        } else if (kind == OrderConstant.ORDER_KIND.EXPRESS_ORDER) {
            TGHXSDKHelper.loadExpressData(orderId);
        } else if (kind == OrderConstant.ORDER_KIND.DRIVER_ORDER) {
            TGHXSDKHelper.loadDriverData(orderId);
        } else if (kind < OrderConstant.ORDER_KIND.PAIDUI_ORDER) {
            TGHXSDKHelper.loadData(orderId);
        }
    }
}
