/*
 * Shows a bank card for confirmation in one of two modes, picked by the comeFrom extra: "addition"
 * confirms and submits a card handed over from the addition screen, and "delete" shows a saved
 * card and removes it. iniView reads the bundle into bankCode, bankcardinfo and comeFrom, then
 * sets the title and button for the mode. onResume fills in the member's name and masked ID
 * number. btNext sends one request through a shared callback, which on success either offers a way
 * to recharge or closes the screen.
 */
package com.elmera.payment.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmera.payment.android.AppManager;
import com.elmera.payment.android.R;
import com.elmera.payment.android.common.net.AsyncTaskCallback;
import com.elmera.payment.android.common.net.MutiTask;
import com.elmera.payment.android.common.util.StringUtil;
import com.elmera.payment.android.common.util.ViewUtil;
import com.elmera.payment.android.entity.BankCardInfo;
import com.elmera.payment.android.widget.ChooseDialogFragment;
import com.elmera.payment.android.widget.ResultDialogFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_bankcard_detail)
public class BankCardDetailActivity extends BaseActivity{
	@ViewById TextView tvTitle,tvBankdes,tvUserName,tvPersonId,tvBankName,tvBankCardNo;
	@ViewById Button btNext;
	@ViewById ImageView ivBack;
	@ViewById RelativeLayout relCardNo;
	@ViewById View sapce;
	/**
	 * One instance handles both requests; it branches on comeFrom, not on the task id.
	 */
	MyResultCallback callback;
	BankCardInfo bankcardinfo;
	
	/**
	 * bankCode defaults to empty when its extra is missing. comeFrom stays null unless the bundle
	 * has that key, and both btNext and the callback call equals on it.
	 */
	String bankCode = "",comeFrom;
	
	@AfterViews void iniView(){
		ivBack.setVisibility(View.VISIBLE);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if (bundle.containsKey("comeFrom")) {
				comeFrom = bundle.getString("comeFrom");
				if (bundle.containsKey("bankCode")) {
					bankCode = bundle.getString("bankCode");
				}
				if (bundle.containsKey("bankcardinfo")) {
					bankcardinfo = (BankCardInfo) bundle.getSerializable("bankcardinfo");
					tvBankName.setText(bankcardinfo.bankName);
					tvBankCardNo.setText(bankcardinfo.bankcardNo);
					// The last-four and holder line is filled only for a saved card; for an
					// addition, the number row shows the full typed number instead.
					if (!comeFrom.equals("addition")) {
						tvBankdes.setText("尾号 "+bankcardinfo.bankcardNoLastFour+" "+bankcardinfo.memberName);
					}
					
				}
				if (comeFrom.equals("addition")) {
					tvTitle.setText("确认银行卡信息");
					btNext.setText("确认");
				}else if (comeFrom.equals("delete")) {
					tvTitle.setText("银行卡详情");
					btNext.setText("删除");
					// For a delete, the full-number row is hidden and a spacer is shown in its
					// place.
					relCardNo.setVisibility(View.GONE);
					sapce.setVisibility(View.VISIBLE);
					btNext.setBackgroundColor(getResources().getColor(R.color.red));
				}
				
				// The button is enabled only when the bundle carried a comeFrom key.
				btNext.setEnabled(true);
			}
		}
		
		callback = new MyResultCallback();
	}

	@Override
	protected void onResume() {
		super.onResume();
		tvUserName.setText(appContext.getPersonMember().memberName);
		tvPersonId.setText(StringUtil.coverIdentityCardNo(appContext.getPersonMember().certNo));
	}
	
	
	/**
	 * 添加银行卡
	 */
	void addBankCard(){
		String serviceName = "bankCardMgrService";
		// Sends the card number as received from the addition screen, the member number, the
		// chosen bank code and the bank name.
		JSONObject json = service.addBankCard(bankcardinfo.bankcardNo,appContext.getPersonMember().memberNo, bankCode, bankcardinfo.bankName);
		MutiTask task = new MutiTask(this, callback);
		task.execute(0, serviceName, json, null, null);
	}
	/**
	 * 删除银行卡
	 */
	void delBankCard() {
		String serviceName = "bankCardMgrService";
		JSONObject json = service.delBankCard(appContext.getPersonMember().memberNo, bankcardinfo.id);
		MutiTask task = new MutiTask(this, callback);
		// Task id 1 marks the delete, but the callback ignores the id and tells the two requests
		// apart by comeFrom.
		task.execute(1, serviceName, json, null, null);
	}
	
	@Click void ivBack(){
		finish();
	}
	
	/**
	 * 添加银行卡或删除银行卡
	 */
	@Click void btNext(){
		if (bankcardinfo == null) {
			ViewUtil.showShortToast(BankCardDetailActivity.this, "卡信息有误");
		}else {
			// Clicks stay blocked until the callback restores them, so one tap sends one request.
			btNext.setClickable(false);
			showProgress();
			if (comeFrom.equals("addition")) {
				addBankCard();
			}else if (comeFrom.equals("delete")) {
				delBankCard();
			}
		}
	}
	
	class MyResultCallback implements AsyncTaskCallback {
		@Override
		public void resultOperate(int taskId, String result, Object extras) {
			stopProgress();
			// Re-enables the button whatever the outcome, undoing the block set in btNext.
			btNext.setClickable(true);
			if (result != null) {
				try {
					JSONObject obj = new JSONObject(result);
					boolean bresult = obj.getBoolean("result");
					if (bresult) {
						// optJSONObject reads a JSON null returnObj as none: an addition answered so
						// still reports the card added, without the server's id. A delete needs no
						// returnObj.
						JSONObject returnObj = obj.optJSONObject("returnObj");
						if (comeFrom.equals("addition")) {
							// Spaces are removed from the shown number before it is kept. The
							// server's new id, where it answers one, goes into the same object so
							// the recharge screen can use this card.
							bankcardinfo.bankcardNo = tvBankCardNo.getText().toString().replace(" ", "");
							if (returnObj != null)
								bankcardinfo.id = returnObj.getString("id");
							// The negative button shows a plain success dialog. The positive
							// button closes this screen and opens recharge with the updated card.
							showChoosetDialog("", "添加成功！", "返回", "给账户充值", new ChooseDialogFragment.DialogClickListener() {
								
								@Override
								public void doPositiveClick(ChooseDialogFragment fragment) {
									finish();
									// The card travels to the recharge screen as an extra, now
									// holding the server's id when the reply carried one.
									Intent intent = new Intent(BankCardDetailActivity.this,AccountRechargeActivity_.class);
									intent.putExtra("bankcardinfo", bankcardinfo);
									fragment.startActivity(intent);
								}
								
								@Override
								public void doNegativeClick(ChooseDialogFragment fragment) {
									showResultDialog("", "添加成功！", "", new ResultDialogFragment.DialogClickListener() {
										
										@Override
										public void doClick(ResultDialogFragment fragment) {
											AppManager.removeActivity(2, null);
										}
									});
								}
							});
							
						}else {
							// A delete simply closes this screen.
							finish();
						}
					}else {
						// A false result shows the server's errorInfo text. If that key is absent,
						// getString throws and the JSON error toast is shown instead.
						String errorInfo = obj.getString("errorInfo");
						showResultDialog("", errorInfo, "", null);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					ViewUtil.showShortToast(BankCardDetailActivity.this, getString(R.string.json_exception));
				}
			}else {
				ViewUtil.showShortToast(BankCardDetailActivity.this, getString(R.string.http_exception));
			}

		}
	}

}
