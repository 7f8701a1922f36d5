/*
 * Lists the member's red packet withdrawal records in pages of LIMIT rows inside a pull-to-refresh
 * XListView. start is the offset sent with each request, and total is the record count from the
 * last response. A refresh resets start to 0, and a load-more advances it by LIMIT.
 * MyResultCallback parses each response: it clears infoList for a refresh, appends the rows parsed
 * with Gson, and hands the whole list to the adapter.
 */
package com.elmera.payment.android.activity;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elmera.payment.android.AppConfig;
import com.elmera.payment.android.R;
import com.elmera.payment.android.adapter.RedPacketWithdrawAdapter;
import com.elmera.payment.android.common.net.AsyncTaskCallback;
import com.elmera.payment.android.common.net.MutiTask;
import com.elmera.payment.android.common.util.ViewUtil;
import com.elmera.payment.android.entity.RedPacketWithdrawInfo;
import com.elmera.payment.android.widget.XListView;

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

@EActivity(R.layout.activity_redpacket_withdrawrecord)
public class RedPacketWithdrawRecordActivity extends BaseActivity implements
		XListView.IXListViewListener {

	@ViewById
	ImageView ivBack;
	@ViewById
	TextView tvTitle;
	@ViewById
	XListView listView;
	@ViewById
	LinearLayout linLayer;
	@Extra
	String comeFrom;

	RedPacketWithdrawAdapter adapter;
	/**
	 * Accumulates every loaded page; the adapter receives this same list after each successful
	 * response.
	 */
	List<RedPacketWithdrawInfo> infoList;
	/**
	 * Holds the offset of the next page request; with LIMIT at 20, successive load-more calls move
	 * it from 0 to 20 to 40.
	 */
	int start = 0;
	final int LIMIT = 20;
	/**
	 * Holds the total record count from the server; onLoadMore uses it to decide whether another
	 * page exists.
	 */
	int total;

	/**
	 * Created along with the activity on the UI thread, so the delayed runnables below run there
	 * and can touch views.
	 */
	Handler mHandler = new Handler();

	@AfterViews
	void initView() {
		ivBack.setVisibility(View.VISIBLE);
		infoList = new ArrayList<RedPacketWithdrawInfo>();
		adapter = new RedPacketWithdrawAdapter(
				RedPacketWithdrawRecordActivity.this);
		listView.setAdapter(adapter);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		// PULL_LOAD marks the first load as a refresh, so the callback clears infoList before
		// adding rows.
		findRedPacketWithdrawFromApp(AppConfig.PULL_LOAD);
		showProgress();
	}

	void findRedPacketWithdrawFromApp(int refreshType) {
		String serviceName = "redPacketService";
		JSONObject json = service.findRedPacketWithdrawFromApp(appContext
				.getPersonMember().memberNo, start, LIMIT);
		MutiTask task = new MutiTask(RedPacketWithdrawRecordActivity.this,
				new MyResultCallback());
		task.execute(0, serviceName, json, null, refreshType);
	}

	void addData(JSONArray jsonArray) {
		// 解析单条交易记录json
		Gson gson = new Gson();
		// The anonymous TypeToken subclass keeps the generic element type, so Gson builds
		// RedPacketWithdrawInfo objects rather than maps.
		List<RedPacketWithdrawInfo> infos = gson.fromJson(jsonArray.toString(),
				new TypeToken<ArrayList<RedPacketWithdrawInfo>>() {
				}.getType());
		infoList.addAll(infos);
	}

	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				start = 0;
				findRedPacketWithdrawFromApp(AppConfig.PULL_LOAD);
				// The refresh indicators are stopped as soon as the request is sent, not when its
				// response arrives.
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		// When start has reached total, only the loading indicator is stopped and no request is
		// made.
		if (start < total) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					start += LIMIT;
					findRedPacketWithdrawFromApp(AppConfig.LOAD_MORE);
					onLoad();
				}
			}, 2000);
		} else {
			onLoad();
		}
	}

	/********************************** 控件监听 *********************************/
	@ItemClick
	void listView(int position) {

	}

	@Click
	void ivBack() {
		finish();
	}

	/********************************** 回调方法 *********************************/
	class MyResultCallback implements AsyncTaskCallback {
		@Override
		public void resultOperate(int taskId, String result, Object objFlag) {
			stopProgress();
			if (result != null) {
				try {
					JSONObject obj = new JSONObject(result);
					boolean bresult = obj.getBoolean("result");
					if (bresult) {
						// org.json represents a JSON null as JSONObject.NULL, whose equals(null)
						// returns true, so a null returnObj skips the update entirely.
						if (!obj.get("returnObj").equals(null)) {
							JSONObject returnObj = obj
									.getJSONObject("returnObj");
							JSONArray tradeArray = (JSONArray) returnObj
									.get("rows");
							total = returnObj.getInt("total");
							// An empty result shows linLayer and leaves infoList and the adapter
							// as they were.
							if (total == 0) {
								linLayer.setVisibility(View.VISIBLE);
							} else {
								linLayer.setVisibility(View.GONE);
								// objFlag is parsed as an int and compared with PULL_LOAD; only a
								// refresh clears the list, so load-more responses append.
								if (Integer.parseInt(String.valueOf(objFlag)) == AppConfig.PULL_LOAD) {
									infoList.clear();
								}
								addData(tradeArray);
								adapter.setData(infoList);
							}
						}
					} else {
						String errorInfo = obj.getString("errorInfo");
						showResultDialog("", errorInfo, "", null);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ViewUtil.showShortToast(
							RedPacketWithdrawRecordActivity.this,
							getString(R.string.json_exception));
				}
			} else {
				ViewUtil.showShortToast(RedPacketWithdrawRecordActivity.this,
						getString(R.string.http_exception));
			}
		}
	}
}
