/*
 * Runs the home screen. It fills a user card, a constellation panel and a "新游速递" panel, and may
 * show a one-time activity popup. Each panel starts with a loading placeholder, requests JSON
 * through AsyncRequestDataHttp, parses it, and then swaps in a built view or an error view with a
 * retry link. Location is seeded from the last known network or GPS fix and then kept current by a
 * Baidu map listener. Those updates and the bound MapPositionService are started in onResume and
 * undone in onPause. Broadcast receivers refresh the user card and the message badge, and the
 * options menu runs a version check that can start a download service.
 */
package com.dorvivia.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKSearch;
import com.dorvivia.adapter.AdapterStyleThree;
import com.dorvivia.app.MyApplication;
import com.dorvivia.constellation.ConstellationActivity;
import com.dorvivia.hudong.HuDongActivity;
import com.dorvivia.model.AdvertisEntity;
import com.dorvivia.model.AdvertisementEntity;
import com.dorvivia.model.ConstellationEntity;
import com.dorvivia.model.ConstellationEntityParse;
import com.dorvivia.model.MediaCenter;
import com.dorvivia.model.MediaCenterParse;
import com.dorvivia.model.NoticeEntity;
import com.dorvivia.model.UserEntity;
import com.dorvivia.model.UserEntityParse;
import com.dorvivia.service.FileDownloadService;
import com.dorvivia.service.IMapPosition;
import com.dorvivia.service.MapPositionService;
import com.dorvivia.util.AsyncImageLoader;
import com.dorvivia.util.AsyncRequestDataHttp;
import com.dorvivia.util.DateTimeHelper;
import com.dorvivia.util.DialogHelper;
import com.dorvivia.util.GraphicsHelper;
import com.dorvivia.util.Property;
import com.dorvivia.util.UserDataHelper;
import com.dorvivia.util.ViewLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.client.HttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements DialogInterface.OnClickListener so the update prompt built in checkUpdateData can
 * pass its button presses back to onClick on this activity.
 */
public class MainActivity2 extends Activity implements
		DialogInterface.OnClickListener {

	/**
	 * Assigned first in iniMain. It holds the state shared with other screens: map manager, search
	 * object, user entity, typeface, location and the push-window flag.
	 */
	private MyApplication mMyApplication;

	/**
	 * One request helper, used by every loadData call this screen makes.
	 */
	private AsyncRequestDataHttp mAsyncRequestDataHttp;

	private RelativeLayout userInfo;
	private FrameLayout pdGg;
	private LinearLayout pdConstellation, pdJifen;

	private AdapterStyleThree mAdapterStyleThree;

	private AsyncImageLoader asyncImageLoader;

	private Map<String, String> mMap;

	/**
	 * Screen width in pixels, read in iniMain. loadGGPic uses it to pick the ldpi, mdpi or hdpi ad
	 * image.
	 */
	private int ScreenWidth;

	// 定位用的LocationManager
	private LocationManager mLocationManager;

	// 定位信息
	Location mLocation;
	/**
	 * Always set to "network" in iniMain. GPS is asked only when this provider gives no last known
	 * fix.
	 */
	private String mBestProvider;

	// 位置监听
	LocationListener mLocationListener = null;

	// 位置服务
	private MapPositionService mMapPositionService;

	/**
	 * 2 * 60 * 1000 = 120000 milliseconds, paired with a minimum distance of 0.
	 */
	private static final long MINTIME = 2 * 60 * 1000;
	private static final float MINDISTANCE = 0;

	/**
	 * Parallel arrays of twelve entries each. Index i of the names matches index i of the head
	 * drawables. GetConstellationHeadByLocalHost finds a name by exact string equality and returns
	 * the drawable at the same index.
	 */
	private String[] constellationNameArray = { "白羊座", "金牛座", "双子座", "巨蟹座",
			"狮子座", "处女座", "天秤座", "天蝎座", "射手座", "魔蝎座", "水瓶座", "双鱼座" };
	private int[] constellationHeadArray = { R.drawable.constellation_v2_1,
			R.drawable.constellation_v2_2, R.drawable.constellation_v2_3,
			R.drawable.constellation_v2_4, R.drawable.constellation_v2_5,
			R.drawable.constellation_v2_6, R.drawable.constellation_v2_7,
			R.drawable.constellation_v2_8, R.drawable.constellation_v2_9,
			R.drawable.constellation_v2_10, R.drawable.constellation_v2_11,
			R.drawable.constellation_v2_12 };

	/**
	 * The layout must be set before MainBottom2, MainTop and iniMain look up views in it. Both
	 * receivers registered here are unregistered in onDestroy.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.view1);

		MainBottom2.IniMainBottom(this, 0);
		MainTop.IniMainTop(this, LoadActivity.noDealMsgNum);
		MainTop.registerReceiver(this, msgBroadcastReceiver);

		// These three actions are the only ones mBroadcastReceiver handles, and only for the
		// current user's id.
		IntentFilter filterD = new IntentFilter();
		filterD.addAction(Property.ACTION_USER_UPDATE);
		filterD.addAction(Property.ACTION_USER_HEAD_UPDATE);
		filterD.addAction(Property.ACTION_SOCKET_UPDATE);
		registerReceiver(mBroadcastReceiver, filterD);

		// Runs last because it finds views in view1 and starts every network load for the screen.
		iniMain();
	}

	/**
	 * mLocationListener is created in iniMain during onCreate, so it already exists here. The
	 * service bind and the location update request are each undone in onPause, so repeated pause
	 * and resume cycles never stack them.
	 */
	@Override
	protected void onResume() {
		System.out.println("Main onResume");
		MainBottom2.checked(this, 0);

		// here we bind the position service
		Intent intents = new Intent(this, MapPositionService.class);
		bindService(intents, mServiceConnection,
				Context.BIND_AUTO_CREATE);

		mMyApplication.mBMapMan.getLocationManager().requestLocationUpdates(
				mLocationListener);
		mMyApplication.mBMapMan.start();
		
		// Walks friModel and, for each entry, clears the open flag of that entry's user id
		// whenever LoadActivity reports heId as open.
		if (HuDongActivity.friModel != null) {
			for (int i = 0; i < HuDongActivity.friModel.size(); i++) {
				if (LoadActivity.isOpen(HuDongActivity.heId)) {
					LoadActivity.setIsOpenFalse(HuDongActivity.friModel.get(i)
							.getUserId());
				}
			}
		}
		super.onResume();
	}

	/**
	 * Reverses onResume: it stops location updates and the map manager, then unbinds the position
	 * service.
	 */
	@Override
	protected void onPause() {
		// here we unbind the service
		mMyApplication.mBMapMan.getLocationManager().removeUpdates(
				mLocationListener);
		mMyApplication.mBMapMan.stop();
		
		unbindService(mServiceConnection);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mBroadcastReceiver);
		MainTop.unregisterReceiver(this, msgBroadcastReceiver);
		super.onDestroy();
	}

	/**
	 * Builds the screen. It reads user data and screen metrics, seeds a location fix, makes sure
	 * the map manager exists, wires the panels and then starts the loads. Every later method
	 * depends on mMyApplication and the views looked up here.
	 */
	private void iniMain() {
		mMyApplication = (MyApplication) getApplication();
		mAsyncRequestDataHttp = new AsyncRequestDataHttp();

		asyncImageLoader = new AsyncImageLoader(
				((MyApplication) getApplicationContext()).getImageCachePool());

		mMap = UserDataHelper.readUserData(this);

		// Only widthPixels is kept in a field. The height, density and dpi read here stay local.
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		ScreenWidth = metric.widthPixels;
		int ScreenHeight = metric.heightPixels;
		float rate = metric.density;
		int dpi = metric.densityDpi;

		// 获取LocationManager对象
		mLocationManager = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);
		mBestProvider = "network";
		mMyApplication.setPlaySound(true);
		// Calls getLastKnownLocation on the network provider up to four times in a row with no
		// wait between calls. The loop ends early as soon as a fix comes back.
		int tempNum = 0;
		while (mLocation == null) {
			// 第一次定位用getLastKnownLocation，以后定位用requestLocationUpdates，不计时间和距离
			mLocation = mLocationManager.getLastKnownLocation(mBestProvider);
			tempNum++;
			if (tempNum >= 4) {
				break;
			}
		}

		// Falls back to "gps" only if the network tries all returned null. mLocation can still be
		// null after this, and onServiceConnected checks for that.
		if (mLocation == null) {
			tempNum = 0;
			while (mLocation == null) {
				// 第一次定位用getLastKnownLocation，以后定位用requestLocationUpdates，不计时间和距离
				mLocation = mLocationManager.getLastKnownLocation("gps");
				tempNum++;
				if (tempNum >= 4) {
					break;
				}
			}
		}

		// The map manager is created once and stored on the application. onServiceConnected makes
		// the same null check, so whichever runs first creates it.
		if (mMyApplication.mBMapMan == null) {
			mMyApplication.mBMapMan = new BMapManager(getApplication());
			mMyApplication.mBMapMan.init(mMyApplication.mStrKey,
					new MyApplication.MyGeneralListener());
		}
		mMyApplication.mBMapMan.start();

		// Copies each non-null fix into mLocation and into the application's location, latitude
		// and longitude. Null fixes are ignored.
		mLocationListener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				if (location != null) {
					mLocation = location;
					mMyApplication.setLocation(mLocation);
					mMyApplication.setLatitude(mLocation.getLatitude());
					mMyApplication.setLongitude(mLocation.getLongitude());
					System.out.println(mMyApplication.getLatitude() + " 地址信息  "
							+ mMyApplication.getLongitude());
				}
			}
		};

		// 活动广告
		pdGg = (FrameLayout) findViewById(R.id.gglan);
		Gallery aGallery = (Gallery) pdGg.findViewById(R.id.gallery);
		mAdapterStyleThree = new AdapterStyleThree(this);
		aGallery.setAdapter(mAdapterStyleThree);
		aGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
			}
		});
		// When a gallery item is selected, its introduction fills txt. In the imgs indicator row,
		// the child at the same index gets game_btn_13_2 and every other child gets game_btn_13_1.
		// For example, selecting position 2 in a row of four highlights the third button.
		aGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				TextView aTextView = (TextView) pdGg.findViewById(R.id.txt);
				aTextView.setText(((AdvertisementEntity) mAdapterStyleThree
						.getDataSet().get(arg2)).getIntroduction());

				LinearLayout aLinearLayout = (LinearLayout) pdGg
						.findViewById(R.id.imgs);
				int childCount = aLinearLayout.getChildCount();
				for (int i = 0; i < childCount; i++) {
					ImageButton imageButton = (ImageButton) aLinearLayout
							.getChildAt(i);
					if (i == arg2) {
						imageButton.setImageResource(R.drawable.game_btn_13_2);
					} else {
						imageButton.setImageResource(R.drawable.game_btn_13_1);
					}
				}

			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		// The gallery panel is hidden right after setup. Its adapter and listeners stay attached.
		pdGg.setVisibility(View.GONE);

		// 用户信息
		userInfo = (RelativeLayout) findViewById(R.id.user_info);
		((TextView) userInfo.findViewById(R.id.txt1))
				.setTypeface(mMyApplication.getTypeface());
		((TextView) userInfo.findViewById(R.id.txt2))
				.setTypeface(mMyApplication.getTypeface());
		((TextView) userInfo.findViewById(R.id.txt3))
				.setTypeface(mMyApplication.getTypeface());

		// 星座
		pdConstellation = (LinearLayout) findViewById(R.id.pd_constellation);
		RelativeLayout aRelativeLayout = (RelativeLayout) pdConstellation
				.findViewById(R.id.title);
		TextView aTextView = (TextView) aRelativeLayout.findViewById(R.id.txt);
		aTextView.setTypeface(mMyApplication.getTypeface());
		aTextView.setText("星座对对碰");
		LinearLayout aLinearLayout = (LinearLayout) pdConstellation
				.findViewById(R.id.content);
		// The loading placeholder stays in the constellation content until loadConstellationData's
		// callback replaces it with the card or an error view.
		addLoadView(aLinearLayout);

		// 积分
		pdJifen = (LinearLayout) findViewById(R.id.pd_jifen);
		RelativeLayout aRelativeLayout3 = (RelativeLayout) pdJifen
				.findViewById(R.id.title);
		TextView aTextView3 = (TextView) aRelativeLayout3
				.findViewById(R.id.txt);
		aTextView3.setTypeface(mMyApplication.getTypeface());
		aTextView3.setText("新游速递");
		LinearLayout aLinearLayout3 = (LinearLayout) pdJifen
				.findViewById(R.id.content);
		// The same placeholder is replaced when loadGgData receives a non-empty ad list.
		addLoadView(aLinearLayout3);

		// Once updateActGgData has shown the popup, getIsPushWindow returns true, so later runs of
		// iniMain skip loadActGgData.
		loadFriendsData();
		if (!mMyApplication.getIsPushWindow()) {
			loadActGgData();
		}
		loadGgData();
		loadUserData();
		loadConstellationData();
	}

	/**
	 * Inflates home_load_error, attaches the retry listener to its txt2 view and inserts it at
	 * index 0 of the container.
	 */
	private void addLoadError(ViewGroup convertView, View.OnClickListener l) {
		final View view = ViewLoader.getView(this, R.layout.home_load_error);
		View temp = view.findViewById(R.id.txt2);
		temp.setOnClickListener(l);
		ViewLoader.addView(convertView, view, 0, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Inserts the main_loading view at index 0 of the container, wrapped to its content size.
	 */
	private void addLoadView(ViewGroup convertView) {
		ViewLoader.addView(this, convertView, R.layout.main_loading, 0,
				new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Removes every child of the container, not only the placeholder. Anything already shown there
	 * is cleared before new content goes in.
	 */
	private void removeLoadView(ViewGroup convertView) {
		ViewLoader.removeChildViews(convertView);
	}

	/**
	 * Requests the first page (offset 0) of the current user's friends. It stores the parsed list
	 * in LoadActivity.mListUserData and draws nothing on this screen.
	 */
	private void loadFriendsData() {
		String url = Property.URL_DOMAIN + Property.URL_PORT + Property.URL_USER
				+ "friend!allfri.action?" + "userId="
				+ mMyApplication.getUserEntity().getUserId() + "&offset="
				+ 0;
		loadData(mMyApplication.getHttpClient(), url,
				new AsyncRequestDataHttp.FinishCallback() {
					public void onFinish(String strRead) {
						List<UserEntity> temp = parseHaoyouData(strRead);
						LoadActivity.mListUserData = temp;
					}

					public void onFinish(String strRead, String strSend) {
					}
				});
	}

	/**
	 * Reads the "list" array. On any parse failure it stores a new empty list in
	 * LoadActivity.mListUserData and returns that same list, so the caller never stores null.
	 */
	private List<UserEntity> parseHaoyouData(String strJson) {
		try {
			JSONObject jsonObject = new JSONObject(strJson);
			JSONArray listData = jsonObject.getJSONArray("list");
			return UserEntityParse.parseArray(listData.toString());
		} catch (Exception e) {
			LoadActivity.mListUserData = new ArrayList<UserEntity>();
			return LoadActivity.mListUserData;
		}
	}

	/**
	 * Requests the reading for the user's constellationId. A null parse result shows the error
	 * view, and anything else becomes the constellation card.
	 */
	private void loadConstellationData() {
		String url = Property.URL_DOMAIN + Property.URL_PORT + Property.URL_USER
				+ "matchingResult!personConstellation.action?constellationId="
				+ mMyApplication.getUserEntity().getConstellationId();
		loadData(mMyApplication.getHttpClient(), url,
				new AsyncRequestDataHttp.FinishCallback() {
					public void onFinish(String strRead) {
						ConstellationEntity temp = parseConstellationData(strRead);
						if (temp == null) {
							loadConstellationDataError();
						} else {
							updateConstellationData(temp);
						}
					}

					public void onFinish(String strRead, String strSend) {
					}
				});
	}

	/**
	 * Returns null on malformed JSON or a missing "constellation" object. loadConstellationData
	 * treats null as the error case.
	 */
	private ConstellationEntity parseConstellationData(String strJson) {
		try {
			JSONObject jsonObject = new JSONObject(strJson);
			JSONObject listData = jsonObject.getJSONObject("constellation");
			return ConstellationEntityParse.parse(listData.toString());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The retry link replaces the error view with the loading placeholder and then sends the
	 * constellation request again.
	 */
	private void loadConstellationDataError() {
		final LinearLayout content = (LinearLayout) pdConstellation
				.findViewById(R.id.content);
		removeLoadView(content);
		addLoadError(content, new View.OnClickListener() {
			public void onClick(View v) {
				removeLoadView(content);
				addLoadView(content);
				loadConstellationData();
			}
		});
	}

	/**
	 * Returns the head drawable whose name matches exactly, or -1 when nothing matches.
	 */
	public int GetConstellationHeadByLocalHost(String constellationName) {
		try {
			for (int i = 0; i < constellationNameArray.length; i++) {
				if (constellationNameArray[i].equals(constellationName)) {
					return constellationHeadArray[i];
				}
			}
			return -1;
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * Inflates viewstyle17 and fills it from the entity: the head image, then name, couple, work,
	 * love, money and health lines. The button opens ConstellationActivity. The card then replaces
	 * whatever the constellation content held.
	 */
	private void updateConstellationData(ConstellationEntity data) {
		LinearLayout child = (LinearLayout) ViewLoader.getView(this,
				R.layout.viewstyle17);

		ImageView img1 = (ImageView) child
				.findViewById(R.id.img_constellation_head);
		int headRoures = GetConstellationHeadByLocalHost(data.getName());
		// When the name has no match (-1), the head background is left as the layout sets it.
		if (headRoures != -1)
			img1.setBackgroundResource(headRoures);
		TextView txt1 = (TextView) child.findViewById(R.id.txt1);
		txt1.setTypeface(mMyApplication.getTypeface());
		txt1.setText(data.getName() + "");

		TextView txt2 = (TextView) child.findViewById(R.id.txt2);
		txt2.setTypeface(mMyApplication.getTypeface());

		// A null couple shows "无" instead of the text "null".
		if(data.getCouple()==null){
			txt2.setText("速配星座："+"无");}else{
				txt2.setText("速配星座:"+data.getCouple());
		}
				

		TextView txt3 = (TextView) child.findViewById(R.id.txt3);
		txt3.setTypeface(mMyApplication.getTypeface());
		txt3.setText("工作状况：" + data.getWork());

		TextView txt4 = (TextView) child.findViewById(R.id.txt4);
		txt4.setTypeface(mMyApplication.getTypeface());
		txt4.setText("爱情运势：" + data.getLove());

		TextView txt5 = (TextView) child.findViewById(R.id.txt5);
		txt5.setTypeface(mMyApplication.getTypeface());
		txt5.setText("理财投资：" + data.getMoney());

		TextView txt6 = (TextView) child.findViewById(R.id.txt6);
		txt6.setTypeface(mMyApplication.getTypeface());
		txt6.setText("健康指数：" + data.getHealth());

		Button btn = (Button) child.findViewById(R.id.btn);
		btn.setTypeface(mMyApplication.getTypeface());
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				Intent intent = new Intent(MainActivity2.this,
						ConstellationActivity.class);
				startActivity(intent);
			}
		});

		LinearLayout content = (LinearLayout) pdConstellation
				.findViewById(R.id.content);
		// Clears the loading placeholder first, then appends the card with fill-parent width and
		// 8-pixel margins on all sides.
		removeLoadView(content);

		LinearLayout.LayoutParams layoutParams = new android.widget.LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(8, 8, 8, 8);
		ViewLoader.addView(content, child, layoutParams);
	}

	/**
	 * Keeps at most the first four entries. Each image path is the ADRESS_GG prefix plus a density
	 * folder and the file name. A missing key or a bad date in any entry throws, and the whole
	 * result becomes null instead of a partial list.
	 */
	private List<AdvertisEntity> parseGgData(String strJson) {
		try {
			JSONObject jsonObject = new JSONObject(strJson);
			JSONArray listData = jsonObject.getJSONArray("list");
			List<AdvertisEntity> list = new ArrayList<AdvertisEntity>();
			for (int i = 0; i < listData.length() && i < 4; i++) {
				JSONObject tempJsonObject = listData.getJSONObject(i);
				AdvertisEntity advertisEntity = new AdvertisEntity();
				advertisEntity.setAdvertisId(tempJsonObject
						.getInt("advertisId"));
				advertisEntity.setTitle(tempJsonObject.getString("title"));
				advertisEntity.setLdpiImg(mMyApplication
						.getAdressPrefix(Property.ADRESS_GG)
						+ "ldpi/"
						+ tempJsonObject.getString("ldpiImg"));
				advertisEntity.setMdpiImg(mMyApplication
						.getAdressPrefix(Property.ADRESS_GG)
						+ "mdpi/"
						+ tempJsonObject.getString("mdpiImg"));
				advertisEntity.setHdpiImg(mMyApplication
						.getAdressPrefix(Property.ADRESS_GG)
						+ "hdpi/"
						+ tempJsonObject.getString("hdpiImg"));
				advertisEntity.setType(tempJsonObject.getInt("type"));

				// The 'T' between date and time is replaced with a space so the text fits the
				// "yyyy-MM-dd HH:mm:ss" pattern.
				String strCreateTime = tempJsonObject.getString("createTime");
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				advertisEntity.setCreateTime(formatter.parse(strCreateTime
						.replace("T", " ")));

				advertisEntity.setState(tempJsonObject.getInt("state"));
				advertisEntity.setUrl(tempJsonObject.getString("url"));

				list.add(advertisEntity);

			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Reads every entry, with no cap. img is stored as received, and updateActGgData adds the
	 * ADRESS_ACTGG prefix when showing it.
	 */
	private List<NoticeEntity> parseActGgData(String strJson) {
		try {
			JSONObject jsonObject = new JSONObject(strJson);
			JSONArray listData = jsonObject.getJSONArray("list");
			List<NoticeEntity> list = new ArrayList<NoticeEntity>();
			for (int i = 0; i < listData.length(); i++) {
				JSONObject tempJsonObject = listData.getJSONObject(i);
				NoticeEntity noticeEntity = new NoticeEntity();
				noticeEntity.setNoticeId(tempJsonObject.getInt("noticeId"));
				noticeEntity.setTitle(tempJsonObject.getString("title"));
				noticeEntity.setImg(tempJsonObject.getString("img"));
				noticeEntity.setType(tempJsonObject.getInt("type"));
				noticeEntity.setUrl(tempJsonObject.getString("url"));

				list.add(noticeEntity);

			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * A null parse result only logs "没有活动". An empty list passes on to updateActGgData, which then
	 * shows nothing.
	 */
	private void loadActGgData() {
		// 公告广告
		String url = Property.URL_DOMAIN + Property.URL_PORT + Property.URL_Activities;
		loadData(mMyApplication.getHttpClient(), url,
				new AsyncRequestDataHttp.FinishCallback() {
					public void onFinish(String strRead) {
						List<NoticeEntity> temp = parseActGgData(strRead);// 活动广告

						if (temp != null) {
							updateActGgData(temp);
						} else {
							System.out.println("没有活动");
						}

					}

					public void onFinish(String strRead, String strSend) {
					}
				});

	}

	/**
	 * Only a non-empty list reaches updateGgData2. A null or empty result leaves the loading
	 * placeholder in the "新游速递" panel.
	 */
	private void loadGgData() {
		// 公告广告
		String url = Property.URL_DOMAIN + Property.URL_PORT + Property.URL_ADV;
		loadData(mMyApplication.getHttpClient(), url,
				new AsyncRequestDataHttp.FinishCallback() {
					public void onFinish(String strRead) {
						List<AdvertisEntity> temp = parseGgData(strRead);// 公告广告

						if (temp != null && temp.size() > 0) {
							updateGgData2(temp);
						}
					}

					public void onFinish(String strRead, String strSend) {
					}
				});
	}

	/**
	 * Only the first notice is shown. An empty list shows nothing and leaves the push-window flag
	 * unchanged.
	 */
	private void updateActGgData(final List<NoticeEntity> data) {
		if (data.size() > 0) {
			final MainDialog1 dlg = new MainDialog1(MainActivity2.this,
					R.style.dialog_style_one);
			dlg.show();
			// Setting this flag keeps later runs of iniMain from requesting and showing the popup
			// again.
			mMyApplication.setIsPushWindow(true);
			dlg.setImg(mMyApplication.getAdressPrefix(Property.ADRESS_ACTGG)
					+ data.get(0).getImg());
			// Tapping the image opens the first notice's url in a viewer and closes the dialog.
			dlg.getImgView().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Uri uri = Uri.parse(data.get(0).getUrl());
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(it);
					dlg.dismiss();
				}
			});

			dlg.setImgBtn1Listener(new View.OnClickListener() {
				public void onClick(View v) {
					dlg.dismiss();
				}
			});
		}
		

	}

	/**
	 * Uses only data.get(0), which is why loadGgData passes only non-empty lists. The inflated
	 * view18 replaces the loading placeholder at the top of pd_jifen's content.
	 */
	private void updateGgData2(final List<AdvertisEntity> data) {
		
		LinearLayout child = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.view18, null);
		loadGGPic(data.get(0), child);

		LinearLayout aLinearLayout = (LinearLayout) pdJifen
				.findViewById(R.id.content);
		removeLoadView(aLinearLayout);

		LinearLayout.LayoutParams layoutParams = new android.widget.LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(8, 8, 8, 8);
		aLinearLayout.addView(child, 0, layoutParams);

	}

	/**
	 * Chooses the image by screen width. Up to 480 px uses ldpi, 481 to 720 px uses mdpi, and
	 * wider screens use hdpi. For example, 600 px picks mdpi and 1080 px picks hdpi.
	 */
	private void loadGGPic(AdvertisEntity temp, LinearLayout child) {

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;

		String imageUrl = "";
		if (ScreenWidth <= 480) {
			imageUrl = temp.getLdpiImg();
		} else if (ScreenWidth > 480 && ScreenWidth <= 720) {
			imageUrl = temp.getMdpiImg();
		} else if (ScreenWidth > 720) {
			imageUrl = temp.getHdpiImg();
		}
		final ImageView ggImg = (ImageView) child.findViewById(R.id.gg_img);
		AsyncImageLoader asyncImageLoader = new AsyncImageLoader(
				mMyApplication.getImageCachePool());
		// A non-null return is used at once as the image. On null, the game_main_title placeholder
		// is shown and the callback sets the image later. Errors thrown inside the callback are
		// caught and ignored.
		Drawable cachedImage = asyncImageLoader.loadDrawable(imageUrl,
				new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(Drawable imageDrawable,
							String imageUrl) {
						try {
							ggImg.setImageBitmap(GraphicsHelper
									.GetBitmap(GraphicsHelper
											.getBitmapDrawable(imageDrawable)));
						} catch (Exception e) {

						}
					}

					public void imageLoaded(Drawable imageDrawable,
							String imageUrl, String strTag) {
						
					}

				});
		if (cachedImage == null) {
			ggImg.setImageResource(R.drawable.game_main_title);
		} else {
			ggImg.setImageBitmap(GraphicsHelper.GetBitmap(GraphicsHelper
					.getBitmapDrawable(cachedImage)));
		}

	}

	private void loadUserData() {
		updateUserData();
	}

	/**
	 * Builds the head URL as the ADRESS_HEAD prefix plus userId, "/" and the userhead file name.
	 * It loads the head the same way loadGGPic loads the ad image.
	 */
	private void loadUserHead(UserEntity temp) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// The options have inJustDecodeBounds set, and outWidth and outHeight are read afterwards.
		// Those values act as the requested image size for the loader.
		Bitmap bitmap = GraphicsHelper.GetBitmap(getResources(),
				R.drawable.gulu_boy, options);
		int w = options.outWidth;
		int h = options.outHeight;
		final ImageView userHead = (ImageView) userInfo
				.findViewById(R.id.user_img);
		String imageUrl = mMyApplication
				.getAdressPrefix(Property.ADRESS_HEAD)
				+ temp.getUserId() + "/" + temp.getUserhead();
		AsyncImageLoader asyncImageLoader = new AsyncImageLoader(
				mMyApplication.getImageCachePool());
		// A size of -1 in either direction means the bounds were not found, so no size is set on
		// the loader.
		if (w != -1 && h != -1) {
			asyncImageLoader.setImgSize(w, h);
		}
		Drawable cachedImage = asyncImageLoader.loadDrawable(imageUrl,
				new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(Drawable imageDrawable,
							String imageUrl) {
						try {
							userHead.setImageBitmap(GraphicsHelper
									.GetBitmap(GraphicsHelper
											.getBitmapDrawable(imageDrawable)));
						} catch (Exception e) {

						}
					}

					public void imageLoaded(Drawable imageDrawable,
							String imageUrl, String strTag) {
						
					}

				});
		// With no image ready, the fallback picks gulu_boy when getSex() equals "M" and gulu_girl
		// for any other value.
		if (cachedImage == null) {
			if (temp.getSex().equals("M")) {
				userHead.setImageResource(R.drawable.gulu_boy);
			} else {
				userHead.setImageResource(R.drawable.gulu_girl);
			}
		} else {
			userHead.setImageBitmap(GraphicsHelper.GetBitmap(GraphicsHelper
					.getBitmapDrawable(cachedImage)));
		}
	}

	/**
	 * Fills the user card from the application's user entity. ACTION_USER_UPDATE also calls this
	 * method, so it overwrites values and never adds views.
	 */
	private void updateUserData() {
		UserEntity temp = mMyApplication.getUserEntity();

		loadUserHead(temp);

		if (temp.getSex().equals("M")) {
			((ImageView) userInfo.findViewById(R.id.img))
					.setImageResource(R.drawable.game_btn_15_1);
		} else {
			((ImageView) userInfo.findViewById(R.id.img))
					.setImageResource(R.drawable.game_btn_15_2);
		}
		((TextView) userInfo.findViewById(R.id.txt1)).setText(temp
				.getNickname());

		// Age is worked out from a "yyyy-MM-dd" birthday. A null or empty birthday, or one that
		// fails to parse, leaves txt2 unchanged.
		String birthday = temp.getBirthday();
		if (birthday != null && !birthday.equals("")) {
			try {
				Date date = DateTimeHelper.parse("yyyy-MM-dd", birthday);
				int age = DateTimeHelper.getAge(date);
				((TextView) userInfo.findViewById(R.id.txt2)).setText(age
						+ "岁");
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		// 获取 constellation
		String constellation = mMyApplication.getConstellation(temp
				.getConstellationId());
		// An id with no constellation name leaves txt3 unchanged and only logs the id.
		if (constellation != null) {
			((TextView) userInfo.findViewById(R.id.txt3)).setText(constellation);
		} else {
			System.out.println("constellation null, id:"
					+ temp.getConstellationId());
		}

	}

	/**
	 * Reads the "ranking" array and keeps at most its first ten users, in server order. Any
	 * failure returns null, and the caller treats null as the error case.
	 */
	private List<UserEntity> parseJifenData(String strJson) {
		try {
			JSONObject jsonObject = new JSONObject(strJson);
			JSONArray listData = jsonObject.getJSONArray("ranking");
			List<UserEntity> temp = UserEntityParse
					.parseArray(listData.toString());
			if (temp.size() > 10) {
				List<UserEntity> list = new ArrayList<UserEntity>();
				for (int i = 0; i < 10; i++) {
					list.add(temp.get(i));
				}
				return list;
			}
			return temp;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Requests the ranking. A null parse result shows the error view in the "新游速递" panel, and
	 * anything else goes to updateJifenData.
	 */
	private void loadJifenData() {
		String url = Property.URL_DOMAIN + Property.URL_PORT + Property.URL_USER
				+ "recom!ranking.action?";
		loadData(mMyApplication.getHttpClient(), url,
				new AsyncRequestDataHttp.FinishCallback() {
					public void onFinish(String strRead) {
						List<UserEntity> temp = parseJifenData(strRead);
						if (temp == null) {
							loadJifenDataError();
						} else {
							updateJifenData(temp);
						}
					}

					public void onFinish(String strRead, String strSend) {
					}
				});
	}

	/**
	 * Shows the error view in place of the loading placeholder in pd_jifen's content.
	 */
	private void loadJifenDataError() {
		final LinearLayout aLinearLayout = (LinearLayout) pdJifen
				.findViewById(R.id.content);
		removeLoadView(aLinearLayout);
		addLoadError(aLinearLayout, new View.OnClickListener() {
			public void onClick(View v) {
				removeLoadView(aLinearLayout);
				addLoadView(aLinearLayout);

			}
		});
	}

	/**
	 * The horizontal factor is newWidth / 100, so newWidth acts as a percent of the source width.
	 * The vertical factor is height / height = 1. For example, newWidth 60 on a 200-pixel-wide bar
	 * gives about 120 pixels, with the height unchanged.
	 */
	private Bitmap scaleImg(Bitmap bm, int newWidth) {
		// 获得图片的宽高
		int width = bm.getWidth();
		int height = bm.getHeight();
		// 设置想要的大小
		int targetWidth = newWidth;
		int targetHeight = height;
		// 计算缩放比例
		float scaleWidth = ((float) targetWidth) / 100;
		float scaleHeight = ((float) targetHeight) / height;
		// 取得想要缩放的matrix参数
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		// 得到新的图片
		Bitmap newbm = Bitmap
				.createBitmap(bm, 0, 0, width, height, matrix, true);
		return newbm;
	}

	/**
	 * Reads indexes 0 to 4, so the list needs at least five entries. The first score is the
	 * divisor for every other bar, so it needs to be non-zero.
	 */
	private void updateJifenData(List<UserEntity> data) {

		LayoutInflater aInflater = LayoutInflater.from(this);
		LinearLayout child = (LinearLayout) aInflater.inflate(
				R.layout.home_paiming2, null);

		int max = 100;
		int progress1 = data.get(0).getScore();

		// Each bar is a whole-number percent of the top score. For example, a top score of 200 and
		// a score of 150 give 150 * 100 / 200 = 75. A result of 0 or below is raised to 1, so each
		// bar keeps some visible width.
		int progress2 = data.get(1).getScore() * 100 / progress1;
		if (progress2 <= 0) {
			progress2 = 1;
		}
		int progress3 = data.get(2).getScore() * 100 / progress1;
		if (progress3 <= 0) {
			progress3 = 1;
		}
		int progress4 = data.get(3).getScore() * 100 / progress1;
		if (progress4 <= 0) {
			progress4 = 1;
		}
		int progress5 = data.get(4).getScore() * 100 / progress1;
		if (progress5 <= 0) {
			progress5 = 1;
		}

		// 条数图片
		Bitmap bmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.ranking_state_v2);

		Bitmap bmpTemp;

		TextView aTextView1 = (TextView) child.findViewById(R.id.txt1);
		aTextView1.setText(data.get(0).getNickname());

		ImageView aProgressBar1 = (ImageView) child.findViewById(R.id.img1);
		// Each bar starts from the same decoded bitmap. scaleImg returns a new bitmap, so the
		// source is never scaled more than once.
		bmpTemp = bmp;
		// The leader's bar uses max = 100, which is full source width.
		bmpTemp = scaleImg(bmpTemp, max);
		aProgressBar1.setImageBitmap(bmpTemp);

		TextView aTextView11 = (TextView) child.findViewById(R.id.txt11);
		aTextView11.setText(data.get(0).getScore() + "");

		TextView aTextView2 = (TextView) child.findViewById(R.id.txt2);
		aTextView2.setText(data.get(1).getNickname());

		ImageView aProgressBar2 = (ImageView) child.findViewById(R.id.img2);
		bmpTemp = bmp;
		bmpTemp = scaleImg(bmpTemp, progress2);
		aProgressBar2.setImageBitmap(bmpTemp);

		TextView aTextView22 = (TextView) child.findViewById(R.id.txt22);
		aTextView22.setText(data.get(1).getScore() + "");

		TextView aTextView3 = (TextView) child.findViewById(R.id.txt3);
		aTextView3.setText(data.get(2).getNickname());

		ImageView aProgressBar3 = (ImageView) child.findViewById(R.id.img3);
		bmpTemp = bmp;
		bmpTemp = scaleImg(bmpTemp, progress3);
		aProgressBar3.setImageBitmap(bmpTemp);

		TextView aTextView33 = (TextView) child.findViewById(R.id.txt33);
		aTextView33.setText(data.get(2).getScore() + "");

		TextView aTextView4 = (TextView) child.findViewById(R.id.txt4);
		aTextView4.setText(data.get(3).getNickname());

		ImageView aProgressBar4 = (ImageView) child.findViewById(R.id.img4);
		bmpTemp = bmp;
		bmpTemp = scaleImg(bmpTemp, progress4);
		aProgressBar4.setImageBitmap(bmpTemp);

		TextView aTextView44 = (TextView) child.findViewById(R.id.txt44);
		aTextView44.setText(data.get(3).getScore() + "");

		TextView aTextView5 = (TextView) child.findViewById(R.id.txt5);
		aTextView5.setText(data.get(4).getNickname());

		ImageView aProgressBar5 = (ImageView) child.findViewById(R.id.img5);
		bmpTemp = bmp;
		bmpTemp = scaleImg(bmpTemp, progress5);
		aProgressBar5.setImageBitmap(bmpTemp);

		TextView aTextView55 = (TextView) child.findViewById(R.id.txt55);
		aTextView55.setText(data.get(4).getScore() + "");

		// txt6 shows the top-ranked nickname a second time.
		TextView aTextView6 = (TextView) child.findViewById(R.id.txt6);
		aTextView6.setText(data.get(0).getNickname());

		LinearLayout aLinearLayout = (LinearLayout) pdJifen
				.findViewById(R.id.content);
		// Clears the content and then inserts the ranking view at index 0, as updateGgData2 does.
		removeLoadView(aLinearLayout);

		LinearLayout.LayoutParams layoutParams = new android.widget.LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(8, 8, 8, 8);
		aLinearLayout.addView(child, 0, layoutParams);

	}

	/**
	 * 获取远程数据
	 * 
	 * @param httpClient
	 * @param url
	 * @param finishCallback
	 */
	private void loadData(HttpClient httpClient, String url,
			AsyncRequestDataHttp.FinishCallback finishCallback) {
		// Every request on this screen goes through this one helper. Only the single-argument
		// onFinish callbacks have code here.
		mAsyncRequestDataHttp.doWork(httpClient, url, finishCallback);
	}

	/**
	 * Updates the top bar's message count from LoadActivity.noDealMsgNum when ACTION_MSGREFRESH
	 * arrives. It is registered through MainTop in onCreate and removed in onDestroy.
	 */
	private BroadcastReceiver msgBroadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Property.ACTION_MSGREFRESH)) {
				MainTop.setMsgNum(MainActivity2.this, LoadActivity.noDealMsgNum);
			}
		}
	};

	/**
	 * Callback receives broadcast intents
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		// Acts only when the "id" extra matches the current user's id. A user update refreshes the
		// whole card, and a head update reloads only the head image.
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String action = intent.getAction();
				// A missing extra defaults to -1, which fails the match. A broadcast with no
				// extras throws here, and the catch below absorbs it.
				int id = intent.getExtras().getInt("id", -1);
				if (id == mMyApplication.getUserEntity().getUserId()) {
					if (action.equals(Property.ACTION_USER_UPDATE)) {
						updateUserData();
					} else if (action.equals(Property.ACTION_USER_HEAD_UPDATE)) {
						loadUserHead(mMyApplication.getUserEntity());
					} else if (action.equals(Property.ACTION_SOCKET_UPDATE)) {
						// Shows the disconnect toast only while LoadActivity.bSocketColsed is
						// true.
						if (LoadActivity.bSocketColsed == true) {
							DialogHelper.getToast(MainActivity2.this,
									"服务器已断开,请稍后登录").show();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * 系统按下按键时的处理
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Does not call super, so this activity is not finished. It marks the app as backgrounded and
	 * starts HomeActivity with SYSTEM_BACK set to true.
	 */
	public void onBackPressed() {
		LoadActivity.isBackground = true;

		Intent i = new Intent();
		i.setClass(this, HomeActivity.class);
		i.putExtra(Property.SYSTEM_BACK, true);
		startActivity(i);
	}

	/**
	 * The item ids 0, 1 and 2 added here are the cases onOptionsItemSelected switches on: exit,
	 * log out and check for updates.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Group one
		menu.add(0, 0, 0, R.string.exit);
		menu.add(0, 1, 0, "注销登录");
		menu.add(0, 2, 0, "检测更新");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			mMyApplication.finishAll(MainActivity2.this);
			break;
		case 1:
			mMyApplication.reload(MainActivity2.this);
			break;
		case 2:
			checkUpdateData();
			break;
		default:
			break;
		}
		return true;

	}

	/**
	 * Runs after the bind in onResume. It hands the application to the service, makes sure the map
	 * manager and MKSearch exist, and, only if a fix exists, requests a reverse geocode and passes
	 * the fix to the service.
	 */
	private ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mMapPositionService = ((MapPositionService.MapPositionBinder) service)
					.getService();
			mMapPositionService.setMyApplication(mMyApplication);

			if (mMyApplication.mBMapMan == null) {
				mMyApplication.mBMapMan = new BMapManager(getApplication());
				mMyApplication.mBMapMan.init(mMyApplication.mStrKey,
						new MyApplication.MyGeneralListener());
			}
			mMyApplication.mBMapMan.start();

			if (mMyApplication.mMKSearch == null) {
				mMyApplication.mMKSearch = new MKSearch();
				mMyApplication.mMKSearch.init(mMyApplication.mBMapMan,
						new MyApplication.MySearchListener());
			}

			// GeoPoint takes whole microdegrees. For example, a latitude of 31.5 becomes (int)
			// (31.5 * 1E6) = 31500000.
			if (mLocation != null) {
				System.out.println("绑定位置服务成功");
				// 根据定位地址获取位置
				GeoPoint ptCenter = new GeoPoint(
						(int) (mLocation.getLatitude() * 1E6),
						(int) (mLocation.getLongitude() * 1E6));
				mMyApplication.mMKSearch.reverseGeocode(ptCenter);

				mMyApplication.setLatitude(mLocation.getLatitude());
				mMyApplication.setLongitude(mLocation.getLongitude());

				// Logs whatever address name the application holds now. The reverse geocode
				// requested just above may not have returned yet.
				Log.e("当前位置", mMyApplication.getAddrName());
				if (mMapPositionService instanceof IMapPosition) {
					mMapPositionService.onMapPosition(mLocation);
				}

			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};

	/**
	 * BUTTON1 is the prompt's positive button. It starts FileDownloadService with the softurl that
	 * checkUpdateData stored just before showing the dialog.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON1) {
			Intent updateIntent = new Intent(this, FileDownloadService.class);
			updateIntent.putExtra("titleId", "咕噜");
			updateIntent.putExtra("url", softurl);
			startService(updateIntent);
		}
	}

	/**
	 * Requests platform media info. A null parse result shows a timeout toast. Otherwise the
	 * server version is compared with the installed version name to decide between an "up to date"
	 * toast and the update prompt.
	 */
	private void checkUpdateData() {

		String url = Property.URL_DOMAIN + Property.URL_PORT + Property.URL_USER
				+ "game!getPlatform.action?";
		loadData(mMyApplication.getHttpClient(), url,
				new AsyncRequestDataHttp.FinishCallback() {
					public void onFinish(String strRead) {
						MediaCenter temp = parseUpdateData(strRead);
						if (temp == null) {
							Toast.makeText(MainActivity2.this, "网络连接超时",
									Toast.LENGTH_SHORT).show();
						} else {
							String oldVerName = getAppVersionName(MainActivity2.this);
							// An empty local version name, including one that could not be read,
							// ends the check with no message.
							if (!oldVerName.equals("")) {
								String newVer = temp.getVersion() + "";
								// getVersion() is turned into text and compared by exact string
								// equality. Any difference, older or newer, stores the download
								// url and opens the update prompt.
								if (newVer.equals(oldVerName)) {
									Toast.makeText(MainActivity2.this,
											"目前已经是最新版本", Toast.LENGTH_SHORT)
											.show();
								} else {
									softurl = temp.getUrl();
									AlertDialog alertDialog = DialogHelper
											.getAlertDialogM(
													MainActivity2.this,
													R.string.system_prompt,
													R.string.txt_update,
													MainActivity2.this);
									alertDialog.show();
								}
							}

						}

					}

					public void onFinish(String strRead, String strSend) {
					}
				});

	}

	/**
	 * Returns null on malformed JSON or a missing "media" object, and checkUpdateData reports that
	 * as a network timeout.
	 */
	private MediaCenter parseUpdateData(String strJson) {
		try {
			JSONObject jsonObject = new JSONObject(strJson);
			JSONObject jsonData = jsonObject.getJSONObject("media");
			MediaCenter temp = MediaCenterParse.parse(jsonData.toString());
			return temp;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns the installed package's versionName. It returns "" when the name is null or empty,
	 * or when the lookup throws, and the exception is only logged.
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

	/**
	 * Download url taken from the last update check. It is read by onClick when the user accepts
	 * the prompt.
	 */
	String softurl;
}
