// Stands in for the Baidu map SDK (com.baidu.mapapi), which can't be had here.
package com.baidu.mapapi;

/** Keeps the centre and zoom level of a MapView. */
public class MapController {

	private final MapView mapView;

	GeoPoint center = new GeoPoint(0, 0);

	int zoom = 12;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setZoom(int zoom) {
		this.zoom = zoom;
		mapView.requestLayout();
		mapView.invalidate();
	}

	public void setCenter(GeoPoint point) {
		center = point;
		mapView.requestLayout();
		mapView.invalidate();
	}

	/** Moves at once: the stand-in doesn't animate. */
	public void animateTo(GeoPoint point) {
		setCenter(point);
	}
}
