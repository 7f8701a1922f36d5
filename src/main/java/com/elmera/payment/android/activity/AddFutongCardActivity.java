/*
 * Screen for linking a card to the member's account using a card number, a code and an optional
 * remark. Next is enabled once the card number and the code are non-empty. Pressing it blocks the
 * button, shows progress and sends the three values with the member number to cardBindingService.
 * On success a dialog reports that the balance was moved and closes the screen when tapped. Errors
 * show a dialog or toast and re-enable the button.
 */
package com.elmera.payment.android.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmera.payment.android.R;
import com.elmera.payment.android.common.net.AsyncTaskCallback;
import com.elmera.payment.android.common.net.MutiTask;
import com.elmera.payment.android.common.util.ViewUtil;
import com.elmera.payment.android.widget.ClearEditText;
import com.elmera.payment.android.widget.ResultDialogFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_addfutongcard)
public class AddFutongCardActivity extends BaseActivity {
	@ViewById
	TextView tvTitle;
	@ViewById
	ImageView ivBack;
	@ViewById
	ClearEditText cardno;
	@ViewById
	EditText remarkname;
	@ViewById
	EditText registercode;
	@ViewById
	Button btNext;

	@AfterViews
	void initView() {
		tvTitle.setText("添加富通卡");
		ivBack.setVisibility(View.VISIBLE);
		// Sets style 1 on the custom field; its getValue is what checkData and btNext read.
		cardno.setEditStyle(1);

	}

	@Click
	void ivBack() {
		finish();
	}

	@TextChange
	void cardno() {
		checkData();
	}

	@TextChange
	void registercode() {
		checkData();
	}

	@TextChange
	void remarkname() {
		checkData();
	}

	/**
	 * Edits to any of the three fields re-run this check, but the remark never changes the
	 * outcome. With only a card number typed, Next stays disabled.
	 */
	void checkData() {
		if (!cardno.getValue().isEmpty()
				&& !registercode.getText().toString().isEmpty()) {
			btNext.setEnabled(true);
		} else {
			btNext.setEnabled(false);
		}
	}

	@Click
	void btNext() {
		// The callback makes it clickable again whether the reply succeeds, fails or is missing.
		btNext.setClickable(false);
		showProgress();
		addFuTongCards(cardno.getValue(), registercode.getText().toString(),
				remarkname.getText().toString());
	}

	void addFuTongCards(String cardNo, String signCode, String cardRemark) {
		String serviceName = "cardBindingService";
		JSONObject json = service.addFuTongCards(cardNo,
				appContext.getPersonMember().memberNo, signCode, cardRemark);

		MutiTask task = new MutiTask(this, new MyResultCallback());
		task.execute(0, serviceName, json, null, null);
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
						// Tapping the success dialog finishes this screen; the error dialog has no
						// listener and leaves the screen open.
						showResultDialog("关联成功", "卡内余额已转入您的富之富账户", "",
								new ResultDialogFragment.DialogClickListener() {
									@Override
									public void doClick(
											ResultDialogFragment fragment) {
										finish();
									}
								});
					} else {
						String errorInfo = obj.getString("errorInfo");
						showResultDialog("", errorInfo, "", null);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ViewUtil.showShortToast(AddFutongCardActivity.this,
							getString(R.string.json_exception));
				}
			} else {
				ViewUtil.showShortToast(AddFutongCardActivity.this,
						getString(R.string.http_exception));
			}
		}
	}
}
