/*
 * Jackson-mapped entry of an order's history that ignores unknown keys.
 */
package com.daldanex.bean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 订单历史
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderTrace {
    public String id;
    public String lat;
    public String lng;
    public String event;
    public boolean comment;//是否可以评论
    public boolean top;//是否是顶部第一个
    public String rank;//等级

    public String uid;
    public String name;
    public String phone;
    public String img_url;
    public String time;
    public String content;

    public int kind;//业务类型

    public OrderTrace() {

    }

    /**
     * Builds an entry locally with only the comment and top flags set; every other field stays
     * null or 0.
     */
    public OrderTrace(boolean comment, boolean top) {
        this.comment = comment;
        this.top = top;
    }
}
