// Stands in for the Baidu map SDK (com.baidu.mapapi), which can't be had here.
package com.baidu.mapapi;

/** The address found for a point by MKSearch.reverseGeocode. */
public class MKAddrInfo {
	public GeoPoint geoPt;
	public String strAddr;
}
