package com.daldanex.jobs;

import static com.daldanex.Host.decor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.TextView;

import com.daldanex.Host;
import com.daldanex.MainActivity;
import com.daldanex.R;
import com.daldanex.ui.activity.shopping.CarefullyProdectActivity;
import com.daldanex.ui.activity.shopping.CitySearchChangeActivity;
import com.daldanex.ui.activity.shopping.MoreShopListActivity;
import com.daldanex.ui.activity.shopping.NebirShopActivity;
import com.daldanex.ui.activity.shopping.ProductDetailsActivity;
import com.daldanex.ui.activity.shopping.SearchActivity;
import com.daldanex.ui.activity.shopping.ShoppingHomeActivity;
import com.daldanex.ui.activity.shopping.StartShopActivity;
import com.daldanex.ui.activity.shopping.http.Constants;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import stubserver.mall.MallApiServer;
import stubserver.mall.MallData;

/** Entering the mall, its home, city, search and shop lists. */
@RunWith(RobolectricTestRunner.class)
public class MallShopJobsTest {

    @BeforeClass
    public static void servers() {
        Host.start();
    }

    /** Each test is a fresh start of the app: the mall's static tab request and chosen vouchers start unset. */
    @Before
    public void freshStart() {
        Constants.isSwitch = "0";
        Constants.orderChoseVoluter = "";
        Constants.orderChoseVoluterJson = "";
    }

    /** Logs in, taps the main screen's mall button and waits for the mall home's feed. */
    static ShoppingHomeActivity enterMall(String phone) {
        return enterMall(Host.login(phone));
    }

    static ShoppingHomeActivity enterMall(MainActivity main) {
        main.findViewById(R.id.btn_tgmall).performClick();
        ShoppingHomeActivity home = Host.nextOf(ShoppingHomeActivity.class);
        assertNotNull("mall home", home);
        assertTrue(waitText(home, "西湖鲜果铺"));
        return home;
    }

    /** The mall user id the auto-login made for the phone's account. */
    static String mallUser(String phone) {
        return MallApiServer.userIdOf(String.valueOf(Host.main.account(phone).uid));
    }

    static List<String> texts(Activity a) {
        return Host.texts(decor(a));
    }

    static boolean waitText(Activity a, String text) {
        return waitText(decor(a), text);
    }

    /** Waits for a text to show, laying the views out meanwhile as frames would. */
    static boolean waitText(View v, String text) {
        return Host.waitFor(() -> Host.texts(layout(v)).contains(text));
    }

    static View layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(v.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(v.getHeight(), View.MeasureSpec.EXACTLY));
        v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
        return v;
    }

    /** The view with the id in the same row (the nearest enclosing group holding one) as the shown text. */
    static View inRow(View root, String text, int id) {
        View v = shown(root, text);
        assertNotNull("no view shows " + text, v);
        while (v.findViewById(id) == null) {
            v = (View) v.getParent();
        }
        return v.findViewById(id);
    }

    static void click(View v) {
        v.performClick();
        Host.settle();
    }

    /** A finger drawn up a list, as to see more. */
    static void dragUp(View list) {
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f, y = list.getHeight() * 0.8f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 40, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y - 200, 0));
    }

    /** Hands a finished screen's result back to the screen that asked for it, as the system does. */
    static void returnResult(Activity caller, Activity done) {
        ShadowActivity c = Shadows.shadowOf(caller);
        c.receiveResult(c.getNextStartedActivityForResult().intent, Shadows.shadowOf(done).getResultCode(),
                Shadows.shadowOf(done).getResultIntent());
    }

    /** The shown dialog that holds the view id. */
    static Dialog dialog(int id) {
        Dialog[] found = new Dialog[1];
        Host.waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && d.findViewById(id) != null) {
                    found[0] = d;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Taps the shown text: the nearest view around it that listens for clicks. */
    static void tap(View root, String text) {
        View v = shown(root, text);
        assertNotNull("no view shows " + text, v);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int at = list.getPositionForView(v);
                list.performItemClick(v, at, list.getItemIdAtPosition(at));
                Host.settle();
                return;
            }
            v = (View) v.getParent();
        }
        v.performClick();
        Host.settle();
    }

    /** The view showing the text, once it shows. */
    static View shown(View root, String text) {
        View[] v = new View[1];
        Host.waitFor(() -> (v[0] = Host.withText(layout(root), text)) != null);
        return v[0];
    }

    /** The mall button logs into the mall, whose home shows the city's feed and the new-user coupons. */
    @Test
    public void enterMallShowsHomeAndCoupons() {
        MainActivity main = Host.login("13818000001");
        ShoppingHomeActivity home = enterMall(main);
        String userId = mallUser("13818000001");
        assertNotNull("auto-login made a mall user", userId);
        assertEquals(userId, home.getSharedPreferences("LOGININFO", 0).getString("user_id", ""));
        assertTrue(waitText(home, "台州明星好店"));
        assertTrue(waitText(home, "精选红富士苹果"));
        assertTrue(waitText(home, "新用户注册即得满50减10元优惠券"));
        Dialog coupons = dialog(R.id.layoutClose);
        assertNotNull(coupons);
        tap(coupons.getWindow().getDecorView(), "查看更多");
        assertTrue(waitText(coupons.getWindow().getDecorView(), "10元优惠券"));
        assertTrue(Host.texts(coupons.getWindow().getDecorView()).contains("满20元可用"));
        coupons.findViewById(R.id.layoutClose).performClick();
        assertTrue(Host.waitFor(() -> "1".equals(home.getSharedPreferences("LOGININFO", 0).getString("IsLookCoupon", ""))));
        assertTrue(MallApiServer.vouchers(userId).stream().allMatch(v -> v.shown));
        ((ViewGroup) home.findViewById(R.id.bannerPager)).getChildAt(0).performClick();
        assertTrue(waitText(Host.nextOf(ProductDetailsActivity.class), "精选红富士苹果"));
        home.finish();
        // A coupon call would go out with the feed's first calls: the whole feed shown, it is answered too.
        assertTrue(waitText(enterMall(main), "新用户注册即得满50减10元优惠券"));
        Host.settle();
        assertTrue("coupons pop up once", ShadowDialog.getShownDialogs().stream()
                .noneMatch(d -> d.isShowing() && d.findViewById(R.id.layoutClose) != null));
    }

    /** Choosing another city reloads the home for it. */
    @Test
    public void switchCity() {
        ShoppingHomeActivity home = enterMall("13818000002");
        home.findViewById(R.id.layoutTitle).performClick();
        CitySearchChangeActivity city = Host.nextOf(CitySearchChangeActivity.class);
        assertTrue(waitText(city, "上海市"));
        tap(decor(city), "上海市");
        assertTrue(city.isFinishing());
        returnResult(home, city);
        assertTrue(waitText(home, "外滩面包房可颂新品上架"));
        assertEquals("310100", home.getSharedPreferences("LOGININFO", 0).getString("regionId", ""));
    }

    /** A goods search lists the matches and a result opens the product; a shop search finds the shop. */
    @Test
    public void searchGoods() {
        ShoppingHomeActivity home = enterMall("13818000003");
        home.findViewById(R.id.layoutSearch).performClick();
        SearchActivity search = Host.nextOf(SearchActivity.class);
        assertTrue(waitText(search, "龙井"));
        TextView et = search.findViewById(R.id.etSearch);
        et.setText("榴莲");
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("没有搜索到商品", Host.toast("没有搜索到商品"));
        et.setText("苹果");
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(waitText(search, "精选红富士苹果"));
        tap(decor(search), "精选红富士苹果");
        assertTrue(waitText(Host.nextOf(ProductDetailsActivity.class), "脆甜多汁"));
        search.findViewById(R.id.layoutRight).performClick();
        et.setText("茶叶");
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(waitText(search, "湖畔茶舍"));
        tap(decor(search), "湖畔茶舍");
        assertTrue(waitText(Host.nextOf(CarefullyProdectActivity.class), "西湖龙井明前茶"));
    }

    /** The star-shop list opens a shop's goods; the nearby and recommended lists; the quality tab ends its pages. */
    @Test
    public void browseShopLists() {
        ShoppingHomeActivity home = enterMall("13818000004");
        home.findViewById(R.id.layoutStarShop).performClick();
        StartShopActivity stars = Host.nextOf(StartShopActivity.class);
        assertTrue(waitText(stars, "西湖鲜果铺"));
        tap(decor(stars), "西湖鲜果铺");
        CarefullyProdectActivity shop = Host.nextOf(CarefullyProdectActivity.class);
        assertTrue(waitText(shop, "丹东草莓"));
        shop.finish();
        stars.finish();
        home.findViewById(R.id.layoutNebirSmallShop).performClick();
        assertTrue(waitText(Host.nextOf(NebirShopActivity.class), "湖畔茶舍"));
        home.findViewById(R.id.layoutTuiJian).performClick();
        assertTrue(waitText(Host.nextOf(MoreShopListActivity.class), "东北五常大米"));
        home.findViewById(R.id.tv_shopping_tab_chose).performClick();
        assertTrue(waitText(home, "西湖龙井明前茶"));
        dragUp(((ViewGroup) home.findViewById(R.id.pulltoRefreshShop)).getChildAt(1));
        Host.run(200);
        assertEquals("已经到了最后了，亲！", Host.toast("已经到了最后了，亲！"));
    }

    /** A spec and a delivery way chosen, the product goes into the cart; so does a product of one spec. */
    @Test
    public void addProductToCart() {
        ShoppingHomeActivity home = enterMall("13818000005");
        tap(decor(home), "精选红富士苹果");
        ProductDetailsActivity product = Host.nextOf(ProductDetailsActivity.class);
        assertTrue(waitText(product, "脆甜多汁"));
        product.findViewById(R.id.tvJoinCart).performClick();
        Dialog spec = dialog(R.id.tvJoinCar);
        assertTrue(Host.texts(spec.getWindow().getDecorView()).contains("会员价：¥26.90"));
        spec.findViewById(R.id.tvJoinCar).performClick();
        assertEquals("请选择重量", Host.toast("请选择重量"));
        click(spec.findViewById(R.id.layout_reduce));
        assertEquals("不能在减了", Host.toast("不能在减了"));
        tap(spec.getWindow().getDecorView(), "5kg");
        assertTrue(waitText(spec.getWindow().getDecorView(), "¥54.90"));
        tap(spec.getWindow().getDecorView(), "快递配送");
        spec.findViewById(R.id.tvJoinCar).performClick();
        assertEquals("加入购物车成功", Host.toast("加入购物车成功"));
        List<MallData.CartLine> cart = MallApiServer.cart(mallUser("13818000005"));
        assertEquals(1, cart.size());
        assertEquals("1", cart.get(0).goodsId);
        assertEquals(List.of("102"), cart.get(0).ssdIds);
        assertEquals("0", cart.get(0).delivery);

        ProductDetailsActivity berry = Host.launch(new Intent(Host.app(), ProductDetailsActivity.class).putExtra("id", "3"));
        assertTrue(waitText(berry, "限量供应"));
        berry.findViewById(R.id.tvJoinCart).performClick();
        View one = dialog(R.id.tvJoinCar).getWindow().getDecorView();
        tap(one, "500g");
        tap(one, "到店自提");
        one.findViewById(R.id.tvJoinCar).performClick();
        assertTrue(Host.waitFor(() -> MallApiServer.cart(mallUser("13818000005")).size() == 2));
    }
}
