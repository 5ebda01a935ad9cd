/*
 * Opens the order list, the BangBan order list, search, detail, fee, trace and courier map screens
 * and checks what they show for orders built on the stub servers. Each test logs in with its own
 * phone number, sets up orders through PayJobsSupport or CourierJobsKit, or calls server URLs
 * directly, then walks the screens with clicks. Because the app loads data asynchronously,
 * Host.waitFor polls for the expected state before every assertion. The views' texts are collected
 * with Host.texts(decor(...)) and checked by content or by their position next to a label.
 */
package com.daldanex.jobs;

import static com.daldanex.Host.decor;
import static com.daldanex.Host.rows;
import static com.daldanex.jobs.PayJobsSupport.inDialog;
import static com.daldanex.jobs.PayJobsSupport.waitText;
import static com.daldanex.Host.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.Marker;
import com.daldanex.Host;
import com.daldanex.MainActivity;
import com.daldanex.R;
import com.daldanex.ui.activity.me.MyBangBanOrderActivity;
import com.daldanex.ui.activity.me.MyBangBanOrderDetailActivity;
import com.daldanex.ui.activity.me.MyLookupShipperPositionActivity;
import com.daldanex.ui.activity.me.MyOrderActivity;
import com.daldanex.ui.activity.me.MyOrderDetailActivity;
import com.daldanex.ui.activity.me.MyOrderEntranceActivity;
import com.daldanex.ui.activity.me.MyOrderFeeDetailActivity;
import com.daldanex.ui.activity.me.MyOrderSearchActivity;
import com.daldanex.ui.activity.order.OrderTraceActivity;
import com.daldanex.utils.Constant;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import stubserver.main.Orders;

/** Browsing, searching and following my orders. */
@RunWith(RobolectricTestRunner.class)
public class FollowOrderJobsTest {

    /**
     * Starts the shared servers once; the tests rely only on their own accounts and orders, never
     * on test order.
     */
    @BeforeClass
    public static void servers() {
        Host.start();
    }

    /** Eleven orders come in two pages; after scrolling, the status filter starts again and keeps the paid one. */
    @Test
    public void browseFilterAndPage() {
        String phone = "13815000101";
        MainActivity main = Host.login(phone);
        Host.main.account(phone).balance = 2000;
        String paid = null;
        // Places eleven errands and pays only the third, so exactly one order differs in status.
        for (int i = 1; i <= 11; i++) {
            String id = PayJobsSupport.placeErrand(main, phone, "货物" + i);
            if (i == 3) {
                PayJobsSupport.payFromBalance(main, phone, paid = id);
            }
        }
        MyOrderActivity list = PayJobsSupport.orderList(main);
        ListView lv = list.findViewById(R.id.lv_order_list);
        // The first page holds ten of the eleven orders.
        assertEquals(10, rows(lv));
        // Scrolling to the end requests the next page, which brings the count to 11.
        PayJobsSupport.scrollToEnd(lv);
        Host.waitFor(() -> rows(lv) == 11);
        assertEquals(11, rows(lv));

        list.findViewById(R.id.dropdownBtnOrderStatus).performClick();
        // Choosing 待应答 reloads the list from its first page with the filter applied, leaving only
        // the paid order.
        withText(list.findViewById(R.id.dropdownLVOrderStatus), "待应答").performClick();
        Host.waitFor(() -> rows(lv) == 1);
        assertEquals(1, rows(lv));
        List<String> shown = Host.texts(decor(list));
        assertTrue(shown.toString(), shown.contains("运单号: " + paid));
        // The paid order's row shows a waiting message that begins with 正在等待 and ends with 人应答.
        assertTrue(shown.stream().anyMatch(t -> t.startsWith("正在等待") && t.endsWith("人应答")));
    }

    /**
     * For BangBan orders: a driver order being served shows in its list, detail and trace tab; an
     * express order's row shows what is sent; both details show an immediate booking as 立即.
     */
    @Test
    public void bangBanOrder() {
        String phone = "13815000110", courier = "13815000111";
        PayJobsSupport.courier(courier);
        MainActivity main = Host.login(phone);
        // Creates an express order and then a driver order through their server URLs; the driver
        // order is created second.
        PayJobsSupport.call(main, phone, Constant.URL.GOODS_HELPDO_EXPRESS_CREATE, "sender_lat", 28.6701, "sender_lng",
                121.4461, "sender_realname", "李四", "sender_telephone", phone, "sender_address", "椒江区开发大道299号",
                "item_name", "一箱书", "ec_id", "0");
        String id = (String) PayJobsSupport.call(main, phone, Constant.URL.GOODS_HELPDO_DRIVER_CREATE,
                "receiver_lat", 28.6701, "receiver_lng", 121.4461, "receiver_realname", "李四", "receiver_telephone", phone,
                "receiver_address", "椒江区开发大道299号", "item_name", "回家", "booking_time", "0000-00-00 00:00:00").get("id");
        // The courier accepts the driver order at a nearby position, which puts it in the
        // being-served state the list shows.
        PayJobsSupport.call(main, courier, Constant.URL.GOODS_SHIPPER_ACCEPT, "orderid", id, "lat", 28.6630, "lng", 121.4290);
        main.findViewById(R.id.iv_me).performClick();
        main.findViewById(R.id.btn_my_order).performClick();
        Host.nextOf(MyOrderEntranceActivity.class).findViewById(R.id.fl_bangban_order).performClick();
        MyBangBanOrderActivity list = Host.nextOf(MyBangBanOrderActivity.class);
        waitText(list, "订单号: " + id);
        waitText(list, "一箱书");
        List<String> row = Host.texts(decor(list));
        // The row's texts include the accepted state, the driver order's item and the courier's
        // progress line, where the courier's phone appears both as the name and in brackets.
        assertTrue(row.toString(), row.containsAll(List.of("己接单", "回家", courier + "(" + courier + ")正在飞奔途中")));

        ListView lv = list.findViewById(R.id.lv_order_list);
        // Position 1 is the driver order's row and position 2 below is the express order's row, as
        // the details they open show.
        lv.performItemClick(lv.getChildAt(1), 1, 0);
        MyBangBanOrderDetailActivity detail = Host.nextOf(MyBangBanOrderDetailActivity.class);
        waitText(detail, "代驾员己接单");
        List<String> shown = Host.texts(decor(detail));
        assertTrue(shown.toString(), shown.containsAll(List.of(id, "回家", "椒江区开发大道299号", courier)));
        // The booking time is read as the text that follows the 预约时间 label; the booking time given
        // at creation is shown as 立即.
        assertEquals("an immediate driver order's booking time", "立即", shown.get(shown.indexOf("预约时间") + 1));
        // the immediate express order's detail too
        lv.performItemClick(lv.getChildAt(2), 2, 0);
        // Host.nextOf returns the screen started by the latest click, so the express detail is a
        // new screen, separate from the driver detail.
        MyBangBanOrderDetailActivity express = Host.nextOf(MyBangBanOrderDetailActivity.class);
        waitText(express, "一箱书");
        List<String> seen = Host.texts(decor(express));
        assertEquals("an immediate express order's booking time", "立即", seen.get(seen.indexOf("预约时间") + 1));
        // Cancelled on its detail, the refreshed footer shows 再次下单
        waitText(express, "取消订单").performClick();
        inDialog(R.id.btn_ok).performClick();
        assertEquals("取消订单成功", Host.toast("取消订单成功"));
        ViewGroup footer = express.findViewById(R.id.operation_dialog);
        // The footer stacks its layers, and the last child is the one drawn on top; after the
        // refresh that layer's 再次下单 button must be shown.
        assertTrue("the footer's top layer shows 再次下单", Host.waitFor(
                () -> footer.getChildAt(footer.getChildCount() - 1).findViewById(R.id.btn_place_order).isShown()));
    }

    /** The title's search finds the order by its goods as the name is typed and opens its detail. */
    @Test
    public void searchOrders() {
        String phone = "13815000102";
        MainActivity main = Host.login(phone);
        PayJobsSupport.placeErrand(main, phone, "蛋糕");
        String umbrella = PayJobsSupport.placeErrand(main, phone, "雨伞");
        MyOrderActivity list = PayJobsSupport.orderList(main);
        list.findViewById(R.id.iv_title_right).performClick();
        MyOrderSearchActivity search = Host.nextOf(MyOrderSearchActivity.class);
        ((TextView) search.findViewById(R.id.et_search)).setText("雨伞");
        ListView results = search.findViewById(R.id.pull_refresh_list);
        // The search runs as the text changes and answers asynchronously, so the test waits until
        // it has one result: 雨伞 matches only the second order.
        Host.waitFor(() -> results.getAdapter().getCount() == 1);
        assertEquals(1, results.getAdapter().getCount());
        assertTrue(Host.texts(decor(search)).toString().contains("运单号: " + umbrella));

        results.performItemClick(results.getChildAt(0), 0, 0);
        MyOrderDetailActivity detail = Host.nextOf(MyOrderDetailActivity.class);
        assertEquals(umbrella, detail.getIntent().getStringExtra("id"));
        Host.waitFor(() -> withText(decor(detail), "雨伞") != null);
        // Opening a result starts the detail with the order's id and finishes the search screen.
        assertTrue(search.isFinishing());
    }

    /**
     * The detail of an order on its way shows its state and courier, and no buying place for an errand;
     * "联系揽货人" dials the courier.
     */
    @Test
    public void detailAndCallCourier() {
        String phone = "13815000103", courier = "13815000104";
        MainActivity main = PayJobsSupport.carried(phone, courier, 0, 2);
        MyOrderDetailActivity detail = PayJobsSupport.openFirst(PayJobsSupport.orderList(main));
        List<String> shown = Host.texts(decor(detail));
        assertTrue(shown.toString(), shown.containsAll(List.of("" + PayJobsSupport.lastOrder().id, "待收件", courier, "李四")));
        // The order is an errand, so the detail has no 购买地址 field.
        assertFalse(shown.contains("购买地址"));

        // The permission is granted before the tap, so the tap on the number leads to the
        // ACTION_CALL intent checked below.
        shadowOf(Host.app()).grantPermissions(Manifest.permission.CALL_PHONE);
        waitText(detail, "联系揽货人").performClick();
        TextView number = (TextView) inDialog(R.id.tv_call_phonenum);
        assertEquals(courier, number.getText().toString());
        number.performClick();
        // The call intent is read from the application's record of started activities, not from a
        // screen.
        Intent call = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + courier, call.getData().toString());
    }

    /** An order deleted elsewhere after the list loaded opens to the server's notice, which closes the page. */
    @Test
    public void detailOfGoneOrder() {
        String phone = "13815000112";
        MainActivity main = Host.login(phone);
        String id = PayJobsSupport.placeErrand(main, phone, "文件");
        MyOrderActivity list = PayJobsSupport.orderList(main);
        // The list is already loaded, so its row still shows after the server cancels and then
        // deletes the order.
        PayJobsSupport.call(main, phone, Constant.URL.GOODS_ORDER_CANCEL, "orderid", id, "reason", "");
        PayJobsSupport.call(main, phone, Constant.URL.GOODS_ORDER_DELETE, "orderid", id);
        ListView lv = list.findViewById(R.id.lv_order_list);
        // Opening the stale row makes the detail ask the server for an order that is gone.
        lv.performItemClick(lv.getChildAt(1), 1, 0);
        MyOrderDetailActivity detail = Host.nextOf(MyOrderDetailActivity.class);
        // The server's notice arrives asynchronously, so the test waits for the dialog before
        // reading it.
        Host.waitFor(() -> inDialog(R.id.tv_info) != null);
        assertEquals("订单不存在或已被删除", ((TextView) inDialog(R.id.tv_info)).getText().toString());
        inDialog(R.id.btn_ok).performClick();
        assertTrue(detail.isFinishing());
    }

    /** The progress log of a finished order lists its steps newest first and masks the courier's phone. */
    @Test
    public void progressLog() {
        String phone = "13815000105", courier = "13815000106";
        MainActivity main = PayJobsSupport.carried(phone, courier, 0, 3);
        Orders.Order order = PayJobsSupport.lastOrder();
        PayJobsSupport.call(main, phone, Constant.URL.GOODS_TRADE_CONFIRM, "orderid", "" + order.id);
        MyOrderDetailActivity detail = PayJobsSupport.openFirst(PayJobsSupport.orderList(main));
        waitText(detail, "订单跟踪").performClick();
        OrderTraceActivity trace = Host.nextOf(OrderTraceActivity.class);
        ListView lv = trace.findViewById(R.id.pull_refresh_list);
        // Waits until the trace list has as many rows as the server recorded for this order.
        Host.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == order.traces.size());
        // After the direct confirmation above, the finished order has six recorded steps.
        assertEquals(6, lv.getAdapter().getCount());
        List<String> shown = Host.texts(decor(trace));
        // The courier's phone is masked to its first three and last four digits: 13815000106
        // becomes 138****0106.
        assertTrue(shown.toString(), shown.containsAll(List.of("揽货人:" + courier + "(138****0106)", "已完成")));
        // Two texts after 已完成 is the newest step's message, the receiver's confirmation, which
        // shows that newest steps come first.
        assertTrue(shown.get(shown.indexOf("已完成") + 2).startsWith(phone + " 已确认签收。感谢使用"));
    }

    /** The courier's marker follows the position the courier's app reports. */
    @Test
    public void trackCourier() {
        String phone = "13815000107", courier = "13815000108";
        MainActivity main = PayJobsSupport.carried(phone, courier, 0, 2);
        MyOrderActivity list = PayJobsSupport.orderList(main);
        // the row's third button, which reads "查看…人位置" once the courier has the order
        Host.waitFor(() -> list.findViewById(R.id.btn_third) != null
                && ((TextView) list.findViewById(R.id.btn_third)).getText().toString().endsWith("人位置"));
        // The third button's label includes the courier's role, so the wait above matches only its
        // 人位置 ending before the tap.
        list.findViewById(R.id.btn_third).performClick();
        MyLookupShipperPositionActivity map = Host.nextOf(MyLookupShipperPositionActivity.class);
        // The map screen keeps the marker in a private field, read by reflection once the first
        // position arrives.
        Host.waitFor(() -> ReflectionHelpers.getField(map, "ShipperMarker") != null);
        Marker marker = ReflectionHelpers.getField(map, "ShipperMarker");
        // The first position is the courier's, at longitude 121.4350.
        assertEquals(121.4350, marker.getPosition().longitude, 1e-6);

        // The courier's app reports a new position through the server; the map picks it up
        // asynchronously.
        PayJobsSupport.call(main, courier, Constant.URL.GOODS_SHIPPER_POSITION, "lat", 28.6660, "lng", 121.4400);
        // Polls until the marker reaches 121.4400 within 1e-4, then checks both coordinates.
        Host.waitFor(() -> Math.abs(marker.getPosition().longitude - 121.4400) < 1e-4);
        assertEquals(28.6660, marker.getPosition().latitude, 1e-4);
        assertEquals(121.4400, marker.getPosition().longitude, 1e-4);
    }

    /** The fee breakdown lists the server's costs of an order with a tip. */
    @Test
    public void feeBreakdown() {
        String phone = "13815000109";
        MainActivity main = Host.login(phone);
        // The extra 300 is the tip, shown below as 3.00元.
        PayJobsSupport.placeErrand(main, phone, "文件", 300);
        MyOrderDetailActivity detail = PayJobsSupport.openFirst(PayJobsSupport.orderList(main));
        detail.findViewById(R.id.ll_order_fee).performClick();
        MyOrderFeeDetailActivity fee = Host.nextOf(MyOrderFeeDetailActivity.class);
        waitText(fee, "感谢费");
        List<String> shown = Host.texts(decor(fee));
        // The base fee of 10.00 and the tip of 3.00 add up to the 13.00 total.
        assertTrue(shown.toString(), shown.containsAll(List.of("13.00", "基础运费", "10.00元", "感谢费", "3.00元")));
    }

    /** For a courier: a queue order being queued shows its whole queue period in the BangBan list. */
    @Test
    public void queuePeriodInBangBanList() throws Exception {
        String phone = "13815000120", courier = "13815000121";
        PayJobsSupport.courier(courier);
        // Builds a queue order for the customer, and the courier grabs it before logging in.
        String id = CourierJobsKit.queueOrder(phone);
        CourierJobsKit.grab(courier, id);
        MainActivity main = Host.login(courier);
        // Pickup is reported through the server directly, with an empty estimate.
        PayJobsSupport.call(main, courier, Constant.URL.GOODS_SHIPPER_PICKUP, "orderid", id, "lat", 28.6655,
                "lng", 121.4392, "estimate", "");
        Orders.Order o = Host.main.order(id);
        // After pickup the order is at status 4, the queuing state the list is expected to show.
        assertEquals(4, o.stat);
        main.findViewById(R.id.iv_me).performClick();
        main.findViewById(R.id.btn_my_order).performClick();
        Host.nextOf(MyOrderEntranceActivity.class).findViewById(R.id.fl_bangban_order).performClick();
        MyBangBanOrderActivity list = Host.nextOf(MyBangBanOrderActivity.class);
        waitText(list, "订单号: " + id);
        List<String> shown = Host.texts(decor(list));
        // For timestamps shaped like yyyy-MM-dd HH:mm:ss, the period keeps the start's date with
        // hour and minute, and only the end's hour and minute.
        String period = "排队时间:" + o.queueStart.substring(0, 16) + "-" + o.queueEnd.substring(11, 16);
        assertTrue(period + " in " + shown, shown.contains(period));
    }

    /** Opening the role filter while the closed status filter still fades out leaves only the role panel shown. */
    @Test
    public void filterPanelsNeverShowTogether() {
        MyOrderActivity list = PayJobsSupport.orderList(Host.login("13815000171"));
        View status = list.findViewById(R.id.dropdownLVOrderStatus), role = list.findViewById(R.id.dropdownLVOrderRole);
        list.findViewById(R.id.dropdownBtnOrderStatus).performClick();
        assertEquals(View.VISIBLE, status.getVisibility());
        // Tapping the mask closes the status panel with a fade-out.
        list.findViewById(R.id.mask).performClick();
        // nothing is drawn here, so the mask's fade-out has not ended when the next button is tapped
        list.findViewById(R.id.dropdownBtnOrderRole).performClick();
        assertEquals(View.VISIBLE, role.getVisibility());
        // The status panel is GONE even though its fade-out never finished, so the role button
        // must hide it itself.
        assertEquals(View.GONE, status.getVisibility());
    }
}
