/*
 * Shows a user's profile screen, either the signed-in user's own profile or another user's, chosen
 * by the "id" extra. It fills profile fields and up to four recent photos from JSON fetched
 * through AsyncRequestDataHttp, with a loading view that is replaced by a grid, a no-photos note
 * or a retry view. On the own profile, a photo taken with the camera or picked from the gallery is
 * downscaled and re-encoded into a new JPEG. That JPEG is uploaded as multipart form data, and a
 * 200 response reloads the photo list. Broadcast receivers refresh the header, the head image or
 * the message count, and the options menu offers exit, log out and an update check that can start
 * a download service.
 */
package com.dorvivia.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvivia.adapter.AdapterStyle15;
import com.dorvivia.app.MyApplication;
import com.dorvivia.hudong.HuDongActivity;
import com.dorvivia.main.LoadActivity;
import com.dorvivia.main.MainBottom2;
import com.dorvivia.main.MainTop;
import com.dorvivia.main.R;
import com.dorvivia.model.City;
import com.dorvivia.model.CityParse;
import com.dorvivia.model.MediaCenter;
import com.dorvivia.model.MediaCenterParse;
import com.dorvivia.model.Photo;
import com.dorvivia.model.PhotoParse;
import com.dorvivia.model.Province;
import com.dorvivia.model.UserEntity;
import com.dorvivia.model.UserEntityParse;
import com.dorvivia.photo.PicShowActivity;
import com.dorvivia.service.FileDownloadService;
import com.dorvivia.util.AsyncImageLoader;
import com.dorvivia.util.AsyncImageLoader.ImageCallback;
import com.dorvivia.util.AsyncRequestDataHttp;
import com.dorvivia.util.AsyncRequestDataHttp.FinishCallback;
import com.dorvivia.util.DialogHelper;
import com.dorvivia.util.GraphicsHelper;
import com.dorvivia.util.MyGridView;
import com.dorvivia.util.Property;
import com.dorvivia.util.UserDataHelper;
import com.dorvivia.util.ViewLoader;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.client.HttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements DialogInterface.OnClickListener so the update prompt built in checkUpdateData can
 * report its button press to onClick below.
 */
public class UserActivity2 extends Activity implements DialogInterface.OnClickListener{
	/**
	 * Static copy of the stored user data; uploadStatus reads the "key_user_pwd" entry from it for
	 * the multipart "passwd" part, so iniMain must fill it before any upload.
	 */
	public static Map<String, String> UserMap;
	private TableLayout mTableLayout;
	private LinearLayout mLinearLayout1;
	ImageButton ibtn_open_my_photo_album,ibtn_other_photo_album,ibtn_upload_localhost_photo_album;		
	private AsyncRequestDataHttp mAsyncRequestDataHttp;
	private Map<String, String> mMap;
	private MyApplication mMyApplication;
	private UserEntity mUserEntity;
	/**
	 * Id of the profile being shown; it stays -1 until iniMain reads the "id" extra, which
	 * defaults to the signed-in user's id.
	 */
	private int mCurrentId=-1;
	/**
	 * Retry counter shared by loadUserDataError and loadUserDataError2 and never reset, so the two
	 * user loaders together get at most four retries for the life of the activity.
	 */
	private int mNum=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView, otherwise Android throws when
		// the content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.view4);
		MainBottom2.IniMainBottom(this, 3);
		MainTop.IniMainTop(this, LoadActivity.noDealMsgNum);
		// Receiver for the unread-message count, registered through MainTop and removed the same
		// way in onDestroy.
		MainTop.registerReceiver(this,msgBroadcastReceiver); 
		IntentFilter filterD = new IntentFilter();
		filterD.addAction(Property.ACTION_USER_UPDATE);
		filterD.addAction(Property.ACTION_USER_HEAD_UPDATE);
		filterD.addAction(Property.ACTION_SOCKET_UPDATE);
		// Listens for user data, head image and socket changes; mBroadcastReceiver acts only when
		// the broadcast's "id" matches mCurrentId.
		registerReceiver(mBroadcastReceiver,filterD);	

		// Int fields start at 0, so they are set to -1 here to make loadUserHead measure the
		// placeholder; without this, setImgSize(0, 0) would be called on the image loader.
		headWidth=-1;
		headHeight=-1;		
		iniMain();
	}
	
	@Override
	protected void onResume() {
		// The top bar is set up through static fields of MainTop and is set again on every resume,
		// not only in iniMain.
		MainTop.img_top_bar_title.setImageResource(R.drawable.person_info);
		MainTop.ibtn_top_bar_left.setVisibility(View.GONE);
		MainTop.ibtn_top_bar_right.setVisibility(View.GONE);
		MainBottom2.checked(this, 3);
		//用户进入个人标签页，需要将其对应好友的聊天标志位复位		
		if(HuDongActivity.friModel!=null)
		{
			// Walks every friend in HuDongActivity.friModel and clears that friend's open flag
			// whenever the chat for HuDongActivity.heId is reported open.
			for(int i=0;i<HuDongActivity.friModel.size();i++)
			{
				if(LoadActivity.isOpen(HuDongActivity.heId))
				{
					LoadActivity.setIsOpenFalse(HuDongActivity.friModel.get(i).getUserId());
				}				
			}
		}
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		// Undoes both registrations made in onCreate; leaving a receiver registered after destroy
		// makes Android report a leaked receiver.
		unregisterReceiver(mBroadcastReceiver);
		MainTop.unregisterReceiver(this, msgBroadcastReceiver);
		super.onDestroy();
	}
	
	@SuppressWarnings("unchecked")
	private void iniMain()
	{
		mMyApplication=(MyApplication)getApplication();
		mAsyncRequestDataHttp=new AsyncRequestDataHttp();
		mMap = UserDataHelper.readUserData(this);
		// With no "id" extra the screen shows the signed-in user, which makes the own-profile
		// checks below true.
		mCurrentId=getIntent().getIntExtra("id", mMyApplication.getUserEntity().getUserId());
		UserMap=UserDataHelper.readUserData(this);
		mTableLayout=(TableLayout)findViewById(R.id.user_info);
		Button btn= (Button)mTableLayout.findViewById(R.id.imgbtn);
		btn.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserActivity2.this,UserEditActivity.class);					
				startActivity(intent);
			}
		});
		// Only the owner of the profile gets the edit button that opens UserEditActivity.
		if(mMyApplication.getUserEntity().getUserId()==mCurrentId)
		{
			btn.setVisibility(View.VISIBLE);
		}
		else
		{
			btn.setVisibility(View.GONE);
		}
		
		LinearLayout aLinearLayout1=(LinearLayout)findViewById(R.id.pd_zp);
		TextView t1=(TextView)aLinearLayout1.findViewById(R.id.title);
		t1.setTypeface(mMyApplication.getTypeface());
		t1.setText("最近照片");
		mLinearLayout1=(LinearLayout)aLinearLayout1.findViewById(R.id.content);	
		// A loading view sits in the photo area until updatePhotoData or loadPhotoDataError
		// replaces it.
		addLoadView(mLinearLayout1);
		
		MainTop.img_top_bar_title.setImageResource(R.drawable.person_info);
		MainTop.ibtn_top_bar_left.setVisibility(View.GONE);
		MainTop.ibtn_top_bar_right.setVisibility(View.GONE);
		
		ibtn_open_my_photo_album=(ImageButton)findViewById(R.id.ibtn_open_my_photo_album);
		ibtn_upload_localhost_photo_album=(ImageButton)findViewById(R.id.ibtn_upload_localhost_photo_album);		
		ibtn_other_photo_album=(ImageButton)findViewById(R.id.ibtn_other_photo_album);
		
		// The own profile reuses the entity held by MyApplication and shows the album and upload
		// buttons; another user's profile shows only the other-album button and fetches the data.
		if(mMyApplication.getUserEntity().getUserId()==mCurrentId)
		{
			mUserEntity=mMyApplication.getUserEntity();	
			ibtn_open_my_photo_album.setVisibility(View.VISIBLE);
			ibtn_upload_localhost_photo_album.setVisibility(View.VISIBLE);
			ibtn_other_photo_album.setVisibility(View.GONE);
		}
		else
		{
			ibtn_open_my_photo_album.setVisibility(View.GONE);
			ibtn_upload_localhost_photo_album.setVisibility(View.GONE);
			ibtn_other_photo_album.setVisibility(View.VISIBLE);
			// For another user mUserEntity is still null here, so loadUserData below is also
			// issued. Both requests run, and each callback that parses a user overwrites
			// mUserEntity, redraws the fields and reloads the photos.
			loadUserData2(mCurrentId);
		}
		if(mUserEntity!=null)
		{
			updateUI(mUserEntity);
			loadPhotoData(mUserEntity);
		}
		else
		{
			loadUserData(mCurrentId);
		}
		
		ibtn_open_my_photo_album.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				Intent intent = new Intent(UserActivity2.this, PicShowActivity.class);
				intent.putExtra("id",mCurrentId);
				startActivity(intent);
			}
		});
		ibtn_upload_localhost_photo_album.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				doPickPhotoAction();//上传照片
			}
		});	
		ibtn_other_photo_album.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				Intent intent = new Intent(UserActivity2.this, PicShowActivity.class);
				intent.putExtra("id",mCurrentId);
				startActivity(intent);
			}
		});
		
	}
	
	
	/**
	 * Inserts the load-error layout at index 0 and wires its txt2 view to the given retry
	 * listener; callers clear the container first so only one state view is shown.
	 */
	private void addLoadError(ViewGroup convertView, OnClickListener l) {
		View view = ViewLoader.getView(this, R.layout.home_load_error);
		View temp = view.findViewById(R.id.txt2);
		temp.setOnClickListener(l);
		ViewLoader.addView(convertView, view, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}
	
	private void addLoadView(ViewGroup convertView) {
		ViewLoader.addView(this, convertView, R.layout.main_loading, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}
	
	/**
	 * Clears every child of the container, whether it is the loading view, the error view or an
	 * earlier photo grid.
	 */
	private void removeLoadView(ViewGroup convertView) {
		ViewLoader.removeChildViews(convertView);
	}
	
	
	/**
	 * Copies the entity's fields into the table; null fields leave whatever text the view already
	 * has. The city part of the address arrives later through a separate request.
	 */
	private void updateUI(final UserEntity temp) {
		loadUserHead(temp);
		if(temp.getNickname()!=null){
			((TextView)mTableLayout.findViewById(R.id.txt1)).setText(temp.getNickname());
		}
		
		String strProvince=null;	
		// Linear scan over the province list with no break, so if two entries share an id the last
		// one wins; with no match the address and the city request are skipped.
		for(Province aProvince:mMyApplication.getProvinces())
		{
			if(aProvince.getProvinceId()==temp.getProvinceId())
			{
				strProvince=aProvince.getName();
			}
		}
		if(strProvince!=null)
		{
			((TextView)mTableLayout.findViewById(R.id.tv_address)).setText(strProvince);
			final String provinceTemp = strProvince;
			// Requests the city by both province id and city id; the callback appends its name to
			// the province.
			String url = new StringBuilder(Property.URL_DOMAIN).append(Property.URL_PORT).append(Property.URL_USER)
					.append("user!userCity.action?provinceId=").append(temp.getProvinceId()).append("&cityId=").append(temp.getCityId()).toString();
			loadData(mMyApplication.getHttpClient(), url, new FinishCallback() {
				public void onFinish(String strRead) {
					((TextView)mTableLayout.findViewById(R.id.tv_address)).setText("");
					((TextView)mTableLayout.findViewById(R.id.tv_address)).setText(provinceTemp);
					City temp = parseCityData(strRead);			
					if (temp != null) {
						TextView tv = (TextView)mTableLayout.findViewById(R.id.tv_address);
						tv.setText(tv.getText().toString().trim() +" "+ temp.getName());
					}
				}
				public void onFinish(String strRead, String strSend) {
				}
			});
		}
		if(temp.getBirthday()!=null){
			((TextView)mTableLayout.findViewById(R.id.tv_person_info_birthday)).setText(temp.getBirthday());
		}	
		if(temp.getBloodtype()!=null){
			((TextView)mTableLayout.findViewById(R.id.tv_person_info_bloodtype)).setText(temp.getBloodtype());
		}
		// A constellation id unknown to MyApplication leaves the field unchanged and only prints
		// the id.
		String constellation = mMyApplication.getConstellation(temp.getConstellationId());
		if(constellation != null) {
			((TextView)mTableLayout.findViewById(R.id.tv_person_info_constellation)).setText(constellation);
		}else {
			System.out.println("constellation null, id:"+ temp.getConstellationId());
		}
		
		// Any sex value other than "M" gets the girl icon.
		if(temp.getSex().equals("M")) {
			((ImageView)mTableLayout.findViewById(R.id.img_person_sex)).setImageResource(R.drawable.sex_boy_v2);
		}else {
			((ImageView)mTableLayout.findViewById(R.id.img_person_sex)).setImageResource(R.drawable.sex_gril_v2);
		}
		if(temp.getHobby()!=null){
			((TextView)mTableLayout.findViewById(R.id.tv_person_info_email)).setText(temp.getHobby());
		}
		if(temp.getQq()!=null){
			((TextView)mTableLayout.findViewById(R.id.tv_person_info_qq)).setText(temp.getQq());
		}
		if(temp.getWeibo()!=null){
			((TextView)mTableLayout.findViewById(R.id.tv_person_info_weibo)).setText(temp.getWeibo());
		}
		
		
	}
	
	/**
	 * Expects {"city": ...}; returns null on malformed JSON or a missing key, and the callback
	 * then shows the province alone.
	 */
	private City parseCityData(String strJson) {
		City city = null;
		try {
			JSONObject jsonData = new JSONObject(strJson);
			city = CityParse.parse(jsonData.getString("city"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return city;
	}
	private Bitmap photoTest=null;
	/**
	 * Shows the cached head image at once if there is one, otherwise a placeholder chosen by sex,
	 * and lets the async loader swap in the downloaded image later.
	 */
	private void loadUserHead(UserEntity temp) {
		final ImageView userHead = (ImageView)mTableLayout.findViewById(R.id.img);
		// Decodes only the bounds of the boy placeholder to learn its pixel size, so downloaded
		// heads are scaled to match it; this runs once per activity after onCreate sets the
		// sentinel.
		if(headWidth ==-1 || headHeight==-1) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			GraphicsHelper.GetBitmap(getResources(), R.drawable.gulu_boy, opts);
			headWidth=opts.outWidth;
			headHeight = opts.outHeight;
		}
		// The head URL is the head address prefix followed by userId, "/", and the head file name.
		String imageUrl=mMyApplication.getAdressPrefix(Property.ADRESS_HEAD)+temp.getUserId()+"/"+temp.getUserhead();
		AsyncImageLoader asyncImageLoader = new AsyncImageLoader(mMyApplication.getImageCachePool());
		if(headWidth !=-1&&headHeight!=-1) {
			asyncImageLoader.setImgSize(headWidth, headHeight);
		}
		// loadDrawable returns the cached drawable or null; on null the callback sets the image
		// when the download finishes.
		Drawable cachedImage = asyncImageLoader.loadDrawable(imageUrl, new ImageCallback() {
		    public void imageLoaded(Drawable imageDrawable, String imageUrl) {
		    	try {
		    		userHead.setImageBitmap(GraphicsHelper.GetBitmap(GraphicsHelper.getBitmapDrawable(imageDrawable)));
		    	}catch (Exception e) {
		    		e.printStackTrace();
				}
		    }
			@Override
			public void imageLoaded(Drawable imageDrawable, String imageUrl, String strTag) {
				
			}
		});
		// Placeholder while the download is pending; the callback above replaces it.
		if (cachedImage == null) {
			if(temp.getSex().equals("M")) {
				userHead.setImageResource(R.drawable.gulu_boy);
			}else {
				userHead.setImageResource(R.drawable.gulu_girl);
			}
		}else {
			userHead.setImageBitmap(GraphicsHelper.GetBitmap(GraphicsHelper.getBitmapDrawable(cachedImage)));
		}
	}
	
	/**
	 * Returns null on any parse error but an empty list when "list" is null. For example,
	 * {"list":null} gives an empty list and the "no photos" note, while non-JSON text gives null
	 * and the retry view.
	 */
	private List<Photo> parsePhotoData(String strJson) {
		List<Photo> list = null;
		try {
			JSONObject jsonObject = new JSONObject(strJson);
			list=new ArrayList<Photo>();
			if(jsonObject.isNull("list")==false)
			list = PhotoParse.parseArray(jsonObject.getString("list"));
		} catch (Exception e) {
			e.printStackTrace();
			list = null;
		}
		return list;
	}
	/**
	 * Asks for at most four photos starting at offset 0, matching the small recent-photos grid.
	 */
	private void loadPhotoData(final UserEntity temp) {
		String url = new StringBuilder(Property.URL_DOMAIN).append(Property.URL_PORT).append(Property.URL_USER3)
				.append("photo!queryPhoto.action?userId=").append(temp.getUserId()).append("&id=0&offset=0&maxResult=4").toString();	
		loadData(mMyApplication.getHttpClient(), url, new FinishCallback() {
			public void onFinish(String strRead) {
				List<Photo> tempList = parsePhotoData(strRead);
				if (tempList == null) {
					loadPhotoDataError(temp);
				} else {
					updatePhotoData(tempList);
				}
			}
			public void onFinish(String strRead, String strSend) {
			}
		});
	}
	
	/**
	 * Swaps the loading view for an error view whose retry clears it, shows the loading view again
	 * and repeats the same request.
	 */
	private void loadPhotoDataError(final UserEntity temp) {
		removeLoadView(mLinearLayout1);
		addLoadError(mLinearLayout1, new View.OnClickListener() {
			public void onClick(View v) {
				removeLoadView(mLinearLayout1);
				addLoadView(mLinearLayout1);
				loadPhotoData(temp);
			}
		});
	}
	
	/**
	 * A non-empty list becomes a MyGridView backed by AdapterStyle15; an empty list becomes a
	 * centred text note. Either way the loading view is removed first.
	 */
	private void updatePhotoData(List<Photo> data) {
		if(data.size() >0) {
			AdapterStyle15 aAdapterStyleFifteen = new AdapterStyle15(this);
			aAdapterStyleFifteen.getDataSet().addAll(data);
			
			MyGridView child = (MyGridView)ViewLoader.getView(this, R.layout.viewstyleseven);
			child.setAdapter(aAdapterStyleFifteen);
			removeLoadView(mLinearLayout1);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			ViewLoader.addView(mLinearLayout1, child, 0, layoutParams);
		}else {
			//填充没有相片内容
			TextView tv = new TextView(this);
			tv.setTypeface(mMyApplication.getTypeface());
			tv.setTextColor(Color.BLACK);
			tv.setGravity(Gravity.CENTER);
			tv.setText("用户还没有上传相片喔！");
			removeLoadView(mLinearLayout1);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(8, 16, 8, 16);
			ViewLoader.addView(mLinearLayout1, tv, 0, layoutParams);
		}
	}
	
	/**
	 * Expects {"user": ...}; returns null on malformed JSON or a missing key, which the loaders
	 * treat as failure.
	 */
	private UserEntity parseUserData(String strJson) {
		UserEntity user = null;
		try {
			JSONObject jsonData = new JSONObject(strJson);
			user = UserEntityParse.parse(jsonData.getString("user"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return user;
	}
	/**
	 * Fetches the profile through the personMsg action; on success it shows the fields and then
	 * loads photos, and on failure it retries through loadUserDataError.
	 */
	private void loadUserData(final int userId) {
		String url = new StringBuilder(Property.URL_DOMAIN).append(Property.URL_PORT).append(Property.URL_USER).append(
				"user!personMsg.action?userId=").append(userId).toString();
		loadData(mMyApplication.getHttpClient(), url, new FinishCallback() {
			public void onFinish(String strRead) {
				mUserEntity = parseUserData(strRead);
				if (mUserEntity == null) {
					loadUserDataError(userId);
				} else {
					updateUI(mUserEntity);
					loadPhotoData(mUserEntity);
				}
			}
			public void onFinish(String strRead, String strSend) {
			}
		});
	}
	/**
	 * Same flow as loadUserData but through the loadUser action, with retries through
	 * loadUserDataError2.
	 */
	private void loadUserData2(final int userId) {
		String url = new StringBuilder(Property.URL_DOMAIN).append(Property.URL_PORT).append(Property.URL_USER).append(
				"user!loadUser.action?userId=").append(userId).toString();
		loadData(mMyApplication.getHttpClient(), url, new FinishCallback() {
			public void onFinish(String strRead) {
				mUserEntity = parseUserData(strRead);
				if (mUserEntity == null) {
					loadUserDataError2(userId);
				} else {
					updateUI(mUserEntity);
					loadPhotoData(mUserEntity);
				}
			}
			public void onFinish(String strRead, String strSend) {
			}
		});
	}
	
	private void loadUserDataError(int userId) {	
		// Post-increment compares the old value: mNum values 0 to 3 pass, so after four retries
		// mNum is 4 and further failures stop silently with the loading view left in place.
		if(mNum++<4)
		{
			loadUserData(userId);
		}
	}
	private void loadUserDataError2(int userId) {	
		
		if(mNum++<4)
		{
			loadUserData2(userId);
		}
		
	}
	
	/**
	 * Every request in this screen goes through the one AsyncRequestDataHttp created in iniMain,
	 * using MyApplication's shared HttpClient.
	 */
	private void loadData(HttpClient httpClient,String url,FinishCallback finishCallback) {
		mAsyncRequestDataHttp.doWork(httpClient, url, finishCallback);
	}
	/**
	 * Refreshes the unread count in the top bar from LoadActivity.noDealMsgNum on each
	 * message-refresh broadcast.
	 */
	private BroadcastReceiver msgBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Property.ACTION_MSGREFRESH)) {
				MainTop.setMsgNum(UserActivity2.this, LoadActivity.noDealMsgNum);
			}
		}
	};
	/**
	 * Every branch runs only for broadcasts about the shown profile; errors such as missing extras
	 * are caught and printed.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String action = intent.getAction();
				// A broadcast without an "id" gives -1, which never equals a real profile id.
				int id=intent.getExtras().getInt("id",-1);
				if(mCurrentId==id)
				{
					if(action.equals(Property.ACTION_USER_UPDATE)) {
						
						mUserEntity=mMyApplication.getUserEntity();
						updateUI(mUserEntity);
						
					}else if(action.equals(Property.ACTION_USER_HEAD_UPDATE)) {
						mUserEntity=mMyApplication.getUserEntity();
						loadUserHead(mUserEntity);
					}
					else if(action.equals(Property.ACTION_SOCKET_UPDATE)) {
						// The toast appears only when LoadActivity.bSocketColsed is set at the
						// time of the broadcast.
						if (LoadActivity.bSocketColsed) {
							DialogHelper.getToast(UserActivity2.this, "服务器已断开,请稍后登录").show();
						}
					}
				}
				
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Both the camera output and the re-encoded upload copies are written in the "Guru" folder
	 * under external storage.
	 */
	private static final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory() + "/Guru");
	/**
	 * The camera writes its full-size output to this file; onActivityResult reads it back, so it
	 * must still be set when the result arrives.
	 */
	private File capturefile;
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult.
	 */
	private final int PHOTO_WITH_CAMERA = 1;
	private final int PHOTO_WITH_DATA = 2;
	private final int PHOTO_WITH_DATA2= 3;
	
	/** 添加照片 */
	private void doPickPhotoAction() {
		// Cleared at the start of each pick so that a cancelled pick never leaves an older path
		// for upload.
		picLocalPath=null;
		final Context dialogContext = new ContextThemeWrapper(this, android.R.style.Theme_Light);
		String[] choices;
		choices = new String[2];
		choices[0] = "相机拍摄"; // 拍摄图片
		choices[1] = "本地相册"; // 从相册中选取

		final ListAdapter adapter = new ArrayAdapter<String>(dialogContext,android.R.layout.simple_list_item_1, choices);
		final AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
		builder.setTitle("添加图片");
		// No item is preselected (-1), and the dialog is dismissed on the first tap before the
		// chosen source is opened.
		builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				switch (which) {
				case 0:
					// The camera needs mounted external storage because its output is written to
					// capturefile; otherwise only a toast is shown.
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						File dir = new File(Environment.getExternalStorageDirectory() + "/Guru");
						if (!dir.exists()) {
							dir.mkdir();
						}
						capturefile = new File(PHOTO_DIR, getPhotoFileName());
						Uri u = Uri.fromFile(capturefile);
						Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						i.putExtra(MediaStore.Images.ImageColumns.ORIENTATION, 0);
						i.putExtra(MediaStore.EXTRA_OUTPUT, u);
						startActivityForResult(i, PHOTO_WITH_CAMERA);
					} else {
						Toast.makeText(UserActivity2.this, "SDCard不存在,相机功能暂时无法使用", Toast.LENGTH_SHORT).show();
					}
					break;
				case 1:
					// Opens any image picker; the result may come back with a file or content URI,
					// and both are handled in onActivityResult.
					Intent intent = new Intent();
					intent.setType("image/*");
					intent.setAction(Intent.ACTION_GET_CONTENT);
					startActivityForResult(intent, PHOTO_WITH_DATA);
					break;
				default:
					break;
				}
			}
		});
		builder.create().show();
	}
	/**
	 * Names have one-second resolution, in the form IMG_ followed by the date, an underscore, the
	 * time, and .jpg.
	 */
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}
	/**
	 * Path of the JPEG to upload; it is set to the re-encoded copy just before mUpdateHandler is
	 * messaged and is read by the handler.
	 */
	public  static String picLocalPath;//图片路径
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Bitmap bmpTemp;
		Uri uri;
		String scheme;
		Cursor cursor;
		BitmapFactory.Options opts;
		File file;
		FileOutputStream photoStream=null;
		
		// Any result other than RESULT_OK clears picLocalPath so nothing is uploaded.
		if(resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case PHOTO_WITH_CAMERA://拍照获取
					opts = new BitmapFactory.Options();
					// inSampleSize 4 keeps every fourth pixel on each side, and RGB_565 uses 2
					// bytes per pixel. A 3264x2448 capture decodes to 816x612, about 1 MB instead
					// of about 32 MB at full size and 4 bytes per pixel.
					opts.inSampleSize = 4;
					opts.inInputShareable = true;
					opts.inPurgeable = true;
					opts.inPreferredConfig = Bitmap.Config.RGB_565;
					bmpTemp = BitmapFactory.decodeFile(capturefile.getAbsolutePath(), opts);
					
					if(bmpTemp!=null)	
					{
						// The downscaled bitmap is saved as a new timestamped JPEG at quality 80,
						// and that copy, not the camera file, is what gets uploaded.
						file = new File(PHOTO_DIR, getPhotoFileName());
						picLocalPath = file.getAbsolutePath();
						try {
							photoStream = new FileOutputStream(file); 
							bmpTemp.compress(Bitmap.CompressFormat.JPEG, 80, photoStream); // 把图片保存至指定路径
						}catch (FileNotFoundException e) {
							e.printStackTrace();
						}finally {
							try {
								if(photoStream!=null)
								{
									photoStream.flush();
									photoStream.close();
								}
							}
							catch (IOException e) {
								e.printStackTrace();
							}				
						}
						
						if(picLocalPath!=null)
						{    
							// The upload starts from the handler only after the stream is closed,
							// so the file is complete when it is read.
							mUpdateHandler.sendEmptyMessage(0);
						}
					}
					break;
				case PHOTO_WITH_DATA://相册获取
					PHOTO_DIR.mkdirs();
					uri = data.getData();
					// File URIs carry the path directly; content URIs are resolved through the
					// media store's DATA column below.
					scheme = uri.getScheme();
					if(scheme.equalsIgnoreCase("file")) {
						picLocalPath=uri.getPath();
						opts = new BitmapFactory.Options();
						opts.inSampleSize = 4;
						opts.inInputShareable = true;
						opts.inPurgeable = true;
						opts.inPreferredConfig = Bitmap.Config.RGB_565;
						bmpTemp = BitmapFactory.decodeFile(picLocalPath, opts);
						if(bmpTemp!=null)	
						{
							file = new File(PHOTO_DIR, getPhotoFileName()); 
							picLocalPath = file.getAbsolutePath();
							
							try {
								photoStream= new FileOutputStream(file); 
								// A decoded (already quarter-size) image of at least 800x480 is
								// saved at quality 80 and anything smaller at 100. For example, a
								// 3200x2000 original decodes to 800x500 and gets 80, while
								// 2400x1600 decodes to 600x400 and gets 100.
								if(bmpTemp.getWidth()>=800&&bmpTemp.getHeight()>=480)
								{
									bmpTemp.compress(Bitmap.CompressFormat.JPEG, 80, photoStream); // 把图片保存至指定路径
								}
								else
								{
									bmpTemp.compress(Bitmap.CompressFormat.JPEG, 100, photoStream); // 把图片保存至指定路径
								}	
							}catch (FileNotFoundException e) {
								e.printStackTrace();
							}finally {
								try {
									if(photoStream!=null)
									{
										photoStream.flush();
										photoStream.close();
									}
								}
								catch (IOException e) {
									e.printStackTrace();
								}				
							}
							
							if(picLocalPath!=null)
							{
								mUpdateHandler.sendEmptyMessage(0);
							}
						}
					}
					else if(scheme.equalsIgnoreCase("content")){
						// Reads the first row of the media store's answer and takes its DATA
						// column as the file path before decoding.
						cursor = this.getContentResolver().query(uri, null, null, null, null);
						cursor.moveToFirst();
						picLocalPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));//图片文件路径
						opts = new BitmapFactory.Options();
						opts.inSampleSize = 4;
						opts.inInputShareable = true;
						opts.inPurgeable = true;
						opts.inPreferredConfig = Bitmap.Config.RGB_565;
						bmpTemp = BitmapFactory.decodeFile(picLocalPath, opts);
						if(bmpTemp!=null)	
						{
							file = new File(PHOTO_DIR, getPhotoFileName()); 
							picLocalPath= file.getAbsolutePath();
							try {
								photoStream= new FileOutputStream(file); 
								if(bmpTemp.getWidth()>=800&&bmpTemp.getHeight()>=480)
								{
									bmpTemp.compress(Bitmap.CompressFormat.JPEG, 80, photoStream); // 把图片保存至指定路径
								}
								else
								{
									bmpTemp.compress(Bitmap.CompressFormat.JPEG, 100, photoStream); // 把图片保存至指定路径
								}	
							}catch (FileNotFoundException e) {
								e.printStackTrace();
							}finally {
								try {
									if(photoStream!=null)
									{
										photoStream.flush();
										photoStream.close();
									}
								}
								catch (IOException e) {
									e.printStackTrace();
								}				
							}
							if(picLocalPath!=null)
							{
								mUpdateHandler.sendEmptyMessage(0);
							}
						}
					}
					break;
			}
		}
		else {
			// A cancelled camera or picker result clears the pending path.
			picLocalPath=null;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Created as a field, so it is bound to the thread that constructs the activity. handleMessage
	 * uploads the file at picLocalPath with uploadStatus and waits for the response code before
	 * returning.
	 */
	private Handler mUpdateHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			int status;
			// The upload always targets the signed-in user's id with id 0, whatever profile is
			// shown.
			String  uplocalUrl = new StringBuilder(Property.URL_DOMAIN)
					.append(Property.URL_PORT).append(Property.URL_USER3)+"photo!addPhoto.action?userId="+mMyApplication.getUserEntity().getUserId()+"&id="+0;
			File  bfile = new File(picLocalPath);
			status=uploadStatus(bfile, null, uplocalUrl);
			// Only an HTTP 200 reloads the recent photos; any other code, or 0 from an exception,
			// leaves the grid as it was.
			if(status==HttpURLConnection.HTTP_OK){//上传照片成功
				System.gc();
				loadPhotoData(mUserEntity);
			}
		};
	};


	private int headWidth;
	private int headHeight;
	/**
	 * Sends one multipart POST with a "passwd" part and a "photofile" part and returns the HTTP
	 * status code. It returns 0 if an exception is thrown before the code is read; the status
	 * argument is not read.
	 */
	public int uploadStatus(File aFile, String status, String urlPath) {
		String lineEnd = "\r\n";
		String end = "";
		int result = 0;
		LineNumberReader reader;
		// The file is read and written in chunks of at most 512 KiB.
		int maxBufferSize = 512 * 1024;
		try {
			String boundary = "---------------------------265001916915724";
			URL url = new URL(urlPath);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setConnectTimeout(1000); // 设置连接超时
			con.setDoInput(true); // 允许输入流
			con.setDoOutput(true); // 允许输出流
			con.setUseCaches(true); // 允许使用缓存
			con.setRequestMethod("POST"); // 请求方式
			con.setRequestProperty("connection", "Keep-Alive"); // 维持长连接
			con.setRequestProperty("Content-Type", "text/plain");
			// setRequestProperty replaces an earlier value for the same header, so only this
			// multipart type with the boundary is sent.
			con.setRequestProperty("Content-Type",
					"multipart/form-data;boundary=" + boundary);
			DataOutputStream dos = new DataOutputStream(con.getOutputStream());
			FileInputStream fin = new FileInputStream(aFile.getAbsolutePath());
			// The extension is everything from the last dot, for example ".jpg" from "IMG_x.jpg".
			end = aFile.getName().substring(aFile.getName().lastIndexOf("."),aFile.getName().length());
			Date date = new Date(System.currentTimeMillis());
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
			String bakFile=dateFormat.format(date)+end;
			// Each part starts with "--", the boundary and CRLF, then its headers, a blank line
			// and its content.
			dos.write(("--" + boundary + lineEnd + "Content-Disposition: form-data; name=\"passwd\"" + lineEnd + lineEnd
					+ UserMap.get("key_user_pwd") + lineEnd).getBytes());
			// The server-side filename is the current time as yyyyMMddHHmmss plus the original
			// extension, for example a 14-digit stamp followed by ".jpg".
			dos.write(("--" + boundary
					+ lineEnd
					+ "Content-Disposition: form-data; name=\"photofile\"; "
					+ "filename=" + "\"" + bakFile + "\"" + lineEnd
					+ "Content-Type: image/jpeg" + lineEnd + lineEnd).getBytes());
			// Each pass reads min(available, 512 KiB) bytes and ends when read returns 0 or -1,
			// which happens once available() reports nothing left.
			int bytesAvailable = fin.available();
			int bufferSize = Math.min(bytesAvailable, maxBufferSize);
			byte[] buffer = new byte[bufferSize];
			int bytesRead = fin.read(buffer, 0, bufferSize);
			while (bytesRead > 0) {
				dos.write(buffer, 0, bufferSize);
				bytesAvailable = fin.available();
				bufferSize = Math.min(bytesAvailable, maxBufferSize);
				bytesRead = fin.read(buffer, 0, bufferSize);
			}
			// The closing delimiter is the boundary followed by "--", which ends the multipart
			// body.
			dos.writeBytes(lineEnd + lineEnd);
			dos.writeBytes("--" + boundary + "--");
			
			// Reading the response code completes the request; the value returned to the handler
			// is this code.
			result = con.getResponseCode();
			dos.flush();
			dos.close();
			InputStream in = con.getInputStream();
			reader = new LineNumberReader(new InputStreamReader(in));
			String strLine;
			// Reads response lines until the end or a blank line and parses each as JSON; a line
			// that is not JSON throws JSONException, which is caught, and the response code is
			// still returned.
			while ((strLine = reader.readLine()) != null) {
				if("".equals(strLine))
				{
					break;
				}
					JSONObject resultJson = new JSONObject(strLine);
					resultJson.getInt("result");
				}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (ProtocolException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	String softurl;
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {		
		super.onCreateOptionsMenu(menu);
		// Item ids 0 to 2 are what onOptionsItemSelected switches on.
		menu.add(0, 0,0, R.string.exit);
		menu.add(0, 1,0, "注销登录");
		menu.add(0, 2,0, "检测更新");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case 0:
				// 0 finishes all activities through MyApplication, 1 logs out through reload, and
				// 2 starts the update check.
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
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			Intent updateIntent = new Intent(this, FileDownloadService.class);
			updateIntent.putExtra("titleId", "咕噜");
			updateIntent.putExtra("url",softurl);
			startService(updateIntent);
		}
	}

	/**
	 * Fetches the server's platform record. A parse failure shows a timeout toast; a version that
	 * differs from the installed one, higher or lower, stores the download URL and asks the user.
	 */
	private void checkUpdateData() {
		String url = new StringBuilder(Property.URL_DOMAIN).append(Property.URL_PORT).append(Property.URL_USER).append(
				"game!getPlatform.action?").toString();
		loadData(mMyApplication.getHttpClient(), url, new FinishCallback() {
			public void onFinish(String strRead) {
				MediaCenter temp = parseUpdateData(strRead);
				if (temp==null) {
					Toast.makeText(UserActivity2.this, "网络连接超时", Toast.LENGTH_SHORT).show();
				} else {
					String oldVerName=getAppVersionName(UserActivity2.this);
					// An empty local version name, returned when it cannot be read, skips the
					// comparison with no message.
					if(!oldVerName.equals("")){
						String newVer=temp.getVersion()+"";
						if(newVer.equals(oldVerName)){
							Toast.makeText(UserActivity2.this, "目前已经是最新版本", Toast.LENGTH_SHORT).show();
						}else{
							// softurl is set before the dialog is shown, because the positive
							// button in onClick reads it.
							softurl=temp.getUrl();
							final AlertDialog alertDialog = DialogHelper.getAlertDialogM(UserActivity2.this,
									R.string.system_prompt, R.string.txt_update,
									UserActivity2.this);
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
	 * Expects a "media" object; returns null when it is missing or the JSON is malformed.
	 */
	private MediaCenter parseUpdateData(String strJson) {
		MediaCenter center = null;
		try {
			JSONObject jsonObject = new JSONObject(strJson);
			JSONObject jsonData = jsonObject.getJSONObject("media");
			center = MediaCenterParse.parse(jsonData.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return center;
	}
	
	/**
	 * Returns the installed versionName, or "" when it is null or empty or the package lookup
	 * throws.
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
	
}
