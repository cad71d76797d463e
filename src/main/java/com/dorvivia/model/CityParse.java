/*
 * Builds City objects from JSON text: parse reads one object and sets only the fields whose keys
 * are present and not null, and parseArray runs parse over each element of a JSON array in order.
 */
package com.dorvivia.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CityParse {

	public static City parse(String strJson) throws Exception {
		City temp = new City();
		JSONObject jsonObject = new JSONObject(strJson);
		if (!jsonObject.isNull("cityId")) {
			temp.setCityId(jsonObject.getInt("cityId"));
		}
		if (!jsonObject.isNull("cityIndex")) {
			temp.setCityIndex(jsonObject.getInt("cityIndex"));
		}
		if (!jsonObject.isNull("provinceId")) {
			temp.setProvinceId(jsonObject.getInt("provinceId"));
		}
		if (!jsonObject.isNull("name")) {
			temp.setName(jsonObject.getString("name"));
		}
		return temp;
	}

	public static List<City> parseArray(String strJson) throws Exception {
		List<City> listM = new ArrayList<City>();
		JSONArray listData = new JSONArray(strJson);
		for (int i = 0; i < listData.length(); i++) {
			// Each element is turned back into text and parsed again by parse.
			listM.add(parse(listData.getJSONObject(i).toString()));
		}
		return listM;
	}
}
