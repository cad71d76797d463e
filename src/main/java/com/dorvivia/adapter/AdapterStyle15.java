/*
 * Shows rows of photo images, each built from a Photo's user ID and getSrcth value and loaded
 * asynchronously at a fixed size. getView reuses row holders, asks the shared image cache for the
 * picture and either shows the cached copy at once or leaves the view empty until the loader's
 * callback finds the image view again by its tag. The caller fills the list through getDataSet.
 */
package com.dorvivia.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dorvivia.app.MyApplication;
import com.dorvivia.main.R;
import com.dorvivia.model.Photo;
import com.dorvivia.util.AsyncImageLoader;
import com.dorvivia.util.GraphicsHelper;
import com.dorvivia.util.Property;

import java.util.ArrayList;
import java.util.List;

public class AdapterStyle15 extends BaseAdapter
{
	private LayoutInflater mInflater;
	private List<Photo> mData = new ArrayList<Photo>();

	private AsyncImageLoader asyncImageLoader;
	private MyApplication mMyApplication;

	private static final String IMG = "i|";// 前缀
	private static final String SPLIT = "|";
	private int mWidth, mHeihgt;

	public AdapterStyle15(Context context)
	{
		mInflater = LayoutInflater.from(context);
		mMyApplication = (MyApplication) context.getApplicationContext();

		// 获取图片大小，方便分配相应图片大小内存
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;// 我们的目的在于获得图片的大小，故将值设为true
		GraphicsHelper.GetBitmap(context.getResources(), R.drawable.game_bg_20_2, opts);
		// The target size is 2 pixels smaller than the game_bg_20_2 drawable in each direction; a
		// 100 by 80 drawable gives 98 by 78.
		mWidth = opts.outWidth - 2;
		mHeihgt = opts.outHeight - 2;

		asyncImageLoader = new AsyncImageLoader(((MyApplication) context.getApplicationContext()).getImageCachePool());
		asyncImageLoader.setImgSize(mWidth, mHeihgt);
	}

	@Override
	public int getCount()
	{
		return mData.size();
	}

	@Override
	public Object getItem(int position)
	{
		// Returns the position, not the Photo.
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
			convertView = mInflater.inflate(R.layout.adapterstyle15, null);

			holder = new ViewHolder();
			holder.mImg = (ImageView) convertView.findViewById(R.id.img);

			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		viewTemp = convertView;

		final Photo aData = mData.get(position);

		// 图片加载
		String imageUrl = mMyApplication.getAdressPrefix(Property.ADRESS_PIC) + aData.getUserId() + "/" + aData.getSrcth();
		// The tag is the prefix plus the photo ID, e.g. "i|7"; the callback looks this tag up
		// within the row, so an image arriving after the row was reused for another photo finds no
		// view and is dropped.
		holder.mImg.setTag(IMG + aData.getPhotoId());

		// 装载图片
		Drawable cachedImage = asyncImageLoader.loadDrawable(imageUrl, IMG + aData.getPhotoId(), new AsyncImageLoader.ImageCallback()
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

		// A cache hit is drawn at once; on a miss the callback fills the view later.
		if (cachedImage != null)
		{
			holder.mImg.setImageBitmap(GraphicsHelper.GetBitmap(GraphicsHelper.getBitmapDrawable(cachedImage)));
		}
		else
		{
			holder.mImg.setImageDrawable(null);// 复用的行不再显示上一张照片
		}

		return convertView;
	}

	class ViewHolder
	{
		ImageView mImg;
	}

	/**
	 * Returns the live list, so callers that change it must call notifyDataSetChanged themselves.
	 */
	public List<Photo> getDataSet()
	{
		return mData;
	}
}
