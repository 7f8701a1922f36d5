/*
 * Application subclass that holds the login state shared by all screens. On start it sets up
 * DBProvider and counts started activities. When that count drops to zero the app has gone to the
 * background, and lastDate records that moment. getPersonMember loads personMember, params and the
 * static token on first use from the serialized LoginInfo string in preferences. removeMemberInfo
 * clears both that string and these fields, so the next getPersonMember returns null.
 */
package com.elmera.payment.android;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.elmera.payment.android.common.db.DBProvider;
import com.elmera.payment.android.common.util.SerializableUtil;
import com.elmera.payment.android.common.util.SharedPreferencesUtil;
import com.elmera.payment.android.entity.LoginInfo;
import com.elmera.payment.android.entity.PersonMember;
import com.elmera.payment.android.entity.RiskParams;

import java.util.Calendar;
import java.util.Date;

/**
 * 全局应用：登录会员信息（来自首选项 "logininfo"）与各界面共用的状态
 */
public class AppContext extends Application {

	public static String token = "";
	public static boolean isGestureValidity = false;
	/** 应用最后一次退到后台的时间，BaseActivity.onRestart 据此判断锁屏与登录失效 */
	public static Date lastDate;
	public static String lastMobileNo = "";
	public static int timerCount = 0;

	public PersonMember personMember;
	public RiskParams params;

	/**
	 * Number of activities between onStart and onStop; zero means none of this app's activities is
	 * visible.
	 */
	private int startedCount = 0;

	@Override
	public void onCreate() {
		super.onCreate();
		DBProvider.init(this);
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			public void onActivityStarted(Activity activity) {
				startedCount++;
			}

			public void onActivityStopped(Activity activity) {
				// Pre-decrement, so only the stop that takes the count from 1 to 0 stamps the
				// time. When moving between two activities the new one starts before the old one
				// stops, so the count stays above zero.
				if (--startedCount == 0) {
					lastDate = Calendar.getInstance().getTime();
				}
			}

			public void onActivityCreated(Activity activity, Bundle bundle) {}
			public void onActivityResumed(Activity activity) {}
			public void onActivityPaused(Activity activity) {}
			public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}
			public void onActivityDestroyed(Activity activity) {}
		});
	}

	/**
	 * 当前登录会员；personMember 置空后从 "logininfo" 重新读取，未登录返回null
	 */
	public PersonMember getPersonMember() {
		if (personMember == null) {
			String str = (String) SharedPreferencesUtil.getData(this, "logininfo", "");
			// An empty string means no saved login. If the stored text yields no LoginInfo, the
			// fields stay unset and null is returned.
			LoginInfo info = str.isEmpty() ? null : (LoginInfo) SerializableUtil.str2Obj(str);
			if (info != null) {
				personMember = info.personMember;
				params = info.params;
				// A missing token is kept as an empty string, so the static field never holds null
				// after a load.
				token = info.token == null ? "" : info.token;
			}
		}
		return personMember;
	}

	/**
	 * 退出登录：清除保存的登录信息
	 */
	public void removeMemberInfo() {
		// Overwriting with an empty string makes the next getPersonMember see a logged-out user
		// instead of reloading the old member.
		SharedPreferencesUtil.saveData(this, "logininfo", "");
		personMember = null;
		params = null;
		token = "";
	}
}
