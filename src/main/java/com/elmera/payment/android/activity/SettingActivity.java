/*
 * Runs the settings screen: it shows the customer service phone number, opens the feedback, help
 * and about screens, opens the app market page, places a call, and checks for a new app version.
 * The version check is one request, mobileVersion(taskid), sent with two ids. Id 0 runs when the
 * screen opens and only updates the newversion label. Id 1 runs when the version row is tapped and
 * answers with a dialog. MyResultCallback branches on that id.
 */
package com.elmera.payment.android.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmera.payment.android.R;
import com.elmera.payment.android.common.net.AsyncTaskCallback;
import com.elmera.payment.android.common.net.MobileService;
import com.elmera.payment.android.common.net.MutiTask;
import com.elmera.payment.android.common.util.DeviceUtil;
import com.elmera.payment.android.common.util.ViewUtil;
import com.elmera.payment.android.update.UpdateService;
import com.elmera.payment.android.widget.ChooseDialogFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置中心
 * 
 */

@EActivity(R.layout.activity_setting)
public class SettingActivity extends BaseActivity {
	@ViewById
	TextView tvTitle;

	@ViewById
	RelativeLayout version, response, help, appraise, about, call;
	@ViewById
	ImageView ivBack;
	@ViewById
	TextView tvServiceMobile;
	@ViewById
	TextView newversion;
	String mobileVersion;

	@AfterViews
	void initView() {
		tvTitle.setText("设置中心");
		ivBack.setVisibility(View.VISIBLE);

		String serviceMobile = "";
		// params may not be loaded yet; call() falls back to the same number in that case.
		if (appContext.params != null) {
			serviceMobile = String.format(getString(R.string.custom_phone),
					appContext.params.getCustomerServiceTelephone());
		} else {
			serviceMobile = String.format(getString(R.string.custom_phone),
					"00000000000");
		}
		tvServiceMobile.setText(serviceMobile);
		mobileVersion = DeviceUtil.getAppVersion(this);
		// Silent check on open: its result only sets the newversion label, with no dialog.
		mobileVersion(0);
	}

	@Click
	void ivBack() {
		finish();
	}

	@Click
	void version() {
		// Same request as on open, but id 1 makes the callback answer with an update dialog or an
		// up-to-date notice.
		mobileVersion(1);
	}

	@Click
	void response() {
		startActivity(new Intent(this, FeedbackActivity.class));
	}

	@Click
	void help() {
		startActivity(new Intent(this, HelpActivity.class));
	}

	@Click
	void appraise() {
		try {
			Uri uri = Uri.parse("market://details?id=" + getPackageName());
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
			startActivity(intent); 
		} catch (Throwable e) {// 设备没有应用市场
			e.printStackTrace();
			ViewUtil.showLongToast(this, "亲，你的手机中没有安装应用市场，无法评分");
		}
	}

	@Click
	void about() {
		startActivity(new Intent(this, AboutActivity.class));
	}

	@Click
	void call() {
		// 参数未加载时使用默认客服电话
		String telephone = appContext.params != null ? appContext.params
				.getCustomerServiceTelephone() : "00000000000";
		// ACTION_CALL starts the call without showing the dialer. Hyphens are removed first, so
		// 400-123-4567 becomes tel:4001234567.
		Intent intent = new Intent(
				Intent.ACTION_CALL,
				Uri.parse("tel:"
						+ telephone
								.replace("-", "")));
		startActivity(intent);
	}

	// 判断APP是否为最新版本
	void mobileVersion(int taskid) {
		String serviceName = "mobileVersionService";
		String mobileVersion = DeviceUtil.getAppVersion(this);
		// The version is read again here rather than taken from the field, so each request sends
		// the installed version.
		JSONObject json = MobileService.mobileVersion(mobileVersion);
		AsyncTaskCallback callback = new MyResultCallback();
		MutiTask task = new MutiTask(this, callback);
		task.execute(taskid, serviceName, json, null, null);
	}

	private class MyResultCallback implements AsyncTaskCallback {
		@Override
		public void resultOperate(int taskId, String responseContent,
				Object extras) {
			// With no response both ids return silently, with no toast or dialog.
			if (responseContent == null) {// 通信失败
				return;
			}
			try {
				JSONObject jsonObject = new JSONObject(responseContent);
				// Compares the text form of result, so a boolean true and the string "true" both
				// count as success.
				if (jsonObject.getString("result").equals("true")) {
					JSONObject returnObj = jsonObject
							.getJSONObject("returnObj");
					// All four fields are read before the switch, so a missing key throws even for
					// the silent id 0 check and only the stack trace is printed.
					final boolean needUpdate = returnObj
							.getBoolean("needUpdate");
					final String serverVersion = returnObj
							.getString("serverVersion");
					final String clientVersion = returnObj
							.getString("clientVersion");
					final String updateUrl = returnObj.getString("updateUrl");

					switch (taskId) {
					case 0:
						if (needUpdate) {
							newversion.setText("New");
						} else {
							newversion.setText(DeviceUtil
									.getAppVersion(SettingActivity.this));
						}
						break;
					case 1:
						if (needUpdate) {
							// Shows the server and client versions from the response, not the
							// locally read version.
							showChoosetDialog(
									"版本更新",
									"发现新版本" + serverVersion + "，当前版本为"
											+ clientVersion,
									"",
									"",
									new ChooseDialogFragment.DialogClickListener() {

										@Override
										public void doPositiveClick(
												ChooseDialogFragment dialog) {
											// The download is handed to UpdateService with the app
											// name and the server's updateUrl; the dialog closes
											// at once.
											Intent intent = new Intent(
													SettingActivity.this,
													UpdateService.class);
											intent.putExtra("titleId",
													R.string.app_name);
											intent.putExtra("updateUrl",
													updateUrl);
											startService(intent);
											dialog.dismiss();
										}

										@Override
										public void doNegativeClick(
												ChooseDialogFragment dialog) {
											dialog.dismiss();
										}
									});
						} else {
							showResultDialog("", "当前已是最新版本", "", null);
						}
						break;
					default:
						break;
					}
				} else {
					showResultDialog("", jsonObject.getString("errorInfo"), "",
							null);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

}
