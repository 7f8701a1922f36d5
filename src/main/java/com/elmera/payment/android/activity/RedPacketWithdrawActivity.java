/*
 * Shows the user's withdrawable red packet balance and submits a withdrawal to the account number
 * passed in as an extra. Both requests go through MutiTask to the same MyResultCallback, which
 * tells them apart by task id: 0 for the balance query and 1 for the withdrawal. The balance is
 * fetched again on every onResume, so it refreshes after returning from the withdrawal record
 * screen, and it decides whether the withdraw button is enabled.
 */
package com.elmera.payment.android.activity;

import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmera.payment.android.R;
import com.elmera.payment.android.common.net.AsyncTaskCallback;
import com.elmera.payment.android.common.net.MutiTask;
import com.elmera.payment.android.common.util.StringUtil;
import com.elmera.payment.android.common.util.ViewUtil;
import com.elmera.payment.android.widget.ResultDialogFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_redpacket_withdraw)
public class RedPacketWithdrawActivity extends BaseActivity {

	@ViewById
	ImageView ivBack;
	@ViewById
	TextView tvTitle, tvRight, tvWithdrawMethod, tvWithdrawAmt;
	@ViewById
	Button btWithdraw;

	@Extra
	String accountNo;

	@AfterViews
	void initView() {
		tvTitle.setText("申请提现");
		ivBack.setVisibility(View.VISIBLE);
		tvRight.setText("提现记录");
		String withdrawMethod = String
				.format("提现到<font color=\"#ff5b5c\"> 富之富 </font>账户");
		tvWithdrawMethod.setText(Html.fromHtml(withdrawMethod));

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The progress indicator shown here is hidden again in the callback, whatever the outcome.
		showProgress();
		findCurrentRePacketInfo();
	}

	// 查询可提现金额
	void findCurrentRePacketInfo() {
		String serviceName = "redPacketService";
		// The member number comes from the logged-in person held by appContext.
		JSONObject json = service.findCurrentRePacketInfo(appContext
				.getPersonMember().memberNo);
		MutiTask task = new MutiTask(RedPacketWithdrawActivity.this,
				new MyResultCallback());
		task.execute(0, serviceName, json, null, null);
	}

	void withdraw() {
		String serviceName = "redPacketService";
		// accountNo is the intent extra exactly as received.
		JSONObject json = service.withdraw(accountNo);
		MutiTask task = new MutiTask(RedPacketWithdrawActivity.this,
				new MyResultCallback());
		task.execute(1, serviceName, json, null, null);
	}

	@Click
	void ivBack() {
		finish();
	}

	@Click
	void tvRight() {
		startActivity(new Intent(RedPacketWithdrawActivity.this,
				RedPacketWithdrawRecordActivity_.class));
	}

	@Click
	void btWithdraw() {
		showProgress();
		// Blocks a second withdrawal while one is in flight. The callback restores clickability on
		// every outcome.
		btWithdraw.setClickable(false);
		withdraw();
	}

	class MyResultCallback implements AsyncTaskCallback {
		@Override
		public void resultOperate(int taskId, String result, Object objFlag) {
			stopProgress();
			// This runs before any parsing, so every outcome, including exceptions, leaves the
			// button clickable again; setEnabled below still decides whether it can be used.
			btWithdraw.setClickable(true);
			if (result != null) {
				try {
					JSONObject obj = new JSONObject(result);
					boolean bresult = obj.getBoolean("result");
					if (bresult) {
						if (taskId == 0) {
							JSONObject returnObj = obj.getJSONObject("returnObj");
							// The balance is passed through StringUtil.divide100 before the 元
							// suffix is added.
							long accountBalance = returnObj.getInt("accountBalance");
							tvWithdrawAmt.setText(StringUtil
									.divide100(accountBalance) + " 元");

							// A zero or negative balance disables withdrawing; e.g. a returned
							// balance of 0 shows the zero amount and greys out the button.
							if (accountBalance > 0) {
								btWithdraw.setEnabled(true);
							} else {
								btWithdraw.setEnabled(false);
							}
						} else if (taskId == 1) {
							// On success the screen closes once the user acknowledges the dialog.
							showResultDialog("", "提现成功！", "",
									new ResultDialogFragment.DialogClickListener() {

										@Override
										public void doClick(
												ResultDialogFragment dialog) {
											dialog.dismiss();
											finish();
										}
									});
						}
					} else {
						String errorInfo = obj.getString("errorInfo");
						showResultDialog("", errorInfo, "", null);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ViewUtil.showShortToast(RedPacketWithdrawActivity.this,
							getString(R.string.json_exception));
				}
			} else {
				ViewUtil.showShortToast(RedPacketWithdrawActivity.this,
						getString(R.string.http_exception));
			}

		}
	}
}
