/*
 * Models one cart shop group. The outer instance holds shop_id and shop_name from the JSON, and
 * childList holds one ShoppingListInfo per entry of "goods_list". The status fields are not read
 * from the JSON: they start at "0" and are set by callers, currentStatus through its setter and
 * the others directly. Child entries fill only the goods fields and the child flags.
 */
package com.daldanex.ui.activity.shopping.moudle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShoppingListInfo {

	public String shop_id = "";
	public String shop_name = "";
	/**
	 * Shop-level state held only in memory, starting at "0". parseData leaves it unchanged, so a
	 * re-parse keeps the caller's value.
	 */
	public String currentStatus = "0";
	public String isSelectAll = "0";
	/**
	 * Each parse appends one entry per "goods_list" item. A missing or non-array value leaves the
	 * list as it was.
	 */
	public List<ShoppingListInfo> childList = new ArrayList<ShoppingListInfo>();
	public String cart_id = "";
	/**
	 * The item's own "shop_name" and "shop_id" are stored here. A separate field stops them from
	 * overwriting the outer shop fields in the same class.
	 */
	public String child_shop_name = "";
	public String child_shop_id = "";
	public String goods_id = "";
	public String goods_number = "";
	public String goods_img = "";
	public String goods_name = "";
	public String sku_text = "";
	public String ssd_ids = "";
	public String sku_img = "";
	public String goods_price = "";
	public String delivery = "";
	public String delivery_name ="";
	/**
	 * Per-item state held only in memory. parseData sets it to "0" for every new child.
	 */
	public String childStatus = "0";
	public String childSelectStatus = "0";

	public ShoppingListInfo() {

	}

	public void parseData(JSONObject json) {
		shop_id = json.optString("shop_id");
		shop_name = json.optString("shop_name");
		JSONArray childJson = json.optJSONArray("goods_list");
		if(childJson != null){
			for(int i=0; i < childJson.length(); i++){
				ShoppingListInfo childInfo = new ShoppingListInfo();
				childInfo.cart_id = childJson.optJSONObject(i).optString("cart_id");
				childInfo.child_shop_name = childJson.optJSONObject(i).optString("shop_name");
				childInfo.child_shop_id = childJson.optJSONObject(i).optString("shop_id");
				childInfo.goods_id = childJson.optJSONObject(i).optString("goods_id");
				childInfo.goods_number = childJson.optJSONObject(i).optString("goods_number");
				childInfo.goods_img = childJson.optJSONObject(i).optString("goods_img");
				childInfo.goods_name = childJson.optJSONObject(i).optString("goods_name");
				childInfo.sku_text = childJson.optJSONObject(i).optString("sku_text");
				childInfo.ssd_ids = childJson.optJSONObject(i).optString("ssd_ids");
				childInfo.sku_img = childJson.optJSONObject(i).optString("sku_img");
				childInfo.goods_price = childJson.optJSONObject(i).optString("goods_price");
				childInfo.delivery = childJson.optJSONObject(i).optString("delivery");
				childInfo.delivery_name = childJson.optJSONObject(i).optString("delivery_name");
				// New children always start unselected, whatever the JSON contains.
				childInfo.childStatus = "0";
				childInfo.childSelectStatus = "0";
				childList.add(childInfo);
			}
		}
	}

	/**
	 * Stores the caller's string without any check, so any value, null included, is accepted.
	 */
	public void setCurrentStatus(String cStatus) {
		currentStatus = cStatus;
	}

	public String getCurrentStatus() {
		return currentStatus;
	}
}
