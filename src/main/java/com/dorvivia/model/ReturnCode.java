/*
 * Groups integer status values as static fields, each with a distinct number from -1 to 9. The
 * fields are public and not final, so any code can reassign them at run time.
 */
package com.dorvivia.model;

/**
 * 返回状态码类
 */
public class ReturnCode {
 
	/**
	 * -1 is the only negative value; the rest run upward from SUCCESS at 0.
	 */
	public static int NOMONEYBUY = -1 ;
	
	//成功
	public static int SUCCESS = 0 ;
	
    public static int FAILD = 1 ;
    
    //重复用户
    public static int Exist_User = 2 ;
    
    //密码错误
    public static int Passwd_Error = 3 ;
    
    //不存在的用户
    public static int Not_Exist_User = 4 ;
    
    //参数错误
    public static int Error_Parm = 5 ;
    
    //陌生用戶
    public static int Stranger = 6 ;
    
    //好友關係
    public static int My_Friend = 7 ;
    
    public static int NULL_FRIEND = 8 ;
    
    //已發送申請未同意
    public static int APPLYING = 9 ;
}
