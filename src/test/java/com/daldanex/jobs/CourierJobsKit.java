package com.daldanex.jobs;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.daldanex.Host;
import com.daldanex.MainActivity;
import com.daldanex.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubserver.main.Accounts;

/** Orders that customers place and the courier's steps that the courier job tests share. */
final class CourierJobsKit {
    private CourierJobsKit() {
    }

    /** The customer's side, done through the main server's endpoints as the customer's app would. */
    static Object as(String phone, String api, String... fields) throws Exception {
        Map<String, String> f = new HashMap<>();
        for (int i = 0; i < fields.length; i += 2) {
            f.put(fields[i], fields[i + 1]);
        }
        return Host.main.callAs(phone, api, f);
    }

    static String id(Object reply) {
        return String.valueOf(((Map<?, ?>) reply).get("id"));
    }

    /** Pays the customer's order from a balance the customer has topped up; the order enters the pool. */
    static String paid(String customer, String id) throws Exception {
        Host.main.account(customer).balance += 100000;
        as(customer, "goods_pay_do", "orderid", id, "payment", "1", "balance", "ON");
        return id;
    }

    /** An errand from the city hall to the Yintai mall, paid. */
    static String errand(String customer, String receiverPhone) throws Exception {
        return paid(customer, id(as(customer, "goods_order_create", "sender_realname", "王寄", "sender_telephone", customer,
                "sender_address", "椒江区市府大道350号", "sender_lat", "28.6619", "sender_lng", "121.4275",
                "receiver_realname", "李收", "receiver_telephone", receiverPhone, "receiver_address", "椒江区开发大道299号",
                "receiver_lat", "28.6701", "receiver_lng", "121.4461", "item_name", "文件", "item_weight", "1",
                "insure_value", "20000", "sendway_id", "1")));
    }

    /** A buy-for-me order delivered to the customer, paid. */
    static String buyOrder(String customer) throws Exception {
        return paid(customer, id(as(customer, "goods_buy_order_create", "item_name", "感冒药", "receiver_realname", "张买",
                "receiver_telephone", customer, "receiver_address", "椒江区人民路88号", "receiver_lat", "28.6810",
                "receiver_lng", "121.4405", "sender_address", "台州中心医院", "sender_lat", "28.6532", "sender_lng", "121.4493")));
    }

    /** A queue order for a restaurant, an hour from now, paid. */
    static String queueOrder(String customer) throws Exception {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long now = System.currentTimeMillis();
        return paid(customer, id(as(customer, "goods_helpdo_paidui_order_create", "st_id", "2",
                "start_time", f.format(new Date(now + 3600000)), "end_time", f.format(new Date(now + 7200000)),
                "receiver_realname", "赵排", "receiver_telephone", customer, "receiver_address", "椒江万达广场",
                "receiver_lat", "28.6655", "receiver_lng", "121.4392")));
    }

    /** An express (11), driver (12) or cleaning (13) order; these go to the pool unpaid. */
    static String helpOrder(String customer, int kind) throws Exception {
        String api = kind == 11 ? "goods_helpdo_express_create" : kind == 12 ? "goods_helpdo_driver_create"
                : "goods_helpdo_homemaking_create";
        return id(as(customer, api, "item_name", kind == 12 ? "送我回家" : "请上门", "ec_id", "1", "h_id", "1",
                "sender_realname", "钱寄", "sender_telephone", customer, "sender_address", "椒江客运总站",
                "sender_lat", "28.6780", "sender_lng", "121.4195", "receiver_realname", "孙客", "receiver_telephone", customer,
                "receiver_address", "台州学院椒江校区", "receiver_lat", "28.6583", "receiver_lng", "121.4157"));
    }

    /** A courier account, on duty or resting, with a member level above the ordinary one when `level` says so. */
    static Accounts.Account courier(String phone, boolean onDuty, int level) {
        Accounts.Account a = Host.main.makeCourier(phone);
        a.shippingStatus = onDuty ? 0 : 1;
        a.level = level;
        return a;
    }

    /** The courier grabs the order (as from the pool). */
    static void grab(String courier, String id) throws Exception {
        as(courier, "goods_shipper_accept", "orderid", id);
    }

    /** Opens the to-do tab and waits until its list shows the orders. */
    static ListView todo(MainActivity main) {
        main.findViewById(R.id.btn_not_completed_order).performClick();
        Host.run(1500);
        return loaded(main, "NotCompletedOrderFragment");
    }

    /** The fragment's order list once its pull-to-refresh has finished. */
    static ListView loaded(MainActivity main, String fragment) {
        View shown = main.getFragmentManager().findFragmentByTag(fragment).getView();
        PtrFrameLayout ptr = shown.findViewById(R.id.ptr_load_more_frame_layout);
        assertTrue("list refreshed", Host.waitFor(() -> {
            Host.run(50);
            return !ptr.isRefreshing();
        }));
        Host.run(500);
        return shown.findViewById(R.id.lv_order_list);
    }

    /** The row of the list that shows the order with this id (rows are Order or ReceiveOrder beans), scrolled to. */
    static View row(ListView list, String id) {
        Host.waitFor(() -> position(list, id) >= 0);
        int position = position(list, id);
        assertTrue("order " + id + " listed among " + list.getCount() + ": " + Host.texts(list), position >= 0);
        list.setSelection(position);
        // Laid out again before a tap, as the list is by the time a user can see the row.
        Host.waitFor(() -> {
            Host.run(50);
            return !list.isLayoutRequested() && position(list, id) == position
                    && list.getFirstVisiblePosition() <= position && position <= list.getLastVisiblePosition();
        });
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static int position(ListView list, String id) {
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof com.daldanex.bean.Order && id.equals(((com.daldanex.bean.Order) item).id)
                    || item instanceof com.daldanex.bean.ReceiveOrder
                    && id.equals(((com.daldanex.bean.ReceiveOrder) item).getOrder_id())) {
                return i;
            }
        }
        return -1;
    }

    /** Presses the row's visible button with this label, once the row shows it. */
    static void press(View row, String label) {
        Host.waitFor(() -> button(row, label) != null);
        TextView button = button(row, label);
        if (button == null) {
            throw new AssertionError("no button " + label + " in " + Host.texts(row));
        }
        button.performClick();
        Host.run(300);
    }

    private static TextView button(View row, String label) {
        for (int b : new int[]{R.id.btn_first, R.id.btn_second, R.id.btn_third, R.id.btn_fourth}) {
            TextView button = row.findViewById(b);
            if (button != null && button.getVisibility() == View.VISIBLE && label.equals(button.getText().toString())) {
                return button;
            }
        }
        return null;
    }

    /** The dialog shown last, waited for until it shows and holds the given text (failing if it never does). */
    static Dialog dialog(String holding) {
        assertTrue("dialog showing " + holding, Host.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && shown(d.getWindow().getDecorView()).contains(holding);
        }));
        return ShadowDialog.getLatestDialog();
    }

    static void tap(Dialog d, int button) {
        d.findViewById(button).performClick();
        Host.run(500);
    }

    /** Submits a screen and waits until it closes with its result, then hands that result back as the system does. */
    static void submitAndReturn(Activity screen, int button, Activity caller) {
        screen.findViewById(button).performClick();
        assertTrue(screen.getClass().getSimpleName() + " closes; toast " + Host.toast(), Host.waitFor(screen::isFinishing));
        shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        Host.run(1500);
    }

    /** The last request the app made for a result to another app's screen with this action. */
    static Intent startedForResult(Activity any, String action) {
        Intent found = null;
        ShadowActivity.IntentForResult started;
        while ((started = shadowOf(any).getNextStartedActivityForResult()) != null) {
            Intent i = started.intent;
            if (action.equals(i.getAction())) {
                found = i;
            }
        }
        assertNotNull("started for a result: " + action, found);
        return found;
    }

    static String shown(View root) {
        return String.join("\n", Host.texts(root));
    }

    static String shown(Activity screen) {
        return shown(screen.getWindow().getDecorView());
    }
}
