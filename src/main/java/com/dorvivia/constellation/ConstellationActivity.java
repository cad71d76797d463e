/*
 * Shows the signed-in user's constellation profile and offers two matching features: a pairing
 * test by nickname, and a grid of recommended users whose pairing with the current user can be
 * opened. Every piece of data comes from a form-encoded POST made by post_Data, and the JSON reply
 * is parsed into model entities. Any failure along the way becomes null (or -1), and the load
 * methods report it with a toast. Three layouts act as alternating panels (test panel,
 * recommendation grid, detail of one recommended user), and the click listener toggles them. A
 * grid click stores the chosen user in mUserId and otheruser, which the add-friend and profile
 * buttons read later, so those buttons depend on an earlier grid click.
 */
package com.dorvivia.constellation;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvivia.app.MyApplication;
import com.dorvivia.main.LoadActivity;
import com.dorvivia.main.MainTop;
import com.dorvivia.main.R;
import com.dorvivia.model.ConstellationEntity;
import com.dorvivia.model.ConstellationEntityParse;
import com.dorvivia.model.ConstellationGameEntity;
import com.dorvivia.model.ConstellationGameEntityParse;
import com.dorvivia.model.UserEntity;
import com.dorvivia.model.UserEntityParse;
import com.dorvivia.user.UserActivity2;
import com.dorvivia.util.AsyncImageLoader;
import com.dorvivia.util.DateTimeHelper;
import com.dorvivia.util.GraphicsHelper;
import com.dorvivia.util.Property;
import com.dorvivia.util.UserDataHelper;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class ConstellationActivity extends Activity {

	private MyApplication mMyApplication;
	/**
	 * User data read by UserDataHelper in iniMain; getAddFriendData takes the stored password
	 * entry from here, so it must be loaded before any add-friend request.
	 */
	private Map<String, String> mMap;
	
	TextView txt1;
	TextView txt2;
	TextView txt3;
	TextView txt4;
	TextView txt5;
	TextView txt6;
	TextView txt7;
	TextView txt8;
	TextView txt9;
	
	TextView txt11;
	TextView txt12;
	TextView txt13;
	
	TextView txt16;
	TextView txt17;
	TextView txt18;
	
	ImageView img1;
	ImageView img2;
	ImageView img3;
	
	ImageButton imgBtn1;
	ImageButton imgBtn2;
	Button btn1;
	Button btn2;
	
	EditText edt;
	
	LinearLayout lineLayout1;//星座配对图层
	LinearLayout lineLayout2;//私爱推荐配对图层
	LinearLayout lineLayout3;//赠星个数layout
	LinearLayout lineLayout4;//对方赠星个数layout
	LinearLayout lineLayout5;//列表图层
	GridView gridView;//    列表区	
	
	ImageButton ibtn_pairing_test;
	ImageButton ibtn_pairing_recommend;
	
	
	/**
	 * Parallel to constellationHeadArray: the name at index i pairs with the drawable at index i,
	 * so both arrays must keep the same order and length for GetConstellationHeadByLocalHost to
	 * return the right head.
	 */
	private String[] constellationNameArray ={"白羊座"	, "金牛座"
			,"双子座"	, "巨蟹座"	,"狮子座"
			,"处女座"	, "天秤座"	,"天蝎座"
			,"射手座"	, "魔蝎座"	,"水瓶座"
			,"双鱼座"	};
	
	private int[] constellationHeadArray = {R.drawable.constellation_v2_1
			,R.drawable.constellation_v2_2
			,R.drawable.constellation_v2_3
			,R.drawable.constellation_v2_4
			,R.drawable.constellation_v2_5
			,R.drawable.constellation_v2_6
			,R.drawable.constellation_v2_7
			,R.drawable.constellation_v2_8
			,R.drawable.constellation_v2_9
			,R.drawable.constellation_v2_10
			,R.drawable.constellation_v2_11
			,R.drawable.constellation_v2_12
			};
	//当前屏幕宽度
	public int ScreenWidth;
	
	/**
	 * Filled when a grid cell is clicked and sent as the "id" extra by btn2; it stays 0 until a
	 * cell has been chosen.
	 */
	private int mUserId;//点击头像的用户id
	
	/**
	 * Stays null until a grid cell is clicked; addFriend checks for null, and
	 * updateComConstellationData reads its fields.
	 */
	UserEntity otheruser;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.constellation_pairing_page);
		// Registering here is paired with the unregister in onDestroy, so the receiver lives
		// exactly as long as the activity.
		MainTop.IniMainTop(ConstellationActivity.this, LoadActivity.noDealMsgNum);
		MainTop.registerReceiver(this, msgBroadcastReceiver);
		iniMain();
	}

	@Override
	protected void onDestroy() {
		MainTop.unregisterReceiver(this, msgBroadcastReceiver);
		super.onDestroy();
	}
	
	public void iniMain(){
		mMyApplication = (MyApplication)getApplication();
		// Read before any request so that getAddFriendData can find the stored password.
		mMap = UserDataHelper.readUserData(this);
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		// Only the width is kept in a field; it decides the cell size in the grid adapter.
		ScreenWidth = metric.widthPixels; // 屏幕宽度（像素）
		int height = metric.heightPixels; // 屏幕高度（像素）
		float density = metric.density; // 屏幕密度（0.75 / 1.0 / 1.5）
		int densityDpi = metric.densityDpi; // 屏幕密度DPI（120 / 160 / 240）
				
		MainTop.img_top_bar_title.setImageResource(R.drawable.constellation_title_v2);
		MainTop.ibtn_top_bar_left.setVisibility(View.VISIBLE);
		MainTop.ibtn_top_bar_left.setImageResource(R.drawable.btn_result_v2);
		// The top-bar left button shares the activity's click listener and is dispatched by view
		// id.
		MainTop.ibtn_top_bar_left.setOnClickListener(onClickListener);
		MainTop.ibtn_top_bar_right.setVisibility(View.GONE);
		
		lineLayout1 = (LinearLayout) findViewById(R.id.pairing_test_layout);
		lineLayout2 = (LinearLayout) findViewById(R.id.pairing_recommend_layout);
		lineLayout5 = (LinearLayout) findViewById(R.id.pairing_gridview_layout);
		gridView = (GridView)findViewById(R.id.gridview);
		lineLayout3 = (LinearLayout) findViewById(R.id.ly_stars_view);
		lineLayout4 = (LinearLayout) findViewById(R.id.ly_stars_view_pairing_recommend);
		
		
		ibtn_pairing_test = (ImageButton)findViewById(R.id.ibtn_pairing_test);
		ibtn_pairing_test.setOnClickListener(onClickListener);
		ibtn_pairing_recommend = (ImageButton)findViewById(R.id.ibtn_pairing_recommend);
		ibtn_pairing_recommend.setOnClickListener(onClickListener);
		
		
		txt1 = (TextView) findViewById(R.id.txt1);
		txt2 = (TextView) findViewById(R.id.txt2);
		txt3 = (TextView) findViewById(R.id.txt3);
		txt4 = (TextView) findViewById(R.id.txt4);
		txt5 = (TextView) findViewById(R.id.txt5);
		txt6= (TextView) findViewById(R.id.txt6);
		txt7= (TextView) findViewById(R.id.txt7);
		txt8= (TextView) findViewById(R.id.txt8);
		txt9= (TextView) findViewById(R.id.txt9);
		txt11= (TextView) findViewById(R.id.txt11);
		txt12= (TextView) findViewById(R.id.txt12);
		txt13= (TextView) findViewById(R.id.txt13);
		// These three are looked up inside the test panel layout, so the ids resolve against that
		// panel's children.
		txt16= (TextView) lineLayout1.findViewById(R.id.txt16);
		txt17= (TextView) lineLayout1.findViewById(R.id.txt17);
		txt18= (TextView) lineLayout1.findViewById(R.id.txt18);
		
		img1= (ImageView) findViewById(R.id.img1);
		img2= (ImageView) findViewById(R.id.img2);
		img3= (ImageView) findViewById(R.id.img3);
		
		imgBtn1 = (ImageButton) findViewById(R.id.imgbtn1);
		imgBtn1.setOnClickListener(onClickListener);
		// Found inside the grid panel, where it reloads the recommendation list.
		imgBtn2 = (ImageButton) lineLayout5.findViewById(R.id.imgbtn2);
		imgBtn2.setOnClickListener(onClickListener);
		btn1 = (Button) findViewById(R.id.btn1);
		btn1.setOnClickListener(onClickListener);
		btn2 = (Button) findViewById(R.id.btn2);
		btn2.setOnClickListener(onClickListener);
		
		edt = (EditText) findViewById(R.id.edt1);
		// Caps the nickname typed for the pairing test at 6 characters.
		edt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
		
		
		// Both initial loads run in order on creation: first the user's own constellation, then
		// the recommended list; each shows its own toast on failure.
		loadConstellation();
		
		loadListData();
	}

	// ----------------------以下为按钮数据处理----------------------------
	/**按钮点击处理*/
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Dispatches by view id, so every view that uses this listener needs a matching case
			// here; any other id is ignored.
			switch (v.getId()) {

			// Closes the activity and returns to the previous screen.
			case R.id.btn_top_bar_left:
				finish();
				break;
				
			case R.id.btn1:
				// Relies on otheruser, which only a grid cell click sets.
				addFriend();
				break;
				
			case R.id.btn2:
				// Opens the profile of the last clicked grid user; mUserId is sent as an int
				// extra.
				Intent intent = new Intent(ConstellationActivity.this, UserActivity2.class);
				intent.putExtra("id", mUserId);
				startActivity(intent);
				break;
				
			case R.id.imgbtn1:
				// Trimmed text of at most 6 characters; an empty string is still sent to the
				// server.
				String nickname = edt.getText().toString().trim();
				//请求服务器检索
				loadFriendConData(nickname);
				break;	
			case R.id.imgbtn2:
				loadListData();
				break;
			// Hides the test and detail panels, shows the grid and fetches the list again, which
			// replaces the adapter rather than adding to it.
			case R.id.ibtn_pairing_recommend:
				lineLayout1.setVisibility(View.GONE);
				lineLayout2.setVisibility(View.GONE);
				lineLayout5.setVisibility(View.VISIBLE);
				loadListData();
				break;
			// Only switches panels; no request is made until the search button is pressed.
			case R.id.ibtn_pairing_test:
				lineLayout2.setVisibility(View.GONE);
				lineLayout5.setVisibility(View.GONE);
				lineLayout1.setVisibility(View.VISIBLE);
				break;
		
			}
		}
	};
	/***********************消息接收************************/
	private BroadcastReceiver msgBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only the message-refresh action updates the unread count badge, using the shared
			// count from LoadActivity; other actions are ignored.
			if (action.equals(Property.ACTION_MSGREFRESH)) {
				MainTop.setMsgNum(ConstellationActivity.this, LoadActivity.noDealMsgNum);
			}
		}
	};
	
	public void loadConstellation(){
		// The numeric constellation id is turned into a string form parameter by concatenating it
		// with an empty string.
		String conId = mMyApplication.getUserEntity().getConstellationId()+"";
		ConstellationEntity cle = GetConstellationData(conId);		
		// A null result covers a network error, a non-200 status and a JSON parse failure alike.
		if (cle == null) {
			Toast.makeText(this, "无法加载星座数据,请稍后重试", Toast.LENGTH_SHORT).show();
		} else {
			updateConstellationData(cle);	
		}
	}
	
	private ConstellationEntity GetConstellationData(String id) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("constellationId",id));

		String result = post_Data(Property.URL_DOMAIN
				+ Property.URL_PORT + Property.URL_USER +"matchingResult!personConstellation.action?",
				params);
		ConstellationEntity ce = ConstellationData(result);
		return ce;
	}
	//更新星座数据
	public void updateConstellationData(ConstellationEntity ce){				
		// Maps the constellation name from the server to a local head image; on -1 (no match) the
		// current background is left as it is.
		int headRoures=GetConstellationHeadByLocalHost(ce.getName());
		if(headRoures!=-1){
			img1.setBackgroundResource(headRoures);
		}		
		txt1.setText(ce.getName());
		txt2.setText("速配星座:" + ce.getCouple());
		txt3.setText("工作状态:" + ce.getWork());
		txt4.setText("爱情运势:" + ce.getLove());
		txt5.setText("理财投资:" + ce.getMoney());
		txt6.setText("健康指数:" + ce.getHealth());
		txt7.setText("幸运颜色:" + ce.getColor());
		txt8.setText("幸运物:"+ce.getLucky());
		txt9.setText(ce.getExplain());
		
	}
	//加载好友星座数据
	private void loadFriendConData(String name){
		ConstellationGameEntity clg = GetFriConstellationData(name);		
		if (clg == null) {
			Toast.makeText(this, "无法加载星座数据,请稍后重试", Toast.LENGTH_SHORT).show();
		} else {
			updateFriConstellationData(clg);	
		}
	}
	//更新好友数据
	private void updateFriConstellationData(ConstellationGameEntity clg){
		
		// The harmony value sets how many star images are drawn; zero or a negative value leaves
		// the row empty.
		DisplayStartCount(lineLayout3, clg.getHarmony());//星星
		System.out.println(clg.getLove()+" "+clg.getPlace()+" "+clg.getToken());
		// The spaces pad the labels so the values line up with the text in the layout.
		txt16.setText("爱情力量:           "+clg.getLove());
		txt17.setText("          "+clg.getPlace());
		txt18.setText("          "+clg.getToken());
	
	}
	//加载comment星座数据
	private void loadCommentConData(int UserConId){
		// The reply is rendered together with otheruser, so otheruser must be set before this
		// call; the grid click sets it first.
		ConstellationGameEntity clg = GetRecommendConstellationData(UserConId);		
		if (clg == null) {
			Toast.makeText(this, "无法加载星座数据,请稍后重试", Toast.LENGTH_SHORT).show();
		} else {
			updateComConstellationData(clg,otheruser);	
		}
	}
	
	private void updateComConstellationData(ConstellationGameEntity clg,UserEntity user){
		// The head image comes from the secondary constellation name, the one belonging to the
		// other user.
		int headRoures=GetConstellationHeadByLocalHost(clg.getSecondaryName());
		if(headRoures!=-1){
			img2.setBackgroundResource(headRoures);
		}	
		DisplayStartCount(lineLayout4, clg.getHarmony());//星星
		//更新个人摘要信息
		txt11.setText(user.getNickname());
		// Only the exact value "M" selects the boy icon; any other value, including lowercase,
		// shows the girl icon.
		if(user.getSex().equals("M")) img3.setImageResource(R.drawable.sex_boy_v2);
		else img3.setImageResource(R.drawable.sex_gril_v2);
		//设置成员年龄
		String birthday = user.getBirthday();
		// Age is shown only for a non-empty birthday in yyyy-MM-dd form, e.g. "1990-05-01"; if
		// parsing fails the error is logged and txt12 keeps its previous text.
		if ((birthday != null) && (!birthday.equals(""))) {
			System.out.println("生日为：" + user.getBirthday());
			try {
				Date date = DateTimeHelper.parse("yyyy-MM-dd", birthday);
				int age = DateTimeHelper.getAge(date);
				txt12.setText(age + "岁");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		txt13.setText(clg.getSecondaryName());
	}
	/**************************************************************************/
	
	private void loadListData(){
		List<UserEntity> listdata = GetRecommendConstellationListData();
		if (listdata == null) {
			Toast.makeText(this, "无法加载推荐人物数据,请稍后重试", Toast.LENGTH_SHORT).show();
		} else {
			updateListData(listdata);
		}
	}
	
	private void updateListData(List<UserEntity> listUser){
			// A new adapter is built on every load, so the grid is replaced and not appended to.
			GridAdpater ga = new GridAdpater(this);
			ga.getDataSet().addAll(listUser);
			gridView.setAdapter(ga);
	}
	
	/**
	 * 根据星级数生成星星对应个数的图片
	 * linearlayout 对应的界面容器
	 * count 对应的星级
	 * */
	public void DisplayStartCount(LinearLayout linearlayout,int count){
		// Clearing first keeps repeated calls from piling up stars; for example, a count of 3
		// leaves exactly three star images.
		linearlayout.removeAllViews();
		ImageView img_stars;
		for(int i=0;i<count;i++){
			img_stars = new ImageView(this);
			img_stars.setImageResource(R.drawable.stars_v2);
			img_stars.setPadding(3, 0, 3, 0);
			linearlayout.addView(img_stars);
		}
	}
	
		
	/**
	 * 
	 * @Description    根据星座名称链接LocalHost中对应的头像
	 * @param constellationName 星座名称字符串
	 * @return  返回对应的星座图片的编号
	 */
	public int GetConstellationHeadByLocalHost(String constellationName) {
		// Linear search over the 12 names; a null or unknown name matches nothing and falls
		// through to -1.
		try {
			for (int i = 0; i < constellationNameArray.length; i++) {
				if (constellationNameArray[i].equals(constellationName))
					return constellationHeadArray[i];
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}
	
	//添加好友
	private void addFriend(){
		// Without a selected grid user, no request is sent and only the failure toast is shown.
		if(otheruser==null)
			Toast.makeText(this, "无法发送了好友申请", Toast.LENGTH_SHORT).show();
		else{
			String friId=otheruser.getUserId()+"";
			int result=getAddFriendData(friId);
			// Only a result of 0 counts as success; any other value, including the -1 returned on
			// network or parse failure, shows the failure toast.
			if(result==0)
				Toast.makeText(this, "成功发送了好友申请", Toast.LENGTH_SHORT).show();
			else 
				Toast.makeText(this, "无法申请该用户未好友", Toast.LENGTH_SHORT).show();
		}
	}
	
	private ConstellationEntity ConstellationData(String strJson) {
		ConstellationEntity entity = null;
		try {
			JSONObject jsonObject = new JSONObject(strJson);
			// Expects the reply to hold a "constellation" object; any exception during parsing
			// leaves entity null.
			JSONObject listData = jsonObject.getJSONObject("constellation");
			entity = ConstellationEntityParse.parse(listData.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return entity;
	}
	
	
	private ConstellationGameEntity friConstellationData(String strJson) {
		ConstellationGameEntity entity = null;
		try {
			JSONObject jsonObject = new JSONObject(strJson);
			String jsonData = jsonObject.getString("constellationGame");
			entity = ConstellationGameEntityParse.parse(jsonData);
			// The value is discarded, but if the "result" key is missing this throws, and the
			// catch turns the whole reply into null.
			jsonObject.getInt("result");
		} catch (Exception e) {
			e.printStackTrace();
			entity = null;
		}
		return entity;
	}
	
	/**
	 * Unlike friConstellationData, this parser does not require a "result" key in the reply.
	 */
	private ConstellationGameEntity commentConstellationData(String strJson) {
		ConstellationGameEntity entity = null;
		try {
			JSONObject jsonObject = new JSONObject(strJson);
			String jsonData = jsonObject.getString("constellationGame");
			entity = ConstellationGameEntityParse.parse(jsonData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return entity;
	}
	
	private List<UserEntity> parseFriendsData(String strJson){
		List<UserEntity> list=null;
		try {
			JSONObject jsonObject = new JSONObject(strJson);	
			// Expects a "list" array of users; if it is missing, or any parse error occurs, the
			// result is null.
			JSONArray listData = jsonObject.getJSONArray("list");
			list = UserEntityParse.parseArray(listData.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	private ConstellationGameEntity GetFriConstellationData(String nickname) {
		// The search sends the current user's id along with the nickname, so the server pairs the
		// two users.
		String userId = mMyApplication.getUserEntity().getUserId()+"";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("nickname",nickname));
		params.add(new BasicNameValuePair("userId",userId));
		String result = post_Data(Property.URL_DOMAIN
				+ Property.URL_PORT + Property.URL_USER +"matchingResult!friendCouple.action?",
				params);
		System.out.println(Property.URL_DOMAIN
				+ Property.URL_PORT + Property.URL_USER +"matchingResult!friendCouple.action?nickname="+nickname
				+"&userId="+userId);
		System.out.println("结果："+result);
		ConstellationGameEntity ce = friConstellationData(result);
		return ce;
	}
	
	private ConstellationGameEntity GetRecommendConstellationData(int otherConId) {
		
		String userConstellationId = mMyApplication.getUserEntity().getConstellationId()+"";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// gConstellationId carries the current user's constellation id and sConstellationId
		// carries the selected user's.
		params.add(new BasicNameValuePair("gConstellationId",userConstellationId));
		params.add(new BasicNameValuePair("sConstellationId",otherConId+""));
		String result = post_Data(Property.URL_DOMAIN
				+ Property.URL_PORT + Property.URL_USER +"matchingResult!queryConstellationGame.action?",
				params);
		ConstellationGameEntity ce = commentConstellationData(result);
		return ce;
	}
	
	private List<UserEntity> GetRecommendConstellationListData(){
		// Each value is converted with + "", so a null sex is sent as the text "null".
		String sex = mMyApplication.getUserEntity().getSex() + "";
		String userId = mMyApplication.getUserEntity().getUserId()+"";
		String userConstellationId = mMyApplication.getUserEntity().getConstellationId()+"";

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId",userId));
		params.add(new BasicNameValuePair("sex",sex));
		params.add(new BasicNameValuePair("constellationId",userConstellationId));
		String result = post_Data(Property.URL_DOMAIN
				+ Property.URL_PORT + Property.URL_USER +"matchingResult!queryCoupleRecommendList.action?",
				params);
		List<UserEntity> listdata = parseFriendsData(result);
		return listdata;	
	}
	
	private int getAddFriendData(String id) {
		String userId = mMyApplication.getUserEntity().getUserId()+"";
		// If the password entry is absent, the + "" turns it into the text "null".
		String pwd = mMap.get(Property.KEY_USER_PWD) + "";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId",userId));
		params.add(new BasicNameValuePair("passwd",pwd));
		params.add(new BasicNameValuePair("id",id));
		params.add(new BasicNameValuePair("content",""));
		String result = post_Data(Property.URL_DOMAIN + Property.URL_PORT + Property.URL_USER + "friend!addfri.action?", params);	
		// Stays -1 when the reply is missing or has no integer "result", which addFriend reports
		// as a failure.
		int jsonData=-1;
		try {
			JSONObject json = new JSONObject(result);
			jsonData = json.getInt("result");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonData;
	}
	
	/**
	 * URL转码
	 * 
	 * @param str
	 * @return
	 */
	private String URLEncode(String str,String encode) {
		String temp = null;
		try {
			temp = URLEncoder.encode(URLEncoder.encode(str,encode),encode);
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return temp;
	}
	
	/**
	 * POST参数请求数据
	 */
	public String post_Data(String uri,
			List<NameValuePair> params) {
		try {
			HttpPost httppost = new HttpPost(uri);
			// Parameters travel in the body as a UTF-8 form entity, not in the URL, even though
			// the URLs end with "?".
			httppost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpClient httpclient = new DefaultHttpClient();
			HttpParams httpParameters = httpclient.getParams();
			// Set the timeout in milliseconds until a connection is established.设置定连接超时时长   
			HttpConnectionParams.setConnectionTimeout(httpParameters, 8000);   
			//Set the default socket timeout (SO_TIMEOUT) in milliseconds which is the timeout for waiting for data. 请求超时   
			HttpConnectionParams.setSoTimeout(httpParameters, 8000); 
			HttpResponse response = httpclient.execute(httppost);
			// Only a 200 status returns the body; any other status falls through to null.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				return EntityUtils.toString(response.getEntity());
			}
		} catch (Exception e) {
			// Exceptions are only logged, and the caller gets null.
			System.out.println("网络连接异常");
		}
		return null;
	}
    
    /**
     * Adapter over resPic in which each cell is an ImageView showing a user's head image, loaded
     * asynchronously with a placeholder until it arrives.
     */
    class GridAdpater extends BaseAdapter{
		
		List<UserEntity> resPic = new ArrayList<UserEntity>();
    	Context context = null;
    	/**
    	 * Overwritten on every getView call; the click handler finds the user through the view id
    	 * instead.
    	 */
    	private int childPosition=0;
    	private int mWidth;
		private int mHeihgt;
		private AsyncImageLoader asyncImageLoader;

		public GridAdpater(Context cont) {
			context = cont;
			// Only the bounds of the placeholder head are requested; the width and height read
			// back from the options become the target size for the image loader.
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;				
			GraphicsHelper.GetBitmap(context.getResources(),R.drawable.head_style_1, opts);
			mWidth = opts.outWidth;
			mHeihgt = opts.outHeight;	
			asyncImageLoader = new AsyncImageLoader(((MyApplication)context.getApplicationContext()).getImageCachePool());
			asyncImageLoader.setImgSize(mWidth, mHeihgt);
		}

		public int getCount() {
			return resPic.size();
		}

		public Object getItem(int position) {
			// Returns the position itself, not the UserEntity at that position.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}
		public View getView(int position, View convertView, ViewGroup parent){
			ImageView imageView ;
			if(convertView == null){
				imageView = new ImageView(context);				
				// The three branches cover every width: for example 480 px gives 75 px cells, 720
				// gives 100 and 1080 gives 130.
				if(ScreenWidth<=480){
					System.out.println("480屏幕：");
					imageView.setLayoutParams(new GridView.LayoutParams(75,75));
				}else if(ScreenWidth>480&&ScreenWidth<=720){
					System.out.println("720屏幕："); 
			        imageView.setLayoutParams(new GridView.LayoutParams(100,100));				
				}else if(ScreenWidth>720){
					System.out.println("1080屏幕："); 
					imageView.setLayoutParams(new GridView.LayoutParams(130,130));
				}
				imageView.setAdjustViewBounds(false);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);	
				imageView.setPadding(8, 8, 8, 8);
			}else{
				// A recycled view keeps the size and padding set when it was first created.
				imageView = (ImageView)convertView;				
			}
			childPosition = position;
			// The view id is reset to the current position on every bind, so a click on a recycled
			// cell still looks up the user now shown there; for example, the cell at position 4
			// reads resPic.get(4).
			imageView.setId(childPosition);
			imageView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					lineLayout2.setVisibility(View.VISIBLE);
					lineLayout5.setVisibility(View.GONE);											
					// mUserId and otheruser are set before loadCommentConData, which uses
					// otheruser to fill the detail panel.
					mUserId = resPic.get(v.getId()).getUserId();
					otheruser = resPic.get(v.getId());
					loadCommentConData(resPic.get(v.getId()).getConstellationId());					
				}			
			});
			
			// 头像地址：前缀 + 用户id + "/" + 头像文件名
			String imageUrl= mMyApplication.getAdressPrefix(Property.ADRESS_HEAD) + resPic.get(position).getUserId()
					+ "/" + resPic.get(position).getUserhead();
			// The URL tag lets the callback check whether the view still shows this user; a
			// recycled view carries a new tag, so a late image finds no match and is dropped.
			imageView.setTag(imageUrl);
			final ImageView view = imageView;
			
			Drawable drawableImg = asyncImageLoader.loadDrawable(imageUrl,
					new AsyncImageLoader.ImageCallback() {
						@Override
						public void imageLoaded(Drawable imageDrawable,
								String imageUrl) {
							// findViewWithTag checks the view itself, so this returns null once
							// the cell has been rebound to another URL.
							ImageView imgViewByTag = (ImageView) view
									.findViewWithTag(imageUrl);
							if (imgViewByTag != null && (imageDrawable != null)) {
								imgViewByTag.setBackgroundDrawable(imageDrawable);
							} else if (imgViewByTag != null) {
								// The cell still shows this URL but the image could not be loaded,
								// so the placeholder head is used.
								view.setBackgroundResource(R.drawable.head_style_1);
							}
						}

						@Override
						public void imageLoaded(Drawable imageDrawable,
								String imageUrl, String strTag) {
						}
					});
			// A drawable returned right away is shown at once; otherwise the placeholder stays
			// until the callback runs.
			if (drawableImg != null) {
				imageView.setBackgroundDrawable(drawableImg);
			} else {
				imageView.setBackgroundResource(R.drawable.head_style_1);
			}
			return imageView;
		}
				
		/**
		 * Returns the live backing list; updateListData fills it before setting the adapter on the
		 * grid.
		 */
		public List<UserEntity> getDataSet() {
			return resPic;
		}	
	}
}
