/*
 * Shows details of a distributed red packet and lets the user stop the distribution. initData
 * fills the two summary lines with zero values, formatted into HTML string resources. Stopping
 * asks for confirmation, then sends distributeId to the server as task 0. On success a dialog
 * appears, and tapping it closes the screen.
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
import com.elmera.payment.android.widget.ChooseDialogFragment;
import com.elmera.payment.android.widget.ResultDialogFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

/**
 * 红包详情页
 * 
 */
@EActivity(R.layout.activity_redpacket_record)
public class PacketRecordActivity extends BaseActivity {

	@Extra
	String distributeId;

	@ViewById
	TextView tvTitle;
	@ViewById
	ImageView ivBack;
	@ViewById
	Button stopDistributing;
	@ViewById
	TextView redpacketTotality;
	@ViewById
	TextView redpacketBalances;

	@AfterViews
	void initView() {
		tvTitle.setText(R.string.redpacket_title_distributed);
		ivBack.setVisibility(View.VISIBLE);
		redpacketTotality.setVisibility(View.VISIBLE);
		redpacketBalances.setVisibility(View.VISIBLE);
		stopDistributing.setVisibility(View.VISIBLE);
		initData();
	}

	private void initData() {
		// 初始化总发出，总抢回
		String totalIssue = "0";
		String typeB = "0";
		String balances = "0.00";
		setRedpacketTotality(totalIssue, typeB, balances);
		// 初始化已抢个数，余额
		String grabNumber = "0";
		String grabAmount = "0.00";
		setRedpacketBalances(grabNumber, grabAmount);
	}

	/**
	 *
	 *设置红包的初始-总发出多少，总抢回多少，余额多少
	 * 
	 */
	void setRedpacketTotality(String totality, String Bprice, String amount) {
		String sTotality = getResources().getString(R.string.redpacket_totality);
		// The resource is a format string that takes the three values in this order, and the
		// result is rendered as HTML.
		sTotality = String.format(sTotality, totality, Bprice, amount);
		redpacketTotality.setText(Html.fromHtml(sTotality));
	}

	/**
	 * 设置已抢个数和余额
	 * 
	 */
	void setRedpacketBalances(String number, String amount) {
		String sAmonut = getResources().getString(R.string.redpacket_balances);
		// Each value is wrapped in a red font tag before formatting, so "0" becomes <font
		// color="#ff5b5c">0</font> and only the numbers show in that color.
		sAmonut = String.format(sAmonut, "<font color=\"#ff5b5c\">" + number + "</font>",
				"<font color=\"#ff5b5c\">" + amount + "</font>");
		redpacketBalances.setText(Html.fromHtml(sAmonut));
	}

	/**
	 * 返回
	 */
	@Click
	void ivBack() {
		finish();
	}

	/**
	 * 终止发红包
	 */
	@Click
	void stopDistributing() {
		showChoosetDialog("", "确认终止发红包？", "", "", new ChooseDialogFragment.DialogClickListener() {

			@Override
			public void doPositiveClick(ChooseDialogFragment fragment) {

				// distributeId comes from the launching intent, and the request is sent only after
				// the user confirms.
				postStopDistribute(distributeId);
			}

			@Override
			public void doNegativeClick(ChooseDialogFragment fragment) {
				fragment.dismiss();
			}
		});

	}

	void postStopDistribute(String distributeId) {
		String serviceName = "redPacketService";
		JSONObject json = service.stopDistribute(distributeId);
		MutiTask task = new MutiTask(this, new MyResultCallback());
		// The callback does not check the task id; it handles every result the same way.
		task.execute(0, serviceName, json, null, null);
	}

	class MyResultCallback implements AsyncTaskCallback {

		@Override
		public void resultOperate(int taskId, String result, Object extras) {
			if (result != null) {
				JSONObject obj;
				try {
					obj = new JSONObject(result);
					boolean bresult = obj.getBoolean("result");
					if (bresult) {
						// JSONObject.NULL equals null, so a JSON null returnObj skips the dialog
						// and nothing is shown, while a missing key throws into the catch. The
						// next line throws unless returnObj is an object, so the success dialog
						// appears only for an object.
						if (!obj.get("returnObj").equals(null)) {
							obj.getJSONObject("returnObj");
							showResultDialog("终止成功", "请在提现账户，核对您的金额", "", new ResultDialogFragment.DialogClickListener() {

								@Override
								public void doClick(ResultDialogFragment fragment) {
									// Tapping the success dialog closes this detail screen.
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
					ViewUtil.showShortToast(PacketRecordActivity.this, getString(R.string.json_exception));
				}
			} else {
				// A null result means the request failed; only a toast is shown and the screen
				// stays open.
				ViewUtil.showShortToast(PacketRecordActivity.this, getString(R.string.http_exception));
			}
		}
	}
}
