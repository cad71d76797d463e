/*
 * Shows the signed-in user and their friends as avatar bubbles pinned to coordinates on a map.
 * onCreate sets up the top bar and its message-count receiver, then iniMain starts the shared map
 * manager, picks a location, centres the map and adds the user's own bubble. Friend bubbles are
 * built on a ThreadLoadView worker into mListView and attached by mUpdateHandler on the main
 * thread once the whole list is built. Each bubble shows a placeholder by sex until the image load
 * started through mHeadPhotoHandler replaces it.
 */
package com.dorvivia.hudong;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.MyLocationOverlay;
import com.baidu.mapapi.Overlay;
import com.dorvivia.app.MyApplication;
import com.dorvivia.main.LoadActivity;
import com.dorvivia.main.MainTop;
import com.dorvivia.main.R;
import com.dorvivia.model.SimpleUserModel;
import com.dorvivia.model.UserModel;
import com.dorvivia.user.UserActivity2;
import com.dorvivia.util.AsyncImageLoader;
import com.dorvivia.util.GraphicsHelper;
import com.dorvivia.util.MapPositionHelper;
import com.dorvivia.util.Property;

import java.util.ArrayList;
import java.util.List;

public class MapFriendActivity extends MapActivity 
{
	public static final int CELL=9;
	public static final int RADIUS= 1000;
	public static final int MAPZOOM= 17;
	private Context mContext;
	private MyApplication mMyApplication;	
	private AsyncImageLoader mAsyncImageLoader;
	private MapView mMapView;
	private MapController mapController;
	private List<Overlay> mapOverlays;
	private LocationManager mLocationManager = null;
	private String mBestProvider;
	private List<SimpleUserModel> mListData;
	private Location mLocation;
	/**
	 * Friend bubbles built by the worker thread; the list is filled completely before
	 * mUpdateHandler is signalled, then added to the map in that order.
	 */
	private List<View> mListView =new ArrayList<View>();
	MyLocationOverlay mLocationOverlay = null;
	
	/**
	 * Refreshes the unread-message count in the top bar when the message-refresh broadcast
	 * arrives; registered in onCreate and unregistered in onDestroy, so it only runs while this
	 * activity exists.
	 */
	private BroadcastReceiver msgBroadcastReceiver= new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			String strAction= intent.getAction();
			if(strAction.equals(Property.ACTION_MSGREFRESH))
			{
				MainTop.setMsgNum(MapFriendActivity.this,LoadActivity.noDealMsgNum);
			}
		}
	};
	
    /**
     * 实例化mapview
     */
    @Override
    protected void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.map_friend);
        MainTop.IniMainTop(MapFriendActivity.this, LoadActivity.noDealMsgNum);
        MainTop.registerReceiver(MapFriendActivity.this, msgBroadcastReceiver);  
        mContext=this;
        // Runs after mContext is set because the click listeners built during iniMain start
        // activities through mContext.
        iniMain();
    }
  
    @Override
	protected boolean isRouteDisplayed() {
		return false;
	}


	@Override
	protected void onDestroy() {
		MainTop.unregisterReceiver(MapFriendActivity.this, msgBroadcastReceiver);
		super.onDestroy();
	}


    private void iniMain()
    {
    	mMyApplication = (MyApplication) getApplicationContext();
    	
    	// Decoding only the bounds of the boy placeholder fills outWidth and outHeight without
    	// loading pixels; that size is passed to the image loader through setImgSize.
    	BitmapFactory.Options opts= new BitmapFactory.Options();
    	opts.inJustDecodeBounds = true;
    	GraphicsHelper.GetBitmap(getResources(), R.drawable.gulu_boy, opts);
		int cntWidth= opts.outWidth;
		int cntHeight= opts.outHeight;
    	
		mAsyncImageLoader = new AsyncImageLoader(mMyApplication.getImageCachePool()); 
		
		mAsyncImageLoader.setImgSize(cntWidth, cntHeight);
    	
    	ImageButton btnReturn=(ImageButton) this.findViewById(R.id.btn_map_return);
    	btnReturn.setOnClickListener(new View.OnClickListener() 
    	{
			@Override
			public void onClick(View v) {
				finish();
			}
    	 });
    	
    	
    	   	
    	mMapView = (MapView) findViewById(R.id.bmapView);
		// The map manager lives on the application object, so it is created and initialised with
		// the key only once and later visits reuse it; start() runs every time before
		// initMapActivity.
		if (mMyApplication.mBMapMan == null) 
		{
			mMyApplication.mBMapMan = new BMapManager(getApplication());
			
			mMyApplication.mBMapMan.init(mMyApplication.mStrKey, new MyApplication.MyGeneralListener());
		}
		mMyApplication.mBMapMan.start();
		
		// 加载地图。如果BMapManager没有初始化则会先初始化BMapManager
		super.initMapActivity(mMyApplication.mBMapMan);
		mMapView.setBuiltInZoomControls(true);
		mMapView.setDrawOverlayWhenZooming(true);
		
		
		mapController = mMapView.getController(); // 得到mMapView的控制权,可以用它控制和驱动平移和缩放
		
		mapController.setZoom(MAPZOOM); // 设置地图zoom级别
		
		mapOverlays = mMapView.getOverlays();
		
		mMapView.setBuiltInZoomControls(true);  
				
		mLocationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		mBestProvider = LocationManager.NETWORK_PROVIDER;

		mListData= FriendActivity.getListData();
		mLocation= FriendActivity.getLocation();
		
		// Location fallback order: the location FriendActivity holds, then the user's stored
		// latitude and longitude (only when both are present), then the last known network fix,
		// which may still be null.
		if(mLocation==null){
			UserModel userModel=((MyApplication)getApplicationContext()).getUserModel();
			if(userModel.getLatitude()!=null&&userModel.getLongitude()!=null)
				mLocation=MapPositionHelper.getLocation(userModel.getLatitude(),userModel.getLongitude());
			else
				mLocation = mLocationManager.getLastKnownLocation(mBestProvider);
		}
		
		addMyPosition();
		addRoundPosition();
    }	
	
    private void addMyPosition()
    {   	
        // With no location there is nothing to centre on, so only a prompt to check GPS is shown
        // and no bubble is added.
        if (mLocation == null)
        {
			Toast.makeText(this, R.string.check_gps, Toast.LENGTH_SHORT).show();
        }
        else
        {
        	GeoPoint geoPoint=MapPositionHelper.getGeoPoint(mLocation);
			mapController.setCenter(geoPoint);
			
			//自己的位置
			mLocationOverlay = new MyLocationOverlay(this, mMapView);
			mLocationOverlay.enableMyLocation();
			mapOverlays.add(mLocationOverlay);
			
			String imageUrl=mMyApplication.getAdressPrefix(Property.ADRESS_HEAD)
					+mMyApplication.getUserEntity().getUserId()+"/"+mMyApplication.getUserEntity().getUserhead();
			String strSex=mMyApplication.getUserModel().getSex().trim();
			// The user's own bubble gets position 0 and bIsMe true, so tapping it opens
			// UserActivity2 without an id extra.
			View viewTemp=createView(geoPoint,imageUrl,strSex,true,0);
			addView(viewTemp);
        }
    }
    
    private void addRoundPosition()
    {
    	//好友
		if(mLocation!=null && mListData.size()!=0)
		{
			new ThreadLoadView().start();
		}
		else
		{
			System.out.println("位置为空");
		}
    }
    
	/**
	 * Inflates one bubble and stores its GeoPoint as the tag; addView reads that tag back to place
	 * the view.
	 */
	private View getTopView(GeoPoint geoPoint)
	{
        View v = this.getLayoutInflater().inflate(R.layout.map_friend_item,null);
				
		v.setTag(geoPoint);
		
		return v;
	}
	
	
	 /**
	  * Calls deletePic for the URL, then asks the loader for the image and returns whatever
	  * loadDrawable hands back at once, or null if it throws. Later the two-argument callback
	  * finds the ImageView inside viewTemp whose tag is the URL, as set in createView, and shows
	  * the loaded image.
	  */
	 private Drawable loadImage(final String imageUrl,final View viewTemp) 
	 {
		 mMyApplication.deletePic(imageUrl);
		Drawable cachedImage=null;
		try
		{
			cachedImage=mAsyncImageLoader.loadDrawable(imageUrl, new AsyncImageLoader.ImageCallback()
	        {
				@Override
				public void imageLoaded(Drawable imageDrawable,String imageUrl,String strTag) 
				{					
					
				}
				
				// 按tag找到对应的头像控件并显示加载好的图片
				@Override
				public  void imageLoaded(Drawable imageDrawable, String imageUrl)
				{
					try
					{						
						ImageView imageViewByTag = (ImageView)viewTemp.findViewWithTag(imageUrl);  
						
						if(imageViewByTag!=null)
						{
							System.out.println("图片~~");
							imageViewByTag.setImageBitmap(GraphicsHelper.GetBitmap(GraphicsHelper.getBitmapDrawable(imageDrawable)));
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
	
	        });
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return cachedImage;
	}
	 

	
	/**
	 * Last drawable returned by loadImage; written by mHeadPhotoHandler on the main thread and
	 * read by createView, so a bubble sees whichever load ran last, or null before any has run.
	 */
	Drawable cachedImageTemp;
    /**
     * Builds one bubble: tags the head ImageView with the image URL so the loader callback can
     * find it, queues the image load, sets a placeholder or cached image and a click handler.
     * Called on the main thread for the user and on ThreadLoadView for friends.
     */
    private View createView(final GeoPoint geoPoint,final String imageUrl,final String strSex,final boolean bIsMe,final int intPosition)
    {
		final View viewTemp=getTopView(geoPoint);
		
		ImageView userHead = (ImageView) viewTemp.findViewById(R.id.user_head);
		
		
		userHead.setTag(imageUrl);
		
		viewTemp.setBackgroundResource(R.drawable.map_head_bg_b);
		
		// 地址和视图随消息带去：后台线程接着会为下一个用户创建视图
		mHeadPhotoHandler.sendMessage(mHeadPhotoHandler.obtainMessage(0, new Object[] { imageUrl, viewTemp })); 
		
		//因为handler是异步的还要可能获取不到对象
		if(cachedImageTemp==null)
		{
			// Sex "F" picks the girl placeholder; any other value, including empty, gets the boy
			// one.
			if(strSex.equals("F"))
				userHead.setImageResource(R.drawable.gulu_girl);
			else
				userHead.setImageResource(R.drawable.gulu_boy);
		}
		else 
		{
			userHead.setImageBitmap(GraphicsHelper.GetBitmap(GraphicsHelper.getBitmapDrawable(cachedImageTemp)));
		}
			
		// The view id doubles as an index: the click handler reads it back to pick the friend from
		// FriendActivity.listFriends, which relies on that list having the same order as
		// mListData.
		userHead.setId(intPosition);
		userHead.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				
				Intent intent=new Intent(mContext,UserActivity2.class);
				if(!bIsMe)
				intent.putExtra("id", FriendActivity.listFriends.get(v.getId()).getUserId());
				mContext.startActivity(intent);
			}
		});
		
		return viewTemp;
    }
    
    /**
     * Created on the main thread, so loadImage runs there even when ThreadLoadView sends the
     * message; the message carries the URL and bubble view as a two-element array.
     */
    Handler mHeadPhotoHandler=new Handler()
    {
		@Override
		public void handleMessage(Message msg) 
		{
			Object[] urlAndView = (Object[]) msg.obj;
			cachedImageTemp=loadImage((String) urlAndView[0], (View) urlAndView[1]);
		}
    };
    
    /**
     * BOTTOM_CENTER anchors the bubble's bottom middle on the GeoPoint stored as its tag, so the
     * bubble sits above the location.
     */
    private void addView(View view)
    {
		MapView.LayoutParams layoutPars = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, (GeoPoint) view.getTag(), MapView.LayoutParams.BOTTOM_CENTER);
		mMapView.addView(view, layoutPars);
    }
    
    private Handler mUpdateHandler = new Handler()
    {
		@Override
		public void handleMessage(Message msg) 
		{
			if(mListView.size()>0)
			{
				for(View temp:mListView)
				{
					addView(temp);
				}
			}
		}
    };

    /**
     * Walks mListData in order, giving each friend's bubble the position 0, 1, 2 and so on of that
     * friend in the list, then signals mUpdateHandler even when nothing was built.
     */
    class ThreadLoadView extends Thread
	{
		@Override
		public void run()
		{
			if(mLocation!=null && mListData.size()>0)
			{
				String strSex="";
				String imageUrl="";
				int intPosition=0;
				
				for(SimpleUserModel temp :mListData)
				{
					GeoPoint geoPoint=MapPositionHelper.getGeoPoint(temp.getLatitude(), temp.getLongitude());
					imageUrl=mMyApplication.getAdressPrefix(Property.ADRESS_HEAD)
							+temp.getUserId()+"/"+temp.getUserhead();
					strSex=temp.getSex().trim();
					
					View viewTemp=createView(geoPoint,imageUrl,strSex,false,intPosition);
					intPosition++;
					mListView.add(viewTemp);
				}
			}
			
			mUpdateHandler.sendEmptyMessage(0); 
		}
	}
    
}
