/*
 * Turns JSON text into CommentsEntity objects: parse copies each present, non-null key into its
 * setter and leaves absent fields at their defaults. parseArray runs parse over every element of a
 * JSON array and keeps their order.
 */
package com.dorvivia.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentsEntityParse {

	public static CommentsEntity parse(String strJson) throws Exception {
		CommentsEntity temp = new CommentsEntity();
		JSONObject jsonObject = new JSONObject(strJson);
		if (!jsonObject.isNull("userId")) {
			temp.setUserId(jsonObject.getInt("userId"));
		}
		if (!jsonObject.isNull("userHead")) {
			// The userHead key feeds the image URL and nickName feeds the name.
			temp.setImgUrl(jsonObject.getString("userHead"));
		}
		if (!jsonObject.isNull("nickName")) {
			temp.setName(jsonObject.getString("nickName"));
		}
		if (!jsonObject.isNull("sex")) {
			temp.setSex(jsonObject.getString("sex"));
		}
		if (!jsonObject.isNull("content")) {
			temp.setContent(jsonObject.getString("content"));
		}
		if (!jsonObject.isNull("createTime")) {
			// Every T in the value becomes a space, so a date and time joined by T come out
			// separated by a space.
			temp.setTime(jsonObject.getString("createTime").replace("T", " "));
		}
		return temp;
	}

	public static List<CommentsEntity> parseArray(String strJson)
			throws Exception {
		List<CommentsEntity> listM = new ArrayList<CommentsEntity>();
		JSONArray listData = new JSONArray(strJson);
		for (int i = 0; i < listData.length(); i++) {
			listM.add(parse(listData.getJSONObject(i).toString()));
		}
		return listM;
	}
}
