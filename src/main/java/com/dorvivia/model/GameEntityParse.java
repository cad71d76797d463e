/*
 * Converts JSON text from a server response into GameEntity objects, either one at a time or as a
 * whole array. parse reads a single object and copies each recognized key into the matching
 * setter. It skips keys that are absent or JSON null, so those fields keep whatever a new
 * GameEntity starts with. parseArray walks a JSON array and turns each element back into text
 * before handing it to parse. Both methods are static, keep no state, and let any JSON or date
 * error propagate to the caller.
 */
package com.dorvivia.model;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameEntityParse {
	
	/**
	 * Throws if strJson is not a JSON object, if a present key holds a value that cannot be read
	 * as the requested type, or if createTime does not match the date pattern. No partly filled
	 * entity is returned in those cases.
	 */
	public static GameEntity parse(String strJson) throws Exception{
		GameEntity temp = new GameEntity();
	  	 	   JSONObject jsonObject = new JSONObject(strJson);  
	  	 	   // isNull is true both for a missing key and for an explicit null, so either case
	  	 	   // leaves the field unset instead of raising an error.
	  	 	   if(!jsonObject.isNull("gameId")){
	  	 		   temp.setGameId(jsonObject.getInt("gameId")); 
	  	 	   }
	  	 	   if(!jsonObject.isNull("gameName")){
	  	 		   temp.setGameName(jsonObject.getString("gameName")); 
	  	 	   }
	  	 	   if(!jsonObject.isNull("gameEnName")){
	  	 		   temp.setGameEnName(jsonObject.getString("gameEnName")); 
	  	 	   }
	  	 	   if(!jsonObject.isNull("sicon")){
	  	 		   temp.setsIcon(jsonObject.getString("sicon")); 
	  	 	   }
	  	 	   if(!jsonObject.isNull("bicon")){
	  	 		   temp.setbIcon(jsonObject.getString("bicon")); 
	  	 	   }
	  	 	   if(!jsonObject.isNull("images")){
	  	 		   temp.setImages(jsonObject.getString("images")); 
	  	 	   }
	  	 	   if(!jsonObject.isNull("downTotal")){
	  	 		   temp.setDownTotal(jsonObject.getInt("downTotal")); 
	  	 	   }
	  	 	   if(!jsonObject.isNull("playCount")){
	  	 		   temp.setPlayCount(jsonObject.getInt("playCount")); 
	  	 	   }
	  	 	   if(!jsonObject.isNull("introduction")){
	  	 		   temp.setIntroduction(jsonObject.getString("introduction")); 
	  	 	   }
	  	 	   if(!jsonObject.isNull("version")){
	  	 		   temp.setVersion(jsonObject.getString("version")); 
	  	 	   }
	  	 	   if(!jsonObject.isNull("copyright")){
	  	 		   temp.setCopyright(jsonObject.getString("copyright")); 
	  	 	   }
	  	 	   if(!jsonObject.isNull("sizeMB")){
	  	 		   temp.setSizeMB(jsonObject.getString("sizeMB")); 
	  	 	   }
	  	 	   if(!jsonObject.isNull("state")){
	  	 		   temp.setState(jsonObject.getInt("state")); 
	  	 	   }
	  	 	   if(!jsonObject.isNull("gameType")){
	  	 		   temp.setGameType(jsonObject.getInt("gameType")); 
	  	 	   }
	  	 	   if(!jsonObject.isNull("download")){
	  	 		   temp.setDownload(jsonObject.getString("download")); 
	  	 	   }
	  	 	   if(!jsonObject.isNull("exec")){
	  	 		   temp.setExec(jsonObject.getString("exec")); 
	  	 	   }
	  	 	   if(!jsonObject.isNull("conditions")){
	  	 		   temp.setConditions(jsonObject.getString("conditions")); 
	  	 	   }
	  	 	   if(!jsonObject.isNull("code")){
	  	 		   temp.setCode(jsonObject.getString("code")); 
	  	 	   }
	  	 	   // size is read as a double while sizeMB is kept as text. The two keys are copied
	  	 	   // independently, and neither is derived from the other.
	  	 	   if(!jsonObject.isNull("size")){
	  	 		   temp.setSize(jsonObject.getDouble("size")); 
	  	 	   }
	  	 	   if(!jsonObject.isNull("versionCode")){
	  	 		   temp.setVersionCode(jsonObject.getInt("versionCode")); 
	  	 	   }
	  	 	   if(!jsonObject.isNull("createTime")){
	  	 		   // Turns a T between date and time into the space-separated form the pattern
	  	 		   // expects. replace changes every T in the string, not only the first.
	  	 		   String createTime = jsonObject.getString("createTime");
		  	 	   // A new formatter is built on each call, so no formatter instance is shared
		  	 	   // between threads. It uses the default time zone, and parse reads from the
		  	 	   // start of the text, so characters after the seconds, such as a fraction, are
		  	 	   // ignored.
		  	 	   SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
		  	 	   temp.setCreateTime(formatter.parse(createTime.replace("T", " ")));
	  	 	   }
	  	 	   if(!jsonObject.isNull("ldpiImg")){
	  	 		   temp.setLdpiImg(jsonObject.getString("ldpiImg")); 
	  	 	   }
	  	 	   if(!jsonObject.isNull("mdpiImg")){
	  	 		   temp.setMdpiImg(jsonObject.getString("mdpiImg")); 
	  	 	   }
	  	 	   if(!jsonObject.isNull("hdpiImg")){
	  	 		   temp.setHdpiImg(jsonObject.getString("hdpiImg")); 
	  	 	   }
			return temp;
	}
	
	/**
	 * An empty array yields an empty list. Every element must be a JSON object, and the first
	 * element that fails aborts the whole call without returning the items parsed so far.
	 */
	public static List<GameEntity> parseArray(String strJson) throws Exception{
		List<GameEntity> listM = new ArrayList<GameEntity>();
	  	 	   JSONArray listData = new JSONArray(strJson);
	  	 	   for(int i = 0 ; i < listData.length() ; i++){
	  	 		   // Each element is serialized back to text so it can go through the same
	  	 		   // string-based parse used for single objects.
	  	 		   listM.add(parse(listData.getJSONObject(i).toString()));
	  	 	   }
		return listM;
	}
}
