/*
 * Shows a list of users, each row with an avatar, a nickname and an add-friend button, and sends a
 * friend request to the server when the button is tapped. getView binds a recycled row, starts an
 * asynchronous avatar load, and wires the button to an asynchronous HTTP call whose callback finds
 * the row's button again by its tag. The IDs in mRequestData are shared by the click handler, the
 * response callback and later getView calls, so a rebound row keeps its pending state. Callers
 * fill the list through getDataSet and keep scroll and loading markers through the plain getters
 * and setters.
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AdapterStyle13 extends BaseAdapter
{
	private LayoutInflater mInflater;

	private List<UserEntity> mData = new ArrayList<UserEntity>();
	/**
	 * IDs stay here after a successful request, so those rows keep showing the disabled pending
	 * label; an ID is removed only when the server reports failure or the response cannot be
	 * handled.
	 */
	private List<Integer> mRequestData = new ArrayList<Integer>();// 已发送好友申请的用户ID

	private Context mContext = null;

	private AsyncRequestDataHttp mAsyncRequestDataHttp;

	private AsyncImageLoader asyncImageLoader;
	private MyApplication mMyApplication;
	private Map<String, String> mMap;

	/**
	 * Button tags are this prefix plus the user ID, e.g. "b|42"; the response callback splits the
	 * tag on SPLIT and reads the ID from the second part.
	 */
	private static final String BTN = "b|";// 前缀
	private static final String SPLIT = "|";

	private int mWidth, mHeihgt;

	private boolean mIsLoading = false;
	private boolean mIsSendSuccess = false;

	/**
	 * Only stored and returned here; nothing in this adapter reads them.
	 */
	private int mFirstItem, mLastItem;
	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	public AdapterStyle13(Context context)
	{
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mMyApplication = (MyApplication) context.getApplicationContext();
		mMap = UserDataHelper.readUserData(context);

		// 获取图片大小，方便分配相应图片大小内存
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// With only bounds decoded, outWidth and outHeight give the size of the default boy avatar
		// without allocating its pixels, and that size is handed to the image loader below.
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
		// Returns the position itself, not the UserEntity; callers that need the entity read it
		// from getDataSet().
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	/**
	 * Reuses the holder stored in the view's tag when a recycled view is passed in; otherwise it
	 * inflates the row and looks up and styles the child views once.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final ViewHolder holder;
		final View viewTemp;
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.adapterstyle13, null);

			holder = new ViewHolder();
			holder.mImg = (ImageView) convertView.findViewById(R.id.img);
			holder.mTxt1 = (TextView) convertView.findViewById(R.id.txt1);
			holder.mBtn = (Button) convertView.findViewById(R.id.imgbtn);

			holder.mTxt1.setTypeface(mMyApplication.getTypeface());
			holder.mBtn.setTypeface(mMyApplication.getTypeface());

			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		// The final copy lets the callbacks search this exact row view later; if the row has since
		// been rebound to another user, the tag lookups find nothing and no update is made.
		viewTemp = convertView;

		final UserEntity aData = mData.get(position);

		// 图片
		String imageUrl = mMyApplication.getAdressPrefix(Property.ADRESS_HEAD) + aData.getUserId().toString() + "/" + aData.getUserhead();
		// The avatar tag is the bare user ID, so it never equals the button tag "b|" plus ID in
		// the same row.
		holder.mImg.setTag("" + aData.getUserId());
		Drawable cachedImage = asyncImageLoader.loadDrawable(imageUrl, "" + aData.getUserId(), new AsyncImageLoader.ImageCallback()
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

		// Without a cached image the row shows a placeholder until the callback fires: the boy
		// drawable for sex "M", the girl drawable for any other value.
		if (cachedImage == null)
		{
			if (aData.getSex().equals("M"))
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
		holder.mTxt1.setText(aData.getNickname());

		// 按钮
		holder.mBtn.setTag(BTN + aData.getUserId().toString());
		// 设置响应事件
		holder.mBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The ID is recorded before the request starts, so rebinding this row while the
				// request is in flight still shows the disabled pending button.
				mRequestData.add(new Integer(aData.getUserId().intValue()));
				setButton((Button) v, "申请中", R.drawable.game_btn_4_2, false);

				String strUrl = Property.URL_DOMAIN + Property.URL_PORT + Property.URL_USER + "friend!addfri.action" + "?userId="
						+ mMap.get("key_user_id") + "&id=" + aData.getUserId();

				// The button tag is passed as the send value and comes back as strSend, which lets
				// the callback locate the button and recover the user ID.
				mAsyncRequestDataHttp.doWork(mMyApplication.getHttpClient(), strUrl,
						HttpHelper.GetPostParameters(null, "passwd", mMap.get("key_user_pwd")), BTN + aData.getUserId().toString(),
						new AsyncRequestDataHttp.FinishCallback()
						{
							@Override
							public void onFinish(String strRead, String strSend)
							{
								// Null when the row now shows another user; setButton then does
								// nothing.
								Button imageButton = (Button) viewTemp.findViewWithTag(strSend);
								try
								{
									// 从标签中取出用户ID
									String[] arrayTemp = TextHelper.TextSplit(strSend, "\\" + SPLIT);
									// Boxed so that the remove call below resolves to
									// remove(Object) and deletes the matching ID rather than
									// removing by index.
									Integer intTemp = new Integer(arrayTemp[1]);

									JSONObject jsonObject = new JSONObject(strRead);
									String msg = "";
									int result = jsonObject.getInt("result");
									// A result of 0 counts as success and leaves the ID in
									// mRequestData; any other value frees the user to be asked
									// again.
									if (result == 0)
									{
										mIsSendSuccess = true;
										msg = "成功发送加好友申请";
									}
									else
									{
										mRequestData.remove(intTemp);// 失败：可以再次申请
										setButton(imageButton, "加好友", R.drawable.game_btn_4, true);
										msg = "发送加好友申请失败";
									}

									DialogHelper.getToast(mContext, msg).show();

								} catch (Exception e)
								{
									// aData is the user this click was bound to, which is the same
									// ID carried in the tag.
									mRequestData.remove(aData.getUserId());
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
		// Runs on every bind because a recycled view still carries the previous user's label and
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
			setButton(holder.mBtn, "申请中", R.drawable.game_btn_4_2, false);
		}
		else
		{
			setButton(holder.mBtn, "加好友", R.drawable.game_btn_4, true);
		}

		return convertView;
	}

	/**
	 * Sets label, background and clickability together; clickable false is what blocks a second
	 * tap while a request is pending. A null button is skipped.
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
		TextView mTxt1;
		Button mBtn;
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
}
