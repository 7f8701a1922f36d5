/*
 * Static device helpers. getAppVersion returns the version name, or an empty string if the lookup
 * fails. getIMEI returns the id stored by DeviceUuidFactory. isNetAvailable is true only for an
 * active network that is connected.
 */
package com.elmera.payment.android.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 设备信息：版本号、终端号、网络状态
 */
public class DeviceUtil {

	public static String getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 终端编号：系统已不向应用提供IMEI，用本机生成的设备UUID
	 */
	public static String getIMEI(Context context) {
		return new DeviceUuidFactory(context).getDeviceUuid().toString();
	}

	public static boolean isNetAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service or no active network both count as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
