/*
 * Lets a member top up a mobile number's phone credit. On start it fills the number field from the
 * last number saved in preferences, or else the member's own mobile. It then sends two requests
 * that share one callback: task 0 fetches the recharge options and operator for a number, and task
 * 1 fetches the account balance. Typing or picking a contact's number re-runs task 0 for each
 * valid 11-digit number, and Next stays disabled until that number's options arrive. Next checks
 * the chosen option's pay amount against the balance once it has loaded, then opens a
 * PayConfirmFragment with a PayInfo for the number, amount and option id.
 */
package com.elmera.payment.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elmera.payment.android.R;
import com.elmera.payment.android.adapter.RechargeTypeAdapter;
import com.elmera.payment.android.common.net.AsyncTaskCallback;
import com.elmera.payment.android.common.net.MutiTask;
import com.elmera.payment.android.common.util.SharedPreferencesUtil;
import com.elmera.payment.android.common.util.StringUtil;
import com.elmera.payment.android.common.util.ViewUtil;
import com.elmera.payment.android.entity.PayInfo;
import com.elmera.payment.android.entity.RechargeInfo;
import com.elmera.payment.android.widget.ClearEditText;
import com.elmera.payment.android.widget.NoScrollGridView;
import com.elmera.payment.android.widget.PayConfirmFragment;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONObject;

@EActivity(R.layout.activity_mobile_recharge)
public class MobileRechargeActivity extends BaseActivity {
	@ViewById
	ImageView ivBack;
	@ViewById
	TextView tvTitle;

	@ViewById
	ClearEditText etMobileNo;
	@ViewById
	ImageView chooseContacts;

	@ViewById
	TextView tvMobileOperators;
	@ViewById
	NoScrollGridView gridView;
	@ViewById
	TextView tvDiscountPrice;

	@ViewById
	Button btNext;

	/**
	 * The adapter holds the selected grid index, and infos is the option list from the latest
	 * accepted task 0 reply; both are read by that same index.
	 */
	RechargeTypeAdapter adapter;
	List<RechargeInfo> infos;

	/**
	 * mobileNo tracks the field's current text; accountAmt stays null until the balance reply
	 * arrives.
	 */
	String mobileNo;
	String accountAmt;
	// The number the options shown belong to.
	String optionsMobile;

	// 定义一个请求CODE码，便于在判断返回值时知道是哪里返回的
	private static final int PICK_CONTACT_REQUEST = 1;
	private boolean Multiple;

	@AfterViews
	void iniView() {
		tvTitle.setText("话费充值");
		ivBack.setVisibility(View.VISIBLE);

		adapter = new RechargeTypeAdapter(this);
		gridView.setAdapter(adapter);

		// An empty stored value falls back to the signed-in member's mobile, so a member must be
		// present when this runs.
		mobileNo = (String) SharedPreferencesUtil.getData(this, "lastmobileNo",
				"");
		if (mobileNo.isEmpty()) {
			mobileNo = appContext.getPersonMember().mobile;
		}
		etMobileNo.setEditStyle(0);
		etMobileNo.setText(mobileNo);
		// Both requests go out before showProgress, and each reply calls stopProgress.
		rechargeOptions(mobileNo);
		personalAccount();
		showProgress();
	}

	void rechargeOptions(String mobile) {
		String serviceName = "mobileFeeService";
		JSONObject json = service.rechargeOptions(mobile);
		MutiTask task = new MutiTask(this, new MyResultCallback());
		// The number is also passed as the task's last argument. The callback compares extras with
		// mobileNo, so replies for an earlier number are ignored.
		task.execute(0, serviceName, json, null, mobile);
	}

	void personalAccount() {
		String serviceName = "personalAccountService";
		JSONObject json = service
				.personalAccount(appContext.getPersonMember().memberNo);
		MutiTask task = new MutiTask(this, new MyResultCallback());
		task.execute(1, serviceName, json, null, null);
	}

	@Click
	void ivBack() {
		finish();
	}

	@TextChange
	void etMobileNo() {
		// Fires on every edit, including setText calls from this class. A number whose length is
		// not 11, such as 10 digits mid-typing, only disables Next.
		mobileNo = etMobileNo.getValue();
		if (mobileNo.length() != 11) {
			btNext.setEnabled(false);
		} else {
			if (!StringUtil.isMobileNum(mobileNo)) {
				showResultDialog("", "请输入正确的手机号码！", "", null);
				btNext.setEnabled(false);
			} else {
				btNext.setEnabled(false);
				// Each valid number fetches the options again, so the operator and prices follow
				// the typed number. Next waits for that number's options.
				rechargeOptions(mobileNo);
			}
		}
	}

	@Click
	void chooseContacts() {
		Intent i = new Intent();
		i.setAction(Intent.ACTION_PICK);
		i.setData(Contacts.CONTENT_URI);
		startActivityForResult(i, PICK_CONTACT_REQUEST);
	}

	@ItemClick
	void gridView(int position) {
		// Only valid after options have loaded, since infos is read at this position.
		adapter.setSelect(position);
		tvDiscountPrice.setText(infos.get(position).getPayAmount());
	}

	@Click
	void btNext() {
		// The index comes from the adapter's selection, which the options reply resets to 0 for a
		// new number.
		int positoin = adapter.getSelect();
		String rechargeAmt = infos.get(positoin).getPayAmount();
		// The selected option's pay amount is compared with accountAmt, which is set only by the
		// task 1 reply. The check is skipped while the balance has not loaded.
		if (accountAmt != null && StringUtil.isGreatThan(rechargeAmt, accountAmt)) {
			showResultDialog("", "您的余额不足", "", null);
		} else {
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			PayConfirmFragment fragment = PayConfirmFragment.newInstance("手机充值",
					null);
			Bundle bundle = new Bundle();
			bundle.putString("comeFrom", "mobileRecharge");
			PayInfo info = new PayInfo();
			info.receiverMobile = etMobileNo.getValue();
			// payAmt is parsed from the option's pay amount string, and other carries the option
			// id as a string, so id 5 becomes "5".
			info.payAmt = Float.parseFloat(rechargeAmt);
			info.other = infos.get(positoin).getId() + "";
			bundle.putSerializable("payinfo", info);

			fragment.setArguments(bundle);
			fragment.show(ft, "");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the contact picker's request code is handled; other results are ignored.
		if (requestCode == PICK_CONTACT_REQUEST) {
			/**
			 * 当requestCode、resultCode同时满足条件时，获取联系人信息
			 */
			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {

					/**
					 * 此处解析联系人
					 */
					Uri contactData = data.getData();
					if (contactData != null) {
						@SuppressWarnings("deprecation")
						Cursor cursor = managedQuery(contactData, null, null,
								null, null);

						if (cursor.moveToFirst()) {
							String hasPhone = cursor
									.getString(cursor
											.getColumnIndex(Contacts.HAS_PHONE_NUMBER));
							String id = cursor.getString(cursor
									.getColumnIndex(Contacts._ID));
							// HAS_PHONE_NUMBER "1" is mapped to "true" so Boolean.parseBoolean
							// accepts it; any other value reads as false.
							hasPhone = (hasPhone.equalsIgnoreCase("1") ? "true"
									: "false");

							if (Boolean.parseBoolean(hasPhone)) {
								// Phone rows are selected by the _ID of the picked contact.
								Cursor phones = getContentResolver().query(
										Phone.CONTENT_URI,
										null,
										Phone.CONTACT_ID + " = " + id, null,
										null);
								final List<String> mobileList = new ArrayList<String>();
								while (phones.moveToNext()) {
									// Spaces and hyphens are dropped first. A number of 11 or more
									// characters then keeps its last 11, so a 14-character "+86…"
									// form loses its 3-character prefix; shorter numbers are kept
									// as they are.
									String mobileNo = phones
											.getString(phones
													.getColumnIndex(Phone.NUMBER))
											.replace(" ", "").replace("-", "");
									if (mobileNo.length() >= 11) {
										mobileNo = mobileNo
												.substring(mobileNo.length() - 11);
									}
									mobileList.add(mobileNo);
								}
								final String[] arr = mobileList
										.toArray(new String[mobileList.size()]);
								// Several numbers open a chooser; the one picked is written into
								// the field, which runs the text-change check in etMobileNo.
								if (arr.length > 1) {
									new AlertDialog.Builder(this).setTitle("选择一个号码")
											.setItems(arr,
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {

															etMobileNo
																	.setText(arr[which]);

															dialog.dismiss();
														}
													}).show();
								} else {
									// This setText also passes through etMobileNo's check.
									etMobileNo.setText(arr[0]);
								}
								phones.close();
							} else {
								ViewUtil.showShortToast(this, "该姓名无电话号码");
							}
						}
					}
				}
			}
		}
	}

	class MyResultCallback implements AsyncTaskCallback {

		@Override
		public void resultOperate(int taskId, String result, Object extras) {
			// Runs for both tasks, and taskId tells them apart.
			stopProgress();
			if (null != result) {
				try {
					JSONObject obj = new JSONObject(result);
					boolean bresult = obj.getBoolean("result");
					if (bresult) {
						if (!obj.get("returnObj").equals(null)) {
							JSONObject returnObj = obj.getJSONObject("returnObj");
							// An options reply counts only for the number now in the field.
							if (taskId == 0 && mobileNo.equals(extras)) {
								JSONArray telecomRechargeOptions = returnObj
										.getJSONArray("telecomRechargeOptions");
								String mobileOperators = returnObj
										.getString("userPhoneTelecom");
								// Operator codes map to Chinese display names, and any other code
								// shows "其他".
								if (mobileOperators.equals("CHINATELCOM")) {
									mobileOperators = "中国电信";
								} else if (mobileOperators.equals("CHINAUNICOM")) {
									mobileOperators = "中国联通";
								} else if (mobileOperators.equals("CHINAMOBILE")) {
									mobileOperators = "中国移动";
								} else {
									mobileOperators = "其他";
								}

								Gson gson = new Gson();
								// The parsed options replace infos. Another number's options
								// choose the first again, with its price shown; a choice made in
								// the same number's options stays.
								infos = gson.fromJson(
										telecomRechargeOptions.toString(),
										new TypeToken<ArrayList<RechargeInfo>>() {
										}.getType());
								if (!mobileNo.equals(optionsMobile)) {
									adapter.setSelect(0);
									optionsMobile = mobileNo;
								}
								adapter.setData(infos);
								// Scrolls the grid back to the first option.
								gridView.setSelection(0);
								tvMobileOperators.setText(mobileOperators);
								// The price shown follows the adapter's selection: 0 for a new
								// number, or the previous index for the same one.
								tvDiscountPrice.setText(infos.get(adapter.getSelect())
										.getPayAmount());
								// Re-enables Next, which etMobileNo disabled when the number was
								// entered.
								btNext.setEnabled(true);
							} else if (taskId == 1) {
								// accountAmount is read as a long and converted by
								// StringUtil.divide100 into the string that btNext compares
								// against.
								long amount = returnObj
										.getLong("accountAmount");
								accountAmt = StringUtil.divide100(amount);
							}

						}
					} else {
						// A false result shows the server's errorInfo in a dialog, for either
						// task.
						String errorInfo = obj.getString("errorInfo");
						showResultDialog("", errorInfo, "", null);
					}
				} catch (Exception e) {
					// A bad JSON body or a missing key ends here with the JSON error toast.
					e.printStackTrace();
					ViewUtil.showShortToast(MobileRechargeActivity.this,
							getString(R.string.json_exception));
				}
			} else {
				ViewUtil.showShortToast(MobileRechargeActivity.this,
						getString(R.string.http_exception));
			}
		}
	}
}
