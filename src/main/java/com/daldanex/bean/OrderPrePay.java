/*
 * Jackson-mapped result of placing an order that skips unknown keys; its nested PaySwitch carries
 * one int per payment channel, app_alipay and app_wxpay.
 */
package com.daldanex.bean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 下单的返回值
 *
 */

@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderPrePay {
    public  int   use_voucher_amount;
    public  int   count;
    public  int   amount;
    public  String id;
    public  int   balance;
    public  int   voucher_amount;

    public PaySwitch pay_switch;



    public class PaySwitch{
        public int   app_alipay;
        public int   app_wxpay;
    }


}
