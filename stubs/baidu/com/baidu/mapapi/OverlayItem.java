// Stands in for the Baidu map SDK (com.baidu.mapapi), which can't be had here.
package com.baidu.mapapi;

public class OverlayItem {

	private final GeoPoint point;

	/**
	 * Title and snippet are dropped here; the SDK's OverlayItem keeps them.
	 */
	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
	}

	public GeoPoint getPoint() {
		return point;
	}
}
