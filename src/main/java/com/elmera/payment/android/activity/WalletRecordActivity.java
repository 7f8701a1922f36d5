/*
 * Wallet card statement with four selectors. tx7, tx30 and tx90 list trades for that many days;
 * tvStatistics shows monthly totals. select stores the choice in dateFlag, moves the underline,
 * swaps the list's adapter, resets the offset and requests the first page. query picks the service
 * call and task id from dateFlag, and MyResultCallback routes the rows by that id. The total it
 * stores lets onLoadMore decide whether another page exists.
 */
package com.elmera.payment.android.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elmera.payment.android.AppConfig;
import com.elmera.payment.android.R;
import com.elmera.payment.android.adapter.WallCardRecordAdapter;
import com.elmera.payment.android.adapter.WalletStatisticsAdapter;
import com.elmera.payment.android.common.net.AsyncTaskCallback;
import com.elmera.payment.android.common.net.MutiTask;
import com.elmera.payment.android.common.util.ViewUtil;
import com.elmera.payment.android.entity.WallCardRecord;
import com.elmera.payment.android.entity.WalletStatisticsInfo;
import com.elmera.payment.android.widget.XListView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

/**
 * 钱包卡账单：近7/30/90天的交易(tx7/tx30/tx90)，及月度收支统计(tvStatistics)
 */
@EActivity(R.layout.activity_wallet_record)
public class WalletRecordActivity extends BaseActivity implements XListView.IXListViewListener {
	@ViewById ImageView ivBack;
	@ViewById TextView tvTitle;
	@ViewById View line7, line30, line90, line, linStatistics;
	@ViewById XListView listView;

	@Extra String cardNo, accountNo;

	final int LIMIT = 20;
	/**
	 * start is the offset of the last requested page; total is the row count the server reported
	 * for the current query.
	 */
	int start, total;
	/** 账单天数(7/30/90)，0 为月度统计 */
	int dateFlag;
	List<WallCardRecord> recordList = new ArrayList<WallCardRecord>();
	List<WalletStatisticsInfo> stsList = new ArrayList<WalletStatisticsInfo>();
	WallCardRecordAdapter recordAdapter;
	WalletStatisticsAdapter stsAdapter;

	@AfterViews
	void initView() {
		tvTitle.setText("钱包账单");
		ivBack.setVisibility(View.VISIBLE);
		recordAdapter = new WallCardRecordAdapter(this);
		stsAdapter = new WalletStatisticsAdapter(this);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		// Opens on the 7-day list.
		tx7();
	}

	@Click
	void ivBack() {
		finish();
	}

	@Click
	void tx7() {
		select(7, line7);
	}

	@Click
	void tx30() {
		select(30, line30);
	}

	@Click
	void tx90() {
		select(90, line90);
	}

	@Click
	void tvStatistics() {
		select(0, line);
	}

	void select(int flag, View selLine) {
		dateFlag = flag;
		line7.setVisibility(View.INVISIBLE);
		line30.setVisibility(View.INVISIBLE);
		line90.setVisibility(View.INVISIBLE);
		line.setVisibility(View.INVISIBLE);
		// Only the chosen selector's underline stays visible.
		selLine.setVisibility(View.VISIBLE);
		linStatistics.setVisibility(flag == 0 ? View.VISIBLE : View.GONE);
		// Swapping the adapter changes which list is shown; each list keeps its rows until its
		// next first-page result clears them.
		listView.setAdapter(flag == 0 ? stsAdapter : recordAdapter);
		start = 0;
		query(AppConfig.PULL_LOAD);
		showProgress();
	}

	// mark 101 替换列表，102 追加下一页
	void query(int mark) {
		// Monthly totals use the account number and member number; trades use the card number,
		// with dateFlag as the day count.
		JSONObject json = dateFlag == 0
				? service.findMonthSts(accountNo, appContext.getPersonMember().memberNo, start, LIMIT)
				: service.findOfflineTrade(cardNo, dateFlag, start, LIMIT);
		MutiTask task = new MutiTask(this, new MyResultCallback());
		// taskId 1 marks a statistics result and 0 a trade result; mark travels as extras and
		// tells the callback whether to replace or append.
		task.execute(dateFlag == 0 ? 1 : 0, "offlineTradeMgrService", json, null, mark);
	}

	@Override
	public void onRefresh() {
		start = 0;
		query(AppConfig.PULL_LOAD);
	}

	@Override
	public void onLoadMore() {
		// Example with total 45: from start 0, 20 < 45 so the next page starts at 20; then 40 < 45
		// so it starts at 40; then 60 is not below 45, so loading stops.
		if (start + LIMIT < total) {
			start += LIMIT;
			query(AppConfig.LOAD_MORE);
		} else
			listView.stopLoadMore();
	}

	class MyResultCallback implements AsyncTaskCallback {
		@Override
		public void resultOperate(int taskId, String result, Object extras) {
			stopProgress();
			// Both indicators are stopped for every result, including failures.
			listView.stopRefresh();
			listView.stopLoadMore();
			if (result == null) {
				ViewUtil.showShortToast(WalletRecordActivity.this,
						getString(R.string.http_exception));
				return;
			}
			try {
				JSONObject obj = new JSONObject(result);
				if (obj.getBoolean("result")) {
					// A JSON null returnObj leaves both lists and total unchanged.
					if (!obj.get("returnObj").equals(null)) {
						JSONObject returnObj = obj.getJSONObject("returnObj");
						String rows = returnObj.getJSONArray("rows").toString();
						total = returnObj.getInt("total");
						Gson gson = new Gson();
						if (taskId == 0) {
							// A PULL_LOAD result replaces the list; a LOAD_MORE result appends to
							// it.
							if ((Integer) extras == AppConfig.PULL_LOAD)
								recordList.clear();
							List<WallCardRecord> infos = gson.fromJson(rows,
									new TypeToken<ArrayList<WallCardRecord>>() {}.getType());
							recordList.addAll(infos);
							recordAdapter.setData(recordList);
						} else {
							if ((Integer) extras == AppConfig.PULL_LOAD)
								stsList.clear();
							List<WalletStatisticsInfo> infos = gson.fromJson(rows,
									new TypeToken<ArrayList<WalletStatisticsInfo>>() {}.getType());
							stsList.addAll(infos);
							stsAdapter.setData(stsList);
						}
					}
				} else {
					showResultDialog("", obj.getString("errorInfo"), "", null);
				}
			} catch (Exception e) {
				e.printStackTrace();
				ViewUtil.showShortToast(WalletRecordActivity.this,
						getString(R.string.json_exception));
			}
		}
	}
}
