/*
 * Shows one game's detail page. On create it registers its receivers and fetches the game list
 * with a blocking POST, then picks the entry whose code matches the "id" extra. It fills the text
 * views and hands icon and screenshot loading to a worker thread, whose results reach a second
 * Handler that sets them on the views. The download button either starts FileDownloadService with
 * downLoadUrl or, once isHaveGame is set, launches or opens the game. A package-added broadcast is
 * turned into ACTION_SETUP, which flips the button to its start state; a download-complete
 * broadcast offers to install the APK.
 */
package com.dorvivia.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvivia.app.MyApplication;
import com.dorvivia.hudong.HuDongActivity;
import com.dorvivia.main.LoadActivity;
import com.dorvivia.main.MainBottom2;
import com.dorvivia.main.MainTop;
import com.dorvivia.main.R;
import com.dorvivia.model.GameEntity;
import com.dorvivia.model.GameEntityParse;
import com.dorvivia.model.MediaCenter;
import com.dorvivia.model.MediaCenterParse;
import com.dorvivia.service.FileDownloadService;
import com.dorvivia.util.AsyncRequestDataHttp;
import com.dorvivia.util.DialogHelper;
import com.dorvivia.util.Property;
import com.dorvivia.util.SystemServiceHelper;
import com.dorvivia.util.UserDataHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The class is its own DialogInterface.OnClickListener so it can be handed straight to the update
 * dialog built in checkUpdateData; only the positive button does anything.
 */
public class GameDownActivity extends Activity implements DialogInterface.OnClickListener{
	
	/**
	 * The text views are looked up in iniMain and filled by updateGameData, so they are null until
	 * iniMain has run after setContentView.
	 */
	private TextView tv_chinese_name,tv_english_name,tv_game_size,tv_game_introduction;
	/**游戏图标 */
	private ImageView img_game_icon;
	/**游戏截图 */
	private ImageView img_game_images;
	/**下载 */
	private ImageButton ibtn_download;
	/**获取当前屏幕分辨率宽的值 */
	private int ScreenWidth;
	/**进度对话框 */
	private ProgressDialog pd_loding;
	/**保存用户账号，密码 */
	private Map<String, String> mMap;
	/**异步类实例 */
	private AsyncRequestDataHttp mAsyncRequestDataHttp; 
	/**全局变量 */
	private MyApplication mMyApplication;
	/**保存游戏实体类 */
	GameEntity cGameEntity;
	/**游戏类型 */
	 String GAME_TYPE="1";
	 /**软件下载地址 */
	 String softurl;
	 /**游戏下载地址 */
	 String downLoadUrl="";
	 /**游戏名 */
	 String gameNmae="";
	 /**游戏图标地址 */
	 String iconUrl;
	 /**游戏图片地址*/
	 String imageUrl;
	 /**保存下载下来图片 */
	 List<Drawable> list_Temp;
	 /**此游戏的ID */
	private String mId="";
	/**此游戏是否已下载，启动游戏 */
	public static boolean isHaveGame=false;
	
	 /**下载游戏图片 */
	 private Handler downLoadImgHandler=new Handler(){
			
			// The Handler runs on the main thread, so the two URL fetches are moved to a fresh
			// thread; each message starts another thread that appends two more drawables to
			// list_Temp.
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
					Runnable runnable=new Runnable(){

						@Override
						public void run() {
							try{
								// Icon is fetched before the screenshot, so list_Temp holds the
								// icon at index 0 and the image at index 1, the order
								// mDownLoadHandler reads them in.
								Drawable dIcon= loadImageFromUrl(iconUrl);
								Drawable dImage=loadImageFromUrl(imageUrl);
								// Both results are added even when a fetch yields null; the null
								// test is left to mDownLoadHandler, and this check only gates the
								// message on the list holding two entries.
								list_Temp.add(dIcon);
								list_Temp.add(dImage);
								if(list_Temp.size()>1)
								mDownLoadHandler.sendEmptyMessage(0);
								
								
							}catch(Exception e)
							{
								CancleProgressDialog();
								e.printStackTrace();
							}
							
						}};
						
						new Thread(runnable).start();
			}

		};
		
		/**下载图片完毕更新UI*/
		private Handler mDownLoadHandler=new Handler(){
			
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
					
						// Views are updated and the spinner closed only when both drawables exist;
						// if either is null this handler changes nothing and the dialog stays as
						// it was.
						if(list_Temp.get(0)!=null&&list_Temp.get(1)!=null)
						{
								img_game_icon.setBackgroundDrawable(list_Temp.get(0));
								img_game_images.setBackgroundDrawable(list_Temp.get(1));
								CancleProgressDialog();
						}
						
			}
			
		};

	

	
	/**
	 * Registration order matters only in that every receiver must be registered here before
	 * iniMain triggers the load, since the download and install broadcasts refer to cGameEntity
	 * and ibtn_download.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去掉标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature must come before setContentView, or Android throws when the feature
		// is requested.
		setContentView(R.layout.game_page);
		MainBottom2.IniMainBottom(this, 2);
		MainTop.IniMainTop(this,LoadActivity.noDealMsgNum);
		MainTop.registerReceiver(this, msgBroadcastReceiver);
		//监听应用安装接收器
		IntentFilter filter = new IntentFilter();  
        // Package broadcasts carry a "package:" data URI, so without this data scheme the filter
        // would never match them.
        filter.addDataScheme("package");  
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);   
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);  
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);  
        registerReceiver(mApkSetupBroadcastReceiver, filter);
        
        //监听安装完成广播，下载完成广播
        IntentFilter filter1=new IntentFilter();
        // ACTION_SETUP is sent by this activity's own mApkSetupBroadcastReceiver, so the two
        // receivers form a chain from system install to button state.
        filter1.addAction(Property.ACTION_SETUP);
        filter1.addAction(Property.ACTION_FILEDOWN_COMPLETE);
        registerReceiver(mBroadcastReceiver,filter1);
        
        //监听socket断开广播事件
        IntentFilter filterD=new IntentFilter();
        filterD.addAction(Property.ACTION_SOCKET_UPDATE);
        registerReceiver(mSocketBroadcastReceiver, filterD);
		iniMain();
		
	}
	@Override
	protected void onResume() {
		// The test uses HuDongActivity.heId and gives the same answer for every i; when it holds,
		// every entry's user id in friModel is passed to setIsOpenFalse.
		if(HuDongActivity.friModel!=null){
			for(int i=0;i<HuDongActivity.friModel.size();i++){
				if(LoadActivity.isOpen(HuDongActivity.heId))
					LoadActivity.setIsOpenFalse(HuDongActivity.friModel.get(i).getUserId());
			}
			
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Each receiver registered in onCreate is unregistered here; unregistering one that was
		// never registered makes Android throw IllegalArgumentException.
		super.onDestroy();
		unregisterReceiver(mApkSetupBroadcastReceiver);
		unregisterReceiver(mBroadcastReceiver);
		unregisterReceiver(mSocketBroadcastReceiver);
		MainTop.unregisterReceiver(this, msgBroadcastReceiver);

	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * Must run after setContentView, because every findViewById below depends on the inflated
	 * game_page layout.
	 */
	public void iniMain()
	{
	 
	  mMyApplication=(MyApplication)getApplication() ;   
	  mMap=UserDataHelper.readUserData(this);
	  mAsyncRequestDataHttp=new AsyncRequestDataHttp();
	  list_Temp=new ArrayList<Drawable>();
	  //初始化屏幕分辨率
	  DisplayMetrics metric = new DisplayMetrics();
	  getWindowManager().getDefaultDisplay().getMetrics(metric);
	  int width = metric.widthPixels;  // 屏幕宽度（像素）
	  // ScreenWidth is what updateGameData uses to choose the ldpi, mdpi or hdpi screenshot.
	  ScreenWidth=width;
	  int height = metric.heightPixels;  // 屏幕高度（像素）
	  float density = metric.density;  // 屏幕密度（0.75 / 1.0 / 1.5）
	  int densityDpi = metric.densityDpi;  // 屏幕密度DPI（120 / 160 / 240）
	  
	  System.out.println("width="+width+" height="+height+" density="+" densityDpi="+densityDpi);
	  
	  //初始化顶部
	  MainTop.img_top_bar_title.setImageResource(R.drawable.title_game_v2);
	  MainTop.ibtn_top_bar_left.setVisibility(View.VISIBLE);
	  MainTop.ibtn_top_bar_left.setImageResource(R.drawable.btn_result_v2);
	  // The top bar's left button shares onClickListener with the download button; its case there
	  // is R.id.btn_top_bar_left, which closes the page.
	  MainTop.ibtn_top_bar_left.setOnClickListener(onClickListener);
	  MainTop.ibtn_top_bar_right.setVisibility(View.GONE);
	  //初始化要显示的数据
	  tv_chinese_name=(TextView)findViewById(R.id.tv_chinese_game_name);
	  tv_english_name=(TextView)findViewById(R.id.tv_english_game_name);
	  tv_game_size=(TextView)findViewById(R.id.tv_game_size);
	  img_game_icon=(ImageView)findViewById(R.id.img_game_icon);
	  img_game_images=(ImageView)findViewById(R.id.img_game_images);
	  tv_game_introduction=(TextView)findViewById(R.id.tv_game_introduction);
	  ibtn_download=(ImageButton)findViewById(R.id.ibtn_game_download);
	  // The button starts in the download look; loadGameData swaps in the start look when the
	  // game's package is already installed.
	  ibtn_download.setBackgroundResource(R.drawable.btn_game_pagev2_nor);
	  ibtn_download.setOnClickListener(onClickListener);
	  
	  //初始化要显示的游戏数据
	  loadGameData();
	  
	 
	}
	/**
	 * The spinner is shown first and is closed either here on failure or by mDownLoadHandler after
	 * both images load; the list request itself runs on the calling thread.
	 */
	public void loadGameData() {
		ProgressDialogLoding("加载中,请稍等...");
		int offest=0;
		mId=this.getIntent().getStringExtra("id");
	     List<GameEntity> gameList=GetGameData(offest + "", GAME_TYPE);
	     // The first entry is the default, and the loop replaces it with any entry whose code
	     // equals the id extra, the last match winning. For codes [a, b, c] and id "b", index 1 is
	     // chosen; with no id extra the first entry stays.
	     GameEntity ge=(gameList==null||gameList.isEmpty())?null:gameList.get(0); 
	     for(int i=0;mId!=null&&gameList!=null&&i<gameList.size();i++)
	    	 if(mId.equals(gameList.get(i).getCode()))
	    		 ge=gameList.get(i);
	     // ge is null when the request failed, the JSON could not be parsed, or the list came back
	     // empty.
	     if(ge==null)
	     {
	    	 CancleProgressDialog();
	    	 isHaveGame=false;
	    	 Toast.makeText(this, "无法加载游戏专区数据,请稍后重试",Toast.LENGTH_SHORT).show(); 
	     }
	     else
	     {
	    	 cGameEntity=ge;
	    	 // Installed state is decided by treating getExec as a package name and looking it up
	    	 // among the device's installed packages.
	    	 boolean isHave=isAvilible(this, cGameEntity.getExec());
	    	 if(isHave)
	    	 {
	    		 ibtn_download.setBackgroundResource(R.drawable.btn_game_start_selector);
	    		 isHaveGame=true;
	    	 }
	    	 else
	    		 isHaveGame=false;
	         // updateGameData ends by posting to downLoadImgHandler, so the spinner stays up until
	         // the image step finishes.
	         updateGameData(cGameEntity);
	     }
		
		
	}
	/**
	 * Sends offset and gameType as form fields; a null body from post_Data falls through to
	 * GameData, which then returns null.
	 */
	private List<GameEntity> GetGameData(String offset,String gametype) {
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("offset",offset));//分页开头
		params.add(new BasicNameValuePair("gameType",gametype));//游戏类型
		
		String result = post_Data(
				Property.URL_DOMAIN+ Property.URL_PORT
						+ Property.URL_USER
						+ "game!gameList.action?",
				params);

		List<GameEntity> ge=GameData(result);	
		
		return ge;

	}
	/**
	 * Expects an object with a "list" array; any failure, including a null input, is caught and
	 * gives null.
	 */
	private List<GameEntity> GameData(String strJson) {
		
		List<GameEntity> list=null;
		JSONArray listData;
		try {
			listData = new JSONObject(strJson).getJSONArray("list");
			list =GameEntityParse.parseArray(listData.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
		
		
		
	}	
	/**
	 * Screenshot folder follows ScreenWidth: 480 or less uses ldpi, 481 to 720 uses mdpi, above
	 * 720 uses hdpi. So 480 gives ldpi, 720 gives mdpi and 1080 gives hdpi.
	 */
	public void updateGameData(GameEntity ge)
	{
		  tv_chinese_name.setText(ge.getGameName()+"");
		  // gameNmae doubles as a loaded flag, since onClick treats "" as not loaded; the + ""
		  // turns a null name into the text "null", not "".
		  gameNmae=ge.getGameName()+"";
		  tv_english_name.setText(ge.getGameEnName()+"");
		  tv_game_size.setText(ge.getSizeMB()+"");
		  iconUrl=Property.URL_DOMAIN+ Property.URL_PORT2+"/GamePlatform-MediaData/game/package/"+ge.getbIcon();
		  if(ScreenWidth<=480)
		  {
			  imageUrl=Property.URL_DOMAIN+ Property.URL_PORT2+"/GamePlatform-MediaData/game/package/ldpi/"+ge.getLdpiImg();
			  System.out.println("480屏幕："+imageUrl);
		  }
		  else if(ScreenWidth>480&&ScreenWidth<=720)
		  {
			  imageUrl=Property.URL_DOMAIN+ Property.URL_PORT2+"/GamePlatform-MediaData/game/package/mdpi/"+ge.getMdpiImg();
			  System.out.println("720屏幕："+imageUrl);
		  }
		  else if(ScreenWidth>720)
		  {
			  imageUrl=Property.URL_DOMAIN+ Property.URL_PORT2+"/GamePlatform-MediaData/game/package/hdpi/"+ge.getHdpiImg();
			  System.out.println("1080屏幕："+imageUrl);
		  }
		  tv_game_introduction.setText(ge.getIntroduction());
		  // The download address is keyed by getGameId, not by the getCode value used to pick the
		  // entry.
		  downLoadUrl=Property.URL_DOMAIN + Property.URL_PORT2 + "/GamePlatform-MediaData/game/downloadGame.action?gameId="+ge.getGameId();
	      downLoadImgHandler.sendEmptyMessage(0);
		
	}
	/**
	 * Called from the worker thread; on a malformed URL or I/O error the stream stays null and
	 * that is what reaches Drawable.createFromStream.
	 */
	public Drawable loadImageFromUrl(String url)
	{
		URL m;
		InputStream i = null;
		try {
			m = new URL(url);
			i = (InputStream) m.getContent();
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
			CancleProgressDialog();
		} catch (IOException e) {
			e.printStackTrace();
			CancleProgressDialog();
		}
		
		Drawable d = Drawable.createFromStream(i, "src");
		
		
		return d;
	}
	
	/**实例化进度对话框 */
	public void ProgressDialogLoding(String msg)
	{
		// Each call builds a new dialog and overwrites pd_loding, so CancleProgressDialog can only
		// close the most recent one.
		pd_loding = new ProgressDialog(this);
		pd_loding.setMessage(msg);
		pd_loding.setProgressStyle(
				ProgressDialog.STYLE_SPINNER);
		pd_loding.show();
		
	}
	
	/**取消进度对话框 */
	public void CancleProgressDialog()
	{
		
		// Can be called any number of times; it does nothing if no dialog was ever created or the
		// current one is already closed.
		if(pd_loding!=null && pd_loding.isShowing())
			pd_loding.dismiss();
		
	}
	
	 /***
	 * 判断手机上面是否安装相应包名的软件
	 * @param context
	 * @param packageName
	 * @return true 存在 false 不存在
	 */
	private boolean isAvilible(Context context, String packageName)   
	{   
	//获取packagemanager   
	final PackageManager packageManager = context.getPackageManager();//获取packagemanager  
	//获取所有已安装程序的包信息   
	List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);   
	//用于存储所有已安装程序的包名  
	List<String> pName = new ArrayList<String>();//用于存储所有已安装程序的包名   
	//从pinfo中将包名字逐一取出，压入pName list中   
	if(pinfo != null){   
	    // Every installed package name is copied out, then the list is searched once; a null or
	    // unknown package name simply gives false.
	    for(int i = 0; i < pinfo.size(); i++){   
	        String pn = pinfo.get(i).packageName;   
	        pName.add(pn);   
	    }   
	}   
	//判断pName中是否有目标程序的包名，有TRUE，没有FALSE   
	return pName.contains(packageName);   
	}  
	
	/**
	 * Posts the params as a UTF-8 form body with 8-second connect and read timeouts, blocking the
	 * caller. A non-200 status or any exception returns null, and callers must handle that null.
	 */
	public String post_Data(String uri,
			List<NameValuePair> params) {
		try {
			HttpPost httpPost = new HttpPost(uri);
			httpPost.setEntity(new UrlEncodedFormEntity(
					params, "UTF-8"));
			HttpClient client = new DefaultHttpClient();
			HttpParams params2 = client.getParams();
			HttpConnectionParams.setConnectionTimeout(params2, 8000);
			HttpConnectionParams.setSoTimeout(params2, 8000);
			HttpResponse response = client.execute(httpPost);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

				return EntityUtils.toString(response.getEntity());
			} else
				return null;
		} catch (Exception e) {
			System.out.println("网络连接异常");

			return null;

		}

	}
	
	 //创建菜单选项  
    public boolean onCreateOptionsMenu(Menu menu) {  
       super.onCreateOptionsMenu(menu);  
       // Item ids 0, 1 and 2 are the values onOptionsItemSelected switches on, so they must be
       // kept in step with it.
       menu.add(0, 0, 0, R.string.exit); // 创建退出菜单  
       menu.add(0, 1, 0,"注销登录"); // 创建注销登录菜单  
       menu.add(0, 2, 0,"检测更新"); // 创建检测更新菜单  
       return true;  
    }  
      
    @Override  
    //菜单项选中 
    public boolean onOptionsItemSelected(MenuItem item) {
       switch(item.getItemId())  
       {  
         // Id 0 ends the app through MyApplication, 1 reloads through MyApplication, 2 runs the
         // asynchronous update check.
         case 0:
        	 mMyApplication.finishAll(this);
             break;  
         case 1:
        	 mMyApplication.reload(this);
            break;
         case 2:
        	 checkUpdateData();
        	 break;
                      
       }          
       return true;  
    }  
    /**按钮点击事件 */
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_top_bar_left:
				
				GameDownActivity.this.finish();
				break;
			case R.id.ibtn_game_download:
				// isHaveGame is static, so it is shared by every instance of this activity and set
				// by loadGameData and by the ACTION_SETUP broadcast.
				if(!isHaveGame)
				{
				 // An empty gameNmae means updateGameData never ran, so there is no download
				 // address to hand to the service.
				 if(gameNmae.equals(""))
					 Toast.makeText(GameDownActivity.this, "网络超时", Toast.LENGTH_SHORT).show();
					else
					 {
						// The service gets the game name as "titleId" and downLoadUrl as "url";
						// completion comes back as ACTION_FILEDOWN_COMPLETE.
						Intent  updateIntent = new Intent(GameDownActivity.this,FileDownloadService.class);  
		                updateIntent.putExtra("titleId", gameNmae);  
		                updateIntent.putExtra("url", downLoadUrl );  
		                startService(updateIntent);
					 }
				}
				else
				{
					 //判断游戏是否是本地启动
					if(cGameEntity.getGameType().intValue()==1)
					{
					  // Type 1 launches the installed package through SystemServiceHelper, passing
					  // the stored user id and password in the extras Bundle.
					  String packageName=cGameEntity.getExec();
		    		  String className=SystemServiceHelper.getClassName(GameDownActivity.this, packageName);
		    		  Map<String, String> userData=UserDataHelper.readUserData(GameDownActivity.this);
		    		  Bundle bundleEx=new Bundle();
		    		  bundleEx.putString(Property.KEY_USER_ID, userData.get(Property.KEY_USER_ID));
		    		  bundleEx.putString(Property.KEY_USER_PWD, userData.get(Property.KEY_USER_PWD));
		    		  SystemServiceHelper.launchApp(GameDownActivity.this, packageName, className, bundleEx);
					}
					else
					{
						//打开游戏地址
						 String filePath=cGameEntity.getDownload();
		                 // Any other type opens the entity's download value as a URI, leaving the
		                 // choice of handler to Android.
		                 Intent intTemp=new Intent(Intent.ACTION_VIEW,Uri.parse(filePath));
						 startActivity(intTemp);
					}
				}
			
				
				break;
                      
			}
		}

	};
	
	
	/**
	 * The toast shows only when the broadcast's "id" extra equals the current user's id and
	 * LoadActivity reports the socket closed. A missing extras bundle raises an exception that the
	 * catch block absorbs.
	 */
	private BroadcastReceiver mSocketBroadcastReceiver=new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String action=intent.getAction();
				int id=intent.getExtras().getInt("id", -1);
				if(id==mMyApplication.getUserEntity().getUserId()&&action.equals(Property.ACTION_SOCKET_UPDATE))//收到断开socket广播
				{
					if(LoadActivity.bSocketColsed)
						DialogHelper.getToast(GameDownActivity.this, "服务器已断开,请稍后登录").show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			
		}
	};
	/**安装应用完毕后执行广播接收 */
	private BroadcastReceiver mApkSetupBroadcastReceiver=new BroadcastReceiver() {   
		
		@Override   
		public void onReceive(Context context, Intent intent) {
			try{
			 String action = intent.getAction();   
			 // The package name is the data URI's scheme-specific part, so "package:com.x" yields
			 // "com.x". If loading failed, cGameEntity is null and the resulting exception is
			 // caught below.
			 if(action.equals(Intent.ACTION_PACKAGE_ADDED)&&cGameEntity.getExec().equals(intent.getData().getSchemeSpecificPart()))
			 {   

			  Intent intentC=new Intent();
			  intentC.setAction(Property.ACTION_SETUP);
			  intentC.putExtra("packagename", cGameEntity.getExec());
			  intentC.putExtra("ver", cGameEntity.getVersion());
			  intentC.putExtra("vercode", cGameEntity.getVersionCode());
			  // The rebroadcast carries the package name and version data, and is picked up by
			  // mBroadcastReceiver in this same activity.
			  GameDownActivity.this.sendBroadcast(intentC);

			 }   
			 else if(action.equals(Intent.ACTION_PACKAGE_REMOVED))
			 {

			  System.out.println("卸载成功");
			 }
			 else if(action.equals(Intent.ACTION_PACKAGE_REPLACED))
			 {
			  System.out.println("替换成功");
			 }
			 else
			  System.out.println("其他操作");
			  
			 
			}catch(Exception e)
			{
				e.printStackTrace();
				System.out.println("接收系统安装等广播时操作出现异常");
			}
		 } 

		};
		
	//处理下载完成广播及安装完毕后更新本地游戏的状态信息
	String filepath="";
		/**
		 * filepath is kept in a field so the dialog callback can read it when the user confirms
		 * later.
		 */
		private BroadcastReceiver mBroadcastReceiver=new BroadcastReceiver(){

			@Override
			public void onReceive(Context context, Intent intent) {
				String action=intent.getAction();
				if(action.equals(Property.ACTION_FILEDOWN_COMPLETE))
				{
					filepath=intent.getStringExtra("filepath");
					
					AlertDialog alertDialog = DialogHelper.getAlertDialogM(context,
							R.string.system_prompt, R.string.check_setup, new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog, int which) {
									if (which == DialogInterface.BUTTON_POSITIVE)// Button_Postive=确定
									{
										Intent intentP = new Intent(
												Intent.ACTION_VIEW);
										// Opens the package installer on the downloaded file; a
										// finished install then arrives as ACTION_PACKAGE_ADDED at
										// mApkSetupBroadcastReceiver.
										intentP.setDataAndType(Uri.fromFile(new File(
												filepath)),
												"application/vnd.android.package-archive");
										startActivity(intentP);

									} else// 点击取消按钮
									 {
										
										System.out.println("下载完成后按下取消键");
									}
								}
							});
					alertDialog.show();
					
					
					
				}
				
				// This is a separate if, not else-if, but each intent has only one action, so at
				// most one branch runs per broadcast.
				if(action.equals(Property.ACTION_SETUP))
				{
					ibtn_download.setBackgroundResource(R.drawable.btn_game_start_selector);
					isHaveGame=true;
				}
				
				
			}
			
		};
		
		

		/**
		 * Refreshes the top bar's unread count from LoadActivity.noDealMsgNum; it is registered
		 * and unregistered through MainTop, not directly.
		 */
		private BroadcastReceiver msgBroadcastReceiver=new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action=intent.getAction();
				if(action.equals(Property.ACTION_MSGREFRESH))
					MainTop.setMsgNum(GameDownActivity.this, LoadActivity.noDealMsgNum);
			}
		};


	    
	    /**点击对话框事件 */
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// softurl was set by checkUpdateData just before this dialog was shown, so the service
			// gets the latest platform download address.
			if (which == DialogInterface.BUTTON_POSITIVE)// Button_Postive=确定
			 {
				 Intent  updateIntent = new Intent(GameDownActivity.this,FileDownloadService.class);  
	             updateIntent.putExtra("titleId", "咕噜" );  
	             updateIntent.putExtra("url", softurl );  
	             startService(updateIntent);
			 }
			
		}
		
		/**
		 * Unlike GetGameData, this request goes through AsyncRequestDataHttp with the
		 * application's shared HttpClient, and the result arrives in onFinish(String).
		 */
		private void checkUpdateData() {
			String url = Property.URL_DOMAIN + Property.URL_PORT
					+ Property.URL_USER + "game!getPlatform.action?";
			loadData(mMyApplication.getHttpClient(), url,
					new AsyncRequestDataHttp.FinishCallback() {

						@Override
						public void onFinish(String strRead, String strSend) {

						}

						@Override
						public void onFinish(String strRead) {
							MediaCenter temp = parseUpdateData(strRead);
							// A null result covers both network failure and a malformed reply,
							// since parseUpdateData returns null for either.
							if (temp == null) {// 网络不通畅
								Toast.makeText(GameDownActivity.this, "网络连接超时",
										Toast.LENGTH_SHORT).show();
							} else {
								String oldVerName = getAppVersionName(GameDownActivity.this);
								if(!oldVerName.equals(""))
								{
								 String newVer=temp.getVersion() + "";
								 // The comparison is exact string equality, so any difference,
								 // older or newer, opens the update dialog. Local "1.2" against
								 // server "1.3" prompts; "1.2" against "1.2" shows the up-to-date
								 // toast.
								 if(newVer.equals(oldVerName))
									 Toast.makeText(GameDownActivity.this, "目前已经是最新版本", Toast.LENGTH_SHORT).show();
								 else
                                    {
									 softurl=temp.getUrl();
									 AlertDialog alertDialog = DialogHelper.getAlertDialogM(GameDownActivity.this,
												R.string.system_prompt,R.string.txt_update,  GameDownActivity.this);
										alertDialog.show();
									}
								}
								else
									System.out.println("空值");

								
							}

						}
					});
		}
		
		/**
		 * Expects an object with a "media" member; any parse error is swallowed and gives null.
		 */
		private MediaCenter parseUpdateData(String strJson) {

			JSONObject jsonData;
			MediaCenter center = null;
			try {
				jsonData = new JSONObject(strJson).getJSONObject("media");
				center = MediaCenterParse.parse(jsonData.toString());
			} catch (Exception e) {
				
			}
			return center;
		}


		/**获取版本号
		 * @param context 
		 * @return
		 */
		public String getAppVersionName(Context context) {
		        // Returns "" when versionName is null or empty, or when the package lookup throws;
		        // checkUpdateData skips the comparison for "".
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
		
		/**
		 * A thin wrapper that passes the client, URL and callback straight to the shared
		 * AsyncRequestDataHttp instance.
		 */
		private void loadData(HttpClient httpClient, String url,
				AsyncRequestDataHttp.FinishCallback doneCallback) {

			mAsyncRequestDataHttp.doWork(httpClient, url, doneCallback);
			
		}
}
