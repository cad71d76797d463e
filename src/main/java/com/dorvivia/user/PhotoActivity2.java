/*
 * Crops the picture named by UserEditActivity.picLocalPath. onCreate decodes it scaled to the
 * screen, attaches an EditImage to the CropImageView and starts a crop through crop(). Rotate
 * swaps bmp for a turned copy and crops again. Saving writes the result back into picLocalPath and
 * sets bUserHeadPic, which is how UserEditActivity gets it; cancel leaves both as they were.
 */
package com.dorvivia.user;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;

import com.dorvivia.chat.CropImageView;
import com.dorvivia.chat.EditImage;
import com.dorvivia.main.R;

/**
 * 头像裁剪：裁剪UserEditActivity选来的图片(picLocalPath)，保存后由UserEditActivity上传
 */
public class PhotoActivity2 extends Activity implements View.OnClickListener {
	private CropImageView mCropView;
	private EditImage mEditImage;
	private Bitmap bmp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.photo);
		bmp = decodeFile(UserEditActivity.picLocalPath);
		// A null path, or a file that cannot be decoded, closes the screen before any view is
		// touched.
		if (bmp == null) {
			finish();
			return;
		}
		mCropView = (CropImageView) findViewById(R.id.crop_image);
		mEditImage = new EditImage(this, mCropView, bmp);
		mCropView.setEditImage(mEditImage);
		findViewById(R.id.chat_top).setVisibility(View.GONE);
		findViewById(R.id.save_step).setVisibility(View.VISIBLE);
		findViewById(R.id.zoomin).setVisibility(View.GONE);
		findViewById(R.id.zoomout).setVisibility(View.GONE);
		findViewById(R.id.rotate).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// bmp now holds the turned copy, so a later save crops the rotated picture.
				bmp = mEditImage.rotate(bmp, 90);
				crop();
			}
		});
		crop();
	}

	private void crop() {
		mCropView.setImageBitmapResetBase(bmp, true);
		mEditImage.crop(bmp);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.save_step2:
			UserEditActivity.picLocalPath = mEditImage.saveToLocal(mEditImage.cropAndSave(bmp));
			// Computed after the assignment, so it tells whether saveToLocal produced a path.
			UserEditActivity.bUserHeadPic = UserEditActivity.picLocalPath != null;
			finish();
			break;
		case R.id.cancel_step:
			mEditImage.cropCancel();
			finish();
			break;
		}
	}

	/** 按屏幕宽度缩小读入图片 */
	private Bitmap decodeFile(String path) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opt);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// The width ratio, rounded down. A 3000-pixel-wide picture on a 1080-pixel screen gives 2
		// and decodes 1500 wide; a picture narrower than the screen keeps 1.
		opt.inSampleSize = Math.max(1, opt.outWidth / dm.widthPixels);
		opt.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, opt);
	}
}
