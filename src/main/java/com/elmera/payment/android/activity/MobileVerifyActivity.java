/*
 * Runs one SMS-code check of a phone number that several flows share, and picks the title, the
 * visible rows and the next screen from the comeFrom extra. A send starts in btSendSms. For
 * registration it first asks the server whether the number exists (task 2), and it sends the code
 * (task 0) only when it does not. Verification starts in btNext as task 1. All three requests
 * share one MyResultCallback that branches on the task id, so the ids passed to execute must match
 * its branches. A successful send starts a background thread that posts one message per second to
 * myHandle, which updates the send button on the UI thread.
 */
package com.elmera.payment.android.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmera.payment.android.AppConfig;
import com.elmera.payment.android.R;
import com.elmera.payment.android.common.net.AsyncTaskCallback;
import com.elmera.payment.android.common.net.MutiTask;
import com.elmera.payment.android.common.util.SmsContent;
import com.elmera.payment.android.common.util.StringUtil;
import com.elmera.payment.android.common.util.ViewUtil;
import com.elmera.payment.android.widget.ClearEditText;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

/**
 * 手机号验证页面（注册手机号，设置登录密码）
 */
@EActivity(R.layout.activity_mobile_verify)
public class MobileVerifyActivity extends BaseActivity {

	@ViewById
	TextView tvTitle, tvHint;
	@ViewById
	ImageView ivBack;
	@ViewById
	Button btSendSms, btNext;
	@ViewById
	ClearEditText etMobile;
	@ViewById
	EditText etSmsCode;
	@ViewById
	CheckBox cbServiceTerms;
	@ViewById
	LinearLayout linServiceTerms, linMobile;
	@ViewById
	TextView tvServiceTerms;
	/**
	 * Read only when the launching intent carries a "comeFrom" extra. It selects the title in
	 * initView, the send path in btSendSms and the target screen after verification.
	 */
	@Extra
	String comeFrom;

	/**
	 * Created in initView and shared by every task this screen starts; it tells results apart only
	 * by task id.
	 */
	MyResultCallback callback;
	/**
	 * Registered as an observer on the SMS content provider in initView and unregistered in
	 * onDestroy; the two calls must stay paired so the observer does not outlive the screen.
	 */
	SmsContent content;
	// The running countdown thread. It stops at its next tick once the screen is destroyed.
	volatile Thread countdown;

	@AfterViews
	void initView() {
		// Without the extra no branch runs, so the title and row visibility stay as the layout
		// defines them.
		Bundle bundle = getIntent().getExtras();
		if ((bundle != null) && (bundle.containsKey("comeFrom"))) {
			if ("register".equals(comeFrom)) {
				tvTitle.setText("用户注册 1/3");
				linServiceTerms.setVisibility(View.VISIBLE);
			} else if ("findLoginPwd".equals(comeFrom)) {
				tvTitle.setText("找回登录密码 1/2");
			} else if ("findpaypwd".equals(comeFrom)) {
				// In this flow and in "mobileModify", the number comes from the logged-in member
				// and its input row is hidden, so the verified number cannot be edited here.
				tvTitle.setText("验证注册手机号");
				//加载手机号
				etMobile.setText(appContext.getPersonMember().mobile);
				tvHint.setVisibility(View.VISIBLE);
				linMobile.setVisibility(View.GONE);
			} else if ("mobileModify".equals(comeFrom)) {
				tvTitle.setText("验证注册手机号");
				//加载手机号
				etMobile.setText(appContext.getPersonMember().mobile);
				tvHint.setVisibility(View.VISIBLE);
				linMobile.setVisibility(View.GONE);
			} else if ("mobileModifyStep2".equals(comeFrom)) {
				tvTitle.setText("验证新的手机号");
			}

		}
		ivBack.setVisibility(View.VISIBLE);
		etMobile.setEditStyle(0);
		callback = new MyResultCallback();
		// Given a Handler created here on the UI thread together with the code field; what it does
		// with new messages lives in SmsContent.
		content = new SmsContent(MobileVerifyActivity.this, new Handler(), etSmsCode);
		getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, content);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		getContentResolver().unregisterContentObserver(content);
		countdown = null;
	}

	/**
	 * 返回
	 */
	@Click
	void ivBack() {
		finish();
	}

	@Click
	void cbServiceTerms() {
		isCanNext();
	}

	@TextChange
	void etSmsCode() {
		isCanNext();
	}

	/**
	 * Next is enabled only when a code has been typed and the terms box is checked, rechecked on
	 * each code edit and each terms click. For example, "123456" typed with the box unchecked
	 * leaves Next disabled.
	 */
	void isCanNext() {
		if (etSmsCode.getText().toString().isEmpty() || (!cbServiceTerms.isChecked())) {
			btNext.setEnabled(false);
		} else {
			btNext.setEnabled(true);
		}
	}

	/**
	 * 发送短信验证码
	 * 
	 * @param mobile
	 */
	private void smsValidationCodeSender(String mobile) {
		String serviceName = "smsValidationCodeSenderService";
		// Task id 0 is what the callback treats as "code sent", which starts the countdown.
		JSONObject json = service.smsValidationCodeSender(mobile);
		MutiTask task = new MutiTask(MobileVerifyActivity.this, callback);
		task.execute(0, serviceName, json, null, null);
	}

	/**
	 * 验证短信验证码
	 * 
	 * @param processFlag
	 * @param mobile
	 * @param smsCode
	 */
	public void smsValidationCodeVerify(boolean processFlag, String mobile, String smsCode) {
		String serviceName = "smsValidationCodeVerifyService";
		// btNext always passes true for processFlag; task id 1 routes to the next screen on
		// success.
		JSONObject json = service.smsValidationCodeVerify(processFlag, mobile, smsCode);
		MutiTask task = new MutiTask(MobileVerifyActivity.this, callback);
		task.execute(1, serviceName, json, null, null);
	}

	/**
	 * 根据手机号判断该手机号在系统中是否存在
	 * 
	 * @param mobile
	 */
	public void findPersonMemberExistByMobile(String mobile) {
		JSONObject json = service.findPersonMemberExistByMobile(mobile);
		String serviceName = "personalService";
		MutiTask task = new MutiTask(MobileVerifyActivity.this, callback);
		// Task id 2; on success the callback reads returnObj as a boolean and sends a code only
		// when it is false.
		task.execute(2, serviceName, json, null, null);
	}

	/**
	 * 发送短信验证码
	 */
	@Click
	void btSendSms() {
		String mobile = etMobile.getValue();
		// An invalid number stops here with a dialog and no request.
		if (!StringUtil.isMobileNum(mobile)) {
			showResultDialog("", "请填写正确的手机号码", "", null);
		} else {
			if ("register".equals(comeFrom)) {// 是否已存在
				findPersonMemberExistByMobile(mobile);
			} else {
				smsValidationCodeSender(mobile);
			}
		}
	}

	/**
	 * 查看法律条款
	 */
	@Click
	void tvServiceTerms() {
		String url = getString(R.string.url_release) + getString(R.string.url_service_terms);
		Intent intent = new Intent(MobileVerifyActivity.this, WapActivity_.class);
		intent.putExtra("targetUrl", url);
		intent.putExtra("comeFrom", getString(R.string.service_terms));
		startActivity(intent);
	}

	/**
	 * 下一步 ,验证短信验证码
	 */
	@Click
	void btNext() {
		String mobile = etMobile.getValue();
		// Here only the length is checked, so any 11-character value goes on to verification; the
		// isMobileNum format check runs only when sending.
		if ((mobile.length() != 11)) {
			showResultDialog("", getString(R.string.mobile_length_error), "", null);
		} else {
			String smsCode = etSmsCode.getText().toString();
			smsValidationCodeVerify(true, mobile, smsCode);
		}
	}

	/**
	 * Created while the activity is built on the UI thread, so messages from the countdown thread
	 * are handled there and may touch views. A count of 0 restores the button's label, size, white
	 * color and clickability; any other count shows the seconds left at a smaller size.
	 */
	private Handler myHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			int count = data.getInt("count");
			if (count == 0) {
				btSendSms.setText(getString(R.string.sms_send));
				btSendSms.setTextSize(16);
				btSendSms.setTextColor(getResources().getColor(android.R.color.white));
				btSendSms.setClickable(true);
			} else {
				btSendSms.setText(getString(R.string.sms_send) + "(" + count + "S)");
				btSendSms.setTextSize(12);
			}
		}
	};

	/**
	 * 点击发送验证后（倒数90秒后才可以重新点击验证）
	 */
	public void startCountdown() {
		// Counts from AppConfig.SMS_CODE_TIMEOUT down to 0 inclusive, sending one message per
		// second. With a timeout of 3 the button would show 3S, 2S and 1S, and the 0 message would
		// restore it about three seconds after the start. Assigning a new thread makes any older
		// thread's loop condition false, so only the newest one keeps posting.
		countdown = new Thread() {
			@Override
			public void run() {
				super.run();
				int i = AppConfig.SMS_CODE_TIMEOUT;
				while (i >= 0 && countdown == this) {
					Bundle bundle = new Bundle();
					bundle.putInt("count", i);
					Message msg = new Message();
					msg.setData(bundle);
					msg.what = 1;
					myHandle.sendMessage(msg);
					i--;
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		};
		countdown.start();
	}

	class MyResultCallback implements AsyncTaskCallback {

		@Override
		public void resultOperate(int taskId, String result, Object extras) {
			// A null result means the request failed and shows the network toast. A body that is
			// not JSON or lacks "result" reaches the catch below and shows the JSON toast.
			if (result != null) {
				JSONObject obj;
				try {
					obj = new JSONObject(result);
					boolean bresult = obj.getBoolean("result");
					if (bresult) {
						if (taskId == 0) {//发送短信验证码
							// Clicks are turned off before the countdown starts, so the button
							// cannot resend until the handler's count reaches 0.
							btSendSms.setClickable(false);
							startCountdown();
							btSendSms.setTextSize(14);
							btSendSms.setTextColor(getResources().getColor(R.color.light_gray));
							showResultDialog("", "已向" + etMobile.getValue() + "的手机号码发送验证码，请注意查收！", "", null);
						} else if (taskId == 1) {// 验证短信验证码
							if ("register".equals(comeFrom)) {// 注册
								Intent intent = new Intent(MobileVerifyActivity.this, LoginPwdSetupActivity_.class);
								intent.putExtra("comeFrom", "register");
								intent.putExtra("mobileNo", etMobile.getValue());
								intent.putExtra("smsCode", etSmsCode.getText().toString());
								// returnObj from verification is forwarded as processCode along
								// with the number and code. The register, password and step-two
								// branches all pass these same four extras.
								intent.putExtra("processCode", obj.getString("returnObj"));
								startActivity(intent);
							} else if ("findLoginPwd".equals(comeFrom)) {// 找回登录密码
								Intent intent = new Intent(MobileVerifyActivity.this, LoginPwdSetupActivity_.class);
								intent.putExtra("comeFrom", "findLoginPwd");
								intent.putExtra("mobileNo", etMobile.getValue());
								intent.putExtra("smsCode", etSmsCode.getText().toString());
								intent.putExtra("processCode", obj.getString("returnObj"));
								startActivity(intent);
							} else if ("findpaypwd".equals(comeFrom)) {// 找回支付密码
								Intent intent = new Intent(MobileVerifyActivity.this, PaymentPwdSetupActivity_.class);
								intent.putExtra("comeFrom", "findpaypwd");
								intent.putExtra("mobileNo", etMobile.getValue());
								intent.putExtra("smsCode", etSmsCode.getText().toString());
								intent.putExtra("processCode", obj.getString("returnObj"));
								startActivity(intent);
							} else if ("mobileModify".equals(comeFrom)) {// 修改手机号第一步：验证注册手机号
								// The first step of a number change reopens this same screen as
								// step two with only comeFrom set, so the new number is typed and
								// verified there.
								Intent intent = new Intent(MobileVerifyActivity.this, MobileVerifyActivity_.class);
								intent.putExtra("comeFrom", "mobileModifyStep2");//修改手机号第二步：验证新的手机号
								startActivity(intent);
							} else if ("mobileModifyStep2".equals(comeFrom)) {// 修改手机号第二步：验证新的手机号
								Intent intent = new Intent(MobileVerifyActivity.this, PaymentPwdSetupActivity_.class);
								intent.putExtra("comeFrom", "mobileModify");
								intent.putExtra("mobileNo", etMobile.getValue());
								intent.putExtra("smsCode", etSmsCode.getText().toString());
								intent.putExtra("processCode", obj.getString("returnObj"));
								startActivity(intent);
							}
						} else if (taskId == 2) {//根据手机号判断系统中是否存在，再发送验证码
							// A true returnObj means the number is already registered, so no code
							// is sent.
							Boolean hasReg = obj.getBoolean("returnObj");
							if (!hasReg) {
								smsValidationCodeSender(etMobile.getValue());
							} else {
								showResultDialog("", "该手机已经注册过了！", "", null);
							}
						}
					} else {
						// A server-side failure shows the server's errorInfo text.
						String errorInfo = obj.getString("errorInfo");
						showResultDialog("", errorInfo, "", null);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ViewUtil.showShortToast(MobileVerifyActivity.this, getString(R.string.json_exception));
				}
			} else {
				ViewUtil.showShortToast(MobileVerifyActivity.this, getString(R.string.http_exception));
			}
		}
	}

}
