/*
 * Drives the second registration step: it asks the server to text a verification code, runs a
 * per-second resend countdown, and sends the typed code for checking. Both requests go through
 * MutiTask with transaction id 0 (send) or 1 (verify), and the one MyResultCallback branches on
 * that id. The countdown thread and the UI thread share the count field; the thread posts each
 * value to myHandle, which redraws tips and turns it into a resend button at 0. The remaining
 * count is kept in AppContext on destroy, so reopening for the same number resumes rather than
 * sending again.
 */
package com.elmera.payment.android.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmera.payment.android.AppConfig;
import com.elmera.payment.android.AppContext;
import com.elmera.payment.android.AppManager;
import com.elmera.payment.android.R;
import com.elmera.payment.android.common.net.AsyncTaskCallback;
import com.elmera.payment.android.common.net.MutiTask;
import com.elmera.payment.android.common.util.SmsContent;
import com.elmera.payment.android.common.util.ViewUtil;
import com.elmera.payment.android.widget.ChooseDialogFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_register_guide2)
public class RegisterGuideStep2Activity extends BaseActivity {

	/**
	 * Compared with AppContext.lastMobileNo in iniView to choose between resuming the countdown
	 * and sending a new code.
	 */
	@Extra
	String mobileNo;

	@ViewById
	Button btNext;

	@ViewById
	ImageView ivBack;

	@ViewById
	TextView tvTitle;

	@ViewById
	TextView tips;

	@ViewById
	TextView tvMobileNo;

	@ViewById
	TextView tvRight;
	@ViewById
	EditText etSmsCode;

	/**
	 * Seconds left. Set on the UI thread and decremented by the countdown thread; it ends at -1
	 * once every value down to 0 has been posted.
	 */
	int count;
	/**
	 * Registered as an SMS content observer in iniView and unregistered in onDestroy; the two
	 * calls must stay paired.
	 */
	SmsContent content;
	// The running countdown thread. A thread that is no longer this one stops at its next tick.
	volatile Thread countdown;

	@AfterViews
	void iniView() {
		tvTitle.setText("填写验证码");
		ivBack.setVisibility(View.VISIBLE);
		tvRight.setText("跳出注册");
		tvMobileNo.setText(mobileNo);
		// tips only becomes the resend button when the countdown reaches 0.
		tips.setClickable(false);
		// 创建短信变化内容
		content = new SmsContent(this, new Handler(), etSmsCode);
		getContentResolver().registerContentObserver(
				Uri.parse("content://sms/"), true, content);
		// Same number as last time: no new SMS is sent and the countdown resumes from the stored
		// value. A stored 0 posts 0 at once, so tips shows the resend button straight away.
		if(mobileNo.equals(AppContext.lastMobileNo)){
			count = AppContext.timerCount;
			startCountdown();
		}else{
			count = AppConfig.SMS_CODE_TIMEOUT;
			AppContext.lastMobileNo = mobileNo;
			smsValidationCodeSender();
		}
		// Shows the starting value straight away; on a new send the countdown only starts after
		// the server confirms the send.
		tips.setText(Html
				.fromHtml("剩余" + "<font color=\"#ff3300\">" + count + "</font>"
						+ "秒"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		getContentResolver().unregisterContentObserver(content);
		countdown = null;
		// An unfinished countdown is stored for resuming. A full one leaves count at -1 and is
		// stored as 0, so reopening for the same number offers the resend button at once.
		AppContext.timerCount = count > 0 ? count : 0;
	}

	// 发送短信验证码
	void smsValidationCodeSender() {
		String serviceName = "smsValidationCodeSenderService";
		JSONObject json = service.smsValidationCodeSender(mobileNo);
		MutiTask task = new MutiTask(this, new MyResultCallback());
		// Id 0 tells the callback this was a send, so it unlocks tips on failure and restarts the
		// countdown on success.
		task.execute(0, serviceName, json, null, null);
	}

	// 验证短信验证码
	void smsValidationCodeVerify() {
		String serviceName = "smsValidationCodeVerifyService";
		JSONObject json = service.smsValidationCodeVerify(true, mobileNo,
				etSmsCode.getText().toString());
		MutiTask task = new MutiTask(this, new MyResultCallback());
		// Id 1 makes a successful result open the password setup screen.
		task.execute(1, serviceName, json, null, null);
	}

	@Click
	void ivBack() {
		finish();
	}

	@Click
	void tvRight() {
		showChoosetDialog("终止注册提示", "注册还未完成，确定跳过该步骤？", "", "",
				new ChooseDialogFragment.DialogClickListener() {

					@Override
					public void doPositiveClick(ChooseDialogFragment dialog) {
						AppManager.removeActivity(2,
								null);
						dialog.dismiss();
					}

					@Override
					public void doNegativeClick(ChooseDialogFragment dialog) {
						dialog.dismiss();
					}
				});
	}

	@TextChange
	void etSmsCode() {
		// Next is enabled only while the code field holds at least one character.
		if (etSmsCode.getText().length() > 0) {
			btNext.setEnabled(true);
		} else {
			btNext.setEnabled(false);
		}
	}

	@Click
	void tips() {
		smsValidationCodeSender();
		// Stays unclickable until the countdown handler receives 0 or the send fails.
		tips.setClickable(false);
	}

	@Click
	void btNext() {
		smsValidationCodeVerify();
	}

	@Override
	public void onBackPressed() {
		// Back goes through the same exit confirmation as tvRight instead of simply closing; the
		// top-left arrow still closes directly.
		tvRight();
	}
	

	// 服务调用结果回调函数
	class MyResultCallback implements AsyncTaskCallback {

		@Override
		public void resultOperate(int transactionId, String responseContent,
				Object tag) {
			// 回调执行的参数有3个，第一个是该线程的ID，第二个是http请求返回的结果，第三个是附加参数，如果有需要也可以用来传递参数
			// A failed send leaves tips usable to resend; a sent code locks it again below.
			if (transactionId == 0) {
				tips.setClickable(true);
			}
			if (responseContent != null) {
				try {
					JSONObject obj = new JSONObject(responseContent);
					boolean bresult = obj.getBoolean("result");
					if (bresult) {
						if (transactionId == 0) {
							tips.setClickable(false);
							tips.setBackgroundColor(getResources().getColor(
									R.color.transparent));
							tips.setTextColor(getResources().getColor(
									android.R.color.black));
							// Resets to the full timeout. startCountdown replaces the countdown
							// reference, so a thread started earlier exits at its next tick and
							// never decrements this new count.
							count = AppConfig.SMS_CODE_TIMEOUT;
							startCountdown();
							tips.setText(Html.fromHtml("剩余"
									+ "<font color=\"#ff3300\">90</font>" + "秒"));
						} else {
							// Verification passed: the number, the typed code and the returnObj
							// value as processCode go on to the password setup screen.
							Intent intent = new Intent(
									RegisterGuideStep2Activity.this,
									LoginPwdSetupActivity_.class);
							intent.putExtra("comeFrom", "registerGuide");
							intent.putExtra("mobileNo", mobileNo);
							intent.putExtra("smsCode", etSmsCode.getText().toString());
							intent.putExtra("processCode",
									obj.getString("returnObj"));
							startActivity(intent);
						}
					} else {// 与服务器通信成功后服务器返回错误
						String errorInfo = obj.getString("errorInfo");
						showResultDialog("", errorInfo, "", null);
					}
				} catch (Exception je) {
					// Also catches missing result, errorInfo or returnObj keys, which throw and
					// end in the JSON error toast.
					je.printStackTrace();
					ViewUtil.showShortToast(RegisterGuideStep2Activity.this,
							getString(R.string.json_exception));
				}
			} else {// 通信失败
				ViewUtil.showShortToast(RegisterGuideStep2Activity.this,
						getString(R.string.http_exception));
			}
		}
	}

	/**
	 * Built in a field initializer while the activity is created, so it is bound to the main
	 * looper and handleMessage may touch views.
	 */
	private Handler myHandle = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			Bundle bundle = msg.getData();

			// This local shadows the field; it is the value the thread posted, not the live count.
			int count = bundle.getInt("count");

			if (count == 0) {
				tips.setText(getString(R.string.sms_send));
				tips.setTextSize(16);
				tips.setBackgroundColor(getResources()
						.getColor(R.color.blue));
				tips.setTextColor(getResources()
						.getColor(android.R.color.white));
				tips.setClickable(true);
			} else {
				tips.setText(Html.fromHtml("剩余" + "<font color=\"#ff3300\">"
						+ count + "</font>" + "秒"));
			}
		}
	};

	/**
	 * Posts the current count, decrements it, then sleeps one second. With count 3 it posts 3, 2,
	 * 1, 0 a second apart, leaves count at -1 and ends.
	 */
	public void startCountdown() {
		countdown = new Thread() {
			@Override
			public void run() {
				super.run();

				// Stops when the count runs out or when countdown has been replaced or cleared by
				// onDestroy.
				while (count >= 0 && countdown == this) {
					Bundle data = new Bundle();
					data.putInt("count", count);
					Message msg = new Message();
					msg.setData(data);
					msg.what = 1;
					myHandle.sendMessage(msg);
					count--;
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
}
