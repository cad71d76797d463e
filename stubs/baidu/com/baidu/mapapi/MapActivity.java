// Stands in for the Baidu map SDK (com.baidu.mapapi), which can't be had here.
package com.baidu.mapapi;

import android.app.Activity;

public abstract class MapActivity extends Activity {

	protected abstract boolean isRouteDisplayed();

	/** The stand-in's maps need no set-up. */
	public void initMapActivity(BMapManager manager) {
	}
}
