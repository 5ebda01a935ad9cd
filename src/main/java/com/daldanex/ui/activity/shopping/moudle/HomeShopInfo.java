/*
 * Holds one entry of id, img, describe, type and url read from a JSON object. type stays as raw
 * text, so any branching on it is left to the caller.
 */
package com.daldanex.ui.activity.shopping.moudle;

import org.json.JSONObject;

public class HomeShopInfo {

	public String id = "";
	public String img = "";
	public String describe = "";
	public String type = "";
	public String url = "";

	public HomeShopInfo() {

	}

	public void parseData(JSONObject json) {
		id = json.optString("id");
		img = json.optString("img");
		describe = json.optString("describe");
		type = json.optString("type");
		url = json.optString("url");

	}
}
