/*
 * Lists red packets the user sent when comeFrom is "distributed", and otherwise those received,
 * fetched in pages of LIMIT from offset start. Each response updates the count and amount summary
 * and the total used for paging. A PULL_LOAD response replaces the list, while LOAD_MORE appends
 * to it. Pull-to-refresh resets start to 0 and load-more advances it, both after a 2-second delay.
 * Tapping a row opens the matching detail screen with that record.
 */
package com.elmera.payment.android.activity;

import android.content.Intent;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elmera.payment.android.AppConfig;
import com.elmera.payment.android.R;
import com.elmera.payment.android.adapter.RedPacketRecordAdapter;
import com.elmera.payment.android.common.net.AsyncTaskCallback;
import com.elmera.payment.android.common.net.MutiTask;
import com.elmera.payment.android.common.util.StringUtil;
import com.elmera.payment.android.common.util.ViewUtil;
import com.elmera.payment.android.entity.RedPacketRecordInfo;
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

/**
 * @Description 红包记录
 */
@EActivity(R.layout.activity_redpacket_record)
public class RedPacketRecordActivity extends BaseActivity implements
		XListView.IXListViewListener {

	@ViewById
	XListView listView;
	@ViewById
	ImageView ivBack;
	@ViewById
	TextView tvTitle, tvTotal;
	@ViewById
	LinearLayout linLayer;
	@Extra
	String comeFrom;

	/**
	 * infoList is the single list shown by the adapter; responses clear or extend it, and item
	 * clicks index into it.
	 */
	RedPacketRecordAdapter adapter;
	List<RedPacketRecordInfo> infoList;
	/**
	 * start is the offset sent in the next request, and total is the server's row count from the
	 * last response, which limits load-more.
	 */
	int start = 0;
	int total;
	final int LIMIT = 20;
	Handler mHandler = new Handler();

	@AfterViews
	void initView() {
		ivBack.setVisibility(View.VISIBLE);
		infoList = new ArrayList<RedPacketRecordInfo>();
		adapter = new RedPacketRecordAdapter(RedPacketRecordActivity.this,
				comeFrom);
		listView.setAdapter(adapter);
		// 使能上拉加载更多
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		// The first fetch uses PULL_LOAD so its response replaces the list. The summary shows 0
		// and "0.00" until a response arrives.
		if (comeFrom.equals("distributed")) {
			tvTitle.setText(R.string.redpacket_title_distributed);
			postFindDistributedRedPacket(AppConfig.PULL_LOAD);
			setTotalData(0, "0.00");
		} else {
			tvTitle.setText(R.string.redpacket_title_received);
			postFindReceivedRedPacket(AppConfig.PULL_LOAD);
			setTotalData(0, "0.00");
		}
		// The task runs asynchronously, so showing progress after posting still comes before the
		// callback's stopProgress.
		showProgress();
	}

	/**
	 * Both branches fill two format slots with the count and the amount, each in red; only the
	 * string resource differs.
	 */
	void setTotalData(int num, String amountTotal) {
		if (comeFrom.equals("distributed")) {
			String distributedStr = getString(R.string.redpacket_distributed);
			distributedStr = String.format(distributedStr,
					"<font color=\"#ff5b5c\">" + num + "</font>",
					"<font color=\"#ff5b5c\">" + amountTotal + "</font>");
			tvTotal.setText(Html.fromHtml(distributedStr));
		} else {
			String receivedStr = getString(R.string.redpacket_received);
			receivedStr = String.format(receivedStr,
					"<font color=\"#ff5b5c\">" + num + "</font>",
					"<font color=\"#ff5b5c\">" + amountTotal + "</font>");
			tvTotal.setText(Html.fromHtml(receivedStr));
		}
	}

	/**
	 * 我发出的红包查询
	 * 参数类型101刷新,102加载更多
	 */
	@SuppressWarnings("static-access")
	void postFindDistributedRedPacket(int type) {
		final String serviceName = "redPacketService";
		JSONObject params = service.findDistributedRedPacket(appContext
				.getPersonMember().memberNo, start, LIMIT);
		MutiTask task = new MutiTask(RedPacketRecordActivity.this,
				new MyResultCallback());
		// The fifth argument comes back as extras in the callback and selects between replace and
		// append. The first argument (0 here, 1 below) is not read by MyResultCallback.
		task.execute(0, serviceName, params, null, type);
	}

	/**
	 * 我的已领取查询
	 */
	@SuppressWarnings("static-access")
	void postFindReceivedRedPacket(int type) {
		final String serviceName = "redPacketService";
		JSONObject params = service.findReceivedRedPacket(appContext
				.getPersonMember().memberNo, start, LIMIT);
		MutiTask task = new MutiTask(RedPacketRecordActivity.this,
				new MyResultCallback());
		task.execute(1, serviceName, params, null, type);
	}

	/**
	 * JSONArray转为List并追加
	 */
	void addData(JSONArray arry) {
		// Gson maps each JSON row onto RedPacketRecordInfo by field name.
		Gson gson = new Gson();
		List<RedPacketRecordInfo> info = gson.fromJson(arry.toString(),
				new TypeToken<ArrayList<RedPacketRecordInfo>>() {
				}.getType());
		// Only appends; refresh relies on the callback clearing infoList first.
		infoList.addAll(info);
	}

	/**
	 * 停止刷新,加载
	 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		// onLoad runs right after the request is posted, so the header stops spinning before the
		// response is in.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				start = 0;
				if (comeFrom.equals("distributed")) {
					postFindDistributedRedPacket(AppConfig.PULL_LOAD);
				} else {
					postFindReceivedRedPacket(AppConfig.PULL_LOAD);
				}
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		// start is the offset already requested. With total 45, load-more asks for offsets 20,
		// then 40, then 60, and stops once start reaches 60 ≥ 45. While total is still 0,
		// load-more does nothing.
		if (start < total) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					start += LIMIT;
					if (comeFrom.equals("distributed")) {
						postFindDistributedRedPacket(AppConfig.LOAD_MORE);
					} else {
						postFindReceivedRedPacket(AppConfig.LOAD_MORE);
					}
					onLoad();
				}
			}, 2000);
		} else
			onLoad();
	}

	@Click
	void ivBack() {
		finish();
	}

	@ItemClick
	void listView(int postion) {
		Intent intent = new Intent();
		// 减去列表头部
		intent.putExtra("redpacketInfo",
				infoList.get(postion - 1));
		if (comeFrom.equals("distributed")) {
			intent.setClass(RedPacketRecordActivity.this,
					RedPacketDistributionDetailActivity_.class);
		} else {
			intent.setClass(RedPacketRecordActivity.this,
					RedPacketReceiveDetailActivity_.class);
		}
		startActivity(intent);
	}

	class MyResultCallback implements AsyncTaskCallback {
		@SuppressWarnings("static-access")
		@Override
		public void resultOperate(int type, String strResult, Object extras) { // 请求结果绑定
			stopProgress();
			if (strResult != null) {
				try {
					JSONObject joResult = new JSONObject(strResult);
					boolean bresult = joResult.getBoolean("result");

					if (bresult) { // 判断是否返回成功
						// A JSON null returnObj equals null here, so nothing is updated.
						if (!joResult.get("returnObj").equals(null)) {
							JSONObject joObject = joResult
									.getJSONObject("returnObj");
							// rows must be a JSON array; any other type throws ClassCastException
							// and ends in the json_exception toast.
							JSONArray jsonArray = (JSONArray) joObject
									.get("rows");
							// Stored for onLoadMore's paging check.
							total = joObject.getInt("total");
							JSONObject other = joObject
									.getJSONObject("otherData");
							setTotalData(other.getInt("totalCount"),
									StringUtil.divide100(other
											.getLong("totalAmt")));

							// A total of 0 shows the empty-state layer without clearing infoList
							// or touching the adapter.
							if (total == 0) { // 为空显示图片
								linLayer.setVisibility(View.VISIBLE);
							} else {
								linLayer.setVisibility(View.GONE);
								// extras is the boxed type passed to task.execute; it goes through
								// String.valueOf so a 101 or 102 comes back as an int.
								int resultType = Integer.parseInt(String
										.valueOf(extras));
								// Refresh replaces the list; load-more keeps the earlier pages and
								// appends the new rows.
								if (resultType == AppConfig.PULL_LOAD) {
									infoList.clear();
								}
								addData(jsonArray);
								adapter.setData(infoList);
							}
						}
					} else {
						String errorInfo = joResult.getString("errorInfo");
						showResultDialog("", errorInfo, "", null);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					ViewUtil.showShortToast(RedPacketRecordActivity.this,
							getString(R.string.json_exception));
				}
			} else {
				ViewUtil.showShortToast(RedPacketRecordActivity.this,
						getString(R.string.http_exception));
			}
		}
	}

}
