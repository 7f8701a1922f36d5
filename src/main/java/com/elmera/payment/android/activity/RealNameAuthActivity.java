/*
 * First step of real-name authentication. The user types a name and a job number, and Next is
 * enabled only while both fields are non-empty. The server check runs as task 0, and on success
 * both values are forwarded to the second step.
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
import com.elmera.payment.android.common.util.ViewUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

// 实名认证
@EActivity(R.layout.activity_realnameauth_step1)
public class RealNameAuthActivity extends BaseActivity {
	@ViewById
	ImageView ivBack;
	@ViewById
	TextView tvTitle;
	@ViewById
	EditText etRealName;
	@ViewById
	EditText etJonNo;
	@ViewById
	Button btNext;

	@AfterViews
	void iniView() {
		tvTitle.setText("实名认证 1/3");
		ivBack.setVisibility(View.VISIBLE);
	}

	// 工号认证信息
	void authenticationJobNum (String memberName,String jobNumFoxconn) {
		// Sends the cached member number with the typed name and job number. The callback does not
		// check the task id because 0 is the only task.
		String serviceName = "personalAuthenticationService";
		JSONObject json = service.authenticationJobNum(appContext.getPersonMember().memberNo,memberName,jobNumFoxconn);
		MutiTask task = new MutiTask(this, new MyResultCallback());
		task.execute(0, serviceName, json, null, null);
	}
	
	@Click
	void ivBack() {
		finish();
	}

	@TextChange
	void etRealName() {
		checkData();
	}

	@TextChange
	void etJonNo() {
		checkData();
	}

	void checkData() {
		// Runs on every text change in either field. The length counts whitespace, so a single
		// space in each field already enables Next.
		if (etRealName.getText().length() > 0 && etJonNo.getText().length() > 0) {
			btNext.setEnabled(true);
		} else {
			btNext.setEnabled(false);
		}
	}

	@Click
	void btNext() {
		// Clicks stay blocked until the callback runs, so only one check can be in flight.
		btNext.setClickable(false);
		showProgress();
		
		authenticationJobNum(etRealName.getText().toString(),etJonNo.getText().toString());
	}
	
	// 结果处理
	class MyResultCallback implements AsyncTaskCallback {

		@Override
		public void resultOperate(int taskId, String result, Object extras) {
			// Progress is stopped and clicking restored first. A null result, a false "result" and
			// a parse exception each get their own message.
			stopProgress();
			btNext.setClickable(true);
			if (result != null) {
				try {
					JSONObject obj = new JSONObject(result);
					boolean bresult = obj.getBoolean("result");
					if (bresult) {
						// Reads the field texts again at result time and passes them as the extras
						// "jobNo" and "memberName". This activity stays open underneath.
						Intent intent = new Intent(RealNameAuthActivity.this,
								RealNameAuthStep2Activity_.class);
						intent.putExtra("jobNo", etJonNo.getText().toString());
						intent.putExtra("memberName", etRealName.getText().toString());
						startActivity(intent);
					} else {
						String errorInfo = obj.getString("errorInfo");
						showResultDialog("", errorInfo, "", null);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ViewUtil.showShortToast(RealNameAuthActivity.this,getString(R.string.json_exception));
				}
			} else {
				ViewUtil.showShortToast(RealNameAuthActivity.this, getString(R.string.http_exception));
			}
		}
	}
}
