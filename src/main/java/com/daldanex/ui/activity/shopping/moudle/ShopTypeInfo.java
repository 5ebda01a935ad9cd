/*
 * Models a specification group at two levels. The outer instance holds gs_id and the standard
 * label. infoList holds one ShopTypeInfo per entry of "attr", and each of those fills only ssd_id
 * and name.
 */
package com.daldanex.ui.activity.shopping.moudle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopTypeInfo {

	public String gs_id = "";
	public String standard = "";
	public List<ShopTypeInfo> infoList = new ArrayList<ShopTypeInfo>();
	public String ssd_id = "";
	public String name = "";

	public ShopTypeInfo() {

	}

	public void parseData(JSONObject json) {
		gs_id = json.optString("gs_id");
		standard = json.optString("standard");
		// A missing or non-array "attr" leaves infoList empty. Repeated parses append to it.
		JSONArray infoListJson = json.optJSONArray("attr");
		if (infoListJson != null) {
			for (int i = 0; i < infoListJson.length(); i++) {
				ShopTypeInfo info = new ShopTypeInfo();
				info.ssd_id = infoListJson.optJSONObject(i).optString("ssd_id");
				info.name = infoListJson.optJSONObject(i).optString("name");
				infoList.add(info);
			}
		}
	}
}
