/*
 * Stand-in for the analytics SDK the app reports screen visits to: an outside service that is not
 * rebuilt here. It does nothing, so the screens run without the SDK.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
