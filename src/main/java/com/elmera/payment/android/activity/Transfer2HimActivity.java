/*
 * Pays a receiver whose details arrive as extras, optionally with a fixed amount that cannot be
 * edited. On start it requests the receiver lookup as task 0, when a mobile is given, and the
 * member's balance as task 1; one callback takes both replies. Unlike the account transfer screen,
 * task 0 here is the lookup. A lookup reply fills the receiver fields, loads the head image and
 * reruns the Next check. btNext checks the amount against the balance, then opens a
 * PayConfirmFragment with comeFrom and the payer's memberNo.
 */
package com.elmera.payment.android.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.elmera.payment.android.R;
import com.elmera.payment.android.common.net.AsyncTaskCallback;
import com.elmera.payment.android.common.net.MutiTask;
import com.elmera.payment.android.common.util.StringUtil;
import com.elmera.payment.android.common.util.ViewUtil;
import com.elmera.payment.android.entity.PayInfo;
import com.elmera.payment.android.widget.CircleImageView;
import com.elmera.payment.android.widget.PayConfirmFragment;

import java.math.BigDecimal;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

/**
 * 向TA转账
 * 
 */
@EActivity(R.layout.activity_transfer_him)
public class Transfer2HimActivity extends BaseActivity {
	@ViewById ImageView ivBack;
	@ViewById CircleImageView myphoto;
	@ViewById TextView tvTitle,txAvailableAmt,tvReceiverName,tvReceiverMobile;
	@ViewById EditText etPayAmt,etLeaveMsg;
	@ViewById Button btNext;
	String receiverHeadAddress;
	/**
	 * receiverAmount fixes the amount; receiverNo and receiverName may come from here or from the
	 * lookup.
	 */
	@Extra String receiverMobile,receiverNo,comeFrom,receiverName,receiverAmount;
	
	MyResultCallback callback;
	String myAmt;

	@AfterViews
	void initView() {
		tvTitle.setText("向TA付款");
		ivBack.setVisibility(View.VISIBLE);

		if(receiverName!=null)
			tvReceiverName.setText(receiverName.isEmpty()?"未实名":StringUtil.coverUserName(receiverName));
		if(receiverAmount!=null){
			etPayAmt.setText(receiverAmount);
			// A supplied amount cannot be edited.
			etPayAmt.setEnabled(false);
		}
		
		callback=new MyResultCallback();
		if(receiverMobile!=null){
			tvReceiverMobile.setText(receiverMobile);
			// The lookup runs only when a mobile is given; without one, the receiver fields keep
			// their extra values.
			personalInfo();
		}
		personalAccount();
		// The first reply of the two tasks closes this progress.
		showProgress();
	}
	
	void personalInfo(){
		String serviceName = "personalInfoService";
		JSONObject json=service.personalInfo(receiverMobile);
		MutiTask task=new MutiTask(this,callback);
		task.execute(0,serviceName,json,null,null);
	}

	void personalAccount(){
		String serviceName = "personalAccountService";
		// Needs a signed-in member, since getPersonMember() is dereferenced with no null check.
		JSONObject json=service.personalAccount(appContext.getPersonMember().memberNo);
		MutiTask task=new MutiTask(this,callback);
		task.execute(1,serviceName,json,null,null);
	}


	@Click
	void ivBack(){
		finish();
	}
	
	@TextChange
	void etPayAmt(){
		// Next needs an amount other than a lone decimal point and a known receiver: receiverNo
		// comes with a merchant's code or from the receiver lookup. The balance is checked when
		// Next is pressed.
		if(etPayAmt.getText().length()>0 && !etPayAmt.getText().toString().equals(".") && receiverNo!=null)
			btNext.setEnabled(true);
		else
			btNext.setEnabled(false);
	}
	
	@Click
	void btNext(){
		String payAmt = etPayAmt.getText().toString();
		if(payAmt.equals(""))
			ViewUtil.showShortToast(this, "请输入付款金额");
		else{
			String leaveMsg = etLeaveMsg.getText().toString();
			// compareTo returns 1 only when the amount is greater than the balance; an equal
			// amount passes, and a null myAmt skips the check.
			if((myAmt!=null)&&(new BigDecimal(payAmt).compareTo(new BigDecimal(myAmt))==1))
				ViewUtil.showShortToast(this, "您的余额不足");
			else{
				FragmentTransaction ft=getSupportFragmentManager().beginTransaction();
				PayConfirmFragment fragment=PayConfirmFragment.newInstance(receiverName.equals("")?"未实名":receiverName, null);
				Bundle bundle=new Bundle();
				// comeFrom is forwarded as given, unlike the fixed "internaltransfer" on the
				// account transfer screen.
				bundle.putString("comeFrom", comeFrom);
				PayInfo info = new PayInfo();
				info.payAmt = Float.parseFloat(payAmt);
				info.leaveMsg = leaveMsg;
				info.receiverName = receiverName.equals("")?"未实名":receiverName;
				info.receiverMobile = receiverMobile;
				info.receiverNo = receiverNo;
				info.receiverHeadAddress = receiverHeadAddress;
				// other carries the payer's own memberNo to the confirmation.
				info.other = appContext.getPersonMember().memberNo;
				bundle.putSerializable("payinfo", info);
				fragment.setArguments(bundle);
				fragment.show(ft, "");
			}
		}
	}
	
	private class MyResultCallback implements AsyncTaskCallback {

		@Override
		public void resultOperate(int taskId,String result,Object extras) {
			stopProgress();
			if(result!=null){
				try {
					JSONObject obj=new JSONObject(result);
					boolean bresult=obj.getBoolean("result");
					if(bresult){
						if(!obj.get("returnObj").equals(null)){
							JSONObject returnObj=obj.getJSONObject("returnObj");
							if(taskId==0){
								receiverName = returnObj.getString("memberName");
								receiverNo=returnObj.getString("memberNo");
								receiverHeadAddress=returnObj.getString("headAddress");
								tvReceiverName.setText(StringUtil.coverUserName(receiverName));
								// Rerun now that receiverNo is known, so a prefilled amount can
								// enable Next.
								etPayAmt();
			
								// The URL is the url_release base plus the head address and
								// ".jpg"; home_ic_head shows until the image loads.
								String photoUrl=getString(R.string.url_release)+"/preprocess/mobile/mobileHeadImage/"+receiverHeadAddress+".jpg";
								Picasso picasso=Picasso.with(Transfer2HimActivity.this);
								picasso.load(photoUrl).placeholder(R.drawable.home_ic_head).into(myphoto);
							}else if(taskId==1){
								// The balance string is shown with 元 and kept in myAmt for
								// btNext's check.
								if(returnObj!=null && bresult){
									myAmt = StringUtil.divide100(returnObj.getLong("accountAmount"));
									txAvailableAmt.setText(myAmt+"元");
								}else
									txAvailableAmt.setText(obj.getString("errorInfo"));
							}
						}
					}else{
						// A failed reply of either task shows the server's errorInfo in a dialog.
						String errorInfo=obj.getString("errorInfo");
						showResultDialog( "",errorInfo,"",null);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ViewUtil.showShortToast(Transfer2HimActivity.this, getString(R.string.json_exception));
				}
			}else
				ViewUtil.showShortToast(Transfer2HimActivity.this, getString(R.string.http_exception));			
		}
	}
}
