/*
 * Collects an account (phone or email), password, nickname and sex, checks them, and posts a
 * registration request. On result "0" it stores the returned user in MyApplication and
 * UserDataHelper, announces the user over LoadActivity's chat socket and registers for push. It
 * then opens the guide page or MainActivity2, depending on a stored version name. The sex radio
 * listener writes mSex, which the register click reads when it builds the URL. iniMain must run
 * after setContentView because it looks every view up inside register_form.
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
import android.text.InputFilter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.dorvivia.util.SystemServiceHelper;
import com.dorvivia.util.UserDataHelper;

import java.net.URLEncoder;

import org.json.JSONObject;

public class RegisterEntryActivity extends Activity {
	private EditText etUserNum; 
	private EditText etUserPwd; 
	private EditText etNickName; 
	/**
	 * Sent as user.sex. It starts as "M", so a user who never touches the radio group registers
	 * with "M"; only the listener below switches it to "F".
	 */
	private String mSex = "M";
	private MyApplication mMyApplication;
	private TextView txtPrompt;
	
	/**
	 * Name of the SharedPreferences file that holds the last seen app version under key "ver". It
	 * is public and non-final, so other code can change which file savePreferences and
	 * loadPreferences use.
	 */
	public String VerName = "vername";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
	
		setContentView(R.layout.register);
		iniMain();
	}
	
	private void iniMain() {
		mMyApplication = (MyApplication)this.getApplicationContext();
		LinearLayout linearLayout = (LinearLayout)findViewById(R.id.register_form);
		etUserNum = (EditText)linearLayout.findViewById(R.id.user_number);
		etUserPwd = (EditText)linearLayout.findViewById(R.id.user_pwd);
		etNickName = (EditText)linearLayout.findViewById(R.id.user_nickname);
		txtPrompt = (TextView)linearLayout.findViewById(R.id.register_prompt);
		
		// Pre-fills the account with the phone number SystemServiceHelper reports; the user can
		// still overwrite it.
		etUserNum.setText(SystemServiceHelper.getTelephonyNumber(this));
		
		final RadioGroup mRadioGroup = (RadioGroup)linearLayout.findViewById(R.id.radiosexgroup);
		final RadioButton btnMan = (RadioButton)mRadioGroup.findViewById(R.id.btnsexman);
		final RadioButton btnWoman = (RadioButton)mRadioGroup.findViewById(R.id.btnsexwoman);
		
		
		// 绑定一个匿名监听器  
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {  
            // Any checked id other than the two buttons leaves mSex unchanged.
            public void onCheckedChanged(RadioGroup group, int checkedId) {
            	if(btnMan.getId() == checkedId) {
            		mSex = "M";
            	} else if(btnWoman.getId() == checkedId) {
            		mSex = "F";
            	}
            }  
        });
		
		ImageButton btn = (ImageButton)linearLayout.findViewById(R.id.btnregister);
		btn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Account and nickname are trimmed, but the password is not, so leading or
				// trailing spaces count toward its 6 to 20 length.
				String userName = etUserNum.getText().toString().trim();
				String userPwd = etUserPwd.getText().toString();
				String userNickName = etNickName.getText().toString().trim();
				// Caps further typing in the nickname field at 6 characters; it does not shorten
				// the text already read into userNickName.
				etNickName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
				// The nickname goes through URLEncode (double encoding), so it enters the URL
				// already escaped and skips encodeParam.
				String tempNickname = URLEncode(userNickName, "utf-8");

				// All three must be non-empty. The nickname is tested after encoding, which never
				// turns a non-empty string empty.
				if(userName.length() > 0 && userPwd.length() > 0 && tempNickname.length() > 0) {
					if((!RegexHelper.checkCellPhone(userName) && !RegexHelper.checkEmailWithSuffix(userName)) || RegexHelper.checkCellPhone(userName) || RegexHelper.checkEmailWithSuffix(userName)) {
						// The password must pass checkUserpwd with bounds 6 and 20 before any
						// request is sent.
						if(! RegexHelper.checkUserpwd(userPwd,6,20)){
							txtPrompt.setText(R.string.txt_pwd_error_1);
						} else {
							// For Build.VERSION.RELEASE "4.4" this yields "sysver=android4.4".
							String sysver = "sysver=android" + android.os.Build.VERSION.RELEASE;
							String aUrl = Property.URL_DOMAIN + Property.URL_PORT + 
							Property.URL_REGISTER + "user.account=" + encodeParam(userName) + 
							"&user.sex=" + mSex + "&user.nickname=" + tempNickname + "&" + sysver;
							
							try {
								// The password travels separately through GetPostParameters
								// instead of the query string. Any exception from the request or
								// JSON parsing falls to the catch below, which shows the network
								// error prompt.
								String strJson = HttpHelper.PostForString(mMyApplication.getHttpClient(), aUrl,
										HttpHelper.GetPostParameters(null, "user.passwd", userPwd));
								JSONObject jsonObject = new JSONObject(strJson);
								
								String result = jsonObject.get("result").toString();
								
								if(result.equals("0")) { //成功
									JSONObject userObject = jsonObject.getJSONObject("user");
									
									// The server's user object is parsed once into UserEntity.
									// UserModel copies the id, sex, nickname and head, and both
									// objects are kept on MyApplication.
									UserEntity userEntity = UserEntityParse.parse(userObject.toString());
									UserModel userModel = new UserModel();
									userModel.setUserId(userEntity.getUserId());
									userModel.setSex(userEntity.getSex());
									userModel.setNickName(userEntity.getNickname());
									userModel.setUserhead(userEntity.getUserhead());
									// Saves the password from the server's reply, not the typed
									// one.
									UserDataHelper.saveUserData(RegisterEntryActivity.this, userEntity.getUserId().toString(), userEntity.getPasswd());
									mMyApplication.setUserModel(userModel);
									mMyApplication.setUserEntity(userEntity);
									
									// Sends a newline-terminated JSON UserModel carrying only the
									// new user id and opt type 8 over LoadActivity's shared
									// socket. A failed write is only logged, so registration still
									// continues.
									UserModel userTemp=new UserModel();
									userTemp.setUserId(mMyApplication.getUserModel().getUserId());
									userTemp.setOptType(8);
									Gson gson=new Gson();
									String strSend=gson.toJson(userTemp);
									try{
										LoadActivity.socketClientChat.write(strSend+"\r\n");
									}catch(Exception e){
										e.printStackTrace();
									}
									// Runs after setUserModel, so it reads the id that was just
									// stored.
									MessageService.registerForPush(mMyApplication.getUserModel().getUserId());

									// Compares the installed version with the stored one. For
									// example, with stored "" and installed "1.2", the guide page
									// opens; with "1.2" on both sides, MainActivity2 opens. Only
									// the MainActivity2 branch finishes this activity.
									String newVerName =  getAppVersionName(RegisterEntryActivity.this);
									String oldVerName = loadPreferences();
									if(!newVerName.equals(oldVerName)){
										savePreferences(newVerName);
										Intent intent = new Intent();
										intent.setClass(RegisterEntryActivity.this, GuidePageActivity.class);
										startActivity(intent);
									}else{
										savePreferences(newVerName);
										Intent intent = new Intent();
										intent.setClass(RegisterEntryActivity.this, MainActivity2.class);
										startActivity(intent);
										finish();
									}

								} else {
									// The fallback prompt for result codes not listed below, e.g.
									// "4" shows server busy.
									int r = R.string.txt_server_busy;
									
									if(result.equals("2")) {
										r = R.string.txt_user_exist;
									} else if(result.equals("5")) {
										r = R.string.txt_param_error;
									} else if(result.equals("3")) {
										r = R.string.txt_pwd_error_0;
									} else if(result.equals("1")) {
										r = R.string.txt_nickname_error;										
									}
									
									txtPrompt.setText(r);
								}
								
							} catch(Exception e) {
								e.printStackTrace();
								txtPrompt.setText(R.string.txt_network_error);
							}
						}
					}
					else if(RegexHelper.checkCellPhone(userName) && RegexHelper.checkEmailWithSuffix(userName)) {
						txtPrompt.setText(R.string.txt_phone_error);
					}else {
						txtPrompt.setText(R.string.txt_phone_error);
					}
				} else {
					txtPrompt.setText(R.string.txt_phone_pwd_email_none);
				}
			}
		});
	
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		finish();
	}
	
	/**
	 * commit writes synchronously, so the stored version is in place before the next activity
	 * starts.
	 */
	protected void savePreferences(String ver) {
		SharedPreferences gamePreferences = getSharedPreferences(VerName,
				Context.MODE_WORLD_READABLE);
		SharedPreferences.Editor editor = gamePreferences.edit();
		editor.putString("ver", ver);
		editor.commit();
	}
	
	/**
	 * Returns "" when nothing has been saved yet, so the first run after install differs from any
	 * non-empty version name.
	 */
	public String loadPreferences() {
		SharedPreferences gamePreferences = getSharedPreferences(VerName,
				Context.MODE_WORLD_READABLE);
		return gamePreferences.getString("ver", "");
	}
	
	/**
	 * Returns "" when the package has no version name or when the lookup throws; the exception is
	 * only logged.
	 */
	public String getAppVersionName(Context context) {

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
	
	private String encodeParam(String str) {
		try {
			return URLEncoder.encode(str, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
			return str;
		}
	}
	
	/**
	 * Encodes twice: "张" becomes "%E5%BC%A0" and then "%25E5%25BC%25A0". It returns null if
	 * encoding throws.
	 */
	private String URLEncode(String str, String encode) {
		String temp = null;
		try {
			temp = URLEncoder.encode(URLEncoder.encode(str, encode), encode);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return temp;
	}

}
