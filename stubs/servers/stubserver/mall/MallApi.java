// Part of the stand-in for the mall API server: the endpoints, each as the app's callers post and
// read it (api.md section 4), working on state held in memory.
package stubserver.mall;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import stubserver.Forms.Part;
import stubserver.mall.MallData.Address;
import stubserver.mall.MallData.BalanceLog;
import stubserver.mall.MallData.CartLine;
import stubserver.mall.MallData.Goods;
import stubserver.mall.MallData.Order;
import stubserver.mall.MallData.OrderLine;
import stubserver.mall.MallData.Payment;
import stubserver.mall.MallData.Refund;
import stubserver.mall.MallData.Region;
import stubserver.mall.MallData.Shop;
import stubserver.mall.MallData.SpecGroup;
import stubserver.mall.MallData.SpecOption;
import stubserver.mall.MallData.User;
import stubserver.mall.MallData.Voucher;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

final class MallApi {

    /** One request: form fields (text) and uploaded files by form name. */
    static final class Req {
        final Map<String, String> fields = new HashMap<>();
        final Map<String, List<Part>> files = new HashMap<>();

        String get(String key) {
            String v = fields.get(key);
            return v == null ? "" : v.trim();
        }

        List<Part> uploads(String name) {
            List<Part> out = new ArrayList<>();
            files.forEach((k, v) -> {
                if (k.startsWith(name)) {
                    out.addAll(v);
                }
            });
            return out;
        }
    }

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final BigDecimal ZERO = BigDecimal.ZERO;

    private final MallData data;
    private final String base;
    private final Map<String, Region> regionById = new HashMap<>();
    private final List<Region> cities = new ArrayList<>();
    private final Map<String, Shop> shops = new LinkedHashMap<>();
    private final Map<String, Goods> goods = new LinkedHashMap<>();
    private final Map<String, Map<String, Integer>> searches = new HashMap<>();
    private final Map<String, Function<Req, Map<String, Object>>> routes = new HashMap<>();
    private int seq = 1000;

    final Map<String, User> users = new LinkedHashMap<>();
    final List<Voucher> vouchers = new ArrayList<>();
    final List<Address> addresses = new ArrayList<>();
    final List<CartLine> cart = new ArrayList<>();
    final List<Order> orders = new ArrayList<>();
    final List<Refund> refunds = new ArrayList<>();
    final List<BalanceLog> balanceLogs = new ArrayList<>();
    final Map<String, Payment> payments = new LinkedHashMap<>();
    final Map<String, byte[]> uploads = new HashMap<>();

    MallApi(MallData data, String base) {
        this.data = data;
        this.base = base;
        indexRegions(data.regions);
        for (Shop s : data.shops) {
            shops.put(s.id, s);
            for (Goods g : s.goods) {
                goods.put(g.id, g);
            }
        }
        routes.put("user/autologin", this::autoLogin);
        routes.put("index/getcurrentposition", this::currentPosition);
        routes.put("index/selfgoods", this::banners);
        routes.put("index/push", this::push);
        routes.put("index/starshop", this::homeStarShop);
        routes.put("index/nearshop", this::nearShop);
        routes.put("index/recommendgoods", this::recommendGoods);
        routes.put("perfectgoods/goodslist", this::perfectGoods);
        routes.put("shoplist/starshop", this::starShopList);
        routes.put("shopdetail/detail", this::shopDetail);
        routes.put("search/goodssearch", this::goodsSearch);
        routes.put("search/shopsearch", this::shopSearch);
        routes.put("search/hotsearchtext", this::hotWords);
        routes.put("goodsdetail/detail", this::goodsDetail);
        routes.put("goodsdetail/price", this::goodsPrice);
        routes.put("goodsdetail/checkintracity", this::checkIntraCity);
        routes.put("cart/addtocart", this::addToCart);
        routes.put("cart/getcartgoodslist", this::cartList);
        routes.put("cart/updatecartinfo", this::updateCart);
        routes.put("cart/deletecartbyids", this::deleteCart);
        routes.put("cart/calccart", this::calcCart);
        routes.put("order/confirmorder", this::confirmOrder);
        routes.put("order/makeorder", this::makeOrder);
        routes.put("pay/dopay", this::doPay);
        routes.put("uservip/recharge", this::recharge);
        routes.put("myorder/getmyorderlist", this::orderList);
        routes.put("myorder/getmyorderdetailbyid", this::orderDetail);
        routes.put("myorder/confirmdelivery", this::confirmDelivery);
        routes.put("myorder/cancelorder", this::cancelOrder);
        routes.put("refund/addrefund", this::addRefund);
        routes.put("refund/cancelrefund", this::cancelRefund);
        routes.put("user/index", this::myInfo);
        routes.put("user/mybalance", this::balanceHistory);
        routes.put("user/update", this::updateUser);
        routes.put("user/showstatus", this::showStatus);
        routes.put("user/getmyvoucher", this::myVouchers);
        routes.put("user/addresslist", this::addressList);
        routes.put("user/setdefaultaddress", this::setDefaultAddress);
        routes.put("user/deleteaddress", this::deleteAddress);
        routes.put("user/addaddress", this::saveAddress);
    }

    private void indexRegions(List<Region> list) {
        for (Region r : list) {
            regionById.put(r.id, r);
            if (r.lat != null) {
                cities.add(r);
            }
            indexRegions(r.child);
        }
    }

    synchronized Map<String, Object> call(String c, String a, Req r) {
        Function<Req, Map<String, Object>> h = routes.get((c + "/" + a).toLowerCase(Locale.ROOT));
        return h == null ? reply("404", "接口不存在") : h.apply(r);
    }

    // ---------------- user ----------------

    private Map<String, Object> autoLogin(Req r) {
        String phone = r.get("phone"), uid = r.get("uid");
        if (phone.isEmpty() || uid.isEmpty()) {
            Map<String, Object> m = reply("400", "请先登录账号");
            m.put("data", obj("info", "请先登录账号"));
            return m;
        }
        User u = users.values().stream().filter(x -> x.mainUid.equals(uid)).findFirst().orElse(null);
        if (u == null) {
            u = new User();
            u.id = String.valueOf(10001 + users.size());
            u.mainUid = uid;
            u.nickname = phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone;
            users.put(u.id, u);
            for (MallData.VoucherTemplate t : data.home.newUserVouchers) {
                Voucher v = new Voucher();
                v.id = next();
                v.uid = u.id;
                v.code = "MV" + v.id;
                v.value = t.value;
                v.useLimit = t.useLimit;
                v.source = "1";
                v.createTime = now();
                v.startTime = v.createTime;
                v.endTime = LocalDateTime.now().plusDays(t.days).format(TIME);
                vouchers.add(v);
            }
        }
        u.phone = phone;
        return ok("登录成功", "data", obj("cloud_uid", u.id, "info", "登录成功"));
    }

    private Map<String, Object> myInfo(Req r) {
        User u = users.get(r.get("userId"));
        if (u == null) {
            return noUser();
        }
        return ok("", "data", obj("mobile", u.phone, "headimgurl", u.headimgurl, "nickname", u.nickname,
                "balance", money(u.balance), "is_vip", u.vip ? "1" : "0",
                "unpayNum", count(u, "1"), "unDeliveryNum", count(u, "2"), "deliveredNum", count(u, "3"),
                "refundNum", String.valueOf(refunds.stream().filter(f -> f.uid.equals(u.id) && f.status.equals("1")).count())));
    }

    private String count(User u, String status) {
        return String.valueOf(orders.stream().filter(o -> o.uid.equals(u.id) && o.status.equals(status)).count());
    }

    private Map<String, Object> balanceHistory(Req r) {
        User u = users.get(r.get("uid"));
        if (u == null) {
            return noUser();
        }
        List<BalanceLog> mine = balanceLogs.stream().filter(l -> l.uid.equals(u.id)).collect(Collectors.toList());
        java.util.Collections.reverse(mine);
        List<Object> out = new ArrayList<>();
        for (BalanceLog l : page(mine, r, 10)) {
            out.add(obj("id", l.id, "uid", l.uid, "amount", l.amount, "type_name", l.typeName,
                    "balance_name", l.balanceName, "time", l.time, "type", l.type));
        }
        return ok("", "data", out, "count", String.valueOf(mine.size()));
    }

    private Map<String, Object> updateUser(Req r) {
        User u = users.get(r.get("userId"));
        if (u == null) {
            return noUser();
        }
        List<Part> files = r.uploads("headimgurl");
        if (r.get("nickname").isEmpty() && files.isEmpty()) {
            return reply("400", "请输入要修改的内容");
        }
        if (!r.get("nickname").isEmpty()) {
            u.nickname = r.get("nickname");
        }
        if (!files.isEmpty()) {
            u.headimgurl = store(files.get(0));
        }
        return ok("修改成功", "headimgurl", u.headimgurl, "nickname", u.nickname);
    }

    private Map<String, Object> showStatus(Req r) {
        User u = users.get(r.get("userId"));
        if (u == null) {
            return noUser();
        }
        vouchers.stream().filter(v -> v.uid.equals(u.id)).forEach(v -> v.shown = true);
        return ok("");
    }

    // ---------------- home, lists, search ----------------

    private Map<String, Object> currentPosition(Req r) {
        double lat = num(r.get("lat")), lng = num(r.get("lng"));
        Region near = cities.stream().min(Comparator.comparingDouble(c -> km(lat, lng, c.lat, c.lng))).orElse(null);
        List<Object> list = new ArrayList<>();
        for (Region c : cities) {
            list.add(obj("region_id", c.id, "name", c.name, "pinyin", c.pinyin));
        }
        return ok("", "cityList", list, "region_id", near == null ? "" : near.id, "name", near == null ? "" : near.name);
    }

    private Map<String, Object> banners(Req r) {
        List<Object> out = new ArrayList<>();
        for (MallData.Banner b : data.home.banners) {
            if (b.regionId.equals(r.get("region_id"))) {
                out.add(obj("id", b.id, "img", url(b.img), "describe", b.describe, "type", b.type, "url", ""));
            }
        }
        return ok("", "banner", out);
    }

    private Map<String, Object> push(Req r) {
        List<Object> out = new ArrayList<>();
        for (MallData.Notice n : data.home.notices) {
            if (n.regionId.equals(r.get("region_id"))) {
                out.add(obj("push_title", n.title));
            }
        }
        return ok("", "data", out);
    }

    private List<Shop> shopsIn(String regionId) {
        return shops.values().stream().filter(s -> regionId.isEmpty() || s.regionId.equals(regionId))
                .collect(Collectors.toList());
    }

    private Map<String, Object> homeStarShop(Req r) {
        List<Object> out = new ArrayList<>();
        for (Shop s : shopsIn(r.get("region_id"))) {
            if (s.star) {
                out.add(starShopJson(s));
            }
        }
        Region city = regionById.get(r.get("region_id"));
        return ok("", "data", out, "slogan", city == null ? "" : city.starSlogan);
    }

    private Map<String, Object> starShopList(Req r) {
        List<Shop> stars = shopsIn(r.get("region_id")).stream().filter(s -> s.star).collect(Collectors.toList());
        List<Object> out = new ArrayList<>();
        for (Shop s : page(stars, r, 10)) {
            out.add(starShopJson(s));
        }
        return ok("", "data", out, "count", String.valueOf(stars.size()));
    }

    private Map<String, Object> starShopJson(Shop s) {
        return obj("shop_id", s.id, "shop_name", s.name, "shop_img", url(s.img), "logo", url(s.logo),
                "specialty", s.specialty, "describe", s.describe);
    }

    private Map<String, Object> nearShop(Req r) {
        double lat = num(r.get("lat")), lng = num(r.get("lng"));
        List<Shop> near = shopsIn(r.get("region_id"));
        near.sort(Comparator.comparingDouble(s -> km(lat, lng, s.lat, s.lng)));
        List<Object> out = new ArrayList<>();
        for (Shop s : page(near, r, 10)) {
            double d = km(lat, lng, s.lat, s.lng);
            out.add(obj("shop_id", s.id, "shop_name", s.name, "shop_img_sub", url(s.img), "slogan", s.slogan,
                    "describe", s.describe, "address", s.address, "lat", String.valueOf(s.lat),
                    "lng", String.valueOf(s.lng), "person_avg_expense", s.avg, "logo", url(s.logo),
                    "distance", d < 1 ? Math.round(d * 1000) + "m" : String.format(Locale.ROOT, "%.1fkm", d)));
        }
        Region city = regionById.get(r.get("region_id"));
        return ok("", "data", out, "count", String.valueOf(near.size()), "slogan", city == null ? "" : city.nearSlogan);
    }

    private List<Goods> onSale(String regionId) {
        List<Goods> out = new ArrayList<>();
        for (Shop s : shopsIn(regionId)) {
            for (Goods g : s.goods) {
                if (!g.offSale) {
                    out.add(g);
                }
            }
        }
        return out;
    }

    private Map<String, Object> recommendGoods(Req r) {
        List<Goods> list = onSale(r.get("region_id")).stream().filter(g -> g.recommend).collect(Collectors.toList());
        return ok("", "data", goodsList(page(list, r, "index".equals(r.get("type")) ? 6 : 10)),
                "count", String.valueOf(list.size()));
    }

    private Map<String, Object> perfectGoods(Req r) {
        List<Goods> list = onSale("").stream().filter(g -> g.perfect).collect(Collectors.toList());
        List<Object> out = new ArrayList<>();
        for (Goods g : page(list, r, 10)) {
            out.add(obj("id", g.id, "img", url(g.imgs.get(0)), "goods_name", g.name, "price", money(g.price),
                    "purchase_price", money(g.purchasePrice), "member_price", money(g.memberPrice), "describe", g.describe));
        }
        return ok("", "data", out, "count", String.valueOf(list.size()));
    }

    private Map<String, Object> shopDetail(Req r) {
        Shop s = shops.get(r.get("shop_id"));
        if (s == null) {
            return reply("400", "店铺不存在");
        }
        List<Goods> list = s.goods.stream().filter(g -> !g.offSale).collect(Collectors.toList());
        return ok("", "describe", s.describe, "goods", goodsList(page(list, r, 10)), "count", String.valueOf(list.size()));
    }

    private List<Object> goodsList(List<Goods> list) {
        List<Object> out = new ArrayList<>();
        for (Goods g : list) {
            String img = url(g.imgs.get(0));
            out.add(obj("goods_id", g.id, "goods_name", g.name, "describe", g.describe, "goods_img_sub", img,
                    "goods_thumb", img, "price", money(g.price), "purchase_price", money(g.purchasePrice),
                    "member_price", money(g.memberPrice)));
        }
        return out;
    }

    private Map<String, Object> goodsSearch(Req r) {
        String text = r.get("search_text");
        if (text.isEmpty()) {
            return reply("400", "请输入搜索内容");
        }
        searches.computeIfAbsent(r.get("region_id"), k -> new LinkedHashMap<>()).merge(text, 1, Integer::sum);
        List<Goods> found = onSale(r.get("region_id")).stream()
                .filter(g -> g.name.contains(text) || g.describe.contains(text)).collect(Collectors.toList());
        return ok("", "result", goodsList(found));
    }

    private Map<String, Object> shopSearch(Req r) {
        String text = r.get("search_text");
        if (text.isEmpty()) {
            return reply("400", "请输入搜索内容");
        }
        List<Object> out = new ArrayList<>();
        for (Shop s : shops.values()) {
            if (s.name.contains(text) || s.specialty.contains(text) || s.describe.contains(text)) {
                out.add(starShopJson(s));
            }
        }
        return ok("", "result", out);
    }

    /** Words searched in the region, most searched first, then the seed's words. */
    private Map<String, Object> hotWords(Req r) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (String w : data.home.hotWords.getOrDefault(r.get("region_id"), List.of())) {
            counts.put(w, 0);
        }
        searches.getOrDefault(r.get("region_id"), Map.of()).forEach((w, n) -> counts.merge(w, n, Integer::sum));
        List<String> words = counts.entrySet().stream().sorted((x, y) -> y.getValue() - x.getValue())
                .limit(10).map(Map.Entry::getKey).collect(Collectors.toList());
        return ok("", "hotSearchText", obj("text", new Gson().toJson(words)));
    }

    // ---------------- goods ----------------

    private Map<String, Object> goodsDetail(Req r) {
        Goods g = goods.get(r.get("goods_id"));
        if (g == null || g.offSale) {
            return reply("400", "商品不存在或已下架");
        }
        List<Object> standard = new ArrayList<>();
        for (SpecGroup grp : g.specs) {
            List<Object> attr = new ArrayList<>();
            for (SpecOption o : grp.options) {
                attr.add(obj("ssd_id", o.id, "name", o.name));
            }
            standard.add(obj("gs_id", grp.id, "standard", grp.name, "attr", attr));
        }
        List<Object> delivery = new ArrayList<>();
        for (String d : g.delivery) {
            delivery.add(obj("show", "1", "id", d, "des", deliveryName(d)));
        }
        return ok("", "id", g.id, "shop_id", g.shopId, "name", g.name, "describe", g.describe,
                "price", money(g.price), "purchase_price", money(g.purchasePrice), "member_price", money(g.memberPrice),
                "shipping_fee", money(g.shippingFee), "stock_num", String.valueOf(g.stock),
                "goods_img_sub", g.imgs.stream().map(this::url).collect(Collectors.toList()),
                "standard", standard, "DeliveryMethod", delivery, "goods_desc", g.desc);
    }

    private Map<String, Object> goodsPrice(Req r) {
        Goods g = goods.get(r.get("goods_id"));
        if (g == null) {
            return reply("400", "商品不存在");
        }
        List<String> chosen = ids(r.get("selected"));
        for (String id : chosen) {
            if (option(g, id) == null) {
                return reply("400", "规格不存在");
            }
        }
        BigDecimal add = extra(g, chosen);
        return ok("", "price", obj("price", money(g.price.add(add)), "member_price", money(g.memberPrice.add(add)),
                "purchase_price", money(g.purchasePrice.add(add))));
    }

    private Map<String, Object> checkIntraCity(Req r) {
        Shop s = shops.get(r.get("shop_id"));
        if (s == null) {
            return reply("400", "店铺不存在");
        }
        return ok("", "isIntraCity", String.valueOf(inRange(s, r.get("lat"), r.get("lng"))));
    }

    // ---------------- cart ----------------

    private Map<String, Object> addToCart(Req r) {
        User u = users.get(r.get("userId"));
        if (u == null) {
            return noUser();
        }
        Goods g = goods.get(r.get("goods_id"));
        if (g == null || g.offSale) {
            return reply("400", "商品不存在或已下架");
        }
        int n = integer(r.get("num"));
        List<String> ssd = ids(r.get("ssd_ids"));
        String err = n < 1 ? "请选择购买数量" : specError(g, ssd);
        if (err == null && !g.delivery.contains(r.get("delivery"))) {
            err = "请选择配送方式";
        }
        if (err != null) {
            return reply("400", err);
        }
        List<String> key = ordered(g, ssd);
        CartLine line = cart.stream().filter(c -> c.uid.equals(u.id) && c.goodsId.equals(g.id)
                && c.ssdIds.equals(key) && c.delivery.equals(r.get("delivery"))).findFirst().orElse(null);
        if ((line == null ? 0 : line.number) + n > g.stock) {
            return reply("400", "库存不足");
        }
        if (line == null) {
            line = new CartLine();
            line.id = next();
            line.uid = u.id;
            line.goodsId = g.id;
            line.ssdIds = key;
            line.delivery = r.get("delivery");
            cart.add(line);
        }
        line.number += n;
        return ok("加入购物车成功");
    }

    /** A line is invalid once its goods are off sale or sold out, or its spec or delivery is gone. */
    private boolean valid(CartLine c) {
        Goods g = goods.get(c.goodsId);
        return g != null && !g.offSale && g.stock > 0 && specError(g, c.ssdIds) == null && g.delivery.contains(c.delivery);
    }

    private Map<String, Object> cartList(Req r) {
        User u = users.get(r.get("userId"));
        if (u == null) {
            return noUser();
        }
        Map<String, List<Object>> byShop = new LinkedHashMap<>();
        List<Object> invalid = new ArrayList<>();
        for (CartLine c : cart) {
            if (!c.uid.equals(u.id)) {
                continue;
            }
            Goods g = goods.get(c.goodsId);
            Shop s = shops.get(g.shopId);
            Map<String, Object> line = obj("cart_id", c.id, "shop_name", s.name, "shop_id", s.id, "goods_id", g.id,
                    "goods_number", String.valueOf(c.number), "goods_img", url(g.imgs.get(0)), "goods_name", g.name,
                    "ssd_ids", String.join(",", c.ssdIds) + (c.ssdIds.isEmpty() ? "" : ","), "sku_img", url(g.imgs.get(0)),
                    "sku_text", skuText(g, c.ssdIds), "goods_price", money(unit(u, g, c.ssdIds)));
            if (valid(c)) {
                line.put("delivery", c.delivery);
                line.put("delivery_name", deliveryName(c.delivery));
                byShop.computeIfAbsent(s.id, k -> new ArrayList<>()).add(line);
            } else {
                invalid.add(line);
            }
        }
        List<Object> shopList = new ArrayList<>();
        byShop.forEach((id, lines) -> shopList.add(obj("shop_id", id, "shop_name", shops.get(id).name, "goods_list", lines)));
        return ok("", "shopList", shopList, "invalidList", invalid);
    }

    /** cart_ids, goods_number, ssd_ids (and delivery) hold one entry per line, each ended by "-". */
    private Map<String, Object> updateCart(Req r) {
        User u = users.get(r.get("userId"));
        if (u == null) {
            return noUser();
        }
        List<String> idList = pieces(r.get("cart_ids")), nums = pieces(r.get("goods_number"));
        List<String> specs = pieces(r.get("ssd_ids")), ways = pieces(r.get("delivery"));
        if (idList.isEmpty() || nums.size() != idList.size() || specs.size() != idList.size()) {
            return reply("400", "参数错误");
        }
        List<Runnable> changes = new ArrayList<>();
        for (int i = 0; i < idList.size(); i++) {
            String id = idList.get(i);
            CartLine c = cart.stream().filter(x -> x.id.equals(id) && x.uid.equals(u.id)).findFirst().orElse(null);
            if (c == null) {
                return reply("400", "购物车商品不存在");
            }
            Goods g = goods.get(c.goodsId);
            int n = integer(nums.get(i));
            List<String> ssd = ids(specs.get(i));
            String way = i < ways.size() && !ways.get(i).isEmpty() ? ways.get(i) : c.delivery;
            String err = n < 1 ? "商品数量不能小于1" : n > g.stock ? "库存不足" : specError(g, ssd);
            if (err == null && !g.delivery.contains(way)) {
                err = "请选择配送方式";
            }
            if (err != null) {
                return reply("400", err);
            }
            changes.add(() -> {
                c.number = n;
                c.ssdIds = ordered(g, ssd);
                c.delivery = way;
            });
        }
        changes.forEach(Runnable::run);
        return ok("修改成功");
    }

    private Map<String, Object> deleteCart(Req r) {
        User u = users.get(r.get("userId"));
        if (u == null) {
            return noUser();
        }
        List<String> idList = Arrays.asList(r.get("cart_ids").split("[,-]"));
        if (!cart.removeIf(c -> c.uid.equals(u.id) && idList.contains(c.id))) {
            return reply("400", "请选择您要删除的商品");
        }
        return ok("删除成功");
    }

    // ---------------- check-out ----------------

    /** Goods being bought, from a cart line or straight from a product. */
    private static final class Item {
        Goods goods;
        List<String> ssd;
        int number;
        String delivery, cartId;
    }

    private static final class Group {
        Shop shop;
        List<Item> items = new ArrayList<>();
        String delivery, remark = "";
        Voucher voucher;
        BigDecimal goodsCount, shipping, discount, money;
    }

    private Object itemsFromCart(User u, String cartIds) {
        List<Item> items = new ArrayList<>();
        for (String id : ids(cartIds)) {
            CartLine c = cart.stream().filter(x -> x.id.equals(id) && x.uid.equals(u.id)).findFirst().orElse(null);
            if (c == null || !valid(c)) {
                return "购物车商品已失效";
            }
            Item it = new Item();
            it.goods = goods.get(c.goodsId);
            it.ssd = c.ssdIds;
            it.number = c.number;
            it.delivery = c.delivery;
            it.cartId = c.id;
            items.add(it);
        }
        return items.isEmpty() ? "请选择您要购买的商品" : items;
    }

    private Object itemFromProduct(String goodsId, String num, String ssdIds, String delivery) {
        Goods g = goods.get(goodsId.replace(",", ""));
        if (g == null || g.offSale) {
            return "商品不存在或已下架";
        }
        Item it = new Item();
        it.goods = g;
        it.ssd = ids(ssdIds);
        it.number = integer(num.replace(",", ""));
        it.delivery = delivery.replace(",", "");
        String err = it.number < 1 ? "请选择购买数量" : specError(g, it.ssd);
        if (err == null && !it.delivery.isEmpty() && !g.delivery.contains(it.delivery)) {
            err = "请选择配送方式";
        }
        if (err != null) {
            return err;
        }
        it.ssd = ordered(g, it.ssd);
        if (it.delivery.isEmpty()) {
            it.delivery = g.delivery.get(0);
        }
        return List.of(it);
    }

    private Object items(User u, Req r) {
        return "cart".equals(r.get("from")) ? itemsFromCart(u, r.get("cart_ids"))
                : itemFromProduct(r.get("goods_ids"), r.get("nums"), r.get("ssd_ids"),
                        r.fields.containsKey("delivery") ? r.get("delivery") : r.get("delivery_ways"));
    }

    private List<Group> groups(List<Item> items) {
        Map<String, Group> map = new LinkedHashMap<>();
        for (Item it : items) {
            Group g = map.computeIfAbsent(it.goods.shopId, k -> {
                Group n = new Group();
                n.shop = shops.get(k);
                n.delivery = it.delivery;
                return n;
            });
            g.items.add(it);
        }
        return new ArrayList<>(map.values());
    }

    private void price(User u, Group g) {
        g.goodsCount = ZERO;
        g.shipping = ZERO;
        for (Item it : g.items) {
            g.goodsCount = g.goodsCount.add(unit(u, it.goods, it.ssd).multiply(BigDecimal.valueOf(it.number)));
            g.shipping = g.shipping.max(it.goods.shippingFee);
        }
        BigDecimal full = g.goodsCount.add(g.shipping);
        g.discount = g.voucher == null ? ZERO : new BigDecimal(g.voucher.value).min(full);
        g.money = full.subtract(g.discount);
    }

    private boolean usable(User u, Voucher v, Group g) {
        return v != null && v.uid.equals(u.id) && status(v).equals("1") && g.shop.vouchers
                && g.goodsCount.compareTo(new BigDecimal(v.useLimit)) >= 0;
    }

    /** Vouchers chosen per shop: "shopId,uvId[,code]-" entries, or a JSON array of {shop_id, uv_id, code}. */
    private List<String[]> chosenVouchers(String text) {
        List<String[]> out = new ArrayList<>();
        if (text.startsWith("[")) {
            for (JsonElement e : JsonParser.parseString(text).getAsJsonArray()) {
                var o = e.getAsJsonObject();
                out.add(new String[] {str(o.get("shop_id")), str(o.get("uv_id")), str(o.get("code"))});
            }
        } else {
            for (String entry : text.split("-")) {
                String[] f = entry.split(",");
                if (f.length >= 2) {
                    out.add(new String[] {f[0], f[1], f.length > 2 ? f[2] : null});
                }
            }
        }
        return out;
    }

    private static String str(JsonElement e) {
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** Each shop's order takes one voucher, the first usable one given for it. */
    private void applyVouchers(User u, List<Group> groups, String text) {
        for (Group g : groups) {
            price(u, g);
        }
        for (String[] c : chosenVouchers(text)) {
            Voucher v = vouchers.stream().filter(x -> x.id.equals(c[1])).findFirst().orElse(null);
            boolean taken = groups.stream().anyMatch(g -> g.voucher == v);
            for (Group g : groups) {
                if (g.shop.id.equals(c[0]) && g.voucher == null && !taken && usable(u, v, g)
                        && (c[2] == null || c[2].equals(v.code))) {
                    g.voucher = v;
                    price(u, g);
                }
            }
        }
    }

    private String stockError(List<Group> groups) {
        Map<Goods, Integer> need = new HashMap<>();
        groups.forEach(g -> g.items.forEach(it -> need.merge(it.goods, it.number, Integer::sum)));
        for (Map.Entry<Goods, Integer> e : need.entrySet()) {
            if (e.getValue() > e.getKey().stock) {
                return e.getKey().name + "库存不足";
            }
        }
        return null;
    }

    private Map<String, Object> groupJson(User u, Group g) {
        String canUse = g.shop.vouchers ? "1" : "0";
        List<Object> lines = new ArrayList<>();
        for (Item it : g.items) {
            lines.add(obj("goods_id", it.goods.id, "goods_name", it.goods.name, "goods_number", String.valueOf(it.number),
                    "price", money(unit(u, it.goods, it.ssd)), "sku_text", skuText(it.goods, it.ssd),
                    "goods_img", url(it.goods.imgs.get(0)), "is_canuse_voucher", canUse, "shop_name", g.shop.name));
        }
        return obj("shop_id", g.shop.id, "shop_name", g.shop.name, "goods_count", money(g.goodsCount),
                "shipping_fee_count", money(g.shipping), "money_count", money(g.money), "delivery", g.delivery,
                "delivery_name", deliveryName(g.delivery), "is_canuse_voucher", canUse,
                "use_voucher_value", g.voucher == null ? "0" : g.voucher.value, "goods_list", lines);
    }

    private Map<String, Object> confirmOrder(Req r) {
        User u = users.get(r.get("userId"));
        if (u == null) {
            return noUser();
        }
        Object items = items(u, r);
        if (items instanceof String) {
            return reply("400", (String) items);
        }
        @SuppressWarnings("unchecked")
        List<Group> groups = groups((List<Item>) items);
        String err = stockError(groups);
        if (err != null) {
            return reply("400", err);
        }
        applyVouchers(u, groups, r.get("shop_voucher"));
        BigDecimal total = ZERO;
        List<Object> shopList = new ArrayList<>();
        for (Group g : groups) {
            total = total.add(g.money);
            shopList.add(groupJson(u, g));
        }
        Map<String, Object> m = ok("", "shopList", shopList, "total", money(total), "balance", money(u.balance));
        Address a = addresses.stream().filter(x -> x.uid.equals(u.id))
                .sorted(Comparator.comparing(x -> !x.isDefault)).findFirst().orElse(null);
        if (a != null) {
            m.put("userAddress", addressJson(a, ""));
        }
        return m;
    }

    private Map<String, Object> calcCart(Req r) {
        User u = users.get(r.get("userId"));
        if (u == null) {
            return noUser();
        }
        Object items = itemFromProduct(r.get("goods_id"), r.get("goods_numbers"), r.get("ssd_ids"), "");
        if (items instanceof String) {
            return reply("400", (String) items);
        }
        @SuppressWarnings("unchecked")
        Group g = groups((List<Item>) items).get(0);
        applyVouchers(u, List.of(g), r.get("shop_voucher"));
        return ok("", "shopList", List.of(obj("shop_id", g.shop.id, "goods_count", money(g.goodsCount),
                "shipping_fee_count", money(g.shipping), "money_count", money(g.money))));
    }

    private Map<String, Object> makeOrder(Req r) {
        User u = users.get(r.get("userId"));
        if (u == null) {
            return noUser();
        }
        String payment = r.get("payment");
        if (!List.of("4", "5", "6").contains(payment)) {
            return reply("400", "请选择支付方式");
        }
        Address a = addresses.stream().filter(x -> x.id.equals(r.get("ua_id")) && x.uid.equals(u.id)).findFirst().orElse(null);
        if (a == null) {
            return reply("400", "请选择您的收货地址");
        }
        Object items = items(u, r);
        if (items instanceof String) {
            return reply("400", (String) items);
        }
        @SuppressWarnings("unchecked")
        List<Group> groups = groups((List<Item>) items);
        boolean fromCart = "cart".equals(r.get("from"));
        List<String> shopIds = ids(r.get("shop_ids")), ways = Arrays.asList(r.get("delivery_ways").split(",", -1));
        List<String> remarks = Arrays.asList(r.get("remarks").split("@!@", -1));
        for (Group g : groups) {
            int i = fromCart ? shopIds.indexOf(g.shop.id) : 0;
            if (i >= 0 && i < ways.size() && !ways.get(i).isEmpty()) {
                g.delivery = ways.get(i);
            }
            g.remark = i >= 0 && i < remarks.size() ? remarks.get(i) : "";
            for (Item it : g.items) {
                if (!it.goods.delivery.contains(g.delivery)) {
                    return reply("400", it.goods.name + "不支持" + deliveryName(g.delivery));
                }
            }
            if ("6".equals(g.delivery) && !inRange(g.shop, a.lat, a.lng)) {
                return reply("400", "收货地址不在" + g.shop.name + "的同城配送范围内");
            }
        }
        String err = stockError(groups);
        if (err != null) {
            return reply("400", err);
        }
        applyVouchers(u, groups, r.get("couponInfo"));
        List<Order> made = new ArrayList<>();
        for (Group g : groups) {
            Order o = new Order();
            o.id = next();
            o.sn = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd")) + o.id;
            o.uid = u.id;
            o.shopId = g.shop.id;
            o.delivery = g.delivery;
            o.remark = g.remark;
            o.consignee = a.consignee;
            o.mobile = a.mobile;
            o.address = addressText(a);
            o.createTime = now();
            o.goodsAmount = g.goodsCount;
            o.shippingFee = g.shipping;
            o.discount = g.discount;
            o.amount = g.money;
            for (Item it : g.items) {
                OrderLine l = new OrderLine();
                l.goodsId = it.goods.id;
                l.name = it.goods.name;
                l.img = url(it.goods.imgs.get(0));
                l.ssdIds = it.ssd;
                l.skuText = skuText(it.goods, it.ssd);
                l.number = it.number;
                l.price = unit(u, it.goods, it.ssd);
                o.lines.add(l);
                it.goods.stock -= it.number;
                if (it.cartId != null) {
                    cart.removeIf(c -> c.id.equals(it.cartId));
                }
            }
            if (g.voucher != null) {
                g.voucher.status = "3";
                g.voucher.useTime = now();
                g.voucher.orderId = o.id;
                o.voucherId = g.voucher.id;
            }
            orders.add(o);
            made.add(o);
        }
        return pay(u, made, payment);
    }

    private Map<String, Object> doPay(Req r) {
        User u = users.get(r.get("userId"));
        if (u == null) {
            return noUser();
        }
        List<Order> list = new ArrayList<>();
        for (String id : ids(r.get("orderIds"))) {
            Order o = order(u, id);
            if (o == null || !o.status.equals("1")) {
                return reply("400", "订单不存在或已支付");
            }
            list.add(o);
        }
        return list.isEmpty() ? reply("400", "订单不存在或已支付") : pay(u, list, r.get("payment"));
    }

    /** Balance pays at once; WeChat and Alipay get a bill that stays unpaid until its notice. */
    private Map<String, Object> pay(User u, List<Order> list, String payment) {
        BigDecimal total = list.stream().map(o -> o.amount).reduce(ZERO, BigDecimal::add);
        List<String> orderIds = list.stream().map(o -> o.id).collect(Collectors.toList());
        if ("6".equals(payment)) {
            if (u.balance.compareTo(total) < 0) {
                return reply("400", "余额不足");
            }
            u.balance = u.balance.subtract(total);
            list.forEach(o -> { o.status = "2"; o.payNo = ""; });
            log(u, total, "2", "消费", "订单支付");
            return ok("支付成功", "order_ids", String.join(",", orderIds));
        }
        if (!"4".equals(payment) && !"5".equals(payment)) {
            return reply("400", "请选择支付方式");
        }
        Payment p = bill(u, payment, "order", total);
        p.orderIds.addAll(orderIds);
        list.forEach(o -> o.payNo = p.no);
        return billReply(p);
    }

    private Map<String, Object> recharge(Req r) {
        User u = users.get(r.get("uid"));
        if (u == null) {
            return noUser();
        }
        BigDecimal amount;
        try {
            amount = new BigDecimal(r.get("paycount"));
        } catch (NumberFormatException e) {
            amount = ZERO;
        }
        if (amount.signum() <= 0) {
            return reply("400", "请输入正确的充值金额");
        }
        if (!"4".equals(r.get("payment")) && !"5".equals(r.get("payment"))) {
            return reply("400", "请选择您的支付方式");
        }
        return billReply(bill(u, r.get("payment"), "recharge", amount.setScale(2, RoundingMode.HALF_UP)));
    }

    private Payment bill(User u, String channel, String kind, BigDecimal amount) {
        Payment p = new Payment();
        p.no = "P" + next();
        p.uid = u.id;
        p.channel = channel;
        p.kind = kind;
        p.amount = amount;
        payments.put(p.no, p);
        return p;
    }

    private Map<String, Object> billReply(Payment p) {
        if ("4".equals(p.channel)) {
            String nonce = UUID.randomUUID().toString().replace("-", "");
            String stamp = String.valueOf(System.currentTimeMillis() / 1000);
            // The sign is the hex of Java's String hashCode over the bill number, nonce and
            // timestamp. WeChat Pay instead expects an MD5 or HMAC-SHA256 signature made with the
            // merchant key, so this data cannot complete a real WeChat payment.
            return ok("", "appid", "wx-mall-stand-in", "partnerid", "mall-stand-in", "prepayid", p.no,
                    "noncestr", nonce, "timestamp", stamp, "package", "Sign=WXPay",
                    "sign", Integer.toHexString((p.no + nonce + stamp).hashCode()));
        }
        // This is an unsigned parameter string. Alipay's app payment needs an order string that
        // carries a sign made with the merchant's private key, so the SDK would reject this one.
        return ok("", "sign", "app_id=mall-stand-in&out_trade_no=" + p.no + "&total_amount=" + money(p.amount)
                + "&subject=" + URLEncoder.encode("recharge".equals(p.kind) ? "余额充值" : "商城订单", StandardCharsets.UTF_8));
    }

    /** The billing service's notice that a bill was paid. */
    boolean notifyPaid(String no) {
        Payment p = payments.get(no);
        if (p == null || p.paid) {
            return false;
        }
        p.paid = true;
        User u = users.get(p.uid);
        if ("recharge".equals(p.kind)) {
            u.balance = u.balance.add(p.amount);
            u.vip = true;
            log(u, p.amount, "1", "充值", "余额充值");
        } else {
            orders.stream().filter(o -> p.orderIds.contains(o.id) && o.status.equals("1")).forEach(o -> o.status = "2");
        }
        return true;
    }

    private void log(User u, BigDecimal amount, String type, String typeName, String name) {
        BalanceLog l = new BalanceLog();
        l.id = next();
        l.uid = u.id;
        l.amount = money(amount);
        l.type = type;
        l.typeName = typeName;
        l.balanceName = name;
        l.time = now();
        balanceLogs.add(l);
    }

    // ---------------- my orders and refunds ----------------

    private Order order(User u, String id) {
        return orders.stream().filter(o -> o.id.equals(id) && o.uid.equals(u.id)).findFirst().orElse(null);
    }

    private Map<String, Object> orderList(Req r) {
        User u = users.get(r.get("userId"));
        if (u == null) {
            return noUser();
        }
        boolean refund = "true".equals(r.get("refund"));
        String status = r.get("status");
        List<Order> list = new ArrayList<>();
        for (int i = orders.size() - 1; i >= 0; i--) {
            Order o = orders.get(i);
            if (o.uid.equals(u.id) && !o.status.equals("5") && (refund ? !o.rlId.isEmpty()
                    : status.isEmpty() || o.status.equals(status))) {
                list.add(o);
            }
        }
        List<Object> out = new ArrayList<>();
        for (Order o : page(list, r, 10)) {
            Shop s = shops.get(o.shopId);
            out.add(obj("order_id", o.id, "shop_name", s.name, "status", o.status,
                    "is_settled", o.status.equals("4") ? "1" : "0", "amount", money(o.amount), "shop_phone", s.phone,
                    "support_status", o.supportStatus, "rl_id", o.rlId, "shipping_fee", money(o.shippingFee),
                    "goods", linesJson(o)));
        }
        return ok("", "list", out, "count", String.valueOf(list.size()));
    }

    private List<Object> linesJson(Order o) {
        List<Object> out = new ArrayList<>();
        for (OrderLine l : o.lines) {
            out.add(obj("goods_id", l.goodsId, "goods_img", l.img, "goods_name", l.name,
                    "goods_number", String.valueOf(l.number), "sku_text", l.skuText,
                    "ssd_ids", String.join(",", l.ssdIds), "goods_price", money(l.price)));
        }
        return out;
    }

    private Map<String, Object> orderDetail(Req r) {
        User u = users.get(r.get("userId"));
        if (u == null) {
            return noUser();
        }
        Order o = order(u, r.get("id"));
        if (o == null) {
            return reply("400", "订单不存在");
        }
        Shop s = shops.get(o.shopId);
        return ok("", "order", obj("order_id", o.id, "order_sn", o.sn, "consignee", o.consignee, "mobile", o.mobile,
                "address", o.address, "createtime", o.createTime, "shipping_type", o.delivery,
                "delivery_name", deliveryName(o.delivery), "shop_name", s.name, "shop_phone", s.phone,
                "status", o.status, "support_status", o.supportStatus, "amount", money(o.amount),
                "goods_amount", money(o.goodsAmount), "shipping_fee", money(o.shippingFee),
                "discount", money(o.discount), "remark", o.remark), "goods", linesJson(o), "balance", money(u.balance));
    }

    private Map<String, Object> confirmDelivery(Req r) {
        User u = users.get(r.get("userId"));
        Order o = u == null ? null : order(u, r.get("id"));
        if (o == null || !o.status.equals("3")) {
            return reply("400", "订单当前不能确认收货");
        }
        o.status = "4";
        return ok("确认收货成功");
    }

    private Map<String, Object> cancelOrder(Req r) {
        User u = users.get(r.get("userId"));
        Order o = u == null ? null : order(u, r.get("id"));
        if (o == null || !o.status.equals("1")) {
            return reply("400", "订单当前不能取消");
        }
        o.status = "5";
        for (OrderLine l : o.lines) {
            goods.get(l.goodsId).stock += l.number;
        }
        vouchers.stream().filter(v -> v.id.equals(o.voucherId)).forEach(v -> {
            v.status = "1";
            v.useTime = "";
            v.orderId = "";
        });
        return ok("订单已取消");
    }

    private Map<String, Object> addRefund(Req r) {
        User u = users.get(r.get("userId"));
        if (u == null) {
            return noUser();
        }
        Order o = order(u, r.get("order_id"));
        if (o == null || !o.status.equals("2") || !(o.supportStatus.equals("0") || o.supportStatus.equals("4"))) {
            return reply("400", "该订单不能申请退款");
        }
        if (r.get("refund_reason").isEmpty()) {
            return reply("400", "请选择你的退款理由");
        }
        if (r.get("remark").length() > 500) {
            return reply("400", "最多只能输入500个字数");
        }
        Refund f = new Refund();
        f.id = next();
        f.orderId = o.id;
        f.uid = u.id;
        f.reason = r.get("refund_reason");
        f.remark = r.get("remark");
        f.createTime = now();
        for (Part up : r.uploads("refundImgUrl")) {
            f.pictures.add(store(up));
        }
        refunds.add(f);
        o.rlId = f.id;
        o.supportStatus = "1";
        return ok("退款申请已提交", "rl_id", f.id);
    }

    private Map<String, Object> cancelRefund(Req r) {
        User u = users.get(r.get("userId"));
        Refund f = u == null ? null : refunds.stream().filter(x -> x.id.equals(r.get("rl_id")) && x.uid.equals(u.id))
                .findFirst().orElse(null);
        if (f == null || !f.status.equals("1")) {
            return reply("400", "该退款申请不能撤销");
        }
        f.status = "4";
        orders.stream().filter(o -> o.id.equals(f.orderId)).forEach(o -> o.supportStatus = "4");
        return ok("已撤销退款申请");
    }

    /** The shop ships a paid order. */
    boolean ship(String orderId) {
        Order o = orders.stream().filter(x -> x.id.equals(orderId)).findFirst().orElse(null);
        if (o == null || !o.status.equals("2") || o.supportStatus.equals("1") || o.supportStatus.equals("5")) {
            return false;
        }
        o.status = "3";
        return true;
    }

    /**
     * The shop agrees to a refund or refuses it. Agreed, an order paid from the balance gets its amount back there
     * at once (5); one paid by WeChat or Alipay waits for that service to pay it back (2).
     */
    boolean review(String rlId, boolean agree) {
        Refund f = refunds.stream().filter(x -> x.id.equals(rlId)).findFirst().orElse(null);
        if (f == null || !f.status.equals("1")) {
            return false;
        }
        User u = users.get(f.uid);
        Order o = order(u, f.orderId);
        f.status = !agree ? "3" : o.payNo.isEmpty() ? "5" : "2";
        o.supportStatus = f.status;
        if (f.status.equals("5")) {
            u.balance = u.balance.add(o.amount);
            log(u, o.amount, "3", "退款", "订单退款");
        }
        return true;
    }

    // ---------------- vouchers ----------------

    /** 1 usable, 3 used, 4 expired. */
    private static String status(Voucher v) {
        return v.status.equals("1") && v.endTime.compareTo(now()) < 0 ? "4" : v.status;
    }

    private Map<String, Object> voucherJson(Voucher v, String type) {
        return obj("uv_id", v.id, "uid", v.uid, "code", v.code, "voucher_value", v.value, "use_limit", v.useLimit,
                "status", status(v), "voucher_type", "1", "use_ip", "", "use_time", v.useTime,
                "start_time", v.startTime, "end_time", v.endTime, "source", v.source, "create_time", v.createTime,
                "has_show", v.shown ? "1" : "0", "cont", "满" + v.useLimit + "减" + v.value, "type", type);
    }

    /** type 1: new vouchers for the home pop-up; 2: all mine; 3: those for one shop's order. */
    private Map<String, Object> myVouchers(Req r) {
        User u = users.get(r.get("userId"));
        if (u == null) {
            return noUser();
        }
        List<Voucher> mine = vouchers.stream().filter(v -> v.uid.equals(u.id)).collect(Collectors.toList());
        List<Object> out = new ArrayList<>();
        switch (r.get("type")) {
            case "1": {
                List<Voucher> fresh = mine.stream().filter(v -> !v.shown && status(v).equals("1")).collect(Collectors.toList());
                fresh.forEach(v -> out.add(voucherJson(v, v.source)));
                return ok("", "has_show", fresh.isEmpty() ? "1" : "0", "type", fresh.isEmpty() ? "" : fresh.get(0).source,
                        "data", out);
            }
            case "3": {
                Shop s = shops.get(r.get("shop_id"));
                if (s == null || !s.vouchers) {
                    return ok("该商家目前不支持使用优惠券", "data", out);
                }
                Map<String, String> chosen = new HashMap<>();
                chosenVouchers(r.get("use_vouchers")).forEach(c -> chosen.put(c[0], c[1]));
                BigDecimal count = BigDecimal.valueOf(num(r.get("goods_count").replace(",", "")));
                for (Voucher v : mine) {
                    if (!status(v).equals("1")) {
                        continue;
                    }
                    String type = v.id.equals(chosen.get(s.id)) ? "2" : chosen.containsValue(v.id) ? "4"
                            : count.compareTo(new BigDecimal(v.useLimit)) < 0 ? "3" : "1";
                    out.add(voucherJson(v, type));
                }
                return ok("", "data", out);
            }
            default:
                mine.forEach(v -> out.add(voucherJson(v, v.source)));
                return ok("", "data", out);
        }
    }

    // ---------------- addresses ----------------

    private String addressText(Address a) {
        return regionName(a.province) + regionName(a.city) + regionName(a.district) + a.address + a.building;
    }

    private String regionName(String id) {
        Region r = regionById.get(id);
        return r == null ? "" : r.name;
    }

    private Map<String, Object> addressJson(Address a, String applies) {
        return obj("ua_id", a.id, "consignee", a.consignee, "mobile", a.mobile, "province", a.province, "city", a.city,
                "district", a.district, "province_name", regionName(a.province), "city_name", regionName(a.city),
                "district_name", regionName(a.district), "address", a.address, "building", a.building,
                "is_default", a.isDefault ? "1" : "0", "lat", a.lat, "lng", a.lng, "apply_current_shop", applies);
    }

    private Map<String, Object> addressList(Req r) {
        User u = users.get(r.get("userId"));
        if (u == null) {
            return noUser();
        }
        Shop s = shops.get(r.get("shop_id"));
        List<Address> mine = addresses.stream().filter(a -> a.uid.equals(u.id))
                .sorted(Comparator.comparing(a -> !a.isDefault)).collect(Collectors.toList());
        List<Object> out = new ArrayList<>();
        for (Address a : page(mine, r, 20)) {
            String applies = s == null ? "" : String.valueOf(!ids(r.get("delivery_ways")).contains("6") || inRange(s, a.lat, a.lng));
            out.add(addressJson(a, applies));
        }
        return ok("", "data", out, "count", String.valueOf(mine.size()));
    }

    private Address address(Req r) {
        User u = users.get(r.get("userId"));
        return u == null ? null : addresses.stream().filter(a -> a.id.equals(r.get("id")) && a.uid.equals(u.id))
                .findFirst().orElse(null);
    }

    private Map<String, Object> setDefaultAddress(Req r) {
        Address a = address(r);
        if (a == null) {
            return reply("400", "地址不存在");
        }
        addresses.stream().filter(x -> x.uid.equals(a.uid)).forEach(x -> x.isDefault = x == a);
        return ok("设置成功");
    }

    private Map<String, Object> deleteAddress(Req r) {
        Address a = address(r);
        if (a == null) {
            return reply("400", "地址不存在");
        }
        addresses.remove(a);
        if (a.isDefault) {
            addresses.stream().filter(x -> x.uid.equals(a.uid)).findFirst().ifPresent(x -> x.isDefault = true);
        }
        return ok("删除成功");
    }

    private Map<String, Object> saveAddress(Req r) {
        User u = users.get(r.get("userId"));
        if (u == null) {
            return noUser();
        }
        String err = r.get("consignee").isEmpty() ? "请输入收货人的姓名"
                : !r.get("mobile").matches("1\\d{10}") ? "请输入正确的手机号码"
                : r.get("city").isEmpty() ? "请选择所在城市" : r.get("address").isEmpty() ? "请输入详细地址" : null;
        Address a;
        if ("edit".equals(r.get("type"))) {
            a = addresses.stream().filter(x -> x.id.equals(r.get("ua_id")) && x.uid.equals(u.id)).findFirst().orElse(null);
            if (a == null && err == null) {
                err = "地址不存在";
            }
        } else {
            a = new Address();
        }
        if (err != null) {
            return reply("400", err);
        }
        if (a.id == null) {
            a.id = next();
            a.uid = u.id;
            addresses.add(a);
        }
        a.consignee = r.get("consignee");
        a.mobile = r.get("mobile");
        a.province = r.get("province");
        a.city = r.get("city");
        a.district = r.get("district");
        a.address = r.get("address");
        a.building = r.get("building");
        a.lat = r.get("lat");
        a.lng = r.get("lng");
        boolean only = addresses.stream().noneMatch(x -> x.uid.equals(u.id) && x != a && x.isDefault);
        if ("1".equals(r.get("is_default")) || only) {
            addresses.stream().filter(x -> x.uid.equals(u.id)).forEach(x -> x.isDefault = x == a);
        } else {
            a.isDefault = false;
        }
        return ok("保存成功", "ua_id", a.id);
    }

    // ---------------- helpers ----------------

    private String next() {
        return String.valueOf(++seq);
    }

    private static String now() {
        return LocalDateTime.now().format(TIME);
    }

    private String url(String path) {
        return path == null || path.isEmpty() || path.startsWith("http") ? path : base + path;
    }

    private String store(Part up) {
        String name = next() + (up.filename != null && up.filename.contains(".")
                ? up.filename.substring(up.filename.lastIndexOf('.')) : ".jpg");
        uploads.put(name, up.bytes);
        return base + "uploads/" + name;
    }

    private String deliveryName(String id) {
        return data.home.delivery.getOrDefault(id, "");
    }

    private boolean inRange(Shop s, String lat, String lng) {
        try {
            return km(Double.parseDouble(lat), Double.parseDouble(lng), s.lat, s.lng) <= s.radiusKm;
        } catch (NumberFormatException | NullPointerException e) {
            return false;
        }
    }

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.asin(Math.sqrt(h));
    }

    private static SpecOption option(Goods g, String id) {
        for (SpecGroup grp : g.specs) {
            for (SpecOption o : grp.options) {
                if (o.id.equals(id)) {
                    return o;
                }
            }
        }
        return null;
    }

    /** One option of every spec group, nothing else. */
    private static String specError(Goods g, List<String> ssd) {
        for (SpecGroup grp : g.specs) {
            if (grp.options.stream().filter(o -> ssd.contains(o.id)).count() != 1) {
                return "请选择" + grp.name;
            }
        }
        return ssd.size() == g.specs.size() ? null : "规格不存在";
    }

    private static List<String> ordered(Goods g, List<String> ssd) {
        List<String> out = new ArrayList<>();
        g.specs.forEach(grp -> grp.options.stream().filter(o -> ssd.contains(o.id)).forEach(o -> out.add(o.id)));
        return out;
    }

    private static BigDecimal extra(Goods g, List<String> ssd) {
        BigDecimal add = ZERO;
        for (String id : ssd) {
            SpecOption o = option(g, id);
            add = o == null ? add : add.add(o.add);
        }
        return add;
    }

    /** Members (after a recharge) pay the member price. */
    private static BigDecimal unit(User u, Goods g, List<String> ssd) {
        return (u.vip ? g.memberPrice : g.price).add(extra(g, ssd));
    }

    private static String skuText(Goods g, List<String> ssd) {
        List<String> parts = new ArrayList<>();
        for (SpecGroup grp : g.specs) {
            grp.options.stream().filter(o -> ssd.contains(o.id)).forEach(o -> parts.add(grp.name + ":" + o.name));
        }
        return String.join(" ", parts);
    }

    /** Comma-separated ids, empty pieces dropped. */
    private static List<String> ids(String text) {
        return Arrays.stream(text.split(",")).map(String::trim).filter(s -> !s.isEmpty()).collect(Collectors.toList());
    }

    /** "-"-separated entries, each ended by "-" (a lone entry may have none). */
    private static List<String> pieces(String text) {
        if (text.isEmpty()) {
            return new ArrayList<>();
        }
        List<String> out = new ArrayList<>(Arrays.asList(text.split("-", -1)));
        if (text.endsWith("-")) {
            out.remove(out.size() - 1);
        }
        return out;
    }

    private static double num(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static int integer(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static <T> List<T> page(List<T> all, Req r, int size) {
        int p = Math.max(1, integer(r.get("p")));
        int n = integer(r.get("pageSize")) > 0 ? integer(r.get("pageSize")) : size;
        int from = (p - 1) * n;
        return from >= all.size() ? List.of() : all.subList(from, Math.min(all.size(), from + n));
    }

    static String money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    static Map<String, Object> reply(String code, String msg) {
        return obj("code", code, "msg", msg);
    }

    private static Map<String, Object> ok(String msg, Object... kv) {
        Map<String, Object> m = reply("200", msg);
        m.putAll(obj(kv));
        return m;
    }

    private static Map<String, Object> noUser() {
        return reply("401", "用户不存在，请重新登录");
    }
}
