/*
 * Drives the crop frame on a CropImageView and works on bitmaps. crop places a square frame, and
 * cropAndSave cuts the bitmap to that frame and removes it. rotate returns a new bitmap, and
 * saveToLocal returns the path of a JPEG written under external storage.
 */
package com.dorvivia.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 图片编辑：裁剪、旋转、保存到本地
 */
public class EditImage {
	private CropImageView mCropView;
	/** 为true时裁剪框不能再拖动 */
	public boolean mSaving = false;

	public EditImage(Context context, CropImageView cropView, Bitmap bitmap) {
		mCropView = cropView;
	}

	/** 在图片中间显示裁剪框 */
	public void crop(Bitmap bm) {
		if (bm == null) {
			return;
		}
		float w = bm.getWidth(), h = bm.getHeight();
		// The square's side is four fifths of the shorter side, centred: a 1000 by 600 bitmap gets
		// a 480 square from (260, 60) to (740, 540).
		float size = Math.min(w, h) * 4 / 5;
		mCropView.showHighlight(new RectF((w - size) / 2, (h - size) / 2, (w + size) / 2, (h + size) / 2));
	}

	/** 按裁剪框裁出图片 */
	public Bitmap cropAndSave(Bitmap bm) {
		if (mCropView.mHighlightViews.isEmpty()) {
			return bm;
		}
		RectF r = mCropView.mHighlightViews.get(0);
		// Edges are truncated and clamped so the cut stays inside the bitmap: a frame from -3 to
		// 500 on a 400-wide bitmap starts at 0 and is 400 wide.
		int left = Math.max(0, (int) r.left), top = Math.max(0, (int) r.top);
		Bitmap cropped = Bitmap.createBitmap(bm, left, top, Math.min(bm.getWidth() - left, (int) r.width()),
				Math.min(bm.getHeight() - top, (int) r.height()));
		cropCancel();
		return cropped;
	}

	/** 去掉裁剪框 */
	public void cropCancel() {
		mCropView.mHighlightViews.clear();
		mCropView.setState(CropImageView.STATE_NONE);
		mCropView.invalidate();
	}

	public Bitmap rotate(Bitmap bm, float degrees) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
	}

	/** 保存为jpg，返回文件路径 */
	public String saveToLocal(Bitmap bm) {
		File dir = new File(Environment.getExternalStorageDirectory() + "/GuruImage/");
		dir.mkdirs();
		String path = dir + "/" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg";
		try {
			FileOutputStream out = new FileOutputStream(path);
			bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			// Null instead of a path signals that opening or writing the file failed.
			return null;
		}
		return path;
	}
}
