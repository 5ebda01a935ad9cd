// Part of the stand-in for the mall API server: its records and the seed data read from
// /mall/*.json on the class path (stubs/data/mall).
package stubserver.mall;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class MallData {

    /** Province, city or district; cities with a centre are open for the mall. */
    public static final class Region {
        public String id, name, pinyin, starSlogan, nearSlogan;
        public Double lat, lng;
        public List<Region> child = new ArrayList<>();
    }

    public static final class Shop {
        public String id, regionId, name, logo, img, slogan, describe, specialty, address, phone, avg;
        public double lat, lng, radiusKm;
        public boolean star, vouchers;
        public List<Goods> goods = new ArrayList<>();
    }

    public static final class Goods {
        public String id, shopId, name, describe, desc;
        public List<String> imgs = new ArrayList<>();
        public BigDecimal price, purchasePrice, memberPrice, shippingFee;
        public int stock;
        public boolean recommend, perfect, offSale;
        public List<String> delivery = new ArrayList<>();
        public List<SpecGroup> specs = new ArrayList<>();
    }

    public static final class SpecGroup {
        public String id, name;
        public List<SpecOption> options = new ArrayList<>();
    }

    public static final class SpecOption {
        public String id, name;
        public BigDecimal add = BigDecimal.ZERO;
    }

    public static final class Banner {
        public String regionId, id, type, img, describe;
    }

    public static final class Notice {
        public String regionId, title;
    }

    public static final class VoucherTemplate {
        public String value, useLimit;
        public int days;
    }

    public static final class Home {
        public Map<String, String> delivery = new LinkedHashMap<>();
        public List<Banner> banners = new ArrayList<>();
        public List<Notice> notices = new ArrayList<>();
        public Map<String, List<String>> hotWords = new LinkedHashMap<>();
        public List<VoucherTemplate> newUserVouchers = new ArrayList<>();
    }

    // ---- state kept by the server ----

    public static final class User {
        public String id, mainUid, phone, nickname = "", headimgurl = "";
        public BigDecimal balance = BigDecimal.ZERO;
        public boolean vip;
    }

    public static final class Voucher {
        public String id, uid, code, value, useLimit, source, status = "1", startTime, endTime, createTime;
        public String useTime = "", orderId = "";
        public boolean shown;
    }

    public static final class Address {
        public String id, uid, consignee, province, city, district, address, building, mobile, lat, lng;
        public boolean isDefault;
    }

    public static final class CartLine {
        public String id, uid, goodsId, delivery;
        public List<String> ssdIds = new ArrayList<>();
        public int number;
    }

    public static final class OrderLine {
        public String goodsId, name, img, skuText;
        public List<String> ssdIds = new ArrayList<>();
        public int number;
        public BigDecimal price;
    }

    /** status: 1 unpaid, 2 paid, 3 shipped, 4 done, 5 cancelled; supportStatus: 0 none, 1 applied,
     *  2 agreed, 3 rejected, 4 withdrawn, 5 refunded. */
    public static final class Order {
        public String id, sn, uid, shopId, status = "1", supportStatus = "0", rlId = "", delivery, remark;
        public String consignee, mobile, address, createTime, voucherId = "", payNo = "";
        public BigDecimal goodsAmount, shippingFee, discount, amount;
        public List<OrderLine> lines = new ArrayList<>();
    }

    public static final class Refund {
        public String id, orderId, uid, reason, remark, status = "1", createTime;
        public List<String> pictures = new ArrayList<>();
    }

    /** type: 1 recharge, 2 payment, 3 refund. */
    public static final class BalanceLog {
        public String id, uid, amount, typeName, balanceName, time, type;
    }

    /** A WeChat or Alipay bill that stays unpaid until its notice comes (see MallApiServer.notifyPaid). */
    public static final class Payment {
        public String no, uid, channel, kind;
        public List<String> orderIds = new ArrayList<>();
        public BigDecimal amount;
        public boolean paid;
    }

    // ---- seed ----

    public final List<Region> regions;
    public final List<Shop> shops;
    public final Home home;

    private MallData(List<Region> regions, List<Shop> shops, Home home) {
        this.regions = regions;
        this.shops = shops;
        this.home = home;
    }

    static MallData load() {
        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
        List<Region> regions = read(gson, "/mall/regions.json", new TypeToken<List<Region>>() { }.getType());
        List<Shop> shops = read(gson, "/mall/shops.json", new TypeToken<List<Shop>>() { }.getType());
        Home home = read(gson, "/mall/home.json", Home.class);
        for (Shop s : shops) {
            for (Goods g : s.goods) {
                g.shopId = s.id;
            }
        }
        return new MallData(regions, shops, home);
    }

    private static <T> T read(Gson gson, String path, Type type) {
        try (Reader r = new InputStreamReader(MallData.class.getResourceAsStream(path), StandardCharsets.UTF_8)) {
            return gson.fromJson(r, type);
        } catch (Exception e) {
            throw new IllegalStateException("cannot read seed " + path, e);
        }
    }
}
