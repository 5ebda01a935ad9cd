/*
 * Drives the order-placing screens end to end: errand, buy-for-me and mall-shop forms, address
 * picking, placing a cancelled order again, and what the forms refuse. Each test logs in its own
 * phone, works the screens through the PlaceOrderSteps and Host helpers, submits, and then
 * compares the fee texts and the stub's last order for that phone with what was entered. The
 * private helpers cover opening address screens, waiting for buy-tab category rows, adding up fee
 * rows in fen and finding laid-out list rows; feesAddUp is also used by PayJobsTest. The private
 * call posts straight to the API, so an order can exist before the UI is used.
 */
package com.daldanex.jobs;

import static com.daldanex.Host.type;
import static com.daldanex.Host.text;
import static com.daldanex.jobs.PlaceOrderSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.daldanex.Host;
import com.daldanex.MainActivity;
import com.daldanex.R;
import com.daldanex.bean.Address;
import com.daldanex.bean.GoodsInit;
import com.daldanex.http.RequestApi;
import com.daldanex.http.SimpleResultListener;
import com.daldanex.ui.activity.me.MyOrderActivity;
import com.daldanex.ui.activity.me.MyOrderDetailActivity;
import com.daldanex.ui.activity.me.MyOrderEntranceActivity;
import com.daldanex.ui.activity.me.MyOrderFeeDetailActivity;
import com.daldanex.ui.activity.order.MallShopListActivity;
import com.daldanex.ui.activity.order.OrderFeeEstimateDetailActivity;
import com.daldanex.ui.activity.order.OrderPayActivity;
import com.daldanex.ui.activity.order.PlaceBuyOrderActivity;
import com.daldanex.ui.activity.order.PlaceMallBuyOrderActivity;
import com.daldanex.ui.activity.order.PlaceOrderAddressDetailActivity;
import com.daldanex.ui.activity.order.PlaceOrderGoodsInfoActivity;
import com.daldanex.ui.activity.order.ShopDetailActivity;
import com.daldanex.ui.activity.order.ShopGoodsDetailActivity;
import com.daldanex.ui.activity.order.ShoppingAddressActivity;
import com.daldanex.ui.image.MultiImageSelectorActivity;
import com.daldanex.utils.Constant;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kankan.wheel.widget.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubserver.main.Orders;

/** Errand, buy-for-me and mall-shop orders, their addresses, and placing an order again. */
@RunWith(RobolectricTestRunner.class)
public class PlaceOrderJobsTest {

    private static PlaceOrderAddressDetailActivity openAddress(Activity main, int row) {
        // The row id picks the address block (sender or receiver) on the given screen, and the tap
        // goes to that block's own address area.
        main.findViewById(row).findViewById(R.id.rl_address).performClick();
        PlaceOrderAddressDetailActivity addr = Host.nextOf(PlaceOrderAddressDetailActivity.class);
        // Gives the address screen a second to load before callers search, type or drag.
        Host.run(1000);
        return addr;
    }

    /** Opens the buy tab and waits for one of its category rows to fill; returns it. */
    private static RecyclerView buyTab(MainActivity main, int row) {
        main.findViewById(R.id.btn_place_order_buy).performClick();
        // Waits until the row exists and holds exactly two items; a category list of any other
        // size never ends this wait.
        Host.waitFor(() -> main.findViewById(row) != null && ((RecyclerView) main.findViewById(row)).getAdapter().getItemCount() == 2);
        return main.findViewById(row);
    }

    /** Taps a category once it is laid out; returns the texts it showed. */
    private static List<String> tapItem(RecyclerView row, int pos) {
        View item = JobKit.item(row, pos);
        // The texts are read before the click, because the click opens the next screen.
        List<String> shown = Host.texts(item);
        item.performClick();
        return shown;
    }

    /** The fen that a fee list's rows add up to, each row ending in its fee ("2.00元"). */
    private static long feeSum(ListView fees) {
        long sum = 0;
        for (int i = 0; i < fees.getAdapter().getCount(); i++) {
            // getView is called with no recycled view, so each row is built from the adapter,
            // including rows that are off screen.
            List<String> row = Host.texts(fees.getAdapter().getView(i, null, fees));
            // Takes the row's last text, strips "元" and rounds to whole fen: "2.00元" gives 2.00 ×
            // 100 = 200. The rounding stops values such as 0.29 × 100 = 28.999… from losing a fen.
            // An empty list adds up to 0.
            sum += Math.round(Double.parseDouble(row.get(row.size() - 1).replace("元", "")) * 100);
        }
        return sum;
    }

    /** Opens an order detail's fee breakdown and checks its 合计 and the fen its rows add up to ("44.00 4400"). */
    static void feesAddUp(MyOrderDetailActivity detail, String totalAndSum) {
        detail.findViewById(R.id.ll_order_fee).performClick();
        MyOrderFeeDetailActivity fee = Host.nextOf(MyOrderFeeDetailActivity.class);
        ListView rows = fee.findViewById(R.id.lv_estimate_fee);
        // The "基础运费" row is the sign that the breakdown has loaded; on a mismatch, the assertion's
        // message lists every row text.
        Host.waitFor(() -> Host.texts(rows).contains("基础运费"));
        // Compares the shown total and the fen sum as one string, for example "44.00 4400": 44.00
        // shown and rows adding up to 4400 fen.
        assertEquals(Host.texts(rows).toString(), totalAndSum, text(fee, R.id.tv_total_estimate) + " " + feeSum(rows));
    }

    /** The list's laid-out row that shows the text. */
    private static View shownRow(ListView list, String text) {
        int pos = JobKit.rowShowing(list, text);
        // rowShowing gives an adapter position, but getChildAt needs the index among laid-out
        // children, so the first visible position is subtracted; the wait lasts until that child
        // is laid out.
        Host.waitFor(() -> list.getChildAt(pos - list.getFirstVisiblePosition()) != null);
        return list.getChildAt(pos - list.getFirstVisiblePosition());
    }

    /**
     * A courier with no past order picks the receiver on the map and by search, and the fee and goods rows show
     * for the located sender; then sends goods with every option, and the estimate's rows add up to its total; pays
     * nothing yet.
     */
    @Test
    public void placeErrandOrder() throws Exception {
        Device.install();
        Device.photos();
        MainActivity main = login("13814000001", true);
        main.findViewById(R.id.btn_place_order).performClick();
        // Two seconds of run time let the phone's location fill the sender, which the next line
        // checks.
        Host.run(2000);
        assertEquals("市府大道400号", ((TextView) main.findViewById(R.id.oaiv_sender).findViewById(R.id.tv_addr)).getText().toString());

        PlaceOrderAddressDetailActivity addr = openAddress(main, R.id.oaiv_receiver);
        search(addr.findViewById(R.id.et_address_input), "万达", "椒江万达广场");
        type(addr, R.id.et_address_number, "3号楼");
        type(addr, R.id.cet_name, "王收");
        type(addr, R.id.cet_phone, "13814000099");
        addr.findViewById(R.id.btn_confirm).performClick();
        back(main, addr);
        // 10.00 with a receiver and the default goods: no extra fees yet.
        shows(main, R.id.tv_order_fee, "10.00元");
        List<String> rows = Host.texts(main.findViewById(R.id.ll_order_other_info));
        assertTrue(rows.toString(), rows.containsAll(List.of("物品信息", "文件/1千克/100元", "小费", "备注")));
        // The insurance row stays hidden while no insurance value has been entered.
        assertFalse("no invented insurance value (未保价) on the form", main.findViewById(R.id.tav_goods_insurance).isShown());

        addr = openAddress(main, R.id.oaiv_sender);
        assertEquals("发货地址", text(addr, R.id.tv_title_center));
        // Dragging the map moves the chosen point, and the address input then shows the address
        // found there.
        drag(addr.findViewById(R.id.baidu_mapview), -300, 200);
        assertEquals("椒江区市府大道350号", text(addr, R.id.et_address_input));
        type(addr, R.id.cet_name, "李寄");
        addr.findViewById(R.id.btn_confirm).performClick();
        back(main, addr);
        shows(main, R.id.tv_dispatch_time, "约33分钟"); // only the new sender's estimate says so: its fee is the same
        shows(main, R.id.tv_order_fee, "10.00元");

        main.findViewById(R.id.ll_set_goods_info).performClick();
        PlaceOrderGoodsInfoActivity goods = Host.nextOf(PlaceOrderGoodsInfoActivity.class);
        GridView items = goods.findViewById(R.id.gv_goods_item), ways = goods.findViewById(R.id.gv_sendway);
        // Item 3 is tapped again until the send-way grid has two entries; the checks further down
        // show that this item is 数码家电, with industry 4.
        until(() -> items.performItemClick(null, 3, 3), () -> ways.getAdapter() != null && ways.getAdapter().getCount() == 2);
        assertEquals(2, ways.getAdapter().getCount());
        ways.performItemClick(null, 1, 1);
        ViewGroup weight = goods.findViewById(R.id.aasv_goods_weight);
        for (int i = 0; i < 6; i++) {
            // Child 2 raises the weight; six taps from the default 1 kg give the 7 kg checked
            // later.
            weight.getChildAt(2).performClick();
        }
        goods.findViewById(R.id.tav_goods_insurance).performClick();
        Dialog d = dialog();
        ((TextView) d.findViewById(R.id.et_saveprice_price)).setText(".");
        d.findViewById(R.id.btn_confirm).performClick(); // a value that doesn't parse counts as none
        goods.findViewById(R.id.tav_goods_insurance).performClick();
        d = dialog();
        ((TextView) d.findViewById(R.id.et_saveprice_price)).setText("500");
        // An insured value of 500 yuan gives a fee of 1.50; the order stores these as 50000 and
        // 150 fen.
        assertEquals("保价费用：1.50元", ((TextView) d.findViewById(R.id.tv_saveprice_info)).getText().toString());
        d.findViewById(R.id.btn_confirm).performClick();
        goods.findViewById(R.id.iv_order_addpic).performClick();
        MultiImageSelectorActivity pick = Host.nextOf(MultiImageSelectorActivity.class);
        GridView library = pick.findViewById(R.id.gv_select_images);
        library.performItemClick(null, 0, 0);
        library.performItemClick(null, 1, 1);
        pick.findViewById(R.id.tv_select_done).performClick();
        back(goods, pick);
        // Two images picked out of nine allowed.
        assertEquals("2/9", text(goods, R.id.tv_order_addpic_info));
        goods.findViewById(R.id.tv_confirm).performClick();
        back(main, goods);
        // 10 start + 2 for 2 kg over 5 + 10 by car + 1.50 insurance
        shows(main, R.id.tv_order_fee, "23.50元");

        main.findViewById(R.id.ll_take_date).performClick();
        d = dialog();
        ((WheelView) d.findViewById(R.id.w_date_day)).setCurrentItem(1, true);
        ((WheelView) d.findViewById(R.id.w_date_hour)).setCurrentItem(10, true);
        d.findViewById(R.id.btn_confirm).performClick();
        shows(main, R.id.tv_order_fee, "25.50元"); // booked: 2 more
        main.findViewById(R.id.ll_set_tip_fee).performClick();
        d = dialog();
        ((WheelView) d.findViewById(R.id.wv_tipfee_list)).setCurrentItem(5, true);
        d.findViewById(R.id.btn_confirm).performClick();
        shows(main, R.id.tv_order_fee, "30.50元"); // 5 tip
        main.findViewById(R.id.ll_set_remark).performClick();
        d = dialog();
        ((TextView) d.findViewById(R.id.et_remark)).setText("放门卫");
        d.findViewById(R.id.btn_confirm).performClick();
        // Lets the remark dialog close and the form update before its texts are read.
        Host.run(1000);
        String booking = text(main, R.id.tv_take_date);
        assertTrue(booking, booking.endsWith(" 10:00"));
        assertEquals("数码家电/7千克/500元", text(main, R.id.tv_goods_info));
        main.findViewById(R.id.ll_price_clickable).performClick();
        Activity detail = Host.nextOf(OrderFeeEstimateDetailActivity.class);
        assertEquals("30.50", text(detail, R.id.tv_total_estimate));
        assertTrue(Host.texts(detail.getWindow().getDecorView()).toString(), Host.texts(detail.getWindow().getDecorView()).contains("超重2公斤"));
        // 30.50 yuan is 3050 fen, so the fee rows add up exactly to the shown total.
        assertEquals("the rows add up to the total", 3050, feeSum(detail.findViewById(R.id.lv_estimate_fee)));

        main.findViewById(R.id.btn_submit).performClick();
        OrderPayActivity pay = Host.nextOf(OrderPayActivity.class);
        Orders.Order o = lastOrder("13814000001");
        assertTrue(Host.texts(pay.getWindow().getDecorView()).contains("订单号：" + o.id));
        assertTrue(Host.waitFor(() -> Host.texts(pay.getWindow().getDecorView()).contains("¥30.50")));
        assertEquals(3050, o.amount);
        // The stored address keeps a "|" between the address and its detail; the sender here has
        // no detail, so nothing follows the "|".
        assertEquals("李寄 13814000001 椒江区市府大道350号|", o.senderName + " " + o.senderPhone + " " + o.senderAddress);
        assertEquals("王收 13814000099 椒江万达广场|3号楼", o.receiverName + " " + o.receiverPhone + " " + o.receiverAddress);
        // Money is stored in fen: insured value 50000, insurance fee 150, tip 500.
        assertEquals("数码家电 4 7 2 50000 150 500 放门卫", o.itemName + " " + o.industryId + " " + o.itemWeight + " "
                + o.sendwayId + " " + o.insureValue + " " + o.insureFee + " " + o.tipFee + " " + o.content);
        assertEquals(booking, o.booking);
        // Image URLs are stored joined by commas, one for each picked image.
        assertEquals(2, o.imgUrl.split(",").length);
        // the form keeps the sender and waits for the next receiver
        assertEquals("椒江区市府大道350号", ((TextView) main.findViewById(R.id.oaiv_sender).findViewById(R.id.tv_addr)).getText().toString());
        // After an order is placed, the receiver block shows its notice again: the receiver is
        // cleared, and submitAgainWantsNewReceiver relies on this.
        assertEquals(TextView.VISIBLE, main.findViewById(R.id.oaiv_receiver).findViewById(R.id.tv_address_notice).getVisibility());
    }

    /** A receiver from the contacts, kept as a usual address, then taken from the history as the sender. */
    @Test
    public void pickAddressFromContactsAndHistory() {
        Device.install();
        // The first array in each table names the columns, and the rows after it are the data the
        // contact pick reads: contact 7 has a phone number.
        Device.tables.put("/contacts", new Object[][] {new String[] {"_id", "display_name", "has_phone_number"}, {"7", "钱友", "1"}});
        Device.tables.put("/data/phones", new Object[][] {new String[] {"data1", "data2"}, {"13814000096", "2"}});
        MainActivity main = login("13814000004", true);
        main.findViewById(R.id.btn_place_order).performClick();
        Host.run(2000);
        PlaceOrderAddressDetailActivity addr = openAddress(main, R.id.oaiv_receiver);
        search(addr.findViewById(R.id.et_address_input), "公园", "人民公园");
        addr.findViewById(R.id.iv_contact_list).performClick();
        // The contact icon starts a pick intent; the test answers it as the contacts app would,
        // with contact 7's URI.
        Intent contacts = shadowOf(addr).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, contacts.getAction());
        shadowOf(addr).receiveResult(contacts, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/contacts/7")));
        assertEquals("钱友 13814000096", text(addr, R.id.cet_name) + " " + text(addr, R.id.cet_phone));
        addr.findViewById(R.id.tv_shoucang_address).performClick();
        assertEquals("保存地址成功", Host.toast("保存地址成功"));
        Map<String, Object> saved = Host.main.account("13814000004").addresses.get(0);
        // The saved address keeps the "|" form and is given the open city's name.
        assertEquals("钱友 13814000096 人民公园| 台州市", saved.get("name") + " " + saved.get("phone") + " " + saved.get("addr") + " " + saved.get("open_city_name"));
        addr.findViewById(R.id.btn_confirm).performClick();
        back(main, addr);
        // The receiver block shows the address without the "|", followed by the name and the
        // phone.
        assertEquals("[人民公园, 钱友, 13814000096]", Host.texts(main.findViewById(R.id.oaiv_receiver)).toString());

        addr = openAddress(main, R.id.oaiv_sender);
        ListView history = addr.findViewById(R.id.lv_history_address);
        Host.waitFor(() -> history.getAdapter() != null && history.getAdapter().getCount() > 0);
        addr.findViewById(R.id.et_address_input).requestFocus(); // the user taps the field, the name, the field again
        addr.findViewById(R.id.cet_name).requestFocus();
        addr.findViewById(R.id.et_address_input).requestFocus();
        // The first history entry is the address saved above, and it is picked as the sender.
        history.performItemClick(null, 0, 0);
        shadowOf(addr.getMainLooper()).idle(); // what the pick posted runs before 确定, as a search it started would
        assertEquals("人民公园 钱友 13814000096", text(addr, R.id.et_address_input) + " " + text(addr, R.id.cet_name) + " " + text(addr, R.id.cet_phone));
        addr.findViewById(R.id.btn_confirm).performClick();
        back(main, addr);
        // Sender and receiver are now the same place, so the confirm is refused with this toast.
        assertEquals("寄件地址和收件地址相同\n请重新选地址", Host.toast("寄件地址和收件地址相同\n请重新选地址"));
    }

    /**
     * A courier opens a BangMai category to see what it buys, then says what to buy, picks where to buy it, and
     * places the order with the voice note, delivered where the phone is.
     */
    @Test
    public void placeBuyOrderByVoice() throws Exception {
        MainActivity main = login("13814000002", true);
        RecyclerView kinds = buyTab(main, R.id.rv_bangmai_category);
        // The first category shows only its name, and tapping it opens a buy form that is already
        // filled with goods for it.
        assertEquals("[买药]", tapItem(kinds, 0).toString());
        PlaceBuyOrderActivity named = Host.nextOf(PlaceBuyOrderActivity.class);
        assertEquals("感冒药,创可贴,体温计", text(named, R.id.et_goods_name));
        // Closing that form returns to the main screen for the voice path.
        named.findViewById(R.id.iv_title_left).performClick();
        // A 3-unit recording: the form shows 3" and the order stores a voice duration of 3.
        speak(main.findViewById(R.id.btn_voice_input), main.findViewById(R.id.voice_recorder_view), 3);
        PlaceBuyOrderActivity buy = Host.nextOf(PlaceBuyOrderActivity.class);
        shows(buy, R.id.tv_order_fee, "¥10.00");
        // Without a picked receiver, the buy form delivers to the phone's located address.
        assertTrue(Host.texts(buy.findViewById(R.id.oaiv_receiver)).contains("市府大道400号"));
        assertTrue(Host.texts(buy.getWindow().getDecorView()).contains("3\""));
        buy.findViewById(R.id.tv_sender_address).performClick();
        ShoppingAddressActivity shop = Host.nextOf(ShoppingAddressActivity.class);
        search(shop.findViewById(R.id.et_address_input), "银泰", "台州银泰城");
        shop.findViewById(R.id.btn_confirm).performClick();
        back(buy, shop);
        // The shop address field shows the address of the search result, not the name that was
        // searched for.
        assertEquals("椒江区开发大道299号", text(buy, R.id.tv_sender_address));
        type(buy, R.id.et_goods_remark, "买两瓶水");
        buy.findViewById(R.id.btn_submit).performClick();
        OrderPayActivity pay = Host.nextOf(OrderPayActivity.class);
        Orders.Order o = lastOrder("13814000002");
        assertTrue(Host.texts(pay.getWindow().getDecorView()).contains("订单号：" + o.id));
        assertEquals(7, o.kind);
        assertEquals("椒江区开发大道299号| -> 13814000002 市府大道400号 买两瓶水 3", o.senderAddress + " -> " + o.receiverPhone
                + " " + o.receiverAddress + " " + o.content + " " + o.voiceDuration);
        // The voice note is uploaded, and the order keeps its file name, which ends in .amr.
        assertTrue(o.voice, o.voice.endsWith(".amr"));
        // 1000 fen: the 10.00 shown on the form.
        assertEquals(1000, o.amount);
    }

    /**
     * A courier buys from a mall shop through the errand service: an empty cart is refused, apples in a chosen
     * weight (not before one is chosen) and bananas from their own page, then a receiver of its own; the order holds
     * the shop, both goods lines and their price, which the fee shown and paid includes.
     */
    @Test
    public void orderGoodsFromMallShop() throws Exception {
        MainActivity main = login("13814000006", true);
        RecyclerView categories = buyTab(main, R.id.rv_goods_category);
        // The texts are waited for separately from the item count, because an item can exist
        // before its text is bound.
        Host.waitFor(() -> Host.texts(categories).size() == 2);
        assertEquals("both categories show at once", "[水果生鲜, 便利超市]", Host.texts(categories).toString());
        assertEquals("[水果生鲜]", tapItem(categories, 0).toString());
        MallShopListActivity shops = Host.nextOf(MallShopListActivity.class);
        assertEquals("水果生鲜", text(shops, R.id.tv_title_center));
        JobKit.clickItem(shops.findViewById(R.id.lv_order_list), "鲜果铺");
        ShopDetailActivity shop = Host.nextOf(ShopDetailActivity.class);
        shows(shop, R.id.tv_shop_name, "鲜果铺");
        // Submitting with nothing in the cart only brings the toast.
        shop.findViewById(R.id.btn_submit).performClick();
        assertEquals("购物车是空的~", Host.toast("购物车是空的~"));

        ListView goods = shop.findViewById(R.id.lv_goods_list);
        shownRow(goods, "苹果").findViewById(R.id.tv_select_standard).performClick();
        Dialog spec = dialog();
        spec.findViewById(R.id.iv_addto_shopcart).performClick();
        spec.findViewById(R.id.btnIncrease).performClick();
        spec.findViewById(R.id.btn_confirm).performClick();
        // Adding to the cart and raising the count do not get past confirm until a spec is chosen.
        assertEquals("请选商品规格", Host.toast("请选商品规格"));
        ((GridView) shownRow(spec.findViewById(R.id.lv_goods_attributes), "重量").findViewById(R.id.gv_attributes_item))
                .performItemClick(null, 1, 1);
        spec.findViewById(R.id.btn_confirm).performClick();
        assertFalse(spec.isShowing());
        View cart = (View) shop.findViewById(R.id.tv_goods_mark).getParent();
        // Two apples at 12.00 each make the 24.00 goods total.
        assertEquals("[2, 商品总价:, ¥24.00, 去结算]", Host.texts(cart).toString());

        // Tapping the banana row opens its own goods page instead of the spec dialog.
        goods.performItemClick(shownRow(goods, "香蕉"), 1, 1);
        ShopGoodsDetailActivity banana = Host.nextOf(ShopGoodsDetailActivity.class);
        shows(banana, R.id.tv_goods_title, "香蕉");
        banana.findViewById(R.id.iv_addto_shopcart).performClick();
        banana.findViewById(R.id.btn_submit).performClick();
        PlaceMallBuyOrderActivity order = Host.nextOf(PlaceMallBuyOrderActivity.class);
        // Goods total 32.00 = 24.00 apples + 8.00 banana.
        assertEquals("台州市椒江区市府大道1号 ¥32.00", text(order, R.id.tv_sender_address) + " " + text(order, R.id.tv_goods_total_cost));
        // 42.00 = 32.00 goods + 10.00 start fee.
        shows(order, R.id.tv_order_fee, "¥42.00"); // delivered where the phone is: 10 start
        PlaceOrderAddressDetailActivity addr = openAddress(order, R.id.oaiv_receiver);
        search(addr.findViewById(R.id.et_address_input), "公园", "人民公园");
        type(addr, R.id.cet_name, "钱收");
        type(addr, R.id.cet_phone, "13814000095");
        addr.findViewById(R.id.btn_confirm).performClick();
        back(order, addr);
        // 44.00 = 32.00 goods + 12.00 for the picked receiver, 3.25 km away.
        shows(order, R.id.tv_order_fee, "¥44.00"); // 3.25 km: 2 more
        assertEquals("[费用：, ¥44.00]", Host.texts((View) order.findViewById(R.id.tv_order_fee).getParent()).toString());
        order.findViewById(R.id.tv_submit).performClick();

        OrderPayActivity pay = Host.nextOf(OrderPayActivity.class);
        Orders.Order o = lastOrder("13814000006");
        // The pay screen is opened with order kind 9, which matches the kind the server stores.
        assertEquals(9, pay.getIntent().getIntExtra("order_kind", 0));
        assertTrue(Host.texts(pay.getWindow().getDecorView()).contains("订单号：" + o.id));
        assertTrue(Host.waitFor(() -> Host.texts(pay.getWindow().getDecorView()).contains("¥44.00")));
        assertEquals("9 鲜果铺 鲜果铺 钱收 13814000095 人民公园|", o.kind + " " + o.shopName + " " + o.senderName + " "
                + o.receiverName + " " + o.receiverPhone + " " + o.receiverAddress);
        // Goods price and full amount in fen: 3200 of goods inside the 4400 total.
        assertEquals("3200 4400", o.goodsPrice + " " + o.amount);
        // the order's detail shows the shop and the goods lines the server holds
        MyOrderDetailActivity detail = PayJobsSupport.openFirst(PayJobsSupport.orderList(main));
        assertEquals("鲜果铺 ¥44.00(含商品)", text(detail, R.id.tv_shop_name) + " " + text(detail, R.id.tv_order_fee));
        // The goods lines come from the server's copy of the order, with the apple spec, counts
        // and line prices.
        assertEquals("[苹果, 5斤, x2, ¥12.00, 香蕉, x1, ¥8.00]", Host.texts(detail.findViewById(R.id.lv_goods_list)).toString());
        // its fee breakdown's rows, goods included, add up to the total
        feesAddUp(detail, "44.00 4400");
    }

    /** On a mall-shop order, a receiver picked before the phone's first location fix stays the receiver once it comes. */
    @Test
    public void pickedReceiverOutlastsLateFix() {
        MainActivity main = login("13814000087", true);
        tapItem(buyTab(main, R.id.rv_goods_category), 0);
        JobKit.clickItem(Host.nextOf(MallShopListActivity.class).findViewById(R.id.lv_order_list), "鲜果铺");
        ListView goods = Host.nextOf(ShopDetailActivity.class).findViewById(R.id.lv_goods_list);
        goods.performItemClick(shownRow(goods, "香蕉"), 1, 1);
        ShopGoodsDetailActivity banana = Host.nextOf(ShopGoodsDetailActivity.class);
        shows(banana, R.id.tv_goods_title, "香蕉");
        banana.findViewById(R.id.iv_addto_shopcart).performClick();
        banana.findViewById(R.id.btn_submit).performClick();
        // The order screen opens; its first fix waits on the main looper, which runs only once the screen shows.
        ActivityController<PlaceMallBuyOrderActivity> screen = Robolectric.buildActivity(PlaceMallBuyOrderActivity.class,
                JobKit.started(PlaceMallBuyOrderActivity.class)).create().start().postCreate(null).resume();
        PlaceMallBuyOrderActivity order = screen.get();
        // Before the fix, the user picks the receiver: the address screen hands back what was chosen.
        order.findViewById(R.id.oaiv_receiver).findViewById(R.id.rl_address).performClick();
        Address park = new Address();
        park.addr = "人民公园|";
        park.name = "钱收";
        park.phone = "13814000095";
        park.lat = 28.6810;
        park.lng = 121.4405;
        // The picked address comes back under "order_address", as the address screen returns it.
        shadowOf(order).receiveResult(JobKit.started(PlaceOrderAddressDetailActivity.class), Activity.RESULT_OK,
                new Intent().putExtra("order_address", park));
        screen.visible(); // the fix comes
        assertEquals("[人民公园, 钱收, 13814000095]", Host.texts(order.findViewById(R.id.oaiv_receiver)).toString());
        shows(order, R.id.tv_order_fee, "¥20.00"); // 8 of bananas, 12 for 3.25 km: not the 10 start where the phone is
        order.findViewById(R.id.tv_submit).performClick();
        Host.nextOf(OrderPayActivity.class);
        Orders.Order o = lastOrder("13814000087");
        // The stored order keeps the picked receiver and not the phone's location.
        assertEquals("钱收 13814000095 人民公园|", o.receiverName + " " + o.receiverPhone + " " + o.receiverAddress);
    }

    /** A customer opens a cancelled errand in the order list and places it again from the prefilled form. */
    @Test
    public void placeCancelledOrderAgain() {
        MainActivity main = login("13814000003", false);
        // The order is built as a raw request with "|" address forms and fen values, so a
        // cancelled order exists before the UI is used.
        Map<String, Object> m = new HashMap<>();
        m.put("sender_lat", 28.6619);
        m.put("sender_lng", 121.4275);
        m.put("sender_realname", "张三");
        m.put("sender_telephone", "13814000003");
        m.put("sender_address", "椒江区市府大道350号|");
        m.put("receiver_lat", 28.6810);
        m.put("receiver_lng", 121.4405);
        m.put("receiver_realname", "赵四");
        m.put("receiver_telephone", "13814000098");
        m.put("receiver_address", "人民公园|东门");
        m.put("item_name", "鲜花蛋糕");
        m.put("industry_id", 3);
        m.put("item_weight", 6);
        m.put("sendway_id", 1);
        m.put("insure_value", 10000);
        // The private call below waits until the server answers this creation.
        call(main, Constant.URL.GOODS_ORDER_CREATE, m);
        // The id is kept as text so it can be compared with the new order's id.
        String past = "" + lastOrder("13814000003").id;
        m.clear();
        m.put("orderid", past);
        call(main, Constant.URL.GOODS_ORDER_CANCEL, m);

        main.findViewById(R.id.iv_me).performClick();
        Host.run(1000);
        main.findViewById(R.id.btn_my_order).performClick();
        Host.nextOf(MyOrderEntranceActivity.class).findViewById(R.id.fl_songmai_order).performClick();
        MyOrderActivity list = Host.nextOf(MyOrderActivity.class);
        // The "再次下单" button is the sign that the list has loaded the cancelled order.
        Host.waitFor(() -> Host.withText(list.getWindow().getDecorView(), "再次下单") != null);
        assertTrue(Host.texts(list.getWindow().getDecorView()).contains("已取消"));
        tap(list, "再次下单");
        // Placing again closes the list, and the form on the main screen is filled from the old
        // order.
        assertTrue(list.isFinishing());
        Host.waitFor(() -> Host.texts(main.findViewById(R.id.oaiv_receiver)).contains("赵四"));
        assertEquals("[椒江区市府大道350号, 张三, 13814000003]", Host.texts(main.findViewById(R.id.oaiv_sender)).toString());
        // "人民公园|东门" is shown with its parts joined and no "|".
        assertEquals("[人民公园东门, 赵四, 13814000098]", Host.texts(main.findViewById(R.id.oaiv_receiver)).toString());
        // The insured value of 10000 fen is shown as 100元.
        assertEquals("鲜花蛋糕/6千克/100元", text(main, R.id.tv_goods_info));
        shows(main, R.id.tv_order_fee, "11.00元"); // 10 start + 1 for 1 kg over 5
        main.findViewById(R.id.btn_submit).performClick();
        Host.nextOf(OrderPayActivity.class);
        Orders.Order o = lastOrder("13814000003");
        // A new order is created; the cancelled one is not brought back.
        assertFalse(past.equals("" + o.id));
        // 1100 fen and stat 1: the new order is placed but not yet paid.
        assertEquals("张三 人民公园|东门 赵四 鲜花蛋糕 6 1100 1", o.senderName + " " + o.receiverAddress + " " + o.receiverName + " "
                + o.itemName + " " + o.itemWeight + " " + o.amount + " " + o.stat);
    }

    /** Harmless mistakes on the errand form: an address without a phone, too heavy goods. */
    @Test
    public void errandFormRefusesMistakes() {
        MainActivity main = login("13814000005", true);
        main.findViewById(R.id.btn_place_order).performClick();
        Host.run(2000);
        PlaceOrderAddressDetailActivity addr = openAddress(main, R.id.oaiv_receiver);
        search(addr.findViewById(R.id.et_address_input), "医院", "台州中心医院");
        // The receiver has no phone, so the confirm is refused and the address screen stays open.
        addr.findViewById(R.id.btn_confirm).performClick();
        assertEquals("电话是必要信息", Host.toast("电话是必要信息"));
        assertFalse(addr.isFinishing());
        main.findViewById(R.id.ll_set_goods_info).performClick();
        PlaceOrderGoodsInfoActivity goods = Host.nextOf(PlaceOrderGoodsInfoActivity.class);
        ViewGroup weight = goods.findViewById(R.id.aasv_goods_weight);
        for (int i = 1; i <= 15; i++) {
            // Starting from 1 kg, 14 taps reach 15 kg; the 15th is refused with the toast, and the
            // weight stays at 15.
            weight.getChildAt(2).performClick();
        }
        assertEquals("不能超过15KG", Host.toast("不能超过15KG"));
        assertEquals("15", ((TextView) weight.getChildAt(1)).getText().toString());
    }

    /** Sends a request as the signed-in app would and waits for the answer. */
    private static void call(Activity a, String url, Map<String, Object> data) {
        // Only onSuccess sets the flag, so a failed request never ends the wait on its own.
        boolean[] done = new boolean[1];
        RequestApi.postCommon(a, url, data, new SimpleResultListener<GoodsInit>() {
            @Override
            public void onSuccess(GoodsInit obj) {
                done[0] = true;
            }
        }, new GoodsInit());
        Host.waitFor(() -> done[0]);
    }

    /** Once an order is placed, submitting again without a new receiver is refused and places nothing. */
    @Test
    public void submitAgainWantsNewReceiver() {
        MainActivity main = login("13814000086", true);
        main.findViewById(R.id.btn_place_order).performClick();
        Host.run(2000);
        PlaceOrderAddressDetailActivity addr = openAddress(main, R.id.oaiv_receiver);
        search(addr.findViewById(R.id.et_address_input), "万达", "椒江万达广场");
        type(addr, R.id.cet_name, "王收");
        type(addr, R.id.cet_phone, "13814000099");
        addr.findViewById(R.id.btn_confirm).performClick();
        back(main, addr);
        shows(main, R.id.tv_order_fee, "10.00元");
        main.findViewById(R.id.btn_submit).performClick();
        // Closing the pay screen returns to the form, where the receiver has been cleared.
        Host.nextOf(OrderPayActivity.class).finish();
        Orders.Order placed = lastOrder("13814000086");

        main.findViewById(R.id.btn_submit).performClick();
        // With no new receiver, the second submit is refused for the missing receiver phone.
        assertEquals("请输入收件人电话", Host.toast("请输入收件人电话"));
        // The last order for this phone is still the one placed first, so the second submit
        // created nothing.
        assertEquals(placed.id, lastOrder("13814000086").id);
    }
}
