/*
 * Runs a swipeable guide. Flings turn the flipper's pages within bounds, the row of points marks
 * the page shown, and the start button opens MainActivity2 and closes the guide.
 */
package com.dorvivia.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

/**
 * 新版本第一次启动时的引导页：左右滑动翻页，最后一页进入主页
 */
public class GuidePageActivity extends Activity implements OnViewChangeListener {
	private ViewFlipper mPages;
	private LinearLayout mPoints;
	private GestureDetector mGestureDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.guide_page);
		mPages = (ViewFlipper) findViewById(R.id.guide_pages);
		mPoints = (LinearLayout) findViewById(R.id.guide_points);
		mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// A leftward fling, with negative x velocity, goes forward and a rightward one
				// goes back. On the first or last page the fling does nothing, so with three pages
				// a left fling on page 2 stays there.
				if (velocityX < 0 && mPages.getDisplayedChild() < mPages.getChildCount() - 1) {
					mPages.showNext();
				} else if (velocityX > 0 && mPages.getDisplayedChild() > 0) {
					mPages.showPrevious();
				}
				OnViewChange(mPages.getDisplayedChild());
				return true;
			}
		});
		findViewById(R.id.guide_start).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(GuidePageActivity.this, MainActivity2.class));
				finish();
			}
		});
		// Marks the first point before any swipe, since the flipper starts on its first child.
		OnViewChange(0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);
	}

	/** 翻到第view页时，标出对应的圆点 */
	@Override
	public void OnViewChange(int view) {
		for (int i = 0; i < mPoints.getChildCount(); i++) {
			mPoints.getChildAt(i).setSelected(i == view);
		}
	}
}
