/*
 * Changes the member's payment password. The old and new values are typed into two cell-style
 * input views, each bound to an EditText, and sent to the password setting service with the type
 * "PAYPWD". The Next button cannot be clicked while a request runs; the length check or the
 * callback makes it clickable again. A success dialog closes the screen when the user clicks it.
 */
package com.elmera.payment.android.activity;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmera.payment.android.R;
import com.elmera.payment.android.common.net.AsyncTaskCallback;
import com.elmera.payment.android.common.net.MutiTask;
import com.elmera.payment.android.common.util.ViewUtil;
import com.elmera.payment.android.widget.CellEditView;
import com.elmera.payment.android.widget.ResultDialogFragment;

import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_modifypaypwd)
public class PaymentPwdModifyActivity extends BaseActivity {
	@ViewById
	ImageView ivBack;
	@ViewById
	TextView tvTitle;
	@ViewById
	CheckBox cbShowPwd;
	@ViewById
	CellEditView etPaymentPwd;
	@ViewById
	CellEditView etNewPaymentPwd;
	@ViewById
	Button btNext;
	@ViewById
	EditText editText;
	@ViewById
	EditText editText2;
	@ViewById
	ImageView ivPayNoteSwitch;
	@ViewById
	ImageView ivNoPwdSwitch;

	@AfterViews
	void initView() {
		tvTitle.setText("修改手机支付密码");
		ivBack.setVisibility(View.VISIBLE);
		btNext.setEnabled(true);
		etPaymentPwd.bindEditText(editText, editText2);
		etNewPaymentPwd.bindEditText(editText2, null);

		// 唤起键盘
		Timer timer = new Timer();
		// After a 500 ms delay the soft keyboard is toggled. The Timer cancels itself inside run,
		// so its background thread ends after this single task.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) etPaymentPwd.getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				timer.cancel();
			}
		}, 500);
	}

	/**
	 * The old and new values go to the service as typed. The callback does not look at the task
	 * id.
	 */
	void pwdSetting(String oldPwd, String pwd) {
		String serviceName = "pwdSettingService";
		JSONObject json = service.pwdSetting(appContext.getPersonMember().memberNo, "PAYPWD", oldPwd, pwd);
		MutiTask task = new MutiTask(this, new MyResultCallback());
		task.execute(0, serviceName, json, null, null);
	}

	@Click
	void ivBack() {
		finish();
	}

	@Click
	void cbShowPwd() {
		// Both fields always share one show mode, which follows the checkbox.
		if (cbShowPwd.isChecked()) {
			etPaymentPwd.setShowMode(true);
			etNewPaymentPwd.setShowMode(true);
		} else {
			etPaymentPwd.setShowMode(false);
			etNewPaymentPwd.setShowMode(false);
		}
	}

	@Click
	void btNext() {
		btNext.setClickable(false);
		// Only the new password is checked. Fewer than 6 characters makes the button clickable
		// again and shows the rule dialog without sending a request.
		if (etNewPaymentPwd.getText().length() < 6) {
			btNext.setClickable(true);
			showResultDialog("", "支付密码由6为数字组成", "", null);
		} else {
			showProgress();
			pwdSetting(etPaymentPwd.getText(), etNewPaymentPwd.getText());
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
						// The screen closes only when the dialog is clicked, so the confirmation
						// is seen first. If the server refuses, the screen stays open for another
						// try.
						showResultDialog("", "支付密码修改成功！", "", new ResultDialogFragment.DialogClickListener() {

							@Override
							public void doClick(ResultDialogFragment dialog) {
								PaymentPwdModifyActivity.this.finish();
							}
						});
					} else {
						String errorInfo = obj.getString("errorInfo");
						showResultDialog("", errorInfo, "", null);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ViewUtil.showShortToast(PaymentPwdModifyActivity.this, getString(R.string.json_exception));
				}
			} else {
				ViewUtil.showShortToast(PaymentPwdModifyActivity.this, getString(R.string.http_exception));
			}
		}
	}

}
