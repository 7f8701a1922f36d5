/*
 * Shows the totals and remaining balance of one red packet passed in as an extra, and lets the
 * user stop its distribution. initView sets the header and calls initData, which fills two
 * HTML-styled summary lines from redpacketInfo. The stop button opens a confirmation dialog whose
 * positive branch sends a stopDistribute request through MutiTask. MyResultCallback then either
 * shows a success dialog that closes the screen or reports the server's error text.
 */
package com.elmera.payment.android.activity;

import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmera.payment.android.R;
import com.elmera.payment.android.common.net.AsyncTaskCallback;
import com.elmera.payment.android.common.net.MutiTask;
import com.elmera.payment.android.common.util.ViewUtil;
import com.elmera.payment.android.entity.RedPacketInfo;
import com.elmera.payment.android.widget.ChooseDialogFragment;
import com.elmera.payment.android.widget.ResultDialogFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_redpacket_setting)
public class RedPacketSettingActivity extends BaseActivity {

	@ViewById
	ImageView ivBack;
	@ViewById
	TextView tvTitle;
	@ViewById
	TextView redpacketTotality;
	@ViewById
	TextView redpacketBalances;
	@ViewById
	Button stopDistributing;
	/**
	 * Supplied by the launching intent. When it is absent, the screen keeps its zero values and
	 * the stop button stays disabled, so the click handler never reads its id.
	 */
	@Extra
	RedPacketInfo redpacketInfo;

	@AfterViews
	void initView() {
		tvTitle.setText("红包设置");
		ivBack.setVisibility(View.VISIBLE);
		initData();
	}

	private void initData() {
		// Zero placeholders are written first so both lines have text even when no red packet was
		// passed; the else branch overwrites them.
		setRedpacketTotality(0, "0.00", "0.00");
		setRedpacketBalances(0, "0.00");
		if (redpacketInfo == null) {
			stopDistributing.setEnabled(false);
		} else {
			int totality = redpacketInfo.totalCount;
			String eachAmount = redpacketInfo.getAmt();
			String totalAmount = redpacketInfo.getTotalAmt();
			int surplusCount = redpacketInfo.surplusCount;
			String surplusAmount = redpacketInfo.getSurplusAmt();
			setRedpacketTotality(totality, eachAmount, totalAmount);
			setRedpacketBalances(surplusCount, surplusAmount);
		}
	}

	void setRedpacketTotality(int totality, String eachAmount, String amount) {
		String sTotality = getString(R.string.redpacket_totality);
		// The resource string is expected to hold three format placeholders. Each argument is
		// wrapped in a red font tag so Html.fromHtml renders the numbers in red; e.g. a totality
		// of 10 becomes <font color="#ff5b5c">10</font> inside the sentence.
		sTotality = String.format(
				sTotality,
				"<font color=\"#ff5b5c\">" + totality + "</font>",
				"<font color=\"#ff5b5c\">" + eachAmount + "</font>",
				"<font color=\"#ff5b5c\">" + amount + "</font>");
		redpacketTotality.setText(Html.fromHtml(sTotality));
	}

	void setRedpacketBalances(int number, String amount) {
		String sAmonut = getString(R.string.redpacket_balances);
		// Uses the same scheme as setRedpacketTotality with two placeholders: the remaining count,
		// then the remaining amount.
		sAmonut = String.format(sAmonut, "<font color=\"#ff5b5c\">" + number
				+ "</font>", "<font color=\"#ff5b5c\">" + amount + "</font>");
		redpacketBalances.setText(Html.fromHtml(sAmonut));
	}

	@Click
	void ivBack() {
		finish();
	}

	@Click
	void stopDistributing() {

		showChoosetDialog("", "确认终止发红包？", "", "",
				new ChooseDialogFragment.DialogClickListener() {

					@Override
					public void doPositiveClick(ChooseDialogFragment dialog) {
						showProgress();
						// Keeps the button from being pressed again while the stop request is
						// pending; the callback makes it clickable again whatever the result.
						stopDistributing.setClickable(false);
						stopDistribute(redpacketInfo.id);
					}

					@Override
					public void doNegativeClick(ChooseDialogFragment dialog) {
						dialog.dismiss();
					}
				});
	}

	void stopDistribute(String distributeId) {
		String serviceName = "redPacketService";
		JSONObject json = service.stopDistribute(distributeId);
		MutiTask task = new MutiTask(RedPacketSettingActivity.this,
				new MyResultCallback());
		// Task id 0 is the only id this screen uses, so the callback does not branch on taskId.
		task.execute(0, serviceName, json, null, null);
	}

	class MyResultCallback implements AsyncTaskCallback {
		@Override
		public void resultOperate(int taskId, String result, Object objFlag) {
			stopProgress();
			stopDistributing.setClickable(true);
			// A null result is treated as a network failure, while a parse error or missing field
			// in the JSON lands in the catch block and shows the JSON error toast.
			if (result != null) {
				try {
					JSONObject obj = new JSONObject(result);
					boolean bresult = obj.getBoolean("result");
					if (bresult) {
						showResultDialog("终止成功", "请在提现账户，核对您的金额", "",
								new ResultDialogFragment.DialogClickListener() {
									@Override
									public void doClick(
											ResultDialogFragment dialog) {
										finish();
									}
								});
					} else {
						String errorInfo = obj.getString("errorInfo");
						showResultDialog("", errorInfo, "", null);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ViewUtil.showShortToast(RedPacketSettingActivity.this,
							getString(R.string.json_exception));
				}
			} else {
				ViewUtil.showShortToast(RedPacketSettingActivity.this,
						getString(R.string.http_exception));
			}

		}
	}
}
