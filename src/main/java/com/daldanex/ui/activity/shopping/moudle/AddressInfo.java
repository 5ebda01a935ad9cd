/*
 * Holds one delivery address read from a JSON object. parseData copies each key into the public
 * String field of the same name. Every field starts as an empty string, so an instance that has
 * not been parsed reads as blank rather than null.
 */
package com.daldanex.ui.activity.shopping.moudle;

import java.io.Serializable;

import org.json.JSONObject;

public class AddressInfo implements Serializable {

	public String ua_id = "";
	public String consignee = "";
	public String province = "";
	public String city = "";
	public String district = "";
	public String address = "";
	public String mobile = "";
	public String building = "";
	public String is_default = "";
	public String province_name = "";
	public String city_name = "";
	public String district_name = "";
	/**
	 * The coordinates stay as text. Any numeric parse done later must handle the empty-string
	 * default.
	 */
	public String lat = "";
	public String lng = "";
	public String apply_current_shop = "";

	public AddressInfo() {

	}

	/**
	 * Every field is overwritten with the optString result, which is "" for an absent key. A
	 * reused instance therefore keeps no value from an earlier parse.
	 */
	public void parseData(JSONObject json) {
		ua_id = json.optString("ua_id");
		consignee = json.optString("consignee");
		province = json.optString("province");
		city = json.optString("city");
		district = json.optString("district");
		address = json.optString("address");
		mobile = json.optString("mobile");
		building = json.optString("building");
		is_default = json.optString("is_default");
		province_name = json.optString("province_name");
		city_name = json.optString("city_name");
		district_name = json.optString("district_name");
		apply_current_shop = json.optString("apply_current_shop");
		lat = json.optString("lat");
		lng = json.optString("lng");
		apply_current_shop = json.optString("apply_current_shop");

	}
}
