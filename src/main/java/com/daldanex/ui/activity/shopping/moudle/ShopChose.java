/*
 * Holds one goods choice (id, img, name, three price strings, describe) read from a JSON object.
 * Prices are not converted, and absent keys read as empty strings.
 */
package com.daldanex.ui.activity.shopping.moudle;

import org.json.JSONObject;

public class ShopChose {

	public String id = "";
	public String img = "";
	public String goods_name = "";
	public String price = "";
	public String purchase_price = "";
	public String member_price = "";
	public String describe = "";

	public ShopChose() {

	}

	public void parseData(JSONObject json) {
		id = json.optString("id");
		img = json.optString("img");
		goods_name = json.optString("goods_name");
		price = json.optString("price");
		purchase_price = json.optString("purchase_price");
		member_price = json.optString("member_price");
		describe = json.optString("describe");

	}
}
