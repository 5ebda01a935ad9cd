/*
 * Holds one goods entry read from a JSON object. The three price strings (price, purchase_price,
 * member_price) are kept as text with no numeric conversion.
 */
package com.daldanex.ui.activity.shopping.moudle;

import org.json.JSONObject;

public class CarefullyShopInfo {

	public String goods_id = "";
	public String goods_img_sub = "";
	public String goods_name = "";
	public String describe = "";
	public String price = "";
	public String purchase_price = "";
	public String member_price = "";
	public String goods_thumb = "";

	public CarefullyShopInfo() {

	}

	/**
	 * optString falls back to "" when a key is absent, so a missing price reads as an empty
	 * string, not zero.
	 */
	public void parseData(JSONObject json) {
		goods_id = json.optString("goods_id");
		goods_img_sub = json.optString("goods_img_sub");
		goods_name = json.optString("goods_name");
		describe = json.optString("describe");
		price = json.optString("price");
		purchase_price = json.optString("purchase_price");
		member_price = json.optString("member_price");
		goods_thumb = json.optString("goods_thumb");

	}
}
