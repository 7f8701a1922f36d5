/*
 * Lets a signed-in member start adding a bank card. On view setup it asks the bank card service
 * for the supported banks and fills the bank spinner from the reply. Next is enabled once a long
 * enough card number and a bank are present. The callback builds two parallel lists, codes and
 * names, in the order of the reply's keys. Next reads both lists at the spinner's selected
 * position and passes the card number, bank name and bank code to the detail screen for
 * confirmation.
 */
package com.elmera.payment.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.elmera.payment.android.R;
import com.elmera.payment.android.common.net.AsyncTaskCallback;
import com.elmera.payment.android.common.net.MutiTask;
import com.elmera.payment.android.common.util.ViewUtil;
import com.elmera.payment.android.entity.BankCardInfo;
import com.elmera.payment.android.widget.ClearEditText;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_bankcard_addition)
public class BankCardAdditionActivity extends BaseActivity{
	@ViewById TextView tvTitle,tvUserNo;
	@ViewById Button btNext;
	@ViewById ImageView ivBack;
	@ViewById Spinner spBankType;
	@ViewById ClearEditText etCardNo;	
	
	/**
	 * Parallel to bankNameList: index i holds the code whose name is at index i, which is also
	 * spinner position i. Both lists stay null until a successful reply arrives.
	 */
	List<String> bankCodeList;
	List<String> bankNameList;
	
	@AfterViews void iniView(){
		tvTitle.setText(getString(R.string.bankcard_addtion));
		ivBack.setVisibility(View.VISIBLE);
		// The progress dialog opened here is closed by the callback on every outcome: success,
		// server error, JSON error or no reply.
		showProgress();
		findSupportBank();
		
		// 2: 银行卡号输入样式
		etCardNo.setEditStyle(2);
		
		tvUserNo.setText("富之富账户："+appContext.getPersonMember().mobile);
	}
	
	void findSupportBank() {
		String serviceName = "bankCardMgrService";
		JSONObject json = service.findSupportBank();
		AsyncTaskCallback callback = new MyResultCallback();
		MutiTask task = new MutiTask(this, callback);
		// Task id 0 is the only request this screen sends; its reply comes back in
		// MyResultCallback.
		task.execute(0, serviceName, json, null, null);
	}
	
	@Click void ivBack(){
		finish();
	}
	
	@TextChange void etCardNo(){
		String cardNo = etCardNo.getValue();
		// Next stays disabled until the entered number has at least 16 characters and a bank from
		// the loaded list is chosen.
		if (cardNo.length() < 16 || spBankType.getSelectedItemPosition() == Spinner.INVALID_POSITION) {
			btNext.setEnabled(false);
		}else {
			btNext.setEnabled(true);
		}
	}
	
	/**
	 * 下一步(添加银行卡:BankCardDetailActivity)
	 */
	@Click void btNext(){
		Intent intent = new Intent(this,BankCardDetailActivity_.class);
		Bundle bundle = new Bundle();
		BankCardInfo bankcardinfo = new BankCardInfo();
		bankcardinfo.bankcardNo = etCardNo.getValue();
		// The index lookup is valid only because names and codes were added together in one loop,
		// and Next is enabled only once a spinner position is selected.
		bankcardinfo.bankName = bankNameList.get(spBankType.getSelectedItemPosition());
		
		bundle.putString("comeFrom", "addition");
		bundle.putString("bankCode", bankCodeList.get(spBankType.getSelectedItemPosition()));
		bundle.putSerializable("bankcardinfo", bankcardinfo);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	
	class MyResultCallback implements AsyncTaskCallback {
		@Override
		public void resultOperate(int taskId, String result, Object extras) {
			stopProgress();
			if (result != null) {
				try {
					JSONObject obj = new JSONObject(result);
					boolean bresult = obj.getBoolean("result");
					if (bresult) {
						// JSONObject.NULL.equals(null) is true, so a JSON null returnObj skips the
						// list building; a missing key makes get() throw and ends in the JSON
						// error toast.
						if (!obj.get("returnObj").equals(null)) {
							JSONObject returnObj = obj.getJSONObject("returnObj");
							bankNameList = new ArrayList<String>();
							bankCodeList = new ArrayList<String>();
							
					        // Each key is a bank code and its value the bank name. For example,
					        // {"A":"Bank A","B":"Bank B"} gives codes [A,B] and names [Bank A,Bank
					        // B], in the iterator's order.
					        Iterator<String> iterator = returnObj.keys();
					        while (iterator.hasNext()) {
					        	 String key = iterator.next();
					        	 bankCodeList.add(key);
					        	 bankNameList.add(returnObj.getString(key));
					        }
					        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					        		BankCardAdditionActivity.this,
									android.R.layout.simple_expandable_list_item_1,								
									bankNameList);
							adapter.setDropDownViewResource(R.layout.drop_down_item);
							spBankType.setAdapter(adapter);
							// Re-runs the Next check, because the spinner now has a selection and
							// a number typed before the list loaded may already be long enough.
							etCardNo();
							
						}
					}else {
						// On a false result, the server's errorInfo text is shown in a result
						// dialog.
						String errorInfo = obj.getString("errorInfo");
						showResultDialog("", errorInfo, "", null);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					ViewUtil.showShortToast(BankCardAdditionActivity.this, getString(R.string.json_exception));
				}
			}else {
				ViewUtil.showShortToast(BankCardAdditionActivity.this, getString(R.string.http_exception));
			}

		}
	}

}
