/*
 * Adds pull-to-refresh to a ListView through a TextView header whose height follows the finger. A
 * pull starts only while the first row is visible and grows at half the finger's travel. On
 * release at REFRESH_HEIGHT or more it calls the listener, and the header stays open until
 * onRefreshComplete. With no listener, or while refreshing, touches go straight to ListView.
 */
package com.dorvivia.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新的列表：在顶部下拉后松开，调用OnRefreshListener.onRefresh，加载完后调用onRefreshComplete
 */
public class ChatListView extends ListView {

	public interface OnRefreshListener {
		public void onRefresh();
	}

	private static final int REFRESH_HEIGHT = 80;// 松开即刷新的下拉高度

	private OnRefreshListener mRefreshListener;
	private TextView mHeader;
	/**
	 * -1 means no pull is in progress. It is set on the first down or move seen at the top and
	 * reset on every up or cancel.
	 */
	private float mStartY = -1;
	private boolean mRefreshing = false;

	public ChatListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeader = new TextView(context);
		mHeader.setGravity(Gravity.CENTER);
		addHeaderView(mHeader, null, false);
		setHeader(0, "下拉刷新");
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		mRefreshListener = refreshListener;
	}

	public void onRefreshComplete() {
		mRefreshing = false;
		setHeader(0, "下拉刷新");
	}

	private void setHeader(int height, String text) {
		mHeader.setHeight(height); // new LayoutParams would lose the header's view type: it would be recycled as a row
		mHeader.setText(text);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mRefreshListener != null && !mRefreshing) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				if (mStartY < 0 && getFirstVisiblePosition() == 0) {
					mStartY = ev.getY();
				}
				// Half the finger's travel: a 200-pixel drag gives a 100-pixel header, past the 80
				// that arms the refresh.
				int pull = (int) (ev.getY() - mStartY) / 2;
				if (mStartY >= 0 && pull > 0) {
					setHeader(pull, pull >= REFRESH_HEIGHT ? "松开刷新" : "下拉刷新");
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mStartY >= 0 && (int) (ev.getY() - mStartY) / 2 >= REFRESH_HEIGHT) {
					// While this is true, touches are ignored here and the header stays at
					// REFRESH_HEIGHT until onRefreshComplete.
					mRefreshing = true;
					setHeader(REFRESH_HEIGHT, "正在加载...");
					mRefreshListener.onRefresh();
				} else {
					setHeader(0, "下拉刷新");
				}
				mStartY = -1;
				break;
			}
		}
		return super.onTouchEvent(ev);
	}
}
