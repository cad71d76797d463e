/*
 * Turns JSON text into Message objects, copying each known key that is present and non-null and
 * parsing createTime into a Date. A nested user object is passed through UserEntityParse, so a
 * Message's user is built by the same rules as a standalone user. parseArray converts an array of
 * such objects element by element and preserves their order.
 */
package com.dorvivia.model;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageParse {
	
	public static Message parse(String strJson) throws Exception{
		Message temp = new Message();
	  	 	   JSONObject jsonObject = new JSONObject(strJson);  
	  	 	   if(!jsonObject.isNull("msgId")){
	  	 		   temp.setMsgId(jsonObject.getInt("msgId")); 
	  	 	   }
	  	 	   if(!jsonObject.isNull("acceptId")){
	  	 		   temp.setAcceptId(jsonObject.getInt("acceptId")); 
	  	 	   }
	  	 	   if(!jsonObject.isNull("acceptName")){
	  	 		   temp.setAcceptName(jsonObject.getString("acceptName")); 
	  	 	   }
	  	 	   if(!jsonObject.isNull("acceptHead")){
	  	 		   temp.setAcceptHead(jsonObject.getString("acceptHead")); 
	  	 	   }
	  	 	   if(!jsonObject.isNull("acceptSex")){
	  	 		   temp.setAcceptSex(jsonObject.getString("acceptSex")); 
	  	 	   }
	  	 	   if(!jsonObject.isNull("msgType")){
	  	 		   temp.setMsgType(jsonObject.getInt("msgType")); 
	  	 	   }
	  	 	   if(!jsonObject.isNull("createTime")){
	  	 		   String createTime = jsonObject.getString("createTime");
		  	 	   SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
		  	 	   // Replacing T with a space lets values written in the date-T-time form match
		  	 	   // the pattern. The formatter uses the default time zone.
		  	 	   temp.setCreateTime(formatter.parse(createTime.replace("T", " ")));
	  	 	   }
	  	 	   if(!jsonObject.isNull("content")){
	  	 		   temp.setContent(jsonObject.getString("content")); 
	  	 	   }
	  	 	   if(!jsonObject.isNull("state")){
	  	 		   temp.setState(jsonObject.getInt("state")); 
	  	 	   }
	  	 	   if(!jsonObject.isNull("user")){
	  	 		   // getJSONObject requires user to be an object, which is then serialized and
	  	 		   // re-parsed by UserEntityParse. Any error inside the user data makes the whole
	  	 		   // message fail.
	  	 		   temp.setUser(UserEntityParse.parse(jsonObject.getJSONObject("user").toString())); 
	  	 	   }
	  	 	   if(!jsonObject.isNull("photoId")){
	  	 		   temp.setPhotoId(jsonObject.getInt("photoId")); 
	  	 	   }
			return temp;
	}
	
	public static List<Message> parseArray(String strJson) throws Exception{
		List<Message> listM = new ArrayList<Message>();
	  	 	   JSONArray listData = new JSONArray(strJson);
	  	 	   for(int i = 0 ; i < listData.length() ; i++){
	  	 		   // The first element that is not an object or fails to parse aborts the call,
	  	 		   // discarding messages already collected.
	  	 		   listM.add(parse(listData.getJSONObject(i).toString()));
	  	 	   }
		return listM;
	}
}
