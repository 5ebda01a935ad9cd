/*
 * Drives the mall's cart, check-out, buy-now and customer-service screens under Robolectric by
 * tapping views as a user would, then checks both what the screens show and what the stub mall
 * server recorded. Each test logs in with its own phone number, so the carts, orders and vouchers
 * the server keys by mall user id stay apart between tests. Cart lines, addresses and balances are
 * seeded on the server before a screen loads them. The view helpers come from MallShopJobsTest,
 * and a screen opened for a result gets that result back only through returnResult.
 */
package com.daldanex.jobs;

import static com.daldanex.Host.decor;
import static com.daldanex.jobs.MallShopJobsTest.dialog;
import static com.daldanex.jobs.MallShopJobsTest.click;
import static com.daldanex.jobs.MallShopJobsTest.enterMall;
import static com.daldanex.jobs.MallShopJobsTest.inRow;
import static com.daldanex.jobs.MallShopJobsTest.layout;
import static com.daldanex.jobs.MallShopJobsTest.mallUser;
import static com.daldanex.jobs.MallShopJobsTest.returnResult;
import static com.daldanex.jobs.MallShopJobsTest.tap;
import static com.daldanex.jobs.MallShopJobsTest.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.daldanex.Host;
import com.daldanex.R;
import com.daldanex.ui.activity.shopping.BuyNowActivity;
import com.daldanex.ui.activity.shopping.ChoseAddressActivity;
import com.daldanex.ui.activity.shopping.ChoseCouponActivity;
import com.daldanex.ui.activity.shopping.EnterOrderActivity;
import com.daldanex.ui.activity.shopping.MyOrderActivity;
import com.daldanex.ui.activity.shopping.ProductDetailsActivity;
import com.daldanex.ui.activity.shopping.ShoppingCartActivity;
import com.daldanex.ui.activity.shopping.ShoppingCartFragment;
import com.daldanex.ui.activity.shopping.ShoppingHomeActivity;
import com.daldanex.ui.activity.shopping.http.Constants;
import com.daldanex.ui.activity.shopping.IM.KeFuChatActivity;
import com.daldanex.ui.activity.shopping.IM.KeFuLoginActivity;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import stubserver.Traffic;
import stubserver.mall.MallApiServer;
import stubserver.mall.MallData;

/** The cart, check-out, buying now and the customer-service chat. */
@RunWith(RobolectricTestRunner.class)
public class MallShopJobsBuyTest {

    @BeforeClass
    public static void servers() {
        // Runs once, before any test in the class, so the app and stub servers exist before the
        // first login.
        Host.start();
    }

    /** Each test is a fresh start of the app: the mall's static tab request and chosen vouchers start unset. */
    @Before
    public void freshStart() {
        // These fields are static, so a value left by one test would otherwise carry into the
        // next.
        Constants.isSwitch = "0";
        Constants.orderChoseVoluter = "";
        Constants.orderChoseVoluterJson = "";
    }

    static void addToCart(String userId, String goodsId, String ssdIds, String delivery, int num) throws Exception {
        // Fields go as name and value pairs. ssdIds is posted as a comma-ended list such as
        // "101,", while the server's cart line holds it as a list such as ["101"]. A delivery of
        // "0" is express, and "6" is what same-city delivery is stored as.
        MallOrderJobsSupport.post("cart", "addToCart", "userId", userId, "goods_id", goodsId, "ssd_ids", ssdIds,
                "delivery", delivery, "num", String.valueOf(num));
    }

    /** An address in the city centre, near both shops. */
    static void addAddress(String userId) throws Exception {
        // is_default "1" makes this the address a new order starts with. checkOutCart waits for
        // this consignee's name, so every test that checks out calls this first.
        MallOrderJobsSupport.post("user", "addAddress", "type", "add", "ua_id", "", "userId", userId, "consignee", "王明",
                "mobile", "13818009999", "province", "330000", "city", "331000", "district", "331002",
                "address", "市府大道500号", "building", "2幢", "is_default", "1", "lat", "28.6650", "lng", "121.4320");
    }

    /** In the cart tab a count is raised, a spec re-picked and a line deleted; the server's cart follows. */
    @Test
    public void manageCart() throws Exception {
        ShoppingHomeActivity home = enterMall("13818000011");
        String userId = mallUser("13818000011");
        addToCart(userId, "1", "101,", "0", 1);
        // Two of the tea are added so that one reduce can still succeed before the lower limit.
        addToCart(userId, "4", "401,403,", "0", 2);
        home.findViewById(R.id.tv_shopping_tab_cart).performClick();
        assertTrue(waitText(home, "西湖龙井明前茶"));
        View cart = decor(home);
        // The first edit toggle on a shop's row puts that shop's lines into edit mode, where the
        // count buttons show.
        click(inRow(cart, "西湖鲜果铺", R.id.layoutEdit));
        click(inRow(cart, "¥29.90", R.id.layout_add));
        assertTrue(waitText(home, "X2"));
        // Toggling edit off again is what the server's count is checked after.
        click(inRow(cart, "西湖鲜果铺", R.id.layoutEdit));
        assertTrue(Host.waitFor(() -> MallApiServer.cart(userId).get(0).number == 2));
        click(inRow(cart, "西湖鲜果铺", R.id.layoutEdit));
        tap(cart, "修改规格");
        Dialog spec = dialog(R.id.enter);
        tap(spec.getWindow().getDecorView(), "5kg");
        tap(spec.getWindow().getDecorView(), "同城配送");
        spec.findViewById(R.id.enter).performClick();
        assertTrue(waitText(home, "重量:5kg"));
        // Picking 5kg replaces the old spec, so the server's list becomes ["102"], and same-city
        // delivery is stored as "6".
        assertTrue(Host.waitFor(() -> List.of("102").equals(MallApiServer.cart(userId).get(0).ssdIds)));
        assertEquals("6", MallApiServer.cart(userId).get(0).delivery);

        click(inRow(cart, "湖畔茶舍", R.id.layoutEdit));
        // The count goes from 2 to 1. The second reduce is refused with a toast because 1 is the
        // floor.
        click(inRow(cart, "¥128.00", R.id.layout_reduce));
        click(inRow(cart, "¥128.00", R.id.layout_reduce));
        assertEquals("不能在减了", Host.toast("不能在减了"));
        // In edit mode the check-out button deletes the selected lines instead, so with none
        // selected it only toasts.
        home.findViewById(R.id.tv_jiesuan).performClick();
        assertEquals("请选择您要删除的商品", Host.toast("请选择您要删除的商品"));
        click(inRow(cart, "¥128.00", R.id.layoutSelect));
        home.findViewById(R.id.tv_jiesuan).performClick();
        assertTrue(Host.waitFor(() -> MallApiServer.cart(userId).size() == 1));
        // The on-screen list is checked separately from the server because the row is removed only
        // after the reply.
        assertTrue(Host.waitFor(() -> !Host.texts(layout(cart)).contains("西湖龙井明前茶")));
        assertEquals("1", MallApiServer.cart(userId).get(0).goodsId);
    }

    /** The cart tab listens for its own row actions only: its receiver is registered not exported. */
    @Test
    public void cartReceiverNotExported() throws Exception {
        ShoppingHomeActivity home = enterMall("13818000019");
        addToCart(mallUser("13818000019"), "1", "101,", "0", 1);
        home.findViewById(R.id.tv_shopping_tab_cart).performClick();
        assertTrue(waitText(home, "精选红富士苹果"));
        // Only receivers of the cart fragment's own type are kept, so receivers registered by
        // other screens are not counted.
        List<ShadowApplication.Wrapper> cart = shadowOf(Host.app()).getRegisteredReceivers().stream()
                .filter(w -> w.broadcastReceiver instanceof ShoppingCartFragment.ReceiveBroadCast)
                .collect(Collectors.toList());
        assertEquals(1, cart.size());
        // The mask tests just the not-exported bit, so other flags set on the registration do not
        // matter.
        assertEquals(Context.RECEIVER_NOT_EXPORTED, cart.get(0).flags & Context.RECEIVER_NOT_EXPORTED);
    }

    /** The cart tab with every line chosen for check-out. */
    static EnterOrderActivity checkOutCart(ShoppingHomeActivity home, String expect) {
        home.findViewById(R.id.tv_shopping_tab_cart).performClick();
        assertTrue(waitText(home, expect));
        // Select-all is used so that every line goes to the order screen regardless of shop.
        click(home.findViewById(R.id.layout_img_select_all));
        home.findViewById(R.id.tv_jiesuan).performClick();
        EnterOrderActivity order = Host.nextOf(EnterOrderActivity.class);
        assertNotNull(order);
        // This waits for the default consignee, so callers must have added an address, or the wait
        // fails.
        assertTrue(waitText(order, "王明"));
        return order;
    }

    /** From a product's cart button: the cart screen re-picks a line's spec, with same-city delivery. */
    @Test
    public void cartScreenChangesSpec() throws Exception {
        ShoppingHomeActivity home = enterMall("13818000016");
        String userId = mallUser("13818000016");
        addToCart(userId, "1", "101,", "0", 1);
        tap(decor(home), "精选红富士苹果");
        // The product page's cart button opens the standalone cart screen, not the home's cart
        // tab.
        Host.nextOf(ProductDetailsActivity.class).findViewById(R.id.layoutCar).performClick();
        ShoppingCartActivity screen = Host.nextOf(ShoppingCartActivity.class);
        assertTrue(waitText(screen, "重量:2.5kg"));
        click(inRow(decor(screen), "西湖鲜果铺", R.id.layoutEdit));
        tap(decor(screen), "修改规格");
        View sheet = dialog(R.id.enter).getWindow().getDecorView();
        tap(sheet, "5kg");
        tap(sheet, "同城配送");
        // The sheet shows a text ending in " 支持同城配送" once same-city delivery is picked, which
        // confirms the tap took before the sheet is confirmed.
        assertTrue(Host.waitFor(() -> Host.texts(sheet).stream().anyMatch(t -> t.endsWith(" 支持同城配送"))));
        sheet.findViewById(R.id.enter).performClick();
        assertTrue(waitText(screen, "重量:5kg"));
        // The wait's result is ignored so that the assert below fails with the expected and actual
        // lists.
        Host.waitFor(() -> List.of("102").equals(MallApiServer.cart(userId).get(0).ssdIds));
        assertEquals(List.of("102"), MallApiServer.cart(userId).get(0).ssdIds);
    }

    /**
     * Opens a coupon picker from its row, taps the coupons named (none: leaves it untouched) and confirms it;
     * returns what its 已选优惠 showed then.
     */
    static String pickCoupon(Activity order, View couponRow, String... coupons) {
        click(couponRow);
        ChoseCouponActivity picker = Host.nextOf(ChoseCouponActivity.class);
        // The wait on the 10-yuan coupon makes sure the list has loaded before any row is tapped.
        assertTrue(waitText(picker, "10元优惠券"));
        for (String c : coupons) {
            // Tapping a coupon that is already chosen takes it off, and tapping another in the
            // same picker replaces it.
            click(inRow(decor(picker), c, R.id.layoutSelect));
        }
        TextView chosen = picker.findViewById(R.id.tvTotalPrice);
        // The text is read before confirming because the picker closes. A hidden total means
        // nothing is chosen and gives "".
        String shown = chosen.isShown() ? chosen.getText().toString() : "";
        picker.findViewById(R.id.tv_jiesuan).performClick();
        // The caller must have started the picker for a result; otherwise no pending request is
        // found.
        returnResult(order, picker);
        return shown;
    }

    /**
     * The whole cart, from two shops, paid from the mall balance. One shop's coupon picker is confirmed with
     * none chosen; the other shop's coupon is chosen, changed and kept when its picker is confirmed untouched; the
     * first shop's is then chosen and taken off. Only the last choice is spent.
     */
    @Test
    public void checkOutCartWithBalance() throws Exception {
        ShoppingHomeActivity home = enterMall("13818000012");
        String userId = mallUser("13818000012");
        addToCart(userId, "2", "202,", "6", 2);
        addToCart(userId, "4", "402,404,", "0", 1);
        addAddress(userId);
        MallApiServer.user(userId).balance = new BigDecimal("500");
        EnterOrderActivity order = checkOutCart(home, "西湖龙井明前茶");
        // ¥358.80 is the whole cart before any coupon.
        assertTrue(waitText(order, "¥358.80"));
        pickCoupon(order, inRow(decor(order), "湖畔茶舍", R.id.layoutCoupon));
        pickCoupon(order, inRow(decor(order), "西湖鲜果铺", R.id.layoutCoupon), "10元优惠券");
        // Worked: ¥358.80 less the 10-yuan coupon gives ¥348.80.
        assertTrue(waitText(order, "¥348.80"));
        pickCoupon(order, inRow(decor(order), "西湖鲜果铺", R.id.layoutCoupon), "5元优惠券");
        // The 5-yuan coupon replaces the 10, so the total is ¥358.80 less 5, or ¥353.80.
        assertTrue(waitText(order, "¥353.80"));
        // The server's request count is noted so that the untouched confirm below can be seen to
        // reach the server.
        long taken = Traffic.taken();
        // An untouched picker opens with the shop's earlier choice still picked, so it reports ¥5.
        assertEquals("¥5", pickCoupon(order, inRow(decor(order), "西湖鲜果铺", R.id.layoutCoupon)));
        // The wait's result is ignored; it only lets the reply land before the total is checked
        // unchanged.
        Host.waitFor(() -> Traffic.taken() > taken);
        assertTrue(waitText(order, "¥353.80"));
        pickCoupon(order, inRow(decor(order), "湖畔茶舍", R.id.layoutCoupon), "10元优惠券");
        assertTrue(waitText(order, "¥343.80"));
        pickCoupon(order, inRow(decor(order), "湖畔茶舍", R.id.layoutCoupon), "10元优惠券");
        // Tapping the same coupon again takes it off, and the total returns to ¥353.80.
        assertTrue(waitText(order, "¥353.80"));
        order.findViewById(R.id.tv_jiesuan).performClick();
        MyOrderActivity orders = Host.nextOf(MyOrderActivity.class);
        assertNotNull(orders);
        assertEquals("支付成功", Host.toast("支付成功"));
        List<MallData.Order> made = MallApiServer.orders(userId);
        assertEquals(2, made.size());
        // Status "2" is what a balance-paid order is stored with.
        assertTrue(made.stream().allMatch(o -> o.status.equals("2")));
        BigDecimal paid = made.stream().map(o -> o.amount).reduce(BigDecimal.ZERO, BigDecimal::add);
        // The balance drops by exactly the sum of both orders, so nothing is charged twice or left
        // unpaid.
        assertEquals(new BigDecimal("500").subtract(paid), MallApiServer.balance(userId));
        assertTrue(MallApiServer.cart(userId).isEmpty());
        // The first stored order is the one that carries the kept 5-yuan coupon.
        assertEquals(new BigDecimal("5"), made.get(0).discount);
        assertEquals("", made.stream().filter(o -> o.shopId.equals("2")).findFirst().get().voucherId);
        // The 10-yuan coupon, chosen and then taken off in both shops, stays unused.
        assertEquals(Map.of("10", "1", "5", "3"), vouchers(userId));
        assertEquals(made.get(0).id, MallApiServer.vouchers(userId).stream().filter(v -> v.value.equals("5"))
                .findFirst().get().orderId);
    }

    /** The status of each of the user's vouchers (1 unused, 3 spent) by its value. */
    static Map<String, String> vouchers(String userId) {
        // toMap throws if the user holds two vouchers of the same value, so this relies on each
        // value appearing once.
        return MallApiServer.vouchers(userId).stream().collect(Collectors.toMap(v -> v.value, v -> v.status));
    }

    /** Without enough balance: a pay way must be chosen; Alipay answers unpaid and the order waits for payment. */
    @Test
    public void checkOutCartAlipayUnpaid() throws Exception {
        ShoppingHomeActivity home = enterMall("13818000013");
        String userId = mallUser("13818000013");
        addToCart(userId, "1", "101,", "0", 1);
        addAddress(userId);
        EnterOrderActivity order = checkOutCart(home, "精选红富士苹果");
        // No balance was set for this user, so the order screen shows the balance as short.
        assertTrue(waitText(order, "余额不足"));
        order.findViewById(R.id.tv_jiesuan).performClick();
        assertEquals("请选择支付方式", Host.toast("请选择支付方式"));
        // layoutSelect1 is the pay-way row that the stub answers as unpaid.
        order.findViewById(R.id.layoutSelect1).performClick();
        order.findViewById(R.id.tv_jiesuan).performClick();
        assertNotNull(Host.nextOf(MyOrderActivity.class));
        assertEquals("支付失败", Host.toast("支付失败"));
        List<MallData.Order> made = MallApiServer.orders(userId);
        assertEquals(1, made.size());
        // Status "1" is an order that still waits for payment, unlike the "2" of a paid one.
        assertEquals("1", made.get(0).status);
        assertTrue(MallApiServer.payments(userId).stream().noneMatch(p -> p.paid));
    }

    /** A new mall user with an address and this balance taps 立即购买 on the tea: its spec sheet, 100g 礼盒 到店自提 picked. */
    private static Dialog teaBuyNowSheet(String phone, String balance) throws Exception {
        ShoppingHomeActivity home = enterMall(phone);
        String userId = mallUser(phone);
        addAddress(userId);
        // The balance is set before the product opens, so the order screen reads the new value.
        MallApiServer.user(userId).balance = new BigDecimal(balance);
        tap(decor(home), "西湖龙井明前茶");
        ProductDetailsActivity product = Host.nextOf(ProductDetailsActivity.class);
        assertTrue(waitText(product, "明前头采"));
        product.findViewById(R.id.tvBuyNow).performClick();
        Dialog spec = dialog(R.id.enter);
        View sheet = spec.getWindow().getDecorView();
        tap(sheet, "100g");
        tap(sheet, "礼盒");
        // The sheet is returned unconfirmed so that callers can change the count before pressing
        // enter.
        tap(sheet, "到店自提");
        return spec;
    }

    /**
     * Buying a product at once, paid from the balance; a coupon chosen, changed and taken off is not spent. With
     * a coupon chosen again, a raised quantity shows the total the order is then charged; the reopened picker shows it.
     */
    @Test
    public void buyNow() throws Exception {
        Dialog spec = teaBuyNowSheet("13818000014", "1000");
        String userId = mallUser("13818000014");
        // The count rises from 1 to 2 in the sheet, giving 2 × ¥278.00 = ¥556.00 on the order
        // screen.
        click(spec.findViewById(R.id.layout_add));
        spec.findViewById(R.id.enter).performClick();
        BuyNowActivity buy = Host.nextOf(BuyNowActivity.class);
        assertNotNull(buy);
        assertTrue(waitText(buy, "王明"));
        assertTrue(waitText(buy, "¥556.00"));
        pickCoupon(buy, buy.findViewById(R.id.layoutCoupon), "10元优惠券");
        assertTrue(Host.waitFor(() -> Host.text(buy, R.id.tvShouldTotalMoney).equals("¥546.00")));
        pickCoupon(buy, buy.findViewById(R.id.layoutCoupon), "5元优惠券");
        assertTrue(Host.waitFor(() -> Host.text(buy, R.id.tvShouldTotalMoney).equals("¥551.00")));
        // Picking the already-chosen 5-yuan coupon takes it off, so no coupon is applied.
        pickCoupon(buy, buy.findViewById(R.id.layoutCoupon), "5元优惠券");
        assertTrue(Host.waitFor(() -> Host.text(buy, R.id.tvShouldTotalMoney).equals("¥556.00")));
        pickCoupon(buy, buy.findViewById(R.id.layoutCoupon), "10元优惠券");
        assertTrue(Host.waitFor(() -> Host.text(buy, R.id.tvShouldTotalMoney).equals("¥546.00")));
        click(buy.findViewById(R.id.layout_add));
        // Worked: 3 × ¥278.00 = ¥834.00, less the 10-yuan coupon still chosen, gives ¥824.00.
        assertTrue(Host.waitFor(() -> Host.text(buy, R.id.tvTotalPrice).equals("¥824.00")));
        // The balance line shows the same amount as a deduction.
        assertEquals(List.of("¥824.00", "-¥824.00"),
                List.of(Host.text(buy, R.id.tvShouldTotalMoney), Host.text(buy, R.id.tvMoney)));
        // Reopening the picker shows the coupon kept through the quantity change.
        assertEquals("¥10", pickCoupon(buy, buy.findViewById(R.id.layoutCoupon)));
        buy.findViewById(R.id.tv_jiesuan).performClick();
        assertNotNull(Host.nextOf(MyOrderActivity.class));
        assertEquals("支付成功", Host.toast("支付成功"));
        List<MallData.Order> made = MallApiServer.orders(userId);
        assertEquals(1, made.size());
        MallData.OrderLine line = made.get(0).lines.get(0);
        assertEquals(3, line.number);
        // The 100g and 礼盒 picks are stored as the spec ids 402 and 404.
        assertEquals(List.of("402", "404"), line.ssdIds);
        assertEquals(new BigDecimal("278.00"), line.price);
        assertEquals("2", made.get(0).status);
        assertEquals(new BigDecimal("824.00"), made.get(0).amount);
        assertEquals(new BigDecimal("1000").subtract(made.get(0).amount), MallApiServer.balance(userId));
        // Only the coupon chosen at payment is marked spent, and the 5-yuan one stays unused.
        assertEquals(Map.of("10", "3", "5", "1"), vouchers(userId));
    }

    /** From a product, the customer-service chat opens and carries the typed message. */
    @Test
    public void chatWithService() {
        ShoppingHomeActivity home = enterMall("13818000015");
        tap(decor(home), "精选红富士苹果");
        ProductDetailsActivity product = Host.nextOf(ProductDetailsActivity.class);
        assertTrue(waitText(product, "脆甜多汁"));
        product.findViewById(R.id.layoutKeFu).performClick();
        // Both service screens are expected to start in turn: the login screen first, then the
        // chat.
        KeFuLoginActivity login = Host.nextOf(KeFuLoginActivity.class);
        assertNotNull(login);
        KeFuChatActivity chat = Host.nextOf(KeFuChatActivity.class);
        assertNotNull(chat);
        assertTrue(waitText(chat, "精选红富士苹果"));
        ((TextView) chat.findViewById(R.id.et_kefu_message)).setText("请问今天能发货吗");
        chat.findViewById(R.id.tv_kefu_send).performClick();
        assertTrue(waitText(chat, "请问今天能发货吗"));
        // A received text message is built and handed to the chat client as if the service account
        // had answered, and the chat screen must show it.
        EMMessage answer = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        answer.setFrom("example-kefu-1");
        answer.addBody(new EMTextMessageBody("下午四点前下单当天发货"));
        EMClient.getInstance().chatManager().deliverIncomingMessage(answer);
        assertTrue(waitText(chat, "下午四点前下单当天发货"));
    }

    /** With a balance that covers one box but not two: raised to two, 结算 asks for a pay way and sends nothing. */
    @Test
    public void buyNowRaisedPastBalance() throws Exception {
        // The tea's spec sheet is confirmed at a count of 1, or ¥278.00, which the ¥300 balance
        // covers.
        teaBuyNowSheet("13818000017", "300").findViewById(R.id.enter).performClick();
        String userId = mallUser("13818000017");
        BuyNowActivity buy = Host.nextOf(BuyNowActivity.class);
        assertTrue(waitText(buy, "王明"));
        // layoutSelect3 shows only while the balance is enough.
        assertTrue(Host.waitFor(() -> buy.findViewById(R.id.layoutSelect3).isShown()));
        click(buy.findViewById(R.id.layout_add));
        assertTrue(Host.waitFor(() -> Host.text(buy, R.id.tvTotalPrice).equals("¥556.00")));
        // At two boxes, ¥556.00, tvYENo shows the balance as short.
        assertTrue(buy.findViewById(R.id.tvYENo).isShown());
        buy.findViewById(R.id.tv_jiesuan).performClick();
        assertEquals("请选择支付方式", Host.toast("请选择支付方式"));
        // No order reaches the server because no pay way was chosen.
        assertTrue(MallApiServer.orders(userId).isEmpty());
    }

    /** An address picked for the order stays picked when a coupon is then chosen; the order goes there. */
    @Test
    public void checkOutKeepsPickedAddress() throws Exception {
        ShoppingHomeActivity home = enterMall("13818000018");
        String userId = mallUser("13818000018");
        addToCart(userId, "2", "202,", "6", 2);
        addAddress(userId);
        // is_default "0" keeps 王明 as the address the order starts with, so picking this one is a
        // real change.
        MallOrderJobsSupport.post("user", "addAddress", "type", "add", "ua_id", "", "userId", userId, "consignee", "李华",
                "mobile", "13818008888", "province", "330000", "city", "331000", "district", "331002",
                "address", "市府大道600号", "building", "3幢", "is_default", "0", "lat", "28.6660", "lng", "121.4330");
        MallApiServer.user(userId).balance = new BigDecimal("500");
        EnterOrderActivity order = checkOutCart(home, "海南金钻凤梨");
        order.findViewById(R.id.layoutChoseAddress).performClick();
        ChoseAddressActivity list = Host.nextOf(ChoseAddressActivity.class);
        // rowWith finds the list row showing the name, and its container takes the tap.
        MallOrderJobsSupport.rowWith(list, "李华").findViewById(R.id.layoutContainer).performClick();
        returnResult(order, list);
        assertEquals("李华", Host.text(order, R.id.tvName));
        // The total is noted first so that the wait below knows when the coupon's reply has been
        // applied.
        String before = Host.text(order, R.id.tvTotalPrice);
        pickCoupon(order, inRow(decor(order), "西湖鲜果铺", R.id.layoutCoupon), "10元优惠券");
        assertTrue(Host.waitFor(() -> !Host.text(order, R.id.tvTotalPrice).equals(before)));
        // The name is checked after the coupon reply, because that reply must not bring back the
        // default address.
        assertEquals("李华", Host.text(order, R.id.tvName));
        order.findViewById(R.id.tv_jiesuan).performClick();
        assertNotNull(Host.nextOf(MyOrderActivity.class));
        assertEquals("支付成功", Host.toast("支付成功"));
        assertEquals("李华", MallApiServer.orders(userId).get(0).consignee);
    }
}
