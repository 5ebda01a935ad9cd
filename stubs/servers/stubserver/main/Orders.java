/*
 * Orders of the main API stand-in: fee estimates from the request's own points, weight, insurance, tip, send way
 * and booking; orders of every kind (0 errand, 7 buy for me, 9 buy from a mall shop, 10 queue, 11 express,
 * 12 driver, 13 home service) through their states 1 unpaid, 2 waiting for a courier, 3 grabbed, 4 picked up,
 * 5 delivered, 6 confirmed, 7 cancelled; traces at each change, the order pool, couriers' duty and performance.
 */
package stubserver.main;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import stubserver.main.Accounts.Account;
import stubserver.main.MainApiServer.Req;

import static stubserver.main.MainApiServer.err;
import static stubserver.main.Seed.obj;

public final class Orders {

    public static final class Trace {
        public final int id, event, uid;
        public final long time = Seed.now();
        public String content = "", imgUrl = "", rank = "0";
        public double lat, lng;

        Trace(int id, int event, int uid) {
            this.id = id;
            this.event = event;
            this.uid = uid;
        }
    }

    public static final class Order {
        public final int id, kind, creator;
        public final long created = Seed.now();
        public int stat = 1;
        /** City id of the pick-up or service point. */
        public String region = "";
        public String senderName = "", senderPhone = "", senderAddress = "", senderRegion = "";
        public String receiverName = "", receiverPhone = "", receiverAddress = "", receiverRegion = "";
        public double senderLat, senderLng, receiverLat, receiverLng;
        public String itemName = "", content = "", booking = "0000-00-00 00:00:00", createTime = "", estimate = "";
        public int itemWeight, insureValue, insureFee, tipFee, basicsFee, mileageFee, amount, distance, estimateSeconds;
        public int sendwayId, industryId, shippingType;
        public final List<Map<String, Object>> additional = new ArrayList<>();
        public String voice = "", imgUrl = "";
        public int voiceDuration;
        /** The courier's uid, 0 while nobody has grabbed the order. */
        public int shipper;
        public long paidAt, acceptedAt, pickedAt, reachedAt, completedAt, cancelledAt, updated;
        public int rank, complaints;
        public String rateContent = "";
        public final String receiveCode;
        /** Fen taken from the balance, taken off by coupons, credit frozen for the courier, goods bought. */
        public int paidBalance, paidCoupon, frozenCredit, goodsPrice;
        public String shopName = "";
        public final List<Map<String, Object>> goods = new ArrayList<>();
        public String serviceType = "", queueStart = "", queueEnd = "", expressCompany = "";
        public final List<Trace> traces = new ArrayList<>();
        public final Set<Integer> deletedBy = new HashSet<>();

        Order(int id, int kind, int creator, String receiveCode) {
            this.id = id;
            this.kind = kind;
            this.creator = creator;
            this.receiveCode = receiveCode;
        }
    }

    private static final String[] COMPLAINTS = {"物品损坏", "态度不好", "收费错误", "速度太慢", "不上门", "其他", "认路不准", "车内邋遢"};

    private final MainApiServer s;
    private final SecureRandom random = new SecureRandom();
    private final Map<Integer, Order> all = new LinkedHashMap<>();
    private int nextId = 1001, nextTrace = 1;

    Orders(MainApiServer s) {
        this.s = s;
        s.api("goods_order_queryfreight", r -> estimate(r, false));
        s.api("goods_buy_order_queryfreight", r -> estimate(r, true));
        s.api("goods_helpdo_paudui_qureyfreight", this::queueQuote);
        s.api("goods_order_create", this::createErrand);
        s.api("goods_buy_order_create", this::createBuy);
        s.api("goods_helpdo_paidui_order_create", this::createQueue);
        s.api("goods_helpdo_express_create", r -> createHelp(r, 11));
        s.api("goods_helpdo_driver_create", r -> createHelp(r, 12));
        s.api("goods_helpdo_homemaking_create", r -> createHelp(r, 13));
        s.api("goods_order_last_order_info", this::lastOrder);
        s.api("goods_order_mine", this::mine);
        s.api("goods_helpdo_order_list", this::helpdoList);
        s.api("goods_order_search", this::search);
        s.api("goods_order_info", r -> detail(r, viewable(r, "id", -1, r.user())));
        s.api("goods_helpdo_order_info", r -> helpdoDetail(r, viewable(r, "id", 10, r.user())));
        s.api("goods_helpdo_express_info", r -> helpdoDetail(r, viewable(r, "id", 11, r.user())));
        s.api("goods_helpdo_driver_info", r -> helpdoDetail(r, viewable(r, "id", 12, r.user())));
        s.api("goods_helpdo_homemaking_info", r -> helpdoDetail(r, viewable(r, "id", 13, r.user())));
        s.api("goods_order_costs", this::costs);
        s.api("goods_track_log", r -> traces(viewable(r, "orderid", 0, r.user()), false));
        s.api("goods_helpdo_order_track", r -> traces(viewable(r, "id", 0, r.user()), true));
        s.api("goods_track_shipper_position", this::position);
        s.api("goods_order_cancel", this::cancel);
        s.api("goods_order_delete", this::delete);
        s.api("goods_trade_appraise", this::appraise);
        s.api("goods_trade_confirm", this::confirm);
        s.api("goods_trade_complain", this::complain);
        s.api("goods_shipper_list", this::pool);
        s.api("goods_switch_shipper_stat", this::duty);
        s.api("goods_shipper_accept", this::accept);
        s.api("goods_shipper_cancel", this::dropOrder);
        s.api("goods_shipper_pickup", this::pickup);
        s.api("goods_shipper_sending", this::deliver);
        s.api("goods_buy_shipper_shop", this::bought);
        s.api("goods_shipper_performance", this::performance);
        s.api("goods_shipper_position", this::reportPosition);
        s.api("goods_address_history", this::addressHistory);
        s.api("goods_helpdo_paidui_history_address", this::queueAddresses);
    }

    Order find(String id) {
        try {
            return all.get(Integer.parseInt(id.trim()));
        } catch (RuntimeException e) {
            return null;
        }
    }

    List<Order> all() {
        return new ArrayList<>(all.values());
    }

    /** The order named by the field, created by the signed-in user. */
    Order own(Req r, String key) {
        Account a = r.user();
        Order o = find(r.s(key));
        if (o == null || o.creator != a.uid || o.deletedBy.contains(a.uid)) throw err(30, "订单不存在");
        return o;
    }

    /** The courier's own grabbed order named by `orderid`. */
    private Order grabbed(Req r) {
        Order o = find(r.s("orderid"));
        if (o == null || o.shipper != r.user().uid) throw err(30, "不是你接的订单");
        return o;
    }

    /** Credit frozen by the courier's unfinished orders. */
    int frozenCredit(Account a) {
        int sum = 0;
        for (Order o : all.values()) if (o.shipper == a.uid && o.stat >= 3 && o.stat <= 5) sum += o.frozenCredit;
        return sum;
    }

    String lastUnratedTime(Account a) {
        String t = "";
        for (Order o : all.values()) if (o.creator == a.uid && o.stat == 6 && o.rank == 0) t = Seed.time(o.completedAt);
        return t;
    }

    // ---- roles and visibility ----

    /** Role bits: 1 sender, 2 receiver, 4 courier, 8 placed the order. */
    private int roles(Order o, Account a) {
        int m = 0;
        if (o.kind < 10 && !o.senderPhone.isEmpty() && o.senderPhone.equals(a.phone)) m |= 1;
        if (o.kind < 10 && !o.receiverPhone.isEmpty() && o.receiverPhone.equals(a.phone)) m |= 2;
        if (o.shipper == a.uid) m |= 4;
        if (o.creator == a.uid) m |= 8;
        return m;
    }

    private int role(Order o, Account a) {
        int m = roles(o, a);
        return (m & 4) != 0 ? 4 : (m & 1) != 0 ? 1 : (m & 2) != 0 ? 2 : 8;
    }

    boolean visible(Order o, Account a) {
        return roles(o, a) != 0 && !o.deletedBy.contains(a.uid);
    }

    /** The order a detail screen asks for; code 33 when it is gone or not the user's (kind -1: any below 10). */
    private Order viewable(Req r, String key, int kind, Account a) {
        Order o = find(r.s(key));
        boolean kindOk = o != null && (kind == 0 || kind == -1 && o.kind < 10 || o.kind == kind);
        if (!kindOk || !(visible(o, a) || a.isCourier() && o.stat == 2 && !o.deletedBy.contains(a.uid))) {
            throw err(33, "订单不存在或已被删除");
        }
        return o;
    }

    // ---- fees ----

    private static final class Quote {
        int distance, basics, mileage, insure, extra, amount, seconds;
        final List<Map<String, Object>> additional = new ArrayList<>();
    }

    private Quote quote(double sLat, double sLng, double rLat, double rLng, int weight, int insureValue, int sendway,
                        String booking, int tip) {
        if (sLat == 0 || sLng == 0 || rLat == 0 || rLng == 0) throw err(1, "请选择地址");
        Map<String, Object> fee = s.seed.cfg("fee");
        Map<String, Object> consts = s.seed.cfg("consts");
        if (insureValue > Seed.num(consts.get("insure_max"))) throw err(1, "保价金额超过上限");
        if (tip < 0 || tip > Seed.num(consts.get("tip_max"))) throw err(1, "感谢费超过上限");
        Quote q = new Quote();
        q.distance = (int) Math.round(Seed.meters(sLat, sLng, rLat, rLng));
        double km = q.distance / 1000.0, baseKm = Seed.dbl(fee.get("base_km"));
        q.basics = Seed.num(fee.get("base_fee"));
        q.mileage = km > baseKm ? (int) Math.ceil(km - baseKm) * Seed.num(fee.get("km_fee")) : 0;
        if (weight > Seed.num(fee.get("max_kg"))) throw err(1, "物品重量不能超过" + fee.get("max_kg") + "KG");
        int over = weight - Seed.num(fee.get("free_kg"));
        if (over > 0) addFee(q, "超重" + over + "公斤", over * Seed.num(fee.get("kg_fee")));
        Map<String, Object> way = s.seed.item("sendways", "sendway_id", "" + sendway);
        if (way != null && Seed.num(way.get("fee")) > 0) addFee(q, Seed.str(way.get("title")) + "配送", Seed.num(way.get("fee")));
        if (Seed.parseTime(booking) != 0) addFee(q, "预约取件", Seed.num(fee.get("booking_fee")));
        // As the app's insurance dialog shows: only the value above insure_min is charged.
        int insured = insureValue - Seed.num(consts.get("insure_min"));
        q.insure = insured > 0 ? (int) Math.round(insured * Seed.dbl(consts.get("insure_rate"))) : 0;
        q.amount = q.basics + q.mileage + q.extra + q.insure + tip;
        q.seconds = (Seed.num(fee.get("prepare_min")) + Seed.num(fee.get("pickup_min"))) * 60
                + (int) (q.distance * 60L / Math.max(1, Seed.num(fee.get("speed_m_per_min"))));
        return q;
    }

    private static void addFee(Quote q, String title, int fee) {
        q.additional.add(obj("title", title, "fee", fee, "ba_id", q.additional.size() + 1,
                "start_validity_time", "", "end_validity_time", ""));
        q.extra += fee;
    }

    private Object estimate(Req r, boolean buy) {
        r.user();
        double sLat = r.d("sender_lat"), sLng = r.d("sender_lng");
        if (buy && sLat == 0) {
            // no shop chosen yet: bought near the receiver, as the order itself would be
            sLat = r.d("receiver_lat");
            sLng = r.d("receiver_lng");
        }
        Quote q = quote(sLat, sLng, r.d("receiver_lat"), r.d("receiver_lng"), buy ? 0 : r.i("item_weight"),
                r.i("insure_value"), buy ? 0 : r.i("sendway_id"), r.s("booking_time"), r.i("tip_fee"));
        if (r.i("tip_fee") > 0) addFee(q, "感谢费", r.i("tip_fee"));
        Map<String, Object> city = s.seed.city(r.s("sender_region_id"), sLat, sLng);
        boolean inBase = q.distance <= Seed.dbl(s.seed.cfg("fee").get("base_km")) * 1000;
        return obj("distance", inBase ? 0 : q.distance, "amount", q.amount, "the_original_price", q.amount, "discount", 0,
                "basics_fee", q.basics, "insure_fee", q.insure, "rule_id", Seed.str(city.get("id")),
                "additionalList", q.additional, "additionalTotal", q.extra, "mileage_fee", q.mileage,
                "sendway_id", buy ? 0 : r.i("sendway_id"), "estimate_minute", q.seconds);
    }

    private Map<String, Object> queueService(Req r) {
        Map<String, Object> st = s.seed.item("queue_services", "st_id", "" + r.i("st_id"));
        if (st == null) throw err(1, "请选择服务类型");
        return st;
    }

    private Object queueQuote(Req r) {
        r.user();
        Map<String, Object> st = queueService(r);
        long start = Seed.parseTime(r.s("start_time")), end = Seed.parseTime(r.s("end_time"));
        if (start == 0 || end <= start || end - start > 86400000L) throw err(1, "请选择正确的排队时间");
        Map<String, Object> cfg = s.seed.cfg("queue");
        int day = 0, night = 0;
        java.util.Calendar c = java.util.Calendar.getInstance();
        for (long t = start; t < end; t += 60000) {
            c.setTimeInMillis(t);
            int h = c.get(java.util.Calendar.HOUR_OF_DAY);
            if (h >= Seed.num(cfg.get("day_start_hour")) && h < Seed.num(cfg.get("day_end_hour"))) day++;
            else night++;
        }
        int total = day + night;
        Map<String, Object> city = s.seed.city("", r.d("receiver_lat"), r.d("receiver_lng"));
        return obj("common_duration", day, "neight_duration", night,
                "common_fee", (int) Math.round(day * Seed.num(st.get("hour_fee")) / 60.0),
                "neight_fee", (int) Math.round(night * Seed.num(st.get("night_hour_fee")) / 60.0),
                "all_duration", total + "-" + (total + Seed.num(cfg.get("duration_slack_min"))),
                "region_id", Seed.str(city.get("id")));
    }

    // ---- placing ----

    private static void need(Req r, String key, String message) {
        if (!r.has(key)) throw err(1, message);
    }

    private Order newOrder(Account a, int kind) {
        Order o = new Order(nextId++, kind, a.uid, String.format("%04d", random.nextInt(10000)));
        o.updated = o.created;
        all.put(o.id, o);
        return o;
    }

    private String cityId(String given, double lat, double lng) {
        Map<String, Object> c = s.seed.city(given, lat, lng);
        return c == null ? "" : Seed.str(c.get("id"));
    }

    private String cityName(String id) {
        Map<String, Object> c = Seed.find(s.seed.cities, "id", id);
        return c == null ? "" : Seed.str(c.get("name"));
    }

    private void sender(Order o, Req r) {
        o.senderName = r.s("sender_realname");
        o.senderPhone = r.s("sender_telephone");
        o.senderAddress = r.s("sender_address");
        o.senderLat = r.d("sender_lat");
        o.senderLng = r.d("sender_lng");
        o.senderRegion = cityId(r.s("sender_region_id"), o.senderLat, o.senderLng);
    }

    private void receiver(Order o, Req r) {
        o.receiverName = r.s("receiver_realname");
        o.receiverPhone = r.s("receiver_telephone");
        o.receiverAddress = r.s("receiver_address");
        o.receiverLat = r.d("receiver_lat");
        o.receiverLng = r.d("receiver_lng");
        o.receiverRegion = cityId(r.s("receiver_region_id"), o.receiverLat, o.receiverLng);
    }

    private void priced(Order o, Quote q, int tip) {
        o.distance = q.distance;
        o.basicsFee = q.basics;
        o.mileageFee = q.mileage;
        o.additional.addAll(q.additional);
        o.insureFee = q.insure;
        o.tipFee = tip;
        o.amount = q.amount;
        o.estimateSeconds = q.seconds;
    }

    /** Stores upload_1..upload_9 and returns their URLs joined by commas. */
    private String photos(Req r) {
        List<String> urls = new ArrayList<>();
        for (int i = 1; i <= 9; i++) if (r.files.containsKey("upload_" + i)) urls.add(s.store(r.files.get("upload_" + i)));
        return String.join(",", urls);
    }

    private void voice(Order o, Req r, String lengthKey) {
        if (r.files.containsKey("upload_1")) {
            o.voice = s.store(r.files.get("upload_1"));
            o.voiceDuration = r.i(lengthKey);
        }
    }

    private Object created(Order o, Account a) {
        int n = 0;
        for (Wallet.Coupon c : a.coupons) if (c.stat() == 1) n++;
        return obj("id", "" + o.id, "amount", "" + o.amount, "balance", "" + a.balance, "count", "" + n);
    }

    private Object createErrand(Req r) {
        Account a = r.user();
        need(r, "sender_telephone", "请输入寄件人电话");
        need(r, "receiver_telephone", "请输入收件人电话");
        need(r, "item_name", "请填写物品信息");
        need(r, "sender_address", "请填写寄件地址");
        need(r, "receiver_address", "请填写收件地址");
        Quote q = quote(r.d("sender_lat"), r.d("sender_lng"), r.d("receiver_lat"), r.d("receiver_lng"), r.i("item_weight"),
                r.i("insure_value"), r.i("sendway_id"), r.s("booking_time"), r.i("tip_fee"));
        Order o = newOrder(a, 0);
        sender(o, r);
        receiver(o, r);
        o.region = o.senderRegion;
        o.itemName = r.s("item_name");
        o.itemWeight = r.i("item_weight");
        o.insureValue = r.i("insure_value");
        o.sendwayId = r.i("sendway_id");
        o.industryId = r.i("industry_id");
        o.shippingType = r.i("shipping_type");
        o.content = r.s("content");
        if (r.has("booking_time")) o.booking = r.s("booking_time");
        o.createTime = r.has("create_time") ? r.s("create_time") : Seed.time(o.created);
        o.imgUrl = photos(r);
        priced(o, q, r.i("tip_fee"));
        trace(o, 1, a, "订单已提交", o.imgUrl, 0);
        return created(o, a);
    }

    private Object createBuy(Req r) {
        Account a = r.user();
        need(r, "receiver_telephone", "请输入收件人电话");
        need(r, "receiver_address", "请填写收货地址");
        boolean mall = r.has("shop_id");
        if (!mall && !r.has("item_name") && !r.has("content") && !r.files.containsKey("upload_1")) throw err(1, "请填写商品信息");
        double sLat = r.d("sender_lat") != 0 ? r.d("sender_lat") : r.d("receiver_lat");
        double sLng = r.d("sender_lng") != 0 ? r.d("sender_lng") : r.d("receiver_lng");
        Quote q = quote(sLat, sLng, r.d("receiver_lat"), r.d("receiver_lng"), 0, r.i("insure_value"), 0,
                r.s("booking_time"), r.i("tip_fee"));
        List<Map<String, Object>> goods = new ArrayList<>();
        int price = 0;
        Map<String, Object> shop = null;
        if (mall) {
            shop = s.seed.item("mall_shops", "shop_id", r.s("shop_id"));
            if (shop == null) throw err(1, "店铺不存在");
            Object parsed;
            try {
                parsed = Seed.parse(r.s("goods_info"));
            } catch (RuntimeException e) {
                throw err(1, "商品信息有误");
            }
            List<Map<String, Object>> items = new ArrayList<>();
            for (Map<String, Object> g : Seed.list(parsed)) {
                Map<String, Object> item = Seed.find(Seed.list(shop.get("goods")), "goods_id", Seed.str(g.get("id")));
                int n = Seed.num(g.get("number"));
                if (item == null || n <= 0) throw err(1, "商品不存在");
                if (n > Seed.num(item.get("stock_num"))) throw err(1, Seed.str(item.get("goods_name")) + "库存不足");
                items.add(item);
                goods.add(goodsLine(item, n, Seed.list(g.get("standard"))));
                price += n * Seed.num(item.get("price"));
            }
            if (goods.isEmpty()) throw err(1, "购物车是空的");
            for (int i = 0; i < items.size(); i++) {
                Map<String, Object> x = items.get(i);
                int n = Seed.num(goods.get(i).get("number"));
                x.put("stock_num", (long) Seed.num(x.get("stock_num")) - n);
                x.put("sales_num", (long) Seed.num(x.get("sales_num")) + n);
            }
        }
        Order o = newOrder(a, mall ? 9 : 7);
        sender(o, r);
        o.senderLat = sLat;
        o.senderLng = sLng;
        receiver(o, r);
        o.region = cityId("", sLat, sLng);
        if (mall) {
            o.shopName = Seed.str(shop.get("shop_name"));
            o.senderName = o.shopName;
            if (o.senderAddress.isEmpty()) o.senderAddress = Seed.str(shop.get("address"));
            if (o.senderPhone.isEmpty()) o.senderPhone = Seed.str(shop.get("phone"));
            o.goods.addAll(goods);
            o.goodsPrice = price;
        }
        o.itemName = r.s("item_name");
        o.itemWeight = r.i("item_weight");
        o.insureValue = r.i("insure_value");
        o.content = r.s("content");
        if (r.has("booking_time")) o.booking = r.s("booking_time");
        o.createTime = Seed.time(o.created);
        voice(o, r, "voice_duration");
        priced(o, q, r.i("tip_fee"));
        // the shop's goods are paid with the order (the detail shows its fee "含商品")
        o.amount += o.goodsPrice;
        trace(o, 1, a, "订单已提交", "", 0);
        return created(o, a);
    }

    private Map<String, Object> goodsLine(Map<String, Object> item, int n, List<Map<String, Object>> chosen) {
        List<Object> standard = new ArrayList<>();
        List<String> sku = new ArrayList<>();
        for (Map<String, Object> c : chosen) {
            Map<String, Object> gs = Seed.find(Seed.list(item.get("standard")), "gs_id", Seed.str(c.get("gs_id")));
            Map<String, Object> d = gs == null ? null
                    : Seed.find(Seed.list(gs.get("attribute")), "gsd_id", Seed.str(c.get("gsd_id")));
            if (d == null) continue;
            standard.add(obj("gs_id", Seed.str(gs.get("gs_id")), "gsd_id", Seed.str(d.get("gsd_id")),
                    "gsd_name", Seed.str(d.get("gsd_name"))));
            sku.add(Seed.str(gs.get("gs_name")) + ":" + Seed.str(d.get("gsd_name")));
        }
        return obj("id", Seed.str(item.get("goods_id")), "name", Seed.str(item.get("goods_name")), "number", n,
                "price", Seed.num(item.get("price")), "sku_text", String.join(" ", sku),
                "goods_image", s.seed.base + Seed.str(item.get("goods_thumb")), "standard", standard);
    }

    private Object createQueue(Req r) {
        Account a = r.user();
        need(r, "receiver_realname", "请输入联系人");
        need(r, "receiver_telephone", "请输入联系人电话");
        need(r, "receiver_address", "请填写排队地址");
        Map<String, Object> st = queueService(r);
        if (Seed.num(st.get("require")) == 1 && !r.has("content")) throw err(1, "请输入重要备注信息");
        Map<String, Object> fee = Seed.map(queueQuote(r));
        Order o = newOrder(a, 10);
        receiver(o, r);
        o.region = o.receiverRegion;
        o.serviceType = Seed.str(st.get("title"));
        o.queueStart = r.s("start_time");
        o.queueEnd = r.s("end_time");
        o.content = r.s("content");
        o.basicsFee = Seed.num(fee.get("common_fee")) + Seed.num(fee.get("neight_fee"));
        o.amount = o.basicsFee;
        o.createTime = Seed.time(o.created);
        trace(o, 1, a, "订单已提交", "", 0);
        return s.wallet.prePay(a, o.id, o.amount, true);
    }

    /** Express (11), driver (12) and home service (13) orders: no payment step, straight to the pool. */
    private Object createHelp(Req r, int kind) {
        Account a = r.user();
        boolean said = r.has("item_name") || r.files.containsKey("upload_1");
        if (kind == 11) {
            need(r, "sender_address", "请填写寄件地址");
            if (!said) throw err(1, "请填写寄件要求");
        } else {
            need(r, "receiver_address", "请填写地址");
            if (kind == 13) need(r, "receiver_realname", "请输入姓名");
            if (!said) throw err(1, kind == 12 ? "请语音或文字输入目的地" : "请语音或者文字输入预约时间");
        }
        Order o = newOrder(a, kind);
        sender(o, r);
        receiver(o, r);
        o.region = kind == 11 ? o.senderRegion : o.receiverRegion;
        o.itemName = r.s("item_name");
        if (r.has("booking_time")) o.booking = r.s("booking_time");
        if (kind == 11) {
            Map<String, Object> ec = s.seed.item("express_companies", "ec_id", r.s("ec_id"));
            o.expressCompany = ec == null ? "" : Seed.str(ec.get("ec_title"));
            o.serviceType = o.expressCompany;
        }
        if (kind == 13) {
            Map<String, Object> h = s.seed.item("homemaking_types", "h_id", r.has("h_id") ? "" + r.i("h_id") : "1");
            if (h == null) throw err(1, "请选择家政类型");
            o.serviceType = Seed.str(h.get("title"));
        }
        voice(o, r, "voice_length");
        o.createTime = Seed.time(o.created);
        trace(o, 1, a, "订单已提交", "", 0);
        o.stat = 2;
        o.paidAt = o.created;
        return obj("id", "" + o.id);
    }

    /** Called by the wallet once an order is paid in full. */
    void paid(Order o, Account a) {
        o.stat = 2;
        o.paidAt = Seed.now();
        trace(o, 3, a, "订单已支付，等待揽货人接单", "", 0);
        System.out.println("[main-api] order " + o.id + " paid, waiting in the pool");
    }

    void trace(Order o, int event, Account actor, String content, String img, double rank) {
        Trace t = new Trace(nextTrace++, event, actor.uid);
        t.content = content == null ? "" : content;
        t.imgUrl = img == null ? "" : img;
        t.rank = rank == 0 ? "0" : String.valueOf(rank);
        t.lat = actor.isCourier() && o.shipper == actor.uid ? actor.lat : 0;
        t.lng = actor.isCourier() && o.shipper == actor.uid ? actor.lng : 0;
        o.traces.add(t);
        o.updated = t.time;
    }

    // ---- reading ----

    private Account courierOf(Order o) {
        return o.shipper == 0 ? null : s.accounts.byUid(o.shipper);
    }

    private String uidOf(String phone) {
        Account a = phone.isEmpty() ? null : s.accounts.find(phone);
        return a == null || !a.phone.equals(phone) ? "0" : "" + a.uid;
    }

    private int shipFee(Order o) {
        return Math.max(0, o.amount - o.insureFee - (o.kind == 9 ? o.goodsPrice : 0));
    }

    private long pickTimeout(Order o) {
        return o.acceptedAt == 0 ? 0 : o.acceptedAt + Seed.num(s.seed.cfg("fee").get("pickup_min")) * 60000L;
    }

    private long sendTimeout(Order o) {
        return o.pickedAt == 0 ? 0 : o.pickedAt + sendWindow(o) * 1000L;
    }

    /** Seconds the courier has from pick-up to delivery. */
    private int sendWindow(Order o) {
        return Math.max(0, o.estimateSeconds - Seed.num(s.seed.cfg("fee").get("pickup_min")) * 60);
    }

    private long estimateAt(Order o) {
        long from = o.paidAt != 0 ? o.paidAt : o.created;
        return from + o.estimateSeconds * 1000L;
    }

    private static int left(long t) {
        return t == 0 ? 0 : (int) Math.max(0, (t - Seed.now()) / 1000);
    }

    private String payDesc(Order o) {
        if (o.paidAt == 0) return "未支付";
        if (o.amount == 0) return "线下结算";
        String d = "余额支付" + Wallet.yuan(o.paidBalance) + "元";
        return o.paidCoupon > 0 ? d + "，优惠券抵扣" + Wallet.yuan(o.paidCoupon) + "元" : d;
    }

    private double[] point(Order o) {
        return o.kind == 10 || o.kind == 12 || o.kind == 13
                ? new double[]{o.receiverLat, o.receiverLng} : new double[]{o.senderLat, o.senderLng};
    }

    private double away(Req r, Order o) {
        double[] p = point(o);
        return r.d("lat") == 0 ? 0 : Seed.meters(r.d("lat"), r.d("lng"), p[0], p[1]);
    }

    private Map<String, Object> orderRow(Order o, Account a) {
        Account c = courierOf(o);
        return obj("id", "" + o.id, "kind", o.kind, "type", "" + role(o, a), "stat", "" + o.stat, "uid", "" + o.creator,
                "sender_uid", uidOf(o.senderPhone), "receiver_uid", uidOf(o.receiverPhone), "shipping_uid", "" + o.shipper,
                "sender", o.senderName, "receiver", o.receiverName, "sender_telephone", o.senderPhone,
                "receiver_telephone", o.receiverPhone, "sender_address", o.senderAddress, "receiver_address", o.receiverAddress,
                "sender_lat", o.senderLat, "sender_lng", o.senderLng, "receiver_lat", o.receiverLat, "receiver_lng", o.receiverLng,
                "shipper", c == null ? "" : c.displayName(), "phone", c == null ? "" : c.phone,
                "shipping_lat", c == null ? 0 : c.lat, "shipping_lng", c == null ? 0 : c.lng,
                "time", Seed.time(o.created), "amount", o.amount, "the_original_price", o.amount, "rank", rated(o),
                "tip_notice", o.stat == 2 && o.kind < 10 ? 1 : 0, "send_timeout", Seed.time(sendTimeout(o)),
                "send_timeout_seconds", o.pickedAt == 0 ? sendWindow(o) : left(sendTimeout(o)), "voice", o.voice, "voice_duration", o.voiceDuration,
                "item_name", o.kind == 10 ? o.serviceType : o.itemName, "distance", o.distance, "content", o.content, "child_nums", 0, "parent", "0",
                "queue_start_time", o.queueStart, "queue_end_time", o.queueEnd);
    }

    /** Errand rows and details carry rank as a flag (1 rated); the stars go with the rating's trace. */
    private static int rated(Order o) {
        return o.rank > 0 ? 1 : 0;
    }

    private static Set<Integer> stats(String text) {
        Set<Integer> set = new HashSet<>();
        for (String p : text.split(",")) {
            try {
                int v = (int) Double.parseDouble(p.trim());
                if (v != 0) set.add(v);
            } catch (NumberFormatException ignored) {
                // "" or a stray value: no filter
            }
        }
        return set;
    }

    private boolean inPeriod(Order o, int period) {
        long threeDays = Seed.now() - 3 * 86400000L;
        return period == 0 || period == 1 && Seed.sameDay(o.created, Seed.now())
                || period == 2 && o.created >= threeDays || period == 3 && o.created < threeDays;
    }

    private Object mine(Req r) {
        Account a = r.user();
        Set<Integer> st = stats(r.s("stat"));
        int type = r.i("type"), group = r.i("kind_group"), period = r.i("time_period");
        boolean allKinds = r.i("list_type") == 1;
        List<Order> match = new ArrayList<>();
        int todo = 0;
        for (Order o : all.values()) {
            if (!visible(o, a)) continue;
            if (o.shipper == a.uid && (o.stat == 3 || o.stat == 4)) todo++;
            boolean kindOk = allKinds || o.kind < 10 && (group == 0 || group == 1 && o.kind <= 2
                    || group == 2 && (o.kind == 7 || o.kind == 9) || group == 3 && o.kind == 6);
            if (kindOk && (st.isEmpty() || st.contains(o.stat)) && (type == 0 || (roles(o, a) & type) != 0) && inPeriod(o, period)) {
                match.add(o);
            }
        }
        List<Object> rows = new ArrayList<>();
        for (Order o : Seed.page(match, x -> x.id, r)) rows.add(orderRow(o, a));
        Map<String, Object> reply = Seed.listReply(rows, r);
        reply.put("wait_do_num", todo);
        reply.put("leave_cancel_time", a.freeCancels);
        return reply;
    }

    private Object helpdoList(Req r) {
        Account a = r.user();
        Set<Integer> st = stats(r.s("stat"));
        int type = r.i("type"), group = r.i("kind_group");
        List<Order> match = new ArrayList<>();
        for (Order o : all.values()) {
            if (o.kind < 10 || !visible(o, a) || group != 0 && o.kind != group) continue;
            if ((st.isEmpty() || st.contains(o.stat)) && (type == 0 || (roles(o, a) & type) != 0)) match.add(o);
        }
        List<Object> rows = new ArrayList<>();
        for (Order o : Seed.page(match, x -> x.id, r)) {
            Account c = courierOf(o);
            boolean express = o.kind == 11;
            rows.add(obj("id", "" + o.id, "kind", o.kind, "type", role(o, a), "stat", "" + o.stat, "uid", "" + o.creator,
                    "customer_uid", "" + o.creator, "shipping_uid", "" + o.shipper,
                    "shipper", c == null ? "" : c.displayName(), "phone", c == null ? "" : c.phone,
                    "shipping_lat", c == null ? 0 : c.lat, "shipping_lng", c == null ? 0 : c.lng,
                    "time", Seed.time(o.created), "amount", o.amount, "the_original_price", o.amount, "rank", o.rank,
                    "voice", o.voice, "voice_duration", o.voiceDuration, "content", o.itemName.isEmpty() ? o.content : o.itemName,
                    "service_type", o.kind == 11 || o.kind == 12 ? o.itemName : o.serviceType, "queue_address", o.receiverAddress, "queue_lat", o.receiverLat,
                    "queue_lng", o.receiverLng, "queue_start_time", o.queueStart, "queue_end_time", o.queueEnd,
                    "sender_address", express ? o.senderAddress : o.receiverAddress,
                    "customer_name", express ? o.senderName : o.receiverName,
                    "customer_telephone", express ? o.senderPhone : o.receiverPhone));
        }
        return Seed.listReply(rows, r);
    }

    private Object search(Req r) {
        Account a = r.user();
        String k = r.s("keywords").toLowerCase(Locale.ROOT);
        List<Object> rows = new ArrayList<>();
        if (k.isEmpty()) return rows;
        List<Order> match = new ArrayList<>();
        for (Order o : all.values()) {
            String text = String.join("\n", "" + o.id, o.senderName, o.senderPhone, o.senderAddress, o.receiverName,
                    o.receiverPhone, o.receiverAddress, o.itemName, o.content).toLowerCase(Locale.ROOT);
            if (visible(o, a) && text.contains(k)) match.add(o);
        }
        match.sort((x, y) -> y.id - x.id);
        for (Order o : match) {
            Account c = courierOf(o), cr = s.accounts.byUid(o.creator);
            rows.add(obj("order_id", "" + o.id, "kind", o.kind, "mobile", cr.phone, "user_name", cr.displayName(),
                    "sender_realname", o.senderName, "sender_telephone", o.senderPhone, "receiver_realname", o.receiverName,
                    "receiver_telephone", o.receiverPhone, "shipping_name", c == null ? "" : c.displayName(),
                    "shipping_telephone", c == null ? "" : c.phone));
        }
        return rows;
    }

    private Object detail(Req r, Order o) {
        Account a = r.user(), c = courierOf(o), cr = s.accounts.byUid(o.creator);
        Map<String, Object> way = s.seed.item("sendways", "sendway_id", "" + o.sendwayId);
        boolean buy = o.kind == 7 || o.kind == 9;
        int tipNotice = o.stat == 2 && o.kind < 10 ? 1 : 0;
        return obj("id", "" + o.id, "kind", o.kind, "stat", o.stat, "parent", "0", "child", List.of(), "child_nums", 0,
                "sender_uid", uidOf(o.senderPhone), "receiver_uid", uidOf(o.receiverPhone), "shipping_uid", "" + o.shipper,
                "creator_uid", "" + o.creator, "creator_realname", cr.displayName(), "creator_mobile", cr.phone,
                "sender_realname", o.senderName, "sender_telephone", o.senderPhone, "sender_region_id", o.senderRegion,
                "sender_address", o.senderAddress, "sender_region_area", cityName(o.senderRegion),
                "sender_lat", o.senderLat, "sender_lng", o.senderLng,
                "receiver_realname", o.receiverName, "receiver_telephone", o.receiverPhone, "receiver_region_id", o.receiverRegion,
                "receiver_address", o.receiverAddress, "receiver_region_area", cityName(o.receiverRegion),
                "receiver_lat", o.receiverLat, "receiver_lng", o.receiverLng,
                "shipping_realname", c == null ? "" : c.displayName(), "shipping_mobile", c == null ? "" : c.phone,
                "shipping_lat", c == null ? 0 : c.lat, "shipping_lng", c == null ? 0 : c.lng,
                "shipping_wait_time", o.paidAt == 0 ? 0 : (int) (((o.acceptedAt != 0 ? o.acceptedAt : Seed.now()) - o.paidAt) / 1000),
                "distance", "" + o.distance, "my_distance", (float) away(r, o),
                "item_name", o.itemName, "item_weight", o.itemWeight, "insure_value", o.insureValue, "insure_fee", o.insureFee,
                "amount", o.amount, "fare_fee", o.basicsFee + o.mileageFee, "tip_fee", o.tipFee, "ship_fee", shipFee(o),
                "the_original_price", o.amount, "channel", 2, "channel_name", o.paidAt == 0 ? "" : "余额",
                "payment", o.paidAt == 0 ? 0 : 1, "payment_desc", payDesc(o),
                "booking_time", o.booking, "create_time", o.createTime, "update_time", Seed.time(o.updated),
                "time", Seed.time(o.created), "sendway", way == null ? "" : Seed.str(way.get("title")), "sendway_id", o.sendwayId,
                "pick_time", Seed.time(o.pickedAt), "reach_time", Seed.time(o.reachedAt), "complete_time", Seed.time(o.completedAt),
                "estimate_time", Seed.time(estimateAt(o)), "estimate_time_seconds", o.estimateSeconds,
                "shipping_timeout", Seed.time(pickTimeout(o)), "shipping_timeout_seconds", left(pickTimeout(o)),
                "pick_timeout", Seed.time(pickTimeout(o)), "pick_timeout_seconds", left(pickTimeout(o)),
                "send_timeout", Seed.time(sendTimeout(o)), "send_timeout_seconds", o.pickedAt == 0 ? sendWindow(o) : left(sendTimeout(o)),
                "send_time_seconds", o.reachedAt != 0 && o.pickedAt != 0 ? (int) ((o.reachedAt - o.pickedAt) / 1000) : 0,
                "shopping_time_seconds", buy && o.pickedAt != 0 ? (int) ((o.pickedAt - o.acceptedAt) / 1000) : 0,
                "content", o.content, "img_url", o.imgUrl, "voice", o.voice, "voice_duration", o.voiceDuration, "rank", rated(o),
                "tip_notice", tipNotice, "tip_notice_content", tipNotice == 1 ? "暂时无人接单，加点感谢费试试" : "",
                "shop_name", o.shopName, "goods_info", o.goods, "leave_cancel_time", a.freeCancels);
    }

    /** One reply shape for the four BangBan detail beans (each ignores the others' keys). */
    private Object helpdoDetail(Req r, Order o) {
        Account a = r.user(), c = courierOf(o);
        long start = Seed.parseTime(o.queueStart), end = Seed.parseTime(o.queueEnd);
        return obj("id", "" + o.id, "status", "" + o.stat, "kind", o.kind, "creator_uid", "" + o.creator,
                "shipping_uid", "" + o.shipper, "ship_mobile", c == null ? "" : c.phone,
                "service_type", o.serviceType, "type", o.serviceType, "express_company", o.expressCompany,
                "queue_start_time", o.queueStart, "queue_end_time", o.queueEnd, "queue_address", o.receiverAddress,
                "queue_lat", o.receiverLat, "queue_lng", o.receiverLng,
                "queue_duration", start == 0 || end == 0 ? 0 : (int) ((end - start) / 60000),
                "customer_name", o.receiverName, "customer_telephone", o.receiverPhone,
                "sender_address", o.senderAddress, "sender_lat", o.senderLat, "sender_lng", o.senderLng,
                "sender_realname", o.senderName, "sender_telephone", o.senderPhone,
                "receiver_address", o.receiverAddress, "receiver_lat", o.receiverLat, "receiver_lng", o.receiverLng,
                "receiver_realname", o.receiverName, "receiver_telephone", o.receiverPhone,
                "item_name", o.itemName, "content", o.content, "booking_time", o.booking,
                "voice", o.voice, "voice_duration", o.voiceDuration, "amount", o.amount, "ship_fee", shipFee(o),
                "payment", o.paidBalance > 0 ? 1 : 0, "payment_desc", payDesc(o), "distance", (int) away(r, o),
                "complete_time", Seed.time(o.completedAt), "cancel_time", Seed.time(o.cancelledAt), "rank", o.rank,
                "leave_cancel_time", a.freeCancels);
    }

    private Object costs(Req r) {
        Order o = viewable(r, "order_id", 0, r.user());
        List<Object> rows = new ArrayList<>();
        if (o.kind == 10) rows.add(obj("title", "排队费", "fee", o.basicsFee, "to_shipper", 1));
        else if (o.kind < 10) {
            rows.add(obj("title", "基础运费", "fee", o.basicsFee, "to_shipper", 1));
            if (o.mileageFee > 0) rows.add(obj("title", "里程费", "fee", o.mileageFee, "to_shipper", 1));
            for (Map<String, Object> x : o.additional) rows.add(obj("title", x.get("title"), "fee", x.get("fee"), "to_shipper", 1));
            if (o.insureFee > 0) rows.add(obj("title", "保价费", "fee", o.insureFee, "to_shipper", 0));
            if (o.kind == 9) rows.add(obj("title", "商品费用", "fee", o.goodsPrice, "to_shipper", 0));
        }
        if (o.tipFee > 0) rows.add(obj("title", "感谢费", "fee", o.tipFee, "to_shipper", 1));
        return rows;
    }

    /** OrderTrace rows newest first; BangBan rows oldest first (the app reverses them). */
    private Object traces(Order o, boolean helpdo) {
        List<Trace> list = new ArrayList<>(o.traces);
        if (!helpdo) java.util.Collections.reverse(list);
        Account cr = s.accounts.byUid(o.creator), c = courierOf(o);
        List<Object> rows = new ArrayList<>();
        for (Trace t : list) {
            Account who = s.accounts.byUid(t.uid);
            Map<String, Object> m = obj("id", "" + t.id, "event", "" + t.event, "kind", o.kind, "uid", "" + t.uid,
                    "name", who.displayName(), "phone", who.phone, "content", t.content, "img_url", t.imgUrl, "rank", t.rank,
                    "time", Seed.time(t.time), "comment", t.event == 8, "top", rows.isEmpty(),
                    "lat", helpdo ? (Object) t.lat : "" + t.lat, "lng", helpdo ? (Object) t.lng : "" + t.lng);
            if (helpdo) {
                m.put("creater_mobile", cr.phone);
                m.put("shipper_mobile", c == null ? "" : c.phone);
                m.put("shipper_uid", "" + o.shipper);
            }
            rows.add(m);
        }
        return rows;
    }

    private Object position(Req r) {
        Account c = r.has("shipper_uid") ? s.accounts.find(r.s("shipper_uid")) : r.user();
        if (c == null || !c.isCourier()) throw err(30, "揽货人不存在");
        if (c.positionTime.isEmpty()) throw err(47, "暂无揽货人位置");
        return obj("lat", "" + c.lat, "lng", "" + c.lng, "time", c.positionTime);
    }

    private Object lastOrder(Req r) {
        Account a = r.user();
        Order o = null;
        if (r.has("order_id")) {
            Order x = find(r.s("order_id"));
            if (x != null && x.creator == a.uid && x.kind == 0) o = x;
        } else {
            for (Order x : all.values()) if (x.creator == a.uid && x.kind == 0) o = x;
        }
        if (o == null) throw err(36, "没有历史订单");
        return obj("uid", "" + a.uid, "sender_lng", o.senderLng, "sender_lat", o.senderLat, "receiver_lng", o.receiverLng,
                "receiver_lat", o.receiverLat, "sender_realname", o.senderName, "sender_telephone", o.senderPhone,
                "sender_region_id", o.senderRegion, "sender_address", o.senderAddress,
                "sender_open_city_name", cityName(o.senderRegion), "receiver_realname", o.receiverName,
                "receiver_telephone", o.receiverPhone, "receiver_region_id", o.receiverRegion,
                "receiver_address", o.receiverAddress, "receiver_open_city_name", cityName(o.receiverRegion),
                "distance", o.distance, "item_name", o.itemName, "industry_id", o.industryId, "item_weight", o.itemWeight,
                "sendway_id", o.sendwayId, "insure_value", o.insureValue, "insure_fee", o.insureFee, "amount", o.amount,
                "fare_fee", o.basicsFee + o.mileageFee, "tip_fee", o.tipFee, "channel", 2, "payment", 1,
                "booking_time", o.booking, "create_time", o.createTime, "content", o.content, "shipping_type", o.shippingType);
    }

    // ---- customer actions ----

    private Object cancel(Req r) {
        Account a = r.user();
        Order o = own(r, "orderid");
        if (o.stat == 7) throw err(30, "订单已取消");
        if (o.stat >= 4) throw err(30, "揽货人已取件，不能取消订单");
        if (o.stat == 3) {
            if (a.freeCancels <= 0) throw err(31, "您当前免费取消订单次数已经用完，请联系客服取消订单。");
            a.freeCancels--;
            a.dutyCancels++;
            o.frozenCredit = 0;
        }
        s.wallet.refund(o);
        o.stat = 7;
        o.cancelledAt = Seed.now();
        trace(o, 2, a, r.has("reason") ? "订单已取消：" + r.s("reason") : "订单已取消", "", 0);
        return obj();
    }

    private Object delete(Req r) {
        Account a = r.user();
        Order o = find(r.s("orderid"));
        if (o == null || !visible(o, a)) throw err(30, "订单不存在");
        if (o.stat != 6 && o.stat != 7) throw err(30, "只能删除已完成或已取消的订单");
        o.deletedBy.add(a.uid);
        return obj();
    }

    private Object appraise(Req r) {
        Account a = r.user();
        Order o = own(r, "orderid");
        double rank = r.d("rank");
        if (o.stat != 6) throw err(30, "订单完成后才能评价");
        if (o.rank != 0) throw err(30, "订单已评价");
        if (rank < 1 || rank > 5) throw err(1, "请先选择评价等级");
        o.rank = (int) Math.round(rank);
        o.rateContent = r.s("content");
        trace(o, 8, a, o.rateContent, "", rank);
        return obj();
    }

    private Object confirm(Req r) {
        Account a = r.user();
        Order o = find(r.s("orderid"));
        if (o == null || (roles(o, a) & (8 | 2)) == 0) throw err(30, "订单不存在");
        if (o.stat != 5) throw err(30, "订单还未送达");
        Account c = courierOf(o), cr = s.accounts.byUid(o.creator);
        o.stat = 6;
        o.completedAt = Seed.now();
        o.frozenCredit = 0;
        int fee = shipFee(o);
        if (fee > 0) {
            c.balance += fee;
            s.wallet.record(c, 4, "订单收入", "订单" + o.id + "收入", fee, true);
        }
        c.completed++;
        cr.completed++;
        trace(o, 9, a, "已确认签收" + (r.has("content") ? "：" + r.s("content") : ""), "", 0);
        return obj();
    }

    private Object complain(Req r) {
        Account a = r.user();
        Order o = find(r.s("orderid"));
        if (o == null || (roles(o, a) & (8 | 2 | 1)) == 0) throw err(30, "订单不存在");
        if (o.stat == 1) throw err(30, "未支付的订单不能投诉");
        int type = r.i("type");
        if (type < 1 || type > COMPLAINTS.length) throw err(1, "请选择投诉类型");
        o.complaints++;
        trace(o, 10, a, "投诉（" + COMPLAINTS[type - 1] + "）" + r.s("content"), photos(r), 0);
        return obj();
    }

    // ---- couriers ----

    private Account courier(Req r) {
        Account a = r.user();
        if (!a.isCourier()) throw err(45, "你还不是揽货人");
        if (a.forbidden == 1) throw err(1299, a.forbiddenTips.isEmpty() ? "你的账号已被禁止接单，请联系客服" : a.forbiddenTips);
        return a;
    }

    private Object pool(Req r) {
        Account a = courier(r);
        List<Order> match = new ArrayList<>();
        String city = r.s("current_city_id");
        if (a.shippingStatus == 0) {
            for (Order o : all.values()) {
                if (o.stat == 2 && o.creator != a.uid && (city.isEmpty() || city.equals("0") || city.equals(o.region))) match.add(o);
            }
        }
        List<Object> rows = new ArrayList<>();
        for (Order o : Seed.page(match, x -> x.id, r)) {
            Map<String, Object> way = s.seed.item("sendways", "sendway_id", "" + o.sendwayId);
            rows.add(obj("order_id", "" + o.id, "kind", o.kind, "status", o.stat, "booking_time", o.booking,
                    "bookstat", Seed.parseTime(o.booking) != 0 ? 1 : 0, "item_name", o.kind == 10 ? o.serviceType : o.itemName, "item_weight", "" + o.itemWeight,
                    "distance", "" + o.distance, "my_distance", (float) away(r, o), "insure_value", o.insureValue,
                    "sender_region_id", o.senderRegion, "sender_address", o.senderAddress, "sender_lng", o.senderLng,
                    "sender_lat", o.senderLat, "sender_region_area", cityName(o.senderRegion),
                    "receiver_region_id", o.receiverRegion, "receiver_address", o.receiverAddress,
                    "receiver_lng", o.receiverLng, "receiver_lat", o.receiverLat, "receiver_region_area", cityName(o.receiverRegion),
                    "content", o.content, "shipping_amount", shipFee(o), "tip_fee", o.tipFee, "the_original_price", o.amount,
                    "child", List.of(), "child_nums", 0, "parent", "0", "voice", o.voice, "voice_duration", o.voiceDuration,
                    "estimate_time", Seed.time(estimateAt(o)), "shipping_timeout", "", "estimate_time_seconds", o.estimateSeconds,
                    "sendway", way == null ? "" : Seed.str(way.get("title")), "queue_start_time", o.queueStart,
                    "queue_end_time", o.queueEnd, "express_company", o.kind == 13 ? o.serviceType : o.expressCompany));
        }
        return Seed.listReply(rows, r);
    }

    private Object duty(Req r) {
        Account a = courier(r);
        int v = r.i("shipping_status");
        if (v != 0 && v != 1) throw err(1, "参数错误：shipping_status");
        if (v == 1) {
            for (Order o : all.values()) {
                if (o.shipper == a.uid && (o.stat == 3 || o.stat == 4)) throw err(35, "你还有未完成的订单");
            }
        }
        a.shippingStatus = v;
        return obj("shipping_status", v);
    }

    private Object accept(Req r) {
        Account a = courier(r);
        if (a.shippingStatus != 0) throw err(46, "当前处于休息状态，不能接单");
        Order o = find(r.s("orderid"));
        if (o == null || o.stat != 2) throw err(30, "订单已被抢或已取消");
        if (o.creator == a.uid) throw err(30, "不能接自己的订单");
        int freeze = o.kind < 10 ? o.insureValue : 0;
        if (a.credit - frozenCredit(a) < freeze) throw err(44, "信用额度不足，不能接单");
        o.shipper = a.uid;
        o.stat = 3;
        o.acceptedAt = Seed.now();
        o.frozenCredit = freeze;
        trace(o, 4, a, "揽货人" + a.displayName() + "已接单", "", 0);
        Set<String> to = new java.util.LinkedHashSet<>();
        if (!o.receiverPhone.isEmpty()) to.add(o.receiverPhone);
        to.add(s.accounts.byUid(o.creator).phone);
        for (String p : to) {
            System.out.println("[main-api] SMS to " + p + ": order " + o.id + " grabbed by " + a.phone
                    + ", receive code " + o.receiveCode);
        }
        return orderRow(o, a);
    }

    private Object dropOrder(Req r) {
        Account a = r.user();
        Order o = grabbed(r);
        if (o.stat != 3) throw err(30, "已取件的订单不能取消接单");
        if (a.freeCancels <= 0) throw err(31, "您当前免费取消接单次数已经用完，请联系客服取消订单");
        a.freeCancels--;
        a.dutyCancels++;
        o.shipper = 0;
        o.stat = 2;
        o.acceptedAt = 0;
        o.frozenCredit = 0;
        trace(o, 5, a, "揽货人取消接单" + (r.has("reason") ? "：" + r.s("reason") : ""), "", 0);
        return obj();
    }

    private Object pickup(Req r) {
        Account a = r.user();
        Order o = grabbed(r);
        if (o.stat != 3) throw err(30, "订单不是待取件状态");
        o.stat = 4;
        o.pickedAt = Seed.now();
        if (o.pickedAt <= pickTimeout(o)) a.pickOnTime++;
        o.estimate = r.s("estimate");
        trace(o, 6, a, r.has("content") ? r.s("content") : "揽货人已取件", photos(r), 0);
        return obj();
    }

    private Object deliver(Req r) {
        Account a = r.user();
        Order o = grabbed(r);
        if (!(o.stat == 4 || o.stat == 3 && o.kind == 11)) throw err(30, "订单不是配送中状态");
        if (r.f.containsKey("receive_code") && !o.receiveCode.equals(r.s("receive_code"))) {
            throw err(40, "收件码错误，请向收件人确认");
        }
        if (o.pickedAt == 0) o.pickedAt = Seed.now();
        o.stat = 5;
        o.reachedAt = Seed.now();
        if (o.reachedAt <= sendTimeout(o)) a.sendOnTime++;
        trace(o, 7, a, r.has("content") ? r.s("content") : "已送达，等待确认", photos(r), 0);
        return obj();
    }

    private Object bought(Req r) {
        Account a = r.user();
        Order o = grabbed(r);
        if (o.kind != 7 && o.kind != 9) throw err(30, "不是代买订单");
        if (o.stat != 3 && o.stat != 4) throw err(30, "订单不是待购买状态");
        double yuan = r.d("goods_price");
        if (yuan <= 0) throw err(1, "请输入购物金额");
        o.goodsPrice = (int) Math.round(yuan * 100);
        if (o.stat == 3) {
            o.stat = 4;
            o.pickedAt = Seed.now();
        }
        trace(o, 6, a, "已购买商品，货款" + Wallet.yuan(o.goodsPrice) + "元", "", 0);
        return obj();
    }

    /** A courier's background location report; every courier call that carries lat/lng already keeps it. */
    private Object reportPosition(Req r) {
        Account a = courier(r);
        if (r.d("lat") == 0 || r.d("lng") == 0) throw err(1, "位置无效");
        return obj("time", a.positionTime);
    }

    private Object performance(Req r) {
        Account a = courier(r);
        int income = 0, history = 0, today = 0;
        for (Wallet.Txn t : a.txns) if (t.type == 4) income += t.amount;
        for (Order o : all.values()) {
            if (o.shipper == a.uid && (o.stat == 5 || o.stat == 6)) {
                history++;
                if (Seed.sameDay(o.reachedAt, Seed.now())) today++;
            }
        }
        return obj("time", Seed.time(Seed.now()), "income_amount", income, "history_num", history, "today_num", today);
    }

    // ---- addresses used before ----

    private Object addressHistory(Req r) {
        Account a = r.user();
        int type = r.i("type");
        String city = r.s("city_name");
        List<Map<String, Object>> rows = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        List<Map<String, Object>> candidates = new ArrayList<>();
        for (int i = a.addresses.size() - 1; i >= 0; i--) candidates.add(a.addresses.get(i));
        List<Order> newestFirst = new ArrayList<>(all.values());
        java.util.Collections.reverse(newestFirst);
        for (Order o : newestFirst) {
            if (o.creator != a.uid || o.kind >= 10) continue;
            boolean send = type != 2;
            String addr = send ? o.senderAddress : o.receiverAddress;
            if (addr.isEmpty()) continue;
            String region = send ? o.senderRegion : o.receiverRegion;
            candidates.add(obj("id", "" + o.id, "time", Seed.time(o.created), "name", send ? o.senderName : o.receiverName,
                    "phone", send ? o.senderPhone : o.receiverPhone, "region", region, "addr", addr, "zipcode", "",
                    "area", cityName(region), "open_city_name", cityName(region), "num", "",
                    "default_send", "0", "default_recv", "0",
                    "lat", send ? o.senderLat : o.receiverLat, "lng", send ? o.senderLng : o.receiverLng));
        }
        for (Map<String, Object> m : candidates) {
            String key = m.get("addr") + "|" + m.get("phone");
            if ((city.isEmpty() || city.equals(m.get("open_city_name"))) && seen.add(key)) rows.add(m);
        }
        return rows;
    }

    private Object queueAddresses(Req r) {
        Account a = r.user();
        List<Object> rows = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        List<Order> list = new ArrayList<>(all.values());
        java.util.Collections.reverse(list);
        for (Order o : list) {
            if (o.creator == a.uid && o.kind == 10 && seen.add(o.receiverAddress)) {
                rows.add(obj("id", "" + o.id, "addr", o.receiverAddress, "lat", o.receiverLat, "lng", o.receiverLng,
                        "name", o.receiverName, "phone", o.receiverPhone));
            }
        }
        return rows;
    }

    /** "Recently served" lines for the queue screen, from finished queue orders. */
    List<String> servedLines() {
        List<String> lines = new ArrayList<>();
        for (Order o : all.values()) {
            if (o.kind == 10 && o.stat >= 5 && o.stat <= 6) {
                lines.add(Seed.mask(s.accounts.byUid(o.creator).phone) + " 完成了" + o.serviceType + "排队");
            }
        }
        return lines;
    }
}
