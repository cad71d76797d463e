/*
 * Lets the signed-in user edit their profile. The form is filled from the application's current
 * UserEntity, and each spinner and text field writes into activity fields. Save turns those fields
 * into a query string for an update request, and its JSON reply replaces the cached user and is
 * broadcast. Picking a province starts a city-list request, and picking a month or day recomputes
 * the constellation id shown beside the birthday. A new head picture goes from the camera or
 * gallery through onActivityResult into the static picLocalPath, then to PhotoActivity2, and
 * onResume uploads it as multipart form data when bUserHeadPic is set. The receiver registered in
 * onCreate is unregistered in onDestroy, so those two calls must stay paired.
 */
package com.dorvivia.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvivia.adapter.AdapterStyleSeventeen;
import com.dorvivia.app.MyApplication;
import com.dorvivia.main.LoadActivity;
import com.dorvivia.main.MainTop;
import com.dorvivia.main.R;
import com.dorvivia.model.City;
import com.dorvivia.model.CityParse;
import com.dorvivia.model.DataEntity;
import com.dorvivia.model.Province;
import com.dorvivia.model.UserEntity;
import com.dorvivia.model.UserEntityParse;
import com.dorvivia.model.UserModel;
import com.dorvivia.util.AsyncImageLoader;
import com.dorvivia.util.AsyncRequestDataHttp;
import com.dorvivia.util.DialogHelper;
import com.dorvivia.util.GraphicsHelper;
import com.dorvivia.util.HttpHelper;
import com.dorvivia.util.Property;
import com.dorvivia.util.TextHelper;
import com.dorvivia.util.UserDataHelper;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.client.HttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the user entity, province list and constellation map from MyApplication while building the
 * form, so the application must hold them before this activity starts.
 */
public class UserEditActivity extends Activity{

	private MyApplication mMyApplication;
	/**
	 * Root of the edit form; updateUI, loadUserHead and setConstellation find all their views
	 * through it, so iniMain must set it before updateUI runs.
	 */
	private LinearLayout mLinearLayout1;
	/**
	 * Backs the province spinner; each position holds a province id and name taken from the
	 * application's province list.
	 */
	private AdapterStyleSeventeen mAdapterProvince;
	/**
	 * Refilled in place on every province selection with the cities returned for that province.
	 */
	private AdapterStyleSeventeen mAdapterCity;
	private AsyncImageLoader mAsyncImageLoader;
	/**
	 * Stored login data: key_user_id goes into every request URL, and key_user_pwd is sent as the
	 * passwd post parameter or multipart form field.
	 */
	private Map<String, String> mMap;
	/**
	 * Holds the dialog from the latest showDialog call so closeDialog can dismiss it.
	 */
	private ProgressDialog mProgressDialog;
	
	/**
	 * Kept as year-month-day and rebuilt from the three parts on every month or day change and
	 * before saving; a part not yet set appears as the text null, which makes the string
	 * unparseable.
	 */
	private String birthday;
	private String sexStr;
	private String bloodtype;
	private String hobby;
	private String qq;
	private String weibo;
	/**
	 * The year is the four-digit text, and month and day are zero-padded two-digit text, so they
	 * match both the stored birthday parts and the spinner entry texts that getPosition searches.
	 */
	private String year;
	private String month;
	private String day;
	
	private String nickname;
	/**
	 * -1 means nothing chosen yet, and Save leaves the parameter out while the value stays -1.
	 */
	private int provinceId = -1;
	private int cityId = -1;
	
	/**
	 * setConstellation sets this to 1–12. It stays -1 until a birthday parses, and Save leaves it
	 * out while it is -1.
	 */
	private int constellationId = -1;
	private int constellationId2 = -1;
	
	/**
	 * Lets only the first city list restore the user's stored city; after that, province changes
	 * leave the city spinner at its default entry.
	 */
	private boolean firstLoad = true;
	private final int PHOTO_WITH_CAMERA = 1010;// 拍摄照片
	private final int PHOTO_WITH_DATA = 1020;// 从相册中选择
	private final int PHOTO_WITH_DATA2 = 1030;// 从相册中选择
	/*存放拍摄图片的文件夹*/
	private static final File PHOTO_DIR = new File(Environment
			.getExternalStorageDirectory() + "/Guru");
	/*临时的文件*/
	private File capturefile;
	/**
	 * One helper instance serves both the city lookups and the save request.
	 */
	private AsyncRequestDataHttp mAsyncRequestDataHttp;
	/**
	 * Static, so the values outlive the switch to the camera, the gallery or PhotoActivity2. This
	 * class only ever clears the flag, and onResume uploads only when the flag is true and a path
	 * is set.
	 */
	public static boolean bUserHeadPic = false;
	public static String picLocalPath;
	/**
	 * Holds the most recent upload task started by onResume.
	 */
	PicUpload picUploadTask;
	/**
	 * CRLF separates the header lines and parts of the multipart body, as that format requires.
	 */
	private String lineEnd = "\r\n"; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView; Android throws if a window feature is requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.view5);
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		IntentFilter filterD = new IntentFilter();
		filterD.addAction(Property.ACTION_SOCKET_UPDATE);
		registerReceiver(mBroadcastReceiver, filterD);
		iniMain();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the return from PhotoActivity2. A successful upload
		// clears both statics, so the same picture is not sent twice.
		if(bUserHeadPic)
		{
			if(picLocalPath != null)
			{
				picUploadTask = new PicUpload();
				picUploadTask.execute();
			}
		}
	}
	
	/**
	 * Opens PhotoActivity2 after any successful pick. The chosen path reaches it only through the
	 * static picLocalPath, not through the intent.
	 */
	private Handler mCropHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			Intent intent = new Intent(UserEditActivity.this,PhotoActivity2.class);
			UserEditActivity.this.startActivity(intent);
		}
	};
	
	private Handler mUpdatePicHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			// Builds the head-upload URL from the stored user id and sends picLocalPath through
			// uploadStatus. The handler is created with the activity, so this runs on the thread
			// that created it.
			String uplocalUrl = Property.URL_DOMAIN + Property.URL_PORT2 + Property.URL_USER2 + "user!updateHead.action?userId=" + mMap.get("key_user_id");
        	File b = new File(picLocalPath);
        	int fileResult = uploadStatus(b,null, uplocalUrl);
			// Only HTTP 200 clears the pending path and flag; any other status or a failure leaves
			// them set, so the next onResume tries again.
			if(fileResult == HttpURLConnection.HTTP_OK)
			{
				picLocalPath = null;
				bUserHeadPic = false;
			}			
		}
	};
	
	/**
	 * Its background step only posts an empty message to mUpdatePicHandler, and the upload itself
	 * runs in that handler's handleMessage.
	 */
	class PicUpload extends AsyncTask<Void, Integer, Void>
	{
		@Override
		protected Void doInBackground(Void... params) {
			mUpdatePicHandler.sendEmptyMessage(0);
			return null;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver);
	}
	/**
	 * 广播接收者，与服务器的连接断开时提示用户
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String action = intent.getAction();
				// A broadcast without extras, or a missing user entity, throws here; the catch
				// below swallows it, so such broadcasts are ignored.
				int id = intent.getExtras().getInt("id", -1);
				// Acts only on broadcasts for the signed-in user, and shows the toast only while
				// LoadActivity reports the socket as closed.
				if (id == mMyApplication.getUserEntity().getUserId().intValue()) 
				{
					if (action.equals(Property.ACTION_SOCKET_UPDATE)) 
					{
						if(LoadActivity.bSocketColsed)
							DialogHelper.getToast(UserEditActivity.this,"服务器已断开,请稍后登录").show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};
	
	private void iniMain()
	{
		mMyApplication = (MyApplication)this.getApplication();
		mAsyncRequestDataHttp = new AsyncRequestDataHttp();
		mMap = UserDataHelper.readUserData(this);
		// Only the bounds of the default boy avatar are requested (inJustDecodeBounds), so no
		// pixels are decoded. Its width and height become the loader's target size, which sizes
		// downloaded heads like the placeholder.
		BitmapFactory.Options opts=new BitmapFactory.Options();  
		opts.inJustDecodeBounds=true; 
		GraphicsHelper.GetBitmap(this.getResources(), R.drawable.gulu_boy,opts); 
		int width= opts.outWidth;  
		int height = opts.outHeight;
		mAsyncImageLoader = new AsyncImageLoader(mMyApplication.getImageCachePool());
		mAsyncImageLoader.setImgSize(width, height);
		// MainTop's top-bar views are static and shared; this screen swaps the title image and
		// hides both side buttons.
		MainTop.img_top_bar_title.setImageResource(R.drawable.person_info);
		MainTop.ibtn_top_bar_left.setVisibility(View.GONE);
		MainTop.ibtn_top_bar_right.setVisibility(View.GONE);
		TextView t1 = (TextView)this.findViewById(R.id.title);
		t1.setTypeface(mMyApplication.getTypeface());
		t1.setText("编辑个人资料");
		mLinearLayout1 = (LinearLayout)this.findViewById(R.id.content);
		// Fills the form from the cached user entity. It must follow the setup above because
		// updateUI uses mLinearLayout1 and the image loader.
		updateUI(mMyApplication.getUserEntity());
	}
	
	private void showDialog(String title,String message)
	{
		// Indeterminate and not cancelable, so it disappears only through closeDialog.
		mProgressDialog = ProgressDialog.show(this, title, message, true, false);
	}
	
	private void closeDialog()
	{
		// Does nothing when no dialog was created or it is already gone, so every result branch
		// may call it.
		if(mProgressDialog != null && mProgressDialog.isShowing())
		{
			mProgressDialog.dismiss();
		}
	}
	
	/**
	 * Binds every control to the entity's current values and installs the listeners that keep the
	 * activity fields in step with the controls. Android also fires a spinner's onItemSelected for
	 * its initial selection, and that first call loads the city list and fills the date fields.
	 */
	private void updateUI(final UserEntity temp)
	{
		loadUserHead(temp);
		Button imgbtn = (Button)mLinearLayout1.findViewById(R.id.imgbtn);
		imgbtn.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				doPickPhotoAction();
			}
		});
		final EditText edit1 = (EditText)mLinearLayout1.findViewById(R.id.edit1);
		if(temp.getNickname() != null)
			edit1.setText(temp.getNickname());
		// Caps typed nickname input at six characters.
		edit1.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
		final Spinner spnLocate = (Spinner)mLinearLayout1.findViewById(R.id.spn1);
		// Turns provinces into id/text pairs, the form that AdapterStyleSeventeen displays and
		// searches.
		List<DataEntity> listProvince = new ArrayList<DataEntity>();
		DataEntity data = null;
		for (Province province : mMyApplication.getProvinces()) {
			data = new DataEntity();
			data.setId(province.getProvinceId());
			data.setData(province.getName());
			listProvince.add(data);
		}
		mAdapterProvince = new AdapterStyleSeventeen(this);
		mAdapterProvince.getDataSet().clear();
		mAdapterProvince.getDataSet().addAll(listProvince);
		spnLocate.setAdapter(mAdapterProvince);
		// A result of -1 means the stored province is not in the list, so the spinner keeps its
		// first entry.
		int sProvince = mAdapterProvince.getPosition(temp.getProvinceId());
		if(sProvince != -1)
			spnLocate.setSelection(sProvince);
		final Spinner spnLocate2 = (Spinner)mLinearLayout1.findViewById(R.id.spn2);
		mAdapterCity = new AdapterStyleSeventeen(this);
		spnLocate2.setAdapter(mAdapterCity);
		spnLocate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				DataEntity data = mAdapterProvince.getDataSet().get(arg2);
				// The chosen id is copied into a final local and into the field. The reply is used
				// only if the field still holds this id, so a late reply for a province the user
				// has left is dropped. For example, if the user picks 5 and then 8 before 5's list
				// arrives, provinceId is 8 by then and that reply is ignored.
				final int selected = provinceId = data.getId();
				String url = Property.URL_DOMAIN + Property.URL_PORT + Property.URL_USER + "user!queryCity.action?provinceId=" +data.getId().toString();
				loadData(mMyApplication.getHttpClient(), url, new AsyncRequestDataHttp.FinishCallback() {
					@Override
					public void onFinish(String strRead) {
						// parseCityData returns null for a malformed reply, and that skips the
						// update entirely.
						List<City> listData = parseCityData(strRead);
						if(listData != null && selected == provinceId)
						{
							List<DataEntity> listCity = new ArrayList<DataEntity>();
							DataEntity data = null;
							for (City city : listData) {
								data = new DataEntity();
								data.setId(city.getCityId());
								data.setData(city.getName());
								listCity.add(data);
							}
							// The data set is replaced in place and the adapter notified, so
							// spnLocate2 keeps the same adapter.
							mAdapterCity.getDataSet().clear();
							mAdapterCity.getDataSet().addAll(listCity);
							mAdapterCity.notifyDataSetChanged();
							if(firstLoad)
							{
								firstLoad = false;
								// Restores the stored city only once. cityId itself is then set by
								// spnLocate2's listener when the selection lands.
								int sCity = mAdapterCity.getPosition(temp.getCityId());
								if(sCity != -1)
									spnLocate2.setSelection(sCity);
							}
						}
					}
					@Override
					public void onFinish(String strRead, String strSend) {
						
					}
				});
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		spnLocate2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				DataEntity data = mAdapterCity.getDataSet().get(arg2);
				// cityId follows the selected entry's id, so it stays -1 only until a city list
				// first appears.
				cityId = data.getId();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		birthday = temp.getBirthday();
		if(birthday != null)
		{
			try {
				// Expects year-month-day. Any other number of parts leaves year, month and day
				// unset, and any split error is swallowed.
				String[] bdArray = TextHelper.TextSplit(birthday, "-"); 
				if(bdArray.length == 3)
				{
					year = bdArray[0];
					month = bdArray[1];
					day = bdArray[2];
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		final Spinner spnYear = (Spinner)mLinearLayout1.findViewById(R.id.spn3);
		List<DataEntity> listYear = new ArrayList<DataEntity>();
		Calendar cal = Calendar.getInstance();
		int yearNow = cal.get(Calendar.YEAR);
		int startY = 1950;
		// Years run from 1950 up to the current year. The id is the offset and the text is the
		// year, so offset 5 shows 1950 + 5 = 1955.
		for (int y = 0; y + startY <= yearNow; y++) {
			data = new DataEntity();
			data.setId(y);
			data.setData("" + (y + startY));
			listYear.add(data);
		}
		final AdapterStyleSeventeen adapterYear = new AdapterStyleSeventeen(this);
		adapterYear.getDataSet().clear();
		adapterYear.getDataSet().addAll(listYear);
		spnYear.setAdapter(adapterYear);
		spnYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				 DataEntity data = adapterYear.getDataSet().get(arg2);
				 year = data.getData();
				 // A year change does not call setConstellation. That method builds its ranges in
				 // the birthday's own year, so only month and day decide the sign.
				 birthday = year + "-" + month + "-" + day;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		// Looked up by text, so year must be the four-digit string taken from the stored birthday.
		int sYear = adapterYear.getPosition(year);
		if(sYear != -1)
			spnYear.setSelection(sYear);
		
		final Spinner spnMonth = (Spinner)mLinearLayout1.findViewById(R.id.spn4);
		List<DataEntity> listMonth = new ArrayList<DataEntity>();
		for (int m = 1; m <= 12; m++) {
			data = new DataEntity();
			data.setId(m);
			// Zero-padded so that 3 shows as 03 and matches a stored month part of 03.
			data.setData(m < 10 ? "0" + m : "" + m);
			listMonth.add(data);
		}
		final AdapterStyleSeventeen adapterMonth = new AdapterStyleSeventeen(this);
		adapterMonth.getDataSet().clear();
		adapterMonth.getDataSet().addAll(listMonth);
		spnMonth.setAdapter(adapterMonth);
		spnMonth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				 DataEntity data = adapterMonth.getDataSet().get(arg2);
				 month = data.getData();
				 birthday = year + "-" + month + "-" + day;
				 setConstellation(birthday);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
		int sMonth = adapterMonth.getPosition(month);
		if(sMonth != -1)
			spnMonth.setSelection(sMonth);
		final Spinner spnDay = (Spinner)mLinearLayout1.findViewById(R.id.spn5);
		List<DataEntity> listDay = new ArrayList<DataEntity>();
		// Every month offers 31 days. An impossible date such as 02-31 still parses in
		// setConstellation because SimpleDateFormat is lenient by default and rolls it over, to
		// 03-03 in a non-leap year.
		for (int d = 1; d <= 31; d++) {
			data = new DataEntity();
			data.setId(d);
			data.setData(d < 10 ? "0" + d : "" + d);
			listDay.add(data);
		}
		final AdapterStyleSeventeen adapterDay = new AdapterStyleSeventeen(this);
		adapterDay.getDataSet().clear();
		adapterDay.getDataSet().addAll(listDay);
		spnDay.setAdapter(adapterDay);
		spnDay.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				 DataEntity data = adapterDay.getDataSet().get(arg2);
				 day = data.getData();
				 birthday = year + "-" + month + "-" + day;
				 setConstellation(birthday);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
		int sDay = adapterDay.getPosition(day);
		if(sDay != -1)
			spnDay.setSelection(sDay);
		final Spinner sex = (Spinner)mLinearLayout1.findViewById(R.id.spn6);
		List<DataEntity> listsex = new ArrayList<DataEntity>();
		List<String> sexList = new ArrayList<String>();
		sexList.add("男");
		sexList.add("女");
		for (int d = 0; d < sexList.size(); d++) {
			data = new DataEntity();
			data.setId(d);
			data.setData(sexList.get(d));
			listsex.add(data);
		}
		final AdapterStyleSeventeen adapterSex = new AdapterStyleSeventeen(this);
		adapterSex.getDataSet().clear();
		adapterSex.getDataSet().addAll(listsex);
		sex.setAdapter(adapterSex);
		sex.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				 DataEntity data = adapterSex.getDataSet().get(arg2);
				 sexStr = data.getData();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
		// A stored sex of M selects 男; any other value, null included, selects 女.
		int sexTemp = adapterSex.getPosition("M".equals(temp.getSex()) ? "男" : "女");
		if(sexTemp != -1)
			sex.setSelection(sexTemp);
		List<DataEntity> listConstellation = new ArrayList<DataEntity>();
		Iterator<Map.Entry<Integer, String>> iterator = mMyApplication.getMapConstellation().entrySet().iterator();
		while (iterator.hasNext())
		{
			Map.Entry<Integer, String> e = iterator.next();
			data = new DataEntity();
			data.setId(e.getKey());
			data.setData(e.getValue());
			listConstellation.add(data);
		}
		// Shows the constellation for the stored birthday at once. If the birthday does not parse,
		// txt7 keeps the text the layout gave it.
		setConstellation(birthday);
		
		final EditText edit3 = (EditText)mLinearLayout1.findViewById(R.id.edit3);
		if(temp.getBloodtype() != null)
			edit3.setText(temp.getBloodtype());
		final EditText edit4 = (EditText)mLinearLayout1.findViewById(R.id.edit4);
		if(temp.getHobby() != null)
			edit4.setText(temp.getHobby());
		// Email is shown in a plain TextView and is never read back, so Save sends no email value.
		final TextView edit5 = (TextView)mLinearLayout1.findViewById(R.id.edit5);
		if(temp.getEmail() != null)
			edit5.setText(temp.getEmail());
		final EditText edit6 = (EditText)mLinearLayout1.findViewById(R.id.edit6);
		if(temp.getQq() != null)
			edit6.setText(temp.getQq());
		final EditText edit7 = (EditText)mLinearLayout1.findViewById(R.id.edit7);
		if(temp.getWeibo() != null)
			edit7.setText(temp.getWeibo());
		Button btnSave = (Button)mLinearLayout1.findViewById(R.id.btnSave);
		btnSave.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// All profile fields go as query parameters on this URL; only the password goes in
				// the request body.
				String url = Property.URL_DOMAIN + Property.URL_PORT + Property.URL_USER + "user!updateUser.action?userId="+mMap.get("key_user_id"); 
				nickname = edit1.getText().toString().trim();
				// URLEncode returns null if encoding fails, and then the raw text is appended
				// unencoded.
				String tempNickname = URLEncode(nickname, "utf-8");
				if(tempNickname == null)
				{
					url += "&nickname=" + nickname;
				}else{
					url += "&nickname=" + tempNickname;
				}
				if(provinceId != -1)
				{
					url += "&provinceId=" + provinceId;
				}
				if(cityId != -1)
				{
					url += "&cityId=" + cityId;
				}
				// Rebuilt from the three parts here, so the value sent matches the spinners even
				// if the stored birthday never split.
				birthday = year + "-" + month + "-" + day;
				url += "&birthday=" + birthday;
				// sexStr comes from the sex spinner's listener: 男 is sent as M and anything else
				// as F.
				if(sexStr.equals("男")){
					url += "&sex=M";
				}else{
					url += "&sex=F";
				}
				if(constellationId != -1)
					url += "&constellationId=" + constellationId;
				bloodtype = edit3.getText().toString().trim();
				String tempBloodType = URLEncode(bloodtype, "utf-8");
				if(tempBloodType == null)
				{
					url += "&bloodtype=" + bloodtype;
				}else{
					url += "&bloodtype=" + tempBloodType;
				}
				hobby = edit4.getText().toString().trim();
				String tempHobby = URLEncode(hobby, "utf-8");
				if(tempHobby == null)
				{
					url += "&hobby=" + hobby;
				}else{
					url += "&hobby=" + tempHobby;
				}
				
				qq = edit6.getText().toString().trim();
				String tempQq = URLEncode(qq, "utf-8");
				if(tempQq == null)
				{
					url += "&qq=" + qq;
				}else{
					url += "&qq=" + tempQq;
				}
				weibo = edit7.getText().toString().trim();
				String tempWeibo = URLEncode(weibo, "utf-8");
				if(tempWeibo == null)
				{
					url += "&weibo=" + weibo;
				}else{
					url += "&weibo=" + tempWeibo;
				}
				showDialog("保存", "正在保存，请稍候...");
				// GetPostParameters puts the password into the body; the callback receives the raw
				// reply text.
				mAsyncRequestDataHttp.doWork(mMyApplication.getHttpClient(), url,
						HttpHelper.GetPostParameters(null, "passwd", mMap.get("key_user_pwd")), new AsyncRequestDataHttp.FinishCallback() {

					@Override
					public void onFinish(String strRead) {
						try {
							JSONObject jsonObject = new JSONObject(strRead);
							// result 0 is success with the updated user under user, 1 is a general
							// failure, and 2 means the nickname is already taken.
							int result = jsonObject.getInt("result");
							if(result == 0)
							{
								JSONObject temp = jsonObject.getJSONObject("user");
								UserEntity userEntity = UserEntityParse.parse(temp.toString());
								// The new entity replaces the application's cached one, and the
								// user model takes its id, sex, nickname and head, so later reads
								// of either show the change.
								mMyApplication.setUserEntity(userEntity);
								UserModel userModel = mMyApplication.getUserModel();
								userModel.setUserId(userEntity.getUserId());
								userModel.setSex(userEntity.getSex());
								userModel.setNickName(userEntity.getNickname());
								userModel.setUserhead(userEntity.getUserhead());
								Intent intentC = new Intent();
								// Receivers of ACTION_USER_UPDATE get the user id in the id extra.
								intentC.setAction(Property.ACTION_USER_UPDATE);
								intentC.putExtra("id", userEntity.getUserId());
								sendBroadcast(intentC);
								DialogHelper.getToast(UserEditActivity.this, "修改成功！").show();
								closeDialog();
							}else if(result == 1){
								closeDialog();
								DialogHelper.getToast(UserEditActivity.this, "修改信息失败!").show();
							}else if(result == 2){
								closeDialog();
								DialogHelper.getToast(UserEditActivity.this, "呢称已占用!").show();
							}
						} catch (Exception e) {
							e.printStackTrace();
							// Any parse error, including a reply that is not JSON, closes the
							// dialog and shows the failure toast.
							closeDialog();
							DialogHelper.getToast(UserEditActivity.this, "修改信息失败!").show();
						}
					}
					@Override
					public void onFinish(String strRead, String strSend) {
					}
				});
			}
			
		});
	}
	
	/**
	 * Reads the list field of the reply and passes it to CityParse. Returns null if the text is
	 * not JSON, lacks list, or parsing throws.
	 */
	private List<City> parseCityData(String strJson) {
		List<City> list = null;
		JSONObject jsonObject = null;
		try
		{
			jsonObject = new JSONObject(strJson);
			list = CityParse.parseArray(jsonObject.getString("list"));
		}catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	private void loadUserHead(final UserEntity temp)
	{
		final ImageView img = (ImageView)mLinearLayout1.findViewById(R.id.img);
		// The head URL is the head address prefix, then the user id, a slash and the stored head
		// file name.
		String imageUrl = mMyApplication.getAdressPrefix(Property.ADRESS_HEAD) + temp.getUserId() + "/" + temp.getUserhead();
		// loadDrawable returns an already cached drawable at once, or null. In the null case the
		// callback sets the image once the download finishes.
		Drawable cachedImage = mAsyncImageLoader.loadDrawable(
				imageUrl, new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(Drawable imageDrawable,String imageUrl) {
						try{
							img.setImageBitmap(GraphicsHelper.GetBitmap(GraphicsHelper.getBitmapDrawable(imageDrawable)));   
						}catch(Exception  e){
							e.printStackTrace();
						}
					}
					@Override
					public void imageLoaded(Drawable imageDrawable,String imageUrl, String strTag) {
						
					}
				});
		// While nothing is cached, sex picks the placeholder: M shows the boy picture and anything
		// else the girl. A null sex throws here.
		if (cachedImage == null) {
			if(temp.getSex().equals("M"))
			{
				img.setImageResource(R.drawable.gulu_boy);
			}else{
				img.setImageResource(R.drawable.gulu_girl);
			}
		}else{
			img.setImageBitmap(GraphicsHelper.GetBitmap(GraphicsHelper.getBitmapDrawable(cachedImage)));   
		}
	}
	
	private String URLEncode(String str,String encode)
	{
		String temp = null;
		try {
			// Encodes twice, so the text is still percent-encoded after one decoding step. For
			// example, "a b" becomes a+b and then a%2Bb. Returns null if either pass throws.
			temp = URLEncoder.encode(URLEncoder.encode(str, encode), encode);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return temp;
	}
	
	private void loadData(HttpClient httpClient,String url,AsyncRequestDataHttp.FinishCallback finishCallback)
	{
		// Sends a request with no post parameters through the shared helper, which calls
		// finishCallback with the reply.
		mAsyncRequestDataHttp.doWork(httpClient, url, finishCallback);
	}
	
	/**
	 * 弹出选择图片来源（相机或相册）的对话框
	 */
	private void doPickPhotoAction() {
		// The choice list uses the light theme whatever the activity's theme is.
		Context dialogContext = new ContextThemeWrapper(this,
				android.R.style.Theme_Light);

		String[] choices;

		choices = new String[2];
		choices[0] = "相机拍摄";// 拍照
		choices[1] = "本地相册";// 从相册中选择
		ListAdapter adapter = new ArrayAdapter<String>(dialogContext,
				android.R.layout.simple_list_item_1, choices);
		AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
		builder.setTitle("添加图片");
		builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				switch (which) {
				case 0:
					String status = Environment.getExternalStorageState();
					// The camera option needs mounted external storage because the shot is written
					// under PHOTO_DIR.
					if (status.equals(Environment.MEDIA_MOUNTED)) {// 判断是否有SD卡
						File dir = new File(Environment
								.getExternalStorageDirectory() + "/Guru");

						// This is the same folder as PHOTO_DIR. Creating it first gives the camera
						// a place to write its file.
						if (!dir.exists()) {
							System.out.println("创建文件夹");
							dir.mkdir();
						} else {
							System.out.println("已有文件夹");
						}

						/* 使用文件夹加文件名来指定路径和名称 */
						capturefile = new File(PHOTO_DIR, getPhotoFileName());
						/*
						 * Uri.fromFile(Uri)的作用是转化为uri。Uri.fromFile(capturefile)即是将capturefile
						 * 这个文件地址转化为Uri地址
						 */
						Uri.fromFile(capturefile);
						/*
						 * 指定android.provider.MediaStore.ACTION_IMAGE_CAPTURE调用的是照相机
						 */
						Intent i = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);

						// The file named here is the one passed as EXTRA_OUTPUT and read back as
						// picLocalPath, so capturefile must keep this value until
						// onActivityResult.
						capturefile = new File(PHOTO_DIR, getPhotoFileName());// 用当前时间给取得的图片命名
						i.putExtra(MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(capturefile));
						/*
						 * android.provider.MediaStore.EXTRA_OUTPUT，
						 * 这句代码括号中的属性的含义是:getExtra()方法中存放的是文件的储存完整路径
						 */
						startActivityForResult(i, PHOTO_WITH_CAMERA);
					} else {
						Toast.makeText(UserEditActivity.this, "SDCard不存在,相机功能暂时无法使用", Toast.LENGTH_SHORT).show();
					}
					break;
				case 1:
					Intent intent = new Intent();
					/* 开启Pictures画面Type设定为image */
					intent.setType("image/*");
					/* 使用Intent.ACTION_GET_CONTENT这个Action */
					intent.setAction(Intent.ACTION_GET_CONTENT);
					/* 取得相片后返回本画面 */
					startActivityForResult(intent, PHOTO_WITH_DATA);
					// The gallery reply carries a file or content URI, which onActivityResult
					// turns into a path.
					break;
				default:
					break;
				}
			}
		});
		builder.create().show();
	}

	/**
	 * 使用当前系统时间作为上传图片的名称
	 * 
	 * @return 存储At SD Card 的文件名
	 */
	private String getPhotoFileName() {
		// 格式化系统时间为文件名
		Date date = new Date(System.currentTimeMillis());
		// The pattern gives IMG_, then eight date digits, an underscore and six time digits. Two
		// calls in the same second produce the same name.
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".png";
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cleared first, so a cancelled or unrecognised pick never leaves an older path behind.
		picLocalPath = null;
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case PHOTO_WITH_CAMERA: {
				/* 取得图片路径 */
				picLocalPath = capturefile.getAbsolutePath();
			}
			break;
			// A file URI gives its path directly, and a content URI is resolved through the media
			// store's DATA column. Any other scheme leaves picLocalPath null.
			case PHOTO_WITH_DATA: {
				Uri uri;
				uri = data.getData();
				String scheme = uri.getScheme();
				if (scheme.equalsIgnoreCase("file")) {
					picLocalPath = uri.getPath();
				} else if (scheme.equalsIgnoreCase("content")) {
					Cursor cursor = getContentResolver().query(uri, null, null,
							null, null);
					cursor.moveToFirst();
					picLocalPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				}
			}
			break;
			default:
				break;
			}
			// Runs for every successful result, so PhotoActivity2 opens even when no path was
			// resolved.
			mCropHandler.sendEmptyMessage(0);
		} else {
			picLocalPath = null;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Posts the password and one image file as multipart/form-data to urlPath and returns the HTTP
	 * status code, or 0 if a caught exception stops it first. On a success reply it stores the
	 * server's file name as the user's head, reloads the header image and broadcasts
	 * ACTION_USER_HEAD_UPDATE.
	 */
	public int uploadStatus(File aFile,String status,String urlPath) {
		int result = 0;
		final int maxBufferSize = 512 * 1024;
		HttpURLConnection con;
		try {
			String BOUNDARY = "---------------------------265001916915724";
			con = (HttpURLConnection) new URL(urlPath).openConnection();
			// One-second connect timeout. A slow connect throws into the IOException catch, and
			// the method returns 0.
			con.setConnectTimeout(1000);
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(true);
			con.setRequestMethod("POST");
			con.setRequestProperty("connection", "Keep-Alive");
			con.setRequestProperty("Content-Type", "text/plain");
			// setRequestProperty replaces the earlier text/plain value, so the multipart type with
			// its boundary is the one sent.
			con.setRequestProperty("Content-Type",
					"multipart/form-data;boundary=" + BOUNDARY);
			DataOutputStream dos = new DataOutputStream(con.getOutputStream());
			FileInputStream fin = new FileInputStream(aFile.getAbsolutePath());
			// Keeps the picked file's extension with its dot, so the server receives a name made
			// of fourteen timestamp digits plus that extension, for example digits followed by
			// .png.
			String end = aFile.getName().substring(aFile.getName().lastIndexOf("."), aFile.getName().length());
			Date date = new Date(System.currentTimeMillis());
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
			String bakFile = dateFormat.format(date) + end ;
			// The first part is the passwd form field; the headfile part's header follows.
			dos.write(("--" + BOUNDARY + lineEnd + "Content-Disposition: form-data; name=\"passwd\"" + lineEnd + lineEnd
					+ mMap.get("key_user_pwd") + lineEnd).getBytes());
			dos.write(("--" + BOUNDARY + lineEnd).getBytes());

			dos.write(("Content-Disposition: form-data; name=\"headfile\"; filename=\""+bakFile+"\"" + lineEnd).getBytes());
			dos.write(("Content-Type: image/png" + lineEnd).getBytes());
			dos.write(lineEnd.getBytes());
			/*Creatrea buffer with max limits of the buffer*/
			int bytesAvailable = fin.available();
			// Chunks are at most 512 KiB, so a 716800-byte file goes out as 524288 bytes and then
			// 192512.
			int bufferSize = Math.min(bytesAvailable, maxBufferSize);
			byte[] buffer = new byte[bufferSize];
			/* Read file*/
			int bytesRead = fin.read(buffer, 0, bufferSize);
			while (bytesRead > 0) {
				dos.write(buffer, 0, bufferSize);
				bytesAvailable = fin.available();
				bufferSize = Math.min(bytesAvailable, maxBufferSize);
				bytesRead = fin.read(buffer, 0, bufferSize);
			}
			dos.writeBytes(lineEnd+lineEnd);
			// A boundary ending in two dashes marks the end of the last part.
			dos.writeBytes("--" + BOUNDARY + "--");
			System.out.println(""+con.getResponseCode());
			System.out.println(""+con.getResponseMessage());
			// Reading the response code completes the request and waits for the reply; this status
			// is what the method returns.
			result = con.getResponseCode();
			dos.flush();
			dos.close();
			InputStream in = con.getInputStream();
			LineNumberReader reader = new LineNumberReader(new InputStreamReader(in));
			String line = null;
			// Each reply line is parsed as JSON, and an empty line stops the reading. result 1
			// means the server refused the file.
			while ((line = reader.readLine()) != null) {
				if ("".equals(line)) {
					System.out.println("没有数据");
					break;
				}
				JSONObject aa = new JSONObject(line);
				int resultTemp = aa.getInt("result");
				if(resultTemp == 1)
				{
					DialogHelper.getToast(UserEditActivity.this, "头像上传失败！").show();
				}else{
					String strHead = aa.getString("headfileFileName");
					// Updates the cached entity first, so loadUserHead builds the URL of the new
					// file.
					mMyApplication.getUserEntity().setUserhead(strHead);
					loadUserHead(mMyApplication.getUserEntity());
					Intent intentC = new Intent();
					intentC.setAction(Property.ACTION_USER_HEAD_UPDATE);
					intentC.putExtra("id", mMyApplication.getUserEntity().getUserId());
					sendBroadcast(intentC);
					DialogHelper.getToast(UserEditActivity.this, "头像上传成功！").show();
				}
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
	
	/**
	 * Parses birthday as yyyy-MM-dd and sets constellationId to the sign whose range contains it,
	 * then shows that sign's name from the application map in txt7. All ranges are built in the
	 * year field's year, so only month and day matter.
	 */
	private void setConstellation(String birthday){
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date Constellationtime = null;
		try {
			// A birthday that still holds null parts does not parse, so nothing changes until all
			// three parts are set.
			Constellationtime = formatter.parse(birthday);
			System.out.println(Constellationtime.toString());
		} catch (Exception e) { // 没有生日，或年月日还没选全：不算星座
			e.printStackTrace();
			return;
		}
		//分别生成日期格式的白羊座日期开始与结束       
		String txtStartTime1 = year+"-"+3+"-"+21;
		// Ranges include both ends. The month and day are not zero-padded, but lenient parsing
		// still reads 3 as March.
		String txtFinishTime1 = year+"-"+4+"-"+20;
		Date conStartTime1 = null;
		Date conFinishTime1 = null;
		try {
			conStartTime1 = formatter.parse(txtStartTime1);
			conFinishTime1  = formatter.parse(txtFinishTime1);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		//分别生成日期格式的金牛座日期开始与结束
		String txtStartTime2 = year+"-"+4+"-"+21;
		String txtFinishTime2 = year+"-"+5+"-"+21;
		Date conStartTime2 = null;
		Date conFinishTime2 = null;
		try {
			conStartTime2 = formatter.parse(txtStartTime2);
			conFinishTime2  = formatter.parse(txtFinishTime2);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		//分别生成日期格式的双子座日期开始与结束
		String txtStartTime3 = year+"-"+5+"-"+22;
		String txtFinishTime3 = year+"-"+6+"-"+21;
		Date conStartTime3 = null;
		Date conFinishTime3 = null;
		try {
			conStartTime3 = formatter.parse(txtStartTime3);
			conFinishTime3  = formatter.parse(txtFinishTime3);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// 分别生成日期格式的巨蟹座日期开始与结束
		String txtStartTime4 = year+"-"+6+"-"+22;
		String txtFinishTime4 = year+"-"+7+"-"+22;
		Date conStartTime4 = null;
		Date conFinishTime4 = null;
		try {
			conStartTime4 = formatter.parse(txtStartTime4);
			conFinishTime4  = formatter.parse(txtFinishTime4);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// 分别生成日期格式的狮子座日期开始与结束
		String txtStartTime5 = year+"-"+7+"-"+23;
		String txtFinishTime5 = year+"-"+8+"-"+22;
		Date conStartTime5 = null;
		Date conFinishTime5 = null;
		try {
			conStartTime5 = formatter.parse(txtStartTime5);
			conFinishTime5  = formatter.parse(txtFinishTime5);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		//分别生成日期格式的处女座日期开始与结束
		String txtStartTime6 = year +"-"+8+"-"+23;
		String txtFinishTime6 = year+"-"+9+"-"+22;
		Date conStartTime6 = null;
		Date conFinishTime6 = null;
		try {
			conStartTime6 = formatter.parse(txtStartTime6);
			conFinishTime6  = formatter.parse(txtFinishTime6);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		//分别生成日期格式的天秤座日期开始与结束
		String txtStartTime7 = year +"-"+9+"-"+23;
		String txtFinishTime7 = year+"-"+10+"-"+23;
		Date conStartTime7 = null;
		Date conFinishTime7 = null;
		try {
			conStartTime7 = formatter.parse(txtStartTime7);
			conFinishTime7  = formatter.parse(txtFinishTime7);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		//分别生成日期格式的天蝎座日期开始与结束
		String txtStartTime8 = year+"-"+10+"-"+24;
		String txtFinishTime8 = year+"-"+11+"-"+22;
		Date conStartTime8 = null;
		Date conFinishTime8 = null;
		try {
			conStartTime8 = formatter.parse(txtStartTime8);
			conFinishTime8  = formatter.parse(txtFinishTime8);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		//分别生成日期格式的射手座日期开始与结束
		String txtStartTime9 = year+"-"+11+"-"+23;
		String txtFinishTime9 = year+"-"+12+"-"+21;
		Date conStartTime9 = null;
		Date conFinishTime9 = null;
		try {
			conStartTime9 = formatter.parse(txtStartTime9);
			conFinishTime9  = formatter.parse(txtFinishTime9);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		//分别生成日期格式的魔蝎座日期开始与结束
		String txtStartTime10 = year+"-"+12+"-"+22;
		// This range wraps the year end, so its test below uses or: on or after 12-22, or on or
		// before 01-20 of the same year.
		String txtFinishTime10 = year+"-"+1+"-"+20;
		Date conStartTime10 = null;
		Date conFinishTime10 = null;
		try {
			conStartTime10= formatter.parse(txtStartTime10);
			conFinishTime10  = formatter.parse(txtFinishTime10);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		//分别生成日期格式的水瓶座日期开始与结束
		String txtStartTime11 = year+"-"+1+"-"+21;
		String txtFinishTime11 = year+"-"+2+"-"+19;
		Date conStartTime11 = null;
		Date conFinishTime11 = null;
		try {
			conStartTime11 = formatter.parse(txtStartTime11);
			conFinishTime11  = formatter.parse(txtFinishTime11);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		//分别生成日期格式的双鱼座日期开始与结束
		String txtStartTime12 = year+"-"+2+"-"+20;
		String txtFinishTime12 = year+"-"+3+"-"+20;
		Date conStartTime12 = null;
		Date conFinishTime12 = null;
		try {
			conStartTime12 = formatter.parse(txtStartTime12);
			conFinishTime12  = formatter.parse(txtFinishTime12);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Signs are tested in order, and the first range that holds the date wins. For example,
		// 07-23 fails ranges 1 to 4 and matches 5.
		if(Constellationtime.getTime() >= conStartTime1.getTime() && Constellationtime.getTime() <= conFinishTime1.getTime()){
			constellationId = 1;
			System.out.println("白羊座："+conStartTime1.toString());
		}else if(Constellationtime.getTime() >= conStartTime2.getTime() && Constellationtime.getTime() <= conFinishTime2.getTime() ){
			System.out.println("金牛座");
			constellationId = 2;
		}else if(Constellationtime.getTime() >= conStartTime3.getTime() && Constellationtime.getTime() <= conFinishTime3.getTime() ){
			constellationId = 3;
			System.out.println("双子座");
		}else if(Constellationtime.getTime() >= conStartTime4.getTime() && Constellationtime.getTime() <= conFinishTime4.getTime() ){
			constellationId = 4;
			System.out.println("巨蟹座");
		}else if(Constellationtime.getTime() >= conStartTime5.getTime() && Constellationtime.getTime() <= conFinishTime5.getTime() ){
			constellationId = 5;
			System.out.println("狮子座");
		}else if(Constellationtime.getTime() >= conStartTime6.getTime() && Constellationtime.getTime() <= conFinishTime6.getTime() ){
			constellationId = 6;
			System.out.println("处女座");
		}else if(Constellationtime.getTime() >= conStartTime7.getTime() && Constellationtime.getTime() <= conFinishTime7.getTime() ){
			constellationId = 7;
			System.out.println("天枰座");
		}else if(Constellationtime.getTime() >= conStartTime8.getTime() && Constellationtime.getTime() <= conFinishTime8.getTime() ){
			constellationId = 8;
			System.out.println("天蝎座");
		}else if(Constellationtime.getTime() >= conStartTime9.getTime() && Constellationtime.getTime() <= conFinishTime9.getTime() ){
			constellationId = 9;
			System.out.println("射手座");
		}else if(Constellationtime.getTime() >= conStartTime10.getTime() || Constellationtime.getTime() <= conFinishTime10.getTime() ){
			constellationId = 10;
			System.out.println("魔蝎座");
		}else if(Constellationtime.getTime() >= conStartTime11.getTime() && Constellationtime.getTime() <= conFinishTime11.getTime() ){
			constellationId = 11;
			System.out.println("水瓶座");
		}else if(Constellationtime.getTime() >= conStartTime12.getTime() && Constellationtime.getTime() <= conFinishTime12.getTime() ){
			constellationId = 12;
			System.out.println("双鱼座");
		}
		// getConstellation maps the id to a name; a null name leaves txt7 unchanged.
		String constellation = mMyApplication.getConstellation(constellationId);
		if(constellation != null){
			TextView constellationt7 = (TextView)mLinearLayout1.findViewById(R.id.txt7);
			constellationt7.setText(constellation);
		}else{
			System.out.println("constellation null");
		}
	}
	
}
