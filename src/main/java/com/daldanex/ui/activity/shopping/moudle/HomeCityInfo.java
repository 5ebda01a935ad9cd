/*
 * Holds one city entry (region_id, name, pinyin) read from a JSON object. Any key absent from the
 * JSON leaves an empty string.
 */
package com.daldanex.ui.activity.shopping.moudle;

import org.json.JSONObject;

public class HomeCityInfo {

	public String region_id = "";
	public String name = "";
	public String pinyin = "";

	public HomeCityInfo() {

	}

	public void parseData(JSONObject json) {
		region_id = json.optString("region_id");
		name = json.optString("name");
		pinyin = json.optString("pinyin");

	}
}
