/*
 * Keeps a static stack of open activities so a screen can close several at once. removeActivity
 * with a count first opens the target class from the current top activity, then finishes the top n
 * entries. That way the new screen is launched while a live context still exists.
 */
package com.elmera.payment.android;

import android.app.Activity;
import android.content.Intent;

import java.util.Stack;

/**
 * 界面栈：BaseActivity 创建时入栈、销毁时出栈
 */
public class AppManager {

	private static final Stack<Activity> activityStack = new Stack<Activity>();

	public static void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	public static void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}

	/**
	 * 关闭栈顶 n 个界面，cls 不为空时再打开它
	 */
	public static void removeActivity(int n, Class<?> cls) {
		Activity top = activityStack.isEmpty() ? null : activityStack.peek();
		if (top != null && cls != null) {
			top.startActivity(new Intent(top, cls));
		}
		// The empty check stops at the bottom, so an n larger than the stack simply closes
		// everything.
		for (int i = 0; i < n && !activityStack.isEmpty(); i++) {
			activityStack.pop().finish();
		}
	}

	public static void finishAll() {
		while (!activityStack.isEmpty()) {
			activityStack.pop().finish();
		}
	}
}
