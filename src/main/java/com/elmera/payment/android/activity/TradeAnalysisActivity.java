/*
 * Shows a member's trade statistics for three time windows, with tabs tx1, tx3 and tx6. One
 * request on open returns an object holding "30", "90" and "180" entries, kept in json1, json3 and
 * json6. The 90 entry is shown first. A tab tap copies its entry into the same four amount fields
 * and moves the highlight with setSelection. Until the response arrives the stored entries are
 * null and tab taps do nothing.
 */
package com.elmera.payment.android.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmera.payment.android.R;
import com.elmera.payment.android.common.net.AsyncTaskCallback;
import com.elmera.payment.android.common.net.MutiTask;
import com.elmera.payment.android.common.util.StringUtil;
import com.elmera.payment.android.common.util.ViewUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_trade_analysis)
public class TradeAnalysisActivity extends BaseActivity {
	@ViewById
	ImageView ivBack;
	@ViewById
	TextView tvTitle, tx1, tx3, tx6, expenditureAmt, expenditureOffset, income,
			fumi;
	@ViewById
	View line1, line3, line6;

	/**
	 * Null until a successful response; the tab handlers read them without another request.
	 */
	JSONObject json1, json3, json6;

	@AfterViews
	void initView() {
		ivBack.setVisibility(View.VISIBLE);
		tvTitle.setText("账单分析");
		// The progress indicator is closed by stopProgress at the top of the callback, whatever
		// the result.
		tradeStatistics();
		this.showProgress();
	}

	@Click
	void ivBack() {
		finish();
	}

	@Click
	void tx1() {
		// 数据尚未加载
		if (json1 == null) {
			return;
		}
		try {
			// The three amounts go through StringUtil.divide100; incomeInt below is shown as the
			// raw number. The tx3 and tx6 handlers repeat this with their own entry.
			expenditureAmt.setText(StringUtil.divide100(json1
					.getLong("expenditurAmt")));
			expenditureOffset.setText(StringUtil.divide100(json1
					.getLong("discountAmt")));
			income.setText(StringUtil.divide100(json1.getLong("incomeAmt")));
			fumi.setText(json1.getLong("incomeInt") + "");
			setSelection(1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Click
	void tx3() {
		// 数据尚未加载
		if (json3 == null) {
			return;
		}
		try {
			expenditureAmt.setText(StringUtil.divide100(json3
					.getLong("expenditurAmt")));
			expenditureOffset.setText(StringUtil.divide100(json3
					.getLong("discountAmt")));
			income.setText(StringUtil.divide100(json3.getLong("incomeAmt")));
			fumi.setText(json3.getLong("incomeInt") + "");
			setSelection(3);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Click
	void tx6() {
		// 数据尚未加载
		if (json6 == null) {
			return;
		}
		try {
			expenditureAmt.setText(StringUtil.divide100(json6
					.getLong("expenditurAmt")));
			expenditureOffset.setText(StringUtil.divide100(json6
					.getLong("discountAmt")));
			income.setText(StringUtil.divide100(json6.getLong("incomeAmt")));
			fumi.setText(json6.getLong("incomeInt") + "");
			setSelection(6);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Resets all three tabs to 14-size black text with hidden underlines, then enlarges the chosen
	 * one in orange and shows its underline.
	 */
	void setSelection(int dateFlag) {
		tx1.setTextSize(14);
		tx1.setTextColor(getResources().getColor(android.R.color.black));
		tx3.setTextSize(14);
		tx3.setTextColor(getResources().getColor(android.R.color.black));
		tx6.setTextSize(14);
		tx6.setTextColor(getResources().getColor(android.R.color.black));
		line1.setVisibility(View.INVISIBLE);
		line3.setVisibility(View.INVISIBLE);
		line6.setVisibility(View.INVISIBLE);

		if (dateFlag == 1) {
			tx1.setTextSize(18);
			tx1.setTextColor(getResources().getColor(R.color.orange));
			line1.setVisibility(View.VISIBLE);
		} else if (dateFlag == 3) {
			tx3.setTextSize(18);
			tx3.setTextColor(getResources().getColor(R.color.orange));
			line3.setVisibility(View.VISIBLE);
		} else {
			// Any flag other than 1 or 3 selects the tx6 tab.
			tx6.setTextSize(18);
			tx6.setTextColor(getResources().getColor(R.color.orange));
			line6.setVisibility(View.VISIBLE);
		}
	}

	void tradeStatistics() {
		String serviceName = "tradeStatisticsService";
		JSONObject json = service.tradeStatistics(appContext.getPersonMember().memberNo);
		MutiTask mutiTask = new MutiTask(this, new MyResultCallback());
		mutiTask.execute(0, serviceName, json, null, null);
	}

	class MyResultCallback implements AsyncTaskCallback {

		@Override
		public void resultOperate(int transactionId, String responseContent,
				Object tag) {
			// Called before any branching, so the progress indicator closes on network, server and
			// parse failures too.
			stopProgress();
			// 回调执行的参数有3个，第一个是该线程的ID，第二个是http请求返回的结果，第三个是附加参数，如果有需要也可以用来传递参数
			if (responseContent != null) {
				try {
					JSONObject obj = new JSONObject(responseContent);

					boolean bresult = obj.getBoolean("result");
					if (bresult) {
						// A JSON null returnObj equals null under org.json, so the screen keeps
						// its empty fields and no error is shown.
						if (!obj.get("returnObj").equals(null)) {
							JSONObject returnObj = obj
									.getJSONObject("returnObj");
							// Entries are stored one at a time. If "180" is missing, json1 and
							// json3 are kept, json6 stays null, and the catch shows the JSON error
							// toast.
							json1 = returnObj.getJSONObject("30");
							json3 = returnObj.getJSONObject("90");
							json6 = returnObj.getJSONObject("180");
							// The default view is the 90 entry, matched by setSelection(3) below.
							expenditureAmt.setText(StringUtil
									.divide100(json3.getLong("expenditurAmt")));
							expenditureOffset.setText(StringUtil
									.divide100(json3.getLong("discountAmt")));
							income.setText(StringUtil.divide100(json3
									.getLong("incomeAmt")));
							fumi.setText(json3.getLong("incomeInt") + "");
							setSelection(3);
						}
					} else {// 与服务器通信成功后服务器返回错误
						String errorInfo = obj.getString("errorInfo");
						showResultDialog("", errorInfo, "", null);
					}
				} catch (Exception je) {
					// Any missing key or type mismatch ends here, leaving fields shown so far in
					// place.
					je.printStackTrace();
					ViewUtil.showShortToast(TradeAnalysisActivity.this,
							getString(R.string.json_exception));
				}
			} else {// 通信失败
				ViewUtil.showShortToast(TradeAnalysisActivity.this,
						getString(R.string.http_exception));
			}
		}

	}

}
