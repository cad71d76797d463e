/*
 * Parses provinces from JSON text, setting the id and name only when each is present and non-null.
 * parseArray applies parse to every object of a JSON array and returns them in array order.
 */
package com.dorvivia.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProvinceParse {

	public static Province parse(String strJson) throws Exception {
		Province temp = new Province();
		JSONObject jsonObject = new JSONObject(strJson);
		if (!jsonObject.isNull("provinceId")) {
			temp.setProvinceId(jsonObject.getInt("provinceId"));
		}
		if (!jsonObject.isNull("name")) {
			temp.setName(jsonObject.getString("name"));
		}
		return temp;
	}

	public static List<Province> parseArray(String strJson) throws Exception {
		List<Province> listM = new ArrayList<Province>();
		JSONArray listData = new JSONArray(strJson);
		// Elements must be JSON objects; a non-object element throws and no list is returned.
		for (int i = 0; i < listData.length(); i++) {
			listM.add(parse(listData.getJSONObject(i).toString()));
		}
		return listM;
	}
}
