/*
 * Adapter for a two-group expandable list: group 0 shows the user's friends and group 1 shows the
 * blacklist, each fetched from the server. getChildrenCount posts to the server through post_Data,
 * parses the reply with parseFriendsData and stores the result in list_friends or
 * friends_black_list. getChildView then reads those same lists by position. Each row's button
 * starts a worker thread that calls AddFriendsToBlackList or AddFriendsToList and reports a result
 * code to handle. handle moves the UserEntity between the two lists and redraws. The two lists and
 * black_list_type are shared between the UI thread and these worker threads.
 */
package com.dorvivia.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvivia.app.MyApplication;
import com.dorvivia.main.R;
import com.dorvivia.model.UserEntity;
import com.dorvivia.model.UserEntityParse;
import com.dorvivia.util.AsyncImageLoader;
import com.dorvivia.util.AsyncRequestDataHttp;
import com.dorvivia.util.GraphicsHelper;
import com.dorvivia.util.Property;

import java.text.SimpleDateFormat;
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
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The group count is fixed at two, so every switch on groupPosition handles only cases 0 and 1.
 */
public class AdapterStyle19 extends BaseExpandableListAdapter {

	private Context mContext = null;
	private ExpandableListView elv_friends_list;
	private MyApplication mMyApplication;

	private AsyncImageLoader asyncImageLoader;
	private AsyncRequestDataHttp mAsyncRequestDataHttp;

	/**
	 * Width and height in pixels read from the bounds of the gulu_boy drawable; they become the
	 * target size the image loader uses for every avatar.
	 */
	private int mWidth;
	private int mHeihgt;
	
	/**
	 * Reassigned on every getGroupView call, so these hold only the views of the group row bound
	 * most recently.
	 */
	private TextView tv_item_list_title;
	private ImageView img_direction;

	/**
	 * Replaced wholesale by getChildrenCount(0), and changed in place by handle when a user moves,
	 * so the two paths share one list.
	 */
	private List<UserEntity> list_friends = new ArrayList<UserEntity>();
	private List<UserEntity> friends_black_list = new ArrayList<UserEntity>();

	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	/**
	 * Written by the worker threads with the server's result code; 0 is success, and -1 comes back
	 * when the request or its parsing failed.
	 */
	private int black_list_type;
	/**
	 * The Handler binds to the looper of the thread that constructs the adapter, so the lists'
	 * changes, toasts and notifyDataSetChanged run there and not on the worker threads. Codes: 0/1
	 * are blacklist add success/failure, 2/3 are removal success/failure; obj is the user moved.
	 */
	public Handler handle = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				friends_black_list.add((UserEntity) msg.obj);
				list_friends.remove(msg.obj);
				Toast.makeText(mContext, "添加黑名单成功", Toast.LENGTH_SHORT).show();
				notifyDataSetChanged();
				break;
			case 1:
				Toast.makeText(mContext, "添加黑名单失败", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				list_friends.add((UserEntity) msg.obj);
				friends_black_list.remove(msg.obj);
				Toast.makeText(mContext, "移除好友出黑名单成功", Toast.LENGTH_SHORT).show();
				notifyDataSetChanged();
				break;
			case 3:
				Toast.makeText(mContext, "移除好友出黑名单失败", Toast.LENGTH_SHORT).show();
				break;
				default:break;
			}
			
		}
		
	};
	
	/**
	 * Sizes are taken from opts after GraphicsHelper.GetBitmap returns, so mWidth and mHeihgt
	 * depend on that call filling outWidth and outHeight.
	 */
	public AdapterStyle19(Context context,ExpandableListView elv_friends_list) {
		this.mContext = context;
		this.elv_friends_list = elv_friends_list;
		mMyApplication = (MyApplication) mContext.getApplicationContext();

		mAsyncRequestDataHttp = new AsyncRequestDataHttp();

		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		GraphicsHelper.GetBitmap(mContext.getResources(),
				R.drawable.gulu_boy, opts);
		mWidth = opts.outWidth;
		mHeihgt = opts.outHeight;

		asyncImageLoader = new AsyncImageLoader(
				((MyApplication) mContext.getApplicationContext())
						.getImageCachePool());
		asyncImageLoader.setImgSize(mWidth, mHeihgt);
	}

	/**
	 * Returns null; rows are read by index straight from list_friends or friends_black_list
	 * instead.
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	/**
	 * The ID is just the position; with hasStableIds false, the list does not rely on IDs across
	 * data changes.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * childPosition must be below the size of the group's list, which holds when the count came
	 * from getChildrenCount for the same group.
	 */
	@Override
	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildFriendsListRowView cViewCache;

		// A new row is inflated only when none is recycled; its ChildFriendsListRowView holder
		// rides on the view tag, so recycled rows skip the findViewById lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.friends_list_management_elv_item, null);
			cViewCache = new ChildFriendsListRowView(convertView);
			convertView.setTag(cViewCache);
		} else {
			cViewCache = (ChildFriendsListRowView) convertView.getTag();
		}

		ImageView img_friend_head = cViewCache.getImg_friend_head();
		ImageView img_friend_sex = cViewCache.getImg_friend_sex();
		TextView tv_friend_name = cViewCache.getTv_friend_name();
		final Button btn_management = cViewCache.getBtn_management();
		// The tag is rewritten on every bind, so a recycled button always carries the position of
		// the row it currently shows.
		btn_management.setTag(childPosition);
		switch (groupPosition) {
		case 0:

			// Avatar URL is prefix + userId + "/" + userhead; for example userId 42 with head
			// "a.jpg" gives prefix + "42/a.jpg".
			String imageUrl = mMyApplication.getAdressPrefix(Property.ADRESS_HEAD)+list_friends.get(childPosition).getUserId()+"/"+list_friends.get(childPosition).getUserhead();
			// The URL tag lets the load callback locate this ImageView later; if the row was
			// recycled for another user, its tag no longer matches, findViewWithTag returns null
			// and the late image is not drawn.
			img_friend_head.setTag(imageUrl);// 用于查找
			// The returned drawable is used at once when it is not null; otherwise imageLoaded may
			// run later and set the image through the tag lookup.
			Drawable drawableImg = asyncImageLoader.loadDrawable(imageUrl,
					new AsyncImageLoader.ImageCallback() {
						@Override
						public void imageLoaded(Drawable imageDrawable,
								String imageUrl) {
							ImageView imgViewByTag = (ImageView) elv_friends_list
									.findViewWithTag(imageUrl);// 找到要显示图片的对象
							// Without a drawable, the default avatar is chosen by sex: "M" gives
							// the boy image, any other value the girl image.
							if (imgViewByTag != null && imageDrawable != null) {
								imgViewByTag
										.setBackgroundDrawable(imageDrawable);
							} else if (imgViewByTag != null) {
								if(list_friends.get(childPosition).getSex().equals("M"))
								imgViewByTag
										.setBackgroundResource(R.drawable.gulu_boy);
								else
								imgViewByTag
								.setBackgroundResource(R.drawable.gulu_girl);
							}
						}

						@Override
						public void imageLoaded(Drawable imageDrawable,
								String imageUrl, String strTag) {
						}
					});

			// Shows the avatar right away, or the sex-based default until the callback replaces
			// it.
			if (drawableImg != null) {
				img_friend_head.setBackgroundDrawable(drawableImg);
			} else {
				if(list_friends.get(childPosition).getSex().equals("M"))
				img_friend_head.setBackgroundResource(R.drawable.gulu_boy);
				else
				img_friend_head.setBackgroundResource(R.drawable.gulu_girl);
			}

			tv_friend_name.setText(list_friends.get(childPosition).getNickname());
			// The sex icon follows the same rule: "M" is male, anything else female.
			if(list_friends.get(childPosition).getSex().equals("M"))
			img_friend_sex.setImageResource(R.drawable.sex_boy_v2);
			else
			img_friend_sex.setImageResource(R.drawable.sex_gril_v2);
			

			btn_management.setBackgroundResource(R.drawable.btn_blacklist_v2);
			btn_management.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Read from the button's tag at click time, so it reflects the row's binding
					// when the click happens.
					final int position = Integer.parseInt(btn_management.getTag().toString());
					Runnable runnable = new Runnable() {
						public void run() {
							try {
								// The request is blocking and runs on this new thread; only the
								// Message goes back to the Handler's thread.
								black_list_type = AddFriendsToBlackList(""+mMyApplication.getUserEntity().getUserId(), ""+list_friends.get(childPosition).getUserId());
								if(black_list_type==0){
									// Message 0 moves the user from the friends list to the
									// blacklist on the list's own thread, then asks it to redraw.
									handle.sendMessage(handle.obtainMessage(0, list_friends.get(position)));
								}else{
									// A failure message carries no user, so handle only shows a
									// toast and leaves both lists unchanged.
									handle.sendMessage(handle.obtainMessage(1));
								}

							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					};
					new Thread(runnable).start();
				}
			});
			break;
		case 1:
			// Same binding as group 0, but reading friends_black_list.
			String imageUrl_black_list = mMyApplication.getAdressPrefix(Property.ADRESS_HEAD)+friends_black_list.get(childPosition).getUserId()+"/"+friends_black_list.get(childPosition).getUserhead();
			img_friend_head.setTag(imageUrl_black_list);// 用于查找
			Drawable drawableImg_black_list = asyncImageLoader.loadDrawable(imageUrl_black_list,
					new AsyncImageLoader.ImageCallback() {
						@Override
						public void imageLoaded(Drawable imageDrawable,
								String imageUrl) {
							ImageView imgViewByTag = (ImageView) elv_friends_list
									.findViewWithTag(imageUrl);// 找到要显示图片的对象
							if (imgViewByTag != null && imageDrawable != null) {
								imgViewByTag
										.setBackgroundDrawable(imageDrawable);
							} else if (imgViewByTag != null) {
								if(friends_black_list.get(childPosition).getSex().equals("M"))
								imgViewByTag
										.setBackgroundResource(R.drawable.gulu_boy);
								else
								imgViewByTag
								.setBackgroundResource(R.drawable.gulu_girl);
							}
						}

						@Override
						public void imageLoaded(Drawable imageDrawable,
								String imageUrl, String strTag) {
						}
					});

			if (drawableImg_black_list != null) {
				img_friend_head.setBackgroundDrawable(drawableImg_black_list);
			} else {
				if(friends_black_list.get(childPosition).getSex().equals("M"))
				img_friend_head.setBackgroundResource(R.drawable.gulu_boy);
				else
				img_friend_head.setBackgroundResource(R.drawable.gulu_girl);
			}

			tv_friend_name.setText(friends_black_list.get(childPosition).getNickname());
			if(friends_black_list.get(childPosition).getSex().equals("M"))
			img_friend_sex.setImageResource(R.drawable.sex_boy_v2);
			else
			img_friend_sex.setImageResource(R.drawable.sex_gril_v2);
			
			// Blacklisted rows show the add-back drawable, and the click calls AddFriendsToList
			// instead of AddFriendsToBlackList.
			btn_management.setBackgroundResource(R.drawable.btn_addlist_v2);
			btn_management.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					final int position = Integer.parseInt(btn_management.getTag().toString());
					Runnable runnable = new Runnable() {
						public void run() {
							try {
								black_list_type = AddFriendsToList(""+mMyApplication.getUserEntity().getUserId(), ""+friends_black_list.get(childPosition).getUserId());
								if(black_list_type==0){
									// Message 2 makes handle move this user from the blacklist
									// back into the friends list and redraw.
									handle.sendMessage(handle.obtainMessage(2, friends_black_list.get(position)));
								}else{
									handle.sendMessage(handle.obtainMessage(3));
								}

							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					};
					new Thread(runnable).start();
				}
			});
			break;
		}
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Stays 0 for any group other than 0 or 1.
		int count = 0;
		switch (groupPosition) {
		case 0:
			// This is the only place list_friends is fetched. getChildView for group 0 therefore
			// relies on this count having been taken first. Each call refetches the first 50
			// entries from the server; a failed request leaves an empty list.
			list_friends = GetMyFriendsListData(""+mMyApplication.getUserEntity().getUserId(), "0", "50");
			if (list_friends == null) list_friends = new ArrayList<UserEntity>();
			count = list_friends.size();
			break;
		case 1:
			// Same fetch as group 0, on the blacklist endpoint; it refetches the first 50 entries
			// on each call and falls back to an empty list on failure.
			friends_black_list = GetBlackFriendsListData(""+mMyApplication.getUserEntity().getUserId(), "0", "50");
			if (friends_black_list == null) friends_black_list = new ArrayList<UserEntity>();
			count = friends_black_list.size();
			break;
		}
		return count;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public int getGroupCount() {
		return 2;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.system_message_elv_parent_item, null);
		}
		// Looked up on every call, with no holder, because group rows are only two.
		tv_item_list_title = (TextView) convertView
				.findViewById(R.id.tv_item_list_title);
		tv_item_list_title.setVisibility(View.VISIBLE);
		img_direction = (ImageView) convertView
				.findViewById(R.id.img_direction);

		switch (groupPosition) {
		case 0:
			tv_item_list_title.setText("好友列表:");
			break;
		case 1:
			tv_item_list_title.setText("黑名单:");
			break;
		}

		// The arrow drawable follows the expansion state: bottom_v2 when open, right_v2 when
		// closed.
		if (isExpanded) {
			img_direction.setBackgroundResource(R.drawable.bottom_v2);
		} else {
			img_direction.setBackgroundResource(R.drawable.right_v2);
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Rows cannot be selected; the only interaction is the management button.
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
	
	/**
	 * Posts userId and friId to the addFriendslist action and returns the reply's "result"
	 * integer. Any exception, such as a null body from post_Data or a missing "result" key, is
	 * caught and leaves -1.
	 */
	public int AddFriendsToList(String userId,String friId){
		int result_type = -1;

		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userId", userId));
			params.add(new BasicNameValuePair("friId", friId));

			String data = post_Data(Property.URL_DOMAIN + Property.URL_PORT
					+ Property.URL_USER + "friend!addFriendslist.action?", params);

			JSONObject obj = new JSONObject(data);
			result_type = obj.getInt("result");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result_type;
	}
	
	/**
	 * Same request shape and -1 fallback as AddFriendsToList, sent to the addBlacklist action.
	 */
	public int AddFriendsToBlackList(String userId,String friId){
		int result_type = -1;

		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userId", userId));
			params.add(new BasicNameValuePair("friId", friId));

			String data = post_Data(Property.URL_DOMAIN + Property.URL_PORT
					+ Property.URL_USER + "friend!addBlacklist.action?", params);

			JSONObject obj = new JSONObject(data);
			result_type = obj.getInt("result");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result_type;
	}

	/**
	 * Keeps the last friends list fetched; each GetMyFriendsListData call overwrites it.
	 */
	List<UserEntity> listUser = null;
	/**
	 * offset and maxResult go to the server as strings, for example "0" and "50". The result is
	 * null when the request or the parse fails.
	 */
	public List<UserEntity> GetMyFriendsListData(String userId,String offset,String maxResult){

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId", userId));
		params.add(new BasicNameValuePair("offset", offset));
		params.add(new BasicNameValuePair("maxResult", maxResult));

		String data = post_Data(Property.URL_DOMAIN + Property.URL_PORT
				+ Property.URL_USER + "friend!allfri.action?", params);

		listUser = parseFriendsData(data);
		return listUser;

	}
	
	/**
	 * Keeps the last blacklist fetched, overwritten on each GetBlackFriendsListData call.
	 */
	List<UserEntity> listBlackdUser = null;
	public List<UserEntity> GetBlackFriendsListData(String userId,String offset,String maxResult){

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId", userId));
		params.add(new BasicNameValuePair("offset", offset));
		params.add(new BasicNameValuePair("maxResult", maxResult));

		String data = post_Data(Property.URL_DOMAIN + Property.URL_PORT
				+ Property.URL_USER + "friend!blacklist.action?", params);

		listBlackdUser = parseFriendsData(data);
		return listBlackdUser;

	}
	
	/**
	 * Expects a JSON object with a "list" array, which is turned back into a string for
	 * UserEntityParse.parseArray. Any exception, including one from a null input string, is caught
	 * and gives null.
	 */
	private List<UserEntity> parseFriendsData(String strJson) {
		List<UserEntity> list = null;
		try {

			JSONObject obj = new JSONObject(strJson);
			JSONArray listData = obj.getJSONArray("list");
			list = UserEntityParse.parseArray(listData.toString());

		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Sends params as a UTF-8 form-encoded POST on a new DefaultHttpClient, with 8000 ms connect
	 * and read timeouts. Returns the body only for HTTP 200.
	 */
	public String post_Data(String uri,List<NameValuePair> params)
	{
		try {
	           HttpPost Post=new HttpPost(uri);
			Post.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
	         //请求超时
	            HttpClient client=new DefaultHttpClient();
	            client.getParams().setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 8000);
	          
	            //读取超时
	           client.getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT, 8000);
	   		
	 
	           HttpResponse response = client.execute(Post);
	       	
	           // Any status other than 200 falls through and returns null, as does any exception
	           // thrown while sending or reading.
	           if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
	           {
	       		return EntityUtils.toString(response.getEntity());
	           }
	           } catch (Exception e) {
	        	   System.out.println("网络连接异常");
			}
		return null;
	}

	/**
	 * Row view holder: each getter runs findViewById once per inflated row and then returns the
	 * cached view.
	 */
	class ChildFriendsListRowView {

		private View baseView;

		private ImageView img_friend_head;
		private ImageView img_friend_sex;
		private TextView tv_friend_name;
		private Button btn_management;

		public ChildFriendsListRowView(View baseView) {
			this.baseView = baseView;
		}

		public ImageView getImg_friend_head() {
			if (img_friend_head == null) {
				img_friend_head = (ImageView) baseView
						.findViewById(R.id.img_friends_head_management);
			}
			return img_friend_head;
		}

		public TextView getTv_friend_name() {
			if (tv_friend_name == null) {
				tv_friend_name = (TextView) baseView
						.findViewById(R.id.tv_friends_name_management);
			}
			return tv_friend_name;
		}

		public ImageView getImg_friend_sex() {
			if (img_friend_sex == null) {
				img_friend_sex = (ImageView) baseView
						.findViewById(R.id.img_friends_sex_management);
			}
			return img_friend_sex;
		}

		public Button getBtn_management() {
			if (btn_management == null) {
				btn_management = (Button) baseView
						.findViewById(R.id.btn_management);
			}
			return btn_management;
		}

	}

}
