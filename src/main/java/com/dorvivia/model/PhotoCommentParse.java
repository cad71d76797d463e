/*
 * Reads photo comment records from JSON text into PhotoComment objects, setting each field only
 * when its key is present and non-null. The timestamp arrives under dateTime. It is turned into a
 * Date with the same yyyy-MM-dd HH:mm:ss pattern the other parsers use, after T is replaced with a
 * space. parseArray repeats parse for every object in a JSON array.
 */
package com.dorvivia.model;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhotoCommentParse {
	
	public static PhotoComment parse(String strJson) throws Exception{
		PhotoComment temp = new PhotoComment();
	  	 	   JSONObject jsonObject = new JSONObject(strJson);  
	  	 	   if(!jsonObject.isNull("photoId")){
	  	 		   temp.setPhotoId(jsonObject.getInt("photoId")); 
	  	 	   }
	  	 	   if(!jsonObject.isNull("userId")){
	  	 		   temp.setUserId(jsonObject.getInt("userId")); 
	  	 	   }
	  	 	   if(!jsonObject.isNull("id")){
	  	 		   temp.setId(jsonObject.getInt("id")); 
	  	 	   }
	  	 	   if(!jsonObject.isNull("dateTime")){
	  	 		   // A ParseException here propagates, so one malformed dateTime makes the entire
	  	 		   // comment, and any list containing it, fail to parse.
	  	 		   String dateTime = jsonObject.getString("dateTime");
		  	 	   SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
		  	 	   temp.setDateTime(formatter.parse(dateTime.replace("T", " ")));
	  	 	   }
	  	 	   if(!jsonObject.isNull("content")){
	  	 		   temp.setContent(jsonObject.getString("content")); 
	  	 	   }
	  	 	   if(!jsonObject.isNull("nickname")){
	  	 		   temp.setNickname(jsonObject.getString("nickname")); 
	  	 	   }
	  	 	   if(!jsonObject.isNull("sex")){
	  	 		   temp.setSex(jsonObject.getString("sex")); 
	  	 	   }
			return temp;
	}
	
	public static List<PhotoComment> parseArray(String strJson) throws Exception{
		List<PhotoComment> listM = new ArrayList<PhotoComment>();
	  	 	   JSONArray listData = new JSONArray(strJson);
	  	 	   // An empty array gives an empty list.
	  	 	   for(int i = 0 ; i < listData.length() ; i++){
	  	 		   listM.add(parse(listData.getJSONObject(i).toString()));
	  	 	   }
		return listM;
	}
}
