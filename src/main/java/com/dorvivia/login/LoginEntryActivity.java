/*
 * Logs a user in with an account and a password, and offers a route to registration. The login
 * button validates the fields and posts the credentials. On result code 0 it stores the returned
 * user on the application, opens the shared chat socket if needed, announces the user id on it and
 * registers for push. It then compares the app's version name with the one saved in preferences to
 * choose between the guide page and the main screen. Any other code, or an exception, is shown as
 * a message in txtPrompt.
 */
package com.dorvivia.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dorvivia.app.MyApplication;
import com.dorvivia.main.GuidePageActivity;
import com.dorvivia.main.LoadActivity;
import com.dorvivia.main.MainActivity2;
import com.dorvivia.main.R;
import com.dorvivia.model.UserEntity;
import com.dorvivia.model.UserEntityParse;
import com.dorvivia.model.UserModel;
import com.dorvivia.service.MessageService;
import com.dorvivia.util.HttpHelper;
import com.dorvivia.util.Property;
import com.dorvivia.util.RegexHelper;
import com.dorvivia.util.SocketClientLong;
import com.dorvivia.util.UserDataHelper;

import org.json.JSONObject;

import java.net.URLEncoder;

public class LoginEntryActivity extends Activity
{
	private MyApplication mMyApplication;
	private EditText etUserNum;
	private EditText etUserPwd;
	private TextView txtPrompt;	
	private TextView txtFP;
	//检测版本识别码
	public String VerName = "vername";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);
		iniMain();
	}

	public void iniMain()
	{
		mMyApplication = (MyApplication) getApplicationContext();
	
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.login_form);

		etUserNum = (EditText) linearLayout.findViewById(R.id.user_number);
		etUserPwd = (EditText) linearLayout.findViewById(R.id.user_pwd);
		txtPrompt = (TextView) linearLayout.findViewById(R.id.login_prompt);
		
		txtFP = (TextView) linearLayout.findViewById(R.id.login_fp);
		// The link text is rendered from HTML, and LinkMovementMethod makes the link respond to
		// taps.
		txtFP.setText(Html.fromHtml("<a href='http://www.app-home.example'>忘记密码 </a>"));
		txtFP.setMovementMethod(LinkMovementMethod.getInstance()); 		
		
		ImageButton btn = (ImageButton) linearLayout.findViewById(R.id.btnlogin);
		btn.setOnClickListener(new View.OnClickListener() 
		{

			@Override
			public void onClick(View v) 
			{
				// Only the account is trimmed; the password is used exactly as typed, spaces
				// included.
				String strUserName = etUserNum.getText().toString().trim();
				String strUserPwd = etUserPwd.getText().toString();
				if (strUserName.length() > 0 && strUserPwd.length() > 0) 
				{
					if (!(RegexHelper.checkCellPhone(strUserName) || RegexHelper.checkEmailWithSuffix(strUserName)) ||
							RegexHelper.checkCellPhone(strUserName)|| RegexHelper.checkEmailWithSuffix(strUserName)) 
					{
						// The password must pass checkUserpwd with bounds 6 and 20 before any
						// request is made.
						if(!RegexHelper.checkUserpwd(strUserPwd, 6, 20)) 
						{
							//密码错误！
							txtPrompt.setText(R.string.txt_pwd_error_1);
						}
						else
						{	
							{
								// The device's release string is appended directly after
								// "android", giving for example "sysver=android" followed by that
								// string.
								String sysver = "sysver=" + "android"+ Build.VERSION.RELEASE;
								
								try
								{
									//登陆url组合
									String aUrl = Property.URL_DOMAIN
											+ Property.URL_PORT
											+ Property.URL_LOGIN + "" 
											+ "account=" + URLEncoder.encode(strUserName, "UTF-8")
											+ "&bSave=true"
											+ "&" + sysver;							
									
									mMyApplication.getHttpClient();
									//请求登陆
									String strReturn = HttpHelper
											.PostForString(mMyApplication.getHttpClient(), aUrl,
													HttpHelper.GetPostParameters(null, "passwd", strUserPwd));
									
									JSONObject jsonObject = new JSONObject(strReturn);
																	
									// result is read with toString, so a numeric 0 and the string
									// "0" both count as success.
									String result = jsonObject.get("result").toString();
									
									// 登陆成功返回
									if (result.equals("0"))
									{
										JSONObject userObject = jsonObject.getJSONObject("user");

										//将java对象（json串）转化为UserEntity
										UserEntity userEntity = UserEntityParse.parse(userObject.toString()); 
										// Only id, sex, nickname and head image are copied into
										// the lighter UserModel, while the full entity is kept
										// separately; the saved credentials use the passwd from
										// the server's reply, not the typed password.
										UserModel userModel= new UserModel();
										userModel.setUserId(userEntity.getUserId());
										userModel.setSex(userEntity.getSex());
										userModel.setNickName(userEntity.getNickname());
										userModel.setUserhead(userEntity.getUserhead());
										//保存用户的ID和密码
										UserDataHelper.saveUserData(LoginEntryActivity.this,userEntity.getUserId().toString(),userEntity.getPasswd());

										//保存userModel和userEntity
										mMyApplication.setUserModel(userModel);
										mMyApplication.setUserEntity(userEntity);
										
										//启动长连接
										if (LoadActivity.socketClientChat == null) 
										{
											// The chat socket is a static on LoadActivity, so it
											// is opened once and reused by later logins; it
											// connects to Property.SOCKET_DEST on port 9090.
											LoadActivity.socketClientChat = new SocketClientLong();
											LoadActivity.socketClientChat.setHostIP(Property.SOCKET_DEST);
											LoadActivity.socketClientChat.setPort(9090);
											LoadActivity.socketClientChat.doWork();
										}
										
										// 发送长连接userid
										UserModel userTemp = new UserModel();
										// The id message is this user model serialised by Gson
										// with optType 8 and ended by "\r\n"; a failed write is
										// only printed and login continues.
										userTemp.setUserId(mMyApplication.getUserModel().getUserId());
										userTemp.setOptType(8);
										
										Gson gson = new Gson();
										String strSend = gson.toJson(userTemp);
										try 
										{
											LoadActivity.socketClientChat.write(strSend + "\r\n");
										}
										catch (Exception e) 
										{
											e.printStackTrace();
										}
										
										//启动socket轮询
										MessageService.registerForPush(mMyApplication.getUserModel().getUserId());
										
										//判断是不是第一次登录
										 String newVerName=getAppVersionName(LoginEntryActivity.this);   //获取新版本识别码
										 // With nothing stored, loadPreferences returns "", so the
										 // first login after install with a non-empty version name
										 // opens GuidePageActivity; if getAppVersionName returned
										 // "" the two match and the main screen opens instead.
										 String oldVerName=loadPreferences();  //调用loadPreferences（） 获取旧的识别码   
									      if(!newVerName.equals(oldVerName)){  //判断
									          savePreferences(newVerName);  //调用savePreferences（） 把版本识别码保存到手机       
									          Intent intent = new Intent();
									          intent.setClass(LoginEntryActivity.this,GuidePageActivity.class);
									          // The guide branch does not call finish, so the
									          // login screen stays on the back stack, unlike the
									          // main-screen branch.
									          startActivity(intent);
									      }else{
									    	  savePreferences(newVerName);  //调用savePreferences（） 把版本识别码保存到手机  
									    	//跳转到主页
									  		Intent intent = new Intent();
									  		intent.setClass(LoginEntryActivity.this,MainActivity2.class);
									  		startActivity(intent);
									  		finish();
									      }
									}									
									else 
									{
										// Any result code not matched below keeps the server-busy
										// message.
										int intId=R.string.txt_server_busy;
										
										if (result.equals("3"))
										{
											intId=R.string.txt_pwd_error_0;
										}
										else if (result.equals("4"))
										{//账号不存在！
											intId=R.string.txt_user_none;
										}
										else if (result.equals("5"))
										{//帐号或密码规范错误
											intId=R.string.txt_param_error;
										}
										else if (result.equals("10"))
										{//帐号已经登录，没有重新登录!
											intId=R.string.txt_user_logged;
										}
										else if (result.equals("1"))
										{
											intId=R.string.txt_network_error;
										}
										else if (result.equals("-1"))
										{//数据不正常
											intId=R.string.txt_report_error;
										}
										
										//显示返回值
										txtPrompt.setText(intId);
									}
								} 
								catch (Exception e) {
									// A failure in encoding, in the request or in JSON parsing,
									// including a reply without "result", ends here and shows the
									// network-error text.
									e.printStackTrace();
									txtPrompt.setText(R.string.txt_network_error);
								}
							}
						}
					} 
					else 
					{
						//手机号格式不对
						txtPrompt.setText(R.string.txt_phone_error);
					}
				} 
				else 
				{
					//手机号码或密码为空
					txtPrompt.setText(R.string.txt_phone_pwd_none);
				}
			}
		});

		// 新用户注册
		LinearLayout linearLayout1 = (LinearLayout) findViewById(R.id.register_entry);
		ImageButton btn2 = (ImageButton) linearLayout1.findViewById(R.id.btnregisterentry);
		btn2.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(LoginEntryActivity.this,RegisterEntryActivity.class);
				startActivity(intent);
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Back asks the application to finish all activities, then still passes the key on to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			mMyApplication.finishAll(LoginEntryActivity.this);
		}
		return super.onKeyDown(keyCode, event);
	}
	

    /**
     * Stores the version name under key "ver" in the preferences file named by VerName; commit
     * writes it before returning.
     */
    protected void savePreferences(String ver){
        SharedPreferences gamePreferences = getSharedPreferences(VerName, Context.MODE_WORLD_READABLE);
        SharedPreferences.Editor editor = gamePreferences.edit(); //取得SharedPreferences文件编辑器
        editor.putString("ver", ver); //对需要传递的参数进行编辑
        editor.commit();  //使用提交方式确认保存文件 
   }
   
   public String loadPreferences(){
        String ver;
        SharedPreferences gamePreferences = getSharedPreferences(VerName, Context.MODE_WORLD_READABLE);
        ver = gamePreferences.getString("ver", "");
        return ver;
   }   
	
	//获取应用版本版本识别码
   public String getAppVersionName(Context context) {
       // Returns "" when the package has no version name or the lookup throws, the same value
       // loadPreferences returns when nothing is stored.
       String versionName = "";
       try {
           // ---get the package info---
           PackageManager pm = context.getPackageManager();
           PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
           versionName = pi.versionName;
           if (versionName == null || versionName.length() <= 0) {
               return "";
           }
       } catch (Exception e) {
           Log.e("VersionInfo", "Exception", e);
       }
       return versionName;
   }
}
