/*
 * Holds one delivery option (show, id, des) copied from a JSON object as strings. Missing keys
 * become empty strings.
 */
package com.daldanex.ui.activity.shopping.moudle;

import org.json.JSONObject;

public class DeliveryMethodInfo {

	public String show = "";
	public String id = "";
	public String des = "";

	public DeliveryMethodInfo() {

	}

	public void parseData(JSONObject json) {
		show = json.optString("show");
		id = json.optString("id");
		des = json.optString("des");
	}
}
