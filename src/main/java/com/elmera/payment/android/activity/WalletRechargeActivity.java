/*
 * Recharge screen for one card, whose number arrives as the cardNo extra and is shown read-only.
 * On start it fetches the member's account as task 0 and shows the balance. Next posts a recharge
 * order as task 1 with the typed amount. When the order succeeds, the amount is compared with the
 * fetched balance. The result is either a shortage toast or a PayConfirmFragment carrying the
 * amount and the returned trade number.
 */
package com.elmera.payment.android.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmera.payment.android.R;
import com.elmera.payment.android.common.net.AsyncTaskCallback;
import com.elmera.payment.android.common.net.MutiTask;
import com.elmera.payment.android.common.util.StringUtil;
import com.elmera.payment.android.common.util.ViewUtil;
import com.elmera.payment.android.entity.PayInfo;
import com.elmera.payment.android.widget.ClearEditText;
import com.elmera.payment.android.widget.PayConfirmFragment;

import java.math.BigDecimal;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_wallet_recharge)
public class WalletRechargeActivity extends BaseActivity {
	@ViewById ImageView ivBack;
	@ViewById TextView tvTitle, tvAccountAmt;
	@ViewById ClearEditText etCardNo;
	@ViewById EditText etPayAmount;
	@ViewById Button btNext;
	@Extra String cardNo;
	PayConfirmFragment fragment;
	/**
	 * rechargeAmount is the typed text: it is sent with the order, then parsed for the comparison
	 * and the payment. myAmt holds the balance string from StringUtil.divide100 and stays null
	 * until the account lookup succeeds.
	 */
	String rechargeAmount, myAmt;

	@AfterViews
	void initView() {
		tvTitle.setText(R.string.wallet_recharge);
		ivBack.setVisibility(View.VISIBLE);
		// The card recharged is the one this screen was opened for.
		etCardNo.setText(cardNo);
		// The card field is read-only, so the recharged card cannot be changed.
		etCardNo.setEnabled(false);
		// Next stays disabled until the amount watcher sees a usable value.
		btNext.setEnabled(false);

		// 查找个人账户
		personalAccount();
	}

	@TextChange
	void etPayAmount() {
		// A lone decimal point is no amount yet: Next waits for a digit.
		if (etPayAmount.getText().toString().isEmpty() || etPayAmount.getText().toString().equals(".")) {
			btNext.setEnabled(false);
		} else {
			btNext.setEnabled(true);
		}
	}

	@Click
	void btNext() {
		// Blocked until the callback restores it, so a double tap does not post two orders.
		btNext.setClickable(false);
		rechargeAmount = etPayAmount.getText().toString();
		// 充值申请
		postCreateOrder(cardNo, rechargeAmount);
		showProgress();
	}

	// 查找个人账户
	void personalAccount() {
		String serviceName = "personalAccountService";
		JSONObject json = service.personalAccount(appContext.getPersonMember().memberNo);

		MutiTask task = new MutiTask(this, new MyResultCallback());
		// Task id 0 marks the account lookup in the shared callback.
		task.execute(0, serviceName, json, null, null);
	}

	// 充值申请
	void postCreateOrder(String cardNo, String amt) {
		String serviceName = "offlineTradeMgrService";
		JSONObject json = service.rechargeRequest(cardNo, amt, appContext.getPersonMember().memberNo);

		MutiTask task = new MutiTask(this, new MyResultCallback());
		// Task id 1 marks the recharge order.
		task.execute(1, serviceName, json, null, null);
	}

	@Click
	void ivBack() {
		finish();
	}

	private class MyResultCallback implements AsyncTaskCallback {
		@Override
		public void resultOperate(int taskId, String result, Object extras) {
			stopProgress();
			// Restored after either task and after failures, since the callback runs once per
			// request.
			btNext.setClickable(true);
			if (result == null) {
				ViewUtil.showShortToast(WalletRechargeActivity.this,
						getString(R.string.http_exception));
			} else {
				try {
					JSONObject obj = new JSONObject(result);
					boolean bresult = obj.getBoolean("result");
					if (bresult) {
						// A JSON null returnObj equals null and skips handling; a missing key
						// throws into the catch.
						if (!obj.get("returnObj").equals(null)) {
							JSONObject returnObj = obj.getJSONObject("returnObj");
							if (taskId == 0) {
								// 金额
								myAmt = StringUtil.divide100(returnObj.getLong("accountAmount"));
								
								// The balance is shown in parentheses with the yuan unit; for
								// example, myAmt "12.50" gives " (12.50元)".
								tvAccountAmt.setText(" (" + myAmt + "元)");
							} else if (taskId == 1) {
								// compareTo returns 1 only when the amount exceeds the balance.
								// "30" against "12.50" gives 1 and the toast, while "12.5" against
								// "12.50" gives 0 and continues. If the balance never loaded,
								// myAmt is null and the check is skipped.
								if (myAmt != null && (new BigDecimal(rechargeAmount)).compareTo
										(new BigDecimal(myAmt)) == 1) {
									ViewUtil.showShortToast(
											WalletRechargeActivity.this, "您的余额不足");
								} else {
									// Reading tradeNo first makes a response without it throw into
									// the catch before any fragment is built.
									returnObj.getString("tradeNo");

									FragmentTransaction ft = getSupportFragmentManager()
											.beginTransaction();
									PayConfirmFragment fragment = PayConfirmFragment
											.newInstance("富钱包充值", null);
									Bundle bundle = new Bundle();
									bundle.putString("comeFrom", "walletrecharge");
									PayInfo info = new PayInfo();
									// payAmt is a float parsed from the same text, so "12.5"
									// becomes 12.5f. The trade number travels in info.other, and
									// the bundle also carries comeFrom set to walletrecharge.
									info.payAmt = Float.parseFloat(rechargeAmount);
									info.other = returnObj.getString("tradeNo");
									bundle.putSerializable("payinfo", info);
									fragment.setArguments(bundle);
									fragment.show(ft, "");
								}
							}
						}
					} else {
						// When result is false, the server's errorInfo is shown in a dialog.
						String errorInfo = obj.getString("errorInfo");
						showResultDialog("", errorInfo, "", null);
					}
				} catch (Exception e) {
					// A parse error or missing key from either task lands here and shows the JSON
					// error toast.
					e.printStackTrace();
					ViewUtil.showShortToast(WalletRechargeActivity.this,
							getString(R.string.json_exception));
				}
			}
		}
	}
}
