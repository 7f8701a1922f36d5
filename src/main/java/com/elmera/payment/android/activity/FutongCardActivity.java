/*
 * Lists the member's Futong cards. Each time the screen resumes, it posts a cardsInfoService
 * request with the member number through MutiTask and shows a progress indicator. MyResultCallback
 * then stops the indicator, parses the JSON reply and hands the cards to the adapter. The add-card
 * row opens AddFutongCardActivity_, and because the query runs in onResume, coming back from that
 * screen reloads the list. infoList is the single list the callback clears and refills, so the
 * adapter gets the full latest result rather than appended pages.
 */
package com.elmera.payment.android.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elmera.payment.android.R;
import com.elmera.payment.android.adapter.FutongCardAdapter;
import com.elmera.payment.android.common.net.AsyncTaskCallback;
import com.elmera.payment.android.common.net.MutiTask;
import com.elmera.payment.android.common.util.ViewUtil;
import com.elmera.payment.android.entity.FutongCardInfo;
import com.elmera.payment.android.widget.NoScrollListView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的富通卡
 */
@EActivity(R.layout.activity_futongcard)
public class FutongCardActivity extends BaseActivity{
	
	@ViewById
	TextView tvTitle;
	@ViewById
	ImageView ivBack;
	@ViewById
	NoScrollListView listView;
	@ViewById
	RelativeLayout addFutongCard;
	
	FutongCardAdapter adapter;
	List<FutongCardInfo> infoList;
	
	@AfterViews
	void initView() {
		tvTitle.setText("我的富通卡");
		ivBack.setVisibility(View.VISIBLE);
		
		infoList=new LinkedList<>();
		adapter = new FutongCardAdapter(this);
		listView.setAdapter(adapter);
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		findFuTongCards();
		showProgress();
	}
	
	void findFuTongCards(){
		String serviceName = "cardsInfoService";
		JSONObject json = service.findFuTongCards(appContext.getPersonMember().memberNo);
		MutiTask task = new MutiTask(this, new MyResultCallback());
		task.execute(0, serviceName,
				json, null, null);
	}
	
	@Click
	void ivBack() {
		finish();
	}
	
	@Click
	void addFutongCard() {
		startActivity(new Intent(FutongCardActivity.this, AddFutongCardActivity_.class));
	}
	
	/**
	 * 异步访问结果回调
	 */
	class MyResultCallback implements AsyncTaskCallback {
		@Override
		public void resultOperate(int taskId, String result, Object extras) {
			// 停止加载
			stopProgress();
			if (result != null) {
				JSONObject obj;
				try {
					obj = new JSONObject(result);
					boolean bresult = obj.getBoolean("result");
					if (bresult) {
						// JSONObject.NULL equals null, so a JSON null returnObj skips the update
						// and leaves the previous list on screen.
						if (!obj.get("returnObj").equals(null)) {
							JSONArray returnArray = obj.getJSONArray("returnObj");
							// The list is cleared only after getJSONArray has succeeded, so a
							// returnObj that is not an array throws into the catch with the old
							// list still intact.
							infoList.clear();
							Gson gson = new Gson();
							//把gson转为List集合
							List<FutongCardInfo> infos = gson.fromJson(returnArray.toString(),
				                    new TypeToken<ArrayList<FutongCardInfo>>() {}.getType());
				            infoList.addAll(infos);
				            adapter.setData(infoList);
						}
					} else {
						// A false result carries the server's message in errorInfo, which is shown
						// in a dialog; if errorInfo is missing, getString throws and the user sees
						// the JSON-error toast instead.
						String errorInfo = obj.getString("errorInfo");
						showResultDialog("", errorInfo, "", null);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ViewUtil.showShortToast(FutongCardActivity.this,
							getString(R.string.json_exception));
				}
			} else {
				ViewUtil.showShortToast(FutongCardActivity.this,
						getString(R.string.http_exception));
			}
		}
	}
	
	void addData(JSONArray jsonArray){
	}

}
