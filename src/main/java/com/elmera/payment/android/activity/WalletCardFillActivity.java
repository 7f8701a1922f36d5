/*
 * Lists the cards that a wallet card's balance can be moved to, and submits the move. Each
 * onResume posts a lookup as task 0. The callback fills infoList through addData or, if the list
 * is empty, offers to apply for a real-name card. Tapping a row opens a pay-password dialog;
 * confirming it sends the move request as task 1. Both requests share MyResultCallback, which
 * branches on the task id.
 */
package com.elmera.payment.android.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elmera.payment.android.AppManager;
import com.elmera.payment.android.R;
import com.elmera.payment.android.common.net.AsyncTaskCallback;
import com.elmera.payment.android.common.net.MutiTask;
import com.elmera.payment.android.common.util.MD5;
import com.elmera.payment.android.common.util.StringUtil;
import com.elmera.payment.android.common.util.ViewUtil;
import com.elmera.payment.android.widget.ChooseDialogFragment;
import com.elmera.payment.android.widget.PayPwdEditDialogFragment;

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

@EActivity(R.layout.activity_wallet_fillcard)
public class WalletCardFillActivity extends BaseActivity {
	@ViewById ImageView ivBack;
	@ViewById TextView tvTitle, tvRight, tvHint;
	@ViewById ListView listView;

	/**
	 * id identifies the wallet card being moved and is sent with the move request; balance is only
	 * shown in the confirmation dialog.
	 */
	@Extra String balance, id;
	/**
	 * Card numbers of the target cards, in row order. The adapter reads this field on every call,
	 * so replacing it and notifying the adapter is enough to refresh the list.
	 */
	List<String> infoList;
	WalletFillCardAdapter adapter;

	@AfterViews
	void iniView() {
		ivBack.setVisibility(View.VISIBLE);
		tvTitle.setText("选择转入卡");

		infoList = new ArrayList<String>();
		adapter = new WalletFillCardAdapter();
		listView.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 查找可转入卡
		findCanChangeCard();
		// This runs on every return to the foreground, so the list is fetched again, for example
		// after coming back from the real-name card screen. The callback's stopProgress ends this
		// spinner.
		showProgress();
	}

	void findCanChangeCard() {
		String serviceName = "offlineCardMgrService";
		JSONObject json = service.findCanChangeCard(appContext.getPersonMember().memberNo);

		MutiTask task = new MutiTask(this, new MyResultCallback());
		// Task id 0 selects the lookup branch in MyResultCallback.
		task.execute(0, serviceName, json, null, null);
	}

	// 卡片转移
	void changeCard(String password, String changeCardNo) {
		// The typed password is not sent as is: it is hashed by MD5.get32MD5Twince with a fixed
		// salt, and only the digest goes to service.changeCard.
		String s = MD5.get32MD5Twince(password, "salt-placeholder");
		String serviceName = "offlineCardMgrService";
		JSONObject json = service.changeCard(id, s, changeCardNo);

		MutiTask task = new MutiTask(this, new MyResultCallback());
		// Task id 1 selects the submission branch of the callback.
		task.execute(1, serviceName, json, null, null);
	}

	void addData(JSONArray jsonArray) {
		Gson gson = new Gson();
		// Replaces infoList with a new list parsed from the JSON array of strings, rather than
		// filling the old one.
		infoList = gson.fromJson(jsonArray.toString(),
				new TypeToken<ArrayList<String>>() {
				}.getType());
		adapter.notifyDataSetChanged();
	}

	@Click
	void ivBack() {
		finish();
	}

	@ItemClick
	void listView(int position) {
		// The message joins the amount and the card number with <br/>. The listener captures
		// position and reuses it when the password is confirmed.
		showPayPwdEditDialog("请输入支付密码", "转入余额：¥" + balance + "元<br/>转入卡号："
				+ infoList.get(position), "", "", new PayPwdEditDialogFragment.DialogClickListener() {

			@Override
			public void doPositiveClick(PayPwdEditDialogFragment dialog) {
				dialog.dismiss();
				// Only an empty entry is rejected here and gets the six-digit hint; any non-empty
				// text is hashed and sent.
				if (dialog.getText().length() == 0) {
					showResultDialog("", "支付密码为六位数字！", "", null);
				} else {
					changeCard(dialog.getText(), infoList.get(position));
					showProgress();
				}
			}

			@Override
			public void doNegativeClick(PayPwdEditDialogFragment dialog) {
				dialog.dismiss();
			}
		});
	}

	class WalletFillCardAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// A null list counts as zero rows.
			return infoList == null ? 0 : infoList.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem returns the position itself; the row text comes straight from infoList.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The row is inflated once and its views are cached in a ViewHolder tag, so recycled
			// rows skip inflation and findViewById.
			if (convertView == null) {
				convertView = LayoutInflater.from(WalletCardFillActivity.this)
						.inflate(R.layout.listitem_walletcard, null);
				ViewHolder viewHolder = new ViewHolder();
				viewHolder.ivIcon = (ImageView) convertView
						.findViewById(R.id.ivIcon);
				viewHolder.tvCardType = (TextView) convertView
						.findViewById(R.id.tvCardType);
				viewHolder.tvDescribe = (TextView) convertView
						.findViewById(R.id.tvDescribe);
				convertView.setTag(viewHolder);
			}

			ViewHolder viewHolder = (ViewHolder) convertView.getTag();
			// Every row gets the same icon and label; only the formatted card number differs.
			viewHolder.ivIcon.setImageResource(R.drawable.wallet_ic_authcard);
			viewHolder.tvCardType.setText("实名卡");
			viewHolder.tvDescribe.setText(StringUtil.formatBankCardNo(
					infoList.get(position)));

			return convertView;
		}

		class ViewHolder {
			ImageView ivIcon;
			TextView tvCardType, tvDescribe;
		}
	}

	class MyResultCallback implements AsyncTaskCallback {
		@Override
		public void resultOperate(int taskId, String result, Object extras) {
			// Runs for both tasks. The spinner stops first, then a null result is treated as a
			// failed request and shows the network error toast.
			stopProgress();
			if (result == null) {
				ViewUtil.showShortToast(WalletCardFillActivity.this,
						getString(R.string.http_exception));
			} else {
				try {
					JSONObject obj = new JSONObject(result);
					boolean bresult = obj.getBoolean("result");
					if (bresult) {
						// JSONObject.NULL equals null, so a JSON null returnObj skips all
						// handling, while a missing key throws into the catch.
						if (!obj.get("returnObj").equals(null)) {
							if (taskId == 0) {
								// The old rows are cleared before the empty check, so the new
								// array fully replaces them.
								infoList.clear();
								JSONArray returnArray = obj
										.getJSONArray("returnObj");
								// An empty array means no other card can take the balance. The
								// dialog either opens the real-name card application and calls
								// AppManager.removeActivity(3, null), or closes this screen.
								if (returnArray.toString().equals("[]")) {
									showChoosetDialog("", "您还没有绑定其他的实名卡，无法完成余额转移。", "取消", "去申请实名卡",
											new ChooseDialogFragment.DialogClickListener() {

												@Override
												public void doPositiveClick(
														ChooseDialogFragment dialog) {
													dialog.dismiss();
													startActivity(new Intent(
															WalletCardFillActivity.this,
															WalletAuthAdditionActivity_.class));
													AppManager.removeActivity(3, null);
												}

												@Override
												public void doNegativeClick(
														ChooseDialogFragment dialog) {
													dialog.dismiss();
													finish();
												}
											});
								} else {
									addData(returnArray);
								}
							} else if (taskId == 1) {
								// On a successful submission the toast says the request awaits
								// review, then AppManager.removeActivity(2, null) runs.
								ViewUtil.showLongToast(
										WalletCardFillActivity.this, "申请已提交，待审核");
								AppManager.removeActivity(2, null);
							}
						}
					} else {
						// When result is false, the server's errorInfo is shown in a dialog.
						String errorInfo = obj.getString("errorInfo");
						showResultDialog("", errorInfo, "", null);
					}
				} catch (Exception e) {
					// Any parse or missing-key error, in either branch, ends here with the JSON
					// error toast.
					e.printStackTrace();
					ViewUtil.showShortToast(WalletCardFillActivity.this,
							getString(R.string.json_exception));
				}
			}
		}
	}
}
