/*
 * Models an order-confirmation group at two levels with one class. The outer instance holds the
 * shop, count, fee, total and voucher fields. goodsList holds one EnterOrderInfo per entry of
 * "goods_list", and each of those fills only the goods fields. Amounts stay as strings exactly as
 * given in the JSON.
 */
package com.daldanex.ui.activity.shopping.moudle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EnterOrderInfo {

	public String shop_name = "";
	public String shop_id = "";
	public String goods_count = "";
	public String shipping_fee_count = "";
	public String money_count = "";
	public String delivery_name = "";
	public String is_canuse_voucher = "";
	public String use_voucher_value = "";
	/**
	 * Child entries are created inside parseData. Their own goodsList stays empty and their
	 * shop-level fields stay "".
	 */
	public List<EnterOrderInfo> goodsList = new ArrayList<EnterOrderInfo>();
	public String goods_name = "";
	public String goods_number = "";
	public String price = "";
	public String sku_text = "";
	public String goods_id = "";
	public String goods_img = "";
	/**
	 * Holds the per-goods "is_canuse_voucher" value. A separate field keeps it apart from the
	 * shop-level is_canuse_voucher that the outer instance reads from the same key name.
	 */
	public String is_canuse_voucher1 = "";

	public EnterOrderInfo() {

	}

	public void parseData(JSONObject json) {
		shop_name = json.optString("shop_name");
		shop_id = json.optString("shop_id");
		goods_count = json.optString("goods_count");
		shipping_fee_count = json.optString("shipping_fee_count");
		money_count = json.optString("money_count");
		delivery_name = json.optString("delivery_name");
		is_canuse_voucher = json.optString("is_canuse_voucher");
		use_voucher_value = json.optString("use_voucher_value");

		// A missing or non-array "goods_list" leaves goodsList empty. New entries are appended
		// after any already present.
		JSONArray goodsJson = json.optJSONArray("goods_list");
		if(goodsJson != null){
			for(int i=0; i<goodsJson.length(); i++){
				EnterOrderInfo goodsInfo = new EnterOrderInfo();
				goodsInfo.goods_name = goodsJson.optJSONObject(i).optString("goods_name");
				goodsInfo.goods_number = goodsJson.optJSONObject(i).optString("goods_number");
				goodsInfo.price = goodsJson.optJSONObject(i).optString("price");
				goodsInfo.sku_text = goodsJson.optJSONObject(i).optString("sku_text");
				goodsInfo.goods_id = goodsJson.optJSONObject(i).optString("goods_id");
				goodsInfo.goods_img = goodsJson.optJSONObject(i).optString("goods_img");
				goodsInfo.is_canuse_voucher1 = goodsJson.optJSONObject(i).optString("is_canuse_voucher");
				goodsList.add(goodsInfo);
			}
		}
	}
}
