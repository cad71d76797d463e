/*
 * Shows friend search results for a key passed in the launching intent, loading more pages as the
 * user scrolls. onCreate builds the searchkey query part. iniMain then shows a loading view and
 * requests the first page. The callback parses the list and either builds the ListView and adapter
 * on first success or adds rows to the existing adapter. The adapter's row count doubles as the
 * next offset, and its loading flag stops overlapping page requests until a reply is handled.
 */
package com.dorvivia.haoyou;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvivia.adapter.AdapterStyle14X;
import com.dorvivia.app.MyApplication;
import com.dorvivia.main.MainBottom2;
import com.dorvivia.main.R;
import com.dorvivia.model.UserEntity;
import com.dorvivia.model.UserEntityParse;
import com.dorvivia.util.AsyncRequestDataHttp;
import com.dorvivia.util.Property;
import com.dorvivia.util.ViewLoader;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.HttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class HaoyouSearchActivity2 extends Activity
{
	public static final int MAX_ROWS = 12;
	
	private MyApplication mMyApplication;
	private AsyncRequestDataHttp mAsyncRequestDataHttp;
	private AdapterStyle14X mAdapterStyleFourteen;

	private LinearLayout mLinearLayout1;

	private String searchkey = null;
	/**
	 * Query text appended to every request; it stays empty when no search key was given, so the
	 * request then carries only userId and offset.
	 */
	private String urlWhere = "";
	
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.view3);
		
		MainBottom2.hidden(this);
		
		Intent intent = this.getIntent();
		searchkey = intent.getStringExtra("searchkey");
		// A null or empty extra adds no searchkey parameter at all.
		if(searchkey != null && !searchkey.equals(""))
		{
			// The key is encoded twice, so "a b" becomes "a+b" and then "a%2Bb"; if encoding
			// fails, the raw text is appended instead.
			String tempSearchkey = URLEncode(searchkey, "utf-8");
			if(tempSearchkey != null)
			{
				urlWhere += "&searchkey="+tempSearchkey;
			}
			else
			{
				urlWhere += "&searchkey="+searchkey;
			}
		}
		
		iniMain();
	}

	
	private void iniMain()
	{
		mMyApplication = (MyApplication) getApplication();
		mAsyncRequestDataHttp = new AsyncRequestDataHttp();
		
		TextView mTextView = (TextView) findViewById(R.id.title);
		mTextView.setTypeface(mMyApplication.getTypeface());
		mTextView.setText("搜索结果");
		
		mLinearLayout1 = (LinearLayout) findViewById(R.id.mainbody);
		
		// The loading view sits at index 0 of the body until the first reply replaces it with the
		// list or the error view.
		addLoadView(mLinearLayout1);
		// 加载搜索结果
		loadHaoyouTJData(0);
	}
	
	
	private void addLoadError(ViewGroup convertView, View.OnClickListener l)
	{
		// The retry listener goes on the txt2 child, not on the whole error view.
		View view = ViewLoader.getView(this, R.layout.home_load_error);
		View temp = view.findViewById(R.id.txt2);
		temp.setOnClickListener(l);
		ViewLoader.addView(convertView, view, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	private void addLoadView(ViewGroup convertView)
	{
		ViewLoader.addView(this, convertView, R.layout.main_loading, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	private void removeLoadView(ViewGroup convertView)
	{
		// Removes every child of the body, so it clears the loading view and the error view alike.
		ViewLoader.removeChildViews(convertView);
	}
	
	//解析搜索结果列表
 	private  List<UserEntity> parseHaoyouTJData(String strJson)
 	{
 		System.out.println("解析请求信息数据");
 		List<UserEntity> list;
 		try
 		{
 			JSONObject jsonObject = new JSONObject(strJson);
 			System.out.println("strJson = "+strJson);
 			
 			// A missing or null list yields an empty list, which counts as success; only bad JSON,
 			// including a null reply, returns null and takes the error path.
 			if(!jsonObject.isNull("list")){
 				JSONArray jsonArr = jsonObject.getJSONArray("list");
 				list = UserEntityParse.parseArray(jsonArr.toString());
 			}else{
 				list = new ArrayList<UserEntity>();
 			}
 		} catch (Exception e)
 		{
 			System.out.println("请求信息数据->解析异常");
 			list = null;
 		}
 		return list;
 	}
	
	private void loadHaoyouTJData(final int position)
	{
		System.out.println("加载请求信息数据");
		
		// Before the adapter exists the offset is 0; after that it is the number of rows shown, so
		// with 12 rows the next request starts at offset 12.
		String url = Property.URL_DOMAIN + Property.URL_PORT
				+ Property.URL_USER
				+ "friend!findFriend.action?userId="+mMyApplication.getUserEntity().getUserId() + urlWhere
				+ "&offset=" + (mAdapterStyleFourteen == null ? 0 : mAdapterStyleFourteen.getCount());// 分页开头：已显示的条数
		System.out.println("搜索链接："+url);
		loadData(mMyApplication.getHttpClient(), url, new AsyncRequestDataHttp.FinishCallback()
		{
			@Override
			public void onFinish(String strRead)
			{
				List<UserEntity> temp = parseHaoyouTJData(strRead);
				if (temp == null)
				{
					System.out.println("请求信息数据->解析异常时");
					loadHaoyouTJDataError();
				}
				else
				{
					System.out.println("请求信息数据->解析成功时");
					// position passes through unchanged: 0 from the first load inserts at the
					// head, and -1 from retries and scroll loads appends.
					updateHaoyouTJData(temp, position);
				}

			}

			@Override
			public void onFinish(String strRead, String strSend) {
			}
		});
	}

	// 带有加载出错提示
	private void loadHaoyouTJDataError()
	{
		// No adapter means even the first page never arrived, so the loading view is swapped for
		// an error view with a retry. Once the list exists, a failure only clears the loading
		// flag, so the next idle scroll at the bottom tries again.
		if (mAdapterStyleFourteen == null)
		{
			removeLoadView(mLinearLayout1);
			addLoadError(mLinearLayout1, new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					System.out.println("请求信息数据->重新加载");
					// 重新加载
					removeLoadView(mLinearLayout1);
					addLoadView(mLinearLayout1);
					// Retry passes -1, so if it succeeds the rows are appended rather than
					// inserted at the head.
					loadHaoyouTJData(-1);
				}
			});
		}
		else
		{
			mAdapterStyleFourteen.setLoading(false);
		}
	}

	// 带有更新数据
	private void updateHaoyouTJData(List<UserEntity> data, int position)
	{
		System.out.println("更新请求信息数据");
		if (mAdapterStyleFourteen == null)
		{
			// Built on the first successful reply even when it is empty, so an empty first result
			// still replaces the loading view with an empty list.
			mAdapterStyleFourteen= new AdapterStyle14X(this );

			ListView mListView = (ListView) ViewLoader.getView(this, R.layout.viewstylefive);

			mListView.setAdapter(mAdapterStyleFourteen);
			mListView.setOnScrollListener(new AbsListView.OnScrollListener()
			{
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
				{
					// Index of the last visible row: with the first at 5 and 8 visible, it is 12.
					mAdapterStyleFourteen.setLastItem(firstVisibleItem + visibleItemCount - 1);
					mAdapterStyleFourteen.setFirstItem(firstVisibleItem);
				}

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState)
				{
					// Asks for the next page only when no request is pending, the adapter's last
					// row is visible (lastItem 11 with 12 rows) and scrolling has stopped.
					if (!mAdapterStyleFourteen.isLoading()
							&& mAdapterStyleFourteen.getLastItem() >= mAdapterStyleFourteen.getCount() - 1
							&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
					{
						System.out.println("好友->下拉进行数据加载");
						// 开始加载
						mAdapterStyleFourteen.setLoading(true);
						loadHaoyouTJData(-1);
					}
				}
			});
			// 清除加载
			removeLoadView(mLinearLayout1);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			ViewLoader.addView(mLinearLayout1, mListView, params);
		}
		// Cleared on every successful reply, an empty page included, so scroll loading can resume.
		mAdapterStyleFourteen.setLoading(false);
		if (data == null || data.size() == 0)
		{
			System.out.println("请求信息->更新数据长度为0");
		}
		else
		{
			System.out.println("请求信息->更新数据长度为" + data.size());
			// A negative position appends; any other value is used as an insert index, which must
			// not exceed the data set's size.
			if (position < 0)
			{
				mAdapterStyleFourteen.getDataSet().addAll(data);
				System.out.println("添加到尾部");
			}
			else
			{
				mAdapterStyleFourteen.getDataSet().addAll(position, data);
				System.out.println("添加到指定位置，这里为头部");
			}
			mAdapterStyleFourteen.notifyDataSetChanged();
		}
	}

	private void loadData(HttpClient httpClient, String url, AsyncRequestDataHttp.FinishCallback finishCallback)
	{
		mAsyncRequestDataHttp.doWork(httpClient, url, finishCallback);
	}
	
	// 字符串转换处理
	private String URLEncode(String str, String encode){
		String temp = null;
		try{
			// Encodes the already encoded text a second time with the same charset; if either step
			// throws it returns null, and the caller then uses the raw key.
			temp = URLEncoder.encode(URLEncoder.encode(str, encode), encode);
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return temp;
	}
	
}
