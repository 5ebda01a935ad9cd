/*
 * Builds a three-level region tree from one JSON object. The top instance holds the province id
 * and name. Its cityList holds one CityInfo for each entry of "child", and each city holds an
 * areaList built from its own "child". The same class serves every level, so each node fills only
 * the id/name pair for its level and leaves the rest empty.
 */
package com.daldanex.ui.activity.shopping.moudle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CityInfo {

	public String proviceId = "";
	public String proviceName = "";
	public List<CityInfo> cityList = new ArrayList<CityInfo>();
	public String cityId = "";
	public String cityName = "";
	public List<CityInfo> areaList = new ArrayList<CityInfo>();
	public String areaId = "";
	public String areaName = "";

	public CityInfo() {

	}

	public void parseData(JSONObject json) {
		proviceId = json.optString("id");
		proviceName = json.optString("name");

		// optJSONArray returns null when "child" is missing or is not an array, so a province with
		// no cities ends with an empty cityList.
		JSONArray cityJson = json.optJSONArray("child");
		if (cityJson != null) {
			for (int i = 0; i < cityJson.length(); i++) {
				CityInfo info = new CityInfo();
				info.cityId = cityJson.optJSONObject(i).optString("id");
				info.cityName = cityJson.optJSONObject(i).optString("name");
				JSONArray areaJson = cityJson.optJSONObject(i).optJSONArray(
						"child");
				if (areaJson != null) {
					for (int j = 0; j < areaJson.length(); j++) {
						CityInfo area = new CityInfo();
						area.areaId = areaJson.optJSONObject(j).optString("id");
						area.areaName = areaJson.optJSONObject(j).optString(
								"name");
						info.areaList.add(area);
					}
				}
				// Entries are appended, so parsing twice into one instance doubles the list.
				cityList.add(info);
			}
		}
	}
}
