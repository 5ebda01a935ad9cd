/*
 * Drives the courier app under Robolectric against stub servers and checks both what the screens
 * show and what the server holds. Each test creates its own courier and customers by phone number,
 * places and grabs orders through CourierJobsKit's server calls, then logs in and works the UI.
 * State is read back from Host.main: the account's shippingStatus and location, and the order's
 * stat and shipper. Steps are followed by Host.run or Host.waitFor so the app's requests and UI
 * updates finish before the next assertion.
 */
package com.daldanex.jobs;

import static com.daldanex.jobs.CourierJobsKit.courier;
import static com.daldanex.jobs.CourierJobsKit.dialog;
import static com.daldanex.jobs.CourierJobsKit.errand;
import static com.daldanex.jobs.CourierJobsKit.grab;
import static com.daldanex.jobs.CourierJobsKit.helpOrder;
import static com.daldanex.jobs.CourierJobsKit.queueOrder;
import static com.daldanex.jobs.CourierJobsKit.row;
import static com.daldanex.jobs.CourierJobsKit.shown;
import static com.daldanex.jobs.CourierJobsKit.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.daldanex.Host;
import com.daldanex.MainActivity;
import com.daldanex.R;
import com.daldanex.service.BaiduLocationService;
import com.daldanex.ui.activity.me.MyLookupMapActivity;
import com.daldanex.ui.activity.me.MyOrderDetailActivity;
import com.daldanex.ui.activity.order.NavigationActivity;
import com.daldanex.utils.DateUtils;

import java.util.List;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.main.Accounts;

/** The courier's duty, the order pool, maps, performance and location reports. */
@RunWith(RobolectricTestRunner.class)
public class CourierJobsTest {

    /**
     * Runs once for the class, so every test shares the same servers and their accounts and
     * orders.
     */
    @BeforeClass
    public static void servers() {
        Host.start();
    }

    /** A resting courier goes on duty from the rest panel and rests again with the duty icon. */
    @Test
    public void goOnAndOffDuty() {
        // courier() with onDuty false sets shippingStatus to 1, so the app opens on the rest panel
        // asking the courier to start work.
        Accounts.Account a = courier("13816000001", false, 0);
        MainActivity main = Host.login("13816000001");
        Host.run(500);
        assertTrue(shown(main).contains("开工后才能接单哦"));
        main.findViewById(R.id.btn_start_work).performClick();
        // The wait's result is not asserted here; if the panel never hides, the assertions below
        // fail instead.
        Host.waitFor(() -> main.findViewById(R.id.rsl_startwork).getVisibility() == View.GONE);
        // courier() maps on duty to 0, so this reads the server's copy of the account after the
        // app's request.
        assertEquals("taking orders on the server", 0, a.shippingStatus);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ptr_load_more_frame_layout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.rsl_startwork).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_stop_work).getVisibility());

        main.findViewById(R.id.tv_stop_work).performClick();
        Host.waitFor(() -> main.findViewById(R.id.rsl_startwork).getVisibility() == View.VISIBLE);
        // 1 is the resting value that courier() also uses for off duty.
        assertEquals("resting on the server", 1, a.shippingStatus);
        assertEquals(View.VISIBLE, main.findViewById(R.id.rsl_startwork).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ptr_load_more_frame_layout).getVisibility());
    }

    /** A courier with an unfinished order is kept on duty, and the dialog's button opens the to-do tab. */
    @Test
    public void restingWithUnfinishedOrderIsRefused() throws Exception {
        Accounts.Account a = courier("13816000002", true, 0);
        // Grabbing a paid errand before login leaves this courier one unfinished order, which is
        // what makes the stop-work press get refused.
        grab("13816000002", errand("13816000003", "13816000004"));
        MainActivity main = Host.login("13816000002");
        Host.run(1000);
        main.findViewById(R.id.tv_stop_work).performClick();
        // btn_right on the refusal dialog is the button that switches to the to-do tab, checked by
        // the two assertions after it.
        tap(dialog("你还有未完成的订单,赶快处理吧。"), R.id.btn_right);
        // Still 0: the refusal leaves the courier on duty on the server.
        assertEquals(0, a.shippingStatus);
        assertTrue(main.findViewById(R.id.btn_not_completed_order).isSelected());
        // The tab label counts the single grabbed errand.
        assertTrue(Host.waitFor(() -> shown(main).contains("待办(1)")));
    }

    /**
     * The pool shows a customer's paid errand, the service type of a queue and a cleaning order, and an
     * immediate ride's time as 立即; the confirmation states the frozen credit; grabbing opens the detail as the order's
     * courier with the declared value and the errand's booking time as 立即, the customer's order now has a courier; the
     * detail's map shows the points and navigation plans a route to the pick-up point; the detail's pick-up reminder
     * gives the delivery window.
     */
    @Test
    public void grabFromThePoolAndFindTheWay() throws Exception {
        String id = errand("13816000005", "13816000006");
        // The queue order is paid, while the cleaning and ride orders enter the pool unpaid; all
        // of them are expected in the list.
        String queue = queueOrder("13816000005"), clean = helpOrder("13816000005", 13), ride = helpOrder("13816000005", 12);
        courier("13816000007", true, 0);
        MainActivity main = Host.login("13816000007");
        Host.run(1000);
        ((PtrFrameLayout) main.findViewById(R.id.ptr_load_more_frame_layout)).autoRefresh();
        Host.run(1000);
        // loaded() waits until the refresh started above has stopped before the rows are searched.
        ListView pool = CourierJobsKit.loaded(main, "ReceiveOrderFragment");
        // row() is called inside each poll, so the row is looked up again if the list is rebuilt
        // while waiting.
        assertTrue(Host.waitFor(() -> shown(row(pool, queue)).contains("餐厅排队")));
        assertTrue(Host.waitFor(() -> shown(row(pool, clean)).contains("日常保洁")));
        // texts().contains matches a whole text, so the time must read exactly 立即 and not just
        // include it.
        assertTrue(Host.waitFor(() -> Host.texts(row(pool, ride)).contains("立即")));
        View row = row(pool, id);
        assertTrue(shown(row).contains("椒江区市府大道350号"));
        row.findViewById(R.id.btn_receive_order).performClick();
        // The frozen credit matches the errand's insure_value of 20000 read in cents, that is
        // 200.00.
        tap(dialog("本单冻结信用额度【200.00元】"), R.id.btn_ok);
        MyOrderDetailActivity detail = Host.nextOf(MyOrderDetailActivity.class);
        Host.waitFor(() -> shown(detail).contains("待取件"));
        // 3 is the grabbed, waiting-for-pick-up state; the to-do tests show 4 after pick-up, 5
        // after delivery and 2 back in the pool.
        assertEquals(3, Host.main.order(id).stat);
        assertEquals(Host.main.account("13816000007").uid, Host.main.order(id).shipper);
        assertTrue(shown(detail).contains("待取件"));
        assertEquals("opened as the order's courier", "4", detail.getIntent().getStringExtra("type"));
        List<String> seen = Host.texts(Host.decor(detail));
        // The value is the text that follows its label in the view tree, so this depends on label
        // and value staying adjacent.
        assertEquals("the declared value", "¥200.00", seen.get(seen.indexOf("物品价值") + 1));
        assertEquals("an immediate order's booking time", "立即", seen.get(seen.indexOf("预约取件时间:") + 1));

        detail.findViewById(R.id.fl_map_info).performClick();
        MyLookupMapActivity map = Host.nextOf(MyLookupMapActivity.class);
        Host.run(500);
        LatLng centre = ((MapView) map.findViewById(R.id.bmapView)).getMap().getMapStatus().target;
        // Expected centre is the midpoint of pick-up and delivery latitudes: (28.6619 + 28.6701) /
        // 2 = 28.6660, within 0.0005.
        assertEquals("me, the pick-up and the delivery point in view", (28.6619 + 28.6701) / 2, centre.latitude, 0.0005);

        detail.findViewById(R.id.btn_sender_navigation).performClick();
        NavigationActivity nav = Host.nextOf(NavigationActivity.class);
        Host.run(1000);
        centre = ((MapView) nav.findViewById(R.id.bmapView)).getMap().getMapStatus().target;
        // 28.6640 is the courier's own latitude, as backgroundLocationReports shows, so the
        // midpoint with the pick-up is 28.66295.
        assertEquals("the route from me to the pick-up point in view", (28.6640 + 28.6619) / 2, centre.latitude, 0.0005);
        nav.findViewById(R.id.tv_select_nav_app).performClick();
        // No navigation app is present under Robolectric, so choosing one ends in this toast.
        assertEquals("您未安装百度导航或高德导航软件!", Host.toast("您未安装百度导航或高德导航软件!"));

        detail.findViewById(R.id.btn_pickup_order).performClick();
        // For example an estimate of 3600 seconds leaves 3600 - 900 = 2700 seconds for delivery
        // after pick-up.
        int window = Host.main.order(id).estimateSeconds - 15 * 60; // the estimate less the pick-up's 15 minutes
        dialog("本单取件后请在【" + DateUtils.second2hourFormat(window) + "】内完成派件");
    }

    /** A courier whose delivery the customer confirmed sees the income and the order count. */
    @Test
    public void performance() throws Exception {
        courier("13816000008", true, 0);
        String id = errand("13816000009", "13816000010");
        grab("13816000008", id);
        // The whole order life runs through the server: pick-up, delivery with the receiver's
        // code, then the customer's confirmation, leaving one finished order.
        CourierJobsKit.as("13816000008", "goods_shipper_pickup", "orderid", id);
        CourierJobsKit.as("13816000008", "goods_shipper_sending", "orderid", id, "receive_code", Host.main.receiveCode(id));
        CourierJobsKit.as("13816000009", "goods_trade_confirm", "orderid", id);
        MainActivity main = Host.login("13816000008");
        Host.run(1000);
        main.findViewById(R.id.btn_shipper_performance).performClick();
        Host.run(1000);
        View figures = main.getFragmentManager().findFragmentByTag("ShipperPerformanceFragment").getView();
        Host.waitFor(() -> Host.texts(figures).contains("1单"));
        // Passing the shown text as the message puts the figures in the failure report.
        assertTrue(shown(figures), shown(figures).contains("10.00"));
        assertTrue(Host.texts(figures).contains("1单"));
    }

    /**
     * An on-duty courier's app starts the background location service, which reports each fix to the server,
     * also after the courier has moved.
     */
    @Test
    public void backgroundLocationReports() {
        Accounts.Account a = courier("13816000011", true, 0);
        Host.login("13816000011");
        // Logging in as an on-duty courier records a service start, which Robolectric only records
        // and does not run.
        Intent started = shadowOf(Host.app()).getNextStartedService();
        assertNotNull("location service started", started);
        assertEquals("com.getcloation.service", started.getAction());
        // The location fix is taken from this system property; it is put back in finally so other
        // tests see the same starting place.
        String here = System.getProperty("daldanex.location");
        try {
            // The service is built and started by hand from the recorded intent, so its reports
            // reach the server.
            BaiduLocationService service = Robolectric.buildService(BaiduLocationService.class, started).create()
                    .startCommand(0, 1).get();
            Host.waitFor(() -> Math.abs(a.lat - 28.6640) < 1e-6);
            assertEquals(28.6640, a.lat, 1e-6);
            // Moves the courier to the errand's delivery point coordinates.
            System.setProperty("daldanex.location", "28.6701,121.4461,台州市,244,椒江区,开发大道299号");
            // Ten seconds of run time let the service take and report another fix.
            Host.run(10000);
            Host.waitFor(() -> Math.abs(a.lat - 28.6701) < 1e-6);
            assertEquals("the courier's new place", 28.6701, a.lat, 1e-6);
            assertEquals(121.4461, a.lng, 1e-6);
            service.onDestroy();
        } finally {
            System.setProperty("daldanex.location", here);
        }
    }
}
