/*
 * Holds one shop entry read from a JSON object, with descriptive, location and spending fields.
 * All values are kept as strings, with "" for absent keys.
 */
package com.daldanex.ui.activity.shopping.moudle;

import org.json.JSONObject;

public class NebiorInfo {
	public String shop_id = "";
	public String shop_name = "";
	public String shop_img_sub = "";
	public String slogan = "";
	public String describe = "";
	public String person_avg_expense = "";
	public String address = "";
	/**
	 * lat, lng and distance are copied as given. Nothing is computed here, so distance is whatever
	 * the JSON carries.
	 */
	public String lat = "";
	public String lng = "";
	public String distance = "";
	public String logo = "";

	public NebiorInfo() {

	}

	public void parseData(JSONObject json) {
		shop_id = json.optString("shop_id");
		shop_name = json.optString("shop_name");
		shop_img_sub = json.optString("shop_img_sub");
		slogan = json.optString("slogan");
		describe = json.optString("describe");
		address = json.optString("address");
		lat = json.optString("lat");
		lng = json.optString("lng");
		distance = json.optString("distance");
		person_avg_expense = json.optString("person_avg_expense");
		logo = json.optString("logo");
	}
}
