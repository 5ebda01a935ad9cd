/*
 * Holds one account ledger entry from JSON: id, type, time, title, payment channel, sign and int
 * amounts. It has the same field names as RewardDetail.
 */
package com.daldanex.bean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TranslateDetail {
    public String id;//string	明细id	32
    public String type;//string	类型，取值：income（收入），expenses（支出），refund（退款）	10
    public String type_name;//	类型名称	20
    public String time;
    public String title;
    public String payment;
    public String symbol;
    public int amount;
    public int balance;
    public int frozen_credit;
    public int frozen_balance;
}
