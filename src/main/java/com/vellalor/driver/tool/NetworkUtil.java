/*
 * Answers whether the phone has a connected network, whether that network is Wi‑Fi, and whether
 * GPS is on. It also reads the network type, the SIM operator name and the SIM serial, each as a
 * static call on a Context. The network checks share activeNetwork, and the SIM reads go through
 * telephony. No active network, a missing connectivity service or a refused permission gives
 * false, "无" or "" rather than an exception.
 */
package com.vellalor.driver.tool;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 网络、GPS与SIM卡状态
 */
public class NetworkUtil {

	/**
	 * Null when the system gives no ConnectivityManager or no network is active; every caller
	 * counts null as not connected.
	 */
	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return manager == null ? null : manager.getActiveNetworkInfo();
	}

	public static boolean isNetAvailable(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	/**
	 * Gives the same answer as isNetAvailable.
	 */
	public static boolean isNetworkConnected(Context context) {
		return isNetAvailable(context);
	}

	public static boolean isWifi(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static boolean isGPSEnabled(Context context) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/**
	 * 网络类型：WIFI、移动网络的子类型名，无网络时"无"
	 */
	public static String getCurrentNetworkType(Context context) {
		NetworkInfo info = activeNetwork(context);
		if (info == null || !info.isConnected()) {
			return "无";
		}
		// A mobile network reports its subtype name as the system gives it, such as "LTE".
		return info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : info.getSubtypeName();
	}

	private static TelephonyManager telephony(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * 运营商名称
	 */
	public static String getProvider(Context context) {
		TelephonyManager manager = telephony(context);
		return manager == null ? "" : manager.getSimOperatorName();
	}

	/**
	 * 本机SIM卡序列号，没有时为""
	 */
	public static String getTheAssignSim(Context context) {
		try {
			// The read needs the phone-state permission; without it a SecurityException is thrown,
			// and the empty string is returned instead.
			String serial = telephony(context).getSimSerialNumber();
			return serial == null ? "" : serial;
		} catch (SecurityException e) {
			return "";
		}
	}
}
