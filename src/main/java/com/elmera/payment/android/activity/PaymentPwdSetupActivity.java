/*
 * Collects a payment password on a digit-cell input and submits it one of three ways, depending on
 * the comeFrom extra: as the last step of registration, to confirm a mobile-number change, or as a
 * new password after a reset. Each request runs on a new MutiTask tagged with a task id (0
 * register, 1 login, 2 reset, 3 mobile change). All results come back to one MyResultCallback,
 * which branches on that id. After a successful registration, a choice dialog sets targetPage and
 * starts a login. The login result then reads targetPage to decide which screen comes next.
 */
package com.elmera.payment.android.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.elmera.payment.android.AppManager;
import com.elmera.payment.android.R;
import com.elmera.payment.android.common.net.AsyncTaskCallback;
import com.elmera.payment.android.common.net.MutiTask;
import com.elmera.payment.android.common.util.SerializableUtil;
import com.elmera.payment.android.common.util.SharedPreferencesUtil;
import com.elmera.payment.android.common.util.ViewUtil;
import com.elmera.payment.android.entity.LoginInfo;
import com.elmera.payment.android.widget.CellEditView;
import com.elmera.payment.android.widget.ChooseDialogFragment;
import com.elmera.payment.android.widget.ResultDialogFragment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_paymentpwd_setup)
public class PaymentPwdSetupActivity extends BaseActivity {
	@ViewById
	ImageView ivBack;
	@ViewById
	Button btNext;
	@ViewById
	TextView tvRight; // 右上角按钮
	@ViewById
	TextView tvTitle;
	@ViewById
	CheckBox cbShowPwd;
	@ViewById
	CellEditView etPaymentPwd;
	@ViewById
	EditText editText;
	@Extra
	String mobileNo;
	@Extra
	String loginPwd;
	@Extra
	String smsCode;
	@Extra
	String processCode;
	@Extra
	String comeFrom;

	/**
	 * Holds the post-login destination. It is assigned only in dialogClick, and only the values
	 * "gohome" and "goauth" are checked. If the login branch reads it while it is still null,
	 * equals throws, and the catch below shows the JSON error toast.
	 */
	String targetPage;

	/**
	 * Sets the title from comeFrom, leaving the layout's own title for any other value. It then
	 * links the cell view to the hidden EditText and the Next button, and finally opens the soft
	 * keyboard after a delay.
	 */
	@AfterViews
	void iniView() { // 初始化视图
		ivBack.setVisibility(View.VISIBLE);
		if ("registerGuide".equals(comeFrom)) { // 从引导页注册来
			tvTitle.setText("设置手机支付密码");
			tvRight.setText("跳过注册");
		} else if ("register".equals(comeFrom)) { // 从会员登录里注册来
			tvTitle.setText("设置手机支付密码 3/3");
		} else if ("mobileModify".equals(comeFrom)) {
			tvTitle.setText("验证手机支付密码");
		} else if ("findpaypwd".equals(comeFrom)) {
			tvTitle.setText("重置手机支付密码");
		}
		// 初始化数字键盘
		etPaymentPwd.bindEditText(editText, btNext);

		// 延时弹出数字键盘
		editText.setFocusable(true);
		// The hidden EditText must hold focus so that the keyboard the timer opens sends its input
		// to it.
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
		editText.findFocus();
		// The Timer runs its task once, 800 ms later, on its own background thread. The task
		// cancels the timer itself, so that thread ends after the single run.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) etPaymentPwd
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				// toggleSoftInput flips the keyboard state, so a keyboard that is already showing
				// would be hidden instead.
				inputManager.toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);
				timer.cancel();
			}
		}, 800);
	}

	// 注册
	void personalRegister(String payPwd) {
		// Task 0 sends the mobile number, SMS code, process code and login password from the
		// extras, together with the newly entered payment password.
		String serviceName = "personalRegisterProcessService";
		JSONObject json = service.personalRegister(mobileNo, smsCode,
				processCode, loginPwd, payPwd);
		// The first execute argument is the task id that MyResultCallback branches on. Each call
		// builds a fresh task and a fresh callback.
		MutiTask task = new MutiTask(this, new MyResultCallback());
		task.execute(0, serviceName, json, null, null);
	}

	// 登录
	void personalLogin() {
		String serviceName = "personalLoginService";
		JSONObject json = service.personalLogin(mobileNo, loginPwd);
		MutiTask task = new MutiTask(this, new MyResultCallback());
		task.execute(1, serviceName, json, null, null);
	}

	// 重置支付密码
	void resetPayPwd(String newPwd) {
		// Task 2 takes the mobile number and member number from the cached member rather than the
		// extras. Only smsCode and processCode come from the extras.
		String serviceName = "resetPayPwdService";
		JSONObject json = service
				.resetPayPwd(appContext.getPersonMember().mobile,
						appContext.getPersonMember().memberNo, smsCode,
						processCode, newPwd);
		MutiTask task = new MutiTask(this, new MyResultCallback());
		task.execute(2, serviceName, json, null, null);
	}

	// 修改手机号码
	void updatePersonMobile(String payPsw) {
		String serviceName = "personalService";
		// Task 3 sends the cached member number, the new mobileNo extra and the entered password.
		JSONObject json = service.updatePersonMobile(appContext
				.getPersonMember().memberNo, mobileNo, payPsw);
		MutiTask task = new MutiTask(this, new MyResultCallback());
		task.execute(3, serviceName, json, null, null);
	}

	@Click
	void ivBack() {
		// Only the mobileModify and findpaypwd routes react to this click. On the register routes
		// the visible back arrow does nothing.
		if ("mobileModify".equals(comeFrom)) { // 修改手机号码过来
			showChoosetDialog("", "取消手机账号的修改", "确定", "按错了",
					new ChooseDialogFragment.DialogClickListener() {
						@Override
						public void doPositiveClick(
								ChooseDialogFragment newFragment) {
							newFragment.dismiss();
						}

						// In this dialog only the negative callback clears activities. The count
						// it passes depends on nameAuthentication.
						@Override
						public void doNegativeClick(
								ChooseDialogFragment newFragment) {
							// 关闭认证相关页面，返回到登录页面
							if (appContext.getPersonMember().nameAuthentication) { // 已认证
								AppManager.removeActivity(4,
										LoginActivity_.class);
							} else { // 未认证
								AppManager.removeActivity(3,
										LoginActivity_.class);
							}

							newFragment.dismiss();
						}
					});
		} else if ("findpaypwd".equals(comeFrom)) { // 重置支付密码过来
			showChoosetDialog("", "放弃找回手机支付密码？", "确定", "按错了",
					new ChooseDialogFragment.DialogClickListener() {
						@Override
						public void doPositiveClick(
								ChooseDialogFragment newFragment) {
							newFragment.dismiss();
						}

						@Override
						public void doNegativeClick(
								ChooseDialogFragment newFragment) {
							// 关闭重置支付密码相关页面
							if (appContext.getPersonMember().nameAuthentication) { // 已认证
								AppManager.removeActivity(3, null);
							} else { // 未认证
								AppManager.removeActivity(2, null);
							}

							newFragment.dismiss();
						}
					});
		}
	}

	@Click
	void tvRight() { // 当前页，只有注册流程进来，按钮才有效
		// In this dialog it is the positive callback that clears activities, the reverse of the
		// ivBack dialogs. Empty button texts are passed.
		if ("registerGuide".equals(comeFrom) || "register".equals(comeFrom)) { // 注册过来，才能点击
			showChoosetDialog("终止注册提示", "注册还未完成，确定跳过该步骤？", "", "",
					new ChooseDialogFragment.DialogClickListener() {
						@Override
						public void doNegativeClick(
								ChooseDialogFragment newFragment) {
							newFragment.dismiss();
						}

						@Override
						public void doPositiveClick(
								ChooseDialogFragment newFragment) {
							AppManager.removeActivity(4, null);

							newFragment.dismiss();
						}
					});
		}
	}
	
	/**
	 * super is never called, so the system Back key only opens the skip dialog, and only on the
	 * register routes.
	 */
	@Override
	public void onBackPressed() {
		tvRight();
	}

	@Click
	void cbShowPwd() {
		if (cbShowPwd.isChecked()) {
			etPaymentPwd.setShowMode(true);
		} else {
			etPaymentPwd.setShowMode(false);
		}
	}

	@Click
	void btNext() {
		// The button stays unclickable until the callback re-enables it, which prevents a second
		// submit while a request is pending.
		showProgress();
		btNext.setClickable(false); // 按钮状态
		if ("registerGuide".equals(comeFrom) || "register".equals(comeFrom)) { // 从引导页或会员注册过来
			personalRegister(etPaymentPwd.getText());
		} else if ("mobileModify".equals(comeFrom)) {
			updatePersonMobile(etPaymentPwd.getText());
		} else if ("findpaypwd".equals(comeFrom)) {
			resetPayPwd(etPaymentPwd.getText());
		}
	}

	// 结果处理
	class MyResultCallback implements AsyncTaskCallback {

		@Override
		public void resultOperate(int taskId, String result, Object extras) {
			// Progress is stopped and the button re-enabled before any parsing, so every outcome
			// restores the screen. A null result shows the HTTP toast. A false "result" shows
			// errorInfo. Any exception while parsing, such as a missing key, shows the JSON toast.
			stopProgress();
			btNext.setClickable(true); // 按钮状态
			if (result != null) {
				try {
					JSONObject obj = new JSONObject(result);
					boolean bresult = obj.getBoolean("result");
					if (bresult) {
						// Registration succeeded. The choice dialog uses dialogClick, whose
						// buttons start task 1.
						if (taskId == 0) { // 注册
							showChoosetDialog("", getString(R.string.register_success), getString(R.string.register_success_gohome),getString(R.string.register_success_goauth), dialogClick);
						} else if (taskId == 1) { // 登录过来
							// returnObj is mapped to LoginInfo with Gson and stored as a
							// serialized string under "logininfo". The login time is stored beside
							// it under "lastLoginDate".
							JSONObject returnObj = obj
									.getJSONObject("returnObj");
							Gson gson = new Gson();
							LoginInfo info = gson.fromJson(
									returnObj.toString(), LoginInfo.class);
							// 保存登录后的数据
							SharedPreferencesUtil.saveData(
									PaymentPwdSetupActivity.this, "logininfo",
									SerializableUtil.obj2Str(info));
							// yyyyMMddHHmmss gives 14 digits with no separators; for example,
							// 14:05:09 ends the string with "140509".
							SharedPreferencesUtil.saveData(PaymentPwdSetupActivity.this, "lastLoginDate",
									new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
							if(targetPage.equals("gohome")) { // 直接进入手势密码
								AppManager.removeActivity(4, GestureSetupActivity_.class);
							} else if(targetPage.equals("goauth")) {
								AppManager.removeActivity(4,null);
								startActivity(new Intent(PaymentPwdSetupActivity.this, RealNameAuthActivity_.class));
							}
							
						} else if (taskId == 2) { // 重置手机支付密码
							// The dialog repeats the new password by reading the cell view again,
							// so it shows whatever the cells hold now.
							showResultDialog("重置支付密码完成，请牢记您的新密码！", "新的支付密码："
									+ etPaymentPwd.getText(), "",
									new ResultDialogFragment.DialogClickListener() {
										@Override
										public void doClick(
												ResultDialogFragment newFragment) {
											if (appContext.getPersonMember().nameAuthentication) { // 已认证
												AppManager.removeActivity(3,
														null);
											} else { // 未认证
												AppManager.removeActivity(2,
														null);
											}
										}
									});
						} else if (taskId == 3) { // 修改手机号码
							// After a number change, the dialog's click clears activities with the
							// same authenticated/unauthenticated counts as the ivBack dialog.
							showResultDialog("", "更改成功！请使用新手机账号重新登录~", "",
									new ResultDialogFragment.DialogClickListener() {
										@Override
										public void doClick(
												ResultDialogFragment newFragment) {
											// 关闭认证相关页面，返回到登录页面
											if (appContext.getPersonMember().nameAuthentication) { // 已认证
												AppManager
														.removeActivity(
																4,
																LoginActivity_.class);
											} else { // 未认证
												AppManager
														.removeActivity(
																3,
																LoginActivity_.class);
											}
										}
									});
						}
					} else {
						String errorInfo = obj.getString("errorInfo");
						showResultDialog("", errorInfo, "", null);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ViewUtil.showShortToast(PaymentPwdSetupActivity.this,
							getString(R.string.json_exception));
				}
			} else {
				ViewUtil.showShortToast(PaymentPwdSetupActivity.this,
						getString(R.string.http_exception));
			}
		}
	}

	// 对话框按钮监听
	ChooseDialogFragment.DialogClickListener dialogClick = new ChooseDialogFragment.DialogClickListener() {
		@Override
		public void doNegativeClick(ChooseDialogFragment newFragment) { // 设置手势密码
			// Both buttons start the same login with the mobileNo and loginPwd extras and differ
			// only in the targetPage they set. The dialog is dismissed whether or not comeFrom
			// matches.
			if (comeFrom.equals("registerGuide")
					|| comeFrom.equals("register")) { // 注册引导过来
				// 登录成功，设置手势密码
				personalLogin();
				targetPage = "gohome";
			}
			newFragment.dismiss();
		}

		@Override
		public void doPositiveClick(ChooseDialogFragment newFragment) { // 完成认证
			if (comeFrom.equals("registerGuide")
					|| comeFrom.equals("register")) { // 注册引导过来
				// 登录成功后，进入实名认证
				personalLogin();
				targetPage = "goauth";
			}
			newFragment.dismiss();
		}
	};
}
