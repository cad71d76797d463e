/*
 * Shows a game list and offers a menu that checks the server for a newer install package. onCreate
 * builds the list and starts ThreadLoadData, which posts the offset and game type through
 * post_Data and parses the reply with GameData. The thread stores the result in the static
 * mListData and signals mUpdateHandler, which copies that list into the adapter on the main
 * thread. Tapping a row opens GameDownActivity with that row's code. The update menu item fetches
 * the platform record and starts FileDownloadService when its version text differs from the
 * installed version name.
 */
package com.dorvivia.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.dorvivia.adapter.AdapterStyleTwo;
import com.dorvivia.app.MyApplication;
import com.dorvivia.main.MainBottom2;
import com.dorvivia.main.R;
import com.dorvivia.model.GameEntity;
import com.dorvivia.model.GameEntityParse;
import com.dorvivia.model.MediaCenter;
import com.dorvivia.model.MediaCenterParse;
import com.dorvivia.service.FileDownloadService;
import com.dorvivia.util.AsyncRequestDataHttp;
import com.dorvivia.util.Property;

import java.util.ArrayList;
import java.util.List;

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

public class GameListActivity extends Activity {
	private MyApplication mMyApplication;

	private AdapterStyleTwo mAdapter;

	private AsyncRequestDataHttp mAsyncRequestDataHttp;

	/**
	 * Static, so it is shared by every instance of this activity and outlives it; the load thread
	 * replaces the reference, and getListData hands it to other classes.
	 */
	private static List<GameEntity> mListData  = new ArrayList<GameEntity>();

	String GAME_TYPE = "1";
	/**
	 * Sent as the offset parameter; nothing shown changes it, so every load asks for the list from
	 * offset 0.
	 */
	int offest = 0;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.game_main);

		MainBottom2.IniMainBottom(this, 2);

		iniMain();
	}

	private void iniMain() {
		mMyApplication = (MyApplication) getApplicationContext();
		mAsyncRequestDataHttp = new AsyncRequestDataHttp();

		// 加载游戏列表
		LinearLayout mLinearLayout = (LinearLayout) findViewById(R.id.game_body);

		ListView mListView = (ListView) mLinearLayout.findViewById(R.id.game_list);

		mAdapter = new AdapterStyleTwo(GameListActivity.this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(GameListActivity.this, GameDownActivity.class);
				AdapterStyleTwo adapter = (AdapterStyleTwo) parent.getAdapter();
				// Reads the code from the adapter's own data set, not from mListData, so the
				// tapped row matches what is on screen.
				String gameId = adapter.getDataSet().get(position).getCode();
				intent.putExtra("id", gameId);
				startActivity(intent);

			}
		});

		//加载列表数据
		mListData.clear();
		// The network work runs off the main thread; its result reaches the list only through
		// mUpdateHandler.
		new ThreadLoadData().start();
	}

    // 加载列表
    private List<GameEntity> GetGameData(String offset, String gametype)
    {
        // The parameters travel in the POST body, so the URL ends with a bare question mark.
        String tempURL = Property.URL_DOMAIN + Property.URL_PORT
        		+ Property.URL_USER
        		+ "game!gameList.action?";
        //要传递的参数
        List<NameValuePair> params = new ArrayList<NameValuePair>();
   	  	params.add(new BasicNameValuePair("offset", offset));
   	  	params.add(new BasicNameValuePair("gameType", gametype));
   	  	String result = post_Data(tempURL, params);
    	
        // When post_Data returns null, GameData fails on the null text and also returns null, so
        // the caller gets one null for both network and parse failures.
        List<GameEntity> listData = GameData(result);
        return listData;
    }

    // 加载列表
  	private List<GameEntity> GameData(String strJson)
  	{
  		List<GameEntity> gameData = null;
  		try
  		{
  			JSONObject jsonDatas = new JSONObject(strJson);
  			JSONArray jsonArr = jsonDatas.getJSONArray("list");
  			// Only the list array is read; a missing key or bad JSON yields null rather than an
  			// empty list.
  			gameData = GameEntityParse.parseArray(jsonArr.toString());
  		}
  		catch (Exception e)
  		{
  			e.printStackTrace();
  			gameData = null;
  		}
  		return gameData;
  	}
  		
  	/**
  	 * Returns the static list itself, so callers see whatever the last load stored.
  	 */
  	public static List<GameEntity> getListData()
  	{
  		return mListData;
  	}
  	
  	// 创建菜单
  	public boolean onCreateOptionsMenu(Menu menu)
  	{
  		super.onCreateOptionsMenu(menu);
  		menu.add(0, 0, 0, R.string.exit);
  		menu.add(0, 1, 0, "注销登录");
  		menu.add(0, 2, 0, "检测更新");
  		return true;
  	}
  	
  	// 创建菜单选项监听器
  	public boolean onOptionsItemSelected(MenuItem item)
  	{
  		// Ids match those added in onCreateOptionsMenu: 0 calls finishAll, 1 calls reload, 2 runs
  		// checkUpdateData; every case reports the selection as handled.
  		switch (item.getItemId())
  		{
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
  	
  	// 检测服务器端是否有新的安装包
  	private void checkUpdateData()
  	{
  		String url = Property.URL_DOMAIN + Property.URL_PORT
  				+ Property.URL_USER
  				+ "game!getPlatform.action?";
  		loadData(mMyApplication.getHttpClient(), url, new AsyncRequestDataHttp.FinishCallback()
  		{
  			@Override
  			public void onFinish(String strRead)
  			{
  				MediaCenter temp = parseUpdateData(strRead);
  				
  				// A null record covers both a failed request and a reply without a valid media
  				// object, and both show the same toast.
  				if (temp == null)
  				{
  					Toast.makeText(GameListActivity.this, "网络连接超时", Toast.LENGTH_SHORT).show();
  				}
  				else
  				{
  					String oldVerName = getAppVersionName(GameListActivity.this);
  					// An empty name means the installed version could not be read, so no
  					// comparison is made and nothing is downloaded.
  					if (!oldVerName.equals(""))
  					{
  						// The check is plain string equality: a server version that becomes "2"
  						// matches an installed name "2" but not "2.0", and any mismatch, higher or
  						// lower, starts the download.
  						String newVer = temp.getVersion() + "";
  						if (newVer.equals(oldVerName))
  						{
  							Toast.makeText(GameListActivity.this, "目前已经是最新版本",Toast.LENGTH_SHORT).show();
  						}
  						else
  						{
  							String softurl = temp.getUrl();
  							// The service gets the title and download URL as extras; this screen
  							// does not wait for or track the download.
  							Intent updateIntent = new Intent(GameListActivity.this, FileDownloadService.class);
  							updateIntent.putExtra("titleId", "咕噜");
  							updateIntent.putExtra("url", softurl);
  							startService(updateIntent);
  						}
  					}
  					else
  					{
  						System.out.println("空值");
  					}
  				}
  			}
  			
  			@Override
  			public void onFinish(String strRead, String strSend)
  			{
  			}
  		});

  	}
  	
  	// 解析获取到的新的安装包数据
  	private MediaCenter parseUpdateData(String strJson)
  	{
  		// Every exception, including one from a null reply, is swallowed, so null is the only
  		// failure signal.
  		MediaCenter mGameDATA = null;
  		try
  		{
  			JSONObject jsonDatas = new JSONObject(strJson);
  			JSONObject jsonGame = jsonDatas.getJSONObject("media");
  			mGameDATA = MediaCenterParse.parse(jsonGame.toString());
  		}
  		catch (Exception e)
  		{}
  		return mGameDATA;
  	}
  	
  	// 检测当前安装版本的版本号
  	public String getAppVersionName(Context context)
  	{
  		// Stays empty when the package lookup throws, so callers can treat the empty string as
  		// unknown.
  		String versionName = "";
  		try
  		{
  			PackageManager pm = context.getPackageManager();
  			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
  			versionName = pi.versionName;
  			if (versionName == null || versionName.length() <= 0)
  			{
  				return "";
  			}
  		}
  		catch (Exception e)
  		{
  			Log.e("VersionInfo", "Exception", e);
  		}
  		return versionName;
  	}
  	
  	/**
  	 * Created without a Looper while the activity is constructed, so it runs on the main thread,
  	 * where touching the adapter is allowed; the message content is ignored.
  	 */
  	private Handler mUpdateHandler = new Handler()
  	{
  		public void handleMessage(Message msg)
  		{
  			// Clears and refills rather than sharing the list, so the adapter keeps its own copy
  			// of the loaded entries.
  			mAdapter.getDataSet().clear();
  			mAdapter.getDataSet().addAll(mListData);
  			mAdapter.notifyDataSetChanged();
  		}
  	};
  	
  	class ThreadLoadData extends Thread
  	{
  		public void run()
  		{
  			mListData = GetGameData(offest + "", GAME_TYPE);
  			if (mListData == null)
  			{
  				// A failed load leaves an empty list and sends no message, so the adapter keeps
  				// what it showed and no retry is made.
  				mListData = new ArrayList<GameEntity>();
  				System.out.println("没有加载到游戏列表数据");
  			}
  			else
  			{
  				mUpdateHandler.sendEmptyMessage(0);
  			}
  		}
  	}

  	private void loadData(HttpClient httpClient, String url, AsyncRequestDataHttp.FinishCallback finishCallback)
  	{
  		mAsyncRequestDataHttp.doWork(httpClient, url, finishCallback);
  	}
  	
  	// post请求
 	public String post_Data(String url, List<NameValuePair> params) {
 		try {
 			HttpPost httpPost = new HttpPost(url);
 			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
 			httpPost.setEntity(entity);
 			HttpClient client = new DefaultHttpClient();
 			HttpParams httpParams = client.getParams();
 			// A new client is made for each call with 8000 ms connect and read timeouts, so a
 			// stalled server delays the null result by up to eight seconds at each stage.
 			HttpConnectionParams.setConnectionTimeout(httpParams, 8000);
 			HttpConnectionParams.setSoTimeout(httpParams, 8000);
 			HttpResponse r = client.execute(httpPost);
 			// Only status 200 yields a body; any other status, like an exception, falls through to
 			// null.
 			if (r.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
 				String strResult = EntityUtils.toString(r.getEntity());
 				return strResult;
 			}
 		} catch (Exception e) {
 			System.out.println("网络连接异常");
 		}
 		return null;
 	}
}
