/*
 * Catalog and settings of the main API stand-in, from the seed files: open cities, send ways, industries, express
 * companies, BangBan services, home-service types, buy categories and the mall shops whose goods the errand service
 * buys, common constants, start page, version check, and the H5 pages the app opens in WebViews.
 */
package stubserver.main;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.main.MainApiServer.Req;

import static stubserver.main.MainApiServer.err;
import static stubserver.main.Seed.obj;

final class Catalog {
    private final Seed seed;

    Catalog(MainApiServer s) {
        this.seed = s.seed;
        s.api("goods_address_opencity", r -> rows("cities", "id", "name", "is_default"));
        s.api("goods_common_listsendway", r -> rows("sendways", "sendway_id", "title"));
        s.api("goods_common_listindustry", r -> rows("industries", "industry_id", "title", "sendway_ids"));
        s.api("goods_common_get_express_companies", r -> rows("express_companies", "ec_id", "ec_title"));
        s.api("goods_common_get_homemaking_types", r -> rows("homemaking_types", "h_id", "title"));
        s.api("get_buy_cates", r -> rows("buy_cates", "title", "icon", "names"));
        s.api("goods_buy_mall_cates", r -> rows("mall_cates", "cate_id", "cate_img", "cate_name"));
        s.api("goods_common_get_helpdocates", r -> {
            Map<String, Object> h = Seed.map(seed.catalog.get("helpdo"));
            return obj("common", pickAll(Seed.list(h.get("common")), "id", "icon", "title"),
                    "recommend", pickAll(Seed.list(h.get("recommend")), "id", "icon", "title"));
        });
        s.api("goods_helpdo_service_type", r -> obj(
                "list", pickAll(seed.items("queue_services"), "st_id", "icon", "title", "remark_tips", "require"),
                "show_serviced_data", s.orders.servedLines()));
        s.api("goods_buy_mall_shops", this::shops);
        s.api("goods_buy_mall_shopdetail", this::shopDetail);
        s.api("goods_buy_mall_goodsdetail", r -> {
            for (Map<String, Object> shop : seed.items("mall_shops")) {
                Map<String, Object> g = Seed.find(Seed.list(shop.get("goods")), "goods_id", r.s("goods_id"));
                if (g != null) return goods(shop, g);
            }
            throw err(1, "商品不存在");
        });
        s.api("goods_common_consts", r -> {
            Map<String, Object> c = new LinkedHashMap<>(seed.cfg("consts"));
            c.put("cloud_business_url", seed.base.substring(0, seed.base.length() - 1));
            c.put("online_service", seed.base + "html/online_service.html");
            return c;
        });
        s.api("goods_common_startpage", r -> seed.pick(seed.cfg("start_page"), "sp_id", "img", "url"));
        s.api("goods_common_getlastversion", r -> seed.cfg("version"));
    }

    private List<Object> rows(String key, String... fields) {
        return pickAll(key.equals("cities") ? seed.cities : seed.items(key), fields);
    }

    private List<Object> pickAll(List<Map<String, Object>> items, String... fields) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> m : items) out.add(seed.pick(m, fields));
        return out;
    }

    /** A shop as the shop list and the shop page show it: its distance from the caller and the delivery minutes. */
    private Map<String, Object> shopInfo(Map<String, Object> shop, Req r) {
        Map<String, Object> m = seed.pick(shop, "shop_id", "shop_name", "address", "logo", "lat", "lng");
        int d = r.d("lat") == 0 ? 0 : (int) Seed.meters(r.d("lat"), r.d("lng"), Seed.dbl(shop.get("lat")), Seed.dbl(shop.get("lng")));
        Map<String, Object> fee = seed.cfg("fee");
        m.put("distance", d);
        m.put("estimate_minute", Seed.num(fee.get("prepare_min")) + d / Math.max(1, Seed.num(fee.get("speed_m_per_min"))));
        return m;
    }

    private Map<String, Object> goods(Map<String, Object> shop, Map<String, Object> g) {
        Map<String, Object> m = seed.pick(g, "goods_id", "goods_name", "goods_thumb", "goods_img", "describe", "goods_desc",
                "price", "purchase_price", "sales_num", "stock_num", "standard");
        m.putAll(seed.pick(shop, "shop_id", "shop_name", "address", "lat", "lng"));
        return m;
    }

    private Object shops(Req r) {
        List<Map<String, Object>> match = new ArrayList<>();
        for (Map<String, Object> shop : seed.items("mall_shops")) {
            if (!r.has("cate_id") || Seed.str(shop.get("cate_id")).equals(r.s("cate_id"))) match.add(shop);
        }
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> shop : Seed.page(match, x -> Integer.parseInt(Seed.str(x.get("shop_id"))), r)) {
            out.add(shopInfo(shop, r));
        }
        return Seed.listReply(out, r);
    }

    private Object shopDetail(Req r) {
        Map<String, Object> shop = seed.item("mall_shops", "shop_id", r.s("shop_id"));
        if (shop == null) throw err(1, "店铺不存在");
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> g : Seed.list(shop.get("goods"))) list.add(goods(shop, g));
        return obj("shop_info", shopInfo(shop, r), "goods_list", list);
    }

    /** A plain page for the H5 paths the app opens, or null (404) for any other path. */
    static String page(MainApiServer s, String path, Map<String, String> q) {
        Object p = s.seed.cfg("pages").get(path);
        if (p == null) return null;
        List<?> page = (List<?>) p;
        String title = Seed.str(page.get(0)), text = Seed.str(page.get(1));
        Map<String, Object> vars = new LinkedHashMap<>(s.seed.cfg("fee"));
        vars.putAll(s.seed.cfg("queue"));
        vars.put("insure_rate", s.seed.cfg("consts").get("insure_rate"));
        for (Map.Entry<String, Object> e : vars.entrySet()) {
            String v = e.getKey().endsWith("_fee") ? Wallet.yuan(Seed.num(e.getValue())) : Seed.str(e.getValue());
            text = text.replace("{" + e.getKey() + "}", v);
        }
        for (Map<String, Object> c : s.seed.cities) {
            if (Seed.str(c.get("id")).equals(q.get("city_id"))) title += "（" + c.get("name") + "）";
        }
        Accounts.Account a = s.accounts.find(q.get("uid"));
        if (a != null && (path.equals("html/level") || path.equals("html/privilege"))) {
            text += " 你当前是" + Seed.str(s.accounts.level(a).get("title")) + "，已完成" + a.completed + "单。";
        }
        String buttons = "";
        if (path.equals("invite/index")) {
            // The invite page's buttons call the app through its JavaScript bridge (WVJBWebView).
            buttons = "<p><button onclick=\"WebViewJavascriptBridge.callHandler('onShareAppMessage',{title:'" + title
                    + "',desc:'" + text + "',link:'" + s.seed.base + "wallet/recharge',type:0,imgUrl:'" + s.seed.base
                    + "static/icon.png',dataUrl:''})\">邀请好友</button> <button onclick=\"WebViewJavascriptBridge"
                    + ".callHandler('onPageAction',{title:'" + title + "',action:'click',target:'InviteList'})\">邀请记录</button></p>";
        }
        if (a != null && path.equals("exam/index")) {
            // The courier application's state, and the button whose bridge call opens the app's matching screen.
            String[] act = a.isCourier() ? new String[]{"你已是揽货人。", "ViewUploadInfo", "查看申请资料"}
                    : a.apply == null ? new String[]{"", "UploadInfo", "提交申请资料"}
                    : a.apply.status == 3 ? new String[]{"申请未通过：" + a.apply.remark, "UpdateUploadInfo", "修改申请资料"}
                    : new String[]{"申请资料审核中。", "ViewUploadInfo", "查看申请资料"};
            text += act[0];
            buttons = "<button onclick=\"WebViewJavascriptBridge.callHandler('onPageAction',"
                    + "{title:document.title,action:'click',target:'" + act[1] + "'})\">" + act[2] + "</button>";
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>"
                + "<body><h3>" + title + "</h3><p>" + text + "</p>" + buttons + "</body></html>";
    }
}
