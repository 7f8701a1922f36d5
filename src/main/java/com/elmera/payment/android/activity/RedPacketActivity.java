/*
 * Red packet home screen: it shows the member's withdrawable balance and leads to the screens for
 * handing out, receiving, withdrawing, settings and the two record lists. Each time the screen
 * resumes, and on refresh, it asks the server for the current packet info. The callback stores the
 * account number, the balance and any current distribution, and these fields decide where the
 * buttons lead. Receiving goes through a QR scanner whose result must carry the app's red packet
 * prefix; the rest is decrypted and passed to the receive screen.
 */
package com.elmera.payment.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.elmera.payment.android.AppConfig;
import com.elmera.payment.android.R;
import com.elmera.payment.android.common.net.AsyncTaskCallback;
import com.elmera.payment.android.common.net.MutiTask;
import com.elmera.payment.android.common.util.AESEncryptor;
import com.elmera.payment.android.common.util.StringUtil;
import com.elmera.payment.android.common.util.ViewUtil;
import com.elmera.payment.android.entity.RedPacketInfo;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

/**
 * 红包首页
 */
@EActivity(R.layout.activity_redpacket)
public class RedPacketActivity extends BaseActivity { //红包首页
	@ViewById
	TextView tvTitle; //标题
	@ViewById
	ImageView ivBack;  //返回按钮
	@ViewById
	ImageView ivRefresh; //刷新按钮
	@ViewById				//可提现金额
	TextView withdrawable;
	@ViewById	//红包设置
	TextView redpacketSettings;
	@ViewById //分发记录
	TextView distributedRecord;
	@ViewById //接收记录
	TextView receivedRecord;

	@ViewById	//分发红包
	Button btDistribut;
	@ViewById //提现
	Button btWithdraw;
	@ViewById	//接收红包
	Button btReceive;
	
	/**
	 * Whole number from the server, shown after conversion by StringUtil.divide100.
	 */
	int accountBalance;		//可提现金额
	/**
	 * Null until the first reply arrives, and again whenever the server reports no current
	 * distribution.
	 */
	RedPacketInfo redpacketInfo; //红包信息
	/**
	 * Decides whether the distribute button resumes an existing distribution or starts creating a
	 * new one.
	 */
	boolean hasRedpacket; 		//是否有红包
	/**
	 * Filled from the server reply and passed as-is to the withdraw screen, so it is null if
	 * withdraw is tapped before any reply.
	 */
	String accountNo;		//账户号

	/**
	 * 初始化标题
	 */
	@AfterViews
	void initView() {
		tvTitle.setText(R.string.redpacket);
		ivBack.setVisibility(View.VISIBLE);
		initData();
	}

	/**
	 * 初始化数据
	 */
	void initData() {
		//初始化可提现金额
		String amount = "0.00";
		String sWithdrawable = getResources().getString(R.string.redpacket_withdrawable);
		// The placeholder "0.00" is wrapped in a coloured font tag that Html.fromHtml turns into
		// styling; the server's figure replaces it when the reply arrives.
		sWithdrawable = String.format(sWithdrawable, "<font color=\"#aabb00\">" + amount
				+ "</font>");
		withdrawable.setText(Html.fromHtml(sWithdrawable));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so coming back from adding, distributing or withdrawing reloads
		// the balance and packet state.
		findCurrentRePacketInfo();
	}

	/**
	 * 服务：查找当前红包
	 */
	void findCurrentRePacketInfo() {
		String serviceName = "redPacketService";
		JSONObject json = service.findCurrentRePacketInfo(appContext.getPersonMember().memberNo);
		MutiTask task = new MutiTask(this, new MyResultCallback());
		task.execute(0, serviceName, json, null, null);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//处理扫描结果
		if (resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			String scanResult = bundle.getString("result");
			// The distribution screen encodes REDPACKET_PREX plus the encrypted receive number, so
			// stripping the prefix and decrypting gives that receive number back.
			if(scanResult.startsWith(AppConfig.REDPACKET_PREX)){
				String result = scanResult.substring(AppConfig.REDPACKET_PREX.length());
				result = AESEncryptor.decryptString(result);
				//进入红包接收页面
				Intent intent = new Intent(this, RedPacketReceiveActivity.class);
				intent.putExtra("scanResult", result);
				startActivity(intent);
			}else{
				ViewUtil.showShortToast(RedPacketActivity.this, "非法的富之富二维码名片，请重新确认后扫描！");
			}
				
		}
	}

	/**
	 * 按钮点击事件：返回
	 */
	@Click
	void ivBack() {
		finish();
	}
	
	/**
	 * 按钮点击事件：分发红包
	 */
	@Click
	void btDistribut() {
		// hasRedpacket is set only by a server reply, so until one arrives this branch sends the
		// user to the addition screen.
		if(hasRedpacket){ //根据有无红包判断
			Intent intent = new Intent(this, RedPacketDistributionActivity_.class);
			intent.putExtra("distributeId", redpacketInfo.id);
			startActivity(intent);
		}else{
			startActivity(new Intent(this, RedPacketAdditionActivity_.class));
		}
	}

	/**
	 * 按钮点击事件：接收红包
	 */
	@Click
	void btReceive() {
		Intent openCameraIntent = new Intent(this, MipcaActivityCapture.class);
		startActivityForResult(openCameraIntent, 0);
	}
	
	/**
	 * 按钮点击事件：分发记录
	 */
	@Click
	void distributedRecord() {
		Intent intent = new Intent(this, RedPacketRecordActivity_.class);
		intent.putExtra("comeFrom", "distributed");
		startActivity(intent);
	}

	/**
	 * 按钮点击事件：接收记录
	 */
	@Click
	void receivedRecord() {
		Intent intent = new Intent(this, RedPacketRecordActivity_.class);
		intent.putExtra("comeFrom", "received");
		startActivity(intent);
	}
	
	/**
	 * 按钮点击事件：进入红包设置界面
	 */
	@Click
	void redpacketSettings() {
		Intent intent = new Intent(this, RedPacketSettingActivity_.class);
		intent.putExtra("redpacketInfo", redpacketInfo);
		startActivity(intent);
	}

	/**
	 * 按钮点击事件：刷新
	 */
	@Click
	void ivRefresh() {
		// Re-enabled in the callback, which blocks repeat taps until the reply arrives.
		ivRefresh.setClickable(false);
		findCurrentRePacketInfo();
	}
	
	/**
	 * 按钮点击事件：提现
	 */
	@Click
	void btWithdraw(){
		//前往提现界面
		Intent intent = new Intent(this, RedPacketWithdrawActivity_.class);
		intent.putExtra("accountNo", accountNo);
		startActivity(intent);
	}

	/**
	 * 实现网络返回值处理的自定义接口
	 */
	class MyResultCallback implements AsyncTaskCallback {
		@Override
		public void resultOperate(int taskId, String result, Object extras) {
			ivRefresh.setClickable(true);
			if (result != null) {
				try {
					JSONObject obj = new JSONObject(result);
					boolean bresult = obj.getBoolean("result");
					if (bresult) {
						// org.json stores a JSON null as JSONObject.NULL, whose equals(null) is
						// true, so a null returnObj is skipped here.
						if (!obj.get("returnObj").equals(null)) {
							JSONObject returnObj = obj.getJSONObject("returnObj");
							accountBalance = returnObj.getInt("accountBalance");
							accountNo = returnObj.getString("accountNo");
							//初始化可提现金额
							String sWithdrawable = getResources().getString(R.string.redpacket_withdrawable);
							sWithdrawable = String.format(sWithdrawable, "<font color=\"#aabb00\">" + 
									StringUtil.divide100(accountBalance)+ "</font>");
							withdrawable.setText(Html.fromHtml(sWithdrawable));
							
							Object distribute = returnObj.get("distribute");
							// The same null test: a JSON null distribute means no packet is
							// active, so the old info is dropped as well.
							if(distribute.equals(null)){
								hasRedpacket = false;
								redpacketInfo = null;
							}else{
								hasRedpacket = true;
								Gson gson = new Gson();
								// Gson rebuilds RedPacketInfo from the distribute text; its id is
								// what the distribute button later sends.
								redpacketInfo = gson.fromJson(distribute.toString(),RedPacketInfo.class);
							}
						}
					} else {
						// This screen issues only task 0, so a failed reply always clears the
						// flag, while redpacketInfo keeps its old value.
						if (taskId == 0) {
							hasRedpacket = false;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					ViewUtil.showShortToast(RedPacketActivity.this, getString(R.string.json_exception));
				}
			} else {
				ViewUtil.showShortToast(RedPacketActivity.this, getString(R.string.http_exception));
			}
		}
	}
}
