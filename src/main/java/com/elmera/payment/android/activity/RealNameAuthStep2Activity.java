/*
 * Second of three identity steps: the user types an 18-character ID number, the server checks it
 * against the logged-in member, and the confirm screen opens with the outcome. The next button
 * stays disabled until the field holds exactly 18 characters. While a check is pending the button
 * is made unclickable, and the callback restores it. The name and job number that arrived as
 * extras are handed on unchanged to the confirm screen, together with the typed number and the
 * server's verdict.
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
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

/**
 * 实名认证第二步
 */
@EActivity(R.layout.activity_realnameauth_setp2)
public class RealNameAuthStep2Activity extends BaseActivity { //实名认证第2步
	@ViewById
	TextView tvTitle;		//标题
	@ViewById
	ImageView ivBack;		//返回按钮
	@ViewById
	EditText etIdentityCard;	//身份证号
	@ViewById
	Button btNext;	//下一步按钮

	@Extra
	String memberName;	//姓名
	@Extra
	String jobNo;		//学工号
	
	/**
	 * 初始化标题
	 */
	@AfterViews
	void iniView() {
		tvTitle.setText("身份证信息 2/3");
		ivBack.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 服务：身份验证
	 */
	void authenticationCert() {
		String serviceName = "personalAuthenticationService";
		// Sends the logged-in member's number and the raw field text; nothing but the length is
		// checked on this side.
		JSONObject json = service.authenticationCert(appContext.getPersonMember().memberNo,
				etIdentityCard.getText().toString());
		MutiTask task = new MutiTask(this, new MyResultCallback());
		// Task id 0; MyResultCallback ignores the id because this screen makes only this one
		// request.
		task.execute(0, serviceName, json, null, null);
	}
	
	/**
	 * 按钮点击事件：返回
	 */
	@Click
	void ivBack() {
		finish();
	}

	/**
	 * 身份证号码输入框变化事件：根据长度设置按钮是否可以使用
	 */
	@TextChange
	void etIdentityCard() {
		// Only the length is tested: any 18 characters enable the button, while 17 or 19 disable
		// it.
		if(etIdentityCard.getText().length() == 18) 
			btNext.setEnabled(true);
		else
			btNext.setEnabled(false);
	}

	/**
	 * 按钮点击事件：下一步
	 */
	@Click
	void btNext() {
		// Clickability comes back in the callback, so a second tap cannot start another check
		// while one is pending.
		btNext.setClickable(false);
		showProgress();
		authenticationCert();
	}

	/**
	 * 实现网络返回值处理的自定义接口
	 */
	class MyResultCallback implements AsyncTaskCallback {
		@Override
		public void resultOperate(int taskId, String result, Object extras) {
			stopProgress();
			btNext.setClickable(true);
			if (result != null) {
				try {
					JSONObject obj = new JSONObject(result);
					boolean bresult = obj.getBoolean("result");
					//进入确认页面
					Intent intent = new Intent(RealNameAuthStep2Activity.this, RealNameAuthConfirmActivity_.class);
					// The confirm screen opens whether the server said true or false; it gets that
					// flag and decides what to show.
					intent.putExtra("result", bresult);
					intent.putExtra("identityCard", etIdentityCard.getText().toString());
					// Copies every extra this screen was started with, which is how memberName and
					// jobNo reach the next step.
					intent.putExtras(getIntent().getExtras());
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
					ViewUtil.showShortToast(RealNameAuthStep2Activity.this, getString(R.string.json_exception));
				}
			} else {
				ViewUtil.showShortToast(RealNameAuthStep2Activity.this, getString(R.string.http_exception));
			}
		}
	}

}
