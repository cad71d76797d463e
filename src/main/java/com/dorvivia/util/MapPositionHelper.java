package com.dorvivia.util;

import android.location.Location;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;

public class MapPositionHelper {

    /**
     * 从经纬度对象获取地图上定位点
     *
     * @param location 经纬度对象
     * @return 地图上定位点
     */
    public static GeoPoint getGeoPoint(final Location location) {
        GeoPoint point;
        if (location == null) {
            System.out.println("位置对象为空");
            point = null;
        } else {
            // Coordinates are stored as integer millionths of a degree, truncated toward zero:
            // 39.9042567 becomes 39904256. Even 180 degrees gives 180,000,000, within int range.
            point = new GeoPoint(
                    (int) (location.getLatitude() * 1E6),
                    (int) (location.getLongitude() * 1E6));
        }

        return point;
    }

    /**
     *
     * @param latitude  纬度
     * @param longitude 经度
     * @return 该经纬度对应的地图上的定位点（百度地图）
     */
    public static GeoPoint getGeoPoint(final Double latitude, final Double longitude) {

        // Both values must be non-null; unboxing a null Double throws NullPointerException.
        return new GeoPoint(
                (int) (latitude * 1E6),
                (int) (longitude * 1E6));
    }

    /**
     *
     * @param d 表示经度或纬度的字符串
     * @return 字符串表示的数值，解析失败时返回0
     */

    public static double getDouble(final String d) {
        // Null or unparseable text yields 0, so a bad string becomes the equator or prime meridian
        // rather than an error.
        double d1 = 0;
        try {
            d1 = new Double(d);

        } catch (Exception e) {
        }
        return d1;
    }

    /**
     *
     * @param latitude 纬度
     * @param longitude 经度
     * @return 从经纬度字符串获取位置对象
     */
    public static Location getLocation(final String latitude, final String longitude) {
        return getLocation(getDouble(latitude), getDouble(longitude));
    }

    /**
     *
     * @param latitude 纬度
     * @param longitude 经度
     * @return 从经纬度获取位置对象
     */
    public static Location getLocation(final double latitude, final double longitude) {
        Location temp = new Location("");
        temp.setLatitude(latitude);
        temp.setLongitude(longitude);
        return temp;
    }

    /**
     *
     * @param locationStart 起始位置经纬度对象
     * @param locationEnd 目标位置经纬度对象
     * @return 获取两个坐标是之间的间距
     */
    public static int getDistance(final Location locationStart, final Location locationEnd) {
        // A missing location gives 0, the same as two identical points. distanceTo is in meters
        // and is rounded, so 12.5 becomes 13.
        if (locationStart == null || locationEnd == null) {
            return 0;
        } else {
            return Math.round(locationStart.distanceTo(locationEnd));
        }

    }

    /**
     *
     * @param mapView 地图控件
     * @param point 目标点
     * @param isAnimateTo 是否具有动画
     */

    public static void SetCenter(final MapView mapView, final GeoPoint point, final boolean isAnimateTo) {
        // Does nothing if either the view or the point is null.
        if (mapView != null && point != null) {
            if (isAnimateTo) {
                mapView.getController().animateTo(point);
            } else {
                mapView.getController().setCenter(point);
            }

        }
    }

}
