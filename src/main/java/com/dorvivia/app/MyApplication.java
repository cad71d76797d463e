/*
 * Holds process-wide state as the app's Application object: the HTTP client and cookies for the
 * server session, the logged-in user and message models with a per-user MessageDBM, coordinates, a
 * soft-reference image cache that adapters hand to AsyncImageLoader, a game package cache and
 * id-to-string lookup maps. onCreate stores the instance in the static baiduApp, then starts the
 * Baidu map manager and search module, whose static listener classes reach back through that
 * field. finishAll and reload end a session by closing the chat socket held by LoadActivity and
 * restarting at HomeActivity or LoadActivity respectively.
 */
package com.dorvivia.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.util.Log;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKGeneralListener;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKSuggestionResult;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.dorvivia.main.HomeActivity;
import com.dorvivia.main.LoadActivity;
import com.dorvivia.model.MessageModel;
import com.dorvivia.model.PackageEntity;
import com.dorvivia.model.Province;
import com.dorvivia.model.UserEntity;
import com.dorvivia.model.UserModel;
import com.dorvivia.sqlite.MessageDBM;
import com.dorvivia.util.HttpHelper;
import com.dorvivia.util.Property;
import com.dorvivia.util.UserDataHelper;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.client.HttpClient;
import org.apache.http.cookie.Cookie;

public class MyApplication extends Application {
	/**
	 * Set in onCreate; the static listener classes read it to get a Context and to clear
	 * m_bKeyRight, so they depend on onCreate having run first.
	 */
	static MyApplication baiduApp;
	/**
	 * Static so the search listener can write it through setAddrName without an instance;
	 * getAddrName reads the same shared value.
	 */
	public static String addrName = "";

	/** 保持jm，yyzy会话用到的联网类 */
	private HttpClient mHttpClient = null;

	/** 保持yyzy会话的Cookie对象 */
	private Cookie mSessionCookie = null;

	/** 保持yyzy会话用到的Cookies，其中mSessionCookie是动态的并会更新成最新的 */
	private List<Cookie> mCookies = new ArrayList<Cookie>();

	private UserModel mUserModel;
	private UserEntity mUserEntity;
	private MessageModel mMessageModel;
	private Location mLocation;
	/**
	 * Replaced by setUserModel at each login and null until then.
	 */
	private MessageDBM mMessageDBM = null;

	// 地理位置
	private double latitude; // 经纬度坐标
	private double longitude;
	private double latitude2; // 目的地经纬度坐标
	private double longitude2;

	public boolean isPlaySound; // 是否播放声音
	public BMapManager mBMapMan = null;
	public MKSearch mMKSearch;// 搜索模块
	public String mStrKey = "YOUR_BAIDU_MAP_KEY";// 百度地图注册认证key
	/**
	 * Starts true and, within this class, is set false only by MyGeneralListener when the
	 * permission check reports code 300.
	 */
	public boolean m_bKeyRight = true;

	public Boolean isPushWindow = false;// 弹出窗口标识
	public int MSGDBM_ID = 0;

	/**
	 * 图片数据缓存
	 */
	private Map<String, SoftReference<Drawable>> mImageCachePool = new ConcurrentHashMap<String, SoftReference<Drawable>>();

	/** 游戏包数据缓存 */
	private List<PackageEntity> mPackageInfo = new ArrayList<PackageEntity>();

	/**
	 * Id-to-URL prefix table filled through addAdressPrefix.
	 */
	private Map<Integer, String> mMapAdressPrefix = new HashMap<Integer, String>();

	private Map<Integer, String> mMapConstellation = new HashMap<Integer, String>();
	private List<Province> mProvinces = new ArrayList<Province>();
	private Typeface mTypeface;

	/**
	 * @Title: finishAll
	 * @Description: 程序退出
	 * @param：@param context
	 * @return void
	 * @throws
	 */
	public void finishAll(Context context) {
		// 清空缓存数据
		for (Map.Entry<String, SoftReference<Drawable>> e : mImageCachePool
				.entrySet()) {
			// Each soft reference is cleared before the map is emptied, so any caller still
			// holding one of these SoftReference objects gets null from get() instead of keeping
			// the drawable alive.
			e.getValue().clear();
		}
		mImageCachePool.clear();

		mSessionCookie = null;
		mCookies.clear();

		// The chat client lives in a static field of LoadActivity; closing it here ends the chat
		// connection before the session data is dropped.
		if (LoadActivity.socketClientChat != null) {// 退出聊天客户端
			LoadActivity.socketClientChat.close();
		}
		mUserModel = null;
		mPackageInfo.clear();

		Intent intent = new Intent();
		intent.setClass(context, HomeActivity.class);
		// 把其他Activity清理掉
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// FLAG_ACTIVITY_CLEAR_TOP finishes the activities stacked above an existing HomeActivity,
		// and the SYSTEM_EXIT extra set to true travels to the HomeActivity that receives the
		// intent.
		intent.putExtra(Property.SYSTEM_EXIT, true);
		context.startActivity(intent);
	}

	/**
	 * @Title: reload
	 * @Description: 程序重启
	 * @param：@param context
	 * @return void
	 * @throws
	 */
	public void reload(Context context) {
		if (LoadActivity.socketClientChat != null) {
			LoadActivity.socketClientChat.close();
		}
		// Unlike finishAll, reload also nulls the static field, so it no longer points at the
		// closed client.
		LoadActivity.socketClientChat = null;
		System.gc();
		// Stored user data is cleared through UserDataHelper before LoadActivity is started, so
		// the restart begins from the load screen with that data gone.
		UserDataHelper.clearUserData(context);
		Intent intent = new Intent();
		intent.setClass(context, LoadActivity.class);
		// 把其他Activity清理掉
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra(Property.SYSTEM_EXIT, true);
		context.startActivity(intent);
	}

	/**
	 * @Title: getHttpClient
	 * @Description: 返回保持jm，yyzy会话用到的联网类
	 * @param：@return
	 * @return HttpClient
	 * @throws
	 */
	public HttpClient getHttpClient() {
		return mHttpClient;
	}

	/**
	 * @Title: openHttpClient
	 * @Description: 创建jm，yyzy会话用到的联网类
	 * @param：
	 * @return void
	 * @throws
	 */
	public void openHttpClient() {
		// Overwrites mHttpClient; getHttpClient returns null until this has run and again after
		// shutdownHttpClient.
		mHttpClient = HttpHelper.GetHttpClient();
	}

	/**
	 * @Title: shutdownHttpClient
	 * @Description: 关闭jm，yyzy会话用到的联网类
	 * @param：
	 * @return void
	 * @throws
	 */
	public void shutdownHttpClient() {
		HttpHelper.Shutdown(mHttpClient);
		mHttpClient = null;
	}

	/**
	 * 设置是否播放声音提示
	 * 
	 * @param isPlaySound
	 */
	public void setPlaySound(boolean isPlaySound) {
		this.isPlaySound = isPlaySound;
	}

	/**
	 * 获取是否播放声音状态
	 * 
	 * @return
	 */
	public boolean getPlaySound() {
		return this.isPlaySound;
	}

	/**
	 * @Title: getSessionCookie
	 * @Description: 返回保持yyzy会话的Cookie对象
	 * @param：@return
	 * @return Cookie
	 * @throws
	 */
	public Cookie getSessionCookie() {
		return mSessionCookie;
	}

	/**
	 * @Title: setSessionCookie
	 * @Description: 设置保持yyzy会话的Cookie对象
	 * @param：@param cookie
	 * @return void
	 * @throws
	 */
	public void setSessionCookie(Cookie cookie) {
		mSessionCookie = cookie;
	}

	/**
	 * @Title: getCookies
	 * @Description: 返回保持yyzy会话用到的Cookies，其中mSessionCookie是动态的并会更新成最新的
	 * @param：@return
	 * @return List<Cookie>
	 * @throws
	 */
	public List<Cookie> getCookies() {
		return mCookies;
	}

	/**
	 * @Title: setCookies
	 * @Description: 设置保持yyzy会话用到的Cookies
	 * @param：@param cookies
	 * @return void
	 * @throws
	 */
	public void setCookies(List<Cookie> cookies) {
		// Stores the caller's list itself, so later addCookie, clearCookies and finishAll act on
		// that same list object.
		mCookies = cookies;
	}

	/**
	 * @Title: clearCookies
	 * @Description: 清空mCookies中的cookies
	 * @param：@param
	 * @return void
	 * @throws
	 */
	public void clearCookies() {
		mCookies.clear();
	}

	/**
	 * @Title: addCookie
	 * @Description: mCookies中添加一个cookie
	 * @param：@param cookie
	 * @return void
	 * @throws
	 */
	public void addCookie(Cookie cookie) {
		mCookies.add(cookie);
	}

	public String getAddrName() {
		return addrName;
	}

	public static void setAddrName(String name) {
		addrName = name;
	}

	public Location getLocation() {
		return mLocation;
	}

	public void setLocation(Location mLocation) {
		this.mLocation = mLocation;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude2() {
		return latitude2;
	}

	public void setLatitude2(double latitude2) {
		this.latitude2 = latitude2;
	}

	public double getLongitude2() {
		return longitude2;
	}

	public void setLongitude2(double longitude2) {
		this.longitude2 = longitude2;
	}

	public void setUserModel(UserModel userModel) {
		this.mUserModel = userModel;
		// Opening the MessageDBM here, keyed by the user's id, ties the chat store to login; a
		// null userModel throws NullPointerException at getUserId after mUserModel has already
		// been set to null.
		this.mMessageDBM = new MessageDBM(this, userModel.getUserId()); // 登录即打开，登记聊天连接后的离线消息要存入
	}

	public UserModel getUserModel() {
		return mUserModel;
	}

	public void setUserEntity(UserEntity userEntity) {
		this.mUserEntity = userEntity;
	}

	public UserEntity getUserEntity() {
		return mUserEntity;
	}

	public Boolean getIsPushWindow() {
		return isPushWindow;
	}

	public void setIsPushWindow(Boolean isPushWindow) {
		this.isPushWindow = isPushWindow;
	}

	public void setMessageModel(MessageModel messageModel) {
		this.mMessageModel = messageModel;
	}

	public MessageModel getMessageModel() {
		return this.mMessageModel;
	}

	public int getMSGDBM_ID() {
		return MSGDBM_ID;
	}

	public void setMSGDBM_ID(int mSGDBM_ID) {
		MSGDBM_ID = mSGDBM_ID;
	}

	/** 返回图片数据缓存 */
	public Map<String, SoftReference<Drawable>> getImageCachePool() {
		return mImageCachePool;
	}

	/** 添加一个图片到缓存 */
	public void addImageCache(String imgUrl, SoftReference<Drawable> picSrc) {
		// put replaces any entry already stored under the same key.
		mImageCachePool.put(imgUrl, picSrc);
	}

	/**
	 * 删除缓存中的图片
	 * 
	 * @param imgUrl
	 */
	public void deletePic(String imgUrl) {
		mImageCachePool.remove(imgUrl);
	}

	/** 清空图片缓存 */
	public void clearImageCache() {
		mImageCachePool.clear();
	}

	public void traverseImageCache() {
		for (Map.Entry<String, SoftReference<Drawable>> e : mImageCachePool
				.entrySet()) {
			System.out.println("url:" + e.getKey());
			// Prints null for entries whose drawable the garbage collector has already reclaimed.
			System.out.println("Cache:" + e.getValue().get());
		}
	}

	/** 返回游戏包数据缓存 */
	public List<PackageEntity> getPackageInfo() {
		return mPackageInfo;
	}

	/** 添加一列PackageInfo到缓存 */
	public void addPackageInfo(List<PackageEntity> piList) {
		// addAll keeps duplicates, so the same package can appear more than once.
		mPackageInfo.addAll(piList);
	}

	/** 添加一个PackageInfo到缓存 */
	public void addPackageInfo(PackageEntity packageInfo) {
		mPackageInfo.add(packageInfo);
	}

	/** 删除缓存中PackageInfo */
	public void deletePackageInfo(PackageEntity packageInfo) {
		// Removes only the first element equal to the argument.
		mPackageInfo.remove(packageInfo);
	}

	/** 清空PackageInfo缓存 */
	public void clearPackageInfo() {
		mPackageInfo.clear();
	}

	/** 设置用户聊天记录缓存数据库 */
	public void setMessageDBM(MessageDBM messageDBM) {
		this.mMessageDBM = messageDBM;
	}

	/** 获取用户聊天记录缓存数据库 */
	public MessageDBM getMessageDBM() {
		return this.mMessageDBM;
	}

	public Map<Integer, String> getMapAdressPrefix() {
		return mMapAdressPrefix;
	}

	/**
	 * 根据ID获取对应的链接
	 * 
	 * @param ind
	 * @return
	 */
	public String getAdressPrefix(Integer ind) {
		// Checks containsKey first so an unknown id yields "" instead of null, e.g. with only id 1
		// stored, getAdressPrefix(2) returns "".
		if (mMapAdressPrefix.containsKey(ind)) {
			return mMapAdressPrefix.get(ind);
		}
		return "";
	}

	public void addAdressPrefix(Integer ind, String url) {
		mMapAdressPrefix.put(ind, url);
	}

	public Map<Integer, String> getMapConstellation() {
		return mMapConstellation;
	}

	public String getConstellation(Integer ind) {
		// Unlike getAdressPrefix, returns null for an id with no entry.
		return mMapConstellation.get(ind);
	}

	public void addConstellation(Integer ind, String url) {
		mMapConstellation.put(ind, url);
	}

	public void setProvinces(List<Province> provinces) {
		mProvinces = provinces;
	}

	public List<Province> getProvinces() {
		return mProvinces;
	}

	public Typeface getTypeface() {
		return mTypeface;
	}

	public void setTypeface(Typeface mTypeface) {
		this.mTypeface = mTypeface;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		baiduApp = this;
		setTypeface(Typeface.createFromAsset(getAssets(), "fonts/ARIAL.ttf"));// 设置自定义字体
		// 初始化百度地图
		mBMapMan = new BMapManager(this);
		// The manager must be initialized with the key before MKSearch.init receives it, which is
		// why the search module is created only after this call.
		mBMapMan.init(this.mStrKey, new MyGeneralListener());
		mBMapMan.getLocationManager().setNotifyInternal(10, 5);
		// 初始化搜索模块，注册搜索事件监听
		mMKSearch = new MKSearch();
		mMKSearch.init(mBMapMan, new MySearchListener());
	}

	/**
	 * 常用事件监听，用来处理通常的网络错误，授权验证错误等
	 */
	public static class MyGeneralListener implements MKGeneralListener {

		@Override
		public void onGetNetworkState(int iError) {
			// Every network-state callback, whatever its error code, logs it and shows a long
			// toast through the static application instance.
			Log.d("MyGeneralListener", "onGetNetworkState error is " + iError);
			Toast.makeText(MyApplication.baiduApp.getApplicationContext(),
					"您的网络出错啦！",

					Toast.LENGTH_LONG).show();
		}

		@Override
		public void onGetPermissionState(int iError) {
			Log.d("MyGeneralListener", "onGetPermissionState error is "
					+ iError);
			// Only code 300 is treated as an authorization-key failure; other permission codes are
			// just logged.
			if (iError == 300) {
				// 授权Key错误：
				Toast.makeText(MyApplication.baiduApp.getApplicationContext(),
						"请在BMapApiDemoApp.java文件输入正确的授权Key！",
						Toast.LENGTH_LONG).show();
				MyApplication.baiduApp.m_bKeyRight = false;
			}
		}
	}

	/**
	 * 内容提要 百度地图搜索监听器
	 */
	public static class MySearchListener implements MKSearchListener {
		@Override
		public void onGetAddrResult(MKAddrInfo res, int error) {
			// A null result leaves the previous addrName in place; otherwise the address string
			// becomes the shared addrName.
			if (res == null) {
				return;
			}
			StringBuffer sb = new StringBuffer();
			sb.append(res.strAddr);
			MyApplication.setAddrName(sb.toString());
		}

		/**
		 * 获取POI搜索结果，包括searchInCity，searchNearby，searchInBound返回的搜索结果
		 * 
		 * @param res
		 * @param type
		 * @param error
		 */
		@Override
		public void onGetPoiResult(MKPoiResult res, int type, int error) {
		}

		/**
		 * 获取驾乘路线搜索结果
		 * 
		 * @param res
		 * @param error
		 */
		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error) {
		}

		/**
		 * 获取换乘路线搜索结果
		 * 
		 * @param result
		 * @param error
		 */
		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult result, int error) {
		}

		/**
		 * 获取步行路线搜索结果
		 * 
		 * @param res
		 * @param error
		 */
		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult res, int error) {
		}

		/**
		 * 获取公交车搜索结果
		 * 
		 * @param result
		 * @param error
		 */
		@Override
		public void onGetBusDetailResult(MKBusLineResult result, int error) {

		}

		/**
		 * 获取联想词
		 * 
		 * @param result
		 * @param error
		 */
		@Override
		public void onGetSuggestionResult(MKSuggestionResult result, int error) {
		}
	}

	/**
	 * 内容提要 建立目录并返回其中的文件
	 */
	public static File getFilePath(String subFilePath, String filename) {
		// The two strings are joined without a separator, so subFilePath must end with one, e.g.
		// "/sdcard/app/" and "a.png" give /sdcard/app/a.png; the directory is made first, but the
		// returned File itself is not created.
		File file = null;
		makeRootDirectory(subFilePath);
		try {
			file = new File(subFilePath + filename);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return file;
	}

	/**
	 * Creates the directory with any missing parents. Any failure is ignored silently.
	 */
	public static void makeRootDirectory(String filePath) {
		try {
			File file = new File(filePath);
			if (!file.exists()) {
				file.mkdirs();
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onTerminate() {
		// 程序终止的时候执行
		if (mBMapMan != null) {
			// Android calls onTerminate only in emulated process environments, not on production
			// devices, so this release of the map manager is not a dependable shutdown step.
			mBMapMan.destroy();
			mBMapMan = null;
		}
		super.onTerminate();
	}
}
