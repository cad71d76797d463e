/*
 * Draws a crop rectangle over a fitted bitmap and lets the user drag or resize it. The rectangle
 * is kept in bitmap pixels: onDraw maps it through the image matrix to the screen, and
 * onTouchEvent maps touches back through the inverse. This keeps it on the same part of the
 * picture at any scale. EditImage places it with showHighlight and reads or clears
 * mHighlightViews.
 */
package com.dorvivia.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * 裁剪图片的视图：图片上显示裁剪框，拖动框内移动，拖动右下角改变大小
 */
public class CropImageView extends ImageView {

	public static final int STATE_NONE = 0;// 不能改动裁剪框
	public static final int STATE_HIGHLIGHT = 1;// 可以拖动裁剪框

	/** 裁剪框，图片上的坐标 */
	public ArrayList<RectF> mHighlightViews = new ArrayList<RectF>();
	private EditImage mEditImage;
	private int mState = STATE_NONE;
	private boolean mHighlightHidden = false;
	private boolean mResize;
	private float mLastX, mLastY;
	private Paint mPaint = new Paint();

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_CENTER);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(3);
		mPaint.setColor(Color.YELLOW);
	}

	/** 显示新图片，reset为true时去掉原来的裁剪框 */
	public void setImageBitmapResetBase(Bitmap bitmap, boolean reset) {
		if (reset) {
			mHighlightViews.clear();
		}
		setImageBitmap(bitmap);
	}

	public void setEditImage(EditImage editImage) {
		mEditImage = editImage;
	}

	public void hideHighlightView() {
		mHighlightHidden = true;
		invalidate();
	}

	public void setState(int state) {
		mState = state;
	}

	/** 加上裁剪框，可以拖动 */
	void showHighlight(RectF rect) {
		mHighlightViews.clear();
		mHighlightViews.add(rect);
		mHighlightHidden = false;
		mState = STATE_HIGHLIGHT;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!mHighlightHidden) {
			for (RectF rect : mHighlightViews) {
				RectF onScreen = new RectF();
				getImageMatrix().mapRect(onScreen, rect);
				// The image matrix maps into the content area, so padding is added back to reach
				// view coordinates.
				onScreen.offset(getPaddingLeft(), getPaddingTop());
				canvas.drawRect(onScreen, mPaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches go to ImageView when not in the highlight state, when there is no frame or
		// drawable, or while EditImage is saving.
		if (mState != STATE_HIGHLIGHT || mHighlightViews.isEmpty() || getDrawable() == null
				|| (mEditImage != null && mEditImage.mSaving)) {
			return super.onTouchEvent(event);
		}
		// 屏幕坐标换算成图片坐标
		Matrix inverse = new Matrix();
		getImageMatrix().invert(inverse);
		float[] p = { event.getX() - getPaddingLeft(), event.getY() - getPaddingTop() };
		inverse.mapPoints(p);
		RectF rect = mHighlightViews.get(0);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A press counts as a resize when it is within a fifth of the frame's longer side of
			// the bottom-right corner: for a 200 by 100 frame, that means within 40 pixels on both
			// axes.
			float corner = Math.max(rect.width(), rect.height()) / 5;
			mResize = Math.abs(p[0] - rect.right) < corner && Math.abs(p[1] - rect.bottom) < corner;
			break;
		case MotionEvent.ACTION_MOVE:
			float w = getDrawable().getIntrinsicWidth(), h = getDrawable().getIntrinsicHeight();
			if (mResize) {
				// Resizing keeps the frame at least 10 pixels wide and tall and stops it at the
				// bitmap's right and bottom edges.
				rect.right = Math.max(rect.left + 10, Math.min(w, rect.right + p[0] - mLastX));
				rect.bottom = Math.max(rect.top + 10, Math.min(h, rect.bottom + p[1] - mLastY));
			} else {
				// A move is clamped so the frame stays inside the bitmap: with left at 5 and a
				// drag of -20, the offset becomes -5.
				rect.offset(Math.max(-rect.left, Math.min(w - rect.right, p[0] - mLastX)),
						Math.max(-rect.top, Math.min(h - rect.bottom, p[1] - mLastY)));
			}
			invalidate();
			break;
		}
		// Stored after every event, including the down, so the first move's delta starts at the
		// press point.
		mLastX = p[0];
		mLastY = p[1];
		return true;
	}
}
