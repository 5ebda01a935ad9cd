/*
 * Wallet of the main API stand-in: balance, frozen money, courier credit, transaction and reward records,
 * coupons, paying orders and tips from the balance (with coupons), and the third-party channels, which only
 * hand out prepay data: nothing is paid through them (a billing stand-in answers unpaid).
 */
package stubserver.main;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.main.Accounts.Account;
import stubserver.main.MainApiServer.Req;
import stubserver.main.Orders.Order;

import static stubserver.main.MainApiServer.err;
import static stubserver.main.Seed.obj;

public final class Wallet {

    /** A coupon worth `value` fen; stat 1 unused, 2 used, 3 expired. */
    public static final class Coupon {
        public final int id;
        public final String code;
        public final long time;
        public int type, value, orderId;
        public long expire, used;

        Coupon(int id, String code) {
            this.id = id;
            this.code = code;
            this.time = Seed.now();
        }

        public int stat() {
            return used != 0 ? 2 : Seed.now() > expire ? 3 : 1;
        }
    }

    /** A balance change. */
    public static final class Txn {
        public final int id;
        public final long time;
        public int type, amount, balance;
        public String typeName, title;
        public boolean income;

        Txn(int id) {
            this.id = id;
            this.time = Seed.now();
        }
    }

    private final MainApiServer s;
    private int nextCoupon = 1, nextTxn = 1, nextPay = 1;

    Wallet(MainApiServer s) {
        this.s = s;
        s.api("goods_mybag_info", r -> info(r.user()));
        s.api("goods_mybag_detail", r -> txns(r, r.user().txns));
        s.api("goods_mybag_rewardlist", r -> txns(r, r.user().rewards));
        s.api("goods_mybag_recharge", this::recharge);
        s.api("goods_mybag_refund", this::withdraw);
        s.api("goods_get_tips", r -> {
            Object t = s.seed.cfg("tips").get(r.s("tips_type"));
            return t == null ? List.of() : List.of(t);
        });
        s.api("goods_common_paychannelinfo", r -> paySwitch());
        s.api("goods_coupon_list", this::coupons);
        s.api("goods_shipper_order_prepay", r -> {
            Order o = s.orders.own(r, "orderid");
            if (o.stat != 1) throw err(30, "订单已支付或已取消");
            return prePay(r.user(), o.id, o.amount, true);
        });
        s.api("goods_pay_do", this::pay);
        s.api("goods_append_tipfee_prepay", r -> prePay(r.user(), tipOrder(r).id, tipAmount(r), false));
        s.api("goods_append_tipfee_pay", this::tipPay);
        s.api("goods_shipper_amount", this::orderCredit);
    }

    Coupon addCoupon(Account a, int type, int value, int days) {
        Coupon c = new Coupon(nextCoupon, "C" + (100000 + nextCoupon));
        nextCoupon++;
        c.type = type;
        c.value = value;
        c.expire = Seed.now() + days * 86400000L;
        a.coupons.add(c);
        return c;
    }

    /** Records a balance change already made on the account. */
    void record(Account a, int type, String typeName, String title, int amount, boolean income) {
        Txn t = new Txn(nextTxn++);
        t.type = type;
        t.typeName = typeName;
        t.title = title;
        t.amount = amount;
        t.income = income;
        t.balance = a.balance;
        a.txns.add(t);
        if (type == 6) a.rewards.add(t);
    }

    private Map<String, Object> paySwitch() {
        return s.seed.pick(s.seed.cfg("pay_switch"), "app_alipay", "app_wxpay");
    }

    private double vouchMax() {
        return Seed.dbl(s.seed.cfg("consts").get("vouch_max"));
    }

    static String yuan(int fen) {
        return String.format("%.2f", fen / 100.0);
    }

    // ---- balance ----

    private Object info(Account a) {
        int limit = Seed.num(s.seed.cfg("account").get("withdraw_limit"));
        return obj("balance", a.balance, "frozen", a.frozen, "withdrawal_limit", Math.max(0, Math.min(a.balance, limit)),
                "credit", a.credit, "usable", a.credit - s.orders.frozenCredit(a));
    }

    private Object txns(Req r, List<Txn> all) {
        List<Object> rows = new ArrayList<>();
        for (Txn t : Seed.page(all, x -> x.id, r)) {
            rows.add(obj("id", "" + t.id, "type", "" + t.type, "type_name", t.typeName, "time", Seed.time(t.time),
                    "title", t.title, "payment", "余额", "symbol", t.income ? "+" : "-", "amount", t.amount,
                    "balance", t.balance, "frozen_credit", 0, "frozen_balance", 0));
        }
        return Seed.listReply(rows, r);
    }

    private Object recharge(Req r) {
        r.user();
        String payment = r.s("payment");
        if (!payment.equals("5") && !payment.equals("6")) throw err(41, "请选择支付方式");
        int money = r.i("money");
        if (money <= 0) throw err(1, "输入金额不合法");
        return thirdParty(payment, "R" + nextPay++, money, "账户充值", "");
    }

    private Object withdraw(Req r) {
        Account a = r.user();
        int money = r.i("money");
        int limit = Seed.num(s.seed.cfg("account").get("withdraw_limit"));
        if (money <= 0) throw err(1, "提现金额不正确");
        if (money > a.balance) throw err(43, "提现金额超过账户余额");
        if (money > limit) throw err(43, "单次提现不能超过" + yuan(limit) + "元");
        a.balance -= money;
        a.frozen += money;
        record(a, 5, "提现", "提现至支付宝" + a.alipay, money, false);
        return obj();
    }

    /** Prepay data of a third-party channel (5 WeChat, 6 Alipay); the order or balance stays as it is. */
    private Map<String, Object> thirdParty(String payment, String tradeNo, int fen, String subject, String id) {
        String now = "" + Seed.now() / 1000;
        Map<String, Object> q = obj("_input_charset", "utf-8", "it_b_pay", "30m", "out_trade_no", tradeNo,
                "sign_type", "RSA", "timestamp", now, "subject", subject, "service", "mobile.securitypay.pay",
                "notify_url", s.base() + "api/pay_notify", "return_url", "", "body", subject, "total_fee", yuan(fen),
                "payment_type", "1", "seller_id", "seller@pay.example", "partner", "2088000000000000",
                "appid", "wx0000000000000000", "partnerid", "1000000000", "prepayid", "wx" + tradeNo,
                "noncestr", MainApiServer.md5(tradeNo + now).substring(0, 16), "package", "Sign=WXPay");
        // The sign is an MD5 hex digest of this map's JSON, although sign_type says RSA. Alipay
        // checks an RSA signature over the request parameters, so this prepay data cannot start a
        // real payment.
        q.put("sign", MainApiServer.md5(Seed.json(q)));
        return obj("id", id, "payid", tradeNo, "pay", payment, "time", Seed.time(Seed.now()), "query", q);
    }

    // ---- coupons ----

    private Object coupons(Req r) {
        Account a = r.user();
        int stat = r.i("stat");
        boolean choosing = !r.f.containsKey("use");
        List<Coupon> match = new ArrayList<>();
        for (Coupon c : a.coupons) {
            if ((stat == 0 || c.stat() == stat) && (!choosing || c.stat() == 1)) match.add(c);
        }
        List<Object> rows = new ArrayList<>();
        for (Coupon c : Seed.page(match, x -> x.id, r)) {
            rows.add(obj("id", "" + c.id, "code", c.code, "stat", "" + c.stat(), "value", c.value, "type", c.type,
                    "time", Seed.time(c.time), "used", Seed.time(c.used), "expire", Seed.time(c.expire)));
        }
        Map<String, Object> reply = Seed.listReply(rows, r);
        reply.put("words", s.seed.config.get("coupon_words"));
        return reply;
    }

    Object prePay(Account a, int orderId, int amount, boolean coupons) {
        int sum = 0, n = 0;
        for (Coupon c : a.coupons) {
            if (coupons && c.stat() == 1) {
                sum += c.value;
                n++;
            }
        }
        return obj("id", "" + orderId, "amount", amount, "use_voucher_amount", 0, "voucher_amount", sum, "count", n,
                "balance", a.balance, "pay_switch", paySwitch());
    }

    // ---- paying ----

    private Object pay(Req r) {
        Account a = r.user();
        Order o = s.orders.own(r, "orderid");
        if (o.stat != 1) throw err(30, "订单已支付或已取消");
        if (r.has("amount") && r.i("amount") != o.amount) throw err(30, "订单金额有变化，请重新进入支付");
        List<Coupon> used = new ArrayList<>();
        int sum = 0;
        for (String code : r.s("card").split(",")) {
            if (code.isBlank()) continue;
            Coupon c = null;
            for (Coupon x : a.coupons) if (x.code.equals(code.trim())) c = x;
            if (c == null || c.stat() != 1 || used.contains(c)) throw err(42, "优惠券不可用");
            used.add(c);
            sum += c.value;
        }
        int off = Math.min(sum, (int) Math.floor(o.amount * vouchMax()));
        int due = o.amount - off;
        String payment = r.s("payment");
        if (payment.equals("5") || payment.equals("6")) return thirdParty(payment, "O" + o.id, due, "订单" + o.id, "" + o.id);
        if (due > 0 && !"ON".equals(r.s("balance"))) throw err(41, "请选择支付方式");
        if (due > a.balance) throw err(41, "余额不足，请选择其他支付方式");
        a.balance -= due;
        for (Coupon c : used) {
            c.used = Seed.now();
            c.orderId = o.id;
        }
        o.paidBalance = due;
        o.paidCoupon = off;
        if (due > 0) record(a, 2, "订单支付", "订单" + o.id, due, false);
        s.orders.paid(o, a);
        return obj("id", "" + o.id, "pay", "1", "payid", "", "time", Seed.time(Seed.now()), "query", obj());
    }

    /** Gives back what the order took from the creator's balance and coupons. */
    void refund(Order o) {
        Account c = s.accounts.byUid(o.creator);
        if (o.paidBalance > 0) {
            c.balance += o.paidBalance;
            record(c, 3, "订单退款", "订单" + o.id + "退款", o.paidBalance, true);
            o.paidBalance = 0;
        }
        for (Coupon x : c.coupons) {
            if (x.orderId == o.id) {
                x.used = 0;
                x.orderId = 0;
            }
        }
        o.paidCoupon = 0;
    }

    private Order tipOrder(Req r) {
        Order o = s.orders.own(r, "orderid");
        if (o.stat != 2) throw err(30, "只有待应答的订单可以加感谢费");
        return o;
    }

    private int tipAmount(Req r) {
        int tip = r.i("tip_amount");
        if (tip <= 0) throw err(1, "请选择感谢费金额");
        if (tip > Seed.num(s.seed.cfg("consts").get("tip_max"))) throw err(1, "感谢费超过上限");
        return tip;
    }

    private Object tipPay(Req r) {
        Account a = r.user();
        Order o = tipOrder(r);
        int tip = tipAmount(r);
        String payment = r.s("payment");
        if (payment.equals("5") || payment.equals("6")) return thirdParty(payment, "T" + nextPay++, tip, "感谢费", "" + o.id);
        if (!"ON".equals(r.s("balance"))) throw err(41, "请选择支付方式");
        if (tip > a.balance) throw err(41, "余额不足，请选择其他支付方式");
        a.balance -= tip;
        o.tipFee += tip;
        o.amount += tip;
        o.paidBalance += tip;
        record(a, 7, "感谢费", "订单" + o.id + "感谢费", tip, false);
        s.orders.trace(o, 11, a, "追加感谢费" + yuan(tip) + "元", "", 0);
        return obj("id", "" + o.id, "pay", "1", "payid", "", "time", Seed.time(Seed.now()), "query", obj());
    }

    /** The credit and money the order freezes for the viewer (only its courier has any); every detail asks. */
    private Object orderCredit(Req r) {
        Account a = r.user();
        Order o = s.orders.find(r.s("orderid"));
        if (o == null || !s.orders.visible(o, a)) throw err(30, "订单不存在");
        int limit = Seed.num(s.seed.cfg("account").get("withdraw_limit"));
        return obj("credit", o.shipper == a.uid ? o.frozenCredit : 0, "balance", 0, "frozen", a.frozen,
                "withdrawal_limit", Math.max(0, Math.min(a.balance, limit)), "usable", a.credit - s.orders.frozenCredit(a));
    }
}
