/*
 * Runs the first step of registration: the user enters a mobile number, accepts the service terms
 * and moves on to RegisterGuideStep2Activity with the number as the mobileNo extra. Next is
 * enabled only for a valid mobile number with the terms box checked. Pressing it goes straight to
 * step 2 when the number equals AppContext.lastMobileNo; otherwise it asks personalService whether
 * the number is already registered. An unregistered number gets a confirmation dialog before step
 * 2. The screen also resumes a background countdown of the static AppContext.timerCount, and both
 * back and skip go through a confirmation dialog.
 */
package com.elmera.payment.android.activity;

import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elmera.payment.android.AppContext;
import com.elmera.payment.android.R;
import com.elmera.payment.android.common.net.AsyncTaskCallback;
import com.elmera.payment.android.common.net.MutiTask;
import com.elmera.payment.android.common.util.StringUtil;
import com.elmera.payment.android.common.util.ViewUtil;
import com.elmera.payment.android.widget.ChooseDialogFragment;
import com.elmera.payment.android.widget.ClearEditText;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_register_guide1)
public class RegisterGuideActivity extends BaseActivity {

	@ViewById
	CheckBox cbServiceTerms;
	@ViewById
	Button btNext;
	@ViewById
	ClearEditText etMobileNo;
	@ViewById
	TextView tvRight, tvServiceTerms, tvTitle, tvLogin;

	/**
	 * Holds the most recently started countdown thread, or null before the first start.
	 */
	Thread countdown;

	@AfterViews
	void iniView() {
		tvTitle.setText("填写手机号");
		tvRight.setText("跳过注册");
		etMobileNo.setEditStyle(0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// timerCount is static and shared through AppContext. A nonzero value on resume starts the
		// per-second decrement thread again, unless the one started earlier is still counting.
		if (AppContext.timerCount != 0 && (countdown == null || !countdown.isAlive())) {
			startCountdown();
		}
	}

	// 查询手机号是否已注册
	void findPersonMemberExistByMobile() {
		String serviceName = "personalService";
		JSONObject json = service.findPersonMemberExistByMobile(
				etMobileNo.getValue());
		MutiTask task = new MutiTask(RegisterGuideActivity.this, new MyResultCallback());
		task.execute(0, serviceName, json, null, null);
	}

	/********************************** 回调方法 *********************************/
	class MyResultCallback implements AsyncTaskCallback {
		@Override
		public void resultOperate(int taskId, String result, Object objFlag) {
			// Re-enables the button that btNext disabled, on every outcome and before the response
			// is parsed.
			btNext.setClickable(true);
			if (result != null) {
				try {
					JSONObject obj = new JSONObject(result);
					boolean bresult = obj.getBoolean("result");
					if (bresult) {
						if (taskId == 0) {
							// Here returnObj is the registration flag: true means the number is
							// taken, and the user is told so instead of moving on.
							Boolean hasReg = obj.getBoolean("returnObj");

							if (hasReg == false) {
								// 确认短信接收手机号
								showChoosetDialog("确认手机号码",
										"我们将发送验证码短信到这个号码："
												+ etMobileNo.getValue(), "", "",
										new ChooseDialogFragment.DialogClickListener() {

											@Override
											public void doPositiveClick(
													ChooseDialogFragment dialog) {
												// 跳转下一步
												Intent intent = new Intent(
														RegisterGuideActivity.this,
														RegisterGuideStep2Activity_.class);
												// The number is read from the field again when the
												// dialog is confirmed, so it is whatever the field
												// holds at that moment.
												intent.putExtra("mobileNo",
														etMobileNo.getValue());
												startActivity(intent);
												dialog.dismiss();

											}

											@Override
											public void doNegativeClick(
													ChooseDialogFragment dialog) {
												dialog.dismiss();
											}
										});
							} else {
								showResultDialog("", "该手机已经注册过了！", "", null);
							}
						}

					} else {
						String errorInfo = obj.getString("errorInfo");
						showResultDialog("", errorInfo, "", null);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ViewUtil.showShortToast(RegisterGuideActivity.this,
							getString(R.string.json_exception));
				}
			} else {
				ViewUtil.showShortToast(RegisterGuideActivity.this,
						getString(R.string.http_exception));
			}
		}
	}

	/********************************** 控件监听 *********************************/
	@Click
	void ivBack() {
		finish();
	}

	@TextChange
	void etMobileNo() {
		isCanNext();
	}

	@Click
	void cbServiceTerms() {
		isCanNext();
	}

	void isCanNext() {
		// Both conditions are rechecked on each text change and each checkbox click, so either one
		// alone never enables the button.
		if (!StringUtil.isMobileNum(etMobileNo.getValue())) {
			btNext.setEnabled(false);
		} else {
			if (!cbServiceTerms.isChecked()) {
				btNext.setEnabled(false);
			} else {
				// 下一步可用
				btNext.setEnabled(true);
			}
		}
	}

	@Click
	void tvServiceTerms() {
		// The terms page address is built by appending the terms path resource to the base URL
		// resource.
		String url = getString(R.string.url_release) + getString(R.string.url_service_terms);

		Intent intent = new Intent(this, WapActivity_.class);
		intent.putExtra("targetUrl", url);
		intent.putExtra("comeFrom", getString(R.string.service_terms));
		startActivity(intent);
	}

	@Click
	void btNext() {
		// A number equal to lastMobileNo skips the registration check; e.g. returning with the
		// same number goes straight to step 2 without a request.
		if (AppContext.lastMobileNo.equals(etMobileNo.getValue())) {
			// 跳转下一步
			Intent intent = new Intent(RegisterGuideActivity.this,
					RegisterGuideStep2Activity_.class);
			intent.putExtra("mobileNo", etMobileNo.getValue());
			startActivity(intent);
		} else {
			// Blocks repeat presses until MyResultCallback restores clickability.
			btNext.setClickable(false);
			findPersonMemberExistByMobile();
		}
	}

	@Click
	void tvRight() {

		showChoosetDialog("终止注册提示", "注册还未完成，确定跳过该步骤？", "", "",
				new ChooseDialogFragment.DialogClickListener() {

					@Override
					public void doPositiveClick(ChooseDialogFragment dialog) {
						finish();
						dialog.dismiss();
					}

					@Override
					public void doNegativeClick(ChooseDialogFragment dialog) {
						dialog.dismiss();
					}
				});
	}

	@Override
	public void onBackPressed() {
		// A back press shows the same skip-registration confirmation instead of closing the screen
		// directly.
		tvRight();
	}

	@Click
	void tvLogin() {
		Intent intent = new Intent(RegisterGuideActivity.this, LoginActivity_.class);
		// Passes comeFrom to the login screen, and this screen then finishes, so going back from
		// login does not return here.
		intent.putExtra("comeFrom", "registerGuide");
		startActivity(intent);
		finish();
	}

	public void startCountdown() {
		countdown = new Thread() {
			public void run() {
				super.run();
				// timerCount 为static变量
				while (AppContext.timerCount > 0) {
					AppContext.timerCount--;
					try {
						// An interrupt is only logged, so the loop goes on counting.
						Thread.sleep(1 * 1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		};
		countdown.start();
	}
}
