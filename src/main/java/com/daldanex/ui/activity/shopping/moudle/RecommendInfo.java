/*
 * Holds one recommended goods entry read from a JSON object. The ids, image paths, names, prices
 * and description are copied as strings.
 */
package com.daldanex.ui.activity.shopping.moudle;

import org.json.JSONObject;

public class RecommendInfo {

	public String goods_id = "";
	public String goods_img_sub = "";
	public String goods_name = "";
	public String price = "";
	public String purchase_price = "";
	public String describe = "";
	public String goods_thumb = "";

	public RecommendInfo() {

	}

	/**
	 * Prices stay as text. An absent key gives "", not zero.
	 */
	public void parseData(JSONObject json) {
		goods_id = json.optString("goods_id");
		goods_img_sub = json.optString("goods_img_sub");
		goods_name = json.optString("goods_name");
		price = json.optString("price");
		purchase_price = json.optString("purchase_price");
		describe = json.optString("describe");
		goods_thumb = json.optString("goods_thumb");

	}
}
