/*
 * Builds ConstellationGameEntity objects from JSON text. parse sets a field only when its key
 * exists and is not null; it reads id, primaryId, secondaryId, harmony and love as ints, and sex,
 * place, token, primaryName and secondaryName as strings. getInt throws if a value cannot be read
 * as an int, and that exception leaves the method. parseArray applies parse to every element of a
 * JSON array in order, so one bad element fails the whole list.
 */
package com.dorvivia.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConstellationGameEntityParse {

	public static ConstellationGameEntity parse(String strJson) throws Exception {
		ConstellationGameEntity temp = new ConstellationGameEntity();
		JSONObject jsonObject = new JSONObject(strJson);
		if (!jsonObject.isNull("id")) {
			temp.setId(jsonObject.getInt("id"));
		}
		if (!jsonObject.isNull("primaryId")) {
			temp.setPrimaryId(jsonObject.getInt("primaryId"));
		}
		if (!jsonObject.isNull("secondaryId")) {
			temp.setSecondaryId(jsonObject.getInt("secondaryId"));
		}
		if (!jsonObject.isNull("harmony")) {
			temp.setHarmony(jsonObject.getInt("harmony"));
		}
		if (!jsonObject.isNull("love")) {
			temp.setLove(jsonObject.getInt("love"));
		}
		if (!jsonObject.isNull("sex")) {
			temp.setSex(jsonObject.getString("sex"));
		}
		if (!jsonObject.isNull("place")) {
			temp.setPlace(jsonObject.getString("place"));
		}
		if (!jsonObject.isNull("token")) {
			temp.setToken(jsonObject.getString("token"));
		}
		if (!jsonObject.isNull("primaryName")) {
			temp.setPrimaryName(jsonObject.getString("primaryName"));
		}
		if (!jsonObject.isNull("secondaryName")) {
			temp.setSecondaryName(jsonObject.getString("secondaryName"));
		}
		return temp;
	}

	public static List<ConstellationGameEntity> parseArray(String strJson)
			throws Exception {
		List<ConstellationGameEntity> listM = new ArrayList<ConstellationGameEntity>();
		JSONArray listData = new JSONArray(strJson);
		for (int i = 0; i < listData.length(); i++) {
			listM.add(parse(listData.getJSONObject(i).toString()));
		}
		return listM;
	}
}
