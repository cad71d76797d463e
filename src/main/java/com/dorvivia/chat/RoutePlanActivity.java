/*
 * Shows a map centred on the location shared in the chat, with a labelled marker for it. When that
 * location is the other user's, a second marker shows this device's own position, and the address
 * text comes from the application object. The map manager is created once, kept in the application
 * and started on each visit.
 */
package com.dorvivia.chat;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapView;
import com.dorvivia.app.MyApplication;
import com.dorvivia.main.R;

/**
 * 位置消息的地图：对方发来的位置(sideId发送)和自己的位置，以及对方位置的地址
 */
public class RoutePlanActivity extends MapActivity {
	private MyApplication mMyApplication;
	private MapView mMapView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.route_plan);
		mMyApplication = (MyApplication) getApplicationContext();
		// Created and initialised only on first use; later visits reuse the application's
		// instance.
		if (mMyApplication.mBMapMan == null) {
			mMyApplication.mBMapMan = new BMapManager(getApplication());
			mMyApplication.mBMapMan.init(mMyApplication.mStrKey, new MyApplication.MyGeneralListener());
		}
		mMyApplication.mBMapMan.start();
		super.initMapActivity(mMyApplication.mBMapMan);
		mMapView = (MapView) findViewById(R.id.bmapView);
		mMapView.setBuiltInZoomControls(true);
		mMapView.getController().setZoom(15);

		// GeoPoint takes integer microdegrees, so a latitude of 39.9 becomes 39900000.
		GeoPoint side = new GeoPoint((int) (mMyApplication.getLatitude2() * 1E6),
				(int) (mMyApplication.getLongitude2() * 1E6));
		mMapView.getController().setCenter(side);
		// The extra defaults to 0, so a missing sideId counts as mine only when the user id is 0.
		boolean isMine = getIntent().getIntExtra("sideId", 0) == mMyApplication.getUserModel().getUserId();
		addMarker(side, isMine ? "我" : ChatActivity.target.getNickname());
		if (!isMine) {
			addMarker(new GeoPoint((int) (mMyApplication.getLatitude() * 1E6),
					(int) (mMyApplication.getLongitude() * 1E6)), "我");
		}
		((TextView) findViewById(R.id.tv_address)).setText(mMyApplication.getAddrName());
		findViewById(R.id.btn_map_return).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void addMarker(GeoPoint point, String name) {
		TextView marker = new TextView(this);
		marker.setBackgroundResource(R.drawable.map_head_bg_b);
		marker.setText(name);
		mMapView.addView(marker, new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, point, MapView.LayoutParams.BOTTOM_CENTER));
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
}
