/*
 * Lists the member's bank cards for one of three flows chosen by the comeFrom extra: recharge,
 * withdraw or card management. Each onResume requests the cards from bankCardMgrService and sets
 * the bind limit for the member's real-name status. The callback replaces the list, hands it to
 * the adapter and disables the add button once the limit is reached. Tapping a card opens the
 * recharge, withdraw or detail screen with that card, and the add button opens
 * BankCardAdditionActivity_.
 */
package com.elmera.payment.android.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elmera.payment.android.R;
import com.elmera.payment.android.adapter.BankCardAdapter;
import com.elmera.payment.android.common.net.AsyncTaskCallback;
import com.elmera.payment.android.common.net.MutiTask;
import com.elmera.payment.android.common.util.ViewUtil;
import com.elmera.payment.android.entity.BankCardInfo;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONObject;

@EActivity(R.layout.activity_bankcard)
public class BankCardActivity extends BaseActivity {
	@ViewById
	TextView tvTitle;
	@ViewById
	TextView tvHint;
	@ViewById
	ImageView ivBack;
	@ViewById
	ListView listView;
	@ViewById
	Button btAddition;
	BankCardAdapter adapter;
	List<BankCardInfo> infoList;
	@Extra
	String comeFrom;
	/**
	 * Set by initData from params, using the member's real-name status, and read by addData when a
	 * reply arrives.
	 */
	int allowBindCardNum;
	String identity;

	@AfterViews
	void iniView() {
		ivBack.setVisibility(View.VISIBLE);
		// A comeFrom value other than these three leaves the title and hint as the layout defines
		// them.
		if (comeFrom.equals("recharge")) {
			tvTitle.setText(getString(R.string.home_recharge));
			tvHint.setText("选择银行卡");
		} else if (comeFrom.equals("withdraw")) {
			tvTitle.setText("我要转账");
			tvHint.setText("选择银行卡");
		} else if (comeFrom.equals("bankcard")) {
			tvTitle.setText("我的银行卡");
			tvHint.setText("储蓄卡");
		}

		infoList = new ArrayList<>();
		adapter = new BankCardAdapter(this);
		listView.setAdapter(adapter);

		// The callback stops this progress once the card list reply from onResume arrives.
		showProgress();
		btAddition.setEnabled(true);
	}

	void initData() {
		if (appContext.getPersonMember().nameAuthentication) {
			identity = "实名用户";
			allowBindCardNum = appContext.params.getRealNameBindCardLimit();
		} else {
			identity = "非实名用户";
			allowBindCardNum = appContext.params.getUnRealNameBindCardLimit();
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		findBankCards();
		initData();
	}

	void findBankCards() {
		String serviceName = "bankCardMgrService";
		JSONObject json = service.findBankCards(appContext.getPersonMember().memberNo);
		MutiTask task = new MutiTask(this, new MyResultCallback());
		task.execute(0, serviceName, json, null, null);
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
						if (!obj.get("returnObj").equals(null)) {// 根据returnObj是否为空来判断是否有返回数据
							// Clearing first makes each resume replace the list rather than append
							// to it.
							infoList.clear();
							JSONArray returnArray = obj.getJSONArray("returnObj");
							addData(returnArray);
							adapter.setData(infoList);
						}
					} else {
						String errorInfo = obj.getString("errorInfo");
						showResultDialog("", errorInfo, "", null);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ViewUtil.showShortToast(BankCardActivity.this, getString(R.string.json_exception));
				}
			} else {
				ViewUtil.showShortToast(BankCardActivity.this, getString(R.string.http_exception));
			}
		}
	}

	void addData(JSONArray jsonArray) {
		Gson gson = new Gson();
		// The TypeToken supplies the generic list type, so Gson maps each array element to a
		// BankCardInfo.
		List<BankCardInfo> infos = gson.fromJson(jsonArray.toString(), new TypeToken<ArrayList<BankCardInfo>>() {
		}.getType());
		infoList.addAll(infos);
		// Adding stays enabled while the count is below the limit. With a limit of 3, the third
		// card disables it.
		if (infoList.size() >= allowBindCardNum) {
			btAddition.setEnabled(false);
		} else {
			btAddition.setEnabled(true);
		}
	}

	@Click
	void ivBack() {
		finish();
	}

	@ItemClick
	void listView(int position) {
		Intent intent = new Intent();
		if (comeFrom.equals("recharge")) {
			intent.setClass(this, AccountRechargeActivity_.class);			
		} else if (comeFrom.equals("bankcard")) {
			// Recharge and withdraw receive only the card; the detail screen also receives
			// comeFrom set to "delete".
			intent.putExtra("comeFrom", "delete");
			intent.setClass(this, BankCardDetailActivity_.class);
		} else if (comeFrom.equals("withdraw")) {
			intent.setClass(this, AccountWithdrawActivity_.class);
		}
		// position indexes infoList, which matches the rows because the callback passes this same
		// list to the adapter.
		intent.putExtra("bankcardinfo", infoList.get(position));
		startActivity(intent);
	}

	@Click
	void btAddition() {
		startActivity(new Intent(this, BankCardAdditionActivity_.class));
	}
}
