/*
 * Last authentication step, showing the name, job number and identity card passed in as extras.
 * When the result extra is true, a payment password input appears and Next submits authentication
 * as task 0. When it is false, a mismatch status appears and Next just closes the screen. After
 * success, the dialog's click runs an auto login (task 1), which saves fresh login info, clears
 * the cached member and clears activities.
 */
package com.elmera.payment.android.activity;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.elmera.payment.android.AppManager;
import com.elmera.payment.android.R;
import com.elmera.payment.android.common.net.AsyncTaskCallback;
import com.elmera.payment.android.common.net.MutiTask;
import com.elmera.payment.android.common.util.SerializableUtil;
import com.elmera.payment.android.common.util.SharedPreferencesUtil;
import com.elmera.payment.android.common.util.ViewUtil;
import com.elmera.payment.android.entity.LoginInfo;
import com.elmera.payment.android.widget.CellEditView;
import com.elmera.payment.android.widget.ResultDialogFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_realnameauth_confirm)
public class RealNameAuthConfirmActivity extends BaseActivity {
	@ViewById
	ImageView ivBack;
	@ViewById
	TextView tvTitle;
	@ViewById
	LinearLayout linPaymentPwd;
	@ViewById
	CellEditView etPayPwd;
	@ViewById
	EditText editText;
	@ViewById
	Button btNext;
	@ViewById
	CheckBox cbShowPwd;
	@ViewById
	Button btStatus;
	@ViewById
	TextView tvMemberName;
	@ViewById
	TextView tvJobNo;
	@ViewById
	TextView tvIdentityCard;
	/**
	 * Defaults to true, so a caller that omits this extra gets the success layout.
	 */
	@Extra
	boolean result = true;
	@Extra
	String jobNo;
	@Extra
	String identityCard;
	@Extra
	String memberName;
	
	@AfterViews
	void iniView() {
		tvTitle.setText("信息确认 3/3");
		ivBack.setVisibility(View.VISIBLE);
		tvMemberName.setText(memberName);
		tvJobNo.setText(jobNo);
		tvIdentityCard.setText(identityCard);
		// The cell view is bound to the button only in the success branch. In the failure branch
		// the button is enabled by hand because nothing else would enable it.
		if (result) {
			linPaymentPwd.setVisibility(View.VISIBLE);
			btStatus.setText("实名信息一经确认，不可修改！");
			btStatus.setTextColor(getResources().getColor(R.color.green));
			btStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_right, 0, 0, 0);
			etPayPwd.bindEditText(editText, btNext);
		} else {
			btStatus.setText("您的实名信息不匹配，请重新填写");
			btStatus.setTextColor(getResources().getColor(R.color.red));
			btStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_error, 0, 0,
					0);
			
			btNext.setText("重新填写");
			btNext.setBackgroundColor(getResources().getColor(R.color.red));
			
			btNext.setEnabled(true);
		}
	}
	
	// 认证
	void authentication(String payPwd) {
		String serviceName = "personalAuthenticationService";
		// Passes an empty string as the third argument. The identity card and job number come from
		// the extras.
		JSONObject json = service.authentication(appContext.getPersonMember().memberNo, 
				memberName, "", identityCard, jobNo, payPwd);
		MutiTask task = new MutiTask(this, new MyResultCallback());
		task.execute(0, serviceName, json, null, null);
	}
	
	// 认证成功后，重新获取最新个人信息
	void personalAutoLogin() {
		String serviceName = "personalLoginService";
		// Reads mobile and pwd from the cached member. This must happen before the task-1 result
		// sets personMember to null.
		JSONObject json = service.personalAutoLogin(appContext.getPersonMember().mobile,appContext.getPersonMember().pwd);
		MutiTask task = new MutiTask(this, new MyResultCallback());
		task.execute(1, serviceName, json, null, null);
	}
	
	@Click
	void ivBack() {
		finish();
	}
	
	@Click
	void cbShowPwd() {
        if(cbShowPwd.isChecked()) {  
        	etPayPwd.setShowMode(true);
        } else {
        	etPayPwd.setShowMode(false);
        }
	}
	
	@Click
	void btNext() {
		// The result field chosen at start-up decides between submitting and simply finishing.
		if(result) { // 成功页面
			btNext.setClickable(false);
			showProgress();
			authentication(etPayPwd.getText());
		} else {
			finish();
		}
	}
	
	// 结果处理
	class MyResultCallback implements AsyncTaskCallback {

		@Override
		public void resultOperate(int taskId, String result, Object extras) {
			// Inside this method the parameter result hides the activity's boolean result field.
			stopProgress();
			btNext.setClickable(true);
			if (result != null) {
				try {
					JSONObject obj = new JSONObject(result);
					boolean bresult = obj.getBoolean("result");
					if (bresult) {
						if(taskId == 0) {
							showResultDialog("", "恭喜，实名认证成功！", "",new ResultDialogFragment.DialogClickListener() {
								@Override
								public void doClick(ResultDialogFragment newFragment) {
									// The auto login starts only when the success dialog is
									// clicked, not as soon as authentication succeeds.
									personalAutoLogin();
								}
							});
						} else if(taskId == 1) { // 重新获取用户信息
							JSONObject returnObj = obj.getJSONObject("returnObj");
							Gson gson = new Gson();
							LoginInfo info = gson.fromJson(returnObj.toString(), LoginInfo.class);
							
							// 保存登录后的数据
							SharedPreferencesUtil.saveData(RealNameAuthConfirmActivity.this, "logininfo",SerializableUtil.obj2Str(info));

							// Cleared only after the new LoginInfo has been written to preferences
							// under "logininfo".
							appContext.personMember = null; // 清空缓存的用户数据
							AppManager.removeActivity(3, MainActivity_.class);
						}
					} else {
						String errorInfo = obj.getString("errorInfo");
						showResultDialog("", errorInfo, "", null);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ViewUtil.showShortToast(RealNameAuthConfirmActivity.this,getString(R.string.json_exception));
				}
			} else {
				ViewUtil.showShortToast(RealNameAuthConfirmActivity.this, getString(R.string.http_exception));
			}
		}
	}
}
