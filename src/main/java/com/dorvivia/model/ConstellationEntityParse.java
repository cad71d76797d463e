/*
 * Converts JSON text into ConstellationEntity objects. parse reads one JSON object and calls a
 * setter for each of twelve keys, but only when the key is present and not null; constellationId,
 * work, love, money and health are read as ints, the rest as strings. parseArray parses a JSON
 * array and hands each element, turned back into text, to parse, keeping array order.
 */
package com.dorvivia.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 天体实体转换
 */
public class ConstellationEntityParse {

	public static ConstellationEntity parse(String strJson) throws Exception {
		ConstellationEntity temp = new ConstellationEntity();
		JSONObject jsonObject = new JSONObject(strJson);
		if (!jsonObject.isNull("constellationId")) {
			temp.setConstellationId(jsonObject.getInt("constellationId"));
		}
		if (!jsonObject.isNull("name")) {
			temp.setName(jsonObject.getString("name"));
		}
		if (!jsonObject.isNull("couple")) {
			temp.setCouple(jsonObject.getString("couple"));
		}
		if (!jsonObject.isNull("explain")) {
			temp.setExplain(jsonObject.getString("explain"));
		}
		if (!jsonObject.isNull("work")) {
			temp.setWork(jsonObject.getInt("work"));
		}
		if (!jsonObject.isNull("love")) {
			temp.setLove(jsonObject.getInt("love"));
		}
		if (!jsonObject.isNull("money")) {
			temp.setMoney(jsonObject.getInt("money"));
		}
		if (!jsonObject.isNull("health")) {
			temp.setHealth(jsonObject.getInt("health"));
		}
		if (!jsonObject.isNull("color")) {
			temp.setColor(jsonObject.getString("color"));
		}
		if (!jsonObject.isNull("lucky")) {
			temp.setLucky(jsonObject.getString("lucky"));
		}
		if (!jsonObject.isNull("startDay")) {
			temp.setStartDay(jsonObject.getString("startDay"));
		}
		if (!jsonObject.isNull("endDay")) {
			temp.setEndDay(jsonObject.getString("endDay"));
		}
		return temp;
	}

	public static List<ConstellationEntity> parseArray(String strJson)
			throws Exception {
		List<ConstellationEntity> listM = new ArrayList<ConstellationEntity>();
		// These two printouts go to standard output before and after the array text is parsed, so
		// if only the first appears, the text could not be parsed as a JSON array.
		System.out.println("1");
		JSONArray listData = new JSONArray(strJson);
		System.out.println("2");
		for (int i = 0; i < listData.length(); i++) {
			listM.add(parse(listData.getJSONObject(i).toString()));
		}
		return listM;
	}
}
