/*
 * Builds a fixed table of absolute URLs and settings keys for the app. HOST is read once when the
 * class loads, and each URL field is made by string concatenation from it, so changing the system
 * property afterwards affects none of them. The URL holder covers both API endpoints and web pages
 * under the same base, while PrefrencesPt holds bare key names with no host at all. Because HOST
 * comes from a runtime call, none of these strings are compile-time constants, so other classes
 * read them at run time rather than copying them in.
 */
package com.daldanex.utils;

/**
 * Main API endpoints, H5 pages and preference keys. The server base comes from the system property
 * {@code daldanex.main.base} (with a trailing slash); every endpoint is {@code base + "api/" + its name in lower case}.
 */
public class Constant {

    /** Base of the main API and of its H5 pages. */
    public static final String HOST = System.getProperty("daldanex.main.base", "http://127.0.0.1:8080/");

    /** Base URL of the H5 pages opened in WebViews (with a trailing slash). */
    public static String getHostWx() {
        // Returns HOST itself, so the pages and the API always share one server; with no property
        // set, both use the built-in local default.
        return HOST;
    }

    /**
     * Its fields are set when this nested class is first used; that use also loads Constant, so
     * HOST is already fixed by then. A base without the trailing slash would join the host and
     * "api/" with no separator.
     */
    public static class URL {
        /**
         * The only endpoint here without the goods_ prefix; its path still follows the lower-case
         * rule, api/get_buy_cates.
         */
        public static final String GET_BUY_CATES = HOST + "api/get_buy_cates";
        public static final String GOODS_ADDRESS_ADD = HOST + "api/goods_address_add";
        public static final String GOODS_ADDRESS_HISTORY = HOST + "api/goods_address_history";
        public static final String GOODS_ADDRESS_MODIFY = HOST + "api/goods_address_modify";
        public static final String GOODS_ADDRESS_OPENCITY = HOST + "api/goods_address_opencity";
        public static final String GOODS_APPEND_TIPFEE_PAY = HOST + "api/goods_append_tipfee_pay";
        public static final String GOODS_APPEND_TIPFEE_PREPAY = HOST + "api/goods_append_tipfee_prepay";
        /**
         * GOODS_APPLY and GOODS_APPLY_INFO differ only by suffix; each is its own path, so the two
         * are not interchangeable.
         */
        public static final String GOODS_APPLY = HOST + "api/goods_apply";
        public static final String GOODS_APPLY_INFO = HOST + "api/goods_apply_info";
        public static final String GOODS_APP_INIT = HOST + "api/goods_app_init";
        public static final String GOODS_BUY_MALL_CATES = HOST + "api/goods_buy_mall_cates";
        public static final String GOODS_BUY_MALL_GOODSDETAIL = HOST + "api/goods_buy_mall_goodsdetail";
        public static final String GOODS_BUY_MALL_SHOPDETAIL = HOST + "api/goods_buy_mall_shopdetail";
        public static final String GOODS_BUY_MALL_SHOPS = HOST + "api/goods_buy_mall_shops";
        /**
         * Ordering under the buy branch uses goods_buy_order_* paths, separate from the
         * goods_order_* endpoints further down, e.g. GOODS_BUY_ORDER_QUERYFREIGHT versus
         * GOODS_ORDER_QUERYFREIGHT.
         */
        public static final String GOODS_BUY_ORDER_CREATE = HOST + "api/goods_buy_order_create";
        public static final String GOODS_BUY_ORDER_QUERYFREIGHT = HOST + "api/goods_buy_order_queryfreight";
        public static final String GOODS_BUY_SHIPPER_SHOP = HOST + "api/goods_buy_shipper_shop";
        public static final String GOODS_COMMON_CONSTS = HOST + "api/goods_common_consts";
        public static final String GOODS_COMMON_GETLASTVERSION = HOST + "api/goods_common_getlastversion";
        public static final String GOODS_COMMON_GET_EXPRESS_COMPANIES = HOST + "api/goods_common_get_express_companies";
        public static final String GOODS_COMMON_GET_HELPDOCATES = HOST + "api/goods_common_get_helpdocates";
        public static final String GOODS_COMMON_GET_HOMEMAKING_TYPES = HOST + "api/goods_common_get_homemaking_types";
        public static final String GOODS_COMMON_LISTINDUSTRY = HOST + "api/goods_common_listindustry";
        public static final String GOODS_COMMON_LISTSENDWAY = HOST + "api/goods_common_listsendway";
        public static final String GOODS_COMMON_PAYCHANNELINFO = HOST + "api/goods_common_paychannelinfo";
        public static final String GOODS_COMMON_STARTPAGE = HOST + "api/goods_common_startpage";
        public static final String GOODS_COUPON_LIST = HOST + "api/goods_coupon_list";
        public static final String GOODS_GET_TIPS = HOST + "api/goods_get_tips";
        public static final String GOODS_GET_WXSHAREINFO = HOST + "api/goods_get_wxshareinfo";
        /**
         * The helpdo group pairs a create path with an info path for each of driver, express and
         * homemaking, plus shared order info, list and track paths.
         */
        public static final String GOODS_HELPDO_DRIVER_CREATE = HOST + "api/goods_helpdo_driver_create";
        public static final String GOODS_HELPDO_DRIVER_INFO = HOST + "api/goods_helpdo_driver_info";
        public static final String GOODS_HELPDO_EXPRESS_CREATE = HOST + "api/goods_helpdo_express_create";
        public static final String GOODS_HELPDO_EXPRESS_INFO = HOST + "api/goods_helpdo_express_info";
        public static final String GOODS_HELPDO_HOMEMAKING_CREATE = HOST + "api/goods_helpdo_homemaking_create";
        public static final String GOODS_HELPDO_HOMEMAKING_INFO = HOST + "api/goods_helpdo_homemaking_info";
        public static final String GOODS_HELPDO_ORDER_INFO = HOST + "api/goods_helpdo_order_info";
        public static final String GOODS_HELPDO_ORDER_LIST = HOST + "api/goods_helpdo_order_list";
        public static final String GOODS_HELPDO_ORDER_TRACK = HOST + "api/goods_helpdo_order_track";
        public static final String GOODS_HELPDO_PAIDUI_HISTORY_ADDRESS = HOST + "api/goods_helpdo_paidui_history_address";
        public static final String GOODS_HELPDO_PAIDUI_ORDER_CREATE = HOST + "api/goods_helpdo_paidui_order_create";
        public static final String GOODS_HELPDO_PAUDUI_QUREYFREIGHT = HOST + "api/goods_helpdo_paudui_qureyfreight";
        public static final String GOODS_HELPDO_SERVICE_TYPE = HOST + "api/goods_helpdo_service_type";
        public static final String GOODS_INVITE_ENVELOPE = HOST + "api/goods_invite_envelope";
        public static final String GOODS_INVITE_RELATIONS = HOST + "api/goods_invite_relations";
        public static final String GOODS_INVITE_TAKE = HOST + "api/goods_invite_take";
        /**
         * The mybag group shares the goods_mybag_ prefix across detail, info, recharge, refund and
         * reward list paths.
         */
        public static final String GOODS_MYBAG_DETAIL = HOST + "api/goods_mybag_detail";
        public static final String GOODS_MYBAG_INFO = HOST + "api/goods_mybag_info";
        public static final String GOODS_MYBAG_RECHARGE = HOST + "api/goods_mybag_recharge";
        public static final String GOODS_MYBAG_REFUND = HOST + "api/goods_mybag_refund";
        public static final String GOODS_MYBAG_REWARDLIST = HOST + "api/goods_mybag_rewardlist";
        public static final String GOODS_ORDER_CANCEL = HOST + "api/goods_order_cancel";
        public static final String GOODS_ORDER_COSTS = HOST + "api/goods_order_costs";
        public static final String GOODS_ORDER_CREATE = HOST + "api/goods_order_create";
        public static final String GOODS_ORDER_DELETE = HOST + "api/goods_order_delete";
        public static final String GOODS_ORDER_INFO = HOST + "api/goods_order_info";
        public static final String GOODS_ORDER_LAST_ORDER_INFO = HOST + "api/goods_order_last_order_info";
        public static final String GOODS_ORDER_MINE = HOST + "api/goods_order_mine";
        public static final String GOODS_ORDER_QUERYFREIGHT = HOST + "api/goods_order_queryfreight";
        public static final String GOODS_ORDER_SEARCH = HOST + "api/goods_order_search";
        /**
         * Worked example: with the property unset, GOODS_PAY_DO is the default base followed by
         * "api/goods_pay_do".
         */
        public static final String GOODS_PAY_DO = HOST + "api/goods_pay_do";
        public static final String GOODS_PHONE_CAPTCHA = HOST + "api/goods_phone_captcha";
        public static final String GOODS_SHIPPER_ACCEPT = HOST + "api/goods_shipper_accept";
        public static final String GOODS_SHIPPER_AMOUNT = HOST + "api/goods_shipper_amount";
        public static final String GOODS_SHIPPER_CANCEL = HOST + "api/goods_shipper_cancel";
        public static final String GOODS_SHIPPER_LIST = HOST + "api/goods_shipper_list";
        public static final String GOODS_SHIPPER_ORDER_PREPAY = HOST + "api/goods_shipper_order_prepay";
        public static final String GOODS_SHIPPER_PERFORMANCE = HOST + "api/goods_shipper_performance";
        public static final String GOODS_SHIPPER_PICKUP = HOST + "api/goods_shipper_pickup";
        /** A shipper's position report from the background location service: lat, lng. */
        public static final String GOODS_SHIPPER_POSITION = HOST + "api/goods_shipper_position";
        public static final String GOODS_SHIPPER_SENDING = HOST + "api/goods_shipper_sending";
        public static final String GOODS_SWITCH_SHIPPER_STAT = HOST + "api/goods_switch_shipper_stat";
        public static final String GOODS_TRACK_LOG = HOST + "api/goods_track_log";
        /**
         * A different path from GOODS_SHIPPER_POSITION above: goods_track_shipper_position, not
         * goods_shipper_position.
         */
        public static final String GOODS_TRACK_SHIPPER_POSITION = HOST + "api/goods_track_shipper_position";
        public static final String GOODS_TRADE_APPRAISE = HOST + "api/goods_trade_appraise";
        public static final String GOODS_TRADE_COMPLAIN = HOST + "api/goods_trade_complain";
        public static final String GOODS_TRADE_CONFIRM = HOST + "api/goods_trade_confirm";
        public static final String GOODS_USER_INFO = HOST + "api/goods_user_info";
        /**
         * Login, info and modify are three separate paths under goods_user_.
         */
        public static final String GOODS_USER_LOGIN = HOST + "api/goods_user_login";
        public static final String GOODS_USER_MODIFY = HOST + "api/goods_user_modify";
        /**
         * The field name is mixed case but the path is all lower case, goods_user_easemob,
         * matching the rule for every other entry.
         */
        public static final String GOODS_user_easemob = HOST + "api/goods_user_easemob";

        /** Web pages, not API calls. */
        public static final String GOODS_AGREE_URL_register = HOST + "html/agreement.html";
        /**
         * Ends in "?", so a query string is appended directly after it with no separator of its
         * own.
         */
        public static final String BILLING_SYSTEM = HOST + "html/billing?";
        /**
         * Like BILLING_SYSTEM, this page URL ends in "?" ready for query parameters.
         */
        public static final String QUEUEBILLINGRULES = HOST + "html/queue_billing?";
        /**
         * These two end without "?" or a file extension, so anything appended must bring its own
         * separator.
         */
        public static final String GOODS_LEVEL_DESCRIPTION = HOST + "html/level";
        public static final String GOODS_MY_PRIVILEGE = HOST + "html/privilege";
    }

    /** Preference keys. */
    public static class PrefrencesPt {
        /**
         * Key values are the lower-cased constant names; renaming a constant keeps stored data,
         * but changing its string would stop reading values saved under the old key.
         */
        public static final String SHIPPER_FORBIDDEN_STATUS = "shipper_forbidden_status";
        public static final String SHIPPER_FORBIDDEN_TIPS = "shipper_forbidden_tips";
        /**
         * SHIPPER_STATUS is a separate key from the two forbidden keys above; clearing one leaves
         * the others.
         */
        public static final String SHIPPER_STATUS = "shipper_status";
        public static final String USER_ACCOUNT = "user_account";
        public static final String USER_ALIPAY = "user_alipay";
        public static final String USER_DEFAULT_INDUSTRY = "user_default_industry";
        /**
         * The industry name and its id are stored under two keys, so updating one does not change
         * the other.
         */
        public static final String USER_DEFAULT_INDUSTRY_ID = "user_default_industry_id";
        public static final String USER_GENDER = "user_gender";
        public static final String USER_LEAVE_CANCEL_TIME = "user_leave_cancel_time";
        public static final String USER_LEVEL_ID = "user_level_id";
        public static final String USER_LOGO = "user_logo";
        public static final String USER_MOBILEPHONE = "user_mobilephone";
        public static final String USER_NAME = "user_name";
        public static final String USER_NICKNAME = "user_nickname";
        public static final String USER_SIGNATURE = "user_signature";
        /**
         * USER_TYPE is a plain key; like every key here it carries no host, so it is unaffected by
         * the base property.
         */
        public static final String USER_TYPE = "user_type";
    }
}
