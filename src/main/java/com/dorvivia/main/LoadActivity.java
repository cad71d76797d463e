/*
 * Shows an animated three-dot loading screen while a background thread records installed packages,
 * fetches media URL prefixes, constellations and provinces, and then logs in with stored
 * credentials to choose the next screen. It starts the map and message services, binds the message
 * service, registers receivers for package setup and the home key, and opens a long-lived chat
 * socket whose lines come back through onRead. Incoming socket lines become Control objects;
 * doWork routes single and batched chat messages to getMessage and getMsg. Those store each
 * message, offer it to registered listeners, and otherwise queue it and raise unread counts in
 * static state that other screens read. The isBackground flag decides whether onDestroy tears the
 * services and receivers down.
 */
package com.dorvivia.main;

import android.app.AlertDialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorvivia.app.MyApplication;
import com.dorvivia.chat.ChatActivity;
import com.dorvivia.chat.ChatBaseActivity;
import com.dorvivia.chat.Communication;
import com.dorvivia.chat.ReceiveInfoListener;
import com.dorvivia.hudong.HuDongActivity;
import com.dorvivia.login.LoginEntryActivity;
import com.dorvivia.model.Control;
import com.dorvivia.model.MessageModel;
import com.dorvivia.model.PackageEntity;
import com.dorvivia.model.Province;
import com.dorvivia.model.ProvinceParse;
import com.dorvivia.model.UserEntity;
import com.dorvivia.model.UserEntityParse;
import com.dorvivia.model.UserModel;
import com.dorvivia.service.MapPositionService;
import com.dorvivia.service.MessageLog;
import com.dorvivia.service.MessageService;
import com.dorvivia.util.DialogHelper;
import com.dorvivia.util.HttpHelper;
import com.dorvivia.util.Property;
import com.dorvivia.util.SocketClientLong;
import com.dorvivia.util.SocketListener;
import com.dorvivia.util.SystemServiceHelper;
import com.dorvivia.util.UserDataHelper;

import java.net.Socket;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class LoadActivity extends ChatBaseActivity implements
		DialogInterface.OnClickListener,SocketListener {
	/**
	 * Static fields here are shared process-wide; noDealMsgNum is raised once for every message
	 * that no listener accepted, in getMsg and getMessage.
	 */
	public static  List<UserEntity> mListUserData = null;//好友数据 
	public static int  noDealMsgNum=0;//未读消息总条数
	public static int FriendsType=0;
	/**
	 * Set by the home-key receiver and cleared in onCreate and onResume; while true, onDestroy
	 * skips all teardown.
	 */
	public static boolean isBackground =false;//程序主动退到后台
	/**
	 * Dot counter written by ThreadLoadUI and read on the UI thread; -1 hides all dots and 2 shows
	 * all three.
	 */
	private int mPointNum = 0;
	/**
	 * Loop flag for ThreadLoadUI, cleared when the app leaves for login, main or the network
	 * dialog.
	 */
	private boolean mIsRun = true;
	private ImageView[] mImageView = new ImageView[3];
	private  MessageService mMessageService;
	private MyApplication mMyApplication;
	public  static boolean isFriMsg =false;
	public static  boolean bSocketColsed=false;
	/**
	 * Shared Communication whose transport worker holds the message listeners, the receive queue
	 * and the per-user unread state.
	 */
	public static Communication con = Communication.newInstance();
	HomeKeyEventBroadCastReceiver receiver;
	/**
	 * Created in onCreate and used by ThreadLoadData and saveMsg to send CRLF-terminated JSON
	 * lines.
	 */
	public static SocketClientLong socketClientChat;
	
	
	/**
	 * 判定是否打开好友聊天页面。true打开，false未打开
	 */
	public static Map<Integer, Boolean> isOpen = new HashMap<Integer, Boolean>();
	
	// 标记好友聊天页面已打开
		public static void setIsOpen(Integer frid) {
			isOpen.put(frid, true);
		}
	// 标记好友聊天页面未打开
		
	public static void setIsOpenFalse(Integer frid) {
			isOpen.put(frid, false);
	}

	// 返回是否打开好友聊天页面
	public static boolean isOpen(Integer frid) {
		// A missing key gives false rather than unboxing a null value.
		return isOpen.containsKey(frid) == true ? isOpen.get(frid) : false;
	}
		
		

		/**
		 * Listens for ACTION_CLOSE_SYSTEM_DIALOGS and reads its "reason" extra to tell a home
		 * press from a long press.
		 */
		class HomeKeyEventBroadCastReceiver extends BroadcastReceiver {
			static final String SYSTEM_REASON = "reason";
			static final String SYSTEM_HOME_KEY = "homekey";
			static final String SYSTEM_RECENT_APPS = "recentapps";
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
					String reason = intent.getStringExtra(SYSTEM_REASON);
					if (reason != null) {
						if (reason.equals(SYSTEM_HOME_KEY)) {
							// 表示按了home键,程序到了后台
							 Log.e(SYSTEM_HOME_KEY, "home键被点击");
							 // Marking the app as backgrounded before HomeActivity starts keeps a
							 // later onDestroy from unbinding and stopping the services.
							 isBackground =true;
							 Intent i=new Intent();
							 i.setClass(LoadActivity.this, HomeActivity.class);
							 i.putExtra(Property.SYSTEM_BACK, true);
							 startActivity(i);
						} else if (reason.equals(SYSTEM_RECENT_APPS)) {
							// 表示长按home键,显示最近使用的程序列表
							Log.e(SYSTEM_HOME_KEY, "长按home键");
							Toast.makeText(LoadActivity.this, "Home键长按", Toast.LENGTH_SHORT).show();
						}
					}
				}
			}// onReceive
		}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow()
				.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.loading_main);
		mMyApplication = (MyApplication) this.getApplicationContext();
		// The shared HTTP client has to be open before ThreadLoadData runs, because every request
		// in that thread uses it.
		mMyApplication.openHttpClient();

		mImageView[0] = (ImageView) findViewById(R.id.loading_point0);
		mImageView[1] = (ImageView) findViewById(R.id.loading_point1);
		mImageView[2] = (ImageView) findViewById(R.id.loading_point2);
		
		/*添加Service,地图部分*/
		Intent intent = new Intent(this, MapPositionService.class);
		startService(intent);
		/*添加Service,地图部分*/
		
		Intent intentM = new Intent(this, MessageService.class);
		startService(intentM);
		// BIND_AUTO_CREATE binds to the service that startService has just started;
		// mServiceConnectionM receives the binder.
		bindService(intentM, mServiceConnectionM, Service.BIND_AUTO_CREATE);
		

		//注册广播接收器
		IntentFilter filter = new IntentFilter();  
        filter.addAction(Property.ACTION_SETUP);  
        // Package-setup broadcasts add entries to the same package list that ThreadLoadData fills
        // from the installed apps.
        registerReceiver(this.mBroadcastReceiver, filter);
        
        //注册home键，监听
        receiver = new HomeKeyEventBroadCastReceiver(); 
        registerReceiver(receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        
        //聊天
        socketClientChat = new SocketClientLong();
		// The chat socket connects to Property.SOCKET_DEST on port 9090; incoming lines reach
		// onRead through the listener set below.
		socketClientChat.setHostIP(Property.SOCKET_DEST);
		socketClientChat.setPort(9090);
		socketClientChat.doWork();
		socketClientChat.setSocketListener(this);
		isBackground =false;
		// The two threads run at once: one animates the dots until mIsRun clears, the other loads
		// data and decides where to go next.
		new ThreadLoadUI().start();
		new ThreadLoadData().start();
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		// Clearing the flag on return means a later destroy does the full teardown.
		isBackground=false;
	}

	@Override
	protected void onDestroy() {
		// 当客户端按home时，不能unbindService()
		// 当客户端按back时，unbindService()
		if (!isBackground) {
			unbindService(mServiceConnectionM);
			Intent intent = new Intent(this, MapPositionService.class);
			stopService(intent);
			Intent intentM = new Intent(this, MessageService.class);
			stopService(intentM);
			mMyApplication.shutdownHttpClient();
			unregisterReceiver(mBroadcastReceiver);
			unregisterReceiver(receiver);
			System.out.println("LoadActivity->onDestroy");
		}
		super.onDestroy();
		
	}


	class ThreadLoadUI extends Thread {
		@Override
		public void run() {
			while (mIsRun) {
				// The counter steps 1, 2, then wraps to -1, then 0, 1, 2 and so on, one step every
				// 500 ms.
				mPointNum = ++mPointNum;
				if (mPointNum >= 3) {
					mPointNum = -1;
				}
				// What 0 does is chosen in mUpdateHandler's default branch, which redraws the dots
				// from mPointNum.
				mUpdateHandler.sendEmptyMessage(0);
				SystemClock.sleep(500);
			}
		}
	}

	class ThreadLoadData extends Thread {
		@Override
		public void run() {
			// Without a network nothing is loaded and control falls through to message 1, the
			// network dialog; every path inside this branch returns first.
			if (SystemServiceHelper.checkNetwork(LoadActivity.this)) {
				List<PackageInfo> piList = SystemServiceHelper
						.getInstalledApps(LoadActivity.this, false);
				for (PackageInfo temp : piList) {
					PackageEntity packageEntity = new PackageEntity();
					packageEntity.setPackageName(temp.packageName);
					packageEntity.setVersionName(temp.versionName);
					packageEntity.setVersionCode(temp.versionCode);
					mMyApplication.addPackageInfo(packageEntity);
				}

				if (mMyApplication.getHttpClient() == null) {
					System.out.println("http client is null");
				}

				// Fetches the prefixes for media types 1 to 10 in order; the first failure ends
				// the loop, so later types stay unset. For example, a failure at type 4 leaves
				// types 4 to 10 missing.
				for (int ind = 1; ind <= 10; ++ind) {
					try {
						String url = Property.URL_DOMAIN + Property.URL_PORT
								+ Property.URL_ADRESS_PREFIX
								+ "mediaType="
								+ ind;//获取各媒体类型的路径前缀
						String strJson = HttpHelper.GetForString(
								mMyApplication.getHttpClient(), url);
						JSONObject jsonObject = new JSONObject(strJson);
						Integer key = jsonObject.getInt("mediaType");
						String value = jsonObject.getString("mediaUrl");
						mMyApplication.addAdressPrefix(key, value);
					} catch (Exception e) {
						e.printStackTrace();
						break;
					}
				}

				// A failure anywhere here is only logged, so the constellations parsed before the
				// failure stay stored and loading goes on.
				try {//获取到所有的星座名称(星座id)
					String url = Property.URL_DOMAIN + Property.URL_PORT
							+ Property.URL_USER + "user!allConstell.action";
					String strJson = HttpHelper.GetForString(
							mMyApplication.getHttpClient(), url);
					JSONObject jsonObject = new JSONObject(strJson);
					JSONArray listData = jsonObject.getJSONArray("list");
					for (int i = 0; i < listData.length(); ++i) {
						JSONObject temp = listData.getJSONObject(i);
						int id = temp.getInt("constellationId");
						String name = temp.getString("name");
						mMyApplication.addConstellation(id, name);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// 获取省信息
				try {
					String url = Property.URL_DOMAIN + Property.URL_PORT
							+ Property.URL_USER + "user!queryProvince.action";
					String strJson = HttpHelper.GetForString(mMyApplication.getHttpClient(), url);
					JSONObject jsonObject = new JSONObject(strJson);
					JSONArray listData = jsonObject.getJSONArray("list");
					List<Province> listTemp = ProvinceParse.parseArray(listData.toString());
					mMyApplication.setProvinces(listTemp);
				} catch (Exception e) {
					e.printStackTrace();
				}
				

				Map<String, String> map = UserDataHelper
						.readUserData(LoadActivity.this);
				// An empty stored user id or password skips the login request and opens the login
				// screen.
				if (map.get(Property.KEY_USER_ID).equals("")
						|| map.get(Property.KEY_USER_PWD).equals("")) {
					goToLogin();
					return;
				} else {
					String useridTemp = "id=" + map.get(Property.KEY_USER_ID);
					// The password goes in the POST body, while the id and the Android release go
					// in the query string.
					List<NameValuePair> passwdTemp = HttpHelper.GetPostParameters(null, "passwd", map.get(Property.KEY_USER_PWD));
					try {
						String sysver = "sysver=android"+Build.VERSION.RELEASE;
						String aUrl = Property.URL_DOMAIN + Property.URL_PORT
								+ Property.URL_LOGIN + useridTemp
								+ "&" + sysver;
						if(mMyApplication.getHttpClient()==null){
							System.out.println("http client is null");
						}
						String strJson = HttpHelper.PostForString(
								mMyApplication.getHttpClient(), aUrl, passwdTemp);
						JSONObject jsonObject = new JSONObject(strJson);
						String result = jsonObject.get("result").toString();
						// The server's "result" must be the string "0" for success; any other
						// value, or any exception, leads to the login screen.
						if (result.equals("0")) {
							UserEntity userEntity = UserEntityParse.parse(jsonObject
									.getJSONObject("user").toString());
							
							UserModel userModel = new UserModel();
							userModel.setUserId(userEntity.getUserId());
							userModel.setSex(userEntity.getSex());
							userModel.setNickName(userEntity.getNickname());
							userModel.setUserhead(userEntity.getUserhead());
							// The smaller UserModel keeps the id, sex, nickname and head image;
							// the full UserEntity is stored next to it.
							mMyApplication.setUserModel(userModel);
							mMyApplication.setUserEntity(userEntity);
							
							UserModel userTemp = new UserModel();
							userTemp.setUserId(mMyApplication.getUserModel().getUserId());
							// Announces the logged-in user on the chat socket with opt type 8; a
							// failed write is only logged and login still goes on.
							userTemp.setOptType(8);
							Gson gson = new Gson();
			    			String strSend = gson.toJson(userTemp);
			    			try { 
			    				socketClientChat.write(strSend + "\r\n");
							} catch (Exception e) { 
								e.printStackTrace();
							}
							MessageService.registerForPush(mMyApplication.getUserModel().getUserId());

							goToMain();
							return;
						} else {
							goToLogin();
							return;
						}
					} catch (Exception e) {
						e.printStackTrace();
						goToLogin();
						return;
					}
				}
			}
			// Reached only when checkNetwork fails, since every networked path has already
			// returned.
			mUpdateHandler.sendEmptyMessage(1);

		}
	}

	private void goToLogin() {
		// Stopping the dot animation before leaving; this screen itself is not finished here.
		mIsRun = false;
		Intent intent = new Intent();
		intent.setClass(LoadActivity.this, LoginEntryActivity.class);
		startActivity(intent);
	}

	private void goToMain() {
		mIsRun = false;

		// 比较当前版本号与上一次启动的版本号
		String newVerName = getAppVersionName(LoadActivity.this);
		String oldVerName = loadPreferences();

		// A stored version that differs from the installed one, including the empty value of a
		// first run, opens the guide; for example, stored "" and installed "2.1" opens
		// GuidePageActivity. The new version is saved on both paths.
		if (!newVerName.equals(oldVerName)) {
			savePreferences(newVerName);
			Intent intent = new Intent();
			intent.setClass(LoadActivity.this, GuidePageActivity.class);
			startActivity(intent);
		} else {
			savePreferences(newVerName);
			Intent intent = new Intent();
			intent.setClass(LoadActivity.this, MainActivity2.class);
			startActivity(intent);

		}
	}

	protected void savePreferences(String ver) {
		SharedPreferences gamePreferences = getSharedPreferences(VerName,
				MODE_PRIVATE);
		SharedPreferences.Editor editor = gamePreferences.edit();
		editor.putString("ver", ver);
		// commit writes synchronously, so the version is stored before the next activity starts.
		editor.commit();
	}

	@Override
	public void processMessage(Message msg) {
	}
       
	public  static boolean checkSDCard(){
		// True only in MEDIA_MOUNTED; a read-only mount gives a different state and returns false.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
	 public String loadPreferences(){
		 SharedPreferences sharedPreferences = getSharedPreferences(VerName,MODE_PRIVATE);
         // Returns an empty string when no version has been saved yet.
         return sharedPreferences.getString("ver", "");
     }
	
	/**
	 * Name of the preference file that holds the last launched version under the key "ver".
	 */
	public String VerName="vername";
	
	public String getAppVersionName(Context context) {
		String versionName ="";
		try { 
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName; 
			// A missing or empty version name and a lookup failure both give "", so two failed
			// lookups compare equal in goToMain.
			if (versionName == null || versionName.length() <= 0) {
				return "";
			}
		} catch (Exception e) {
			Log.e("VersionInfo", "Exception", e);
			versionName ="";
		}
		return versionName;
	}

	private void saveMsg(MessageModel info,Control control) {
		// Opt type 10 with the message attached is written back over the chat socket as one JSON
		// line; write errors are only logged.
		control.setOptType(10);
		control.setMsg(info);
		/*聊天部分*/
		Gson gson = new Gson();
		String strTemp = gson.toJson(control);
		try {
			socketClientChat.write(strTemp+"\r\n");
		} catch (Exception e) {
			e.printStackTrace();
		}
		/*聊天部分*/
	}

	private boolean receive(MessageModel info) {
		boolean found = false;
		// Listeners are asked in list order and the first one that returns true ends the search;
		// false means none took the message.
		for (int i = 0; i < con.getTransportWorker().listeners.size(); i++) {
			ReceiveInfoListener listener = con.getTransportWorker().listeners
					.get(i);
			if (listener.receive(info)) {
				System.out.println("receive");
				found = true;
				break;
			}
		}
		return found;
	}
	private ServiceConnection mServiceConnectionM = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mMessageService = ((MessageService.MessageBinder) service)
					.getService();
			mMessageService.setMyApplication(mMyApplication);

			// The push log is turned on only when the bound service also implements MessageLog.
			if (mMessageService instanceof MessageLog) {
				System.out.println("绑定推送服务成功~~~");
				mMessageService.onMessageLog(0);
			}
		}

	};

	private Handler mUpdateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message 1 comes only from ThreadLoadData when there is no network; it stops the dots
			// and shows a dialog whose clicks go to onClick.
			case 1:
				mIsRun = false;
				AlertDialog alertDialog = DialogHelper.getAlertDialogM(
						LoadActivity.this, R.string.system_prompt,
						R.string.check_network, R.string.txt_Positive,
						LoadActivity.this);
				alertDialog.show();
				break;
			default:
				for (int ind = 0; ind < 3; ++ind) {
					// Index ind is visible when ind <= mPointNum; mPointNum 1 shows the first two
					// dots and -1 shows none.
					if (ind <= mPointNum) {
						mImageView[ind].setVisibility(View.VISIBLE);
					} else {
						mImageView[ind].setVisibility(View.GONE);
					}
				}
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is consumed here and closes every activity the application tracks, instead of
			// the default finish.
			mMyApplication.finishAll(LoadActivity.this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only the negative button closes the app; other buttons just dismiss the dialog.
		if (which == AlertDialog.BUTTON_NEGATIVE) {
			mMyApplication.finishAll(LoadActivity.this);
		}
	}

	

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Property.ACTION_SETUP)) {
				PackageEntity temp = new PackageEntity();
				temp.setPackageName(intent.getStringExtra("packagename"));
				temp.setVersionName(intent.getStringExtra("ver"));
				// A missing "vercode" extra is stored as version code 1.
				temp.setVersionCode(intent.getIntExtra("vercode", 1));
				mMyApplication.addPackageInfo(temp);
			}
		}
	};

	@Override
	public void onRead(String strRead) {
		boolean isReceive = true;
		if (isReceive) {
			Control control=null;
			Gson gson = new Gson();
			try {
				// A line that Gson maps to null, such as empty input, serializes back to "null";
				// that case is treated as a closed connection.
				control = gson.fromJson(strRead, Control.class);
				String strTemp = gson.toJson(control);
				if(strTemp.equals("null")){
					bSocketColsed=true;
					Intent intentC = new Intent();
					intentC.setAction(Property.ACTION_SOCKET_UPDATE);
					// The broadcast carries the current user's id, so it expects a logged-in
					// UserEntity.
					intentC.putExtra("id", mMyApplication.getUserEntity().getUserId());
					sendBroadcast(intentC);
					socketClientChat.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
	        
			// Only a parsed Control with an opt type is dispatched, so the switch in doWork never
			// unboxes null.
			if(control != null && control.getOptType() != null){
					doWork(control);
			}
		}
	}

	@Override
	public void onWrite(Socket socketClient, String strRead) {
		
	}

	public void  doWork( Control control){
		if(control==null){
			
		}else{
			// Opt type 10 is one message, 11 a list of messages, 12 is ignored and any other value
			// goes to doDefault, which does nothing.
			switch(control.getOptType()){
				case 10:
					getMessage(control);
					break;
				case 11:
					getMsg(control);
					break;
				case 12:
					break;
				default:
					doDefault(control);
					break;
			}
		}
	}
	private void doDefault(Control control) {
		
	}

	private void  getMsg(Control control){
		// Clears the batch's "all" field and sets the result to "0" on the received control.
		control.setAll(null);
		control.setReslut("0");
		
		if (con == null) {
			con = Communication.newInstance();
		}
		isFriMsg=true;
		for (int i = 0; i < control.getListMsg().size(); i++) {
			String msg = control.getListMsg().get(i).getContent();
			int sendId = control.getListMsg().get(i).getUserId();
			int receiveId = control.getListMsg().get(i).getFriId();
			String time = control.getListMsg().get(i).getSendTime();
			MessageModel info = new MessageModel(sendId, receiveId, msg, time);
			// Messages in a batch are always marked as not sent by this user, and each is stored
			// in the message database before it is dispatched.
			info.setSelfInfo(false); 
			info.setLatitude(control.getListMsg().get(i).getLatitude());
			info.setLongitude(control.getListMsg().get(i).getLongitude());
			info.setAddressRame(control.getListMsg().get(i).getAddressRame());
			info.setVoicePath(control.getListMsg().get(i).getVoicePath());
			info.setTitle(control.getListMsg().get(i).getTitle());
			info.setNotificatioType(control.getListMsg().get(i).getNotificatioType());

			
				//插入消息到数据库
				int dbmid = mMyApplication.getMessageDBM().Insert(info);
				info.setId(dbmid);
				
				// Marks the friend whose id HuDongActivity.heId holds as having an open chat page,
				// once for each message in the batch.
				setIsOpen(HuDongActivity.heId);
								
				mMyApplication.setMSGDBM_ID(dbmid);
				
				if (receive(info)) {//已有监听者处理该消息
				} else {	
					// With no listener, the message waits in the receive queue and the sender's
					// unread count rises, creating a bare UserEntity for a sender not seen before.
					con.getTransportWorker().receiveQueue.add(info);
					if(con.getTransportWorker().getUser(sendId)!=null){
						con.getTransportWorker().getUser(sendId).receiveMsgNoPP();
						noDealMsgNum++;
					}else{
						UserEntity friendsModel =new UserEntity();
						friendsModel.receiveMsgNoPP();
						friendsModel.setUserId(sendId);
						con.getTransportWorker().setUser(friendsModel);
						noDealMsgNum++;
					}
					// The deal flag follows whether ChatActivity.target is set when the message
					// arrives.
					if(ChatActivity.target!=null){
						con.getTransportWorker().setIsDealMsg(true);
					}else{
						con.getTransportWorker().setIsDealMsg(false);
					}
					sendEmptyMessage(113);
					Intent intent = new Intent();
					intent.setAction(Property.ACTION_MSGREFRESH);		
					sendBroadcast(intent);//更新好友Friends界面 
				}
			
			Vibrator vibrator=(Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
			long[] pattern={100,10,10,100};
			// The pattern waits 100 ms, vibrates 10 ms, pauses 10 ms, then vibrates 100 ms; -1
			// plays it once, and this happens for every message in the batch.
			vibrator.vibrate(pattern, -1);
			sendEmptyMessage(113);
		}
	}
 	private void getMessage(Control control) {
		control.setAll(null);
		control.setReslut("0");
		if (con == null) {
			con = Communication.newInstance();
		}
		int sendId = control.getMsg().getUserId();
		int receiveId = control.getMsg().getFriId();
		String msg = control.getMsg().getContent();
		String time = control.getMsg().getSendTime();
		MessageModel info = new MessageModel(sendId, receiveId, msg, time);
		info.setLatitude(control.getMsg().getLatitude());
		info.setLongitude(control.getMsg().getLongitude());
		info.setVoicePath(control.getMsg().getVoicePath());
		info.setAddressRame(control.getMsg().getAddressRame());
		info.setTitle(control.getMsg().getTitle());
		info.setNotificatioType(control.getMsg().getNotificatioType());
		// Notification types 0 and 1 are dropped without storing, vibrating or replying.
		if(info.getNotificatioType()==1||info.getNotificatioType()==0){
		}else{
			// Before login there is no user model, so the message is only written back through
			// saveMsg.
			if(mMyApplication.getUserModel()==null){
				saveMsg(info,control);
			}else{
			boolean isMine=false;
			boolean isRight=false;
			// A current user id of 0 matches nothing, so such messages always go to saveMsg.
			if(mMyApplication.getUserModel().getUserId()!=0&&mMyApplication.getUserModel().getUserId()==sendId){
				isMine=true;
			}
			if(mMyApplication.getUserModel().getUserId()!=0&&mMyApplication.getUserModel().getUserId()==receiveId){
				isRight=true;
			}
			// With current user 5, a message from 7 to 5 is stored and shown, while 5 to 5 and 7
			// to 9 are both written back through saveMsg.
			if(isRight){
				if(isMine){
					
					saveMsg(info,control);
				}else{
				
					info.setSelfInfo(false);
					//new表示有新消息
					isFriMsg=true;
					//插入消息到数据库
					int dbmid = mMyApplication.getMessageDBM().Insert(info);
					info.setId(dbmid);
					mMyApplication.setMSGDBM_ID(dbmid);
					Vibrator vibrator=(Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
					long[] pattern={100,10,10,100};
					vibrator.vibrate(pattern, -1);
					// The message is stored and the phone vibrates before the listeners are asked,
					// so even a message some listener accepts is in the database.
					if (!receive(info)) {
						con.getTransportWorker().receiveQueue.add(info);
						if(con.getTransportWorker().getUser(sendId)!=null){
							con.getTransportWorker().getUser(sendId).receiveMsgNoPP();
							noDealMsgNum++;
						}else{
							UserEntity friendsModel =new UserEntity();
							friendsModel.receiveMsgNoPP();
							friendsModel.setUserId(sendId);
							con.getTransportWorker().setUser(friendsModel);
							noDealMsgNum++;
						}
						if(ChatActivity.target!=null){
							con.getTransportWorker().setIsDealMsg(true);
						}else{
							con.getTransportWorker().setIsDealMsg(false);
						}
						sendEmptyMessage(113);
						Intent intent = new Intent();
						intent.setAction(Property.ACTION_MSGREFRESH);		
						sendBroadcast(intent);//更新好友Friends界面 
					}else{
						System.out.println("正常聊天1");
						System.out.println("正常聊天2.2:"+info.getId());
						mMyApplication.setMSGDBM_ID(dbmid);
						System.out.println("正常聊天3");
						// When a listener accepted the message, it is also posted as a Message
						// whose obj is the MessageModel, followed by message 113.
						Message msgT=new Message();
						msgT.obj=info;
						sendMessage(msgT);
						System.out.println("正常聊天4");
						sendEmptyMessage(113);
						System.out.println("正常聊天5");
					}
				}
			}else{
				saveMsg(info,control);
			}
			}
		
		}
	}
}
