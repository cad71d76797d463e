/*
 * Contract for a component that takes a map position update and exposes the current location and
 * map view.
 */
package com.dorvivia.map;

import android.location.Location;

import com.baidu.mapapi.MapView;

public interface IMapPosition {
	public void onMapPosition(MapView map, Location location);
	public Location getLocation();
	public MapView getMapView();
}
