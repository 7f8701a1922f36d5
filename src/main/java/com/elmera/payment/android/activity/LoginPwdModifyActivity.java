/*
 * Change-login-password screen. The old and new password fields enable the submit button once both
 * hold at least 6 characters, and a checkbox toggles plain display of both. Submission sends the
 * member number, the "LOGINPWD" type and both passwords through MutiTask. On success the user must
 * acknowledge a dialog; then the stored member info is cleared and AppManager.removeActivity is
 * called with LoginActivity_.
 */
package com.elmera.payment.android.activity;

import android.text.Selection;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmera.payment.android.AppManager;
import com.elmera.payment.android.R;
import com.elmera.payment.android.common.net.AsyncTaskCallback;
import com.elmera.payment.android.common.net.MutiTask;
import com.elmera.payment.android.common.util.StringUtil;
import com.elmera.payment.android.common.util.ViewUtil;
import com.elmera.payment.android.widget.ResultDialogFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

/**
 * 修改登录密码
 */
@EActivity(R.layout.activity_modifyloginpwd)
public class LoginPwdModifyActivity extends BaseActivity{
	@ViewById
	TextView tvTitle;
	@ViewById
	ImageView ivBack;
	@ViewById
	EditText etPassword, etNewPassword;
	@ViewById
	CheckBox cbShowPwd;
	@ViewById
	Button btNext;
	@AfterViews
	void iniView() {
		tvTitle.setText(getString(R.string.password_login_modify));
		ivBack.setVisibility(View.VISIBLE);

	}
	
	void pwdSetting(String oldPwd,String pwd) {
		String serviceName = "pwdSettingService";
		// Dereferences the stored member, so this screen needs a logged-in member to exist.
		JSONObject json = service.pwdSetting(appContext.getPersonMember().memberNo, "LOGINPWD",oldPwd,pwd);
		MutiTask task = new MutiTask(this, new MyResultCallback());
		task.execute(0, serviceName, json, null, null);
	}
	
	@Click
	void ivBack(){
		finish();
	}
	
	@TextChange
	void etPassword(){
		cheackData();
	}
	@TextChange
	void etNewPassword(){
		cheackData();
	}
	void cheackData(){
		// Both fields need 6 or more characters. Only the new password is format-checked later, on
		// click; the old one goes to the server as typed.
		if(etPassword.getText().length()<6||etNewPassword.getText().length()<6){
			btNext.setEnabled(false);
		}else {
			btNext.setEnabled(true);
		}
	}
	
	@Click
	void cbShowPwd() {
		if (cbShowPwd.isChecked()) {
			// Changing the transformation redraws the text, and the selection calls below put the
			// cursor back at the end of each field so typing continues there.
			etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			etNewPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		} else {
			etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
			etNewPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}
		Selection.setSelection(etPassword.getText(), etPassword.getText().length());
		Selection.setSelection(etNewPassword.getText(), etNewPassword.getText().length());
	}
	
	@Click
	void btNext() {
		if (!StringUtil.validPassword(etNewPassword.getText().toString())) {
			showResultDialog("", "密码须为6~12位数字、字母或下划线", "", null);
		} else {
			// Clickability is blocked here, separately from the enabled state that cheackData
			// controls. The callback restores it on every path.
			btNext.setClickable(false);//防止重复点击

			// The request is sent with the old password first and the new one second, matching the
			// parameter order of pwdSetting.
			pwdSetting( etPassword.getText().toString(), etNewPassword.getText().toString());
			showProgress();

			
		}
	}
	class MyResultCallback implements AsyncTaskCallback {

		@Override
		public void resultOperate(int taskId, String result, Object tag) {
			stopProgress();
			// Restored before any parsing, so a null or malformed response still leaves the button
			// usable.
			btNext.setClickable(true);//恢复点击

			if (result != null) {
				try {
					JSONObject obj = new JSONObject(result);
					boolean bresult = obj.getBoolean("result");
					if (bresult) {
						showResultDialog("", "更改成功！请使用新密码重新登录~", "", new ResultDialogFragment.DialogClickListener() {
							
							@Override
							public void doClick(ResultDialogFragment fragment) {
								// Nothing is cleared until the user taps the dialog. Dismissing it
								// any other way leaves the member stored.
								appContext.removeMemberInfo();
								AppManager.removeActivity(2,LoginActivity_.class);
								
							}
						});
					} else {
						// A missing "errorInfo" key throws into the generic JSON toast.
						String errorInfo = obj.getString("errorInfo");
						showResultDialog("", errorInfo, "", null);
					}

				} catch (Exception e) {
					e.printStackTrace();
					ViewUtil.showShortToast(LoginPwdModifyActivity.this, getString(R.string.json_exception));
				}

			} else {
				ViewUtil.showShortToast(LoginPwdModifyActivity.this, getString(R.string.http_exception));
			}
		}

	}
}
