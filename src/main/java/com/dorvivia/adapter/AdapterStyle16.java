/*
 * Feeds a list view with one row per user, showing an avatar and a nickname. getView reuses rows
 * through a ViewHolder kept in each row's tag, builds the avatar URL from the user id and head
 * file, and asks AsyncImageLoader for it. A cached image is shown at once; otherwise a default
 * avatar chosen by sex is shown until the loader's callback finds the ImageView by its user-id tag
 * and replaces it. Callers fill the list from getDataSet, and they hold the loading flag and
 * first/last item positions here.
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
import android.widget.TextView;

import com.dorvivia.app.MyApplication;
import com.dorvivia.main.R;
import com.dorvivia.model.UserEntity;
import com.dorvivia.util.AsyncImageLoader;
import com.dorvivia.util.GraphicsHelper;
import com.dorvivia.util.Property;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class AdapterStyle16 extends BaseAdapter {
	
	private List<UserEntity> mData = new ArrayList<UserEntity>();
	private Context mContext = null;
	private LayoutInflater mInflater;
	
	private boolean mIsLoading = false;
	private int mFirstItem, mLastItem;
	private MyApplication mMyApplication;
	
	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	
	private int mWidth;
	private int mHeihgt;
	
	private AsyncImageLoader asyncImageLoader;	
	
	public AdapterStyle16(Context c) {
		mContext = c;						
		mInflater = LayoutInflater.from(mContext);
		mMyApplication= (MyApplication) mContext.getApplicationContext();
		
		// Only read the default avatar's size to scale loaded images to it
		BitmapFactory.Options opts=new BitmapFactory.Options();
        opts.inJustDecodeBounds=true;
        GraphicsHelper.GetBitmap(c.getResources(), R.drawable.gulu_boy, opts);
        mWidth = opts.outWidth;
        mHeihgt = opts.outHeight;
                			          
        // The loader draws from the application-wide cache pool and scales images to the default
        // avatar's bounds measured above.
        asyncImageLoader= new AsyncImageLoader(((MyApplication)mContext.getApplicationContext()).getImageCachePool());
        asyncImageLoader.setImgSize(mWidth, mHeihgt);
	}

	public int getCount() {
		return mData.size();
	}

	/**
	 * Returns the position, not the UserEntity, so callers must read the entity through
	 * getDataSet().get(position).
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}
	
	public View getView(final int position, View convertView, ViewGroup parent) {		
		ViewHolder holder;
			
			if (convertView == null ) {	
				convertView = mInflater.inflate(R.layout.adapterstyle16, null);
				
				holder = new ViewHolder();

				holder.mImg = (ImageView) convertView.findViewById(R.id.img);
				holder.mTxt1 = (TextView) convertView.findViewById(R.id.txt1);				
				
				holder.mTxt1.setTypeface(mMyApplication.getTypeface());
					
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();				
			}
			
			// Held as final so the callback can search this row after getView has returned,
			// possibly after the row was recycled.
			final View viewTemp = convertView;
			UserEntity aData = mData.get(position);
			
			String imageUrl = mMyApplication.getAdressPrefix(Property.ADRESS_HEAD)
					+ aData.getUserId().toString() + "/" + aData.getUserhead();
			
			Drawable cachedImage =null;
						
				// Set before loadDrawable so the callback can match the ImageView by tag; a
				// recycled row gets another user's id, so findViewWithTag returns null and a late
				// image is dropped instead of landing on the wrong user.
				holder.mImg.setTag(""+aData.getUserId());
				cachedImage = asyncImageLoader.loadDrawable(imageUrl, ""+aData.getUserId(), 
					new AsyncImageLoader.ImageCallback() {						
						public void imageLoaded(Drawable imageDrawable, String imageUrl) {
						}

						public void imageLoaded(Drawable imageDrawable, String imageUrl,String strTag) {
							try {
								ImageView imageViewByTag = (ImageView) viewTemp.findViewWithTag(strTag);								
								if(imageViewByTag != null) {
									imageViewByTag.setImageBitmap(GraphicsHelper.GetBitmap(GraphicsHelper.getBitmapDrawable(imageDrawable)));									
								}
								
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
				});
				
				// Null means the image is not cached yet; "M" gets the boy avatar, while any other
				// value, including null, gets the girl avatar.
				if (cachedImage == null)
				{
					String sex = aData.getSex();
					if (null == sex) {
						System.out.println("id="+ aData.getUserId().toString() + ", sex=null");												
					} else {
						System.out.println("id="+ aData.getUserId().toString() + ", sex=" + sex);
					}
					if ("M".equals(sex)) {						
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

				holder.mTxt1.setText(aData.getNickname());		
			
		return convertView;
	}
	
	
	/**
	 * Hands out the live backing list, so callers' changes alter what getCount and getView see.
	 */
	public List<UserEntity> getDataSet(){
		return mData;
	}

	
	/**
	 * This class stores mFirstItem, mLastItem and mIsLoading for callers but never reads them
	 * itself.
	 */
	public int getLastItem() {
		return mLastItem;
	}

	
	public void setLastItem(int lastItem) {
		this.mLastItem = lastItem;
	}

	
	public int getFirstItem() {
		return mFirstItem;
	}

	
	public void setFirstItem(int firstItem) {
		this.mFirstItem = firstItem;
	}

	
	public boolean isLoading() {
		return mIsLoading;
	}

	public void setLoading(boolean loading) {
		this.mIsLoading = loading;
	}
	
	/**
	 * Cached in each row's tag so reused rows skip the findViewById lookups.
	 */
	class ViewHolder
	{
		 ImageView mImg;
		 TextView mTxt1;
	}
	

}
