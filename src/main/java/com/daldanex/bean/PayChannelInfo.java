package com.daldanex.bean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PayChannelInfo {

    /**
     * Default 0 means a channel missing from the response counts as not in use.
     */
    public int app_alipay = 0;  // app_alipay	支付宝支付  1=使用  0=未使用
    public int app_wxpay = 0;//	app_wxpay	微信支付  1=使用  0=未使用

}
