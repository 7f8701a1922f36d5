/*
 * Shows the payment limit texts and two switches, one for small payments without a password and
 * one for payment SMS notices, and saves switch changes to the server. A tap flips the flag on the
 * in-memory member, sends both flags to the personal info service as task 0 and records the switch
 * in opted. When task 0 succeeds, the callback logs in again with the stored mobile and password
 * as task 1. The reply to task 1 updates the switch icon, shows a confirmation and stores the
 * returned login data. If task 0 fails, undoSwitch flips the flag back.
 */
package com.elmera.payment.android.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.elmera.payment.android.R;
import com.elmera.payment.android.common.net.AsyncTaskCallback;
import com.elmera.payment.android.common.net.MutiTask;
import com.elmera.payment.android.common.util.SerializableUtil;
import com.elmera.payment.android.common.util.SharedPreferencesUtil;
import com.elmera.payment.android.common.util.StringUtil;
import com.elmera.payment.android.common.util.ViewUtil;
import com.elmera.payment.android.entity.LoginInfo;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_payment_limit)
public class PaymentLimitActivity extends BaseActivity {

	@ViewById
	ImageView ivBack;
	@ViewById
	TextView tvTitle;
	@ViewById
	TextView tvNoPwdLimit;
	@ViewById
	TextView tvPayNote;
	@ViewById
	TextView tvDailyLimit;
	@ViewById
	ImageView ivNoPwdSwitch;
	@ViewById
	ImageView ivPayNoteSwitch;

	/**
	 * Names the switch whose change is in flight, "noPwdSwitch" or "payNoteSwitch". Each tap sets
	 * it, and both undoSwitch and the task 1 branch read it.
	 */
	String opted;

	@AfterViews
	void initView() {
		tvTitle.setText(getString(R.string.user_paylimit));
		ivBack.setVisibility(View.VISIBLE);

		String noPwdLimit = getString(R.string.nopassword_limit);
		// The no-password limit goes through StringUtil.divide100 before formatting, while the two
		// daily limits are formatted as they are.
		noPwdLimit = String.format(noPwdLimit, StringUtil.divide100(appContext.params.getNoPswAmountLimit()));
		String payNote = getString(R.string.paymentnote_limit);
		payNote = String.format(payNote, appContext.params.getNoteLimitOn());
		String dailyLimit = getString(R.string.daily_limit);
		dailyLimit = String.format(dailyLimit, appContext.params.getRealNamePayAmountLimit(),
				appContext.params.getUnRealNamePayAmountLimit());

		tvNoPwdLimit.setText(noPwdLimit);
		tvPayNote.setText(payNote);
		tvDailyLimit.setText(dailyLimit);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The icons are drawn from the member flags. While a request runs the flag is already
		// flipped, but the icon does not change until task 1 succeeds.
		if (appContext.getPersonMember().noPswLimitOn) {
			ivNoPwdSwitch.setImageResource(R.drawable.switch_on);
		} else {
			ivNoPwdSwitch.setImageResource(R.drawable.switch_off);
		}

		if (appContext.getPersonMember().noteLimitOn) {
			ivPayNoteSwitch.setImageResource(R.drawable.switch_on);
		} else {
			ivPayNoteSwitch.setImageResource(R.drawable.switch_off);
		}
	}

	void personalInfo() {
		if (appContext.getPersonMember() != null) {
			String serviceName = "personalInfoService";
			// The third argument is always true. The two flags are sent as they stand after the
			// tap has flipped one of them.
			JSONObject json = service.personalInfo(appContext.getPersonMember().memberNo,
					appContext.getPersonMember().noPswLimitOn, true, appContext.getPersonMember().noteLimitOn);
			MutiTask task = new MutiTask(this, new MyResultCallback());
			task.execute(0, serviceName, json, null, null);
		}
	}

	void personalAutoLogin(String mobile, String pwd) {
		String serviceName = "personalLoginService";
		JSONObject json = service.personalAutoLogin(mobile, pwd);
		MutiTask task = new MutiTask(this, new MyResultCallback());
		// Task id 1 lets the shared callback tell this login apart from the settings call.
		task.execute(1, serviceName, json, null, null);

	}

	@Click
	void ivBack() {
		finish();
	}

	@Click
	void ivNoPwdSwitch() {
		// Flipped before the request because personalInfo() sends the current flag values, and
		// flipped back if the request fails. This switch stays unclickable until a reply arrives.
		appContext.getPersonMember().noPswLimitOn = !appContext.getPersonMember().noPswLimitOn;

		ivNoPwdSwitch.setClickable(false);
		showProgress();
		personalInfo();
		opted = "noPwdSwitch";
	}

	@Click
	void ivPayNoteSwitch() {
		appContext.getPersonMember().noteLimitOn = !appContext.getPersonMember().noteLimitOn;

		ivPayNoteSwitch.setClickable(false);
		showProgress();
		personalInfo();
		opted = "payNoteSwitch";
	}

	// 开关修改失败，恢复本地状态
	void undoSwitch() {
		// Only task 0 failures call this. Once the settings call succeeds, the flipped flag stays
		// even if the login that follows fails.
		if (opted.equals("noPwdSwitch")) {
			appContext.getPersonMember().noPswLimitOn = !appContext.getPersonMember().noPswLimitOn;
		} else if (opted.equals("payNoteSwitch")) {
			appContext.getPersonMember().noteLimitOn = !appContext.getPersonMember().noteLimitOn;
		}
	}

	class MyResultCallback implements AsyncTaskCallback {

		@Override
		public void resultOperate(int taskId, String result, Object extras) {
			// Both switches are made clickable again on any reply, whichever one was tapped.
			ivNoPwdSwitch.setClickable(true);
			ivPayNoteSwitch.setClickable(true);
			stopProgress();
			if (result != null) {
				try {
					JSONObject obj = new JSONObject(result);
					boolean bresult = obj.getBoolean("result");
					if (bresult) {
						if (taskId == 0) {
							// Chains the second request. stopProgress has already run for task 0,
							// just above.
							personalAutoLogin(appContext.getPersonMember().mobile, appContext.getPersonMember().pwd);
						} else if (taskId == 1) {
							JSONObject returnObj = obj.getJSONObject("returnObj");
							if (opted.equals("noPwdSwitch")) {
								if (appContext.getPersonMember().noPswLimitOn) {
									ivNoPwdSwitch.setImageResource(R.drawable.switch_on);
									showResultDialog("", "小额免密支付 开启", "", null);
								} else {
									ivNoPwdSwitch.setImageResource(R.drawable.switch_off);
									showResultDialog("", "小额免密支付 关闭", "", null);
								}
							} else if (opted.equals("payNoteSwitch")) {
								if (appContext.getPersonMember().noteLimitOn) {
									ivPayNoteSwitch.setImageResource(R.drawable.switch_on);
									showResultDialog("", "付款短信提醒 开启", "", null);
								} else {
									ivPayNoteSwitch.setImageResource(R.drawable.switch_off);
									showResultDialog("", "付款短信提醒 关闭", "", null);
								}
							}

							// The returned member data is parsed into LoginInfo, the cached member
							// info is removed, and the serialized LoginInfo is saved under
							// "logininfo".
							Gson gson = new Gson();
							LoginInfo info = gson.fromJson(returnObj.toString(), LoginInfo.class);
							appContext.removeMemberInfo();
							SharedPreferencesUtil.saveData(PaymentLimitActivity.this, "logininfo",
									SerializableUtil.obj2Str(info));

						}
					} else {
						String errorInfo = obj.getString("errorInfo");
						showResultDialog("", errorInfo, "", null);
						if (taskId == 0) {
							undoSwitch();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (taskId == 0) {
						undoSwitch();
					}
					ViewUtil.showShortToast(PaymentLimitActivity.this, getString(R.string.json_exception));
				}
			} else {
				if (taskId == 0) {
					undoSwitch();
				}
				ViewUtil.showShortToast(PaymentLimitActivity.this, getString(R.string.http_exception));
			}
		}
	}

}
