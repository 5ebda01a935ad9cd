/*
 * Holds one goods line of an order as strings read from a JSON object. It uses the same keys as
 * OrderDetailInfo but does not implement Serializable.
 */
package com.daldanex.ui.activity.shopping.moudle;

import org.json.JSONObject;

public class PayChildOrderInfo {

	public String goods_name = "";
	public String goods_number = "";
	public String goods_price = "";
	public String sku_text = "";
	public String goods_id = "";
	public String goods_img = "";
	public String ssd_ids = "";

	public PayChildOrderInfo() {

	}

	/**
	 * optString gives "" for any absent key, so no field is null after this call.
	 */
	public void parseData(JSONObject json) {
		goods_name = json.optString("goods_name");
		goods_number = json.optString("goods_number");
		goods_price = json.optString("goods_price");
		sku_text = json.optString("sku_text");
		goods_id = json.optString("goods_id");
		goods_img = json.optString("goods_img");
		ssd_ids = json.optString("ssd_ids");

	}
}
