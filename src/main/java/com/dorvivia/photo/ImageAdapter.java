/*
 * Adapts a list of image URLs to a Gallery, building one full-size ImageView per position. Each
 * view is filled from AsyncImageLoader's returned drawable or, later, from its callback. Each
 * built view also sets GalleryActivity's static photo id from ImgPicIdNums at the same index, so
 * both lists must stay parallel.
 */
package com.dorvivia.photo;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.Toast;

import com.dorvivia.app.MyApplication;
import com.dorvivia.util.AsyncImageLoader;
import com.dorvivia.util.GraphicsHelper;

import java.util.ArrayList;
import java.util.List;

public class ImageAdapter extends BaseAdapter {

	List<String> resPic = new ArrayList<String>();
	private Context mContext;
	private int mWidth;
	private int mHeihgt;
	private MyApplication mMyApplication;
	private AsyncImageLoader asyncImageLoader;

	public ImageAdapter(Context c) {
		mContext = c;
		mMyApplication = (MyApplication) mContext.getApplicationContext();
		asyncImageLoader = new AsyncImageLoader(mMyApplication.getImageCachePool());


	}

	/**
	 * Records the last position passed to getItem, getItemId or getView, which need not be the
	 * selected one.
	 */
	private int ownposition;

	public int getOwnposition() {
		return ownposition;
	}

	public void setOwnposition(int ownposition) {
		this.ownposition = ownposition;
	}

	@Override
	public int getCount() {
		return resPic.size();
	}

	@Override
	public Object getItem(int position) {
		ownposition = position;
		return position;
	}

	@Override
	public long getItemId(int position) {
		ownposition = position;
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ownposition = position;
		// A new ImageView is made on every call and convertView is not reused, so each view
		// carries its own tag and callback.
		final ImageView imageview = new ImageView(mContext);
		imageview.setBackgroundColor(Color.BLACK);
		imageview.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageview.setLayoutParams(new Gallery.LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.FILL_PARENT));

		if (null != resPic.get(position)) {

			String imageUrl = resPic.get(position) + "";
			// The tag lets the callback find this view: findViewWithTag on the view returns it
			// only while its tag still equals the loaded URL.
			imageview.setTag(imageUrl);
			Drawable cachedImage = asyncImageLoader.loadDrawable(imageUrl,
					new AsyncImageLoader.ImageCallback() {
						@Override
						public void imageLoaded(Drawable imageDrawable, String imageUrl) {
							try {
								ImageView imageViewByTag = (ImageView) imageview.findViewWithTag(imageUrl);
								if (imageViewByTag != null) {
									imageViewByTag .setImageBitmap(GraphicsHelper.GetBitmap(GraphicsHelper.getBitmapDrawable(imageDrawable)));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void imageLoaded(Drawable imageDrawable,
								String imageUrl, String strTag) {
							
						}
			});
			// With no drawable returned right away, the view starts empty and a toast asks the
			// user to wait for the callback.
			if (cachedImage == null) {
				imageview.setImageBitmap(null);
				Toast.makeText(mContext, "图片正在下载，请耐心等候...",Toast.LENGTH_SHORT).show();
			} else {
				imageview.setImageBitmap(GraphicsHelper.GetBitmap(GraphicsHelper.getBitmapDrawable(cachedImage)));
			}
		}

		// Runs for every view the Gallery builds, so the static id follows the most recently built
		// view, not the selected one.
		GalleryActivity.i_photoId = PicShowActivity.ImgPicIdNums.get(position);
		return imageview;
	}

	public List<String> getDataSet() {
		return resPic;
	}
}
