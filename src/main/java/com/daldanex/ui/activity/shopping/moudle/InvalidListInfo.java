/*
 * Holds one cart line as a flat record. ShoppingListInfo nests goods under a shop, but each
 * instance here carries its own shop_id and shop_name beside the goods fields.
 */
package com.daldanex.ui.activity.shopping.moudle;

import org.json.JSONObject;

public class InvalidListInfo {

	public String cart_id = "";
	public String shop_name = "";
	public String shop_id = "";
	public String goods_id = "";
	public String goods_number = "";
	public String goods_img = "";
	public String goods_name = "";
	/**
	 * Kept as the raw string from the JSON and not split here.
	 */
	public String ssd_ids = "";
	public String sku_img = "";
	public String sku_text = "";
	public String goods_price = "";

	public InvalidListInfo() {

	}

	/**
	 * Absent keys become "" through optString, so every field is non-null after parsing.
	 */
	public void parseData(JSONObject json) {
		cart_id = json.optString("cart_id");
		shop_name = json.optString("shop_name");
		shop_id = json.optString("shop_id");
		goods_id = json.optString("goods_id");
		goods_number = json.optString("goods_number");
		goods_img = json.optString("goods_img");
		goods_name = json.optString("goods_name");
		ssd_ids = json.optString("ssd_ids");
		sku_img = json.optString("sku_img");
		sku_text = json.optString("sku_text");
		goods_price = json.optString("goods_price");

	}
}
