/*
 * Builds Photo objects from JSON text. The ids, the upload time, the two image sources, the praise
 * count and the two flags are copied only when their keys are present and non-null. parseArray
 * handles a JSON array by sending each element through parse, so both paths apply the same rules.
 */
package com.dorvivia.model;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhotoParse {
	
	public static Photo parse(String strJson) throws Exception{
		Photo temp = new Photo();
	  	 	   JSONObject jsonObject = new JSONObject(strJson);  
	  	 	   if(!jsonObject.isNull("photoId")){
	  	 		   temp.setPhotoId(jsonObject.getInt("photoId")); 
	  	 	   }
	  	 	   if(!jsonObject.isNull("userId")){
	  	 		   temp.setUserId(jsonObject.getInt("userId")); 
	  	 	   }
	  	 	   if(!jsonObject.isNull("albumId")){
	  	 		   temp.setAlbumId(jsonObject.getInt("albumId")); 
	  	 	   }
	  	 	   if(!jsonObject.isNull("uploadTime")){
	  	 		   String uploadTime = jsonObject.getString("uploadTime");
		  	 	   // The upload time goes through the same T-to-space replacement and pattern as
		  	 	   // the other timestamp fields, using the default time zone.
		  	 	   SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
		  	 	   temp.setUploadTime(formatter.parse(uploadTime.replace("T", " ")));
	  	 	   }
	  	 	   if(!jsonObject.isNull("src")){
	  	 		   temp.setSrc(jsonObject.getString("src")); 
	  	 	   }
	  	 	   if(!jsonObject.isNull("srcth")){
	  	 		   temp.setSrcth(jsonObject.getString("srcth")); 
	  	 	   }
	  	 	   if(!jsonObject.isNull("praise")){
	  	 		   // praise is read as a long, so counts beyond the int range are kept intact.
	  	 		   temp.setPraise(jsonObject.getLong("praise")); 
	  	 	   }
	  	 	   if(!jsonObject.isNull("praised")){
	  	 		   // praised and visible must hold values getBoolean accepts. org.json takes a
	  	 		   // boolean or the strings true and false in any letter case, and throws
	  	 		   // otherwise.
	  	 		   temp.setPraised(jsonObject.getBoolean("praised")); 
	  	 	   }
	  	 	   if(!jsonObject.isNull("visible")){
	  	 		   temp.setVisible(jsonObject.getBoolean("visible")); 
	  	 	   }
			return temp;
	}
	
	public static List<Photo> parseArray(String strJson) throws Exception{
		List<Photo> listM = new ArrayList<Photo>();
	  	 	   JSONArray listData = new JSONArray(strJson);
	  	 	   for(int i = 0 ; i < listData.length() ; i++){
	  	 		   listM.add(parse(listData.getJSONObject(i).toString()));
	  	 	   }
		return listM;
	}
}
