/*
 * Stores and reads single values in the private preference file share_data. It picks the typed
 * setter from the runtime type of the value being saved, and the typed getter from the runtime
 * type of the default passed when reading.
 */
package com.elmera.payment.android.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 首选项读写，按默认值的类型存取 String、Boolean、Integer、Long
 */
public class SharedPreferencesUtil {

	private static final String FILE_NAME = "share_data";

	public static void saveData(Context context, String key, Object data) {
		SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
		if (data instanceof Boolean) {
			editor.putBoolean(key, (Boolean) data);
		} else if (data instanceof Integer) {
			editor.putInt(key, (Integer) data);
		} else if (data instanceof Long) {
			editor.putLong(key, (Long) data);
		} else {
			// Any other type, Float and null included, is saved as its String.valueOf text, so
			// 1.5f becomes "1.5" and null becomes "null".
			editor.putString(key, String.valueOf(data));
		}
		editor.commit();
	}

	public static Object getData(Context context, String key, Object defValue) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		if (defValue instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defValue);
		} else if (defValue instanceof Integer) {
			return sp.getInt(key, (Integer) defValue);
		} else if (defValue instanceof Long) {
			return sp.getLong(key, (Long) defValue);
		}
		// A default that is not a Boolean, Integer or Long is cast to String, so it must be a
		// String or null.
		return sp.getString(key, (String) defValue);
	}
}
