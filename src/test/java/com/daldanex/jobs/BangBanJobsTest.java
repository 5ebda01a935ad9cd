/*
 * Drives the app's BangBan tab under Robolectric, one test per service a customer can order,
 * against the stub server whose stored orders the tests read back. Each test logs a fresh phone
 * number in through bangBan, opens a recommended service by its position in the row, fills the
 * form, and submits it. It then compares the server's last order for that phone, field by field,
 * with what the screens showed. Every request goes to the same position order the row lists: 0
 * queue, 1 express, 2 driver, 3 child pickup, 4 home service.
 */
package com.daldanex.jobs;

import static com.daldanex.Host.type;
import static com.daldanex.Host.text;
import static com.daldanex.jobs.PlaceOrderSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.daldanex.Host;
import com.daldanex.MainActivity;
import com.daldanex.R;
import com.daldanex.ui.activity.me.MyBangBanOrderDetailActivity;
import com.daldanex.ui.activity.order.AllCityAddressDetailActivity;
import com.daldanex.ui.activity.order.LookForDriverActivity;
import com.daldanex.ui.activity.order.LookForExpressActivity;
import com.daldanex.ui.activity.order.LookForServiceActivity;
import com.daldanex.ui.activity.order.OrderPayActivity;
import com.daldanex.ui.activity.order.PaiDuiActivity;
import com.daldanex.ui.activity.order.PaiDuiOrderFeeActivity;
import com.daldanex.ui.activity.order.PlaceDriverOrderResultActivity;
import com.daldanex.ui.activity.order.PlaceExpressOrderResultActivity;
import com.daldanex.ui.activity.order.PlaceHomeServiceOrderResultActivity;
import com.daldanex.ui.activity.order.PlacePaiDuiOrderActivity;
import com.daldanex.ui.activity.order.PlaceOrderAddressDetailActivity;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import stubserver.main.Orders;

/** The BangBan services a customer asks for. */
@RunWith(RobolectricTestRunner.class)
public class BangBanJobsTest {

    /** Logs a customer in and opens the BangBan tab; returns the recommended services' row. */
    private static RecyclerView bangBan(String phone) {
        // Each test passes its own phone number, so lastOrder on that number only sees the orders
        // this test placed.
        MainActivity main = login(phone, false);
        main.findViewById(R.id.btn_bang_ban).performClick();
        // Waits until the recommended row exists and holds items, because callers index into it
        // right away and an empty adapter would make item and open fail.
        Host.waitFor(() -> main.findViewById(R.id.rv_recommend_bangban) != null
                && ((RecyclerView) main.findViewById(R.id.rv_recommend_bangban)).getAdapter().getItemCount() > 0);
        return main.findViewById(R.id.rv_recommend_bangban);
    }

    /** The texts of the row's item at pos, scrolled into view. */
    private static List<String> item(RecyclerView row, int pos) {
        // Flattens every text view of the item into one list, so one item can add more than one
        // entry.
        return Host.texts(JobKit.item(row, pos));
    }

    /**
     * Clicks the item view JobKit.item returns for that position, the same view item reads its
     * texts from.
     */
    private static void open(RecyclerView row, int pos) {
        JobKit.item(row, pos).performClick();
    }

    /** Picks day 1 at 10:00 in a booking-time dialog; returns the time it shows. */
    private static String bookTomorrowAtTen(Activity a, int row, int shown) {
        // The row's click opens the date and time dialog, which dialog() then returns.
        a.findViewById(row).performClick();
        Dialog d = dialog();
        ((WheelView) d.findViewById(R.id.w_date_day)).setCurrentItem(1, true);
        ((WheelView) d.findViewById(R.id.w_date_hour)).setCurrentItem(10, true);
        // Confirming writes the picked time into the shown field. The text is read back from that
        // field, not from the wheels, so callers can compare it with what the server stored.
        d.findViewById(R.id.btn_confirm).performClick();
        String time = text(a, shown);
        // Hour wheel index 10 must give 10:00. The date part varies with the day the test runs, so
        // only the ending is checked.
        assertTrue(time, time.endsWith(" 10:00"));
        return time;
    }

    /** The services the server offers; the child pickup it lists has no screen. */
    @Test
    public void browseServices() {
        RecyclerView row = bangBan("13814000011");
        List<String> shown = new ArrayList<>();
        // Walks every adapter position instead of only the visible children, so items scrolled off
        // screen are also counted.
        for (int i = 0; i < row.getAdapter().getItemCount(); i++) {
            shown.addAll(item(row, i));
        }
        // Fixes both the set and the order of the services; the positions every other test opens
        // rely on this order.
        assertEquals("[排队, 快递, 代驾, 接孩子, 家政]", shown.toString());
        // The common row lives in the same activity as the recommended row, so it is found through
        // the row's context.
        RecyclerView common = ((Activity) row.getContext()).findViewById(R.id.rv_common_bangban);
        assertEquals("[代取钥匙]", Host.texts(common).toString());
        open(row, 3);
        // Gives any activity start that the click queued time to happen before checking that none
        // was started.
        Host.run(500);
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
    }

    /** A queue at a restaurant tomorrow or later, 11:00 to 13:00, priced by the server. */
    @Test
    public void placeQueueOrder() {
        open(bangBan("13814000012"), 0);
        RecyclerView services = Host.nextOf(PaiDuiActivity.class).findViewById(R.id.rv_paidui_category);
        // The category list fills in asynchronously. Position 1 is opened next, so at least two
        // items must be present first.
        Host.waitFor(() -> services.getAdapter().getItemCount() > 1);
        open(services, 1);
        PlacePaiDuiOrderActivity q = Host.nextOf(PlacePaiDuiOrderActivity.class);
        assertEquals("餐厅排队", text(q, R.id.tv_title_center));
        // Searches for the first text and picks the result with the second, which fills in the
        // address that later appears in receiverAddress.
        search(q.findViewById(R.id.et_destination), "人民", "人民公园");
        q.findViewById(R.id.tv_paidui_time).performClick();
        Dialog d = dialog();
        ((WheelView) d.findViewById(R.id.w_date_day)).setCurrentItem(2, true);
        ((WheelView) d.findViewById(R.id.w_date_hour)).setCurrentItem(11, true);
        ((WheelView) d.findViewById(R.id.w_date_minute)).setCurrentItem(1, true);
        // Day index 2 with hour 11 and minute index 1 gives a two-hour window, checked below only
        // by its ending because the date depends on today.
        d.findViewById(R.id.btn_confirm).performClick();
        String period = text(q, R.id.tv_paidui_time);
        assertTrue(period, period.endsWith(" 11:00-13:00"));
        shows(q, R.id.tv_order_fee, "¥40.00"); // two day hours at 20 yuan
        q.findViewById(R.id.ll_price_clickable).performClick();
        Activity fee = Host.nextOf(PaiDuiOrderFeeActivity.class);
        // The fee page's total and time fields are joined with a space so both are checked in one
        // comparison.
        assertEquals("40.00 120-130", text(fee, R.id.tv_total_fee) + " " + text(fee, R.id.tv_time));
        type(q, R.id.et_contact_name, "孙排");
        type(q, R.id.et_remark, "四人桌");
        q.findViewById(R.id.btn_submit).performClick();
        OrderPayActivity pay = Host.nextOf(OrderPayActivity.class);
        Orders.Order o = lastOrder("13814000012");
        // The pay page loads its amount after it opens, so the test waits for ¥40.00 instead of
        // reading it at once.
        assertTrue(Host.waitFor(() -> Host.texts(pay.getWindow().getDecorView()).contains("¥40.00")));
        // Takes the first 11 characters of the period. The expected text joins them straight to
        // 11:00:00, so they hold the date and its separator.
        String day = period.substring(0, 11);
        // The amount is stored in cents: ¥40.00 is 4000. queueStart and queueEnd carry seconds
        // that the screen leaves out.
        assertEquals("10 餐厅排队 孙排 13814000012 人民公园\n椒江区人民路88号 四人桌 " + day + "11:00:00 " + day + "13:00:00 4000",
                o.kind + " " + o.serviceType + " " + o.receiverName + " " + o.receiverPhone + " " + o.receiverAddress + " "
                        + o.content + " " + o.queueStart + " " + o.queueEnd + " " + o.amount);
    }

    /** An express pickup at the located address, said by voice, for a company, to a city, booked. */
    @Test
    public void requestExpressPickup() throws Exception {
        open(bangBan("13814000013"), 1);
        LookForExpressActivity ex = Host.nextOf(LookForExpressActivity.class);
        // Clicks again until the company wheel's dialog is up, since a single click does not
        // reliably bring it up.
        until(() -> ex.findViewById(R.id.rl_express_company).performClick(),
                () -> dialog() != null && dialog().findViewById(R.id.wv_express_company) != null);
        Dialog d = dialog();
        ((WheelView) d.findViewById(R.id.wv_express_company)).setCurrentItem(1, true);
        d.findViewById(R.id.btn_confirm).performClick();
        assertEquals("中通快递", text(ex, R.id.tv_express_company));
        ex.findViewById(R.id.ll_receiver_address).performClick();
        AllCityAddressDetailActivity to = Host.nextOf(AllCityAddressDetailActivity.class);
        to.findViewById(R.id.tv_address_city).performClick();
        // Confirms the city dialog with its preselected entry, which becomes the city prefix of
        // the receiver address.
        dialog().findViewById(R.id.btn_confirm).performClick();
        type(to, R.id.et_address_detail, "中山路1号");
        to.findViewById(R.id.btn_confirm).performClick();
        // Returns from the address screen to the express form so the booking and voice steps act
        // on the form again.
        back(ex, to);
        String booking = bookTomorrowAtTen(ex, R.id.rl_booking_time, R.id.tv_booking_time);
        // The recording length of 2 passed here comes back as voiceDuration 2 in the order.
        speak(ex.findViewById(R.id.btn_voice_input), ex.findViewById(R.id.voice_recorder_view), 2);
        ex.findViewById(R.id.btn_submit).performClick();
        Activity done = Host.nextOf(PlaceExpressOrderResultActivity.class);
        Orders.Order o = lastOrder("13814000013");
        assertTrue(Host.texts(done.getWindow().getDecorView()).contains("恭喜您！订单" + o.id + "下单成功，安心等待快递员接单吧！"));
        // The sender address is the located one, while the receiver address joins the confirmed
        // city and the typed detail.
        assertEquals("11 2 13814000013 市府大道400号 台州市椒江区 中山路1号 中通快递 2", o.kind + " " + o.stat + " " + o.senderPhone + " "
                + o.senderAddress + " " + o.receiverAddress + " " + o.expressCompany + " " + o.voiceDuration);
        assertEquals(booking, o.booking);
        done.findViewById(R.id.btn_check_detail).performClick();
        // The detail screen is identified through the started intent, with the order id as a
        // string extra, not by opening the activity.
        Intent detail = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(MyBangBanOrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("" + o.id, detail.getStringExtra("id"));
    }

    /** A driver to a destination typed in, from the located address, booked. */
    @Test
    public void bookDriver() {
        open(bangBan("13814000014"), 2);
        LookForDriverActivity dr = Host.nextOf(LookForDriverActivity.class);
        // Gives the screen time to fill in the located address used as the order's address.
        Host.run(500);
        type(dr, R.id.et_destination, "黄岩区政府");
        String booking = bookTomorrowAtTen(dr, R.id.rl_booking_time, R.id.tv_booking_time);
        dr.findViewById(R.id.btn_submit).performClick();
        Activity done = Host.nextOf(PlaceDriverOrderResultActivity.class);
        Orders.Order o = lastOrder("13814000014");
        assertTrue(Host.texts(done.getWindow().getDecorView()).contains("恭喜您！订单" + o.id + "下单成功，安心等待代驾员接单吧！"));
        assertEquals("12 13814000014 市府大道400号 黄岩区政府", o.kind + " " + o.receiverPhone + " " + o.receiverAddress + " " + o.itemName);
        assertEquals(booking, o.booking);
    }

    /** Home cleaning; the located address has no name, which the form refuses, so one is picked. */
    @Test
    public void bookHomeCleaning() {
        open(bangBan("13814000015"), 4);
        LookForServiceActivity sv = Host.nextOf(LookForServiceActivity.class);
        Host.run(500);
        // The time is free text here; it is stored as the order's itemName, as the final assertion
        // shows.
        type(sv, R.id.et_date_time, "明天上午");
        sv.findViewById(R.id.btn_submit).performClick();
        // Submitting with the nameless located address must fail with this toast before any order
        // exists.
        assertEquals("请输入姓名", Host.toast("请输入姓名"));
        sv.findViewById(R.id.oaiv_receiver).performClick();
        PlaceOrderAddressDetailActivity addr = Host.nextOf(PlaceOrderAddressDetailActivity.class);
        Host.run(500);
        assertEquals("姓名(必填)", ((android.widget.TextView) addr.findViewById(R.id.cet_name)).getHint().toString());
        search(addr.findViewById(R.id.et_address_input), "医院", "台州中心医院");
        type(addr, R.id.cet_name, "周家");
        type(addr, R.id.cet_phone, "13814000097");
        addr.findViewById(R.id.btn_confirm).performClick();
        // Keeps the current service-type dialog object so a later replacement can be detected by
        // reference.
        Object offered = ReflectionHelpers.getField(sv, "mHomeServiceDialog");
        back(sv, addr);
        // the types offered at the new address come back (the same list) and the first is chosen again
        assertTrue(Host.waitFor(() -> ReflectionHelpers.getField(sv, "mHomeServiceDialog") != offered));
        shows(sv, R.id.tv_service_type, "日常保洁");
        sv.findViewById(R.id.rl_service_type).performClick();
        Dialog d = dialog();
        ((WheelView) d.findViewById(R.id.wv_home_service)).setCurrentItem(2, true);
        d.findViewById(R.id.btn_confirm).performClick();
        sv.findViewById(R.id.btn_submit).performClick();
        Activity done = Host.nextOf(PlaceHomeServiceOrderResultActivity.class);
        Orders.Order o = lastOrder("13814000015");
        assertTrue(Host.texts(done.getWindow().getDecorView()).contains("恭喜您！订单" + o.id + "下单成功，安心等待家政员接单吧！"));
        assertEquals("13 擦玻璃 周家 13814000097 台州中心医院| 明天上午", o.kind + " " + o.serviceType + " " + o.receiverName + " "
                + o.receiverPhone + " " + o.receiverAddress + " " + o.itemName);
    }

    /** The queue time chosen before the address: picking the address then prices the order, which is sent. */
    @Test
    public void queueTimeBeforeAddress() {
        open(bangBan("13814000016"), 0);
        RecyclerView services = Host.nextOf(PaiDuiActivity.class).findViewById(R.id.rv_paidui_category);
        Host.waitFor(() -> services.getAdapter().getItemCount() > 1);
        open(services, 1);
        PlacePaiDuiOrderActivity q = Host.nextOf(PlacePaiDuiOrderActivity.class);
        // The time is picked before any address exists, the reverse of placeQueueOrder.
        q.findViewById(R.id.tv_paidui_time).performClick();
        Dialog d = dialog();
        ((WheelView) d.findViewById(R.id.w_date_day)).setCurrentItem(2, true);
        ((WheelView) d.findViewById(R.id.w_date_hour)).setCurrentItem(11, true);
        ((WheelView) d.findViewById(R.id.w_date_minute)).setCurrentItem(1, true);
        d.findViewById(R.id.btn_confirm).performClick();
        search(q.findViewById(R.id.et_destination), "人民", "人民公园");
        // The fee appears only once the address is picked after the time, showing the price is
        // worked out whenever both are set.
        shows(q, R.id.tv_order_fee, "¥40.00");
        type(q, R.id.et_contact_name, "孙排");
        type(q, R.id.et_remark, "四人桌");
        assertTrue(q.findViewById(R.id.btn_submit).isEnabled());
        q.findViewById(R.id.btn_submit).performClick();
        Host.nextOf(OrderPayActivity.class);
        Orders.Order o = lastOrder("13814000016");
        assertEquals("10 人民公园\n椒江区人民路88号 4000", o.kind + " " + o.receiverAddress + " " + o.amount);
    }

    /** A recommended row's holder used for the fifth item, then for the first, shows the first in the default colour. */
    @Test
    public void recycledRowTitleColour() {
        RecyclerView row = bangBan("13814000071");
        @SuppressWarnings("unchecked")
        RecyclerView.Adapter<RecyclerView.ViewHolder> ad = row.getAdapter();
        // Builds and binds a holder directly on the adapter, bypassing the layout, so the same
        // holder can be bound twice.
        RecyclerView.ViewHolder holder = ad.onCreateViewHolder(row, ad.getItemViewType(4));
        ad.onBindViewHolder(holder, 4);
        TextView title = holder.itemView.findViewById(R.id.bangban_item_title);
        // The fifth item, the home service, is drawn in the grey #BCBCBC.
        assertEquals(Color.parseColor("#BCBCBC"), title.getCurrentTextColor());
        // Rebinding the same holder to position 0 must set the colour again. If a bind only set
        // grey and never reset it, this first item would stay grey.
        ad.onBindViewHolder(holder, 0);
        assertEquals("排队", title.getText().toString());
        assertEquals(Color.parseColor("#333333"), title.getCurrentTextColor());
    }
}
