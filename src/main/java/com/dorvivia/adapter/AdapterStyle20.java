/*
 * Shows a list of UserEntity rows, each with an avatar, nickname, hobby text, a sex icon, an info
 * button and an unread-message badge. Each avatar URL is built from the application's address
 * prefix plus the user's id and head file. AsyncImageLoader returns the image at once when it has
 * one; otherwise a default avatar based on sex is shown and a later callback fills the image in.
 * Tapping a row writes the chosen user into static fields of HuDongActivity and into the transport
 * worker of LoadActivity.con, then opens ChatActivity; the button opens UserActivity2. Callers
 * fill the list through getDataSet, and the scroll fields are only stored for them.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvivia.app.MyApplication;
import com.dorvivia.chat.ChatActivity;
import com.dorvivia.hudong.HuDongActivity;
import com.dorvivia.main.LoadActivity;
import com.dorvivia.main.R;
import com.dorvivia.model.UserEntity;
import com.dorvivia.user.UserActivity2;
import com.dorvivia.util.AsyncImageLoader;
import com.dorvivia.util.GraphicsHelper;
import com.dorvivia.util.Property;

import java.util.ArrayList;
import java.util.List;

/***
 * 
 * @category 消息列表Adapter
 */
public class AdapterStyle20 extends BaseAdapter {

	/**
	 * The live list that every row reads; getDataSet hands out this same instance, so callers
	 * change rows through it and then notify the adapter.
	 */
	private List<UserEntity> mData = new ArrayList<UserEntity>();
	private Context mContext = null;
	/**
	 * mFirstItem, mLastItem, mTotalItem and mIsLoading are only written and read through their
	 * accessors; nothing in this class acts on them.
	 */
	private int mFirstItem;
	private int mLastItem;
	private int mTotalItem;
	private boolean mIsLoading = false;
	private static final String IMG = "i|";
	private static final String SPLIT = "|";
	/**
	 * Holds a row's child views, found once per inflated row and kept as the row's tag so recycled
	 * rows skip findViewById.
	 */
	class ViewHolder {
		ImageView mImg;
		TextView mName;
		ImageView mSex;
		TextView mInfo;
		TextView mMsgNum;
		Button mBtn;
		LinearLayout mLinearLayout;
	}
	private AsyncImageLoader asyncImageLoader;
	private MyApplication mMyApplication;
	private int mWidth;
	private int mHeihgt;
	LayoutInflater mInflater;

	/**
	 * Reads the default avatar's size without decoding pixels and gives the loader that size less
	 * 2 on each side; an 80x80 drawable, for example, yields 78x78.
	 */
	public AdapterStyle20(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mMyApplication = (MyApplication) context.getApplicationContext();
		
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		GraphicsHelper.GetBitmap(context.getResources(), R.drawable.gulu_boy,
				opts);
		mWidth = opts.outWidth - 2;
		mHeihgt = opts.outHeight - 2;

		asyncImageLoader = new AsyncImageLoader(
				((MyApplication) context.getApplicationContext())
						.getImageCachePool());
		asyncImageLoader.setImgSize(mWidth, mHeihgt);
	}

	/**
	 * The row count always equals the list size, so every position passed to getView indexes mData
	 * directly.
	 */
	public int getCount() {
		return mData.size();
	}

	/**
	 * Returns the position, not the entity; code that needs the user must index getDataSet().
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.friends_list_lv_item, null);
			
			holder = new ViewHolder();
			
			holder.mImg = (ImageView) convertView
					.findViewById(R.id.img_friends_list_userhead);
			holder.mName = (TextView) convertView
					.findViewById(R.id.tv_friends_list_username);
			holder.mInfo = (TextView) convertView
					.findViewById(R.id.tv_friends_list_designation);
			holder.mSex = (ImageView) convertView
					.findViewById(R.id.img_friends_list_sex);
			holder.mBtn = (Button) convertView
					.findViewById(R.id.btn_friends_list_info);
			holder.mMsgNum = (TextView) convertView
					.findViewById(R.id.msgnum);
			holder.mLinearLayout = (LinearLayout) convertView.findViewById(R.id.ly_friends_list_item);
			convertView.setTag(holder);
			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final View viewTemp = convertView;
		// The user's sex must be non-null, because it is compared with equals("M") without a null
		// check.
		final UserEntity aUser = mData.get(position);

		String imageUrl = mMyApplication.getAdressPrefix(Property.ADRESS_HEAD)
				+ aUser.getUserId() + "/" + aUser.getUserhead();
		
		// Tagging the avatar with its URL lets the callback find it again; if the row is recycled
		// for another user, the tag changes, the lookup misses, and the late image is dropped.
		holder.mImg.setTag(imageUrl);

		// The URL also serves as the tag, and only the three-argument callback does any work; a
		// non-null result is used at once.
		Drawable cachedImage = asyncImageLoader.loadDrawable(imageUrl, imageUrl,
				new AsyncImageLoader.ImageCallback() {

					public void imageLoaded(Drawable imageDrawable,
							String imageUrl) {
					}

					public void imageLoaded(Drawable imageDrawable,
							String imageUrl, String strTag) {
						try {
							ImageView imageViewByTag = (ImageView) viewTemp
									.findViewWithTag(strTag);
							if (imageViewByTag != null) {
								imageViewByTag.setImageBitmap(GraphicsHelper
										.GetBitmap(GraphicsHelper
												.getBitmapDrawable(imageDrawable)));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				});
		// Any sex other than exactly "M" gets the girl default.
		if (cachedImage == null) {
			if(aUser.getSex().equals("M"))
			holder.mImg.setBackgroundResource(R.drawable.gulu_boy);
			else
				holder.mImg.setBackgroundResource(R.drawable.gulu_girl);
		} else {
			holder.mImg.setImageBitmap(GraphicsHelper.GetBitmap(GraphicsHelper
					.getBitmapDrawable(cachedImage)));
		}

		holder.mName.setText(aUser.getNickname());
		// A null hobby shows a fixed placeholder text instead.
		if (aUser.getHobby() != null) {
			holder.mInfo.setText(aUser.getHobby());
		} else {
			holder.mInfo.setText("这个人很懒");
		}

		if (aUser.getSex().equals("M")) {
			holder.mSex.setImageResource(R.drawable.sex_boy_v2);
		} else {
			holder.mSex.setImageResource(R.drawable.sex_gril_v2);
		}

		// The button's id is overwritten with the row position, so the click handler reads the
		// user from mData at click time through v.getId().
		holder.mBtn.setId(position);
		holder.mBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(mContext, UserActivity2.class);
				intent.putExtra("id", mData.get(v.getId()).getUserId());
				mContext.startActivity(intent);
			}
		});
		
		holder.mLinearLayout.setId(position);
		holder.mLinearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The handler clears the unread count on the entity itself, publishes both sides'
				// ids, names and head images through HuDongActivity's static fields, and only then
				// starts ChatActivity, since the intent carries no extras.
				UserEntity userEntity = mData.get(v.getId());
				userEntity.setReceiveMsgNo(0);		
				userEntity.setNickname(mData.get(v.getId()).getNickname());
				userEntity.setUserId(mData.get(v.getId()).getUserId());
				
				HuDongActivity.heId=mData.get(v.getId()).getUserId();
				HuDongActivity.heName=mData.get(v.getId()).getNickname();
				HuDongActivity.meId=mMyApplication.getUserEntity().getUserId();
				HuDongActivity.heHeadImg=mData.get(v.getId()).getUserhead();
				HuDongActivity.meHeadImg=mMyApplication.getUserEntity().getUserhead();
				HuDongActivity.gfriendsModel=userEntity;
				// friModel is created on first use, and each tap appends the entity without
				// checking for an earlier entry.
				if(HuDongActivity.friModel==null){
					HuDongActivity.friModel=new ArrayList<UserEntity>();
				}
				HuDongActivity.friModel.add(userEntity);
				// Hands the transport worker both the signed-in user and the chosen user before
				// the chat screen opens.
				LoadActivity.con.getTransportWorker().setSelf(mMyApplication.getUserModel());
				LoadActivity.con.getTransportWorker().setUser(userEntity);
				Intent intent = new Intent(mContext, ChatActivity.class);
				mContext.startActivity(intent);
			}
		});
		
		// The per-user count is looked up only while the global unread count is positive; if any
		// step throws, the badge keeps the visibility it had on the recycled view.
		try {
			if(LoadActivity.noDealMsgNum>0){
			
				if(mData!=null){
					if(LoadActivity.con.getTransportWorker().getUser(aUser.getUserId()).getReceiveMsgNo()>0){
						holder.mMsgNum.setText(String.valueOf(LoadActivity.con.getTransportWorker().getUser(aUser.getUserId().intValue()).getReceiveMsgNo()));//显示信息数
						holder.mMsgNum.setVisibility(View.VISIBLE);
					}else holder.mMsgNum.setVisibility(View.GONE);
				}
			}else if(LoadActivity.noDealMsgNum<=0){
				holder.mMsgNum.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return convertView;
	}

	/**
	 * @return the mData
	 */
	public List<UserEntity> getDataSet() {
		// Returns the live list, not a copy.
		return mData;
	}

	/**
	 * @return the mLastItem
	 */
	public int getLastItem() {
		return mLastItem;
	}

	/**
	 * @param mLastItem
	 *            the mLastItem to set
	 */
	public void setLastItem(int mLastItem) {
		this.mLastItem = mLastItem;
	}

	/**
	 * @return the mFirstItem
	 */
	public int getFirstItem() {
		return mFirstItem;
	}

	/**
	 * @param mFirstItem
	 *            the mFirstItem to set
	 */
	public void setFirstItem(int mFirstItem) {
		this.mFirstItem = mFirstItem;
	}

	/**
	 * @return the mTotalItem
	 */
	public int getmTotalItem() {
		return mTotalItem;
	}

	/**
	 * @param mTotalItem
	 *            the mTotalItem to set
	 */
	public void setmTotalItem(int mTotalItem) {
		this.mTotalItem = mTotalItem;
	}

	/**
	 * @return the mIsLoading
	 */
	public boolean isLoading() {
		// Only stored here; no code in this class checks this flag before loading.
		return mIsLoading;
	}

	/**
	 * @param mIsLoading
	 *            the mIsLoading to set
	 */
	public void setLoading(boolean mIsLoading) {
		this.mIsLoading = mIsLoading;
	}

}
