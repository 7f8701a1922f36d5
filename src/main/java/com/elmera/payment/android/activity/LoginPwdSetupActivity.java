/*
 * Sets a login password in two flows chosen by the comeFrom extra. For "registerGuide" and
 * "register", the validated password is passed with all incoming extras to the payment-password
 * setup screen. For "findLoginPwd" or any other value, it is sent with the mobile number, process
 * code and SMS code as a reset request. The same extra picks the title, whether a skip label
 * appears, and the wording and AppManager.removeActivity depth of the cancel dialog. comeFrom must
 * be non-null, since every branch calls equals on it.
 */
package com.elmera.payment.android.activity;

import android.content.Intent;
import android.text.InputType;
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
import com.elmera.payment.android.widget.ChooseDialogFragment;
import com.elmera.payment.android.widget.ResultDialogFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_loginpwd_setup)
public class LoginPwdSetupActivity extends BaseActivity{
	@Extra
	String comeFrom;
	@Extra
	String mobileNo;
	@Extra
	String processCode;
	@Extra
	String smsCode;

	@ViewById
	TextView tvTitle, tvRight;
	@ViewById
	ImageView ivBack;
	@ViewById
	EditText etLoginPwd;
	@ViewById
	CheckBox cbShowPwd;
	@ViewById
	Button btNext;
	@AfterViews
	void iniView() {
		ivBack.setVisibility(View.VISIBLE);
		// A null comeFrom throws here. An unmatched value leaves the layout's default title.
		if(comeFrom.equals("registerGuide")){
			tvTitle.setText("设置登录密码");
			// Only the guided registration flow labels the right-hand view, which opens the same
			// cancel dialog as back.
			tvRight.setText("跳过注册");
		}else if(comeFrom.equals("register")){
			tvTitle.setText("设置登录密码 2/3");
		}else if(comeFrom.equals("findLoginPwd")){
			tvTitle.setText("重设登录密码 2/2");
		}

	}

	void resetPwd() {
		String serviceName = "resetLoginPwdService";
		// The password is read from the field when the request is built, so it is the text at
		// click time.
		JSONObject json = service.resetPwd(mobileNo, processCode, etLoginPwd.getText().toString(), smsCode);
		MutiTask task = new MutiTask(this, new MyResultCallback());
		task.execute(0, serviceName, json, null, null);
	}
	
	@Click
	void ivBack(){
		// The back icon closes only this screen, unlike the hardware back key, which asks first.
		finish();

	}
	
	@Click
	void tvRight() {
		showDialog();
	}

	@Override
	public void onBackPressed() {
		showDialog();
	}
	
	void showDialog() {
		// Registration flows unwind with depth 3 and the reset flow with depth 2 when confirmed.
		if(comeFrom.equals("registerGuide")||comeFrom.equals("register")){
			showChoosetDialog("终止注册提示", "注册还未完成，确定跳过该步骤？", "", "", new ChooseDialogFragment.DialogClickListener() {
				@Override
				public void doPositiveClick(ChooseDialogFragment fragment) {
					AppManager.removeActivity(3, null);
					fragment.dismiss();
				}

				@Override
				public void doNegativeClick(ChooseDialogFragment fragment) {
					fragment.dismiss();
				}
			});
		}else{
			showChoosetDialog("", "取消重设登录密码操作", "按错了", "确认", new ChooseDialogFragment.DialogClickListener() {
				@Override
				public void doPositiveClick(ChooseDialogFragment fragment) {
					AppManager.removeActivity(2, null);
					fragment.dismiss();
				}

				@Override
				public void doNegativeClick(ChooseDialogFragment fragment) {
					fragment.dismiss();
				}
			});
		}

	}

	@TextChange
	void etLoginPwd(){
		// Length alone enables the button; the format rule is checked on click.
		if(etLoginPwd.getText().length()<6){
			btNext.setEnabled(false);
		}else {
			btNext.setEnabled(true);
		}
	}
	
	@Click
	void cbShowPwd() {
		if (cbShowPwd.isChecked()) {
			// Both branches keep TYPE_CLASS_TEXT and switch only the variation between visible and
			// masked password.
			etLoginPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		} else {
			etLoginPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		// 光标移到文本末尾
		etLoginPwd.setSelection(etLoginPwd.getText().length());
	}

	@Click
	void btNext() {
		if (!StringUtil.validPassword(etLoginPwd.getText().toString())) {
			showResultDialog("", "密码须为6~12位数字、字母或下划线", "", null);
		} else {
			if (comeFrom.equals("registerGuide") || comeFrom.equals("register")) {// 跳转到设置支付密码页
				Intent intent=new Intent(this, PaymentPwdSetupActivity_.class);
				// Forwarding every extra passes comeFrom, mobileNo, processCode and smsCode to the
				// next step, with loginPwd added. No request is sent here, so the button stays
				// clickable.
				intent.putExtras(getIntent().getExtras());
				intent.putExtra("loginPwd", etLoginPwd.getText().toString());
				startActivity(intent);
			} else {//提交修改的登录密码
				// Only the reset path blocks repeat clicks. The callback re-enables clicking
				// whatever the outcome.
				btNext.setClickable(false);//防止重复点击
				showProgress();
				resetPwd();
			}
		}
	}
	class MyResultCallback implements AsyncTaskCallback {

		@Override
		public void resultOperate(int taskId, String result, Object tag) {
			stopProgress();
			btNext.setClickable(true);//恢复点击
			if (result != null) {
				try {
					JSONObject obj = new JSONObject(result);
					boolean bresult = obj.getBoolean("result");
					if (bresult) {
						showResultDialog("", "重设登录密码成功!", "前往登录", new ResultDialogFragment.DialogClickListener() {

							@Override
							public void doClick(ResultDialogFragment fragment) {
								// Unwinding happens only when the dialog button is tapped, not
								// when the success response arrives.
								AppManager.removeActivity(2, null);
								
							}
						});
					} else {
						// A missing "errorInfo" key throws and falls to the generic JSON toast.
						String errorInfo = obj.getString("errorInfo");
						showResultDialog("", errorInfo, "", null);
					}

				} catch (Exception e) {
					e.printStackTrace();
					ViewUtil.showShortToast(LoginPwdSetupActivity.this, getString(R.string.json_exception));
				}

			} else {
				ViewUtil.showShortToast(LoginPwdSetupActivity.this, getString(R.string.http_exception));
			}
		}

	}
}
