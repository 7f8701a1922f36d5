/*
 * Screen for creating a red packet distribution: the user enters a count, an amount per packet and
 * a greeting, sees the total, and submits. On start it fetches the member's account amount (task
 * 0) so the total can be checked against it. Submitting calls the distribute service (task 1), and
 * only when that reply supplies a distribution id does the payment dialog open to fund it. Each
 * text change first recomputes the total into payAmt, then enables next only when both fields are
 * filled and payAmt holds a number.
 */
package com.elmera.payment.android.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmera.payment.android.R;
import com.elmera.payment.android.common.net.AsyncTaskCallback;
import com.elmera.payment.android.common.net.MutiTask;
import com.elmera.payment.android.common.util.StringUtil;
import com.elmera.payment.android.common.util.ViewUtil;
import com.elmera.payment.android.entity.PayInfo;
import com.elmera.payment.android.widget.PayConfirmFragment;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

/**
 * 添加红包界面
 */
@EActivity(R.layout.activity_redpacket_addition)
public class RedPacketAdditionActivity extends BaseActivity {
	@ViewById
	TextView tvTitle; //标题
	@ViewById
	ImageView ivBack;  //返回按钮
	@ViewById
	EditText etNumber; //红包数量
	@ViewById
	EditText etSingleAmt; //单个红包金额
	@ViewById				//红包总额
	TextView tvTotalAmt;
	@ViewById
	EditText etMessage;	//祝福语
	@ViewById
	Button btNext; //下一步按钮

	/**
	 * Set by the task 1 reply and passed to the payment dialog as PayInfo.other.
	 */
	String distributeId; //分发编号
	/**
	 * String form of count times unit amount, computed as a float; null after an entry that cannot
	 * be parsed.
	 */
	String payAmt;	//支付金额
	/**
	 * Balance string from StringUtil.divide100; null until the task 0 reply arrives, and while it
	 * is null the balance check is skipped.
	 */
	String availableAmt; //可用金额

	/**
	 * 初始化标题
	 */
	@AfterViews
	void initView() {
		tvTitle.setText(R.string.redpacket);
		ivBack.setVisibility(View.VISIBLE);
		setProCount("0.00");
		
		personalAccount();
	}
	
	/**
	 * 显示红包总额
	 * @param value 红包总额
	 */
	void setProCount(String value) {
		// Rounds to two decimals: "4.5" becomes "4.50" and "0" becomes "0.00"; BigDecimal also
		// accepts the exponent form that a large float string can take.
		String s = new DecimalFormat("0.00").format(new BigDecimal(value+""));
		String sProCount = getResources().getString(R.string.amount);
		sProCount = String.format(sProCount, "<font color=\"#aabb00\">" + s + "</font>");
		tvTotalAmt.setText(Html.fromHtml(sProCount));
	}
	
	
	/**
	 * 服务：获取个人账户金额
	 */
	void personalAccount() {
		String serviceName = "personalAccountService";
		JSONObject json = service.personalAccount(appContext.getPersonMember().memberNo);
		MutiTask task = new MutiTask(this, new MyResultCallback());
		task.execute(0, serviceName, json, null, null);
	}
	
	/**
	 * 服务：分发红包
	 * @param number               红包数目
	 * @param singleAmount         单个红包金额    
	 * @param message   		   祝福语          
	 */
	void distribute(String number,String singleAmount,String message){
		String serviceName = "redPacketService";
		JSONObject json = service.distribute(appContext.getPersonMember().memberNo,number,
				singleAmount,message);
		MutiTask task = new MutiTask(this, new MyResultCallback());
		task.execute(1, serviceName, json, null, null);
	}

	/**
	 * 按钮点击事件：返回
	 */
	@Click
	void ivBack() {
		finish();
	}

	/**
	 * 红包数量输入框变化事件：
	 */
	@TextChange
	void etNumber(){
		// procount must run first because checkData reads the payAmt it sets.
		procount();
		checkData();
	}

	/**
	 * 红包金额输入框内容变化事件：
	 */
	@TextChange
	void etSingleAmt() {
		procount();
		checkData();
	}
	
	/**
	 * 计算红包金额 
	 */
	void procount(){
		// If either field is empty, payAmt keeps its previous value, but checkData's emptiness
		// tests still turn next off.
		if (etNumber.getText().length() != 0 && etSingleAmt.getText().length() != 0) {
			String number = etNumber.getText().toString();
			String singleAmt = etSingleAmt.getText().toString();
			try {
				// Example: 3 packets at 1.5 give 3 * 1.5f = 4.5, so payAmt becomes "4.5" and the
				// total shows 4.50.
				payAmt = (Integer.parseInt(number) * Float.parseFloat(singleAmt)) + "";
				setProCount(payAmt);
			} catch (NumberFormatException e) {
				// A lone decimal point is no amount yet: no total, so checkData keeps next off.
				payAmt = null;
			}
		}
	}

	/**
	 * 根据输入框内容判断按钮是否可用
	 */
	void checkData(){
		if(!etNumber.getText().toString().isEmpty()
				&& !etSingleAmt.getText().toString().isEmpty() && payAmt != null){
			btNext.setEnabled(true);
		}else{
			btNext.setEnabled(false);
		}
	}
	
	/**
	 * 按钮点击事件：下一步
	 */
	@Click
	void btNext() {
		if (etMessage.getText().length() == 0) {
			ViewUtil.showResultDialog(this, "", "请输入祝福语！", "", null);
		}else if(availableAmt != null && new BigDecimal(payAmt).compareTo(new BigDecimal(availableAmt))==1){
			ViewUtil.showShortToast(this, "您的余额不足");
		}else{
			showProgress();
			distribute(etNumber.getText().toString(),etSingleAmt.getText().toString(),
					etMessage.getText().toString());
		}
	}
	
	/**
	 * 跳转至支付的dialog
	 */
	void toPayDialog(){
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        PayConfirmFragment fragment = PayConfirmFragment.newInstance("红包充值", null);
        
        Bundle bundle = new Bundle();
        bundle.putString("comeFrom", "redpacketrecharge");

		PayInfo info = new PayInfo();
		// The stored string is parsed back to the float amount the dialog charges, and other
		// carries the id that ties the payment to this distribution.
		info.payAmt = Float.parseFloat(payAmt);
		info.other = distributeId;
		bundle.putSerializable("payinfo", info);

        fragment.setArguments(bundle);
        fragment.show(ft, "");
	}

	/**
	 * 实现网络返回值处理的自定义接口
	 */
	class MyResultCallback implements AsyncTaskCallback {
		@Override
		public void resultOperate(int taskId, String result, Object extras) {
			stopProgress();
			if (result != null) {
				try {
					JSONObject obj = new JSONObject(result);
					boolean bresult = obj.getBoolean("result");
					if (bresult) {
						if (!obj.get("returnObj").equals(null)) {
							JSONObject returnObj = obj.getJSONObject("returnObj");
							// Task 0 only records the balance; task 1 stores the new id and then
							// opens payment, so payment never starts without an id.
							if(taskId==0)	availableAmt = StringUtil.divide100(returnObj.getLong("accountAmount"));
							else if(taskId==1){
								distributeId = returnObj.getString("distributeId");
								toPayDialog();
							}
						}
					} else {
						// A failed reply from either task shows the server's errorInfo in a
						// dialog.
						String errorInfo = obj.getString("errorInfo");
						showResultDialog("", errorInfo, "", null);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ViewUtil.showShortToast(RedPacketAdditionActivity.this, getString(R.string.json_exception));
				}
			} else {
				ViewUtil.showShortToast(RedPacketAdditionActivity.this, getString(R.string.http_exception));
			}
		}
	}
}
