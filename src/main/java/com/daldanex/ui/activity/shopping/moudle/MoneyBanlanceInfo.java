/*
 * Holds one balance record (id, uid, amount, type_name, balance_name, time, type) read from a JSON
 * object. amount and time stay as raw strings, so formatting and arithmetic are left to the
 * caller. Missing keys read as empty.
 */
package com.daldanex.ui.activity.shopping.moudle;

import org.json.JSONObject;

public class MoneyBanlanceInfo {

	public String id = "";
	public String uid = "";
	public String amount = "";
	public String type_name = "";
	public String balance_name = "";
	public String time = "";
	public String type = "";

	public MoneyBanlanceInfo() {

	}

	public void parseData(JSONObject json) {
		id = json.optString("id");
		uid = json.optString("uid");
		amount = json.optString("amount");
		type_name = json.optString("type_name");
		balance_name = json.optString("balance_name");
		time = json.optString("time");
		type = json.optString("type");

	}
}
