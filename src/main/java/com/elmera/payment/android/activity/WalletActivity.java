/*
 * Shows one wallet card's balance and status and offers recharge, bills and a management menu:
 * unbind, report loss, cancel loss and replace card. All four server calls go to the same service
 * through MutiTask with task ids 0–3, and MyResultCallback branches on that id. The detail fetch
 * (id 0) fills balance, lossStatus and changeStatus. openMenu, the replace-card prompt and the
 * manage screen read those values, so they reflect the last fetch. Reporting a loss first goes
 * through WalletLossTipsActivity_, and the password dialog appears in onActivityResult only after
 * that screen returns RESULT_OK.
 */
package com.elmera.payment.android.activity;

import android.content.Intent;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.elmera.payment.android.AppConfig;
import com.elmera.payment.android.R;
import com.elmera.payment.android.common.net.AsyncTaskCallback;
import com.elmera.payment.android.common.net.MutiTask;
import com.elmera.payment.android.common.util.DensityUtil;
import com.elmera.payment.android.common.util.MD5;
import com.elmera.payment.android.common.util.StringUtil;
import com.elmera.payment.android.common.util.ViewUtil;
import com.elmera.payment.android.entity.WallCardStatus;
import com.elmera.payment.android.entity.WalletCardInfo;
import com.elmera.payment.android.widget.ChooseDialogFragment;
import com.elmera.payment.android.widget.PayPwdEditDialogFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_wallet)
public class WalletActivity extends BaseActivity implements View.OnClickListener {

	@ViewById
	TextView tvTitle;
	@ViewById
	ImageView ivBack;
	@ViewById
	TextView tvRight;
	@ViewById
	TextView txBalance;
	@ViewById
	TextView tvBalance;
	@ViewById
	TextView tvStatus;
	@ViewById
	ImageView ivLossFlag;
	@ViewById
	Button btRecharge;
	@ViewById
	Button btBill;

	/**
	 * Injected card extra; id, cardNo, accountNo and realFlag are read from it.
	 */
	@Extra
	WalletCardInfo info;
	/**
	 * Formatted by StringUtil.divide100 from the fetched balance; shown on screen and passed to
	 * the manage and replace screens.
	 */
	String balance;
	PopupWindow popupWindow;
	/**
	 * Loss state from the server; the callback treats non-zero as not normal. Local success
	 * handlers set 1 after a loss report and 3 after a cancel.
	 */
	int lossStatus;
	/**
	 * Null until the first detail fetch returns.
	 */
	String changeStatus;

	@AfterViews
	void initView() {
		tvTitle.setText("富钱包");
		ivBack.setVisibility(View.VISIBLE);
		tvRight.setText("管理");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refetches on every resume, so returning from recharge or replace shows fresh data; the
		// callback stops the progress.
		findCardRelateDetail();
		showProgress();
	}

	void findCardRelateDetail() {
		String serviceName = "offlineCardMgrService";
		JSONObject objContent = service.findCardRelateDetail(info.id);
		MutiTask task = new MutiTask(this, new MyResultCallback());
		// Task id 0 selects the detail branch in MyResultCallback.
		task.execute(0, serviceName, objContent, null, null);
	}

	void unBind(String psw) {
		// The password is hashed with MD5.get32MD5Twince and a fixed salt before it is sent;
		// lossCard and removeLossCard do the same.
		psw = MD5.get32MD5Twince(psw, "salt-placeholder");
		String serviceName = "offlineCardMgrService";
		JSONObject objContent = service.unBind(info.id, psw);
		MutiTask task = new MutiTask(this, new MyResultCallback());
		// Id 1: on success the screen finishes.
		task.execute(1, serviceName, objContent, null, null);
	}

	void lossCard(String cardid, String psw) {
		psw = MD5.get32MD5Twince(psw, "salt-placeholder");
		String serviceName = "offlineCardMgrService";
		JSONObject objContent = service.lossCard(cardid, psw);
		MutiTask task = new MutiTask(this, new MyResultCallback());
		// Id 2: on success the status shows loss pending and lossStatus becomes 1.
		task.execute(2, serviceName, objContent, null, null);
	}

	void removeLossCard(String cardid, String psw) {
		psw = MD5.get32MD5Twince(psw, "salt-placeholder");
		String serviceName = "offlineCardMgrService";
		JSONObject objContent = service.removeLossCard(cardid, psw);
		MutiTask task = new MutiTask(this, new MyResultCallback());
		// Id 3: on success lossStatus becomes 3 and the loss icon is cleared.
		task.execute(3, serviceName, objContent, null, null);
	}

	@Click
	void ivBack() {
		finish();
	}

	@Click
	void tvRight() {
		// Real-name cards get the popup menu; other cards go straight to the manage screen with id
		// and balance.
		if (info.realFlag)
			openMenu();
		else {
			Intent intent = new Intent(this, WalletManageActivity_.class);
			intent.putExtra("id", info.id);
			intent.putExtra("balance", balance);
			startActivity(intent);
		}
	}

	@Click
	void btRecharge() {
		Intent intent = new Intent(this, WalletRechargeActivity_.class);
		intent.putExtra("cardNo", info.cardNo);
		startActivity(intent);
	}

	@Click
	void btBill() {
		Intent intent = new Intent(this, WalletRecordActivity_.class);
		intent.putExtra("cardNo", info.cardNo);
		intent.putExtra("accountNo", info.accountNo);
		startActivity(intent);
	}

	void openMenu() {
		View view = getLayoutInflater().inflate(R.layout.item_popwindow, null,
				false);
		// The width is 80 dp, and focusable=true lets the window take focus.
		popupWindow = new PopupWindow(view, DensityUtil.dp2px(this, 80),
				LayoutParams.WRAP_CONTENT, true);
		// Touches that reach the root view rather than a button close the menu; returning false
		// leaves the event unconsumed.
		view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if ((popupWindow != null) && popupWindow.isShowing()) {
					popupWindow.dismiss();
					popupWindow = null;
				}
				return false;
			}
		});

		Button btUnBindCard = (Button) view.findViewById(R.id.btUnBindCard);
		btUnBindCard.setOnClickListener(this);
		Button btLossCard = (Button) view.findViewById(R.id.btLossCard);
		btLossCard.setOnClickListener(this);
		Button btUnLossCard = (Button) view.findViewById(R.id.btUnLossCard);
		btUnLossCard.setOnClickListener(this);
		Button btFillCard = (Button) view.findViewById(R.id.btFillCard);
		btFillCard.setOnClickListener(this);

		ViewUtil.setDrawableSize(this, 20, 20, 0, btUnBindCard, btLossCard,
				btUnLossCard, btFillCard);

		// Result per status, from the checks below: 0 enables unbind and loss; 1 enables only
		// cancel-loss; 2 enables cancel-loss and replace and disables unbind; 3 enables loss and
		// disables unbind.
		btUnBindCard.setEnabled(true);
		if (lossStatus == 1 || lossStatus == 2) {
			btUnLossCard.setEnabled(true);
			if (lossStatus == 2) {
				btFillCard.setEnabled(true);
			}
		} else {
			btLossCard.setEnabled(true);
		}

		// Same rule as the detail callback: any non-normal status hides recharge.
		if (lossStatus != 0) {
			btRecharge.setVisibility(View.GONE);
		}

		if (lossStatus == 1) {
			btUnBindCard.setEnabled(false);
			btLossCard.setEnabled(false);
			btFillCard.setEnabled(false);
			btUnLossCard.setEnabled(true);
		}

		if (lossStatus == 2) {
			btUnBindCard.setEnabled(false);
		}
		if (lossStatus == 3) {
			btUnBindCard.setEnabled(false);
		}

		// Status 2 with a non-empty changeStatus disables all four actions.
		if (lossStatus == 2 && !changeStatus.isEmpty()) {
			btUnBindCard.setEnabled(false);
			btLossCard.setEnabled(false);
			btUnLossCard.setEnabled(false);
			btFillCard.setEnabled(false);
		}
		// Anchored under the "管理" text, 15 dp lower.
		popupWindow.showAsDropDown(tvRight, 0, DensityUtil.dp2px(this, 15));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btUnBindCard://解绑
			// Each menu action closes the popup before opening its own dialog or screen.
			popupWindow.dismiss();
			showPayPwdEditDialog("请输入支付密码",
					"解绑后，该卡将不可再申请实名卡，但可以作为不记名卡继续使用，是否确定解绑？", "", "",
					new PayPwdEditDialogFragment.DialogClickListener() {
						@Override
						public void doNegativeClick(PayPwdEditDialogFragment fragment) {
							fragment.dismiss();
						}

						@Override
						public void doPositiveClick(PayPwdEditDialogFragment fragment) {
							fragment.dismiss();
							// Only an empty entry is rejected here; anything else is hashed and
							// sent.
							if (fragment.getText().length() == 0)
								showResultDialog("", "支付密码为六位数字！", "", null);
							else {
								unBind(fragment.getText());
								showProgress();
							}
						}
					});
			break;
		case R.id.btLossCard:
			popupWindow.dismiss();
			// The loss flow continues in onActivityResult when this request code returns.
			startActivityForResult(new Intent(WalletActivity.this,WalletLossTipsActivity_.class), AppConfig.REQUEST_CODE);
			break;
		case R.id.btUnLossCard:
			popupWindow.dismiss();
			showPayPwdEditDialog("请输入支付密码", "卡片解挂需2个工作日后才能生效！",
					"", "", new PayPwdEditDialogFragment.DialogClickListener() {
						@Override
						public void doNegativeClick(PayPwdEditDialogFragment fragment) {
							fragment.dismiss();
						}

						@Override
						public void doPositiveClick(PayPwdEditDialogFragment fragment) {
							fragment.dismiss();
							if (fragment.getText().length() == 0)
								showResultDialog("", "支付密码为六位数字！", "", null);
							else {
								removeLossCard(info.id, fragment.getText());
								showProgress();
							}
						}
					});
			break;
		case R.id.btFillCard:
			popupWindow.dismiss();

			showChoosetDialog(
					"",
					"当前卡内余额为¥" + balance + "元，如无疑问请点击【确定】按钮进行余额转移，如有疑问可拨打客服电话 075500000000",
					"", "", new ChooseDialogFragment.DialogClickListener() {

						@Override
						public void doNegativeClick(ChooseDialogFragment fragment) {
							fragment.dismiss();
						}

						@Override
						public void doPositiveClick(ChooseDialogFragment fragment) {
							// Replacing the card needs the card id and the displayed balance.
							Intent intent = new Intent(WalletActivity.this,
									WalletCardFillActivity_.class);
							intent.putExtra("id", info.id);
							intent.putExtra("balance", balance);
							startActivity(intent);
							fragment.dismiss();
						}
					});
			break;

		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a confirmed loss tips screen goes on to the loss password.
		if (requestCode != AppConfig.REQUEST_CODE || resultCode != RESULT_OK)
			return;
		// Posting delays the dialog until after the current lifecycle callback has returned.
		new Handler().post(new Runnable() {
			
			@Override
			public void run() {
				showPayPwdEditDialog("请输入支付密码", "卡片挂失需2个工作日后才能生效！",
						"", "", new PayPwdEditDialogFragment.DialogClickListener() {
							@Override
							public void doNegativeClick(PayPwdEditDialogFragment fragment) {
								fragment.dismiss();
							}
							
							@Override
							public void doPositiveClick(PayPwdEditDialogFragment fragment) {
								fragment.dismiss();
								if (fragment.getText().length() == 0)
									showResultDialog("", "支付密码为六位数字！", "", null);
								else {
									lossCard(info.id, fragment.getText());
									showProgress();
								}
							}
						});		
			}
		});

	}

	class MyResultCallback implements AsyncTaskCallback {

		@Override
		public void resultOperate(int taskId, String result, Object extras) {
			// Stops the progress for every outcome, including failures.
			WalletActivity.this.stopProgress();
			if (result != null) {
				try {
					JSONObject obj = new JSONObject(result);
					boolean bresult = obj.getBoolean("result");
					if (bresult) {
						// A JSON null returnObj equals null here and skips every branch; a missing
						// key throws and ends up in the catch.
						if (!obj.get("returnObj").equals(null)) {
							if (taskId == 0) {
								JSONObject returnObj = obj
										.getJSONObject("returnObj");
								Gson gson = new Gson();
								// This local shadows the activity's info extra inside this block.
								final WallCardStatus info = gson.fromJson(
										returnObj.toString(),
										WallCardStatus.class);

								txBalance.setText("卡内余额（" + info.time + "）");
								balance = StringUtil.divide100(info.balance);
								tvBalance.setText("￥" + balance);
								lossStatus = info.lossStatus;
								changeStatus = info.changeStatus;
								tvStatus.setText(info.statusName);
								// Example: status 2 with empty changeStatus shows the loss icon,
								// and recharge stays hidden by the check below; status 0 clears
								// the icon and shows recharge.
								if (lossStatus == 2 && info.changeStatus.isEmpty())
									ivLossFlag
											.setImageResource(R.drawable.wallet_ic_lossed);
								else {
									ivLossFlag
											.setImageResource(R.color.transparent);
									btRecharge.setVisibility(View.VISIBLE);
								}
								if (lossStatus != 0)//非正常状态
									btRecharge.setVisibility(View.GONE);
							} else if (taskId == 1)
								WalletActivity.this.finish();
							else if (taskId == 2) {
								showResultDialog("", "挂失成功！", "", null);
								tvStatus.setText("挂失处理中");
								// A local update only; the next resume replaces it with server
								// data.
								lossStatus = 1;
							} else if (taskId == 3) {
								showResultDialog("", "解挂成功！", "", null);
								tvStatus.setText("解挂处理中");
								lossStatus = 3;
								ivLossFlag.setImageResource(R.color.transparent);
							}
						}
					} else {
						// A server-side failure shows the returned errorInfo text.
						String errorInfo = obj.getString("errorInfo");
						WalletActivity.this.showResultDialog("", errorInfo, "",
								null);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ViewUtil.showShortToast(WalletActivity.this,
							getString(R.string.json_exception));
				}
			} else {
				// A null result is treated as a network failure.
				ViewUtil.showShortToast(WalletActivity.this,
						getString(R.string.http_exception));
			}
		}
	}

}
