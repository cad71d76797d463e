/*
 * Converts JSON text into UserEntity objects covering account, profile, location, score and
 * contact fields. parse checks each key in turn and calls the matching setter only when the key is
 * present and non-null, so a partial object yields a partly filled entity. registtime is the one
 * field turned into a Date, while birthday stays a plain string. parseArray maps a JSON array to a
 * list by sending each element through parse. The same parse is used by LeaveMsgParse and
 * MessageParse for nested users.
 */
package com.dorvivia.model;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserEntityParse {
	
	/**
	 * Throws on text that is not a JSON object, on a value of the wrong type for its getter, or on
	 * a registtime that does not fit the pattern. The caller gets no entity in those cases.
	 */
	public static UserEntity parse(String strJson) throws Exception{
		UserEntity temp = new UserEntity();
	  	 	   JSONObject jsonObject = new JSONObject(strJson);  
	  	 	   if(!jsonObject.isNull("userId")){
	  	 		   temp.setUserId(jsonObject.getInt("userId")); 
	  	 	   }
	  	 	   if(!jsonObject.isNull("account")){
	  	 		   temp.setAccount(jsonObject.getString("account")); 
	  	 	   }
	  	 	   if(!jsonObject.isNull("registtime")){
	  	 		   // The T between date and time becomes a space so the text matches yyyy-MM-dd
	  	 		   // HH:mm:ss. SimpleDateFormat.parse reads from the start and ignores anything
	  	 		   // after the seconds.
	  	 		   String strRegisttime = jsonObject.getString("registtime");
		  	 	   SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
		  	 	   temp.setRegisttime(formatter.parse(strRegisttime.replace("T", " ")));
	  	 	   }
	  	 	   if(!jsonObject.isNull("usertype")){
	  	 		   temp.setUsertype(jsonObject.getInt("usertype")); 
	  	 	   }
	  	 	   if(!jsonObject.isNull("nickname")){
	  	 		   temp.setNickname(jsonObject.getString("nickname")); 
	  	 	   }
	  	 	   if(!jsonObject.isNull("constellation")){
	  	 		   temp.setConstellation(jsonObject.getString("constellation")); 
	  	 	   }
	  	 	   // The location arrives both as names (province, city) and as numeric ids
	  	 	   // (provinceId, cityId further down). Each is copied independently, and nothing
	  	 	   // checks that they agree.
	  	 	   if(!jsonObject.isNull("province")){
	  	 		   temp.setProvince(jsonObject.getString("province")); 
	  	 	   }
	  	 	   if(!jsonObject.isNull("city")){
	  	 		   temp.setCity(jsonObject.getString("city")); 
	  	 	   }
	  	 	   if(!jsonObject.isNull("score")){
	  	 		   temp.setScore(jsonObject.getInt("score")); 
	  	 	   }
	  	 	   if(!jsonObject.isNull("expenditure")){
	  	 		   temp.setExpenditure(jsonObject.getInt("expenditure")); 
	  	 	   }
	  	 	   // visible must be a boolean or a true/false string, or getBoolean throws and the
	  	 	   // whole parse fails.
	  	 	   if(!jsonObject.isNull("visible")){
	  	 		   temp.setVisible(jsonObject.getBoolean("visible")); 
	  	 	   }
	  	 	   // birthday is stored exactly as received, unlike registtime, so its format is not
	  	 	   // checked here.
	  	 	   if(!jsonObject.isNull("birthday")){
	  	 		   temp.setBirthday(jsonObject.getString("birthday")); 
	  	 	   }
	  	 	   if(!jsonObject.isNull("introduction")){
	  	 		   temp.setIntroduction(jsonObject.getString("introduction")); 
	  	 	   }
	  	 	   if(!jsonObject.isNull("constellationId")){
	  	 		   temp.setConstellationId(jsonObject.getInt("constellationId")); 
	  	 	   }
	  	 	   if(!jsonObject.isNull("provinceId")){
	  	 		   temp.setProvinceId(jsonObject.getInt("provinceId")); 
	  	 	   }
	  	 	   if(!jsonObject.isNull("cityId")){
	  	 		   temp.setCityId(jsonObject.getInt("cityId")); 
	  	 	   }
	  	 	   if(!jsonObject.isNull("profession")){
	  	 		   temp.setProfession(jsonObject.getString("profession")); 
	  	 	   }
	  	 	   if(!jsonObject.isNull("hobby")){
	  	 		   temp.setHobby(jsonObject.getString("hobby")); 
	  	 	   }
	  	 	   if(!jsonObject.isNull("bloodtype")){
	  	 		   temp.setBloodtype(jsonObject.getString("bloodtype")); 
	  	 	   }
	  	 	   if(!jsonObject.isNull("signature")){
	  	 		   temp.setSignature(jsonObject.getString("signature")); 
	  	 	   }
	  	 	   if(!jsonObject.isNull("sex")){
	  	 		   temp.setSex(jsonObject.getString("sex")); 
	  	 	   }
	  	 	   if(!jsonObject.isNull("userhead")){
	  	 		   temp.setUserhead(jsonObject.getString("userhead")); 
	  	 	   }
	  	 	   if(!jsonObject.isNull("guruShow")){
	  	 		   temp.setGuruShow(jsonObject.getString("guruShow")); 
	  	 	   }
	  	 	   if(!jsonObject.isNull("school")){
	  	 		   temp.setSchool(jsonObject.getString("school")); 
	  	 	   }
	  	 	   if(!jsonObject.isNull("passwd")){
	  	 		   temp.setPasswd(jsonObject.getString("passwd")); 
	  	 	   }
	  	 	   if(!jsonObject.isNull("channel")){
	  	 		   temp.setChannel(jsonObject.getInt("channel")); 
	  	 	   }
	  	 	   if(!jsonObject.isNull("popularity")){
	  	 		   temp.setPopularity(jsonObject.getInt("popularity")); 
	  	 	   }
	  	 	   if(!jsonObject.isNull("signin")){
	  	 		   temp.setSignin(jsonObject.getInt("signin")); 
	  	 	   }
	  	 	   if(!jsonObject.isNull("email")){
	  	 		   temp.setEmail(jsonObject.getString("email")); 
	  	 	   }
	  	 	   if(!jsonObject.isNull("usergroup")){
	  	 		   temp.setUsergroup(jsonObject.getInt("usergroup")); 
	  	 	   }
	  	 	   if(!jsonObject.isNull("state")){
	  	 		   temp.setState(jsonObject.getInt("state")); 
	  	 	   }
	  	 	   // latitude and longitude are read as doubles, so an integer value in the JSON is
	  	 	   // widened rather than rejected.
	  	 	   if(!jsonObject.isNull("latitude")){
	  	 		   temp.setLatitude(jsonObject.getDouble("latitude")); 
	  	 	   }
	  	 	   if(!jsonObject.isNull("longitude")){
	  	 		   temp.setLongitude(jsonObject.getDouble("longitude")); 
	  	 	   }
	  	 	   if(!jsonObject.isNull("qq")){
	  	 		   temp.setQq(jsonObject.getString("qq")); 
	  	 	   }
	  	 	   if(!jsonObject.isNull("weibo")){
	  	 		   temp.setWeibo(jsonObject.getString("weibo")); 
	  	 	   }
			return temp;
	}
	
	public static List<UserEntity> parseArray(String strJson) throws Exception{
		List<UserEntity> listM = new ArrayList<UserEntity>();
	  	 	   JSONArray listData = new JSONArray(strJson);
	  	 	   // The list keeps the array's order, and an empty array returns an empty list.
	  	 	   for(int i = 0 ; i < listData.length() ; i++){
	  	 		   listM.add(parse(listData.getJSONObject(i).toString()));
	  	 	   }
		return listM;
	}
}
