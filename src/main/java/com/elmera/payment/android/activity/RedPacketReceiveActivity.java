/*
 * Claims a red packet whose number arrives as the scanResult extra. onCreate posts a receive
 * request for the current member, and the callback forwards the outcome. On success it opens the
 * success screen with the amount, sender name, sender note and record id. On refusal it opens the
 * failure screen with the server's errorCode. In both cases this activity finishes, so Back skips
 * it.
 */
package com.elmera.payment.android.activity;

import android.content.Intent;
import android.os.Bundle;

import com.elmera.payment.android.AppContext;
import com.elmera.payment.android.R;
import com.elmera.payment.android.common.net.AsyncTaskCallback;
import com.elmera.payment.android.common.net.MutiTask;
import com.elmera.payment.android.common.util.ViewUtil;

import org.json.JSONObject;

public class RedPacketReceiveActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
	}

	void initData() {

		Bundle extras = this.getIntent().getExtras();
		// With no extras at all, nothing is sent and no progress is shown.
		if (extras != null) {

			String receiveNo = extras.getString("scanResult");
			showProgress();
			// Requires a logged-in member; getPersonMember() is dereferenced directly.
			postReceive(receiveNo, ((AppContext) getApplication()).getPersonMember().memberNo);
		}
	}

	void postReceive(String receiveNo, String receiveMemberNo) {
		final String serviceName = "redPacketService";
		JSONObject params = service.receive(receiveNo, receiveMemberNo);
		MutiTask task = new MutiTask(RedPacketReceiveActivity.this,
				new MyResultCallback());
		// Neither the request code 0 nor the null extras is read back in MyResultCallback.
		task.execute(0, serviceName, params, null, null);
	}

	class MyResultCallback implements AsyncTaskCallback {
		@Override
		public void resultOperate(int type, String strResult, Object extras) { // 请求结果绑定
			stopProgress();
			if(strResult!=null){
				try
				{
					JSONObject joResult = new JSONObject(strResult);
					boolean bresult = joResult.getBoolean("result");
					if(bresult){
						// JSONObject.get returns JSONObject.NULL for a JSON null, and
						// NULL.equals(null) is true. So a null returnObj skips navigation and
						// leaves this screen open with progress stopped. A missing key throws
						// instead and ends in the json_exception toast.
						if (!joResult.get("returnObj").equals(null)) {
							JSONObject param = joResult.getJSONObject("returnObj");
							Intent intent = new Intent(RedPacketReceiveActivity.this,
									RedPacketReceiveSuccessActivity_.class);
							// Each getString throws if its key is absent, so all four fields must
							// be in returnObj or no screen is opened.
							String amt = param.getString("amt");
							String distributeName = param.getString("distributeName");
							String distributeRemark = param.getString("distributeRemark");
							String distributeId = param.getString("id");
							intent.putExtra("amt", amt);
							intent.putExtra("distributeName", distributeName);
							intent.putExtra("distributeRemark", distributeRemark);
							intent.putExtra("distributeId", distributeId);
							startActivity(intent);
							finish();
						}
					} else{
						// The failure screen decides its images from this code, so errorCode must
						// be present in the response.
						Intent intent = new Intent(RedPacketReceiveActivity.this,
								RedPacketReceiveFailureActivity_.class);
						intent.putExtra("errorCode", joResult.getString("errorCode"));
						startActivity(intent);
						finish();
					}
				}catch(Exception ex){
					ex.printStackTrace();
					ViewUtil.showShortToast(RedPacketReceiveActivity.this, getString(R.string.json_exception));
				}
			}else{
				ViewUtil.showShortToast(RedPacketReceiveActivity.this, getString(R.string.http_exception));
			}
		}
	}

}
