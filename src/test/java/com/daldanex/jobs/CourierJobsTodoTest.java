package com.daldanex.jobs;

import static com.daldanex.Host.type;
import static com.daldanex.jobs.CourierJobsKit.buyOrder;
import static com.daldanex.jobs.CourierJobsKit.courier;
import static com.daldanex.jobs.CourierJobsKit.dialog;
import static com.daldanex.jobs.CourierJobsKit.errand;
import static com.daldanex.jobs.CourierJobsKit.grab;
import static com.daldanex.jobs.CourierJobsKit.helpOrder;
import static com.daldanex.jobs.CourierJobsKit.press;
import static com.daldanex.jobs.CourierJobsKit.queueOrder;
import static com.daldanex.jobs.CourierJobsKit.row;
import static com.daldanex.jobs.CourierJobsKit.shown;
import static com.daldanex.jobs.CourierJobsKit.submitAndReturn;
import static com.daldanex.jobs.CourierJobsKit.tap;
import static com.daldanex.jobs.CourierJobsKit.todo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ListView;

import com.daldanex.Host;
import com.daldanex.MainActivity;
import com.daldanex.R;
import com.daldanex.ui.activity.me.MyOrderActivity;
import com.daldanex.ui.activity.me.MyOrderEntranceActivity;
import com.daldanex.ui.activity.order.ExpressPickupOrderActivity;
import com.daldanex.ui.activity.order.PaiDuiFinishActivity;
import com.daldanex.ui.activity.order.ShoppingConfirmActivity;
import com.daldanex.ui.activity.order.TakeOrderActivity;
import com.daldanex.view.TextArrawView;

import java.time.LocalDate;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import kankan.wheel.widget.WheelView;

/** The courier's to-do list and what its buttons do to the orders. */
@RunWith(RobolectricTestRunner.class)
public class CourierJobsTodoTest {

    @BeforeClass
    public static void servers() {
        Host.start();
    }

    /**
     * The to-do tab counts and lists the grabbed errand; the courier picks it up, is told a wrong
     * receiver's code is wrong, delivers with the right one, and the customer's order list shows it waiting for
     * confirmation.
     */
    @Test
    public void pickUpAndDeliverAnErrand() throws Exception {
        courier("13816000021", true, 0);
        String id = errand("13816000022", "13816000023");
        grab("13816000021", id);
        MainActivity main = Host.login("13816000021");
        Host.run(1000);
        ListView list = todo(main);
        assertTrue(Host.waitFor(() -> shown(main).contains("待办(1)")));
        assertTrue(shown(row(list, id)).contains("椒江区开发大道299号"));

        press(row(list, id), "确认取件");
        tap(dialog("取件后请立即联系收件人确认地址和时间"), R.id.ll_image_confirm);
        TakeOrderActivity pickup = Host.nextOf(TakeOrderActivity.class);
        assertTrue(shown(pickup).contains("请您按需填写取件备注、上传物品照片."));
        type(pickup, R.id.et_order_content, "已取件，文件完好");
        submitAndReturn(pickup, R.id.btn_submit, main);
        assertEquals("取件成功", Host.toast("取件成功"));
        assertEquals(4, Host.main.order(id).stat);

        press(row(list, id), "确认派件");
        TakeOrderActivity delivery = Host.nextOf(TakeOrderActivity.class);
        String code = Host.main.receiveCode(id);
        type(delivery, R.id.et_confirm_code, code.equals("1234") ? "4321" : "1234");
        delivery.findViewById(R.id.btn_submit).performClick();
        Host.run(1000);
        assertEquals("收件码错误，请向收件人确认", Host.toast("收件码错误，请向收件人确认"));
        assertEquals(4, Host.main.order(id).stat);
        type(delivery, R.id.et_confirm_code, code);
        submitAndReturn(delivery, R.id.btn_submit, main);
        assertEquals("派件成功", Host.toast("派件成功"));
        assertEquals(5, Host.main.order(id).stat);
        assertTrue(Host.waitFor(() -> shown(list).contains("暂时没有订单")));

        MainActivity customer = Host.login("13816000022");
        customer.findViewById(R.id.btn_my_order).performClick();
        Host.nextOf(MyOrderEntranceActivity.class).findViewById(R.id.fl_songmai_order).performClick();
        MyOrderActivity orders = Host.nextOf(MyOrderActivity.class);
        assertTrue("the customer's order waits for confirmation",
                Host.waitFor(() -> shown(orders).contains("运单号: " + id + "\n待确认")));
        assertTrue(shown(orders).contains("确认签收"));
    }

    /** The courier states what the goods cost (after being asked to), then hands them over. */
    @Test
    public void buyAndDeliver() throws Exception {
        courier("13816000024", true, 0);
        String id = buyOrder("13816000025");
        grab("13816000024", id);
        MainActivity main = Host.login("13816000024");
        Host.run(1000);
        ListView list = todo(main);
        press(row(list, id), "确认购物");
        ShoppingConfirmActivity shop = Host.nextOf(ShoppingConfirmActivity.class);
        shop.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入购物金额", Host.toast("请输入购物金额"));
        type(shop, R.id.et_shopping_fee, "25.5");
        submitAndReturn(shop, R.id.btn_submit, main);
        assertEquals(2550, Host.main.order(id).goodsPrice);
        assertEquals(4, Host.main.order(id).stat);

        press(row(list, id), "确认送达");
        tap(dialog("是否当面与下单人确认货物，并索取货物费用?"), R.id.btn_ok);
        Host.run(500);
        assertEquals("确认送达成功", Host.toast("确认送达成功"));
        assertEquals(5, Host.main.order(id).stat);
    }

    /**
     * A queue row shows its service type; the queue is confirmed and finished with the customer's code; an
     * express parcel is taken with it.
     */
    @Test
    public void queueAndExpressOrders() throws Exception {
        courier("13816000026", true, 0);
        String queue = queueOrder("13816000027");
        String express = helpOrder("13816000027", 11);
        grab("13816000026", queue);
        grab("13816000026", express);
        MainActivity main = Host.login("13816000026");
        Host.run(1000);
        ListView list = todo(main);
        assertTrue(Host.waitFor(() -> shown(row(list, queue)).contains("餐厅排队")));

        press(row(list, queue), "确认排队");
        Host.run(500);
        assertEquals("确认排队成功", Host.toast("确认排队成功"));
        assertEquals(4, Host.main.order(queue).stat);
        press(row(list, queue), "完成排队");
        PaiDuiFinishActivity finish = Host.nextOf(PaiDuiFinishActivity.class);
        type(finish, R.id.et_confirm_code, Host.main.receiveCode(queue));
        submitAndReturn(finish, R.id.btn_submit, main);
        assertEquals(5, Host.main.order(queue).stat);

        press(row(list, express), "确认取件");
        ExpressPickupOrderActivity pickup = Host.nextOf(ExpressPickupOrderActivity.class);
        type(pickup, R.id.et_confirm_code, Host.main.receiveCode(express));
        submitAndReturn(pickup, R.id.btn_submit, main);
        assertEquals(5, Host.main.order(express).stat);
    }

    /** A driver picks up and delivers a passenger; a cleaner starts and finishes, each after a reminder. */
    @Test
    public void driverAndCleaningOrders() throws Exception {
        courier("13816000028", true, 0);
        String drive = helpOrder("13816000029", 12);
        String clean = helpOrder("13816000029", 13);
        grab("13816000028", drive);
        grab("13816000028", clean);
        MainActivity main = Host.login("13816000028");
        Host.run(1000);
        ListView list = todo(main);

        press(row(list, drive), "确认接客");
        tap(dialog("请跟乘客确认目的地和金额，并将其安全送达。"), R.id.ll_image_confirm);
        assertEquals("确认接客成功", Host.toast("确认接客成功"));
        assertEquals(4, Host.main.order(drive).stat);
        press(row(list, drive), "确认送达");
        Host.run(500);
        assertEquals("确认送达成功", Host.toast("确认送达成功"));
        assertEquals(5, Host.main.order(drive).stat);

        press(row(list, clean), "确认打扫");
        tap(dialog("请跟客户确认时间和金额，并按其要求完成打扫。"), R.id.ll_image_confirm);
        assertEquals("确认打扫成功", Host.toast("确认打扫成功"));
        press(row(list, clean), "完成打扫");
        Host.run(500);
        assertEquals("确认完成打扫成功", Host.toast("确认完成打扫成功"));
        assertEquals(5, Host.main.order(clean).stat);
    }

    /** A member courier cancels a grabbed order, which goes back to the pool with one free cancel used. */
    @Test
    public void cancelAnAcceptedOrder() throws Exception {
        courier("13816000030", true, 1);
        String id = errand("13816000031", "13816000032");
        grab("13816000030", id);
        MainActivity main = Host.login("13816000030");
        Host.run(1000);
        ListView list = todo(main);
        press(row(list, id), "取消接单");
        tap(dialog("取消接单会影响您的信用，请谨慎操作。"), R.id.btn_ok);
        Host.run(500);
        assertEquals("取消接单成功", Host.toast("取消接单成功"));
        assertEquals("back in the pool", 2, Host.main.order(id).stat);
        assertEquals(0, Host.main.order(id).shipper);
        assertEquals(2, Host.main.account("13816000030").freeCancels);
    }

    /** An ordinary courier is sent to customer service instead, and the order stays grabbed. */
    @Test
    public void ordinaryCourierCannotCancel() throws Exception {
        courier("13816000033", true, 0);
        String id = errand("13816000034", "13816000035");
        grab("13816000033", id);
        MainActivity main = Host.login("13816000033");
        Host.run(1000);
        press(row(todo(main), id), "取消接单");
        assertTrue(shown(dialog("，请联系客服取消订单").getWindow().getDecorView()).contains("联系客服"));
        assertEquals(3, Host.main.order(id).stat);
    }

    /**
     * In the pickup time picker, a late minute picked in a later hour is not kept when the hour goes back
     * to the current one, whose minute list is shorter; confirming picks a time in the current hour.
     */
    @Test
    public void pickupTimeBackToCurrentHour() throws Exception {
        courier("13816000090", true, 0);
        String id = errand("13816000091", "13816000092");
        grab("13816000090", id);
        TakeOrderActivity pickup = pickupScreen("13816000090", id);
        TextArrawView takeDate = pickup.findViewById(R.id.tav_order_take_date);
        String opened = takeDate.getRightText().toString();
        takeDate.performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        WheelView hour = d.findViewById(R.id.w_date_hour);
        hour.setCurrentItem(1, true);
        ((WheelView) d.findViewById(R.id.w_date_minute)).setCurrentItem(59, true);
        hour.setCurrentItem(0, true);
        d.findViewById(R.id.btn_confirm).performClick();
        assertFalse(d.isShowing());
        String picked = takeDate.getRightText().toString();
        assertEquals(picked, opened.substring(0, 13), picked.substring(0, 13));
    }

    /**
     * With a pickup set late on a day a week out and a delivery window of 24.5 days, the delivery time
     * opens in a later month than the picker's days; confirming gives the picked day of the list, in its month.
     */
    @Test
    public void deliveryTimeFromAnotherMonth() throws Exception {
        courier("13816000171", true, 0);
        String id = errand("13816000172", "13816000173");
        grab("13816000171", id);
        // 15 minutes to pick up, then 24.5 days to deliver
        Host.main.order(id).estimateSeconds = 15 * 60 + 24 * 86400 + 12 * 3600;
        TakeOrderActivity pickup = pickupScreen("13816000171", id);
        TextArrawView takeDate = pickup.findViewById(R.id.tav_order_take_date);
        TextArrawView overDate = pickup.findViewById(R.id.tav_order_over_date);
        LocalDate today = LocalDate.parse(takeDate.getRightText().toString().substring(0, 10));
        // pickup at 23:59 a week out
        takeDate.performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        WheelView day = d.findViewById(R.id.w_date_day);
        day.setCurrentItem(6, true);
        ((WheelView) d.findViewById(R.id.w_date_hour)).setCurrentItem(23, true);
        ((WheelView) d.findViewById(R.id.w_date_minute)).setCurrentItem(59, true);
        d.findViewById(R.id.btn_confirm).performClick();
        String preset = overDate.getRightText().toString();
        assertTrue(preset, LocalDate.parse(preset.substring(0, 10)).withDayOfMonth(1).isAfter(today));
        overDate.performClick();
        String listDay = today.plusDays(day.getCurrentItem()).toString();
        d.findViewById(R.id.btn_confirm).performClick();
        assertEquals(listDay, overDate.getRightText().toString().substring(0, 10));
    }

    /** The courier's pickup screen for a grabbed order: 确认取件 on its to-do row, then the reminder confirmed. */
    private static TakeOrderActivity pickupScreen(String courier, String id) {
        MainActivity main = Host.login(courier);
        Host.run(1000);
        press(row(todo(main), id), "确认取件");
        tap(dialog("取件后请立即联系收件人确认地址和时间"), R.id.ll_image_confirm);
        return Host.nextOf(TakeOrderActivity.class);
    }
}
