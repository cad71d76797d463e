/*
 * Thin static wrappers over Android system services: network state from ConnectivityManager,
 * installed packages and launcher activities from PackageManager, the line number from
 * TelephonyManager, and starting another app's activity in a new task.
 */
package com.dorvivia.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

public class SystemServiceHelper {

	/**
	 * @return 是否有可用的网络连接
	 */
	public static boolean checkNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives null and counts as false, as does a network that exists but is
		// not connected.
		return info != null && info.isConnected();
	}

	/**
	 * @param getSysPackages 是否包括系统程序
	 * @return 已安装程序的包信息
	 */
	public static List<PackageInfo> getInstalledApps(Context context, boolean getSysPackages) {
		List<PackageInfo> apps = new ArrayList<PackageInfo>();
		for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
			// FLAG_SYSTEM marks apps from the system image. With getSysPackages false those are
			// dropped, and the rest are kept in PackageManager's order.
			if (getSysPackages || (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				apps.add(info);
			}
		}
		return apps;
	}

	/**
	 * @return 本机号码
	 */
	public static String getTelephonyNumber(Context context) {
		return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
	}

	/**
	 * @return 程序的启动Activity类名，找不到时返回null
	 */
	public static String getClassName(Context context, String packageName) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setPackage(packageName);
		List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);
		// When a package has several launcher activities, the first one resolved is returned.
		return list.isEmpty() ? null : list.get(0).activityInfo.name;
	}

	/**
	 * 启动程序的Activity，并传入extras
	 */
	public static void launchApp(Context context, String packageName, String className, Bundle extras) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setClassName(packageName, className);
		intent.putExtras(extras);
		// Required to start an activity from a Context that is not an Activity, such as the
		// application or a service.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
