/*
 * Modal notice shown before switching cards. Next is enabled only while the service-terms box is
 * checked, and it confirms by returning RESULT_OK with the launching intent. The back key does
 * nothing.
 */
package com.elmera.payment.android.activity;

import android.annotation.SuppressLint;
import android.os.Build;
import android.widget.Button;
import android.widget.CheckBox;

import com.elmera.payment.android.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

// 切卡提示
@EActivity(R.layout.activity_wallet_losstips)
public class WalletLossTipsActivity extends BaseActivity {
	@ViewById Button btNext;
	@ViewById CheckBox cbServiceTerm;

	@SuppressLint("NewApi")
	@AfterViews
	void initView() {
		// setFinishOnTouchOutside exists from API 11, so the call is guarded by this version
		// check.
		if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.HONEYCOMB) {
			setFinishOnTouchOutside(false);
		}
	}

	@Click
	void cbServiceTerm() {
		isCanNext();
	}

	void isCanNext() {
		if(!cbServiceTerm.isChecked()) {
			btNext.setEnabled(false);
		} else {
			btNext.setEnabled(true);
		}
	}

	@Click
	void btNext() {
		setResult(RESULT_OK, getIntent());
		finish();
	}

	@Override
	public void onBackPressed() {
		// 禁用返回键
	}
}
