/*
 * Accounts of the main API stand-in: SMS/voice codes, log-in and registration (with an inviter), tokens,
 * profiles and levels, chat credentials, courier applications, usual addresses, invitations and red packets.
 */
package stubserver.main;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.main.MainApiServer.Req;

import static stubserver.main.MainApiServer.err;
import static stubserver.main.Seed.obj;

public final class Accounts {

    public static final class Account {
        public final int uid;
        public final String phone;
        public final long created;
        public String token = "";
        /** Bits: 1 an ordinary user (who alone may apply to become a courier), 2 a courier. */
        public int userType = 1;
        public String name = "", nick = "", avator = "", signature = "", alipay = "", accountText = "";
        public int sex;
        /** Money in fen. frozen holds withdrawals waiting for payout. */
        public int balance, frozen;
        /** Courier credit limit in fen. */
        public int credit;
        /** Courier duty: 0 taking orders, 1 resting. */
        public int shippingStatus = 1;
        public int forbidden;
        public String forbiddenTips = "";
        /** Free cancellations left, and cancellations used. */
        public int freeCancels, dutyCancels;
        /** null: the level follows the completed orders. */
        public Integer level;
        public int completed, pickOnTime, sendOnTime;
        public int industryId;
        public String easemobUser = "", easemobPassword = "", appVersion = "";
        /** Last reported position (couriers). */
        public double lat, lng;
        public String positionTime = "";
        public double regLat, regLng;
        public int inviter;
        public Apply apply;
        public final List<Wallet.Coupon> coupons = new ArrayList<>();
        public final List<Wallet.Txn> txns = new ArrayList<>();
        public final List<Wallet.Txn> rewards = new ArrayList<>();
        public final List<Map<String, Object>> addresses = new ArrayList<>();

        Account(int uid, String phone) {
            this.uid = uid;
            this.phone = phone;
            this.created = Seed.now();
        }

        public boolean isCourier() {
            return (userType & 2) != 0;
        }

        String displayName() {
            return !name.isEmpty() ? name : !nick.isEmpty() ? nick : phone;
        }
    }

    /** A courier application; status 1 under review, 2 approved, 3 rejected. */
    public static final class Apply {
        public final int id;
        public int status = 1, sendwayId;
        public String remark = "", realname = "", idcard = "", contact = "", phone = "";
        public String idcardFront = "", idcardBack = "", vehicleLicense = "", driverLicense = "";

        Apply(int id) {
            this.id = id;
        }
    }

    /** An invitation: the inviter gets a red packet when the invitee registers. */
    public static final class Invite {
        public final int id, inviter, invitee, fee;
        public final long time, expire;
        public long taken;

        Invite(int id, int inviter, int invitee, int fee, long expire) {
            this.id = id;
            this.inviter = inviter;
            this.invitee = invitee;
            this.fee = fee;
            this.time = Seed.now();
            this.expire = expire;
        }
    }

    private final MainApiServer s;
    private final SecureRandom random = new SecureRandom();
    private final Map<Integer, Account> byUid = new LinkedHashMap<>();
    private final Map<String, Account> byPhone = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Long> codeTimes = new HashMap<>();
    final List<Invite> invites = new ArrayList<>();
    private int nextUid = 10001, nextApply = 1, nextInvite = 1;

    Accounts(MainApiServer s) {
        this.s = s;
        s.api(MainApiServer.CAPTCHA, this::captcha);
        s.api("goods_user_login", this::login);
        s.api("goods_user_easemob", r -> easemob(r.user()));
        s.api("goods_user_info", this::info);
        s.api("goods_user_modify", this::modify);
        s.api("goods_apply_info", r -> applyInfo(r.user(), "1".equals(r.s("isfull"))));
        s.api("goods_apply", this::apply);
        s.api("goods_address_add", r -> saveAddress(r, null));
        s.api("goods_address_modify", r -> saveAddress(r, r.s("id")));
        s.api("goods_invite_relations", this::relations);
        s.api("goods_invite_envelope", r -> packet(r, false));
        s.api("goods_invite_take", r -> packet(r, true));
        s.api("goods_get_wxshareinfo", r -> List.of(s.seed.cfg("wx_share")));
    }

    Account find(String phoneOrUid) {
        if (phoneOrUid == null) return null;
        Account a = byPhone.get(phoneOrUid);
        if (a != null) return a;
        try {
            return byUid.get(Integer.parseInt(phoneOrUid.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    Account byUid(int uid) {
        return byUid.get(uid);
    }

    String lastCode(String phone) {
        return codes.get(phone);
    }

    Account create(String phone, double lat, double lng, Account inviter) {
        Account a = new Account(nextUid++, phone);
        a.regLat = lat;
        a.regLng = lng;
        a.freeCancels = Seed.num(s.seed.cfg("account").get("free_cancel"));
        a.industryId = Seed.num(s.seed.items("industries").get(0).get("industry_id"));
        a.easemobUser = "u" + a.uid;
        a.easemobPassword = hex(8);
        byUid.put(a.uid, a);
        byPhone.put(phone, a);
        for (Map<String, Object> c : Seed.list(s.seed.config.get("new_user_coupons"))) {
            s.wallet.addCoupon(a, Seed.num(c.get("type")), Seed.num(c.get("value")), Seed.num(c.get("days")));
        }
        if (inviter != null) {
            a.inviter = inviter.uid;
            Map<String, Object> rw = s.seed.cfg("invite_reward");
            Invite inv = new Invite(nextInvite++, inviter.uid, a.uid, Seed.num(rw.get("fee")),
                    Seed.now() + Seed.num(rw.get("days")) * 86400000L);
            invites.add(inv);
            System.out.println("[main-api] red packet " + inv.id + " (relog_id) for " + inviter.phone + ": " + phone + " registered");
        }
        return a;
    }

    Account makeCourier(Account a) {
        if (!a.isCourier()) {
            a.userType |= 2;
            a.credit = Seed.num(s.seed.cfg("account").get("courier_credit"));
            a.shippingStatus = 1;
        }
        return a;
    }

    void review(String phone, boolean approve, String remark) {
        Account a = find(phone);
        if (a == null || a.apply == null) throw new IllegalStateException("no courier application from " + phone);
        a.apply.status = approve ? 2 : 3;
        a.apply.remark = remark == null ? "" : remark;
        if (approve) makeCourier(a);
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }

    // ---- log-in ----

    private Object captcha(Req r) {
        String phone = r.s("phone");
        if (!phone.matches("1\\d{10}")) throw err(10, "请输入正确的手机号码");
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        codeTimes.put(phone, Seed.now());
        System.out.println("[main-api] " + (r.i("sms_type") == 1 ? "voice call" : "SMS") + " to " + phone
                + ": verification code " + code);
        return obj();
    }

    private Object login(Req r) {
        String phone = r.s("phone");
        String code = codes.get(phone);
        if (code == null || !code.equals(r.s("captcha")) || Seed.now() - codeTimes.get(phone) > 10 * 60000L) {
            throw err(11, "验证码错误或已过期");
        }
        boolean register = "register".equals(r.s("login_type"));
        Account a = byPhone.get(phone);
        if (register && a != null) throw err(12, "该手机号已注册，请直接登录");
        Account inviter = null;
        if (register && r.has("recommend")) {
            inviter = byPhone.get(r.s("recommend"));
            if (inviter == null || r.s("recommend").equals(phone)) throw err(13, "邀请人不存在");
        }
        codes.remove(phone);
        if (a == null) a = create(phone, r.d("lat"), r.d("lng"), inviter);
        a.token = hex(16);
        return obj("uid", "" + a.uid, "token", a.token, "user_type", "" + a.userType, "perm", "",
                "balance", "" + a.balance, "easemob", easemob(a));
    }

    private Map<String, Object> easemob(Account a) {
        return obj("error", "", "username", a.easemobUser, "password", a.easemobPassword);
    }

    // ---- profile ----

    Map<String, Object> level(Account a) {
        Map<String, Object> best = null;
        for (Map<String, Object> l : Seed.list(s.seed.config.get("levels"))) {
            boolean fits = a.level != null ? Seed.num(l.get("id")) == a.level : Seed.num(l.get("min")) <= a.completed;
            if (fits) best = l;
        }
        if (best == null) best = Seed.list(s.seed.config.get("levels")).get(0);
        return best;
    }

    private int nextLevelMin(Account a) {
        for (Map<String, Object> l : Seed.list(s.seed.config.get("levels"))) {
            if (Seed.num(l.get("min")) > a.completed) return Seed.num(l.get("min"));
        }
        return a.completed;
    }

    private Object info(Req r) {
        Account a = r.user();
        if (r.has("app_version")) a.appVersion = r.s("app_version");
        return userInfo(a);
    }

    Map<String, Object> userInfo(Account a) {
        List<Object> industries = new ArrayList<>();
        String industry = "";
        for (Map<String, Object> i : s.seed.items("industries")) {
            industries.add(s.seed.pick(i, "industry_id", "title", "sendway_ids"));
            if (Seed.num(i.get("industry_id")) == a.industryId) industry = Seed.str(i.get("title"));
        }
        Map<String, Object> l = level(a);
        int target = nextLevelMin(a);
        boolean courier = a.isCourier();
        return obj("time", Seed.time(a.created), "phone", a.phone, "avator", a.avator, "name", a.name, "nick", a.nick,
                "sex", a.sex, "signature", a.signature, "alipay", a.alipay, "user_type", "" + a.userType,
                "sub_user_type", "", "shipping_status", a.shippingStatus, "forbidden_status", a.forbidden,
                "forbidden_tips", a.forbiddenTips, "user_default_industry_title", industry,
                "user_industries", industries,
                "level", obj("icon", s.seed.base + Seed.str(l.get("icon")), "title", Seed.str(l.get("title")), "id", Seed.num(l.get("id"))),
                "completed_num", a.completed, "complete_target_num", target,
                "duty_cancel_time", a.dutyCancels, "limit_cancel_time", Seed.num(s.seed.cfg("account").get("free_cancel")),
                "leave_cancel_time", a.freeCancels,
                "pick_on_time", courier ? a.pickOnTime : -1, "pick_on_time_target", courier ? target : -1,
                "send_on_time", courier ? a.sendOnTime : -1, "send_on_time_target", courier ? target : -1,
                "evaluate_date", s.orders.lastUnratedTime(a));
    }

    private Object modify(Req r) {
        Account a = r.user();
        if (r.files.containsKey("upload")) a.avator = s.store(r.files.get("upload"));
        if (r.f.containsKey("sex")) {
            String v = r.s("sex");
            a.sex = v.matches("-?\\d+(\\.0)?") ? r.i("sex") : v.equals("男") ? 1 : v.equals("女") ? 2 : 0;
        }
        for (String k : new String[]{"nick", "name", "signature", "alipay", "sex_description"}) {
            if (!r.f.containsKey(k)) continue;
            String v = r.s(k);
            if (v.length() > 50) throw err(1, "最多输入50个字符");
            switch (k) {
                case "nick": a.nick = v; break;
                case "name": a.name = v; break;
                case "signature": a.signature = v; break;
                case "alipay": a.alipay = v; break;
                default: a.accountText = v;
            }
        }
        return userInfo(a);
    }

    // ---- courier application ----

    private Map<String, Object> applyInfo(Account a, boolean full) {
        Apply p = a.apply;
        Map<String, Object> m = obj("apply_id", p == null ? "0" : "" + p.id, "status", p == null ? "0" : "" + p.status,
                "remark", p == null ? "" : p.remark);
        if (full) {
            // A new applicant starts from the first send way.
            Map<String, Object> way = p == null ? null : s.seed.item("sendways", "sendway_id", "" + p.sendwayId);
            m.putAll(obj("realname", p == null ? "" : p.realname, "contact", p == null ? "" : p.contact,
                    "phone", p == null ? a.phone : p.phone, "idcard", p == null ? "" : p.idcard,
                    "idcard_front", p == null ? "" : p.idcardFront, "idcard_back", p == null ? "" : p.idcardBack,
                    "vehicle_license", p == null ? "" : p.vehicleLicense, "driver_license", p == null ? "" : p.driverLicense,
                    "sendway", s.seed.pick(way != null ? way : s.seed.items("sendways").get(0), "sendway_id", "title")));
        }
        return m;
    }

    private Object apply(Req r) {
        Account a = r.user();
        if (a.isCourier()) throw err(20, "你已经是揽货人");
        if (!r.has("realname")) throw err(21, "需提供真实姓名");
        if (!r.has("idcard")) throw err(21, "需提供身份证号码");
        if (s.seed.item("sendways", "sendway_id", "" + r.i("sendway_id")) == null) throw err(21, "请选择配送方式");
        Apply old = a.apply;
        String[] img = new String[4];
        String[] keys = {"idcard_front", "idcard_back", "vehicle_license", "driver_license"};
        String[] prev = old == null ? new String[]{"", "", "", ""}
                : new String[]{old.idcardFront, old.idcardBack, old.vehicleLicense, old.driverLicense};
        for (int i = 0; i < 4; i++) img[i] = r.files.containsKey(keys[i]) ? null : prev[i];
        if (img[0] != null && img[0].isEmpty() || img[1] != null && img[1].isEmpty()) throw err(21, "需上传身份证照片");
        if (r.i("sendway_id") == 2 && (img[2] != null && img[2].isEmpty() || img[3] != null && img[3].isEmpty())) {
            throw err(21, "小轿车配送需上传行驶证和驾驶证照片");
        }
        for (int i = 0; i < 4; i++) if (img[i] == null) img[i] = s.store(r.files.get(keys[i]));
        Apply p = old != null ? old : new Apply(nextApply++);
        p.realname = r.s("realname");
        p.idcard = r.s("idcard");
        p.contact = r.s("contact");
        p.phone = r.has("phone") ? r.s("phone") : a.phone;
        p.sendwayId = r.i("sendway_id");
        p.idcardFront = img[0];
        p.idcardBack = img[1];
        p.vehicleLicense = img[2];
        p.driverLicense = img[3];
        p.status = 1;
        p.remark = "";
        a.apply = p;
        System.out.println("[main-api] courier application " + p.id + " from " + a.phone + " waits for review");
        return applyInfo(a, true);
    }

    // ---- usual addresses ----

    private Object saveAddress(Req r, String id) {
        Account a = r.user();
        if (!r.has("addr")) throw err(1, "请输入详细地址");
        Map<String, Object> m = null;
        if (id != null) {
            m = Seed.find(a.addresses, "id", id);
            if (m == null) throw err(30, "地址不存在");
        } else {
            m = new LinkedHashMap<>();
            m.put("id", "" + (a.addresses.isEmpty() ? 1 : Integer.parseInt(Seed.str(a.addresses.get(a.addresses.size() - 1).get("id"))) + 1));
            a.addresses.add(m);
        }
        Map<String, Object> city = s.seed.city(r.s("region"), r.d("lat"), r.d("lng"));
        // The editor sends default=2 for its one "default address" box (and no default when it is clear) and
        // reads it back as default_send.
        int def = r.i("default");
        if (def != 0) {
            for (Map<String, Object> x : a.addresses) x.put("default_send", "0");
        }
        m.putAll(obj("time", Seed.time(Seed.now()), "name", r.s("name"), "phone", r.s("phone"),
                "region", r.has("region") ? r.s("region") : "0", "addr", r.s("addr"),
                "zipcode", r.has("zipcode") ? r.s("zipcode") : r.s("zipcone"),
                "area", city == null ? "" : Seed.str(city.get("name")),
                "open_city_name", city == null ? "" : Seed.str(city.get("name")), "num", "",
                "lng", r.d("lng"), "lat", r.d("lat")));
        m.put("default_send", def != 0 ? "1" : "0");
        m.putIfAbsent("default_recv", "0");
        return m;
    }

    // ---- invitations and red packets ----

    private Object relations(Req r) {
        Account a = r.user();
        List<Invite> mine = new ArrayList<>();
        for (Invite i : invites) if (i.inviter == a.uid) mine.add(i);
        List<Object> rows = new ArrayList<>();
        for (Invite i : Seed.page(mine, x -> x.id, r)) {
            Account b = byUid.get(i.invitee);
            rows.add(obj("rel_id", "" + i.id, "rel_uid", "" + b.uid, "reward_status", i.taken != 0 ? 1 : 2,
                    "reward_amount", i.fee, "phone", Seed.mask(b.phone), "name", b.name, "nick", b.nick, "avator", b.avator));
        }
        return Seed.listReply(rows, r);
    }

    /** The inviter takes the red packet: its fee goes to the balance as a reward. */
    void take(Invite inv) {
        Account a = byUid.get(inv.inviter);
        inv.taken = Seed.now();
        a.balance += inv.fee;
        s.wallet.record(a, 6, "邀请奖励", "邀请" + Seed.mask(byUid.get(inv.invitee).phone) + "注册的红包", inv.fee, true);
    }

    /** A red packet's state: 1 not taken, 2 expired, 3 taken, 4 no such packet. */
    private Object packet(Req r, boolean take) {
        Account a = r.user();
        Invite inv = null;
        for (Invite i : invites) if (("" + i.id).equals(r.s("relog_id")) && i.inviter == a.uid) inv = i;
        if (inv == null) return obj("status", 4, "reward_fee", 0, "time", "", "last_time", "");
        int status = inv.taken != 0 ? 3 : Seed.now() > inv.expire ? 2 : 1;
        if (take && status == 1) {
            take(inv);
            status = 3;
        }
        Account b = byUid.get(inv.invitee);
        return obj("status", status, "reward_fee", inv.fee, "time", Seed.time(inv.time), "last_time", Seed.time(inv.expire),
                "phone", Seed.mask(b.phone), "avator", b.avator, "nick", b.nick, "name", b.name, "rel_uid", "" + b.uid);
    }
}
