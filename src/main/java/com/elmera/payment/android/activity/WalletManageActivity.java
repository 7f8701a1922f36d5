/*
 * Management screen for one wallet card, identified by the id extra. Tapping the card row asks for
 * confirmation and then posts an unbinding request. On success the callback shows a dialog, and
 * tapping it calls AppManager.removeActivity(2, null). The title-bar right action opens
 * WalletLossTipsActivity for a result. A RESULT_OK from that screen opens WalletCardFillActivity
 * with this card's id and balance.
 */
package com.elmera.payment.android.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmera.payment.android.AppConfig;
import com.elmera.payment.android.AppManager;
import com.elmera.payment.android.R;
import com.elmera.payment.android.common.net.AsyncTaskCallback;
import com.elmera.payment.android.common.net.MutiTask;
import com.elmera.payment.android.common.util.ViewUtil;
import com.elmera.payment.android.widget.ChooseDialogFragment;
import com.elmera.payment.android.widget.ResultDialogFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_wallet_manage)
public class WalletManageActivity extends BaseActivity {
	@ViewById ImageView ivBack, ivIcon, ivRight;
	@ViewById TextView tvRight, tvTitle, tvStatus, tvCardType, tvDescribe;
	@ViewById RelativeLayout relWalletInfo;

	/**
	 * Both values are passed on unchanged to WalletCardFillActivity; id also goes into the unbind
	 * request.
	 */
	@Extra String id, balance;

	@AfterViews
	void iniView() {
		ivBack.setVisibility(View.VISIBLE);
		tvTitle.setText("卡管理");
		tvCardType.setText("删除钱包卡");
		tvDescribe.setText("删除后，可以通过重新添加卡恢复");
	}

	// 把卡和账户脱钩
	void deleteCardRelate(String id) {
		String serviceName = "offlineCardMgrService";
		JSONObject json = service.deleteCardRelate(id);

		MutiTask task = new MutiTask(this, new MyResultCallback());
		// Task id 0 is the only id this screen posts, and the only one its callback acts on.
		task.execute(0, serviceName, json, null, null);
	}

	@Click
	void ivBack() {
		finish();
	}

	// 切卡
	@Click
	void tvRight() {
		// The request code lets onActivityResult recognise this result. The tips screen ignores
		// the back key, and its Next button returns RESULT_OK.
		startActivityForResult(new Intent(this, WalletLossTipsActivity_.class), AppConfig.REQUEST_CODE);
	}

	// 确认切卡提示后，选择转入卡
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or unrelated result leaves this screen as it is.
		if (requestCode == AppConfig.REQUEST_CODE && resultCode == RESULT_OK) {
			Intent intent = new Intent(this, WalletCardFillActivity_.class);
			intent.putExtra("id", id);
			intent.putExtra("balance", balance);
			startActivity(intent);
		}
	}

	// 删除卡片信息
	@Click
	void relWalletInfo() {
		showChoosetDialog("", "确定要删除卡片信息么", "", "",
				new ChooseDialogFragment.DialogClickListener() {

					@Override
					public void doPositiveClick(ChooseDialogFragment dialog) {
						// The row stays unclickable until the callback re-enables it, so repeated
						// taps cannot post duplicate deletes while one is pending. The confirm
						// dialog is not dismissed here.
						relWalletInfo.setClickable(false);
						deleteCardRelate(id);
					}

					@Override
					public void doNegativeClick(ChooseDialogFragment dialog) {
						dialog.dismiss();
					}
				});
	}

	class MyResultCallback implements AsyncTaskCallback {
		@Override
		public void resultOperate(int taskId, String result, Object extras) {
			stopProgress();
			// Re-enabled on every outcome, including network and parse failures, so the user can
			// retry.
			relWalletInfo.setClickable(true);
			if (result == null) {
				ViewUtil.showShortToast(WalletManageActivity.this,
						getString(R.string.http_exception));
			} else {
				try {
					JSONObject obj = new JSONObject(result);
					boolean bresult = obj.getBoolean("result");
					if (bresult) {
						if (taskId == 0) {
							// A success dialog is shown only for task 0;
							// AppManager.removeActivity(2, null) runs once the user taps it.
							showResultDialog("", "删除成功！", "", new ResultDialogFragment.DialogClickListener() {
										
										@Override
										public void doClick(ResultDialogFragment dialog) {
											dialog.dismiss();
											AppManager.removeActivity(2, null);
										}
									});
						}
					} else {
						String errorInfo = obj.getString("errorInfo");
						showResultDialog("", errorInfo, "", null);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ViewUtil.showShortToast(WalletManageActivity.this,
							getString(R.string.json_exception));
				}
			}
		}
	}
}
