// Stands in for the Baidu map SDK (com.baidu.mapapi), which can't be had here.
package com.baidu.mapapi;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the fixes of android.location's GPS and network providers, on the main thread, to every listener
 * while the manager is started.
 */
public class MKLocationManager implements android.location.LocationListener {

	private final LocationManager manager;

	private final List<LocationListener> listeners = new ArrayList<LocationListener>();

	private int minSeconds;

	private boolean started;

	MKLocationManager(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/** Fixes come at most every minSeconds. */
	public void setNotifyInternal(int maxSeconds, int minSeconds) {
		this.minSeconds = minSeconds;
	}

	public void requestLocationUpdates(LocationListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeUpdates(LocationListener listener) {
		listeners.remove(listener);
	}

	void start() {
		if (!started) {
			started = true;
			for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
				if (manager.isProviderEnabled(provider)) {
					manager.requestLocationUpdates(provider, minSeconds * 1000L, 0, this, Looper.getMainLooper());
				}
			}
		}
	}

	void stop() {
		started = false;
		manager.removeUpdates(this);
	}

	@Override
	public void onLocationChanged(Location location) {
		for (LocationListener listener : new ArrayList<LocationListener>(listeners)) {
			listener.onLocationChanged(location);
		}
	}
}
