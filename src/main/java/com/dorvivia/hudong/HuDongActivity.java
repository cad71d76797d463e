package com.dorvivia.hudong;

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
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvivia.adapter.AdapterStyle20;
import com.dorvivia.app.MyApplication;
import com.dorvivia.haoyou.HaoyouSearchActivity2;
import com.dorvivia.main.LoadActivity;
import com.dorvivia.main.MainBottom2;
import com.dorvivia.main.MainTop;
import com.dorvivia.main.R;
import com.dorvivia.model.MediaCenter;
import com.dorvivia.model.MediaCenterParse;
import com.dorvivia.model.UserEntity;
import com.dorvivia.model.UserEntityParse;
import com.dorvivia.service.FileDownloadService;
import com.dorvivia.util.AsyncImageLoader;
import com.dorvivia.util.AsyncRequestDataHttp;
import com.dorvivia.util.ChatListView;
import com.dorvivia.util.DialogHelper;
import com.dorvivia.util.GraphicsHelper;
import com.dorvivia.util.Property;
import com.dorvivia.util.SocketClientLong;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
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

public class HuDongActivity extends Activity implements DialogInterface.OnClickListener{

	private List<UserEntity> list_friends = new ArrayList<UserEntity>();
	private LinearLayout divideLinearlayout;
	private static final int MSG_FAIL = 0;
	private static final int MSG_SUCCESS = 1;
	
	private ImageView img_userHead;
	private TextView tv_userName;
	private EditText edit_search_msg;
	
	private ChatListView friends_Listview;
	
	private AdapterStyle20 adapterStyle20;
	
	private MyApplication mMyApplication;
	public static UserEntity gfriendsModel;	
	public static List<UserEntity> friModel;		
	//当前聊天好友ID
	public static int heId=0;
	//当前聊天好友Name
	public static String heName="";
	//当前聊天好友头像
	public static String heHeadImg="";
	public static String meHeadImg="";	
	//当前用户id
	public static int meId=0;
	public static int getMsgInt=0;
	//系统通知
	private LinearLayout ly_system_msg;
	long mSystemMsgNum;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.hudong_main2);	
		
		MainBottom2.IniMainBottom(this,1);
		MainTop.IniMainTop(this,LoadActivity.noDealMsgNum);
		MainTop.registerReceiver(this,msgBroadcastReceiver);
		
        IntentFilter filterD = new IntentFilter();
        filterD.addAction(Property.ACTION_SOCKET_UPDATE);
        filterD.addAction(Property.ACTION_FRIEND_UPDATE);
        registerReceiver(mBroadcastReceiver, filterD);
        
		iniMain();
	}
	
	@Override
	protected void onDestroy() {
		MainTop.unregisterReceiver(this,msgBroadcastReceiver);
		unregisterReceiver(mBroadcastReceiver);
		closeProgressDialog();
		super.onDestroy();
	}
	
	private void iniMain()
	{
		mMyApplication =(MyApplication)this.getApplication();
		mAsyncRequestDataHttp = new AsyncRequestDataHttp();
		 
		SocketClientLong.isSecondFailed=false;
		SocketClientLong.isConnection=true;
		
		//标题设置
		MainTop.img_top_bar_title.setImageResource(R.drawable.friends_interaction_v2);
		
		MainTop.ibtn_top_bar_left.setVisibility(View.GONE);

		//好友管理
		MainTop.ibtn_top_bar_right.setImageResource(R.drawable.friends_management_v2_pre);
		MainTop.ibtn_top_bar_right.setVisibility(View.GONE);
		MainTop.onMsg.setVisibility(View.GONE);
		
		divideLinearlayout = (LinearLayout)findViewById(R.id.divide);
		ImageView userDirectiong = (ImageView) divideLinearlayout.findViewById(R.id.img_direction);
		userDirectiong.setBackgroundResource(R.drawable.bottom_v2);
		
		TextView tv_item_list_title=(TextView)divideLinearlayout.findViewById(R.id.tv_item_list_title);
		tv_item_list_title.setVisibility(View.VISIBLE);
		tv_item_list_title.setText("好友列表:");
		
		img_userHead = (ImageView)findViewById(R.id.img_friends_interaction_head);
		tv_userName = (TextView)findViewById(R.id.tv_friends_interaction_name);
		
		friends_Listview = (ChatListView)findViewById(R.id.friends_list);
		
		ImageButton ibtn_search_frineds = (ImageButton)findViewById(R.id.ibtn_add_friends);
		edit_search_msg = (EditText)findViewById(R.id.edit_search_friends);

		//点击添加好友事件
		ibtn_search_frineds.setOnClickListener(onClickListener);
		
		//点击地区好友事件
		LinearLayout ly_lbs_friends = (LinearLayout)findViewById(R.id.ly_lbs_friends_in);
		ly_lbs_friends.setOnClickListener(onClickListener);
		
		//点击系统消息事件
		ly_system_msg = (LinearLayout)findViewById(R.id.ly_system_msg_in);
		ly_system_msg.setOnClickListener(onClickListener);
		//更新系统消息
		upadteSystemData();//调用系统消息
		
		tv_userName.setText(mMyApplication.getUserEntity().getNickname());
		loadUserHead(mMyApplication.getUserEntity());
		freshListData();
		
		adapterStyle20 = new AdapterStyle20(this);
		
                    friends_Listview.setAdapter(adapterStyle20);
                    friends_Listview.setOnScrollListener(new AbsListView.OnScrollListener() {
						
						@Override
						public void onScrollStateChanged(AbsListView view, int scrollState) {
						}
						
						@Override
						public void onScroll(AbsListView view, int firstVisibleItem,
								int visibleItemCount, int totalItemCount) {
				                adapterStyle20.setLastItem(totalItemCount - 1);
				                adapterStyle20.setFirstItem(firstVisibleItem);
				                adapterStyle20.setmTotalItem(totalItemCount - 1);
							}
					});
                    
				    friends_Listview.setOnRefreshListener(new ChatListView.OnRefreshListener() {
						
						@Override
						public void onRefresh() {
							 new AsyncTask<Void, Void, Void>() {
			                        @Override
			                        protected Void doInBackground(Void... params) {
			                        	adapterStyle20.getCount();
			                            if (!adapterStyle20.isLoading()
			                                    && adapterStyle20.getmTotalItem() >= (adapterStyle20.getCount() - 1)) {
			                                 adapterStyle20.setLoading(true);
			                            }
			                            return null;
			                        }

			                        @Override
			                        protected void onPostExecute(Void result) {
			                              freshListData();
			                              adapterStyle20.notifyDataSetChanged();
			                              friends_Listview.onRefreshComplete();
			                        }
							 
						 }.execute();
					}
                    });
	}
	
	class ThreadLoadData extends Thread
	{
		@Override
		public void run()
		{
			list_friends = GetMyFriendsListData(mMyApplication.getUserEntity().getUserId()+"", "0", "50");
			
			if(list_friends!=null){
				mUpdateHandler.sendEmptyMessage(MSG_SUCCESS);
			}
			else{
				mUpdateHandler.sendEmptyMessage(MSG_FAIL);
			}
		}
	}

		public void freshListData()
		{
			openProgressDialog();
		    mThreadLoadData = new ThreadLoadData();
		    mThreadLoadData.start();
		}
	
	  public void openProgressDialog()
	   {
		   if(dialog!=null)
		   {
			   if(!dialog.isShowing())
			   {
				   dialog.show();
			   }
			   return;
		   }
		   dialog = ProgressDialog.show(this, getResources().getString( R.string.system_prompt),getResources().getString(R.string.txt_loading));
	   }

	  
	  public void closeProgressDialog()
	   {
		   if(dialog!=null)
		   {
		   	if(dialog.isShowing())
		   	{
				   dialog.dismiss();				
			  }
		   }
	   }
	  
	  ProgressDialog dialog = null;
	
	 /**
     * 加载用户头像
     * @param temp 用户实体类
     */
	private void loadUserHead(UserEntity temp){
	ImageView userHead= img_userHead;
	int w = -1;
	int h = -1;
	
	if (w == -1 || h == -1) {
	BitmapFactory.Options opts = new BitmapFactory.Options();
	opts.inJustDecodeBounds = true; //只解析图片大小，并不读入到内存当中
	GraphicsHelper.GetBitmap(getResources(), R.drawable.gulu_boy, opts);
	w = opts.outWidth;
	h = opts.outHeight;
	}
	
	String imageUrl =mMyApplication.getAdressPrefix(Property.ADRESS_HEAD)+temp.getUserId() + "/" + temp.getUserhead();

	AsyncImageLoader asyncImageLoader = new AsyncImageLoader(mMyApplication.getImageCachePool());
	if (w != -1 && h != -1)
	asyncImageLoader.setImgSize(w, h);
	Drawable cachedImage = asyncImageLoader.loadDrawable(imageUrl, 
	new AsyncImageLoader.ImageCallback() {
	@Override
	public void imageLoaded(Drawable imageDrawable, String imageUrl) {
	try {
	userHead.setImageBitmap(
	GraphicsHelper.GetBitmap(
	GraphicsHelper.getBitmapDrawable(imageDrawable)));

		} catch (Exception ex) {
	}
	}

	@Override
	public void imageLoaded(Drawable imageDrawable, String imageUrl,String strTag) {
	}
	});

	if (cachedImage == null) {
		if (temp.getSex().equals("M")) {
		userHead.setImageResource(R.drawable.gulu_boy);
	} else {
		userHead.setImageResource(R.drawable.gulu_girl);
			}
	} else {
			userHead.setImageBitmap(GraphicsHelper
			.GetBitmap(GraphicsHelper
			.getBitmapDrawable(cachedImage)));
		}
	}
	
	/**
     *得到我的好友列表数据
     * @param userId 用户ID
     * @param offset 偏移量 
     * @param maxResult 最大条数
     * @return 好友列表，失败时为null
     */
 List<UserEntity> listUser=null;
	public List<UserEntity> GetMyFriendsListData(String userId,String offset,String maxResult) {

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId", userId));
		params.add(new BasicNameValuePair("offset", offset));
		params.add(new BasicNameValuePair("maxResult", maxResult));
		String result=post_Data(Property.URL_DOMAIN+Property.URL_PORT+Property.URL_USER+"friend!allfri.action?",params);
		
		listUser=parseFriendsData(result);

		return listUser;

	}
	  
	  private List<UserEntity> parseFriendsData(String strJson) {
	    	List<UserEntity> list=null;
	    	try {
				JSONObject jsonData=new JSONObject(strJson);
				JSONArray listData=jsonData.getJSONArray("list");
				list=UserEntityParse.parseArray(listData.toString());
			}catch(Exception e)
			{
				e.printStackTrace();
			}
			return list;
			
	  }
	
	  //发送POST请求
		public String post_Data(String uri, List<NameValuePair> params) {
			try {
				HttpPost httpPost = new HttpPost(uri);
				httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				// 发起请求   并返回请求的响应  
				HttpClient httpClient = new DefaultHttpClient();
				HttpParams httpParameters  = httpClient.getParams(); 
				// 设置连接超时和 Socket 超时  
				// 连接超时  ：连接到服务器的时间
				// Socket 超时 ：应用程序请求服务器之后等待服务器响应的时间
				HttpConnectionParams.setConnectionTimeout(httpParameters , 8 * 1000); // 设置连接超时  
				HttpConnectionParams.setSoTimeout(httpParameters , 8 * 1000); // 设置 Socket 超时  
				
				HttpResponse httpResponse = httpClient.execute(httpPost);
				// 若状态码为200，那么都是好的  
				if (httpResponse.getStatusLine().getStatusCode() == 200) { 
					return EntityUtils.toString(httpResponse.getEntity());
				}
			} catch (Exception e) {
				System.out.println("网络连接异常");
				e.printStackTrace();
			}
			return null;
		}

	
	View.OnClickListener onClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) {
			switch(v.getId())
			{
			//添加好友
			case R.id.ibtn_add_friends:
				String searchkey = edit_search_msg.getText().toString().trim();
    			if (searchkey.equals("")) {
					Toast.makeText(HuDongActivity.this, "关键字不能为空",
							Toast.LENGTH_SHORT).show();
				} else{
					Intent intent = new Intent(HuDongActivity.this,HaoyouSearchActivity2.class);
					intent.putExtra("searchkey", searchkey);
					startActivity(intent);
				}
				break;
			//地区好友
			case R.id.ly_lbs_friends_in:
				Intent intent1 = new Intent();
				intent1.setClass(HuDongActivity.this,FriendActivity.class);
	            startActivity(intent1);
				break;
			case R.id.ly_system_msg_in:
				 Intent intent = new Intent(HuDongActivity.this, SystemMessageActivity.class);   
				 startActivity(intent);   
				break;
			default:
				break;
			}
		}
		
	};
	
	  
    private BroadcastReceiver msgBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Property.ACTION_MSGREFRESH))  { // 更新系统消息界面
				MainTop.setMsgNum(HuDongActivity.this, LoadActivity.noDealMsgNum);
				adapterStyle20.notifyDataSetChanged();
			} 
		
		}
	};
			  
	private AsyncRequestDataHttp mAsyncRequestDataHttp;
	private ThreadLoadData mThreadLoadData = null;
	
	private Handler mUpdateHandler = new Handler(){
	        @Override
	        public void handleMessage(Message msg) {
	        	
	        	mThreadLoadData = null;
	        	switch(msg.what)
	        	{	        	
	        	case MSG_SUCCESS:
	        		{
	  		
	  					// 绑定数据
	  					adapterStyle20.getDataSet().clear();
		  				adapterStyle20.getDataSet().addAll(list_friends);
	  					adapterStyle20.notifyDataSetChanged();

	        		}
	        		break;
	        	case MSG_FAIL:
	        		break;
	        	
	        	default:
	        		break;
	        		
	        	}
	        	
	        	closeProgressDialog();
	        }
	    };
	    
	    //得到系统消息未读消息
	  private void upadteSystemData() {
			String url = Property.URL_DOMAIN+Property.URL_PORT+Property.URL_USER+"user!queryUnviewedMsgNum.action?userId="+mMyApplication.getUserEntity().getUserId();
			
			loadData(mMyApplication.getHttpClient(), url,new AsyncRequestDataHttp.FinishCallback() {
				@Override
				public void onFinish(String strRead) {
					long jsonLong = 0;
					try 
					{
						JSONObject json = new JSONObject(strRead);
						jsonLong = json.getLong("num");
						if(jsonLong > 0 ){
						mSystemMsgNum = jsonLong;
						mSystemDataHandler.sendEmptyMessage(0);
						}
					} catch (Exception ex) 
					{
						//nothing
					}														
				}
				@Override
				public void onFinish(String strRead, String strSend) {
				}
			});
	  }
	  
	  private Handler mSystemDataHandler = new Handler(){
	        @Override
	        public void handleMessage(Message msg) {
	        	
	        	TextView msgnum=(TextView)ly_system_msg.findViewById(R.id.msgnum);
	        	msgnum.setVisibility(View.VISIBLE);
	        	msgnum.setText(mSystemMsgNum+"");
	        }
	    };
	    
    private void loadData(HttpClient httpClient,String url,AsyncRequestDataHttp.FinishCallback finishCallback) {
			mAsyncRequestDataHttp.doWork(httpClient, url, finishCallback);
	}
	  
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);  
		menu.add(Menu.NONE, 0, Menu.NONE, R.string.exit);
		menu.add(Menu.NONE, 1, Menu.NONE, "注销登录");  
		menu.add(Menu.NONE, 2, Menu.NONE, "检测更新");  
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case 0:
			mMyApplication.finishAll(this);	
			break;
			
			case 1:
			mMyApplication.reload(this);
			break;
			
			case 2:	  
			 checkUpdateData();	
			break;
			
			default:
			break;
		}
		return true;
	}

	private void checkUpdateData() {	
		String url = Property.URL_DOMAIN+Property.URL_PORT+Property.URL_USER+"game!getPlatform.action?";		
		loadData(mMyApplication.getHttpClient(), url,new AsyncRequestDataHttp.FinishCallback() {
			@Override
			public void onFinish(String strRead) {
				MediaCenter temp = parseUpdateData(strRead);
	            if (temp == null) {
	                Toast.makeText(HuDongActivity.this, "网络连接超时",Toast.LENGTH_SHORT).show();
	            } else {
	                String oldVerName = getAppVersionName(HuDongActivity.this);
	                 
	                if (!oldVerName.equals("")) { 
	                    String newVer = temp.getVersion() + "";
	                    if (newVer.equals(oldVerName)) {
	                        Toast.makeText(HuDongActivity.this, "目前已经是最新版本",Toast.LENGTH_SHORT).show();
	                    } else {
	                        // 接收软件升级地址
	                    	softurl = temp.getUrl();
	                        AlertDialog alertDialog = DialogHelper.getAlertDialogM(HuDongActivity.this,R.string.system_prompt,R.string.txt_update, HuDongActivity.this);
	                        alertDialog.show(); 
	                    }
	                }
	            }
			}
			@Override
			public void onFinish(String strRead, String strSend) {
			}
		});
	}
	
	/**
     * 解析更新数据
     * @param strJson
     * @return
     */
    private MediaCenter parseUpdateData(String strJson) {
    	MediaCenter list=null;
        try {
        	JSONObject jsonData2=new JSONObject(strJson);
        	JSONObject jsonData=jsonData2.getJSONObject("media");
        	list=MediaCenterParse.parse(jsonData.toString());
        } catch (Exception e) {
            e.getMessage();
        }
        return list;
    }
    String softurl;
    @Override
    public void onClick(DialogInterface dialog, int which) {
		// 确认按钮：启动下载服务进行升级
		if(which == DialogInterface.BUTTON_POSITIVE){
        	
        Intent updateIntent = new Intent(this, FileDownloadService.class);
        updateIntent.putExtra("titleId","咕噜");
        updateIntent.putExtra("url", softurl);
        startService(updateIntent);
	    }
	}
    
  
	public  String getAppVersionName(Context context) {

	    String versionName = "";
	    try {
	        PackageManager pm = context.getPackageManager();
	        PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
	        versionName = pi.versionName;
	        return (versionName == null || versionName.length() <= 0) ? "" : versionName;
	    } catch (Exception e) {
	        Log.e("VersionInfo", "Exception", e);
	    }
	    return versionName;
	}
	 
	  private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
	        @Override
	            public void onReceive(Context context, Intent intent) {
	        	try
	        	{
	            String action = intent.getAction();
	            if (action.equals(Property.ACTION_FRIEND_UPDATE)) { // 接受好友请求后刷新好友列表
	            	freshListData();
	            	return;
	            }
	            Bundle bundle=intent.getExtras();
	            int id=bundle.getInt("id",-1);

			    if(id==mMyApplication.getUserEntity().getUserId())
			    {					    	
			    	if (action.equals(Property.ACTION_SOCKET_UPDATE)) { 
				        if(LoadActivity.bSocketColsed==true)
				        	DialogHelper.getToast(HuDongActivity.this,"服务器已断开,请稍后登录").show();				        
			    	} 

				}
	        	}
	            catch (Exception e) {
					e.printStackTrace();
				}
	    }};
}
