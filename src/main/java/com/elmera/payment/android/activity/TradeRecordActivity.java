/*
 * Shows the signed-in member's trade records page by page in a pull-to-refresh list. onResume and
 * pull-down set start to 0 and request with PULL_LOAD. Pull-up raises start by LIMIT and requests
 * with LOAD_MORE while start is below the last reported total. Each request passes its mark
 * through MutiTask as extras. MyResultCallback reads total, shows the empty layer when it is 0,
 * clears infoList only for PULL_LOAD replies, appends the parsed rows and hands the list to the
 * adapter. Item clicks open the detail screen for the matching entry.
 */
package com.elmera.payment.android.activity;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elmera.payment.android.AppConfig;
import com.elmera.payment.android.R;
import com.elmera.payment.android.adapter.TradeRecordAdapter;
import com.elmera.payment.android.common.net.AsyncTaskCallback;
import com.elmera.payment.android.common.net.MutiTask;
import com.elmera.payment.android.common.util.ViewUtil;
import com.elmera.payment.android.entity.TradeInfo;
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
 * 最近账单
 * 
 */
@EActivity(R.layout.activity_trade_record)
public class TradeRecordActivity extends BaseActivity implements XListView.IXListViewListener {
	@ViewById ImageView ivBack,ivRight;
	@ViewById TextView tvTitle;
	@ViewById LinearLayout linLayer;
	@ViewById XListView listView;
	TradeRecordAdapter adapter;
	
	final int LIMIT=20;
	/**
	 * Offset sent as the first row of the next page: reset to 0 on every reload and raised by
	 * LIMIT per load-more, so after two load-mores with LIMIT 20 it is 40.
	 */
	int start=0;
	/**
	 * Row count from the last successful reply; it stays 0 until a reply arrives, so an early
	 * pull-up only stops the footer.
	 */
	int total;
	
	/**
	 * Backs both the adapter and item clicks; PULL_LOAD replies replace its contents and LOAD_MORE
	 * replies append to them.
	 */
	List<TradeInfo> infoList;
	
	int status;
	
	@AfterViews
	void initView() {
		tvTitle.setText("交易账单");
		ivBack.setVisibility(View.VISIBLE);
		
		infoList=new ArrayList<TradeInfo>();
		adapter=new TradeRecordAdapter(this);
		listView.setAdapter(adapter);
		
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	
		start=0;
		tradeQuery(AppConfig.PULL_LOAD);
		// Without a member tradeQuery sends nothing, so no reply would close the progress.
		if(appContext.getPersonMember()!=null)
			showProgress();
	}

	/**
	 * The mark travels as the task's extras and comes back in resultOperate to choose between
	 * replacing and appending rows.
	 */
	void tradeQuery(int mark){
		if(appContext.getPersonMember()!=null){
			String serviceName="tradeQueryService";
			JSONObject json=service.tradeQuery(appContext.getPersonMember().memberNo, start, LIMIT);
			MutiTask task=new MutiTask(this,new MyResultCallback());
			task.execute(0,serviceName,json,null,mark);
		}
	}
	
	/**
	 * 解析交易记录数据
	 * @param jsonArray
	 */
	void addData(JSONArray jsonArray){
		Gson gson=new Gson();
		// Gson maps each element of rows onto a TradeInfo by field name; an empty array adds
		// nothing.
		List<TradeInfo> infos=gson.fromJson(jsonArray.toString(), new TypeToken<ArrayList<TradeInfo>>(){}.getType());
		infoList.addAll(infos);
	}
	
	/**
	 * 停止刷新、显示最后刷新时间
	 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("刚刚");
	}
	
	Handler mHandler=new Handler();

	@Override
	public void onRefresh() {
		// The header is stopped as soon as the request is sent, two seconds after the pull; the
		// rows change later, when the reply reaches the callback.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				start=0;
				tradeQuery(AppConfig.PULL_LOAD);				
				onLoad();
			}
		}, 2000);		
	}
	
	@Override
	public void onLoadMore() {
		// The check uses start before it is raised by LIMIT.
		if(start < total){
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					start+=LIMIT;
					tradeQuery(AppConfig.LOAD_MORE);	
					onLoad();
				}
			}, 2000);
		}else
			onLoad();
	}
	
	@Click
	void ivBack(){
		finish();
	}
	
	@Click
	void ivRight(){
		Intent intent=new Intent(this, TradeAnalysisActivity_.class);
		startActivity(intent);
	}
	
	@ItemClick
	void listView(int position){
		Intent intent=new Intent(this, TradeDetailActivity_.class);
		// List positions run one ahead of infoList, so position 1 opens infoList entry 0.
		intent.putExtra("tradeInfo", infoList.get(position-1));
		startActivity(intent);
		
	}
	
	class MyResultCallback implements AsyncTaskCallback{

		@Override
		public void resultOperate(int taskId,String result,Object extras) {
			// The progress closes on every reply, including failed and unreadable ones.
			stopProgress();
			if(result != null){
				try{
					JSONObject obj=new JSONObject(result);
					boolean bresult=obj.getBoolean("result");
					if(bresult){	
						// org.json's JSONObject.NULL equals null, so a JSON null returnObj skips
						// the update.
						if(!obj.get("returnObj").equals(null)){
							JSONObject returnObj = obj.getJSONObject("returnObj");
							JSONArray tradeArray=(JSONArray)returnObj.get("rows");
							total=returnObj.getInt("total");
							// With no rows the empty layer is shown and the current list is left
							// as it was.
							if(total==0)
								linLayer.setVisibility(View.VISIBLE);
							else{
								linLayer.setVisibility(View.GONE);
								if(Integer.parseInt(String.valueOf(extras))==AppConfig.PULL_LOAD)
									infoList.clear();
								addData(tradeArray);
								adapter.setData(infoList);
							}
						}
					}else{
						String errorInfo=obj.getString("errorInfo");
						showResultDialog("",errorInfo,"",null);
					}
				}catch(Exception e){
					e.printStackTrace();
					ViewUtil.showShortToast(TradeRecordActivity.this, getString(R.string.json_exception));
				}
			}else				
				ViewUtil.showShortToast(TradeRecordActivity.this, getString(R.string.http_exception));
		}
	}
}
