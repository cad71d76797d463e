/*
 * A dialog that shows one remote image plus a button whose click handler the caller supplies. Both
 * constructors read the page_style_1 drawable's pixel size without decoding it and hand that size
 * to an AsyncImageLoader built on the application's image cache. Views exist only after onCreate,
 * so setImg and setImgBtn1Listener work only once the dialog has been created, typically by
 * show().
 */
package com.dorvivia.main;

import android.app.Dialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.dorvivia.app.MyApplication;
import com.dorvivia.util.AsyncImageLoader;
import com.dorvivia.util.GraphicsHelper;

public class MainDialog1 extends Dialog {
	private ImageView mImageView;
	private ImageButton mImageButton1;
	private String mImgSrc;
	private int mWidth;
	private int mHeihgt;
	private AsyncImageLoader asyncImageLoader;

	public MainDialog1(Context context) {
		super(context);

		// inJustDecodeBounds fills only outWidth and outHeight, giving the placeholder's size
		// without allocating its bitmap.
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		GraphicsHelper.GetBitmap(context.getResources(), R.drawable.page_style_1,opts);
		mWidth = opts.outWidth;
		mHeihgt = opts.outHeight;
		
		// The loader draws on the application-wide cache pool, so images already fetched elsewhere
		// in the app can appear immediately.
		asyncImageLoader = new AsyncImageLoader(((MyApplication)context.getApplicationContext()).getImageCachePool());
		asyncImageLoader.setImgSize(mWidth, mHeihgt);
	}
	
	public MainDialog1(Context context, int theme) {
		super(context, theme);

		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		GraphicsHelper.GetBitmap(context.getResources(), R.drawable.page_style_1,opts);
		mWidth = opts.outWidth;
		mHeihgt = opts.outHeight;
		
		asyncImageLoader = new AsyncImageLoader(((MyApplication)context.getApplicationContext()).getImageCachePool());
		asyncImageLoader.setImgSize(mWidth, mHeihgt);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.main_dialog_1);
		iniMain();
	}
	
	private void iniMain() {
		mImageView = (ImageView)findViewById(R.id.img);
		mImageButton1 = (ImageButton)findViewById(R.id.imgbtn1);
	}
	
	public void setImgBtn1Bg() {

	}
	
	public void setImgBtn2Bg() {

	}
	
	/**
	 * Throws while mImageButton1 is still null, i.e. before onCreate.
	 */
	public void setImgBtn1Listener(View.OnClickListener l) {
		mImageButton1.setOnClickListener(l);
	}
	
	public void setImgBtn1Src() {

	}
	
	/**
	 * Shows the cached image at once if there is one, otherwise the page_style_1 placeholder; the
	 * callback later replaces the placeholder when the download arrives.
	 */
	public void setImg(String src) {
		mImgSrc = src;
		Drawable cachedImage = asyncImageLoader.loadDrawable(mImgSrc, new AsyncImageLoader.ImageCallback() {
			
			@Override
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                // Exceptions while converting the downloaded drawable are swallowed, so the
                // placeholder stays in view.
                try {
                	mImageView.setImageBitmap(
							GraphicsHelper.GetBitmap(
									GraphicsHelper.getBitmapDrawable(imageDrawable)
									)
							);
				} catch (Exception e) {
				}
			}

			@Override
			public void imageLoaded(Drawable imageDrawable, String imageUrl,
					String strTag) {
				
			}
		});
		if(cachedImage == null)
			mImageView.setImageResource(R.drawable.page_style_1);
		else
			mImageView.setImageBitmap(
					GraphicsHelper.GetBitmap(
							GraphicsHelper.getBitmapDrawable(cachedImage)
							)
					);
	}
	
	public void setImgBtn2Src() {

	}
	
	public String getImgSrc() {
		return mImgSrc;
	}

	public View getImgView() {
		return mImageView;
	}
}
