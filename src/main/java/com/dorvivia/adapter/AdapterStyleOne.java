/*
 * Shows SimpleUserModel rows with an avatar, nickname, sex icon, rounded distance and an
 * add-friend button whose look comes from each user's isFri value. Tapping add posts a friend
 * request through AsyncRequestDataHttp with the saved password from UserDataHelper. The target's
 * id goes into mRequestData until the reply arrives, so rows redrawn in the meantime keep the
 * button disabled. The reply is parsed twice, by Gson for friId and by JSONObject for result. It
 * then updates that user's isFri, redraws the button if its row is still visible, and clears the
 * pending id.
 */
package com.dorvivia.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorvivia.app.MyApplication;
import com.dorvivia.main.R;
import com.dorvivia.model.SimpleUserModel;
import com.dorvivia.model.UserModel;
import com.dorvivia.user.UserActivity2;
import com.dorvivia.util.AsyncImageLoader;
import com.dorvivia.util.AsyncRequestData;
import com.dorvivia.util.AsyncRequestDataHttp;
import com.dorvivia.util.HttpHelper;
import com.dorvivia.util.GraphicsHelper;
import com.dorvivia.util.Property;
import com.dorvivia.util.UserDataHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.json.JSONObject;

public class AdapterStyleOne extends BaseAdapter {

	/**
	 * The live row list, returned as is by getDataSet; callers change it and then notify the
	 * adapter.
	 */
	private List<SimpleUserModel> mData = new ArrayList<SimpleUserModel>();
	/**
	 * Ids of users whose friend request has been sent but not yet answered; added on tap, removed
	 * when a reply for that friId arrives, and checked when isFri is 1.
	 */
	private List<Integer> mRequestData = new ArrayList<Integer>();
	private Context mContext = null;
	private ListView mListView = null;
	/**
	 * The saved user data is read once here; the password is fetched from it at each click.
	 */
	private Map<String, String> mMap;

	class ViewHolder {
		ImageView mImg;// 用户头像
		TextView mName;// 用户昵称
		ImageView mSex;// 用户性别
		TextView mDis;// 用户距离
		TextView mMsgNum;// 信息条数
		ImageButton mAdd;// 加好友 按钮
	}

	LayoutInflater mInflater;
	private int mWidth;
	private int mHeihgt;
	private MyApplication mMyApplication;

	private AsyncImageLoader asyncImageLoader;
	private AsyncRequestDataHttp mAsyncRequestDataHttp;
	private AsyncRequestData asyncRequestData;

	/**
	 * Unlike AdapterStyle20, the full default-avatar size is given to the image loader, with
	 * nothing subtracted.
	 */
	public AdapterStyleOne(Context context, ListView listView) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mListView = listView;
		mMap = UserDataHelper.readUserData(mContext);

		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		GraphicsHelper.GetBitmap(context.getResources(), R.drawable.gulu_boy,
				opts);
		mWidth = opts.outWidth;
		mHeihgt = opts.outHeight;

		mMyApplication = (MyApplication) context.getApplicationContext();

		asyncImageLoader = new AsyncImageLoader(
				((MyApplication) context.getApplicationContext())
						.getImageCachePool());

		asyncImageLoader.setImgSize(mWidth, mHeihgt);

		mAsyncRequestDataHttp = new AsyncRequestDataHttp();

		asyncRequestData = new AsyncRequestData();
		asyncRequestData.setHostIP(Property.SOCKET_DEST);
	}

	public int getCount() {
		return mData.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.adapterstyleone, null);
			holder = new ViewHolder();

			holder.mImg = (ImageView) convertView.findViewById(R.id.user_img);
			holder.mName = (TextView) convertView.findViewById(R.id.user_name);
			holder.mSex = (ImageView) convertView.findViewById(R.id.user_sex);
			holder.mDis = (TextView) convertView.findViewById(R.id.user_dis);
			holder.mMsgNum = (TextView) convertView.findViewById(R.id.msgnum);
			holder.mAdd = (ImageButton) convertView.findViewById(R.id.user_add);
			// A focusable child in a ListView row would take the row's item clicks, so the button
			// is made non-focusable.
			holder.mAdd.setFocusable(false);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final View viewTemp = convertView;
		// A final copy of the holder for the click listener; it refers to this bind's views.
		final ViewHolder holder1 = holder;

		final SimpleUserModel aUserInfo = mData.get(position);

		String imageUrl = mMyApplication.getAdressPrefix(Property.ADRESS_HEAD)
				+ aUserInfo.getUserId() + "/" + aUserInfo.getUserhead();

		// Trimmed so padded values still match "M"; the sex must be non-null.
		String sex = aUserInfo.getSex().trim();

		holder.mImg.setTag(imageUrl);

		// This two-argument form calls the two-argument callback, which finds the avatar by the
		// URL tag set just above.
		Drawable cachedImage = asyncImageLoader.loadDrawable(imageUrl,
				new AsyncImageLoader.ImageCallback() {

					public void imageLoaded(Drawable imageDrawable,
							String imageUrl) {
						try {
							ImageView imageViewByTag = (ImageView) viewTemp
									.findViewWithTag(imageUrl);
							if (imageViewByTag != null) {
								imageViewByTag.setImageBitmap(GraphicsHelper
										.GetBitmap(GraphicsHelper
												.getBitmapDrawable(imageDrawable)));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					public void imageLoaded(Drawable drawable, String imageUrl,
							String strTag) {

					}
				});
		if (cachedImage == null) {
			if(sex.equals("M"))
			holder.mImg.setImageResource(R.drawable.gulu_boy);
			else
				holder.mImg.setImageResource(R.drawable.gulu_girl);
		} else {
			holder.mImg.setImageBitmap(GraphicsHelper.GetBitmap(GraphicsHelper
					.getBitmapDrawable(cachedImage)));
		}

		holder.mImg.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(mContext, UserActivity2.class);
				intent.putExtra("id", aUserInfo.getUserId());
				mContext.startActivity(intent);
			}
		});

		holder.mName.setText(aUserInfo.getNickName());

		if (sex.equals("M")) {
			holder.mSex
					.setImageResource(R.drawable.sex_boy_normal);
		} else {
			holder.mSex
					.setImageResource(R.drawable.sex_girl_normal);
		}

		// The distance is rounded down to whole hundreds and then raised by one step: an away
		// value of 250 gives 2, then 3, and shows "300"; an away value of 0 shows "100"; an away
		// value of 300 shows "400".
		int dis = aUserInfo.getAway();
		dis = dis / 100;
		dis = dis + 1;

		holder.mDis.setText(dis + "00 米内");

		// The button is tagged with the user's Integer id, so the reply handler can find it with
		// findViewWithTag(friId), which compares tags by equals.
		holder.mAdd.setTag(aUserInfo.getUserId());
		holder.mAdd.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The id is marked pending and the button disabled before the request goes out, so
				// a second tap cannot send it again.
				mRequestData.add(new Integer(aUserInfo
						.getUserId().intValue()));
				holder1.mAdd
						.setImageResource(R.drawable.btn_add_friend_s);
				holder1.mAdd.setClickable(false);

				// 加为好友请求
				StringBuilder builder = new StringBuilder(Property.URL_DOMAIN)
						.append(Property.URL_PORT).append(Property.URL_USER)
						.append("friend!addfri.action?userId=");

				// The query carries the own id, the target id and an empty content; the password
				// goes in the post body as "passwd".
				builder.append(mMyApplication.getUserModel().getUserId())
						.append("&id=").append(aUserInfo.getUserId())
						.append("&content=");
				loadData(mMyApplication.getHttpClient(), builder.toString(),
						HttpHelper.GetPostParameters(null, "passwd", mMap.get("key_user_pwd")),
						new AsyncRequestDataHttp.FinishCallback() {

							public void onFinish(String strRead) {
								try {
									Gson gson = new Gson();
									UserModel userTemp = gson.fromJson(strRead,
											UserModel.class);
									// friId comes from the reply, not from the clicked row, so the
									// handler updates whichever user the server names.
									Integer friId = userTemp.getFriId();

									// The search covers only this row's view; if the row has since
									// been recycled for another user, the tag differs, the result
									// is null, and only the model below is updated.
									ImageButton imageButton = (ImageButton) viewTemp
											.findViewWithTag(friId);
									Integer isFri;
									JSONObject jsonObject = new JSONObject(
											strRead);
									// A result of 0 sets isFri to 0, the already-handled state;
									// any other result sets it back to 1, re-enables the button
									// and shows a toast.
									if (jsonObject.getInt("result") == 0) {// 成功
										isFri = 0;
										if (imageButton != null) {
											imageButton
													.setImageResource(R.drawable.btn_add_friend_s);
											imageButton.setClickable(false);
										}
									} else {
										isFri = 1;
										if (imageButton != null) {
											imageButton
													.setImageResource(R.drawable.btn_add_friend_normal);
											imageButton.setClickable(true);
										}

										Toast
												.makeText(mContext,
														"发送申请请求失败...",
														Toast.LENGTH_LONG).show();
									}

									// Updates the first model with that id, so the next getView
									// draws the button from the new state.
									for (SimpleUserModel temp : mData) {
										if (temp.getUserId().intValue() == friId
												.intValue()) {
											temp.setIsFri(isFri);
											break;
										}
									}

									// The match is found first and removed after the loop, so the
									// list is not changed while it is being iterated.
									Integer removeTemp = null;
									for (Integer intTemp : mRequestData) {
										if (intTemp.intValue() == friId
												.intValue()) {
											removeTemp = intTemp;
											break;
										}
									}

									if (removeTemp != null) {
										// removeTemp is an Integer, so this calls remove(Object)
										// and drops that element, not the entry at that index.
										mRequestData.remove(removeTemp);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							public void onFinish(String strRead, String strSend) {

							}
						});
			}
		});

		// 0 and 2 each show their own disabled drawable, and 1 is enabled unless a request is
		// pending; any other value leaves the button as the recycled row had it.
		switch (aUserInfo.getIsFri()) {
		case 0:
			holder.mAdd.setImageResource(R.drawable.btn_add_friend_s);
			holder.mAdd.setClickable(false);
			break;
		case 1:// 发送好友请求
			boolean isRequest = false;

			for (Integer intTemp : mRequestData) {
				if (intTemp.intValue() == aUserInfo
						.getUserId().intValue()) {
					isRequest = true;
					break;
				}
			}

			if (isRequest) {
				holder.mAdd.setImageResource(R.drawable.btn_add_friend_s);
				holder.mAdd.setClickable(false);
			} else {
				holder.mAdd
						.setImageResource(R.drawable.btn_add_friend_normal);
				holder.mAdd.setClickable(true);
			}
			break;
		case 2:
			holder.mAdd.setImageResource(R.drawable.btn_add_friend_r);
			holder.mAdd.setClickable(false);
			break;
		}

		return convertView;
	}

	/**
	 * @return the mData
	 */
	public List<SimpleUserModel> getDataSet() {
		return mData;
	}

	/**
	 * 加载数据
	 * 
	 * @param httpClient
	 *            HttpClient
	 * @param url
	 *            加载数据的url
	 */
	private void loadData(HttpClient httpClient, String url, List<NameValuePair> postParameters,
			AsyncRequestDataHttp.FinishCallback finishCallback) {
		// Hands the request and its callback to the shared AsyncRequestDataHttp instance.
		mAsyncRequestDataHttp.doWork(httpClient, url, postParameters, finishCallback);
	}
}
