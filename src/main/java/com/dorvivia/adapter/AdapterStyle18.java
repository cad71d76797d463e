/*
 * Shows four fixed groups of daily system messages in an ExpandableListView and lets the user
 * accept or reject friend requests from inside a row. getChildrenCount fetches a group's messages
 * synchronously through GetSystemMsg and post_Data and stores them in the matching list_systemMsg
 * field. getChildView later reads that field through DisplayItemToMsgType, so a group's count must
 * be asked for before its children are drawn. The accept and reject buttons open the shared
 * ProgressDialog, post through AcceptFriendsPost or RejectFriendsPost and drop the row locally,
 * and the async callback closes the dialog and shows a toast.
 */
package com.dorvivia.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvivia.app.MyApplication;
import com.dorvivia.main.R;
import com.dorvivia.model.Message;
import com.dorvivia.model.MessageParse;
import com.dorvivia.photo.GalleryActivity;
import com.dorvivia.util.AsyncImageLoader;
import com.dorvivia.util.AsyncRequestDataHttp;
import com.dorvivia.util.HttpHelper;
import com.dorvivia.util.DialogHelper;
import com.dorvivia.util.GraphicsHelper;
import com.dorvivia.util.Property;
import com.dorvivia.util.TextHelper;
import com.dorvivia.util.UserDataHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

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

public class AdapterStyle18 extends BaseExpandableListAdapter{
	/** 上下文 */
	private Context mContext;
	/** 应用对象 */
	private MyApplication mMyApplication;
	/** 图片的默认宽高 */
	private int mWidth, mHeihgt;
	/** 图片异步加载 */
	private AsyncImageLoader asyncImageLoader;
	/** 存储本地存储的账号 密码 userid */
	private Map<String, String> mMap;
	/** 第一天的系统消息集合 */
	private List<Message> list_systemMsg1;
	/** 第二天的系统消息集合 */
	private List<Message> list_systemMsg2;
	/** 第三天的系统消息集合 */
	private List<Message> list_systemMsg3;
	/** 第四天的系统消息集合 */
	private List<Message> list_systemMsg4;
	/** 日期图片 */
	private ImageView img_day_message;
	/** 展开方向图片 */
	private ImageView img_direction;
	/** 系统消息列表控件 */
	private ExpandableListView elv_system_list;
	/** 异步请求 */
	private AsyncRequestDataHttp mAsyncRequestDataHttp;
	/** 加载数据显示 */
	private ProgressDialog dialog = null; 
	/** 获取系统消息 应该显示几天的条件 */
	private int days=0;
	/** 下面是一些数据的常量 */
	private final static String SPLIT="|";
	//请求标记的前缀  表示是接受 或者是拒绝
	private final static String ACCEPT="a"+SPLIT;
	/**
	 * The tag handed to doWork is a prefix plus the message id, for example "a|17" when accepting
	 * message 17; the callbacks split it on the pipe and read index 1 back as the id.
	 */
	private final static String REFUSE="r"+SPLIT;
	/** 构造函数中进行参数初始化 */
	public AdapterStyle18(Context context, ExpandableListView elv_system_list){
		this.mContext=context;
		mMyApplication=(MyApplication)mContext.getApplicationContext();
		// With inJustDecodeBounds set, only the size of gulu_boy is read and no pixels are
		// decoded; outWidth and outHeight become the size the async loader is given for avatars.
		BitmapFactory.Options opts=new BitmapFactory.Options();
		opts.inJustDecodeBounds=true;
		GraphicsHelper.GetBitmap(mContext.getResources(), R.drawable.gulu_boy, opts);
		mWidth=opts.outWidth;
		mHeihgt=opts.outHeight;
		// The loader works over the application's shared image cache pool rather than one owned by
		// this adapter.
		asyncImageLoader=new AsyncImageLoader((((MyApplication) mContext.getApplicationContext()).getImageCachePool()));
		asyncImageLoader.setImgSize(mWidth, mHeihgt);
		// The stored user data is read once here; its key_user_id and key_user_pwd entries go into
		// every accept and reject request, so later changes to stored data are not seen by this
		// adapter.
		mMap=UserDataHelper.readUserData(context);
		// The list view is kept so image callbacks can find an avatar by its URL tag after the
		// load finishes.
		this.elv_system_list=elv_system_list;
		
		//异步请求数据
		mAsyncRequestDataHttp=new AsyncRequestDataHttp();
	}
	/**
	 * Rows are built straight from the list fields, so no child or group object is exposed here.
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The child position serves as the id; with hasStableIds false, ids need not stay the same
		// when rows are removed.
		return childPosition;
	}
	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, final ViewGroup parent) {
		// For message types 1 to 5, DisplayItemToMsgType inflates a fresh view and ignores
		// convertView; any other type returns the view given, which may be null.
		View rowView = convertView;
		//显示数据
		switch(groupPosition){
			case 0:
				rowView=DisplayItemToMsgType(rowView,childPosition,list_systemMsg1);
			break;
			case 1:
				rowView=DisplayItemToMsgType(rowView,childPosition,list_systemMsg2);
			break;
			case 2:
				rowView=DisplayItemToMsgType(rowView,childPosition,list_systemMsg3);
			break;
			case 3:
				rowView=DisplayItemToMsgType(rowView,childPosition,list_systemMsg4);
			break;
		}
		
		return rowView;
	}
	@Override
	public int getChildrenCount(int groupPosition) {
		int itemCount=0;
		// Each call runs a blocking HTTP POST on the calling thread with maxResult 10 and dateType
		// equal to the group index, so group 2 asks for dateType "2". The result replaces the
		// stored list every time the count is requested.
		switch(groupPosition){
			case 0:
				list_systemMsg1=GetSystemMsg(mMyApplication.getUserEntity().getUserId()+"", "10", "0");
				// A null list from a failed fetch counts as an empty group.
				itemCount=list_systemMsg1 == null ? 0 : list_systemMsg1.size();
				break;
			case 1:
				list_systemMsg2=GetSystemMsg(mMyApplication.getUserEntity().getUserId()+"", "10", "1");
				itemCount=list_systemMsg2 == null ? 0 : list_systemMsg2.size();
				break;
			case 2:
				list_systemMsg3=GetSystemMsg(mMyApplication.getUserEntity().getUserId()+"", "10", "2");
				itemCount=list_systemMsg3 == null ? 0 : list_systemMsg3.size();
				break;
			case 3:
				list_systemMsg4=GetSystemMsg(mMyApplication.getUserEntity().getUserId()+"", "10", "3");
				itemCount=list_systemMsg4 == null ? 0 : list_systemMsg4.size();
				break;
		}
		return itemCount;
	}
	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}
	@Override
	public int getGroupCount() {
		// The group count is fixed at four, matching the day_1 to day_4 header images chosen in
		// getGroupView.
		return 4;
	}
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// Headers reuse convertView when one is given and inflate without a parent otherwise.
		View rowView = convertView;
		if (null == rowView) {
			rowView = LayoutInflater.from(mContext).inflate(R.layout.system_message_elv_parent_item, null);
		}
		// img_day_message and img_direction are fields overwritten on every header draw, so
		// outside this method they point at whichever header was drawn last.
		img_day_message = (ImageView) rowView.findViewById(R.id.img_day_message);
		img_day_message.setVisibility(View.VISIBLE);
		img_direction = (ImageView) rowView.findViewById(R.id.img_direction);
		
		switch (groupPosition) {
			case 0:
				img_day_message.setBackgroundResource(R.drawable.day_1_v2);
				break;
			case 1:
				img_day_message.setBackgroundResource(R.drawable.day_2_v2);
				break;
			case 2:
				img_day_message.setBackgroundResource(R.drawable.day_3_v2);
				break;
			case 3:
				img_day_message.setBackgroundResource(R.drawable.day_4_v2);
				break;
		}
		
		// The arrow points down for an expanded group and right for a collapsed one.
		if (isExpanded) {
			img_direction.setBackgroundResource(R.drawable.bottom_v2);
		}else {
			img_direction.setBackgroundResource(R.drawable.right_v2);
		}
		return rowView;
	}
	@Override
	public boolean hasStableIds() {
		return false;
	}
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Rows cannot be selected as a whole; users act through the buttons inside them.
		return false;
	}
	@Override
	public void onGroupExpanded(int groupPosition) {
		super.onGroupExpanded(groupPosition);
	}
	@Override
	public void onGroupCollapsed(int groupPosition) {
		super.onGroupCollapsed(groupPosition);
	}
	
	/** 自定义函数  根据消息的不同类型显示界面 */
	public View DisplayItemToMsgType(View rowView,int childPosition,final List<Message> list){
		// The message type picks the layout. Type 1 is a friend request with accept and reject
		// buttons, type 2 is friend activity, and type 3 is plain system text. Types 4 and 5 show
		// activity plus an image button that opens GalleryActivity. childPosition must lie within
		// the list's bounds.
		final Message message = list.get(childPosition); 		
		/** 好友申请 */
		if (message.getMsgType() == 1) {
			rowView = LayoutInflater.from(mContext).inflate(R.layout.accept_msg_for_friends_item, null);
			ImageView img_head = (ImageView) rowView.findViewById(R.id.img_accept_userHead);													// 用户头像
			ImageView img_sex = (ImageView) rowView.findViewById(R.id.img_accept_sex);															// 用户性别
			TextView tv_name = (TextView) rowView.findViewById(R.id.tv_accept_userName);														// 用户姓名
			Button btn_accept_consent = (Button) rowView.findViewById(R.id.btn_accept_consent);															// 同意
			final Button btn_accept_reject = (Button) rowView.findViewById(R.id.btn_accept_reject);															// 拒绝
			
			// Both buttons carry the row index as their tag, and the click handlers read it back
			// to know which list entry to remove.
			btn_accept_consent.setTag(childPosition);
			btn_accept_reject.setTag(childPosition);
			// 设置性别图标
			if (message.getUser().getSex().equals("M")) {
				img_sex.setImageResource(R.drawable.sex_boy_v2);
			}else {
				img_sex.setImageResource(R.drawable.sex_gril_v2);
			}
			/** 接受好友请求 */
			btn_accept_consent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The request is sent before the row is removed. notifyDataSetChanged makes
					// the list ask getChildrenCount again, which refetches this group.
					int position = Integer.parseInt((v.getTag().toString()));
					//生成dialog 表示正在提交数据
					openProgressDialog();
					AcceptFriendsPost(message.getMsgId(), message.getUser().getUserId());
					list.remove(position);//删除这一条
					notifyDataSetChanged();//更新界面显示
				}
			});
			/** 拒绝好友请求 */
			btn_accept_reject.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The row is removed without refreshing here; the refresh comes from
					// notifyDataSetChanged in the callback when the result is 0.
					int position = Integer.parseInt(btn_accept_reject.getTag().toString());
					//生成dialog 表示正在提交数据
					openProgressDialog();
					RejectFriendsPost(message.getMsgId());
					list.remove(position);
				}
			});
			// The avatar URL is the head address prefix, then the user id, a slash and the head
			// file name, so user 42 with head a.jpg gives prefix + "42/a.jpg". The same string
			// becomes the view's tag.
			String imageUrl = mMyApplication.getAdressPrefix(Property.ADRESS_HEAD)+message.getUser().getUserId()+"/"+message.getUser().getUserhead(); // 用户头像存放地址前缀加头像名通过头像地址异步加载
			img_head.setTag(imageUrl); 																																																			// 设置头像地址
			// A non-null return is applied at once below; otherwise a gendered default is shown
			// until the callback runs. The callback looks the view up by tag, so a late image
			// lands only on a view still tagged with this URL.
			Drawable drawableImage = asyncImageLoader.loadDrawable(imageUrl, new AsyncImageLoader.ImageCallback(){
				@Override
				public void imageLoaded(Drawable imageDrawable, String imageUrl) {
					ImageView img_view = (ImageView) elv_system_list.findViewWithTag(imageUrl);// 通过TAG显示图片
					// When the image load yields no drawable but the view is still found, the
					// gendered default is set instead.
					if (img_view != null && imageDrawable != null) {
						img_view.setBackgroundDrawable(imageDrawable);
					}else if (img_view != null){
						if (message.getUser().getSex().equals("M")) {		// 设置默认图片
							img_view.setBackgroundResource(R.drawable.gulu_boy);
						}else {
							img_view.setBackgroundResource(R.drawable.gulu_girl);
						}
					}
				}
				@Override
				public void imageLoaded(Drawable imageDrawable, String imageUrl, String strTag) {
				}
			});
			if (drawableImage != null) {
				img_head.setBackgroundDrawable(drawableImage);
			}else {
				if (message.getUser().getSex().equals("M")) {
					img_head.setBackgroundResource(R.drawable.gulu_boy);
				}else {
					img_head.setBackgroundResource(R.drawable.gulu_girl);
				}
			}
			tv_name.setText(message.getUser().getNickname());
		}else if (message.getMsgType() == 2) {
			// Type 2 repeats the avatar handling of type 1 and adds visible name and content text,
			// with no buttons.
			rowView = LayoutInflater.from(mContext).inflate(R.layout.system_friends_dynamic_lv_item, null);
			ImageView img_head = (ImageView) rowView.findViewById(R.id.img_userhead);
			ImageView img_sex = (ImageView) rowView.findViewById(R.id.img_sex);
			TextView tv_name = (TextView) rowView.findViewById(R.id.tv_username);
			TextView tv_content = (TextView) rowView.findViewById(R.id.tv_content);
			
			
			String imageUrl = mMyApplication.getAdressPrefix(Property.ADRESS_HEAD)+message.getUser().getUserId()+"/"+message.getUser().getUserhead(); // 用户头像存放地址前缀加头像名通过头像地址异步加载
			img_head.setTag(imageUrl); 																																																			// 设置头像地址
			Drawable drawableImage = asyncImageLoader.loadDrawable(imageUrl, new AsyncImageLoader.ImageCallback(){
				@Override
				public void imageLoaded(Drawable imageDrawable, String imageUrl) {
					ImageView img_view = (ImageView) elv_system_list.findViewWithTag(imageUrl);// 通过TAG显示图片
					if (img_view != null && imageDrawable != null) {
						img_view.setBackgroundDrawable(imageDrawable);
					}else if (img_view != null){
						if (message.getUser().getSex().equals("M")) {		// 设置默认图片
							img_view.setBackgroundResource(R.drawable.gulu_boy);
						}else {
							img_view.setBackgroundResource(R.drawable.gulu_girl);
						}
					}
				}
				@Override
				public void imageLoaded(Drawable imageDrawable, String imageUrl, String strTag) {
				}
			});
			if (drawableImage != null) {
				img_head.setBackgroundDrawable(drawableImage);
			}else {
				if (message.getUser().getSex().equals("M")) {
					img_head.setBackgroundResource(R.drawable.gulu_boy);
				}else {
					img_head.setBackgroundResource(R.drawable.gulu_girl);
				}
			}
			tv_name.setText(message.getUser().getNickname());
			tv_name.setVisibility(View.VISIBLE);
			tv_content.setText(message.getContent());
			tv_content.setVisibility(View.VISIBLE);
			// 设置性别图标
			if (message.getUser().getSex().equals("M")) {
				img_sex.setImageResource(R.drawable.sex_boy_v2);
			}else {
				img_sex.setImageResource(R.drawable.sex_gril_v2);
			}
		}else if (message.getMsgType() == 3) {/** 系统消息 */
			// Type 3 shows only the message content, with no avatar or user fields.
			rowView = LayoutInflater.from(mContext).inflate(R.layout.system_msg_lv_item, null);
			TextView tv_system_content = (TextView) rowView.findViewById(R.id.tv_system_content);											// 系统内容
			tv_system_content.setText(message.getContent());
		}else if (message.getMsgType() == 4) {/** 关联的小图 */
			rowView = LayoutInflater.from(mContext).inflate(R.layout.system_friends_dynamic_lv_item, null);
			ImageView img_head = (ImageView) rowView.findViewById(R.id.img_userhead);														// 用户头像
			ImageView img_sex = (ImageView) rowView.findViewById(R.id.img_sex);																// 性别
			TextView tv_name = (TextView) rowView.findViewById(R.id.tv_username);															// 用户名
			TextView tv_content = (TextView) rowView.findViewById(R.id.tv_content);															// 消息内容
			ImageButton tv_imgbtn = (ImageButton) rowView.findViewById(R.id.imgbtn1);	    					// 关联图片id
			
			String imageUrl = mMyApplication.getAdressPrefix(Property.ADRESS_HEAD)+message.getUser().getUserId()+"/"+message.getUser().getUserhead(); // 用户头像存放地址前缀加头像名通过头像地址异步加载
			img_head.setTag(imageUrl); 																																																			// 设置头像地址
			Drawable drawableImage = asyncImageLoader.loadDrawable(imageUrl, new AsyncImageLoader.ImageCallback(){
				@Override
				public void imageLoaded(Drawable imageDrawable, String imageUrl) {
					ImageView img_view = (ImageView) elv_system_list.findViewWithTag(imageUrl);// 通过TAG显示图片
					if (img_view != null && imageDrawable != null) {
						img_view.setBackgroundDrawable(imageDrawable);
					}else if (img_view != null){
						if (message.getUser().getSex().equals("M")) {		// 设置默认图片
							img_view.setBackgroundResource(R.drawable.gulu_boy);
						}else {
							img_view.setBackgroundResource(R.drawable.gulu_girl);
						}
					}
				}
				@Override
				public void imageLoaded(Drawable imageDrawable, String imageUrl, String strTag) {
				}
			});
			if (drawableImage != null) {
				img_head.setBackgroundDrawable(drawableImage);
			}else {
				if (message.getUser().getSex().equals("M")) {
					img_head.setBackgroundResource(R.drawable.gulu_boy);
				}else {
					img_head.setBackgroundResource(R.drawable.gulu_girl);
				}
			}
			tv_name.setText(message.getUser().getNickname());
			tv_name.setVisibility(View.VISIBLE);
			tv_content.setText(message.getContent());
			tv_content.setVisibility(View.VISIBLE);
			// 设置性别图标
			if (message.getUser().getSex().equals("M")) {
				img_sex.setImageResource(R.drawable.sex_boy_v2);
			}else {
				img_sex.setImageResource(R.drawable.sex_gril_v2);
			}
			// The image button opens GalleryActivity for the message's photo id, with position 0
			// and type 1, the same extras as type 5.
			tv_imgbtn.setVisibility(View.VISIBLE);
			tv_imgbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, GalleryActivity.class);
					int photoId = message.getPhotoId();
					intent.putExtra("position", 0);																// 点击的是第几张
					intent.putExtra("photoid", photoId);								  // 照片id
					intent.putExtra("type", 1);
					mContext.startActivity(intent);
				}
			});
		}else if (message.getMsgType() == 5) {
			// Type 5 uses the same layout as type 4. The callback's fallback chooses its default
			// by getAcceptSex, while the immediate fallback below uses the sender's sex.
			rowView = LayoutInflater.from(mContext).inflate(R.layout.system_friends_dynamic_lv_item, null);
			ImageView img_head = (ImageView) rowView.findViewById(R.id.img_userhead);														// 用户头像
			ImageView img_sex = (ImageView) rowView.findViewById(R.id.img_sex);																// 性别
			TextView tv_name = (TextView) rowView.findViewById(R.id.tv_username);															// 用户名
			TextView tv_content = (TextView) rowView.findViewById(R.id.tv_content);															// 消息内容
			ImageButton tv_imgbtn = (ImageButton) rowView.findViewById(R.id.imgbtn1);														// 关联图片id
			
			String imageUrl = mMyApplication.getAdressPrefix(Property.ADRESS_HEAD)+message.getUser().getUserId()+"/"+message.getUser().getUserhead(); // 用户头像存放地址前缀加头像名通过头像地址异步加载
			img_head.setTag(imageUrl); 																																																			// 设置头像地址
			Drawable drawableImage = asyncImageLoader.loadDrawable(imageUrl, new AsyncImageLoader.ImageCallback(){
				@Override
				public void imageLoaded(Drawable imageDrawable, String imageUrl) {
					ImageView img_view = (ImageView) elv_system_list.findViewWithTag(imageUrl);// 通过TAG显示图片
					if (img_view != null && imageDrawable != null) {
						img_view.setBackgroundDrawable(imageDrawable);
					}else if (img_view != null){
						if (message.getAcceptSex().equals("M")) {		// 设置默认图片
							img_view.setBackgroundResource(R.drawable.gulu_boy);
						}else {
							img_view.setBackgroundResource(R.drawable.gulu_girl);
						}
					}
				}
				@Override
				public void imageLoaded(Drawable imageDrawable, String imageUrl, String strTag) {
				}
			});
			if (drawableImage != null) {
				img_head.setBackgroundDrawable(drawableImage);
			}else {
				if (message.getUser().getSex().equals("M")) {
					img_head.setBackgroundResource(R.drawable.gulu_boy);
				}else {
					img_head.setBackgroundResource(R.drawable.gulu_girl);
				}
			}
			tv_name.setText(message.getUser().getNickname());
			tv_name.setVisibility(View.VISIBLE);
			tv_content.setText(message.getContent());
			tv_content.setVisibility(View.VISIBLE);
			// 设置性别图标
			if (message.getUser().getSex().equals("M")) {
				img_sex.setImageResource(R.drawable.sex_boy_v2);
			}else {
				img_sex.setImageResource(R.drawable.sex_gril_v2);
			}
			tv_imgbtn.setVisibility(View.VISIBLE);
			tv_imgbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, GalleryActivity.class);
					int photoId = message.getPhotoId();
					intent.putExtra("position", 0);		// 点击的是第几张
					intent.putExtra("photoid", photoId);		// 照片id
					intent.putExtra("type", 1);
					mContext.startActivity(intent); 
				}
			});
		}
		return rowView;
	}
	
	/** 自定义函数 接受好友操作 */
	public void AcceptFriendsPost(int id,int friId) {
		// The user id, message id and friend id go into the query string, while the stored
		// key_user_pwd value is sent as the POST parameter passwd.
		String url = Property.URL_DOMAIN+Property.URL_PORT+Property.URL_USER+"friend!"+"sayyes.action?"+"userId="+mMap.get("key_user_id")+"&"+"id="+id+"&"+"friId="+friId;
		// The ACCEPT+id tag passed here comes back to the callback as strSend, and only the
		// two-argument onFinish acts on the reply.
		mAsyncRequestDataHttp.doWork(mMyApplication.getHttpClient(), url, HttpHelper.GetPostParameters(null, "passwd", mMap.get("key_user_pwd")), ACCEPT+id, new AsyncRequestDataHttp.FinishCallback()
		{
			@Override
			public void onFinish(String strRead) {
			}
			
			@Override
			public void onFinish(String strRead, String strSend) {
				try {
					// Index 1 of the split tag is the message id, so "a|17" gives 17; a tag
					// without a second part throws and falls to the catch.
					String[] _arrayTemp = TextHelper.TextSplit(strSend, "\\"+SPLIT);
					int _messageId = new Integer(_arrayTemp[1]).intValue();
					JSONObject jsonObject = new JSONObject(strRead);
					String msgShow = "发送接受请求失败";
					// A result of 0 means success. The ACTION_FRIEND_UPDATE broadcast tells other
					// receivers to reload the friend list, and any other value keeps the failure
					// text.
					if(jsonObject.getInt("result") == 0) {
						closeProgressDialog();
						msgShow = "成功加为好友";
						//发送刷新好友列表的广播
						Intent intentC = new Intent();
						intentC.setAction(Property.ACTION_FRIEND_UPDATE);
						mContext.sendBroadcast(intentC);
						//刷新界面显示
						notifyDataSetChanged();
					}else{
						closeProgressDialog();
					}
					DialogHelper.getToast(mContext, msgShow).show();
				} catch (Exception e) {
					closeProgressDialog();
					DialogHelper.getToast(mContext, "发送接受请求失败").show();
				}
			}

		});
	}
	
	/** 拒绝好友操作 */
	public void RejectFriendsPost(int id) {
		// Rejecting needs only the user id and message id; no friend id is sent.
		String url = Property.URL_DOMAIN+Property.URL_PORT+Property.URL_USER+"friend!"+"sayno.action?"+"userId="+mMap.get("key_user_id")+"&"+"id="+id;

		mAsyncRequestDataHttp.doWork(mMyApplication.getHttpClient(), url, HttpHelper.GetPostParameters(null, "passwd", mMap.get("key_user_pwd")), REFUSE+id, new AsyncRequestDataHttp.FinishCallback()
		{
			@Override
			public void onFinish(String strRead) {
			}
			
			@Override
			public void onFinish(String strRead, String strSend) {
				try {
					String[] _arrayTemp = TextHelper.TextSplit(strSend, "\\"+SPLIT);
					int _messageId = new Integer(_arrayTemp[1]).intValue();
					JSONObject jsonObject = new JSONObject(strRead);
					String msgShow = "发送拒绝请求失败";
					// The result code is printed to standard output before it is checked.
					System.out.println("发送拒绝请求结果："+jsonObject.getInt("result"));
					if(jsonObject.getInt("result") == 0) {
						closeProgressDialog();
						msgShow = "成功拒绝";
						//刷新界面显示
						notifyDataSetChanged();
					}else{
						closeProgressDialog();
					}
					DialogHelper.getToast(mContext, msgShow).show();
				} catch (Exception e) {
					closeProgressDialog();
					DialogHelper.getToast(mContext, "发送拒绝请求失败").show();
				}
			}
		});
	}

	/** 自定义函数 获取系统消息 */
	public List<Message> GetSystemMsg(String userId,String maxResult,String dateType) {
		// The method returns null, not an empty list, on any failure. When post_Data returns null,
		// the JSON parse throws and lands in the catch.
		List<Message> list_system = null;
		try {
			List<Message> messageList =  new ArrayList<Message>();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userId", userId));
			params.add(new BasicNameValuePair("maxResult", maxResult));
			params.add(new BasicNameValuePair("dateType", dateType));
			String result = post_Data(Property.URL_DOMAIN+Property.URL_PORT+Property.URL_USER+"user!sysMsg.action?", params);
			JSONObject jsonObject = new JSONObject(result);
			// The response must hold a top-level "list" array, which is serialized back to a
			// string for MessageParse.
			JSONArray listData = jsonObject.getJSONArray("list");
			list_system = MessageParse.parseArray(listData.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list_system;
	}
	
	/** Post方式加载数据 */
	public String post_Data(String uri,List<NameValuePair> params)
	{
		String str=null;
		try {
			// Each call builds a new DefaultHttpClient rather than the application's client used
			// by the accept and reject requests.
			HttpPost req=new HttpPost(uri);
			req.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
			HttpClient client=new DefaultHttpClient();
			HttpParams httpParameters = client.getParams();
			//设置网络超时参数
			HttpConnectionParams.setConnectionTimeout(httpParameters, 8000);
			HttpConnectionParams.setSoTimeout(httpParameters, 8000);
			HttpResponse res=client.execute(req);
			// Only status 200 yields a body; any other status, or any exception, returns null.
			if(res.getStatusLine().getStatusCode()==200)
			{
				str=EntityUtils.toString(res.getEntity());
			}
		} catch (Exception e) {
			System.out.println("网络连接异常");
		}
		return str;
	}
	
	/**
	 * One dialog is reused for every request. It is created with the system_prompt title and
	 * data_loading message on first use and shown again later if hidden.
	 */
	public void openProgressDialog() {
		if (null != dialog) {
			if (!dialog.isShowing()) {
				dialog.show();
			}
		}else {
			dialog = ProgressDialog.show(mContext, mContext.getResources().getString(R.string.system_prompt), mContext.getResources().getString(R.string.data_loading));
		}
	}

	/**
	 * Nothing happens when no dialog exists yet or it is already hidden, so the callbacks may call
	 * this on every path.
	 */
	public void closeProgressDialog() {
		if (null != dialog) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}
}
