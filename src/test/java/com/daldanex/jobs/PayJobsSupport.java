package com.daldanex.jobs;

import static com.daldanex.Host.decor;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.daldanex.Host;
import com.daldanex.MainActivity;
import com.daldanex.R;
import com.daldanex.http.RequestApi;
import com.daldanex.http.ResultListener;
import com.daldanex.ui.activity.me.MyOrderActivity;
import com.daldanex.ui.activity.me.MyOrderDetailActivity;
import com.daldanex.ui.activity.me.MyOrderEntranceActivity;
import com.daldanex.utils.Constant;
import com.daldanex.utils.PreferencesUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stubserver.main.Orders;

/** Orders the order tests place and move on through the app's own client, as their parties would. */
final class PayJobsSupport {

    private PayJobsSupport() {
    }

    /** Posts one main-API call as the account with this phone; returns the reply's data, fails on an error code. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> call(Context c, String phone, String url, Map<String, Object> data) {
        String uid = PreferencesUtils.getString(c, "goods_uid"), token = PreferencesUtils.getString(c, "goods_token");
        PreferencesUtils.putString(c, "goods_uid", "" + Host.main.account(phone).uid);
        PreferencesUtils.putString(c, "goods_token", Host.main.account(phone).token);
        Object[] out = new Object[1];
        RequestApi.postCommon(c, url, data, new ResultListener<HashMap>() {
            public void onSuccess(HashMap obj) {
                out[0] = obj;
            }

            public void onSuccess(int code, String msg) {
                out[0] = code + " " + msg;
            }

            public void onFailure(String msg) {
                out[0] = msg;
            }

            public void onException(String msg) {
                out[0] = "" + msg;
            }
        }, new HashMap());
        Host.waitFor(() -> out[0] != null);
        PreferencesUtils.putString(c, "goods_uid", uid);
        PreferencesUtils.putString(c, "goods_token", token);
        if (!(out[0] instanceof Map)) {
            throw new AssertionError(url + ": " + out[0]);
        }
        return (Map<String, Object>) out[0];
    }

    static Map<String, Object> call(Context c, String phone, String url, Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return call(c, phone, url, m);
    }

    /** Places an errand order (with a tip in fen) from the city hall to the shopping centre; returns its id. */
    static String placeErrand(Context c, String phone, String item, int tip) {
        return (String) call(c, phone, Constant.URL.GOODS_ORDER_CREATE,
                "sender_lat", 28.6619, "sender_lng", 121.4275, "sender_realname", "张三", "sender_telephone", phone,
                "sender_address", "椒江区市府大道350号", "receiver_lat", 28.6701, "receiver_lng", 121.4461,
                "receiver_realname", "李四", "receiver_telephone", "13815009999", "receiver_address", "椒江区开发大道299号",
                "item_name", item, "item_weight", 2, "sendway_id", 1, "channel", 2, "tip_fee", tip).get("id");
    }

    static String placeErrand(Context c, String phone, String item) {
        return placeErrand(c, phone, item, 0);
    }

    /**
     * A customer whose paid order a courier (logged in first) has taken so many steps on (see carry);
     * returns the customer's main screen. The order is the last one on the server.
     */
    static MainActivity carried(String phone, String courier, int tip, int steps) {
        courier(courier);
        MainActivity main = Host.login(phone);
        Host.main.account(phone).balance = 5000;
        String id = placeErrand(main, phone, "文件", tip);
        payFromBalance(main, phone, id);
        carry(courier, id, steps);
        return main;
    }

    static Orders.Order lastOrder() {
        List<Orders.Order> all = Host.main.orders();
        return all.get(all.size() - 1);
    }

    /** Pays the order from the balance (the account must hold enough). */
    static void payFromBalance(Context c, String phone, String id) {
        call(c, phone, Constant.URL.GOODS_PAY_DO, "payment", "1", "orderid", id, "balance", "ON");
    }

    /** A courier account that has logged in once (so it holds a token) and is on duty. */
    static void courier(String phone) {
        Host.main.makeCourier(phone);
        Host.login(phone);
        call(Host.app(), phone, Constant.URL.GOODS_SWITCH_SHIPPER_STAT, "shipping_status", 0);
    }

    /** The courier takes the order so many steps on (1 grabbed, 2 picked up, 3 delivered), reporting where. */
    static void carry(String courier, String id, int steps) {
        Context c = Host.app();
        call(c, courier, Constant.URL.GOODS_SHIPPER_ACCEPT, "orderid", id, "lat", 28.6630, "lng", 121.4290);
        if (steps >= 2) {
            call(c, courier, Constant.URL.GOODS_SHIPPER_PICKUP, "orderid", id, "lat", 28.6640, "lng", 121.4350);
        }
        if (steps >= 3) {
            call(c, courier, Constant.URL.GOODS_SHIPPER_SENDING, "orderid", id, "receive_code", Host.main.receiveCode(id));
        }
    }

    /** Drawer, My orders, errand orders: the order list as the user reaches it. */
    static MyOrderActivity orderList(MainActivity main) {
        main.findViewById(R.id.iv_me).performClick();
        Host.run(300);
        main.findViewById(R.id.btn_my_order).performClick();
        MyOrderEntranceActivity entrance = Host.nextOf(MyOrderEntranceActivity.class);
        assertNotNull(entrance);
        entrance.findViewById(R.id.fl_songmai_order).performClick();
        MyOrderActivity list = Host.nextOf(MyOrderActivity.class);
        assertNotNull(list);
        ListView lv = list.findViewById(R.id.lv_order_list);
        Host.waitFor(() -> lv.getAdapter() != null && Host.rows(lv) > 0 || Host.withText(decor(list), "你还没有相关订单") != null);
        return list;
    }

    /** The first order's detail, opened from the list as a tap on its row does. */
    static MyOrderDetailActivity openFirst(MyOrderActivity list) {
        ListView lv = list.findViewById(R.id.lv_order_list);
        lv.performItemClick(lv.getChildAt(1), 1, 0);
        return loadedDetail();
    }

    /** The order detail just opened, once its order has come. */
    static MyOrderDetailActivity loadedDetail() {
        MyOrderDetailActivity d = Host.nextOf(MyOrderDetailActivity.class);
        Host.waitFor(() -> ((TextView) d.findViewById(R.id.tv_order_number)).getText().length() > 0);
        return d;
    }

    /** Scrolls the list to its end, as a fling does: the list reports the scroll and its coming to rest. */
    static void scrollToEnd(ListView lv) {
        lv.setSelection(lv.getCount() - 1);
        AbsListView.OnScrollListener l = ReflectionHelpers.getField(lv, "mOnScrollListener");
        l.onScroll(lv, lv.getCount() - 2, 2, lv.getCount());
        l.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** The dialog shown last, and a view in it by id. */
    static View inDialog(int id) {
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    /** Waits until the screen shows the text and returns its view (fails if it never does). */
    static TextView waitText(Activity a, String text) {
        Host.waitFor(() -> Host.withText(decor(a), text) != null);
        TextView t = Host.withText(decor(a), text);
        assertNotNull("no \"" + text + "\" on " + Host.texts(decor(a)), t);
        return t;
    }

}
