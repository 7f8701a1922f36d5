/*
 * Lists merchant discount offers in a pull-to-refresh list, fetched page by page from the merchant
 * discount service for a signed-in member. onResume empties the list, resets the offset and
 * fetches the first page. Pull-down refresh and load-more each post a delayed request that either
 * restarts at offset 0 or advances by LIMIT. The rows of each reply are parsed with Gson and
 * appended to infoList, which is then handed to the adapter; a null returnObj shows the empty
 * layer instead. Tapping an item opens its detail screen.
 */
package com.elmera.payment.android.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elmera.payment.android.R;
import com.elmera.payment.android.adapter.FavorableAdapter;
import com.elmera.payment.android.common.net.AsyncTaskCallback;
import com.elmera.payment.android.common.net.MutiTask;
import com.elmera.payment.android.common.util.SharedPreferencesUtil;
import com.elmera.payment.android.common.util.ViewUtil;
import com.elmera.payment.android.entity.FavorableInfo;
import com.elmera.payment.android.widget.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONObject;

@EActivity(R.layout.activity_favorable)
public class FavorableActivity extends BaseActivity implements XListView.IXListViewListener{
	@ViewById TextView tvTitle;
	@ViewById ImageView ivBack;
	@ViewById LinearLayout linLayer;
	@ViewById XListView listView;
	
	FavorableAdapter adapter;
	List<FavorableInfo> infoList;
	
	/**
	 * LIMIT is the page size, and start is the offset of the next page; for example, after two
	 * load-more calls start is 40.
	 */
	final int LIMIT = 20;
	int total,start = 0;
	Handler mHandler = new Handler();
	
	@AfterViews void iniView(){
		tvTitle.setText(getString(R.string.home_favorable));
		ivBack.setVisibility(View.VISIBLE);
		infoList = new ArrayList<FavorableInfo>();
		adapter = new FavorableAdapter(this);
		listView.setAdapter(adapter);		
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Records the time the screen opened under "lastDate" in shared preferences, as yyyy-MM-dd
		// HH:mm:ss text.
		SharedPreferencesUtil.saveData(this, "lastDate", format.format(new Date()));
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Clearing on each resume keeps rows from repeating, since every reply is appended rather
		// than replacing the list.
		infoList.clear();
		start = 0;
		markingQuery(0);
		// Only a sent request closes the progress dialog, so it shows only when one is sent.
		if (appContext.getPersonMember()!=null) {
			showProgress();
		}
	}
	
	void markingQuery(int refreshType) {
		// Without a signed-in member, nothing is sent and the list stays as it is.
		if (appContext.getPersonMember()!=null) {
			String serviceName = "merchantDiscountInfoService";
			JSONObject json = service.markingQuery( start, LIMIT);
			AsyncTaskCallback callback = new MyResultCallback();
			MutiTask task = new MutiTask(this, callback);
			task.execute(0, serviceName, json,null, null);
		}
	}
	
	void addData(JSONArray tradeArray){
		Gson gson = new Gson();
		List<FavorableInfo> infos =
				gson.fromJson(tradeArray.toString(), new TypeToken<ArrayList<FavorableInfo>>() {}.getType());
		infoList.addAll(infos);
	}

	//停止加载控件
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("刚刚");
	}
	
	@Override
	public void onRefresh() {
		// The Handler was created on the main thread, so the delayed run changes the list on the
		// UI thread two seconds later.
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				infoList.clear();
				start = 0;
				markingQuery(1);				
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// Advances the offset before asking, for example from 0 to 20 for the second page;
				// the new rows are appended to those already shown.
				start += LIMIT;
				markingQuery(1);
				onLoad();
			}
		}, 2000);
	}
	
	@Click void ivBack(){
		int sdkVersion = 0;
		try {
			// Build.VERSION.SDK is the API level as text; if parsing fails, 0 is kept and the
			// finish branch is taken.
			sdkVersion = Integer.valueOf(Build.VERSION.SDK);
		} catch (NumberFormatException e) {
			
		}
		// On Lollipop and later, Back opens the main screen instead of finishing this one.
		if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
			Intent intent = new Intent(this,MainActivity_.class);
			startActivity(intent);
		}else {
			finish();
		}
		
	}
	
	@ItemClick void listView(int position){
		Intent intent = new Intent(this,FavorableDetailActivity_.class);
		// position-1 skips the list's header row, so item 1 maps to infoList index 0.
		intent.putExtra("info", infoList.get(position-1));
		startActivity(intent);
	}
	
	class MyResultCallback implements AsyncTaskCallback{

		@Override
		public void resultOperate(int taskId, String result, Object extras) {
			stopProgress();
			if (result != null) {
				try {
					JSONObject obj = new JSONObject(result);
					boolean bresult = obj.getBoolean("result");
					if (bresult) {
						// A JSON null returnObj equals null here and shows the empty layer; rows
						// already in infoList stay in the adapter.
						if (obj.get("returnObj").equals(null)) {
							linLayer.setVisibility(View.VISIBLE);
						}else {
							linLayer.setVisibility(View.GONE);
							JSONObject returnObj = obj.getJSONObject("returnObj");
							JSONArray tradeArray = returnObj.getJSONArray("rows");
							total = returnObj.getInt("total");
							addData(tradeArray);
							// The adapter receives the whole accumulated list each time, not just
							// the new page.
							adapter.setData(infoList);
						}
						
					}else {
						String errorInfo = obj.getString("errorInfo");
						showResultDialog("", errorInfo, "", null);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					ViewUtil.showShortToast(FavorableActivity.this, getString(R.string.json_exception));
				}
			}else {
				ViewUtil.showShortToast(FavorableActivity.this, getString(R.string.http_exception));
			}
		}
		
	}

}
