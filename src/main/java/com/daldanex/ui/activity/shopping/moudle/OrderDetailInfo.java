/*
 * Holds one ordered goods line (image, name, quantity, price, sku text, ssd_ids, goods_id) copied
 * from a JSON object. Missing keys read as empty strings.
 */
package com.daldanex.ui.activity.shopping.moudle;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Serializable requires every field to be serializable; all of them are Strings.
 */
public class OrderDetailInfo implements Serializable {

	public String goods_img = "";
	public String goods_name = "";
	public String goods_number = "";
	public String goods_price = "";
	public String sku_text = "";
	public String ssd_ids = "";
	public String goods_id="";

	public OrderDetailInfo() {

	}

	public void parseData(JSONObject json) {
		goods_img = json.optString("goods_img");
		goods_name = json.optString("goods_name");
		goods_number = json.optString("goods_number");
		goods_price = json.optString("goods_price");
		sku_text = json.optString("sku_text");
		ssd_ids = json.optString("ssd_ids");
		goods_id = json.optString("goods_id");
	}
}
