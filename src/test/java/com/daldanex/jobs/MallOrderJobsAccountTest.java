/*
 * Drives the mall's account screens under Robolectric against the stub mall server. The screens
 * covered are coupons, wallet balance and history, recharge, delivery addresses and the profile.
 * Most tests first set up server state through MallOrderJobsSupport.post or MallApiServer, then
 * tap through the activities and read the result back from the stub server. Each test logs in with
 * its own phone number, so the records it looks up by user id belong to that test alone.
 */
package com.daldanex.jobs;

import static com.daldanex.Host.decor;
import static com.daldanex.jobs.MallOrderJobsSupport.address;
import static com.daldanex.jobs.MallOrderJobsSupport.myMall;
import static com.daldanex.jobs.MallOrderJobsSupport.post;
import static com.daldanex.jobs.MallOrderJobsSupport.rowWith;
import static com.daldanex.jobs.MallOrderJobsSupport.submitDialog;
import static com.daldanex.jobs.MallShopJobsTest.mallUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.daldanex.Host;
import com.daldanex.R;
import com.daldanex.ui.activity.shopping.AddAddressByBaiduMapActivity;
import com.daldanex.ui.activity.shopping.AddEditAddressActivity;
import com.daldanex.ui.activity.shopping.ChoseAddressActivity;
import com.daldanex.ui.activity.shopping.CouponSingelDescriptionActivity;
import com.daldanex.ui.activity.shopping.MoneyHistoryActivity;
import com.daldanex.ui.activity.shopping.MyCouponActivity;
import com.daldanex.ui.activity.shopping.MyWalletActivity;
import com.daldanex.ui.activity.shopping.PersonInfoActivity;
import com.daldanex.ui.activity.shopping.RechargeActivity;
import com.daldanex.ui.activity.shopping.ShoppingHomeActivity;
import com.daldanex.ui.activity.shopping.StoreUpdateUserNameActivity;
import com.daldanex.ui.activity.shopping.http.Constants;
import com.daldanex.ui.activity.shopping.moudle.AddressInfo;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.mall.MallApiServer;
import stubserver.mall.MallData.Address;
import stubserver.mall.MallData.Payment;
import stubserver.mall.MallData.Voucher;

/** Mall coupons, balance and its history, recharge, delivery addresses, profile. */
@RunWith(RobolectricTestRunner.class)
public class MallOrderJobsAccountTest {

    /**
     * Runs once for the class, so every test here shares the same started host and stub server.
     */
    @BeforeClass
    public static void servers() {
        Host.start();
    }

    /** The new user's coupons are listed; a used one is greyed, a usable one opens its description. */
    @Test
    public void viewCoupons() throws Exception {
        ShoppingHomeActivity home = myMall("13819000011");
        String uid = mallUser("13819000011");
        // Picks the new user's voucher whose value is "5"; get() throws if the user was given
        // none.
        Voucher five = MallApiServer.vouchers(uid).stream().filter(v -> v.value.equals("5")).findFirst().get();
        // Spends that voucher on an order through the couponInfo JSON (shop 1 plus the voucher's
        // uv_id and code), so its row should later show as used.
        post("order", "makeOrder", "userId", uid, "payment", "5", "from", "details", "ua_id", address(uid),
                "goods_ids", "1", "nums", "1", "ssd_ids", "101", "remarks", "", "delivery_ways", "0",
                "couponInfo", "[{\"shop_id\":\"1\",\"uv_id\":\"" + five.id + "\",\"code\":\"" + five.code + "\"}]");

        home.findViewById(R.id.layoutCoupon).performClick();
        MyCouponActivity coupons = Host.nextOf(MyCouponActivity.class);
        // The spent 5元 coupon must show the used marker, and its row must not be openable.
        View used = rowWith(coupons, "5元优惠券");
        assertTrue(used.findViewById(R.id.imgUnuser).isShown());
        assertEquals("满20元可用", ((TextView) used.findViewById(R.id.tv_description)).getText().toString());
        used.findViewById(R.id.layoutLookCoupon).performClick();
        // Tapping a used coupon must start no activity at all, so the next started activity is
        // null.
        assertNull(shadowOf(Host.app()).getNextStartedActivity());

        View usable = rowWith(coupons, "10元优惠券");
        // The 10元 coupon is still unused: no marker, and tapping it opens its description screen.
        assertFalse(usable.findViewById(R.id.imgUnuser).isShown());
        usable.findViewById(R.id.layoutLookCoupon).performClick();
        CouponSingelDescriptionActivity one = Host.nextOf(CouponSingelDescriptionActivity.class);
        List<String> shown = Host.texts(decor(one));
        assertTrue(shown.toString(), shown.containsAll(List.of("优惠券名称：10元优惠券", "满50元可用")));
    }

    /** The wallet shows the balance; its history lists the recharge and the payment. */
    @Test
    public void viewBalanceAndHistory() throws Exception {
        ShoppingHomeActivity home = myMall("13819000012");
        String uid = mallUser("13819000012");
        // Recharges 80 with payment "5" and then sends the paid notice; get(0) is that recharge
        // because no order exists yet.
        post("UserVip", "recharge", "uid", uid, "payment", "5", "paycount", "80");
        MallApiServer.notifyPaid(MallApiServer.payments(uid).get(0).no);
        // Pays one apple with payment "6", the balance channel, so the price is taken off the
        // recharged 80.
        post("order", "makeOrder", "userId", uid, "payment", "6", "from", "details", "ua_id", address(uid),
                "goods_ids", "1", "nums", "1", "ssd_ids", "101", "remarks", "", "delivery_ways", "0", "couponInfo", "");

        home.findViewById(R.id.layoutMyWallet).performClick();
        MyWalletActivity wallet = Host.nextOf(MyWalletActivity.class);
        TextView balance = wallet.findViewById(R.id.myBanlance);
        // The balance is 80.00 − 31.90 = 48.10; waitFor is needed because the wallet fills the
        // balance in from a server reply.
        assertTrue(Host.waitFor(() -> balance.getText().toString().equals("48.10")));
        wallet.findViewById(R.id.layoutHistory).performClick();
        MoneyHistoryActivity history = Host.nextOf(MoneyHistoryActivity.class);
        View paid = rowWith(history, "订单支付");
        assertEquals("31.90", ((TextView) paid.findViewById(R.id.tvMoney)).getText().toString());
        View recharge = rowWith(history, "余额充值");
        assertEquals("80.00", ((TextView) recharge.findViewById(R.id.tvMoney)).getText().toString());
    }

    /** A recharge by Alipay: the app sends the amount, Alipay (set to paid) answers, the bill is credited. */
    @Test
    public void rechargeBalance() throws Exception {
        RechargeActivity recharge = rechargeScreen("13819000013");
        String uid = mallUser("13819000013");
        ((TextView) recharge.findViewById(R.id.etMoney)).setText("50.5");
        recharge.findViewById(R.id.layoutSelect1).performClick();
        // resultStatus is a static field of PayTask, so set(null, …) changes what every later
        // payment call reports. Setting it to "9000" before the tap makes the payment come back
        // paid.
        Field status = com.alipay.sdk.app.PayTask.class.getDeclaredField("resultStatus");
        status.setAccessible(true);
        status.set(null, "9000");
        try {
            recharge.findViewById(R.id.tvVip).performClick();
            assertEquals("支付成功", Host.toast("支付成功"));
        } finally {
            // Restoring "6001" in finally keeps a failed assertion from leaving the payment status
            // set for the tests that run later.
            status.set(null, "6001");
        }
        assertTrue(recharge.isFinishing());
        Payment bill = MallApiServer.payments(uid).get(0);
        // Channel "5" comes from the layoutSelect1 choice. The amount is compared through
        // toPlainString, so its scale matters: 50.50 passes, 50.5 would not.
        assertEquals(List.of("5", "recharge", "50.50"), List.of(bill.channel, bill.kind, bill.amount.toPlainString()));
    }

    /** A recharge amount of only a decimal point is refused as zero and nothing is sent. */
    @Test
    public void rechargeLoneDecimalPoint() throws Exception {
        RechargeActivity recharge = rechargeScreen("13819000017");
        String uid = mallUser("13819000017");
        // A payment method is chosen first; without one the screen stops at the method check and
        // never reaches the amount check.
        recharge.findViewById(R.id.layoutSelect1).performClick();
        ((TextView) recharge.findViewById(R.id.etMoney)).setText(".");
        recharge.findViewById(R.id.tvVip).performClick();
        assertEquals("充值金额不能为0", Host.toast("充值金额不能为0"));
        // The refusal must happen before any request, so the server holds no payment for this
        // user.
        assertTrue(MallApiServer.payments(uid).isEmpty());
    }

    /**
     * The phone is turned while the my-mall tab loads the profile: the reply to the tab that is gone is
     * dropped, and the recreated tab stores the balance from its own reply.
     */
    @Test
    public void profileReplyAfterTurn() throws Exception {
        ShoppingHomeActivity home = MallShopJobsTest.enterMall("13819000018");
        // Sets the balance on the server before the tab asks for it, so the stored value can only
        // come from a reply.
        MallApiServer.user(mallUser("13819000018")).balance = new BigDecimal("66.60");
        home.findViewById(R.id.tv_shopping_tab_my).performClick();
        // Recreating the activity destroys the instance held in home while its profile request is
        // still out.
        home.recreate();
        SharedPreferences info = home.getSharedPreferences(Constants.loginInfo, Context.MODE_PRIVATE);
        // The stored balance must reach 66.60, the recreated tab's own reply, read through the old
        // instance's SharedPreferences.
        assertTrue(Host.waitFor(() -> "66.60".equals(info.getString("MyBanlance", null))));
        Host.settle();
        // After settle, home still refers to the old instance, which recreate() destroyed.
        assertTrue(home.isDestroyed());
    }

    /** A new address: city from the picker, the place from the map screen's current position. */
    @Test
    public void addAddress() throws Exception {
        ShoppingHomeActivity home = myMall("13819000014");
        String uid = mallUser("13819000014");
        home.findViewById(R.id.layoutAddress).performClick();
        ChoseAddressActivity list = Host.nextOf(ChoseAddressActivity.class);
        // A new user has no addresses, so the list shows its empty layout once loaded.
        assertTrue(Host.waitFor(() -> list.findViewById(R.id.layoutEmpty).isShown()));
        list.findViewById(R.id.layoutAddAddress).performClick();
        AddEditAddressActivity add = Host.nextOf(AddEditAddressActivity.class);
        ((TextView) add.findViewById(R.id.etName)).setText("李四");
        ((TextView) add.findViewById(R.id.etPhone)).setText("13912345678");
        ((TextView) add.findViewById(R.id.etDoorNum)).setText("3号楼");
        add.findViewById(R.id.layoutChoseCity).performClick();
        // Confirms the city picker with its preset choice, which the next line expects to be
        // 浙江省台州市椒江区.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        assertEquals("浙江省台州市椒江区", ((TextView) add.findViewById(R.id.tvCity)).getText().toString());

        add.findViewById(R.id.tvDetailAdress).performClick();
        AddAddressByBaiduMapActivity map = Host.nextOf(AddAddressByBaiduMapActivity.class);
        assertTrue(Host.waitFor(() -> map.findViewById(R.id.ll_current_position).isShown()));
        map.findViewById(R.id.ll_current_position).performClick();
        // Robolectric does not hand a finished activity's result back to its caller, so the map
        // screen's result code and intent are delivered to the add screen by hand.
        shadowOf(add).receiveResult(new Intent(add, AddAddressByBaiduMapActivity.class), shadowOf(map).getResultCode(),
                shadowOf(map).getResultIntent());
        add.findViewById(R.id.tvSave).performClick();
        assertEquals("保存成功", Host.toast("保存成功"));
        assertTrue(add.isFinishing());

        Address a = MallApiServer.addresses(uid).get(0);
        // The picker's city and district are saved as the codes 331000 and 331002. The first
        // address of a user is saved as the default.
        assertEquals(List.of("李四", "13912345678", "331000", "331002", "3号楼", true),
                List.of(a.consignee, a.mobile, a.city, a.district, a.building, a.isDefault));
        assertTrue(a.address, a.address.contains("市府大道"));
    }

    /** The list sets another default, edits an address and deletes one. */
    @Test
    public void manageAddresses() throws Exception {
        ShoppingHomeActivity home = myMall("13819000015");
        String uid = mallUser("13819000015");
        // address() saves 张三 as the default; 王五 below is added with is_default 0.
        String first = address(uid);
        post("user", "addAddress", "type", "add", "ua_id", "", "userId", uid, "consignee", "王五",
                "province", "330000", "city", "331000", "district", "331003", "address", "劳动路1号",
                "building", "2单元", "mobile", "13700000000", "is_default", "0", "lat", "28.64", "lng", "121.26");

        home.findViewById(R.id.layoutAddress).performClick();
        ChoseAddressActivity list = Host.nextOf(ChoseAddressActivity.class);
        rowWith(list, "王五").findViewById(R.id.layoutSetDefault).performClick();
        // Waits until the server's only default addresses are 王五's, that is until the set-default
        // request is answered.
        assertTrue(Host.waitFor(() -> MallApiServer.addresses(uid).stream().filter(x -> x.isDefault)
                .allMatch(x -> x.consignee.equals("王五"))));
        ListView rows = list.findViewById(R.id.addressList);
        // Exactly two rows, with the new default 王五 in row 0.
        assertTrue("the default comes first", Host.waitFor(() -> rows.getAdapter().getCount() == 2
                && ((AddressInfo) rows.getAdapter().getItem(0)).consignee.equals("王五")));

        rowWith(list, "王五").findViewById(R.id.layoutEdit).performClick();
        AddEditAddressActivity edit = Host.nextOf(AddEditAddressActivity.class);
        // The edit screen is told apart from the add screen by its title.
        assertEquals("编辑地址", ((TextView) edit.findViewById(R.id.tvTtitle)).getText().toString());
        ((TextView) edit.findViewById(R.id.etDoorNum)).setText("5单元");
        edit.findViewById(R.id.tvSave).performClick();
        assertEquals("保存成功", Host.toast("保存成功"));

        rowWith(list, "张三").findViewById(R.id.layoutDelete).performClick();
        // Deleting needs the confirm dialog, whose title is checked before submitting.
        submitDialog("是否确认删除？");
        assertTrue(Host.waitFor(() -> withoutAddress(uid, first)));
        Address left = MallApiServer.addresses(uid).get(0);
        // 王五 is left alone, still the default, and carries the edited building 5单元.
        assertEquals(List.of("王五", "5单元", true), List.of(left.consignee, left.building, left.isDefault));
        // The list must also drop the deleted row, not only the server.
        assertTrue(Host.waitFor(() -> Host.withText(decor(list), "张三") == null));
    }

    /**
     * Returns true when none of the user's addresses on the server has this id, which also holds
     * when the user has no addresses at all.
     */
    private static boolean withoutAddress(String uid, String id) {
        return MallApiServer.addresses(uid).stream().noneMatch(x -> x.id.equals(id));
    }

    /** The avatar opens the profile; a new nickname and a new photo are saved on the server. */
    @Test
    public void editProfile() throws Exception {
        ShoppingHomeActivity home = myMall("13819000016");
        String uid = mallUser("13819000016");
        home.findViewById(R.id.iv_portrait).performClick();
        PersonInfoActivity profile = Host.nextOf(PersonInfoActivity.class);
        // The profile shows the login phone masked, middle four digits hidden.
        assertEquals("138****0016", ((TextView) profile.findViewById(R.id.tvUserName)).getText().toString());

        profile.findViewById(R.id.layoutUserName).performClick();
        StoreUpdateUserNameActivity name = Host.nextOf(StoreUpdateUserNameActivity.class);
        ((TextView) name.findViewById(R.id.et_name)).setText("小明");
        name.findViewById(R.id.tv_confirm).performClick();
        // The name screen finishes only after the server answers, so the nickname is read after
        // that.
        assertTrue(Host.waitFor(() -> name.isFinishing()));
        assertEquals("修改成功", Host.toast("修改成功"));
        assertEquals("小明", MallApiServer.user(uid).nickname);

        profile.findViewById(R.id.layoutImg).performClick();
        // Answers the picture dialog with a camera photo written where the app asked for it.
        MallOrderJobsSupport.takePhoto(profile);
        // the app stores the new avatar's URL once the server has answered
        assertTrue(Host.waitFor(() -> !MallApiServer.user(uid).headimgurl.isEmpty()
                && MallApiServer.user(uid).headimgurl.equals(profile.getSharedPreferences("LOGININFO",
                        Activity.MODE_PRIVATE).getString("headimgurl", ""))));
        assertEquals("修改成功", Host.toast("修改成功"));
    }

    /** The recharge screen, reached from my mall's wallet. */
    private static RechargeActivity rechargeScreen(String phone) {
        // Each call logs in again through myMall before reaching the wallet's recharge button.
        myMall(phone).findViewById(R.id.layoutMyWallet).performClick();
        Host.nextOf(MyWalletActivity.class).findViewById(R.id.tvVip).performClick();
        return Host.nextOf(RechargeActivity.class);
    }
}
