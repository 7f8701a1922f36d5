/*
 * Collects a receiver mobile and an amount for an internal transfer, then opens a
 * PayConfirmFragment carrying a PayInfo. On start it requests the member's balance as task 0. The
 * mobile comes from an extra, typing or the contacts picker, and whenever the field holds 11
 * characters a receiver lookup runs as task 1, with that number as extras. One callback handles
 * both replies: it stores the balance in myAmt and, for a lookup that still matches the field,
 * stores the receiver's details and sets validPhoneNo. checkData gates Next on that flag, and
 * btNext compares the amount with the balance before confirming.
 */
package com.elmera.payment.android.activity;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentTransaction;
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
import com.elmera.payment.android.widget.ClearEditText;
import com.elmera.payment.android.widget.PayConfirmFragment;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

/**
 * 我要转账
 * 
 */
@EActivity(R.layout.activity_transfer_account)
public class Transfer2AccountActivity extends BaseActivity {
	/**
	 * Request code for the contacts picker, matched again in onActivityResult.
	 */
	private static final int PICK_CONTACT_REQUEST=1;
	
	@ViewById ImageView ivBack,chooseContacts;
	@ViewById TextView tvTitle,txAvailableAmt,txReceiverName;
	@ViewById EditText etPayAmount,etLeaveMsg;
	@ViewById ClearEditText etReceiverMobile;
	@ViewById Button btNext;
	/**
	 * receiverMobile prefills the field; comeFrom "receiverHistory" locks the field and hides the
	 * picker.
	 */
	@Extra String receiverMobile,comeFrom;
	/**
	 * validPhoneNo becomes true only once a lookup for the exact text now in the field has
	 * succeeded.
	 */
	boolean validPhoneNo,sw;
	MyResultCallback callback;
	private String receiverName,receiverHeadAddress,receiverNo;
	private boolean Multiple;
	/**
	 * Balance string made from accountAmount by StringUtil.divide100; while it is null, btNext
	 * skips the balance check.
	 */
	private String myAmt;

	@AfterViews
	void initViews(){
		tvTitle.setText("我要转账");
		ivBack.setVisibility(View.VISIBLE);
		
		callback=new MyResultCallback();
		etReceiverMobile.setEditStyle(0);
		if(receiverMobile!=null)
			etReceiverMobile.setText(receiverMobile);
		if(comeFrom!=null){
			if(comeFrom.equals("receiverHistory")){
				etReceiverMobile.setEnabled(false);
				chooseContacts.setVisibility(View.GONE);
			}
		}
		
		personalAccount();
		showProgress();
	}

	void personalAccount(){
		String serviceName = "personalAccountService";
		// Needs a signed-in member, since getPersonMember() is dereferenced with no null check.
		JSONObject json=service.personalAccount(appContext.getPersonMember().memberNo);
		MutiTask task=new MutiTask(this,callback);
		task.execute(0,serviceName,json,null,null);
	}
	
	void personalInfo(){
		String serviceName = "personalInfoService";
		JSONObject json=service.personalInfo(etReceiverMobile.getValue());
		MutiTask task=new MutiTask(this,callback);
		// The queried number is passed as extras so that the callback can ignore replies for a
		// number the field no longer holds.
		task.execute(1,serviceName,json,null,etReceiverMobile.getValue());
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode==PICK_CONTACT_REQUEST){
			if(resultCode==RESULT_OK){
				if(data!=null){
					Uri contactData=data.getData();       
					if(contactData!=null){
						Cursor cursor=managedQuery(contactData,null,null,null, null); 
						if(cursor.moveToFirst()){ 
							String hasPhone=cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)); 
							String id=cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID)); 
							// HAS_PHONE_NUMBER is "1" when the contact has a number; any other
							// value counts as none.
							hasPhone=hasPhone.equalsIgnoreCase("1")?"true":"false"; 
							final boolean hasMobile=Boolean.parseBoolean(hasPhone); 
							if(hasMobile){ 
								ContentResolver cr=getContentResolver(); 
								// Reads every phone row belonging to the picked contact's _ID.
								Cursor mobileCursor=cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,null,ContactsContract.CommonDataKinds.Phone.CONTACT_ID +" = "+ id,null,null);
								List<String> mobileList = new ArrayList<String>();
								while(mobileCursor.moveToNext()){ 
									String mobileNo=mobileCursor.getString(mobileCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
									// Spaces and dashes are removed, and a number of 11 or more
									// characters keeps its last 11, so a 14-character number with
									// a country prefix becomes 11 digits.
									mobileNo=mobileNo.replace(" ", "");
									mobileNo=mobileNo.replace("-", "");
									if(mobileNo.length()>=11)
										mobileNo=mobileNo.substring(mobileNo.length()-11);
									mobileList.add(mobileNo);
								}
								final String[] arr = mobileList.toArray(new String[mobileList.size()]);
								// With several numbers the user picks one from a dialog; in either
								// case setText fires the text-change handler, which starts the
								// lookup.
								if(arr.length > 1) {
									new AlertDialog.Builder(this).setTitle("选择一个号码").setItems(arr, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											etReceiverMobile.setText(arr[which]);
										}
									}).show();
								}else{
									etReceiverMobile.setText(arr[0]);
								}
								mobileCursor.close(); 
								// The return keeps the "no number" toast for contacts without a
								// phone.
								return;	
							} 
							ViewUtil.showShortToast(this, "该姓名无电话号码");
						} 
					} 
				}
			}
		}
	}
	
	@Click
	void ivBack(){
		finish();
	}
	
	@Click
	void chooseContacts(){
		Intent i=new Intent();
		i.setAction(Intent.ACTION_PICK);
		i.setData(ContactsContract.Contacts.CONTENT_URI);
		startActivityForResult(i,PICK_CONTACT_REQUEST);
	}
	
	@TextChange
	void etReceiverMobile(){
		// The lookup fires only when exactly 11 characters are entered; the text change then also
		// moves focus to the amount. Any change drops the earlier receiver until its lookup answers.
		validPhoneNo = false;
		if(etReceiverMobile.getValue().length() == 11){
			personalInfo();
			etPayAmount.requestFocus();
		}

		checkData();
	}
	
	@TextChange
	void etPayAmount(){
		checkData();
	}
	
	void checkData(){
		// Next is enabled only with an 11-character receiver, an amount other than a lone decimal
		// point and a receiver confirmed by the server.
		if(etReceiverMobile.getValue().length()==11 && !etPayAmount.getText().toString().isEmpty() && !etPayAmount.getText().toString().equals(".") && validPhoneNo)
			btNext.setEnabled(true);
		else
			btNext.setEnabled(false);
	}
	
	@Click
	void btNext(){
		String payAmt = etPayAmount.getText().toString();
		if(payAmt.equals(""))
			ViewUtil.showShortToast(this, "请输入付款金额");
		else{
			String leaveMsg = etLeaveMsg.getText().toString();
			// compareTo returns 1 only when the amount is greater than the balance, so an amount
			// equal to the balance passes: 100.50 against "100.00" is blocked.
			if((myAmt!=null)&&(new BigDecimal(payAmt).compareTo(new BigDecimal(myAmt))==1))
				ViewUtil.showShortToast(this, "您的余额不足");
			else{
				if(appContext.getPersonMember()!=null){
					FragmentTransaction ft=getSupportFragmentManager().beginTransaction();
					// receiverName comes from the latest lookup; an empty name is shown as 未实名.
					PayConfirmFragment fragment=PayConfirmFragment.newInstance(receiverName.equals("")?"未实名":receiverName, null);
					Bundle bundle=new Bundle();
					bundle.putString("comeFrom", "internaltransfer");
					PayInfo info = new PayInfo();
					info.receiverHeadAddress=receiverHeadAddress;
					info.receiverName = receiverName.isEmpty()?"未实名":receiverName;
					// The mobile in the field is the one its lookup confirmed, even where an extra
					// first filled it in.
					info.receiverMobile=etReceiverMobile.getValue();
					info.receiverNo=receiverNo;
					// Parsed as a float, so the decimal entry is held with float precision in
					// PayInfo.
					info.payAmt = Float.parseFloat(payAmt);
					info.leaveMsg = leaveMsg;
					bundle.putSerializable("payinfo", info);
					fragment.setArguments(bundle);
					fragment.show(ft, "");
				}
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
							// Task 0 is the balance reply and task 1 is the receiver lookup, as
							// set in personalAccount and personalInfo.
							if(taskId==0){
								if(returnObj!=null && bresult){
									myAmt = StringUtil.divide100(returnObj.getLong("accountAmount"));
									txAvailableAmt.setText(myAmt+"元");
								}else
									txAvailableAmt.setText(obj.getString("errorInfo"));
							}else if(taskId==1 && etReceiverMobile.getValue().equals(extras)){
								// Only the lookup of the number now in the field confirms a receiver.
								validPhoneNo = true;
								receiverName = returnObj.getString("memberName");
								receiverNo = returnObj.getString("memberNo");
								receiverHeadAddress = returnObj.getString("headAddress");
								txReceiverName.setText(receiverName.isEmpty()?"未实名":receiverName);
								checkData();
							}
						}
					}else{
						// A failed lookup clears the receiver check and disables Next; both tasks
						// then show the server's errorInfo.
						if(taskId==1){
							validPhoneNo = false;
							btNext.setEnabled(false);
						}
						String errorInfo=obj.getString("errorInfo");
						showResultDialog( "",errorInfo,"",null);
					}
				} catch (Exception e) {
					// Any parse failure, including a missing key, ends in the json_exception
					// toast.
					e.printStackTrace();
					ViewUtil.showShortToast(Transfer2AccountActivity.this, getString(R.string.json_exception));
				}
			}else
				ViewUtil.showShortToast(Transfer2AccountActivity.this, getString(R.string.http_exception));			
		}
	}
}
