/*
 * Builds LeaveMsg objects from JSON text, filling only keys that are present and non-null. A
 * nested user is handed to UserEntityParse. parseArray applies parse to every element of a JSON
 * array in order.
 */
package com.dorvivia.model;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LeaveMsgParse {
	
	public static LeaveMsg parse(String strJson) throws Exception{
		LeaveMsg temp = new LeaveMsg();
	  	 	  JSONObject jsonObject = new JSONObject(strJson);  
	  	 	   if(!jsonObject.isNull("lvemsgId")){
	  	 		   temp.setLvemsgId(jsonObject.getInt("lvemsgId")); 
	  	 	   }
	  	 	   if(!jsonObject.isNull("createTime")){
	  	 		   // The T separator is swapped for a space so the text fits the yyyy-MM-dd
	  	 		   // HH:mm:ss pattern. A value that does not start in that form raises a
	  	 		   // ParseException.
	  	 		   String createTime = jsonObject.getString("createTime");
		  	 	   SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
		  	 	   temp.setCreateTime(formatter.parse(createTime.replace("T", " ")));
	  	 	   }
	  	 	   if(!jsonObject.isNull("content")){
	  	 		   temp.setContent(jsonObject.getString("content")); 
	  	 	   }
	  	 	   if(!jsonObject.isNull("user")){
	  	 		   // The user value is fetched with getString and its text re-parsed, whereas
	  	 		   // MessageParse fetches its user with getJSONObject.
	  	 		   temp.setUser(UserEntityParse.parse(jsonObject.getString("user"))); 
	  	 	   }
	  			return temp;
	}
	
	public static List<LeaveMsg> parseArray(String strJson) throws Exception{
		List<LeaveMsg> listM = new ArrayList<LeaveMsg>();
	  	 	   JSONArray listData = new JSONArray(strJson);
	  	 	   for(int i = 0 ; i < listData.length() ; i++){
	  	 		   listM.add(parse(listData.getJSONObject(i).toString()));
	  	 	   }
		return listM;
	}
}
