/*
 * Watches a content URI and, on each change, reads the newest SMS inbox body and puts its first
 * standalone 4-to-6-digit number into the given EditText.
 */
package com.elmera.payment.android.common.util;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 监听短信库，收到短信后把其中的验证码填入输入框
 */
public class SmsContent extends ContentObserver {

	// 独立的4~6位数字
	private static final Pattern CODE = Pattern.compile("(?<!\\d)\\d{4,6}(?!\\d)");

	private Activity activity;
	private EditText editText;

	public SmsContent(Activity activity, Handler handler, EditText editText) {
		// The handler picks the thread onChange runs on, and onChange calls setText, so the
		// handler needs the main looper.
		super(handler);
		this.activity = activity;
		this.editText = editText;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		// 收件箱最新一条短信
		Cursor cursor = activity.getContentResolver().query(Uri.parse("content://sms/inbox"),
				new String[] { "body" }, null, null, "date desc");
		if (cursor == null)
			return;
		if (cursor.moveToFirst()) {
			// The lookarounds reject digits that belong to a longer number: "code 123456." yields
			// 123456, while "12345678" yields nothing.
			Matcher m = CODE.matcher(cursor.getString(0));
			if (m.find())
				editText.setText(m.group());
		}
		cursor.close();
	}
}
