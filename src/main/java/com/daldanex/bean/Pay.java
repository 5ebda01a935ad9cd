/*
 * Payment response mapped from JSON by Jackson, with unknown keys skipped at both levels. It holds
 * top-level identifiers plus a nested PayQuery carrying the request parameters.
 */
package com.daldanex.bean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Pay {
    public String id;
    public String payid;
    public String pay;
    public String time;

    public PayQuery query;

    /**
     * One class covers two parameter sets: the fields from _input_charset to partner, and the
     * WeChat group from appid on. Keys absent from the JSON leave their fields null.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public class PayQuery {
        public String _input_charset;
        public String it_b_pay;
        public String out_trade_no;
        public String sign_type;
        public String timestamp;
        public String subject;
        public String service;
        public String sign;
        public String notify_url;
        public String return_url;
        public String body;
        public String total_fee;
        public String payment_type;
        public String seller_id;
        public String partner;

        //微信支付
        public String appid ;
        public String noncestr;
        @JsonProperty("package") //package 是 Java 关键字,所以字段另起名字
        public String package2;
        public String partnerid;
        public String prepayid;
    }


}
