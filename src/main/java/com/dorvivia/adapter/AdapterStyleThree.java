/*
 * Feeds advertisement images to a Gallery, each position being a bare ImageView that fills the
 * gallery cell. An image is shown from the loader at once when it has one; otherwise a fixed title
 * drawable is shown, and a later callback swaps in the image only if the view's tag still names
 * the same advertisement.
 */
package com.dorvivia.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.dorvivia.app.MyApplication;
import com.dorvivia.main.R;
import com.dorvivia.model.AdvertisementEntity;
import com.dorvivia.util.AsyncImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * @category 广告  数据适配器
 *
 */
public class AdapterStyleThree extends BaseAdapter
{

	/**
	 * The live list returned by getDataSet; callers fill it and notify the adapter.
	 */
	private List<AdvertisementEntity> mData = new ArrayList<AdvertisementEntity>(); 
	private Context mContext;

    /**
     * Prefix for the view tag, which is this prefix plus the advertisement id.
     */
    private static final String IMG = "i|";	
	private static final String SPLIT = "|";
		
	private AsyncImageLoader asyncImageLoader;
	private MyApplication mMyApplication;
	
	public AdapterStyleThree(Context context){
		mContext = context;
		mMyApplication = (MyApplication) context.getApplicationContext();
		
		asyncImageLoader = new AsyncImageLoader(((MyApplication) mContext.getApplicationContext()).getImageCachePool());
	}
	
	public int getCount()
	{
		return mData.size();
	}
	
	public Object getItem(int position)
	{
		return position;
	}
	
	public long getItemId(int position)
	{
		return position;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		if(convertView == null){
			// Recycled views are always ImageViews, because this is the only kind of view this
			// adapter creates.
			convertView = new ImageView(mContext);
		}
		
		final View viewTemp = convertView;
		AdvertisementEntity aData = mData.get(position);
		String imageUrl = aData.getImgUrl();
		// The tag is set before loading, so a recycled view already carries its new
		// advertisement's tag when an older callback fires.
		viewTemp.setTag(IMG + aData.getId());
		
		Drawable cachedImage = asyncImageLoader.loadDrawable(imageUrl, IMG + aData.getId(), new AsyncImageLoader.ImageCallback(){

			@Override
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {}

			public void imageLoaded(Drawable imageDrawable, String imageUrl, String strTag) {
				try{
					// The callback drops any image whose tag no longer matches this view's current
					// tag.
					String tag = (String)viewTemp.getTag();
					if(tag.equals(strTag)){
						((ImageView)viewTemp).setImageDrawable(imageDrawable);
					}
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}
			
		});
		
		if(cachedImage == null){
			((ImageView) viewTemp).setImageResource(R.drawable.game_main_title);
		}else{
			((ImageView) viewTemp).setImageDrawable(cachedImage);
		}
		
		((ImageView)viewTemp).setAdjustViewBounds(true);
		((ImageView)viewTemp).setScaleType(ImageView.ScaleType.FIT_XY);
		((ImageView)viewTemp).setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		
		return convertView;
	}

	/**
	 * @return the mData
	 */
	public List<AdvertisementEntity> getDataSet() {
		return mData;
	}
}
