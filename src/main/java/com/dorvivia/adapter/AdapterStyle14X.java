/*
 * Lists users who can be added as friends, each row with an avatar, a nickname and a button that
 * sends a friend request. getView binds a recycled row, loads the avatar asynchronously, and wires
 * the button to an HTTP call whose callback finds the button again by its tag. mRequestData holds
 * the IDs with a request in flight and is read whenever rows are rebound. On a successful reply
 * the user is dropped from mData and the list refreshes, so users already asked disappear rather
 * than stay marked; isSendSuccess tells the caller that at least one request went through.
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
import android.widget.TextView;

import com.dorvivia.app.MyApplication;
import com.dorvivia.main.R;
import com.dorvivia.model.UserEntity;
import com.dorvivia.user.UserActivity2;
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

import org.json.JSONObject;

public class AdapterStyle14X extends BaseAdapter
{
	private LayoutInflater mInflater;

	private List<UserEntity> mData = new ArrayList<UserEntity>();
	/**
	 * Holds only IDs whose request is still in flight; the response callback removes the ID
	 * whatever the server answers.
	 */
	private List<Integer> mRequestData = new ArrayList<Integer>();// 已发送好友申请的用户ID

	private Context mContext = null;

	private AsyncRequestDataHttp mAsyncRequestDataHttp;

	private AsyncImageLoader asyncImageLoader;
	private MyApplication mMyApplication;
	private Map<String, String> mMap;

	/**
	 * Avatar tags use this prefix and button tags use BTN, so the two views of one row never share
	 * a tag, e.g. "i|42" and "b|42".
	 */
	private static final String IMG = "i|";// 前缀
	private static final String BTN = "b|";// 前缀
	private static final String SPLIT = "|";

	private int mWidth, mHeihgt;

	/**
	 * mIsSendSuccess is set by a successful request and never cleared in this adapter.
	 */
	private boolean mIsLoading = false, mIsSendSuccess = false;

	private int mFirstItem, mLastItem;

	public AdapterStyle14X(Context context)
	{
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mMyApplication = (MyApplication) context.getApplicationContext();
		mMap = UserDataHelper.readUserData(context);

		// 获取图片大小，方便分配相应图片大小内存
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Decoding bounds only gives the boy avatar's width and height without loading its pixels;
		// the loader is told to produce images of that size.
		opts.inJustDecodeBounds = true;// 我们的目的在于获得图片的大小，故将值设为true
		GraphicsHelper.GetBitmap(context.getResources(), R.drawable.gulu_boy, opts);
		mWidth = opts.outWidth;
		mHeihgt = opts.outHeight;

		asyncImageLoader = new AsyncImageLoader(((MyApplication) context.getApplicationContext()).getImageCachePool());
		asyncImageLoader.setImgSize(mWidth, mHeihgt);

		mAsyncRequestDataHttp = new AsyncRequestDataHttp();
	}

	@Override
	public int getCount()
	{
		return mData.size();
	}

	@Override
	public Object getItem(int position)
	{
		// Returns the position, not the UserEntity.
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final ViewHolder holder;
		final View viewTemp;
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.adapterstyle14x, null);

			holder = new ViewHolder();
			holder.mImg = (ImageView) convertView.findViewById(R.id.img);
			holder.mTxt = (TextView) convertView.findViewById(R.id.txt);
			holder.mImgbtn = (Button) convertView.findViewById(R.id.imgbtn);

			holder.mTxt.setTypeface(mMyApplication.getTypeface());
			holder.mImgbtn.setTypeface(mMyApplication.getTypeface());

			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		// Kept final so the callbacks search this row only; once the row is rebound to another
		// user the old tags are gone and lookups return null.
		viewTemp = convertView;

		final UserEntity aData = mData.get(position);

		// 图片
		String imageUrl = mMyApplication.getAdressPrefix(Property.ADRESS_HEAD) + aData.getUserId() + "/" + aData.getUserhead();
		holder.mImg.setTag(IMG + aData.getUserId().toString());
		Drawable cachedImage = asyncImageLoader.loadDrawable(imageUrl, IMG + aData.getUserId().toString(), new AsyncImageLoader.ImageCallback()
		{
			@Override
			public void imageLoaded(Drawable imageDrawable, String imageUrl)
			{
			}

			@Override
			public void imageLoaded(Drawable imageDrawable, String imageUrl, String strTag)
			{
				try
				{
					ImageView imageViewByTag = (ImageView) viewTemp.findViewWithTag(strTag);
					if (imageViewByTag != null)
					{
						imageViewByTag.setImageBitmap(GraphicsHelper.GetBitmap(GraphicsHelper.getBitmapDrawable(imageDrawable)));
					}
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});

		String sex = aData.getSex();

		// Placeholder while the avatar loads: the boy drawable only for "M", the girl drawable for
		// every other value.
		if (cachedImage == null)
		{
			if (sex.equals("M"))
			{
				holder.mImg.setImageResource(R.drawable.gulu_boy);
			}
			else
			{
				holder.mImg.setImageResource(R.drawable.gulu_girl);
			}
		}
		else
		{
			holder.mImg.setImageBitmap(GraphicsHelper.GetBitmap(GraphicsHelper.getBitmapDrawable(cachedImage)));
		}

		// 点击图片
		holder.mImg.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(mContext, UserActivity2.class);
				intent.putExtra("id", aData.getUserId());// 传递用户ID
				mContext.startActivity(intent);
			}
		});

		// 标题
		holder.mTxt.setText(aData.getNickname());

		// 按钮
		holder.mImgbtn.setTag(BTN + aData.getUserId().toString());
		// 设置响应事件
		holder.mImgbtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Recorded before sending, so rebinding the row during the request still shows the
				// disabled pending button.
				mRequestData.add(new Integer(aData.getUserId().intValue()));
				setButton((Button) v, "申请中", R.drawable.game_btn_4_2, false);

				String strUrl = Property.URL_DOMAIN + Property.URL_PORT + Property.URL_USER + "friend!addfri.action" + "?userId="
						+ mMap.get("key_user_id") + "&id=" + aData.getUserId();

				// The button tag travels as the send value and returns in strSend, from which the
				// callback recovers both the button and the user ID.
				mAsyncRequestDataHttp.doWork(mMyApplication.getHttpClient(), strUrl,
						HttpHelper.GetPostParameters(null, "passwd", mMap.get("key_user_pwd")), BTN + aData.getUserId().toString(),
						new AsyncRequestDataHttp.FinishCallback()
						{
							@Override
							public void onFinish(String strRead, String strSend)
							{
								// Null if the row now shows another user; setButton then does
								// nothing.
								Button imageButton = (Button) viewTemp.findViewWithTag(strSend);
								try
								{
									// 从标签中取出用户ID
									String[] arrayTemp = TextHelper.TextSplit(strSend, "\\" + SPLIT);
									Integer id = new Integer(arrayTemp[1]);

									Integer intTemp = null;
									// Finds the stored Integer and removes that object, so the
									// call is remove(Object) and never a removal by index.
									for (Integer i : mRequestData)
									{
										if (i.intValue() == id.intValue())
										{
											intTemp = i;
											break;
										}
									}
									if (intTemp != null)
									{
										mRequestData.remove(intTemp);
									}

									JSONObject jsonObject = new JSONObject(strRead);
									String msg = "";
									int result = jsonObject.getInt("result");
									// On result 0 the user is removed from mData and the list
									// redrawn; the button is not reset because its row will be
									// rebound to the next user.
									if (result == 0)
									{
										mIsSendSuccess = true;
										msg = "成功发送加好友申请";

										UserEntity dst = null;
										// Matched by int value, since each stored ID is a separate
										// Integer object.
										for (UserEntity entity : mData)
										{
											if (entity.getUserId().intValue() == id.intValue())
											{
												dst = entity;
												break;
											}
										}
										if (dst != null)
										{
											mData.remove(dst);
											notifyDataSetChanged();
										}
									}
									else
									{
										// The ID was already removed above, so re-enabling the
										// button here also matches what later rebinds will show.
										setButton(imageButton, "加好友", R.drawable.game_btn_4, true);
										msg = "发送加好友申请失败";
									}

									DialogHelper.getToast(mContext, msg).show();

								} catch (Exception e)
								{
									// Reached when the tag or the reply cannot be parsed; only the
									// button and the toast are handled here.
									setButton(imageButton, "加好友", R.drawable.game_btn_4, true);
									DialogHelper.getToast(mContext, "发送加好友申请失败").show();
								}
							}

							@Override
							public void onFinish(String strRead)
							{
							}
						});
			}
		});

		// 判断该用户是否已发送申请
		boolean hasItem = false;
		// Runs on every bind because a recycled view keeps the previous user's label and
		// clickability.
		for (Integer i : mRequestData)
		{
			if (aData.getUserId().intValue() == i.intValue())
			{
				hasItem = true;
				break;
			}
		}

		if (hasItem)
		{
			setButton(holder.mImgbtn, "申请中", R.drawable.game_btn_4_2, false);
		}
		else
		{
			setButton(holder.mImgbtn, "加好友", R.drawable.game_btn_4, true);
		}

		return convertView;
	}

	/**
	 * Sets label, background and clickability together; clickable false blocks repeated taps while
	 * pending. A null button is skipped.
	 */
	private void setButton(Button view, String txt, int bg, boolean enable)
	{
		if (view != null)
		{
			view.setText(txt);
			view.setBackgroundResource(bg);
			view.setClickable(enable);
		}
	}

	class ViewHolder
	{
		ImageView mImg;
		TextView mTxt;
		Button mImgbtn;
	}

	/**
	 * Returns the live list, so callers that change it must call notifyDataSetChanged themselves.
	 */
	public List<UserEntity> getDataSet()
	{
		return mData;
	}

	public int getLastItem()
	{
		return mLastItem;
	}

	public void setLastItem(int mLastItem)
	{
		this.mLastItem = mLastItem;
	}

	public int getFirstItem()
	{
		return mFirstItem;
	}

	public void setFirstItem(int mFirstItem)
	{
		this.mFirstItem = mFirstItem;
	}

	public boolean isLoading()
	{
		return mIsLoading;
	}

	public void setLoading(boolean mIsLoading)
	{
		this.mIsLoading = mIsLoading;
	}

	/**
	 * True once any request sent through this adapter has returned result 0.
	 */
	public boolean isSendSuccess()
	{
		return mIsSendSuccess;
	}
}
