/*
 * Shows online users near the current user in a list, fetched from the server by the user's
 * latitude and longitude. freshListData checks that GPS is enabled, shows a progress dialog and
 * starts ThreadLoadData. That thread picks the coordinates to use and posts to mHandler, which
 * runs doWork on the main thread. doWork's HTTP callback fills the static mListData and signals
 * mUpdateHandler, which copies the list into the adapter and closes the dialog. A location
 * listener registered in onResume keeps the latest fix in mFriLocation for the next refresh.
 * Tapping a friend opens a chat; tapping anyone else sends them a short message.
 */
package com.dorvivia.hudong;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.LocationListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorvivia.adapter.AdapterStyleOne;
import com.dorvivia.app.MyApplication;
import com.dorvivia.chat.ChatActivity;
import com.dorvivia.chat.ChatBaseActivity;
import com.dorvivia.main.LoadActivity;
import com.dorvivia.main.MainTop;
import com.dorvivia.main.R;
import com.dorvivia.model.SimpleUserModel;
import com.dorvivia.model.UserEntity;
import com.dorvivia.model.UserModel;
import com.dorvivia.util.AsyncRequestDataHttp;
import com.dorvivia.util.HttpHelper;
import com.dorvivia.util.DialogHelper;
import com.dorvivia.util.MapPositionHelper;
import com.dorvivia.util.Property;
import com.dorvivia.util.SocketClient;
import com.dorvivia.util.UserDataHelper;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.client.HttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class FriendActivity extends ChatBaseActivity implements DialogInterface.OnClickListener {
	private static final int MSG_FAIL = 0;
	private static final int MSG_SUCCESS = 1;
	private static final int REQUESTCODE = 0;
	/**
	 * Static, so it outlives the activity and is shared with getListData callers and the broadcast
	 * receiver; it is cleared on create, on back and on the left top-bar button.
	 */
	private static List<SimpleUserModel> mListData = new ArrayList<SimpleUserModel>();
	private ThreadLoadData mThreadLoadData = null;
	private LocationManager mLocationManager;
	private String mBestProvider;
	private ProgressDialog dialog = null;
	private AdapterStyleOne mAdapter;
	private TextView mTextView;
	private ImageButton imgButton;
	private Map<String, String> mMap; // 用户登录信息
	private AsyncRequestDataHttp mAsyncRequestDataHttp;
	/**
	 * Holds the last fix from the location listener, and after doWork the position that was
	 * queried; it is also exposed through getLocation.
	 */
	private static Location mFriLocation = null;
	/**
	 * Points at the parsed result list itself, not at mListData, so it stays set when mListData is
	 * cleared.
	 */
	public static List<SimpleUserModel> listFriends;

	private Double longitude;// 经度
	private Double latitude;// 纬度

	private MyApplication mMyApplication;

	/**
	 * Background step of a refresh; it only chooses coordinates and hands off, because doWork must
	 * run on the main thread through mHandler.
	 */
	class ThreadLoadData extends Thread {
		@Override
		public void run() {
			// 获取当前用户的经纬度
			UserModel userModel = new UserModel();
			userModel.setUserId(mMyApplication.getUserModel().getUserId());
			userModel.setOptType(3);
			userModel.setLongitude(mMyApplication.getLongitude());
			userModel.setLatitude(mMyApplication.getLatitude());
			// Coordinates already stored on the application win; the listener's fix is used only
			// when either stored value is null.
			if (userModel.getLatitude() != null
					&& userModel.getLongitude() != null) {
				mQueryUserModel = userModel;
				mHandler.sendEmptyMessage(0);
			} else if (mFriLocation != null) {
				// Copies the listener's latest longitude and latitude fields into both the
				// application and its user model, so later refreshes take the first branch.
				mMyApplication.getUserModel().setLatitude(latitude);
				mMyApplication.getUserModel().setLongitude(longitude);
				userModel.setLatitude(latitude);
				userModel.setLongitude(longitude);
				mMyApplication.setLatitude(latitude);
				mMyApplication.setLongitude(longitude);
				mQueryUserModel = userModel;
				mHandler.sendEmptyMessage(0);
				SocketClient.isConnection = false;
			} else {
				// 快速发送消息，取消进度条
				mUpdateHandler.sendEmptyMessage(0);
			}
		}
	}

	LocationListener mLocationListener = null; // onResume时注册此listener，onDestroy时Remove

	/**
	 * On a message-refresh broadcast, updates the unread count in the top bar and redraws the list
	 * from mListData, without a new server query.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals(Property.ACTION_MSGREFRESH)) {
				// 更新未读消息数目
				MainTop.setMsgNum(FriendActivity.this,
						LoadActivity.noDealMsgNum);
				mAdapter.getDataSet().clear();
				mAdapter.getDataSet().addAll(mListData);
				mAdapter.notifyDataSetChanged();

			}

		}

	};

	/**
	 * Written by ThreadLoadData just before it posts to mHandler, then read by mHandler on the
	 * main thread.
	 */
	UserModel mQueryUserModel = new UserModel();
	/**
	 * Created on the main thread, so handleMessage, and with it doWork, runs there whatever thread
	 * posts the message.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			doWork(mQueryUserModel);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.friend_main);
		MainTop.IniMainTop(this, LoadActivity.noDealMsgNum);
		MainTop.registerReceiver(FriendActivity.this, mBroadcastReceiver);
		iniMain();
	}

	@Override
	protected void onDestroy() {
		MainTop.unregisterReceiver(FriendActivity.this, mBroadcastReceiver);
		// 当退出程序要取消监听
		MyApplication mMyApplication = (MyApplication) this.getApplication();
		// Unregisters the listener that onResume registered and stops the map manager that iniMain
		// and onResume started.
		mMyApplication.mBMapMan.getLocationManager().removeUpdates(
				mLocationListener);
		mMyApplication.mBMapMan.stop();
		closeProgressDialog();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// 注册定时监听
		MyApplication mMyApplication = (MyApplication) this.getApplication();
		// mLocationListener is already set here because iniMain creates it during onCreate, which
		// runs before the first onResume.
		mMyApplication.mBMapMan.getLocationManager().requestLocationUpdates(
				mLocationListener);
		mMyApplication.mBMapMan.start();
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// REQUESTCODE marks a return from the location settings screen; the list reloads only if
		// GPS was actually turned on there.
		if (requestCode == REQUESTCODE && loactionEnable()) {
			freshListData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 初始化数据
	 */
	private void iniMain() {
		mMyApplication = (MyApplication) getApplicationContext();

		// 获取最佳定位方式
		mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Only GPS is checked, so loactionEnable reports false when just network location is
		// available.
		mBestProvider = LocationManager.GPS_PROVIDER;

		// The map manager is shared through the application and created only once; later
		// activities reuse it.
		if (mMyApplication.mBMapMan == null) {
			mMyApplication.mBMapMan = new BMapManager(getApplication());
			mMyApplication.mBMapMan.init(mMyApplication.mStrKey,
					new MyApplication.MyGeneralListener());
		}

		mMyApplication.mBMapMan.start();

		mLocationListener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				if (location != null) {
					longitude = location.getLongitude();
					latitude = location.getLatitude();
					mFriLocation = location;
				}
			}
		};
		// 读取用户登录信息
		mMap = UserDataHelper.readUserData(this);
		// 创建对象
		mAsyncRequestDataHttp = new AsyncRequestDataHttp();
		mListData.clear();
		LinearLayout linearLayoutBody = (LinearLayout) this
				.findViewById(R.id.friend_body);
		mTextView = (TextView) linearLayoutBody.findViewById(R.id.nearby_num);
		ListView listView = (ListView) linearLayoutBody
				.findViewById(R.id.friend_list);
		mAdapter = new AdapterStyleOne(this, listView);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				AdapterStyleOne listAdapter = (AdapterStyleOne) parent
						.getAdapter();
				final SimpleUserModel friendsModel = listAdapter
						.getDataSet().get(position);
				// isFri equal to 2 opens a chat. The partner and self data go into static
				// HuDongActivity fields and the transport worker before ChatActivity starts, so
				// the chat screen finds them already set.
				if (friendsModel.getIsFri().intValue() == 2) {
					friendsModel.setReceiveMsgNo(0);
					HuDongActivity.heId = friendsModel.getUserId();
					HuDongActivity.heName = friendsModel.getNickName();
					HuDongActivity.heHeadImg = friendsModel.getUserhead();
					HuDongActivity.meHeadImg = mMyApplication.getUserModel()
							.getUserhead();
					HuDongActivity.meId = mMyApplication.getUserModel()
							.getUserId();
					UserEntity tempUser = new UserEntity();
					tempUser.setUserId(friendsModel.getUserId());
					tempUser.setNickname(friendsModel.getNickName());
					tempUser.setUserhead(friendsModel.getUserhead());
					HuDongActivity.gfriendsModel = tempUser;
					if (HuDongActivity.friModel == null) {
						HuDongActivity.friModel = new ArrayList<UserEntity>();
					}
					HuDongActivity.friModel.add(tempUser);
					LoadActivity.con.getTransportWorker().setSelf(
							mMyApplication.getUserModel());
					LoadActivity.con.getTransportWorker().setUser(tempUser);
					Intent intent = new Intent(FriendActivity.this,
							ChatActivity.class);
					startActivity(intent);
				} else {
					final EditText et = new EditText(FriendActivity.this);
					et.setText("");
					// Caps the message at 20 characters before it is encoded into the URL.
					et.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
					new AlertDialog.Builder(FriendActivity.this)
							.setTitle("发送信息")
							.setIcon(android.R.drawable.ic_dialog_info)
							.setView(et)
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											String textStr = et.getText()
													.toString();
											String msgStr = URLEncode(textStr,
													"utf-8");
											// The sender id comes from the stored login data
											// (key_user_id), and the password goes as the POST
											// parameter passwd instead of in the URL.
											String url = new StringBuilder()
													.append(Property.URL_DOMAIN)
													.append(Property.URL_PORT)
													.append(Property.URL_USER)
													.append("friend!addfri.action?userId=")
													.append(mMap
															.get("key_user_id"))
													.append("&id=")
													.append(friendsModel
															.getUserId())
													.append("&content=")
													.append(msgStr).toString();
											mAsyncRequestDataHttp.doWork(
													mMyApplication
															.getHttpClient(),
													url,
													HttpHelper.GetPostParameters(null, "passwd", mMap
															.get("key_user_pwd")),
													new AsyncRequestDataHttp.FinishCallback() {
														@Override
														public void onFinish(
																String strRead) {
															try {
																JSONObject jsonObject = new JSONObject(
																		strRead);
																// Any result other than 0 shows a failure toast; a
																// parse error is only printed, so the user sees
																// nothing.
																if (jsonObject
																		.getInt("result") != 0)
																	DialogHelper
																			.getToast(
																					FriendActivity.this,
																					"发送信息失败")
																			.show();
															} catch (Exception e) {
																e.printStackTrace();
															}

														}

														@Override
														public void onFinish(
																String strRead,
																String strSend) {

														}
													});
										}
									}).setNegativeButton("取消", null)
							.show();
				}
			}
		});
		MainTop.img_top_bar_title
				.setImageResource(R.drawable.search_friends_title_v2);
		MainTop.ibtn_top_bar_left.setImageResource(R.drawable.btn_result_v2);
		MainTop.ibtn_top_bar_left.setVisibility(View.VISIBLE);
		MainTop.ibtn_top_bar_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the shared static list before leaving, so other readers do not see stale
				// neighbours.
				mListData.clear();
				finish();
			}
		});
		MainTop.ibtn_top_bar_right
				.setImageResource(R.drawable.btn_mapstyle_v2);
		MainTop.ibtn_top_bar_right.setVisibility(View.VISIBLE);
		// 跳到地图模式
		MainTop.ibtn_top_bar_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The map view needs a position, so with GPS off the prompt is shown instead; its
				// positive button calls this activity's onClick.
				if (!loactionEnable()) {
					AlertDialog alertDialog = DialogHelper.getAlertDialogM(
							FriendActivity.this, R.string.system_prompt,
							R.string.check_location, FriendActivity.this);
					alertDialog.show();
				} else {
					Intent intent = new Intent();
					intent.setClass(FriendActivity.this,
							MapFriendActivity.class);
					startActivity(intent);
				}
			}
		});

		// 刷新列表
		this.imgButton = (ImageButton) this.findViewById(R.id.ibtn_refresh);
		this.imgButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				freshListData();
			}
		});
		freshListData();
	}

	// 请求服务器数据URLEncoder转码
	private String URLEncode(String text, String charset) {
		String temp = null;
		try {
			// Encodes twice, so the server receives already-percent-encoded text. For example, a
			// space becomes "+" after the first pass and "%2B" after the second. Returns null if
			// encoding throws.
			temp = URLEncoder.encode(URLEncoder.encode(text, charset), charset);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return temp;
	}

	/**
	 * 功能：获取列表数据
	 * 
	 * @return
	 */
	public static List<SimpleUserModel> getListData() {
		return mListData;
	}

	public static Location getLocation() {
		return mFriLocation;
	}

	/**
	 * 功能：刷新列表数据
	 */
	public void freshListData() {
		// With GPS off, no thread starts and the prompt offers the location settings through
		// onClick.
		if (loactionEnable()) {
			openProgressDialog();
			// 获取当前用户的经纬度
			mThreadLoadData = new ThreadLoadData();
			mThreadLoadData.start();
		} else {
			AlertDialog alertDialog = DialogHelper.getAlertDialogM(this,
					R.string.system_prompt, R.string.check_location, this);
			alertDialog.show();
		}
	}

	// 点击后进行进度条显示
	public void openProgressDialog() {
		// Reuses one dialog, showing it again only if hidden, so repeated refreshes never stack
		// dialogs.
		if (dialog != null) {
			if (!dialog.isShowing()) {
				dialog.show();
			}
		} else {
			dialog = ProgressDialog.show(this, getResources().getString(
					R.string.system_prompt), getResources().getString(
					R.string.txt_loading));
		}
	}

	// 取消进度条显示
	public void closeProgressDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * 功能：查询附近在线用户
	 */
	public void doWork(UserModel userModel) {
		// Assumes both coordinates are non-null, which ThreadLoadData guarantees before it posts
		// to mHandler.
		mFriLocation = MapPositionHelper.getLocation(userModel.getLatitude().doubleValue(),
				userModel.getLongitude().doubleValue());
		// 获得搜索参数
		String url = new StringBuilder()
				.append(Property.URL_DOMAIN)
				.append(Property.URL_PORT)
				.append(Property.URL_USER2)
				.append("user!query.action?userId=")
				.append(mMyApplication.getUserEntity().getUserId())
				.append("&longitude=")
				.append(userModel.getLongitude())
				.append("&latitude=")
				.append(userModel.getLatitude())
				.toString();
		// 执行网络请求
		loadData(mMyApplication.getHttpClient(), url,
				new AsyncRequestDataHttp.FinishCallback() {
					@Override
					public void onFinish(String strRead) {
						try {
							JSONObject jsonObject = new JSONObject(strRead);
							// The response must hold a list array. Gson maps it to SimpleUserModel
							// objects; any missing key or malformed JSON goes to the catch and
							// sends MSG_FAIL.
							JSONArray jsonArray = jsonObject.getJSONArray("list");
							Gson gson = new Gson();
							Type type = new TypeToken<List<SimpleUserModel>>() {
							}.getType();
							List<SimpleUserModel> listTemp = gson.fromJson(
									jsonArray.toString(), type);
							SimpleUserModel userTemp = null;
							// Finds the current user's own entry by comparing int ids, so that
							// only other users are counted and shown.
							for (SimpleUserModel temp : listTemp) {
								if (temp.getUserId().intValue() == mMyApplication
										.getUserModel().getUserId().intValue()) {
									userTemp = temp;
									break;
								}
							}
							listTemp.remove(userTemp);
							mListData.clear();
							mListData.addAll(listTemp);
							listFriends = listTemp;
							mUpdateHandler.sendEmptyMessage(MSG_SUCCESS);
						} catch (Exception e) {
							mUpdateHandler.sendEmptyMessage(MSG_FAIL);
						}

					}

					@Override
					public void onFinish(String strRead, String strSend) {

					}
				});

	}

	// 更新UI线程
	private Handler mUpdateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every reply ends the current load, so the reference is dropped before anything else.
			// On success the count text reads, for example, 附近有3人在线 for three users.
			mThreadLoadData = null;
			switch (msg.what) {
			case MSG_SUCCESS:
				mTextView.setText("附近有" + mListData.size() + "人在线");
				mAdapter.getDataSet().clear();
				mAdapter.getDataSet().addAll(mListData);
				mAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
			// Runs for success and failure alike, so the dialog never stays open after a reply.
			closeProgressDialog();
		}
	};

	/**
	 * 功能：返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back clears the shared list, detaches and interrupts any running load thread, closes the
		// dialog and finishes. Returning true stops the default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			mListData.clear();
			if (mThreadLoadData != null && mThreadLoadData.isAlive()) {
				try {
					ThreadLoadData tempThread = mThreadLoadData;
					mThreadLoadData = null;
					tempThread.interrupt();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			closeProgressDialog();
			FriendActivity.this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void processMessage(Message msg) {

	}

	/**
	 * 判断定位是否可用
	 * 
	 * @return
	 */
	private boolean loactionEnable() {
		// False when the manager or provider is missing; otherwise it is whether GPS is enabled.
		return mLocationManager != null && mBestProvider != null ? mLocationManager
				.isProviderEnabled(mBestProvider) : false;
	}

	/**
	 * 打开定位系统
	 */
	private void openLocationSettings() {
		Intent intent = new Intent(
				Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		// Started for a result so that onActivityResult can refresh once the user comes back from
		// settings.
		startActivityForResult(intent, REQUESTCODE);
	}

	// 提示框点击事件
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only the positive button acts; any other button just closes the prompt.
		if (which == DialogInterface.BUTTON_POSITIVE) {
			openLocationSettings();
		}

	}

	private void loadData(HttpClient httpClient, String url,
			AsyncRequestDataHttp.FinishCallback mCallback) {
		mAsyncRequestDataHttp.doWork(httpClient, url, mCallback);
	}
}
