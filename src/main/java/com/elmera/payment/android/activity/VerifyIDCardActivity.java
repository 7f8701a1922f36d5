/*
 * Checks the ID number the user types against the stored member's certificate number before moving
 * on to mobile verification. Only the last six characters are compared. A match opens
 * MobileVerifyActivity_ and passes along this screen's "comeFrom" extra. The soft keyboard is
 * toggled half a second after the views are ready.
 */
package com.elmera.payment.android.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmera.payment.android.R;
import com.elmera.payment.android.widget.CellEditView;

import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_verify_idcard)
public class VerifyIDCardActivity extends BaseActivity {

	@ViewById
	TextView tvTitle;
	@ViewById
	ImageView ivBack;
	@ViewById
	CellEditView etIdentityCard;
	@ViewById
	EditText editText;

	@ViewById
	Button btNext;

	@AfterViews
	void initView() {
		tvTitle.setText("验证身份信息");
		ivBack.setVisibility(View.VISIBLE);

		// Ties the cell-style input to the real EditText and the next button, then puts it in
		// ID-card mode.
		etIdentityCard.bindEditText(editText, btNext);
		etIdentityCard.setIdCard();

		// 弹出虚拟键盘
		Timer timer = new Timer();
		// Runs once after 500 ms on the Timer's own thread, then cancels the timer so that thread
		// ends.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) etIdentityCard
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				// toggleSoftInput flips the keyboard, so this shows it only if it is hidden at
				// that moment.
				inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				timer.cancel();
			}
		}, 500);
	}

	@Click
	void ivBack() {
		finish();
	}

	@Click
	void btNext() {
		if (etIdentityCard.getText().isEmpty()) {
			showResultDialog("", "请输入你实名认证所填写的身份证号码", "", null);
		} else {
			// 只校验身份证号码后六位
			String appCertNo=appContext.getPersonMember().certNo;
			// Example: an 18-character certNo ending in "12345X" gives substring(12) = "12345X",
			// and the input must equal it exactly.
			int length=appCertNo.length();
			appCertNo=appCertNo.substring(length-6);		
			if(!etIdentityCard.getText().equals(appCertNo)){
				showResultDialog("", "身份证号码校验失败", "", null);
			}else{
				Intent intent=new Intent(this,MobileVerifyActivity_.class);
				// Forwards the caller's extra unchanged, which is null if it was never set.
				intent.putExtra("comeFrom",getIntent().getStringExtra("comeFrom"));
				startActivity(intent);
			}
		}
	}

}
