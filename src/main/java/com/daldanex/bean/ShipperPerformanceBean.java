/*
 * Holds performance figures from JSON: a time string, an income amount, and history and today
 * counts. They are private fields that Jackson reaches through the setters and getters.
 */
package com.daldanex.bean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ShipperPerformanceBean {
	private String time;
	private int income_amount;
	private int history_num;
	private int today_num;
	public void setTime(String time) {
		this.time = time;
	}
	public String getTime() {
		return time;
	}
	public void setIncome_amount(int income_amount) {
		this.income_amount = income_amount;
	}
	public int getIncome_amount() {
		return income_amount;
	}
	public void setHistory_num(int history_num) {
		this.history_num = history_num;
	}
	public int getHistory_num() {
		return history_num;
	}
	public void setToday_num(int today_num) {
		this.today_num = today_num;
	}
	public int getToday_num() {
		return today_num;
	}

}
