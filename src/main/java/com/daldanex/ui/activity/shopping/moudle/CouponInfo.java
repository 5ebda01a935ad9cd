/*
 * Holds one voucher record read from a JSON object. Unlike the other model classes here, every
 * field except type starts as null and stays null until parseData runs.
 */
package com.daldanex.ui.activity.shopping.moudle;

import java.io.Serializable;

import org.json.JSONObject;

public class CouponInfo implements Serializable {

	public String voucher_value;
	public String use_limit;
	public String uv_id;
	public String uid;
	public String code;
	public String status;
	public String voucher_type;
	public String use_ip;
	public String use_time;
	public String start_time;
	public String end_time;
	public String source;
	public String create_time;
	public String has_show;
	/**
	 * This is a local flag that starts at "0". parseData never reads it from the JSON.
	 */
	public String type = "0";
	public String cont;
	public String statusType;

	public CouponInfo() {

	}

	public void parseData(JSONObject json) {
		voucher_value = json.optString("voucher_value");
		use_limit = json.optString("use_limit");
		uv_id = json.optString("uv_id");
		uid = json.optString("uid");
		code = json.optString("code");
		status = json.optString("status");
		voucher_type = json.optString("voucher_type");
		use_ip = json.optString("use_ip");
		use_time = json.optString("use_time");
		start_time = json.optString("start_time");
		end_time = json.optString("end_time");
		source = json.optString("source");
		create_time = json.optString("create_time");
		has_show = json.optString("has_show");
		cont = json.optString("cont");
		// The JSON "type" key is stored in statusType, not in type.
		statusType = json.optString("type");
		// Each parse resets type to "0", discarding any value set before parsing.
		type = "0";
	}
}
