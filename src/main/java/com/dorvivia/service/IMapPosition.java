/*
 * Callback through which a new device Location is handed to a listener.
 */
package com.dorvivia.service;

import android.location.Location;

public interface IMapPosition {

	void onMapPosition(Location location);
}
