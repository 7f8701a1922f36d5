/*
 * Login screen. It prefills the last used mobile number and enables the button only while the
 * number has 11 characters and the password at least 6. On click it checks the password format and
 * posts the credentials through MutiTask. On success the callback stores the login info, the
 * timestamp the splash screen measures session age from, and the mobile number used for prefill.
 * It then routes to gesture setup or the main screen, depending on whether a pattern is saved for
 * the member. Back handling depends on the fromLoading and comeFrom extras.
 */
package com.elmera.payment.android.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.elmera.payment.android.AppContext;
import com.elmera.payment.android.R;
import com.elmera.payment.android.common.net.AsyncTaskCallback;
import com.elmera.payment.android.common.net.MutiTask;
import com.elmera.payment.android.common.util.SerializableUtil;
import com.elmera.payment.android.common.util.SharedPreferencesUtil;
import com.elmera.payment.android.common.util.StringUtil;
import com.elmera.payment.android.common.util.ViewUtil;
import com.elmera.payment.android.entity.LoginInfo;
import com.elmera.payment.android.widget.ClearEditText;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

/**
 * 登录页面
 */
@EActivity(R.layout.activity_login)
public class LoginActivity extends BaseActivity {


	@ViewById
	TextView tvTitle;
	@ViewById
	ImageView ivBack;
	@ViewById
	ClearEditText etMobile;
	@ViewById
	ClearEditText etPassword;
	@ViewById
	Button btLogin;
	@ViewById
	TextView txRegister, tvFindPwd;
	/**
	 * 来源页面
	 */
	@Extra
	String comeFrom;
	/**
	 * Set to "fromLoading" by the splash screen when it sends an expired session here.
	 */
	@Extra
	String fromLoading;

	@AfterViews
	void initView() {
		tvTitle.setText(getString(R.string.login));

		ivBack.setVisibility(View.VISIBLE);
		etMobile.setEditStyle(0);
		// Prefilled from "lastLogin", which the success callback writes after each login.
		etMobile.setText((String) SharedPreferencesUtil.getData(this, "lastLogin", ""));
		if(comeFrom!=null&&comeFrom.equals("logout")){
			ivBack.setVisibility(View.VISIBLE);

		}else{
			ivBack.setVisibility(View.VISIBLE);
		}
	}
	
	@Click
	void ivBack(){
		// This check does not exclude the next one. From the splash screen, MainActivity starts
		// and this screen also finishes, unless comeFrom is "logout". With "logout", MainActivity
		// starts but this screen is not finished.
		if(fromLoading!=null&&fromLoading.equals("fromLoading")){
			startActivity(new Intent(this,MainActivity_.class));
		}
		if(comeFrom!=null&&comeFrom.equals("logout")){
			startActivity(new Intent(this,MainActivity_.class));
		}else {
			finish();
		}

	}
	@Override
	public void onBackPressed() {
		// The hardware back key follows the same routing as the back icon instead of the default
		// finish.
		ivBack();
	}

	@TextChange
	void etMobile() {
		// Focus jumps to the password field only when the number reaches exactly 11 characters.
		// Every edit re-evaluates the button.
		if (etMobile.getValue().length() == 11) {
			etPassword.requestFocus();
		}
		isCanLogin();

	}

	/**
	 * 是否允许登陆
	 * 
	 */
	@TextChange
	void etPassword() {
		isCanLogin();
	}

	void isCanLogin() {
		// Only lengths are checked here. Example: 11 digits with a 6-character password enables
		// the button; a 5-character password disables it.
		if (etMobile.getValue().length() == 11 && etPassword.getValue().length() >= 6) {
			btLogin.setEnabled(true);
		} else {
			btLogin.setEnabled(false);
		}
	}

	@Click
	void btLogin() {
		// The format rule given in the dialog text (6 to 12 digits, letters or underscores) is
		// enforced only at click time, since the enable rule checks length alone.
		if (!StringUtil.validPassword(etPassword.getText().toString())) {
			showResultDialog("", "密码须为6~12位数字、字母或下划线", "", null);
		} else {
			String mobile =etMobile.getValue();
			String pwd=etPassword.getValue();
			
			// The request is queued before the progress indicator shows. The callback hides it
			// with stopProgress.
			personalLogin(mobile, pwd);
			showProgress();
			
		}
	}

	@Click
	void txRegister() {
		Intent intent = new Intent(this, MobileVerifyActivity_.class);
		// "register" and "findLoginPwd" are the comeFrom values LoginPwdSetupActivity branches on
		// for its title and flow.
		intent.putExtra("comeFrom", "register");
		startActivity(intent);
	}

	@Click
	void tvFindPwd() {
		Intent intent = new Intent(this, MobileVerifyActivity_.class);
		intent.putExtra("comeFrom", "findLoginPwd");
		startActivity(intent);
	}
	
	void personalLogin(String mobile,String pwd) {
		String serviceName = "personalLoginService";
		JSONObject json = service.personalLogin(mobile, pwd);
		MutiTask task = new MutiTask(this, new MyResultCallback());
		task.execute(0, serviceName, json, null, null);
	}

	class MyResultCallback implements AsyncTaskCallback {

		@Override
		public void resultOperate(int taskId, String result, Object tag) {
			// Progress is stopped first, so it is hidden on every path, including errors.
			stopProgress();
			if (result != null) {
				try {
					JSONObject obj = new JSONObject(result);
					boolean bresult = obj.getBoolean("result");
					if (bresult) {
						// A JSON null returnObj skips everything, so the user stays on this screen
						// with no message.
						if(!obj.get("returnObj").equals(null)){
							JSONObject returnObj = obj.getJSONObject("returnObj");
							
							
							//成功则存储登录信息
							Gson gson=new Gson();
							LoginInfo info=gson.fromJson(returnObj.toString(), LoginInfo.class);
							SharedPreferencesUtil.saveData(LoginActivity.this,"logininfo", SerializableUtil.obj2Str(info));
							//保存上次登录时间
							SimpleDateFormat s = new SimpleDateFormat(
									"yyyyMMddHHmmss");
							String lastLoginDate = s.format(new Date());
							SharedPreferencesUtil.saveData(LoginActivity.this,"lastLoginDate", lastLoginDate);
							// Feeds the mobile prefill on the next visit to this screen.
							SharedPreferencesUtil.saveData(LoginActivity.this,"lastLogin", info.personMember.mobile);
							// Gesture patterns are stored per member under "lockPattern_" plus
							// memberNo. The memberNo is read from AppContext, not from the info
							// parsed just above.
							String lockPattern=(String)SharedPreferencesUtil.getData(LoginActivity.this,"lockPattern_"+((AppContext)getApplication()).getPersonMember().memberNo, "");
							if(lockPattern.isEmpty()){//未设置手势
								startActivity(new Intent(LoginActivity.this, GestureSetupActivity_.class));
								finish();	
							}else {//设置过手势
								// Marking the gesture as valid means a user who just entered their
								// password is not asked for the pattern again right away.
								AppContext.isGestureValidity = true;
								Intent intent = new Intent(LoginActivity.this, MainActivity_.class); 
								// CLEAR_TOP removes activities above an existing MainActivity.
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
								finish();
							}
							
						}
					} else {
						// A missing "errorInfo" key throws and falls to the generic JSON toast
						// below.
						String errorInfo = obj.getString("errorInfo");
						showResultDialog("", errorInfo, "", null);
					}

				} catch (Exception e) {
					e.printStackTrace();
					ViewUtil.showShortToast(LoginActivity.this, getString(R.string.json_exception));
				}

			} else {
				ViewUtil.showShortToast(LoginActivity.this, getString(R.string.http_exception));
			}
		}

	}

}
