/*
 * Models an order at two levels with one Serializable class. The outer instance holds the order,
 * shop, status and fee fields. goodsList holds one OrderInfo per entry of "goods", and each of
 * those fills only the goods fields. Because the whole tree is serialized together, every field
 * type, the ArrayList included, must stay serializable.
 */
package com.daldanex.ui.activity.shopping.moudle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderInfo implements Serializable{

	public String order_id = "";
	public String shop_name = "";
	public String status = "";
	public String is_settled ="";
	public String amount ="";
	public String shop_phone ="";
	public String support_status = "";
	public String rl_id = "";
	public String shipping_fee = "";
	/**
	 * Child entries leave their order-level fields as "" and their own goodsList empty.
	 */
	public List<OrderInfo> goodsList = new ArrayList<OrderInfo>();
	public String goods_img = "";
	public String goods_name = "";
	public String goods_number = "";
	public String sku_text = "";
	public String ssd_ids = "";
	public String goods_price = "";

	public OrderInfo() {

	}

	public void parseData(JSONObject json) {
		order_id = json.optString("order_id");
		shop_name = json.optString("shop_name");
		status = json.optString("status");
		is_settled =  json.optString("is_settled");
		amount =  json.optString("amount");
		shop_phone =  json.optString("shop_phone");
		support_status =  json.optString("support_status");
		rl_id =  json.optString("rl_id");
		shipping_fee =  json.optString("shipping_fee");
		
		// A missing or non-array "goods" leaves goodsList empty. Each parse appends, so parsing
		// twice into one instance duplicates the goods.
		JSONArray goodsJson = json.optJSONArray("goods");
		if(goodsJson != null){
			for(int i=0; i<goodsJson.length(); i++ ){
				OrderInfo goodInfo = new OrderInfo();
				goodInfo.goods_img = goodsJson.optJSONObject(i).optString("goods_img");
				goodInfo.goods_name = goodsJson.optJSONObject(i).optString("goods_name");
				goodInfo.goods_number = goodsJson.optJSONObject(i).optString("goods_number");
				goodInfo.sku_text = goodsJson.optJSONObject(i).optString("sku_text");
				goodInfo.ssd_ids = goodsJson.optJSONObject(i).optString("ssd_ids");
				goodInfo.goods_img = goodsJson.optJSONObject(i).optString("goods_img");
				goodInfo.goods_price = goodsJson.optJSONObject(i).optString("goods_price");
				goodsList.add(goodInfo);
			}
		}
	}
}
