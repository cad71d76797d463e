/*
 * Maps JSON text onto MediaCenter objects. parse copies the id, type, description, path, ip,
 * version and url keys when they are present and non-null. parseArray runs parse over each object
 * in a JSON array and keeps the array's order. No dates or nested objects are involved.
 */
package com.dorvivia.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MediaCenterParse {
	
	public static MediaCenter parse(String strJson) throws Exception{
		MediaCenter temp = new MediaCenter();
	  	 	  JSONObject jsonObject = new JSONObject(strJson);  
	  	 	   // Absent or null keys leave the corresponding MediaCenter field at its starting
	  	 	   // value rather than raising an error.
	  	 	   if(!jsonObject.isNull("mediaId")){
	  	 		   temp.setMediaId(jsonObject.getInt("mediaId")); 
	  	 	   }
	  	 	   if(!jsonObject.isNull("mediaType")){
	  	 		   temp.setMediaType(jsonObject.getInt("mediaType")); 
	  	 	   }
	  	 	   if(!jsonObject.isNull("description")){
	  	 		   temp.setDescription(jsonObject.getString("description")); 
	  	 	   }
	  	 	   if(!jsonObject.isNull("path")){
	  	 		   temp.setPath(jsonObject.getString("path")); 
	  	 	   }
	  	 	   if(!jsonObject.isNull("ip")){
	  	 		   temp.setIp(jsonObject.getString("ip")); 
	  	 	   }
	  	 	   if(!jsonObject.isNull("version")){
	  	 		   temp.setVersion(jsonObject.getString("version")); 
	  	 	   }
	  	 	   if(!jsonObject.isNull("url")){
	  	 		   temp.setUrl(jsonObject.getString("url")); 
	  	 	   }
	  			return temp;
	}
	
	public static List<MediaCenter> parseArray(String strJson) throws Exception{
		List<MediaCenter> listM = new ArrayList<MediaCenter>();
	  	 	   JSONArray listData = new JSONArray(strJson);
	  	 	   for(int i = 0 ; i < listData.length() ; i++){
	  	 		   // An element that is not a JSON object makes getJSONObject throw, and the list
	  	 		   // built so far is discarded.
	  	 		   listM.add(parse(listData.getJSONObject(i).toString()));
	  	 	   }
		return listM;
	}
}
