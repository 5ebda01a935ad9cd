/*
 * Holds one shop entry (id, image, name, specialty, description, logo) read from a JSON object.
 * Each absent key leaves an empty string.
 */
package com.daldanex.ui.activity.shopping.moudle;

import org.json.JSONObject;

public class StarShopInfo {

	public String shop_id = "";
	public String shop_img = "";
	public String shop_name = "";
	public String specialty = "";
	public String describe = "";
	public String logo = "";

	public StarShopInfo() {

	}

	public void parseData(JSONObject json){
		shop_id = json.optString("shop_id");
		shop_img = json.optString("shop_img");
		specialty = json.optString("specialty");
		describe = json.optString("describe");
		logo = json.optString("logo");
		shop_name = json.optString("shop_name");
		
	}
}
