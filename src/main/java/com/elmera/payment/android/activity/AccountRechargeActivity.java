/*
 * Screen where a member enters an amount to recharge from a bank card that arrives as an extra.
 * The hint shows the minimum amount from the loaded params. Pressing Next blocks the button,
 * checks the amount against that minimum and, if it passes, sends a recharge request through
 * MutiTask. The callback turns the returned action and parameter map into a URL and a query
 * string, then opens PAPayActivity_ with them and the card number. Any failure re-enables the
 * button and shows a dialog or toast.
 */
package com.elmera.payment.android.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmera.payment.android.R;
import com.elmera.payment.android.common.net.AsyncTaskCallback;
import com.elmera.payment.android.common.net.MutiTask;
import com.elmera.payment.android.common.util.DeviceUtil;
import com.elmera.payment.android.common.util.ViewUtil;
import com.elmera.payment.android.entity.BankCardInfo;

import java.math.BigDecimal;
import java.util.Iterator;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_account_recharge)
public class AccountRechargeActivity extends BaseActivity {
	@ViewById
	TextView tvTitle;
	@ViewById
	ImageView ivBack;
	@ViewById
	EditText etRechargeAmt;
	@Extra
	BankCardInfo bankcardinfo;
	@ViewById
	Button btNext;
	
	@AfterViews
	void iniView(){
		tvTitle.setText(getString(R.string.home_recharge));
		ivBack.setVisibility(View.VISIBLE);
		
		setRechargeAmountHint();
	}
	
	/**
	 * Next is enabled whenever the field has any text but a lone decimal point. The minimum amount
	 * is checked only in recharge().
	 */
	@TextChange
	void etRechargeAmt(){
		if(etRechargeAmt.getText().length() > 0 && !etRechargeAmt.getText().toString().equals(".")){
			btNext.setEnabled(true);
		} else {
			btNext.setEnabled(false);
		}
	}
	
	@Click
	void ivBack(){
		finish();
	}
	
	@Click
	void btNext(){
		// The button is made clickable again either by the minimum-amount check in recharge() or
		// by the callback when the reply arrives.
		btNext.setClickable(false);
		recharge();
	}
	void recharge(){
		String rechargeAmt = etRechargeAmt.getText().toString();
		BigDecimal amount = new BigDecimal(rechargeAmt);        
		BigDecimal minAmount = new BigDecimal(appContext.params.getAllUserRgeMinAmount());

		// compareTo gives -1 only when the amount is below the minimum, so an amount equal to it
		// passes. With a minimum of 10, 9.99 is refused and 10 goes through.
		if (amount.compareTo(minAmount) == -1) {
			btNext.setClickable(true);
			ViewUtil.showShortToast(AccountRechargeActivity.this, "充值金额不能小于" + appContext.params.getAllUserRgeMinAmount() + "元");
		} else {
			String serviceName = "rechargeService";
			JSONObject json = service.recharge(appContext.getPersonMember().memberNo, rechargeAmt, "PAPAY", DeviceUtil.getIMEI(this), bankcardinfo.id);
			MutiTask task = new MutiTask(this, new MyResultCallback());
			// Task id 0 comes back as taskId in the callback, which does not look at it.
			task.execute(0, serviceName, json, null, null);
		}
	}
	class MyResultCallback implements AsyncTaskCallback {
		@Override
		public void resultOperate(int taskId, String result, Object extras) {
			stopProgress();
			btNext.setClickable(true);
			if (result != null) {
				try {
					JSONObject obj = new JSONObject(result);
					boolean bresult = obj.getBoolean("result");
					if (bresult) {
						if (!obj.get("returnObj").equals(null)) {// 根据returnObj是否为空来判断是否有返回数据
							JSONObject returnObj = obj.getJSONObject("returnObj");
							String url = returnObj.getString("action");
							// Joins each key and value as key=value followed by '&', in the order
							// apiMap.keys() returns them. A value whose string form is null
							// becomes empty, so {a:1, b:null} gives a=1&b=&.
							StringBuilder builder = new StringBuilder();
							JSONObject apiMap = returnObj.getJSONObject("apiMap");
							Iterator nameItr = apiMap.keys();
							String key = null;
							while(nameItr.hasNext()) {
								key = nameItr.next().toString();
								String s = apiMap.getString(key).equals("null")?"":apiMap.getString(key);
								builder.append(key).append('=').append(s).append('&');
							}
							// Cuts the trailing '&'. An empty apiMap leaves the builder empty, and
							// substring(0, -1) then throws; the catch reports that with the JSON
							// error toast.
							String data = builder.substring(0, builder.length() - 1);
							Intent intent = new Intent(AccountRechargeActivity.this,PAPayActivity_.class);
							intent.putExtra("url", url);
							intent.putExtra("data", data);
							intent.putExtra("cardNo", bankcardinfo.bankcardNo);
							startActivity(intent);
						}
					} else {
						String errorInfo = obj.getString("errorInfo");
						showResultDialog("", errorInfo, "", null);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ViewUtil.showShortToast(AccountRechargeActivity.this, getString(R.string.json_exception));
				}
			} else {
				ViewUtil.showShortToast(AccountRechargeActivity.this, getString(R.string.http_exception));
			}
		}
	}
	/**
	 * Puts the minimum amount from params into the hint's format string. It is called once, from
	 * iniView.
	 */
	void setRechargeAmountHint(){
		String hint = getString(R.string.recharge_amount_hint);
		hint = String.format(hint, appContext.params.getAllUserRgeMinAmount());
		etRechargeAmt.setHint(hint);
	}
}
