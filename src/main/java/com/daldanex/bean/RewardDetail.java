package com.daldanex.bean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RewardDetail {

    public String id;
    public String type;//	string	类型，数值为：income（收入），expenses（支出），refund（退款）
    public String type_name;//	string	类型名称
    public String time;//	time	新增时间
    public String title;//	标题
    public String payment;//	string	支付渠道，取值：微信支付、支付宝、余额支付、微信退款、现金、小候币
    public String symbol;// 操作，取值：加、减
    /**
     * Money fields are in fen, so an amount of 1250 is 12.50 yuan. The direction is given by
     * symbol, 加 or 减.
     */
    public int amount;//	int	金额，单位为分
    public int balance;// int	账户余额，单位为分
    public int frozen_credit;//	int	可提现冻结余额，单位为分
    public int frozen_balance;//	int	支出冻结余额，单位为分
}
