/*
 * Shows one message passed in as an extra, filling the date and content from that MessageInfo. On
 * each resume, if a member is signed in, it sends a request with the message id and read flag. The
 * reply callback closes the progress dialog and reports server or network errors. The back button
 * either starts MessageActivity_ or finishes, depending on the platform version.
 */
package com.elmera.payment.android.activity;

import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmera.payment.android.R;
import com.elmera.payment.android.common.net.AsyncTaskCallback;
import com.elmera.payment.android.common.net.MutiTask;
import com.elmera.payment.android.common.util.ViewUtil;
import com.elmera.payment.android.entity.MessageInfo;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_message_detail)
public class MessageDetailActivity extends BaseActivity {
	@ViewById
	ImageView ivBack;

	@ViewById
	TextView tvTitle;
	@ViewById
	TextView tvDate;
	@ViewById
	TextView tvSource;
	@ViewById
	TextView tvContent;

	@Extra
	MessageInfo info;

	@AfterViews
	void iniView() {
		tvTitle.setText(getString(R.string.message_detail));
		ivBack.setVisibility(View.VISIBLE);

		tvDate.setText(info.createDate);
		tvSource.setText(getString(R.string.app_name));
		tvContent.setText(info.content);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only a sent request closes the progress dialog, so it shows only when one is sent.
		if (null != appContext.getPersonMember()) {
			showProgress();
		}
		findMessageInfo();
	}

	/**
	 * Sends nothing without a signed-in member, which matches the progress check in onResume. The
	 * request is task 0 to messageMsgService, carrying the message id, the member number, an empty
	 * string and info.readed.
	 */
	void findMessageInfo() {
		if (null != appContext.getPersonMember()) {
			String serviceName = "messageMsgService";
			JSONObject json = service.findMessageInfo(info.id,
					appContext.getPersonMember().memberNo, "", info.readed);
			MutiTask task = new MutiTask(this, new MyResultCallback());
			task.execute(0, serviceName, json, null, null);
		}
	}

	@Click
	void ivBack() {
		// Starts at 0, so an SDK string that fails to parse counts as below LOLLIPOP and the
		// activity just finishes.
		int sdkVersion = 0;
		try {
			sdkVersion = Integer.valueOf(Build.VERSION.SDK);
		} catch (NumberFormatException numberFormatException) {

		}
		if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
			// On LOLLIPOP and later a new MessageActivity_ is started instead of finishing this
			// one.
			Intent intent = new Intent(this, MessageActivity_.class);
			startActivity(intent);
		} else {
			finish();
		}
	}

	class MyResultCallback implements AsyncTaskCallback {

		@Override
		public void resultOperate(int taskId, String result, Object extras) {
			// Closes the progress dialog for every reply, including a null result.
			stopProgress();
			if (null != result) {
				try {
					JSONObject obj = new JSONObject(result);
					boolean bresult = obj.getBoolean("result");
					if (bresult) {
						// In org.json, JSONObject.NULL equals null, so a JSON null returnObj is
						// skipped here.
						if (!obj.get("returnObj").equals(null)) {
							JSONObject returnObj = obj.getJSONObject("returnObj");
						}
					} else {
						String errorInfo = obj.getString("errorInfo");
						showResultDialog("", errorInfo, "", null);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ViewUtil.showShortToast(MessageDetailActivity.this,
							getString(R.string.json_exception));
				}
			} else {
				// A null result is treated as a network failure.
				ViewUtil.showShortToast(MessageDetailActivity.this,
						getString(R.string.http_exception));
			}
		}
	}
}
