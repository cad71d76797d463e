// Stands in for the Baidu map SDK (com.baidu.mapapi), which can't be had here.
package com.baidu.mapapi;

import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;

public class MKSearch {

	/** The geocoder this search asks, one for its lifetime (a test sets its answers through ShadowGeocoder). */
	private Geocoder geocoder;

	private MKSearchListener listener;

	public void init(BMapManager manager, MKSearchListener listener) {
		this.geocoder = new Geocoder(manager.context);
		this.listener = listener;
	}

	/**
	 * Looks the point up with android.location.Geocoder on a worker thread. Its address, or null
	 * with error 1 when there is none, goes to onGetAddrResult on the main thread.
	 */
	public void reverseGeocode(final GeoPoint pt) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				MKAddrInfo info = null;
				try {
					List<Address> found = geocoder.getFromLocation(pt.getLatitudeE6() / 1E6,
							pt.getLongitudeE6() / 1E6, 1);
					if (found != null && !found.isEmpty()) {
						Address address = found.get(0);
						StringBuilder sb = new StringBuilder();
						for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
							sb.append(address.getAddressLine(i));
						}
						info = new MKAddrInfo();
						info.geoPt = pt;
						info.strAddr = sb.toString();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				final MKAddrInfo res = info;
				main.post(new Runnable() {
					@Override
					public void run() {
						listener.onGetAddrResult(res, res == null ? 1 : 0);
					}
				});
			}
		}.start();
	}
}
