/*
 * Reports whether external storage is currently mounted with read and write access.
 */
package com.elmera.payment.android.common.util;

import android.os.Environment;

public class SDCardUtils {

	public static boolean isSDCardEnable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
