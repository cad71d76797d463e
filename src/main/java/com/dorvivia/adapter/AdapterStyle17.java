/*
 * Feeds an ExpandableListView with two fixed groups: group 0 is the user's friends and group 1 is
 * the blacklist. Each call to getChildrenCount posts a form request to the server for that group
 * (offset 0, at most 50), parses the "list" JSON array into UserEntity objects and stores it in
 * list_friends or friends_black_list, which getChildView then reads by child position. A null
 * result finishes the hosting Activity. getChildView fills a cached row holder, loads head images
 * through AsyncImageLoader keyed by the URL set as the ImageView tag, and wires clicks that open a
 * profile, or open a chat by first filling static fields on HuDongActivity and LoadActivity.
 * getGroupView draws the two headers, and when a header is drawn collapsed after one was drawn
 * expanded, it clears open flags through LoadActivity.
 */
package com.dorvivia.adapter;

import android.app.Activity;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvivia.app.MyApplication;
import com.dorvivia.chat.ChatActivity;
import com.dorvivia.hudong.HuDongActivity;
import com.dorvivia.main.LoadActivity;
import com.dorvivia.main.R;
import com.dorvivia.model.UserEntity;
import com.dorvivia.model.UserEntityParse;
import com.dorvivia.user.UserActivity2;
import com.dorvivia.util.AsyncImageLoader;
import com.dorvivia.util.GraphicsHelper;
import com.dorvivia.util.Property;

import java.text.SimpleDateFormat;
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

public class AdapterStyle17 extends BaseExpandableListAdapter
{
	private Context mContext = null;
	private LayoutInflater mInflater;
	private MyApplication mMyApplication;
	private int mHeihgt, mWidth;// 图片宽高
	/**
	 * Reassigned on every getGroupView call, so it only ever points at the title of the header
	 * drawn last.
	 */
	private TextView tv_item_list_title;// 父项标题
	private ImageView img_direction;// 父项展开方向
	/**
	 * Reassigned on every getChildView call; it holds the item layout of the row bound last.
	 */
	private LinearLayout ly_friends_list_item;

	// 好友列表的子项实例对象
	private List<UserEntity> list_friends = new ArrayList<UserEntity>();

	// 黑名单列表的子项实例对象
	private List<UserEntity> friends_black_list = new ArrayList<UserEntity>();

	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	/**
	 * Used by the image callbacks to find an ImageView by its URL tag, because by the time an
	 * image arrives the row may show another entry.
	 */
	private ExpandableListView elv_friends_list;
	// 用于异步加载item头像的容器
	private AsyncImageLoader asyncImageLoader;

	// 服务器返回的数据
	List<UserEntity> listUser = null;

	/**
	 * Last parsed blacklist; GetBlackFriendsListData also publishes it to
	 * LoadActivity.mListUserData.
	 */
	List<UserEntity> listBlackdUser = null;

	// 好友列表项打开或关闭的标志位
	boolean isClosedChatItem;

	/**
	 * Reads the size of the default avatar drawable and uses it as the target size for every head
	 * image the loader produces.
	 */
	public AdapterStyle17(Context context, ExpandableListView elv_friends_list)
	{
		super();
		mContext = context;
		this.elv_friends_list = elv_friends_list;
		mInflater = LayoutInflater.from(mContext);
		mMyApplication = (MyApplication) mContext.getApplicationContext();
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// With inJustDecodeBounds set, BitmapFactory fills outWidth and outHeight without
		// allocating pixels, so only the dimensions are read back afterwards.
		opts.inJustDecodeBounds = true;
		GraphicsHelper.GetBitmap(mContext.getResources(), R.drawable.gulu_boy,
				opts);
		mWidth = opts.outWidth;
		mHeihgt = opts.outHeight;
		asyncImageLoader = new AsyncImageLoader(((MyApplication) mContext
				.getApplicationContext()).getImageCachePool());
		asyncImageLoader.setImgSize(mWidth, mHeihgt);
	}

	/**
	 * Returns null; child data is read directly from list_friends or friends_black_list by
	 * position instead.
	 */
	public Object getChild(int groupPosition, int childPosition)
	{
		return null;
	}

	public long getChildId(int groupPosition, int childPosition)
	{
		return childPosition;
	}

	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent)
	{
		View rowView = convertView;

		final ChildFriendsListRowView cViewCache;

		// The first bind inflates the row and attaches a ChildFriendsListRowView as its tag;
		// recycled rows reuse that holder, so findViewById runs at most once per view.
		if (rowView == null)
		{
			rowView = LayoutInflater.from(mContext).inflate(
					R.layout.friends_list_lv_item, null);
			cViewCache = new ChildFriendsListRowView(rowView);
			rowView.setTag(cViewCache);
		} else
		{
			cViewCache = (ChildFriendsListRowView) rowView.getTag();
		}

		// step2 :初始化
		ImageView img_friend_head = cViewCache.getImg_friend_head();
		ImageView img_friend_sex = cViewCache.getImg_friend_sex();

		TextView tv_friend_name = cViewCache.getTv_friend_name();
		TextView tv_friends_list_designation = cViewCache
				.getTv_friend_designation();

		Button btn_friend_info = cViewCache.getBtn_friend_info();
		ly_friends_list_item = cViewCache.getLy_item_list();

		final TextView mMsgNum = cViewCache.getTv_mMsgNum();

		// groupPosition 0 binds a friend and 1 binds a blacklisted user; getGroupCount returns 2,
		// so no other value reaches here.
		switch (groupPosition)
		{
		case 0:
			// 加载头像
			final String imageUrl = mMyApplication
					.getAdressPrefix(Property.ADRESS_HEAD)
					+ list_friends.get(childPosition).getUserId()
					+ "/"
					+ list_friends.get(childPosition).getUserhead();

			// Tagging the view with its URL lets the callback find it later; if the row was
			// rebound to another URL meanwhile, findViewWithTag returns null and the late image is
			// dropped.
			img_friend_head.setTag(imageUrl);
			// Returns a drawable right away when the loader already has it cached, otherwise null,
			// and imageLoaded is called later with the result.
			Drawable cachedImage = asyncImageLoader.loadDrawable(imageUrl,
					new AsyncImageLoader.ImageCallback()
					{
						public void imageLoaded(Drawable imageDrawable,
								String imageUrl)
						{
							ImageView imgViewByTag = (ImageView) elv_friends_list
									.findViewWithTag(imageUrl);
							// A found view with a null drawable falls back to the default avatar:
							// sex "M" gives gulu_boy, and any other value gives gulu_girl.
							if (imgViewByTag != null && imageDrawable != null)
							{
								imgViewByTag.setBackgroundDrawable(imageDrawable);
							} else if (imgViewByTag != null)
							{
								// The callback reads list_friends when it runs, using the captured
								// childPosition, so it sees whatever list the last
								// getChildrenCount stored.
								if (list_friends.get(childPosition).getSex()
										.equals("M"))
								{
									imgViewByTag
											.setBackgroundResource(R.drawable.gulu_boy);
								} else
								{
									imgViewByTag
											.setBackgroundResource(R.drawable.gulu_girl);
								}
							}
						}

						// The three-argument callback is not used for head images and does
						// nothing.
						public void imageLoaded(Drawable imageDrawable,
								String imageUrl, String strTag)
						{
						}
					});


			if (cachedImage != null)
			{
				img_friend_head.setBackgroundDrawable(cachedImage);
			} else
			{
				if (list_friends.get(childPosition).getSex().equals("M"))
				{
					img_friend_head.setBackgroundResource(R.drawable.gulu_boy);
				} else
				{
					img_friend_head.setBackgroundResource(R.drawable.gulu_girl);
				}
			}


			tv_friend_name.setText(list_friends.get(childPosition)
					.getNickname());

			// A null hobby shows a fixed placeholder text instead of an empty line.
			if (list_friends.get(childPosition).getHobby() != null)
			{
				tv_friends_list_designation.setText(list_friends
						.get(childPosition).getHobby());
			} else
			{
				tv_friends_list_designation.setText("这个人很懒");
			}

			if (list_friends.get(childPosition).getSex().equals("M"))
			{
				img_friend_sex.setImageResource(R.drawable.sex_boy_v2);
			} else
			{
				img_friend_sex.setImageResource(R.drawable.sex_gril_v2);
			}

			// Listeners are set again on every bind, because a recycled row would otherwise keep
			// the listener of the entry it showed before.
			btn_friend_info.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// 进入指定好友个人中心
					Intent intent = new Intent(mContext, UserActivity2.class);
					intent.putExtra("id", list_friends.get(childPosition).getUserId());
					mContext.startActivity(intent);
				}
			});

			// A row tap opens the one-to-one chat; ChatActivity gets no extras, only the static
			// state filled in below.
			ly_friends_list_item.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// 跳转到单人聊天室
					UserEntity userEntity = list_friends.get(childPosition);
					// Resets this friend's unread count on the shared entity, which is the same
					// object added to friModel below.
					userEntity.setReceiveMsgNo(0);

					userEntity.setNickname(list_friends.get(childPosition)
							.getNickname());
					userEntity.setUserId(list_friends.get(childPosition)
							.getUserId().intValue());
					// These static fields must be set before startActivity, since they carry both
					// users' ids and head images to the chat screens.
					HuDongActivity.heId = list_friends.get(childPosition)
							.getUserId();
					HuDongActivity.meId = mMyApplication.getUserEntity()
							.getUserId();
					HuDongActivity.heHeadImg = list_friends.get(childPosition)
							.getUserhead();
					HuDongActivity.meHeadImg = mMyApplication.getUserEntity()
							.getUserhead();

					HuDongActivity.gfriendsModel = userEntity;
					// 如果为空则创建对象
					if (HuDongActivity.friModel == null)
					{
						HuDongActivity.friModel = new ArrayList<UserEntity>();
					}
					HuDongActivity.friModel.add(userEntity);

					// 传递聊天室列表所必需的数据
					LoadActivity.con.getTransportWorker().setSelf(
							mMyApplication.getUserModel());

					// The transport worker receives the whole accumulated friModel list, not only
					// the friend just tapped.
					LoadActivity.con.getTransportWorker().setAll_user(
							HuDongActivity.friModel);

					// 进入聊天室
					Intent intent = new Intent(mContext, ChatActivity.class);
					mContext.startActivity(intent);
				}
			});
			// 根据不同的条件更改消息提示数字
			try
			{
				// 1.有未处理的消息
				if (LoadActivity.noDealMsgNum > 0)
				{
					// 2.正常提示未阅读消息数目
					if (list_friends != null
							&& LoadActivity.con.getTransportWorker()
									.getUser(list_friends.get(childPosition).getUserId())
									.getReceiveMsgNo() > 0)
					{
						// The badge shows this friend's own count only while the global
						// noDealMsgNum is positive; e.g. noDealMsgNum 3 and a friend count of 2
						// shows "2", while a friend count of 0 hides it.
						mMsgNum.setText(String.valueOf(LoadActivity.con
								.getTransportWorker().getUser(list_friends.get(childPosition).getUserId().intValue())
								.getReceiveMsgNo()));
						mMsgNum.setVisibility(View.VISIBLE);
					} else mMsgNum.setVisibility(View.GONE);
				} else if (LoadActivity.noDealMsgNum <= 0)
				{
					// 3.未读消息数为0时，隐藏未读消息数提示
					mMsgNum.setVisibility(View.GONE);
				}
			} catch (Exception e)
			{
				// Any exception during the lookup is printed, and the badge keeps the visibility
				// it already had.
				e.printStackTrace();
			}

			break;
		// Blacklist rows set only the head, name and sex; a tap shows a toast instead of opening a
		// chat.
		case 1:
			// 加载头像
			final String imageUrl_black_list = mMyApplication
					.getAdressPrefix(Property.ADRESS_HEAD)
					+ friends_black_list.get(childPosition).getUserId()
					+ "/"
					+ friends_black_list.get(childPosition).getUserhead();

			img_friend_head.setTag(imageUrl_black_list);
			Drawable cachedImage_black_list = asyncImageLoader.loadDrawable(
					imageUrl_black_list, new AsyncImageLoader.ImageCallback()
					{
						public void imageLoaded(Drawable imageDrawable,
								String imageUrl)
						{
							ImageView imgViewByTag = (ImageView) elv_friends_list
									.findViewWithTag(imageUrl);
							if (imgViewByTag != null && imageDrawable != null)
							{
								imgViewByTag.setBackgroundDrawable(imageDrawable);
							} else if (imgViewByTag != null)
							{
								if (friends_black_list.get(childPosition)
										.getSex().equals("M"))
								{
									imgViewByTag
											.setBackgroundResource(R.drawable.gulu_boy);
								} else
								{
									imgViewByTag
											.setBackgroundResource(R.drawable.gulu_girl);
								}
							}
						}

						public void imageLoaded(Drawable imageDrawable,
								String imageUrl, String strTag)
						{
						}
					});


			if (cachedImage_black_list != null)
			{
				img_friend_head.setBackgroundDrawable(cachedImage_black_list);
			} else
			{
				if (friends_black_list.get(childPosition).getSex().equals("M"))
				{
					img_friend_head.setBackgroundResource(R.drawable.gulu_boy);
				} else
				{
					img_friend_head.setBackgroundResource(R.drawable.gulu_girl);
				}
			}

			tv_friend_name.setText(friends_black_list.get(childPosition)
					.getNickname());
			if (friends_black_list.get(childPosition).getSex().equals("M"))
			{
				img_friend_sex.setImageResource(R.drawable.sex_boy_v2);
			} else
			{
				img_friend_sex.setImageResource(R.drawable.sex_gril_v2);
			}

			// 黑名单项的点击事件
			ly_friends_list_item.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Tells the user that a blacklisted contact cannot be messaged until moved
					// back to the friend list.
					Toast.makeText(mContext, "无法与黑名单好友联系,请先移至好友列表!", Toast.LENGTH_SHORT)
							.show();
				}
			});
			break;
		}
		return rowView;
	}

	/**
	 * Fetches the group's data from the server on every call and blocks until post_Data returns or
	 * times out; e.g. a reply with 12 entries for group 0 stores them in list_friends and returns
	 * 12.
	 */
	public int getChildrenCount(int groupPosition)
	{
		int countNumber = 0;
		switch (groupPosition)
		{

		case 0:
			// The numeric user id becomes a string by concatenation; the page always starts at
			// offset "0" with at most "50" results.
			list_friends = GetMyFriendsListData(
					mMyApplication.getUserEntity().getUserId() + "", "0", "50");
			// A null list means the request or the parse failed; the Activity is finished and the
			// count stays 0.
			if (list_friends == null)
			{
				((Activity) mContext).finish();
			} else
			{
				countNumber = list_friends.size();
			}
			break;

		case 1:

			friends_black_list = GetBlackFriendsListData(
					mMyApplication.getUserEntity().getUserId() + "", "0", "50");

			if (friends_black_list == null)
			{
				((Activity) mContext).finish();
			} else
			{
				countNumber = friends_black_list.size();
			}
			break;

		}

		return countNumber;
	}

	public Object getGroup(int groupPosition)
	{
		return null;
	}

	/**
	 * Always two groups, matching the two cases in getChildView and getGroupView.
	 */
	public int getGroupCount()
	{
		// 好友列表 ,黑名单,
		return 2;
	}

	public long getGroupId(int groupPosition)
	{
		return groupPosition;
	}

	/**
	 * Headers are inflated without a holder, so the title and arrow are looked up again on each
	 * call.
	 */
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent)
	{

		View rowView = convertView;
		if (rowView == null)
		{
			rowView = LayoutInflater.from(mContext).inflate(
					R.layout.system_message_elv_parent_item, null);
		}

		tv_item_list_title = (TextView) rowView
				.findViewById(R.id.tv_item_list_title);
		tv_item_list_title.setVisibility(View.VISIBLE);

		img_direction = (ImageView) rowView.findViewById(R.id.img_direction);

		switch (groupPosition)
		{
		case 0:
			tv_item_list_title.setText("好友列表:");
			break;

		case 1:
			tv_item_list_title.setText("黑名单:");
			break;

		}

		// An expanded header sets the shared isClosedChatItem flag; this one flag serves both
		// groups.
		if (isExpanded)
		{
			img_direction.setBackgroundResource(R.drawable.bottom_v2);
			isClosedChatItem = true;
		} else
		{
			img_direction.setBackgroundResource(R.drawable.right_v2);
			// Runs only on the first collapsed draw after an expanded one, then clears the flag so
			// later collapsed draws skip it.
			if (isClosedChatItem)
			{
				if (HuDongActivity.friModel != null)
				{
					// For each entry in friModel, while the chat with the current
					// HuDongActivity.heId is open, that entry's open flag is cleared.
					for (int i = 0; i < HuDongActivity.friModel.size(); i++)
					{
						if (LoadActivity.isOpen(HuDongActivity.heId))
						{
							LoadActivity.setIsOpenFalse(HuDongActivity.friModel
									.get(i).getUserId());
						}
					}
				}
				isClosedChatItem = false;
			}
		}

		return rowView;
	}

	/**
	 * Ids are plain positions, and the data is refetched on every count, so they are not stable.
	 */
	public boolean hasStableIds()
	{
		return false;
	}

	/**
	 * Returns false; the row layout and the info button handle taps through their own listeners.
	 */
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return false;
	}

	public void onGroupExpanded(int groupPosition)
	{
		super.onGroupExpanded(groupPosition);
	}

	public void onGroupCollapsed(int groupPosition)
	{
		super.onGroupCollapsed(groupPosition);
	}

	// ------------------------服务器通信相关-------------------------

	/**
	 * 好友列表数据
	 * 
	 * @return
	 */

	public List<UserEntity> GetMyFriendsListData(final String userId,
			String offset, String maxResult)
	{

		// The server receives the user id and paging values as URL-encoded form fields.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId", userId));
		params.add(new BasicNameValuePair("offset", offset));
		params.add(new BasicNameValuePair("maxResult", maxResult));

		// service端的地址
		String url = Property.URL_DOMAIN + Property.URL_PORT
				+ Property.URL_USER + "friend!allfri.action?";

		// result is null when the request fails or the status is not 200.
		String result = post_Data(url, params);

		// Also stored in listUser; the returned list is the same object.
		listUser = parseFriendsData(result);

		return listUser;
	}

	/**
	 * 黑名单数据
	 * 
	 * @return
	 */

	public List<UserEntity> GetBlackFriendsListData(final String userId,
			String offset, String maxResult)
	{

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId", userId));
		params.add(new BasicNameValuePair("offset", offset));
		params.add(new BasicNameValuePair("maxResult", maxResult));

		// service端的地址
		String url = Property.URL_DOMAIN + Property.URL_PORT
				+ Property.URL_USER + "friend!blacklist.action?";

		String result = post_Data(url, params);

		listBlackdUser = parseFriendsData(result);
		// Shares the parsed blacklist with LoadActivity; it is set to null too when the fetch
		// fails.
		LoadActivity.mListUserData = listBlackdUser;

		return listBlackdUser;
	}

	/**
	 * 处理好友数据
	 * 
	 * @param strJson
	 * @return
	 */
	// 处理返回的数据，返回的数据格式为list:[{},{}]
	private List<UserEntity> parseFriendsData(String strJson)
	{
		// 具体事项列表数据

		List<UserEntity> list = null;
		try
		{
			// Expects an object like {"list":[{...},{...}]}, giving two entities; a null or
			// malformed reply, or one without "list", is caught and the method returns null.
			JSONObject jobj = new JSONObject(strJson);
			JSONArray listData = jobj.getJSONArray("list");

			// The array is turned back into a string because UserEntityParse.parseArray takes JSON
			// text.
			list = UserEntityParse.parseArray(listData.toString());
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * post请求
	 * 
	 * @param uri
	 * @param rawParams
	 * @return
	 */
	public String post_Data(String uri, List<NameValuePair> rawParams)
	{
		// Returns the body only for HTTP 200; any other status or any exception returns null.
		try
		{
			// 发送请求
			HttpPost method = new HttpPost(uri);

			// Parameters are sent as a UTF-8 form body.
			method.setEntity(new UrlEncodedFormEntity(rawParams,
					"UTF-8"));

			// Builds a new client on every call, so no connection state is shared between
			// requests.
			HttpClient client = new DefaultHttpClient();

			// 设置连接超时和socket超时
			HttpParams httpParams = client.getParams();
			// Both the connect timeout and the read timeout are 8000 ms, so one call can block for
			// about 16 seconds in the worst case.
			HttpConnectionParams.setConnectionTimeout(httpParams, 8000);
			HttpConnectionParams.setSoTimeout(httpParams, 8000);

			// 执行请求
			HttpResponse response = client.execute(method);
			if (response.getStatusLine().getStatusCode() == 200)
			{
				return EntityUtils.toString(response.getEntity());
			}
		} catch (Exception e)
		{
			System.out.println("网络连接异常");
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 每项item的视图View
	 * 
	 */
	class ChildFriendsListRowView
	{
		/**
		 * Holder kept in the row's tag; each getter looks up its child view on first use and keeps
		 * it for later binds of the same row.
		 */
		private View baseView;

		private LinearLayout ly_item_list;
		private ImageView img_friend_head;
		private ImageView img_friend_sex;
		private TextView tv_friend_name;
		private Button btn_friend_info;
		private TextView tv_friends_list_designation;

		public ChildFriendsListRowView(View baseView)
		{
			this.baseView = baseView;
		}

		public LinearLayout getLy_item_list()
		{
			if (ly_item_list == null)
			{
				ly_item_list = (LinearLayout) baseView
						.findViewById(R.id.ly_friends_list_item);
			}
			return ly_item_list;
		}

		public ImageView getImg_friend_head()
		{
			if (img_friend_head == null)
			{
				img_friend_head = (ImageView) baseView
						.findViewById(R.id.img_friends_list_userhead);
			}
			return img_friend_head;
		}

		public TextView getTv_friend_name()
		{
			if (tv_friend_name == null)
			{
				tv_friend_name = (TextView) baseView
						.findViewById(R.id.tv_friends_list_username);
			}
			return tv_friend_name;
		}

		public TextView getTv_friend_designation()
		{
			if (tv_friends_list_designation == null)
			{
				tv_friends_list_designation = (TextView) baseView
						.findViewById(R.id.tv_friends_list_designation);
			}
			return tv_friends_list_designation;
		}

		public ImageView getImg_friend_sex()
		{
			if (img_friend_sex == null)
			{
				img_friend_sex = (ImageView) baseView
						.findViewById(R.id.img_friends_list_sex);
			}
			return img_friend_sex;
		}

		public Button getBtn_friend_info()
		{
			if (btn_friend_info == null)
			{
				btn_friend_info = (Button) baseView
						.findViewById(R.id.btn_friends_list_info);
			}
			return btn_friend_info;
		}

		/**
		 * Unread message badge, looked up lazily like the other views.
		 */
		TextView mMsgNum;

		public TextView getTv_mMsgNum()
		{

			if (mMsgNum == null)
			{
				mMsgNum = (TextView) baseView.findViewById(R.id.msgnum);
			}
			return mMsgNum;
		}
	}
}
