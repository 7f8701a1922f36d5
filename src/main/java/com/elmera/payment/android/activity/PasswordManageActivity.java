/*
 * Lets the signed-in member open the password screens and turn the gesture lock on or off. Most
 * entries start another activity directly. The lock switch and the change-lock entry first ask for
 * the login password in a dialog and check it through the login service as task 0.
 * MyResultCallback then acts on modifyType once the reply is positive. The lock state is kept in
 * shared preferences under "lockPattern_" plus the member number and is read into pattern again on
 * every resume.
 */
package com.elmera.payment.android.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmera.payment.android.R;
import com.elmera.payment.android.common.net.AsyncTaskCallback;
import com.elmera.payment.android.common.net.MutiTask;
import com.elmera.payment.android.common.util.SharedPreferencesUtil;
import com.elmera.payment.android.common.util.ViewUtil;
import com.elmera.payment.android.widget.ChooseDialogFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_password_manage)
public class PasswordManageActivity extends BaseActivity {
	@ViewById
	ImageView ivBack;
	@ViewById
	TextView tvTitle;

	@ViewById
	RelativeLayout modifyloginpswd;
	@ViewById
	RelativeLayout findpaypswd;
	@ViewById
	ImageView lockswitch;
	@ViewById
	RelativeLayout modifylockpswd;
	@ViewById
	RelativeLayout modifypaypswd;
	@ViewById
	RelativeLayout passwordToken;

	/**
	 * Cached lock value from preferences: empty or "off" means no lock, and any other value means
	 * a lock is set.
	 */
	String pattern;
	/**
	 * Records which action started the password check, so the callback can choose between toggling
	 * the lock and setting it again.
	 */
	String modifyType;

	@AfterViews
	void initView() {
		tvTitle.setText("密码管理");
		ivBack.setVisibility(View.VISIBLE);

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Reading the value here rather than in initView lets the switch show a lock saved by
		// GestureSetupActivity_ once the user returns to this screen.
		pattern = (String) SharedPreferencesUtil.getData(PasswordManageActivity.this, "lockPattern_"
				+ appContext.getPersonMember().memberNo, "");
		if (!pattern.isEmpty() && !pattern.equals("off")) {
			lockswitch.setImageResource(R.drawable.switch_on);
		} else {
			lockswitch.setImageResource(R.drawable.switch_off);
		}
	}

	/**
	 * Sends the typed password with the member's mobile as task 0. The dialog calls showProgress
	 * before this, and the callback calls stopProgress.
	 */
	void personalLogin(String pwd) {

		String serviceName = "personalLoginService";
		JSONObject json = service.personalLogin(appContext.getPersonMember().mobile, pwd);
		MutiTask task = new MutiTask(this, new MyResultCallback());
		task.execute(0, serviceName, json, null, null);

	}

	@Click
	void ivBack() {
		finish();
	}

	@Click
	void modifypaypswd() {
		Intent intent = new Intent(this, PaymentPwdModifyActivity_.class);
		intent.putExtra("comeFrom", "modifypaypswd");
		startActivity(intent);
	}

	@Click
	void findpaypswd() {
		Intent intent = new Intent();
		// Members with name authentication recover the payment password through an ID-card check
		// and the others through a mobile check. Both screens receive the same comeFrom value.
		if (appContext.getPersonMember().nameAuthentication) {
			intent.setClass(this, VerifyIDCardActivity_.class);
		} else {
			intent.setClass(this, MobileVerifyActivity_.class);
		}
		intent.putExtra("comeFrom", "findpaypwd");
		startActivity(intent);
	}

	@Click
	void modifyloginpswd() {
		Intent intent = new Intent(this, LoginPwdModifyActivity_.class);
		startActivity(intent);
	}

	@Click
	void lockswitch() {
		modifyType = "lockswitch";
		checkLoginPassword();

	}

	@Click
	void modifylockpswd() {
		modifyType = "modifylockpswd";
		checkLoginPassword();
	}

	void checkLoginPassword() {

		showChoosetDialog("示例钱包账户：<b>" + appContext.getPersonMember().mobile + "</b>", "请输入登录密码：", true, "", "",
				new ChooseDialogFragment.DialogClickListener() {

					@Override
					public void doPositiveClick(ChooseDialogFragment dialog) {
						// An empty entry only shows a toast and leaves the dialog open, so the
						// user can try again.
						if (dialog.getText().length() == 0) {
							ViewUtil.showShortToast(PasswordManageActivity.this, "请输入密码");
						} else {
								showProgress();
								personalLogin(dialog.getText().toString());
								dialog.dismiss();
						}
					}

					@Override
					public void doNegativeClick(ChooseDialogFragment dialog) {
						dialog.dismiss();
					}
				});

	}

	@Click
	void passwordToken() {
		Intent intent = new Intent(this, PasswordTokenActivity_.class);
		startActivity(intent);
	}

	class MyResultCallback implements AsyncTaskCallback {

		@Override
		public void resultOperate(int taskId, String result, Object extras) {
			stopProgress();
			if (result != null) {
				try {
					JSONObject obj = new JSONObject(result);
					boolean bresult = obj.getBoolean("result");
					if (bresult) {
						if (taskId == 0) {
							// When the lock is on, a verified password turns it off by writing
							// "off" and clearing pattern. Clearing pattern makes the next tap take
							// the setup branch again.
							if (modifyType.equals("lockswitch")) {
								// a stored "off" means the gesture lock is disabled
								if (pattern.isEmpty() || pattern.equals("off")) {
									Intent intent = new Intent(PasswordManageActivity.this, GestureSetupActivity_.class);
									startActivity(intent);
								} else {
									pattern = "";
									SharedPreferencesUtil.saveData(PasswordManageActivity.this, "lockPattern_"
											+ appContext.getPersonMember().memberNo, "off");
									lockswitch.setImageResource(R.drawable.switch_off);
								}
							} else if (modifyType.equals("modifylockpswd")) {
								Intent intent = new Intent(PasswordManageActivity.this, GestureSetupActivity_.class);
								startActivity(intent);
							}

						}

					} else {
						// When the server refuses, for example because the login password is
						// wrong, its errorInfo is shown and no lock action runs.
						String errorInfo = obj.getString("errorInfo");
						showResultDialog("", errorInfo, "", null);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ViewUtil.showShortToast(PasswordManageActivity.this, getString(R.string.json_exception));
				}
			} else {
				ViewUtil.showShortToast(PasswordManageActivity.this, getString(R.string.http_exception));
			}
		}
	}

}
