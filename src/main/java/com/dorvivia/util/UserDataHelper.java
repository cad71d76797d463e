/*
 * Saves, clears and reads one user ID and password pair in the app-private preferences file
 * "Shared_preferences_info". All three methods must use the same file name and keys to see each
 * other's data.
 */
package com.dorvivia.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class UserDataHelper {
	
    /**
     * 保存用户数据.
     *
     * @param aContext 环境
     * @param aUserID 用户
     * @param aUserPwd 密码
     * @return 成功与否
     */
	public static boolean saveUserData( Context aContext, String aUserID, String aUserPwd )
	{
		SharedPreferences sharedPreferences = aContext.getSharedPreferences( "Shared_preferences_info", Context.MODE_PRIVATE );
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString( "key_user_id", aUserID );
		editor.putString( "key_user_pwd", aUserPwd );
		// commit writes synchronously and reports whether the values were persisted.
		return editor.commit();
	}
	
    /**
     * 清除用户数据.
     *
     * @param aContext 环境
     * @return 成功与否
     */
	public static boolean clearUserData( Context aContext )
	{
		SharedPreferences sharedPreferences = aContext.getSharedPreferences( "Shared_preferences_info", Context.MODE_PRIVATE );
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// Clearing removes every key in this file, not only the two written by saveUserData.
		editor.clear();
		return editor.commit();
	}

    /**
     * 读取用户数据.
     *
     * @param aContext 环境
     * @return 用户数据，失败时为 null
     */
	public static Map<String, String> readUserData( Context aContext )
	{
		Map<String, String> map = null;
		try
		{
			map = new HashMap<String, String>();
			SharedPreferences sharedPreferences = aContext.getSharedPreferences( "Shared_preferences_info", Context.MODE_PRIVATE );
			// Missing keys read as empty strings, so after clearUserData both entries are still
			// present, holding "".
			String userID = sharedPreferences.getString( "key_user_id", "" );
			String userPwd = sharedPreferences.getString( "key_user_pwd", "" );
			map.put( "key_user_id", userID );
			map.put( "key_user_pwd", userPwd );
		}
		catch( Exception e )
		{
			// Any exception yields null rather than a partly filled map.
			map = null;
		}
		return map;
	}

}
