/*
 * Plain holder pairing a header with a body string and an isPhone flag. The two-argument
 * constructor builds entries whose flag is false, and toString leaves the flag out.
 */
package com.daldanex.bean;

/**
 * 订单配送细节小标题
 *
 */
public class OrderOtherInfoBean {
    public String header;
    public String body;
    public boolean isPhone;

    public OrderOtherInfoBean() {

    }

    public OrderOtherInfoBean(String header, String body, boolean isPhone) {
        this.header = header;
        this.body = body;
        this.isPhone = isPhone;
    }

    public OrderOtherInfoBean(String header, String title) {
        this(header, title, false);

    }

    @Override
    public String toString() {
        return "OrderOtherInfoBean [header=" + header + ", body=" + body + "]";
    }

}
