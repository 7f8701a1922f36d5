/*
 * Shows the member's one-time token from the secret service and counts down its lifetime on a
 * circular progress view. Each successful reply sets second from the server, shows the token with
 * spaces between its characters and starts a Timer that ticks once a second. Each tick posts
 * second to the handler and then decrements it. When the posted value is 0 the handler fetches a
 * new token. If the network is down or the screen is stopped, it instead turns the progress view
 * into a refresh button.
 */
package com.elmera.payment.android.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmera.payment.android.R;
import com.elmera.payment.android.common.net.AsyncTaskCallback;
import com.elmera.payment.android.common.net.MutiTask;
import com.elmera.payment.android.common.util.DeviceUtil;
import com.elmera.payment.android.common.util.ViewUtil;
import com.elmera.payment.android.widget.CircleProgressView;

import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_password_token)
public class PasswordTokenActivity extends BaseActivity {

	@ViewById
	ImageView ivBack;
	@ViewById
	TextView tvTitle;
	@ViewById
	TextView tvPwdToken;
	@ViewById
	TextView tvPwdTokenTime;
	@ViewById
	CircleProgressView circleProgressBar;

	Timer timer;
	TimerTask task;

	boolean canClick = false;
	/**
	 * Set in onStop and cleared in onRestart, so a token that expires while the screen is hidden
	 * waits for the user to come back instead of being fetched.
	 */
	boolean toBackstage = false;
	String lastTime;
	/**
	 * Remaining lifetime in seconds. A value below 0 means the last countdown has finished, which
	 * onRestart uses to fetch a new token on return.
	 */
	volatile int second = 60;

	@AfterViews
	void initView() {
		tvTitle.setText("手机宝令");
		ivBack.setVisibility(View.VISIBLE);

		findSecret();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		toBackstage = false;
		if (second < 0) {
			if (!DeviceUtil.isNetAvailable(PasswordTokenActivity.this)) {
				ViewUtil.showShortToast(PasswordTokenActivity.this, "没有网络！点击后刷新");
			} else {
				findSecret();
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		toBackstage = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The field holds the timer from the latest reply. Cancelling it stops that countdown from
		// posting to the handler after the screen is gone.
		if (timer != null) {
			timer.cancel();
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only the tick that carries 0 triggers anything. With second at 3 the ticks post 3,
			// 2, 1 and 0; the 0 triggers findSecret, and the timer then cancels itself after
			// second drops to -1.
			if (msg.what == 0) {
				if (!DeviceUtil.isNetAvailable(PasswordTokenActivity.this) || toBackstage) {
					canClick = true;
					ViewUtil.showShortToast(PasswordTokenActivity.this, "没有网络！点击后刷新");
					return;
				} else {
					findSecret();
				}
			}
			super.handleMessage(msg);
		}
	};

	void findSecret() {

		showProgress();
		String serviceName = "secretService";
		JSONObject json = service.findSecret(appContext.getPersonMember().mobile, appContext.getPersonMember().memberNo);
		MutiTask task = new MutiTask(this, new MyResultCallback());
		task.execute(0, serviceName, json, null, null);

	}

	@Click
	void ivBack() {
		finish();
	}

	@Click
	void circleProgressBar() {
		// Taps do nothing while a countdown runs, because canClick is set only when an expired
		// token could not be fetched. The view is made unclickable until the reply, so one tap
		// sends one request.
		if (canClick) {
			if (!DeviceUtil.isNetAvailable(PasswordTokenActivity.this)) {
				ViewUtil.showShortToast(PasswordTokenActivity.this, "没有网络！");
			} else {

				circleProgressBar.setClickable(false);
				findSecret();
			}

		}
	}

	class MyResultCallback implements AsyncTaskCallback {

		@Override
		public void resultOperate(int taskId, String result, Object extras) {
			stopProgress();
			circleProgressBar.setClickable(true);
			if (result != null) {
				try {
					JSONObject obj = new JSONObject(result);
					boolean bresult = obj.getBoolean("result");
					if (bresult) {

						// JSONObject.NULL equals null, so a JSON null returnObj skips the update
						// and no timer is started.
						if (!obj.get("returnObj").equals(null)) {
							JSONObject returnObj = obj.getJSONObject("returnObj");

							second = returnObj.getInt("second");
							String secretValue = returnObj.getString("secretValue");
							int len = secretValue.length();
							StringBuilder builder = new StringBuilder(secretValue);
							// Inserting a space at position 2i before each character spreads the
							// value out: "123456" becomes " 1 2 3 4 5 6", and substring(1) then
							// drops the leading space.
							for (int i = 0; i < len; i++) {
								int index = i * 1;
								builder.insert(i + index, ' ');
							}

							canClick = false;
							tvPwdToken.setText(builder.toString().substring(1));
							tvPwdTokenTime.setText("手机宝令 " + second + " 秒更新一次");

							timer = new Timer();
							task = new TimerTask() {
								@Override
								public void run() {

									Message message = new Message();
									message.what = second;
									handler.sendMessage(message);

									second--;
									if (second < 0) {
										timer.cancel();
										task.cancel();
									} else {
										circleProgressBar.setProgress(second);
									}
								}
							};
							timer.schedule(task, 0, 1000);

						}

					} else {
						String errorInfo = obj.getString("errorInfo");
						showResultDialog("", errorInfo, "", null);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ViewUtil.showShortToast(PasswordTokenActivity.this, getString(R.string.json_exception));
				}
			} else {
				ViewUtil.showShortToast(PasswordTokenActivity.this, getString(R.string.http_exception));
			}
		}
	}
}
