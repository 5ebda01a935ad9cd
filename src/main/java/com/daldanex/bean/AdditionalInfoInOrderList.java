/*
 * Holds two order-list counters that Jackson sets through the setters, ignoring unknown JSON
 * properties.
 */
package com.daldanex.bean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 订单列表中的附加信息:
 * 待处理的订单数量
 * 未完成订单离取消订单的时间
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AdditionalInfoInOrderList {
    /**
     * Both counters start at 0, so a reply without these keys leaves them 0.
     */
    private int wait_do_num = 0;
    private int leave_cancel_time = 0;

    public AdditionalInfoInOrderList() {
    }

    public void setLeave_cancel_time(int leave_cancel_time) {
        this.leave_cancel_time = leave_cancel_time;
    }

    public int getLeave_cancel_time() {
        return leave_cancel_time;
    }

    public void setWait_do_num(int wait_do_num) {
        this.wait_do_num = wait_do_num;
    }

    public int getWait_do_num() {
        return wait_do_num;
    }
}
