/*
 * Paged message list backed by infoList. onResume, pull-to-refresh and load-more each set the
 * offset start and call findMineMessageInfoPage. That method hands the offset to MutiTask, and the
 * offset comes back as extras in MyResultCallback. There, an offset of 0 replaces the list and any
 * other offset appends. MessageAdapter renders infoList directly, and tapping a row opens the
 * detail screen with that MessageInfo.
 */
package com.elmera.payment.android.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elmera.payment.android.R;
import com.elmera.payment.android.common.net.AsyncTaskCallback;
import com.elmera.payment.android.common.net.MutiTask;
import com.elmera.payment.android.common.util.ViewUtil;
import com.elmera.payment.android.entity.MessageInfo;
import com.elmera.payment.android.widget.XListView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的消息：分页列表，下拉刷新、上拉加载更多
 */
@EActivity(R.layout.activity_message)
public class MessageActivity extends BaseActivity implements XListView.IXListViewListener {
	@ViewById TextView tvTitle;
	@ViewById ImageView ivBack;
	@ViewById LinearLayout linLayer;
	@ViewById XListView listView;

	MessageAdapter adapter;
	List<MessageInfo> infoList = new ArrayList<MessageInfo>();

	/**
	 * Page size; start is the offset of the next page, so the third page begins at 40.
	 */
	final int LIMIT = 20;
	int start = 0;
	/**
	 * Created with the activity on the main thread, so the delayed refresh and load-more work runs
	 * there too.
	 */
	Handler mHandler = new Handler();

	@AfterViews void iniView() {
		tvTitle.setText(getString(R.string.home_message));
		ivBack.setVisibility(View.VISIBLE);
		adapter = new MessageAdapter();
		listView.setAdapter(adapter);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 每次回到本页从第一页重新加载（已读状态可能已变）
		start = 0;
		showProgress();
		findMineMessageInfoPage();
	}

	void findMineMessageInfoPage() {
		// Nothing is requested without a logged-in member.
		if (appContext.getPersonMember() != null) {
			String serviceName = "messageMsgService";
			JSONObject json = service.findMineMessageInfoPage(appContext.getPersonMember().createDate,
					appContext.getPersonMember().memberNo, "", start, LIMIT);
			MutiTask task = new MutiTask(this, new MyResultCallback());
			// The offset is passed as the task extras so resultOperate can tell a first page from
			// a later one; taskId 0 is the only id this screen sends.
			task.execute(0, serviceName, json, null, start);
		}
	}

	//停止加载控件
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		// After 2 seconds the offset goes back to 0 and the first page is requested again. onLoad
		// stops the header animation right after the request is sent, not when its result arrives.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				start = 0;
				findMineMessageInfoPage();
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Example: start moves from 0 to 20, then to 40, and each request asks for 20 rows
				// from that offset.
				start += LIMIT;
				findMineMessageInfoPage();
				onLoad();
			}
		}, 2000);
	}

	@Click void ivBack() {
		int sdkVersion = 0;
		try {
			// Build.VERSION.SDK is the string form of the level; if it fails to parse, the version
			// stays 0 and the finish branch runs.
			sdkVersion = Integer.valueOf(Build.VERSION.SDK);
		} catch (NumberFormatException e) {

		}
		// 5.0及以上返回首页（消息详情返回时会重新打开本页）
		if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
			startActivity(new Intent(this, MainActivity_.class));
		} else {
			finish();
		}
	}

	@ItemClick void listView(int position) {
		Intent intent = new Intent(this, MessageDetailActivity_.class);
		// 第0行是下拉刷新的头部
		intent.putExtra("info", infoList.get(position - 1));
		startActivity(intent);
	}

	class MyResultCallback implements AsyncTaskCallback {

		@Override
		public void resultOperate(int taskId, String result, Object extras) {
			stopProgress();
			if (result != null) {
				try {
					JSONObject obj = new JSONObject(result);
					if (obj.getBoolean("result")) {
						// 第一页的结果替换原有列表，之后的页追加
						if ((Integer) extras == 0) {
							infoList.clear();
						}
						// JSONObject.NULL equals null, so a JSON null returnObj adds no rows, but
						// the empty view and adapter are still refreshed.
						if (!obj.get("returnObj").equals(null)) {
							JSONArray rows = obj.getJSONObject("returnObj").getJSONArray("rows");
							List<MessageInfo> infos = new Gson().fromJson(rows.toString(),
									new TypeToken<ArrayList<MessageInfo>>() {}.getType());
							infoList.addAll(infos);
						}
						// linLayer is the placeholder shown only while infoList has no messages.
						linLayer.setVisibility(infoList.isEmpty() ? View.VISIBLE : View.GONE);
						adapter.notifyDataSetChanged();
					} else {
						showResultDialog("", obj.getString("errorInfo"), "", null);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ViewUtil.showShortToast(MessageActivity.this, getString(R.string.json_exception));
				}
			} else {
				// A null result is treated as a network failure.
				ViewUtil.showShortToast(MessageActivity.this, getString(R.string.http_exception));
			}
		}
	}

	class MessageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Counts only infoList, without the refresh header, which is why item clicks subtract
			// one.
			return infoList.size();
		}

		@Override
		public Object getItem(int position) {
			return infoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are inflated once and then reused, with their child views cached in a
			// ViewHolder tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(MessageActivity.this).inflate(
						R.layout.listitem_message, null);
				ViewHolder viewHolder = new ViewHolder();
				viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
				viewHolder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
				viewHolder.ivTag = (ImageView) convertView.findViewById(R.id.ivTag);
				convertView.setTag(viewHolder);
			}
			ViewHolder viewHolder = (ViewHolder) convertView.getTag();
			MessageInfo info = infoList.get(position);
			viewHolder.tvTitle.setText(info.content);
			viewHolder.tvDate.setText(info.createDate);
			// 未读消息显示圆点
			viewHolder.ivTag.setVisibility(info.readed ? View.INVISIBLE : View.VISIBLE);
			return convertView;
		}

		class ViewHolder {
			TextView tvTitle;
			TextView tvDate;
			ImageView ivTag;
		}
	}
}
