// Stands in for the Baidu map SDK (com.baidu.mapapi), which can't be had here.
package com.baidu.mapapi;

import android.graphics.Point;

/**
 * Web Mercator: at zoom level z the world is 256 * 2^z pixels wide, with the controller's centre in
 * the middle of the view.
 */
public class Projection {

	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	private double worldSize() {
		return 256 * Math.pow(2, mapView.getController().zoom);
	}

	private double x(GeoPoint p) {
		return (p.getLongitudeE6() / 1E6 + 180) / 360 * worldSize();
	}

	private double y(GeoPoint p) {
		double sin = Math.sin(Math.toRadians(p.getLatitudeE6() / 1E6));
		return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize();
	}

	public Point toPixels(GeoPoint in, Point out) {
		if (out == null) {
			out = new Point();
		}
		GeoPoint center = mapView.getController().center;
		out.x = (int) Math.round(x(in) - x(center) + mapView.getWidth() / 2);
		out.y = (int) Math.round(y(in) - y(center) + mapView.getHeight() / 2);
		return out;
	}

	public float metersToEquatorPixels(float meters) {
		return (float) (meters * worldSize() / 40075016.686);
	}
}
