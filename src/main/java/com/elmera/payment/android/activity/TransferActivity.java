/*
 * Shows the transfer home screen: account-transfer and withdraw buttons, a row that opens the
 * system contact picker, and a list of recent payment receivers. Each onResume submits a database
 * query for the current member's receivers to a thread pool. The worker posts the list to
 * myHandler, which replaces receiverInfo and refreshes ReceiverAdapter. Picking a list row or a
 * contact opens Transfer2AccountActivity_ with the chosen mobile in the "receiverMobile" extra;
 * the account button opens it without one. iniView creates the pool, adapter and list before
 * onResume first queries.
 */
package com.elmera.payment.android.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.elmera.payment.android.R;
import com.elmera.payment.android.common.db.DBProvider;
import com.elmera.payment.android.common.util.ViewUtil;
import com.elmera.payment.android.entity.CurrentPayReceiverInfo;
import com.elmera.payment.android.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_transfer)
public class TransferActivity extends	BaseActivity {
	@ViewById
	TextView tvTitle;
	@ViewById
	Button btWithdraw;
	@ViewById
	Button bt2Account;
	@ViewById
	ImageView ivBack;
	@ViewById
	ListView listView;
	/**
	 * myHandler replaces this whole list with each query result, and the adapter reads the field
	 * directly. It starts empty so getCount gives zero rows before the first result arrives.
	 */
	ArrayList<CurrentPayReceiverInfo> receiverInfo;
	/**
	 * Message code that the query worker sets and myHandler checks.
	 */
	static final int DBEXCTOR_GETCURRENT_CONTACT=0;
	private boolean Multiple;
	ReceiverAdapter adapter;
	ExecutorService excService;
	@ViewById
	RelativeLayout relContacts;
	@AfterViews
	void iniView() {
	    tvTitle.setText(getString(R.string.home_transfer));
        ivBack.setVisibility(View.VISIBLE);
        ViewUtil.setDrawableSize(this,40,40,1,bt2Account,btWithdraw);
        
        receiverInfo=new ArrayList<CurrentPayReceiverInfo>();
        adapter=new ReceiverAdapter();
        listView.setAdapter(adapter);
        
        // Three worker threads are shared by every receiver query. Each onResume submits one
        // query; onDestroy shuts the pool down.
        excService=Executors.newFixedThreadPool(3);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		getCurrentPayReceiver(appContext.getPersonMember().memberNo);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		excService.shutdown();
	}
	
	/**
	 * Runs the receiver lookup off the main thread. The Callable's return value is unused; the
	 * result reaches the UI only through the Message sent to myHandler.
	 */
	void getCurrentPayReceiver(final String memberNo){
        excService.submit((new Callable<String>(){
            @Override
            public String call() throws Exception {
                DBProvider dbProvider=DBProvider.getInstance();
                Message msg=new Message();
                msg.what=DBEXCTOR_GETCURRENT_CONTACT;
                msg.obj=dbProvider.getCurrentPayReceivers(memberNo);
                myHandler.sendMessage(msg);
                return null;
            }
        }));

	}
	@Click
	void ivBack(){
	    finish();
	}
	
	@ItemClick
	void listView(int position){
	    // Position indexes receiverInfo directly, the same list ReceiverAdapter builds its rows
	    // from.
	    CurrentPayReceiverInfo c=receiverInfo.get(position);
	    Intent intent=new Intent(this,Transfer2AccountActivity_.class);
	    // comeFrom is "receiverHistory" only on this path; the contact-picker path leaves it
	    // unset.
	    intent.putExtra("comeFrom","receiverHistory");
	    intent.putExtra("receiverMobile", c.mobile);
        startActivity(intent);	    
	}
	
	/**
	 * Created on the thread that builds the activity, so handleMessage runs there and may touch
	 * the list views; the worker only sends messages.
	 */
	Handler myHandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what==DBEXCTOR_GETCURRENT_CONTACT) {
				// Unchecked cast of whatever getCurrentPayReceivers returned. The field is set
				// before notifyDataSetChanged so the adapter re-reads the new list.
				receiverInfo=(ArrayList<CurrentPayReceiverInfo>)msg.obj;
				adapter.notifyDataSetChanged();
			}
		}
		
	};
	
	@Click
	void bt2Account(){
	    startActivity(new Intent(this,Transfer2AccountActivity_.class));
	}
	
	@Click
	void btWithdraw(){
	    Intent intent=new Intent(this,BankCardActivity_.class);
	    intent.putExtra("comeFrom", "withdraw");
	    startActivity(intent);
	}
	
	@Click
	void relContacts(){
	    Intent i = new Intent();     
	    i.setAction(Intent.ACTION_PICK);   
	    i.setData(ContactsContract.Contacts.CONTENT_URI);   
	    // The picked contact comes back in onActivityResult under PICK_CONTACT_REQUEST.
	    startActivityForResult(i, PICK_CONTACT_REQUEST);   
	}
	
	 private static final int PICK_CONTACT_REQUEST = 1;   
     
 	@Override
 	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
     if (requestCode == PICK_CONTACT_REQUEST) {   
         if (resultCode == RESULT_OK && data != null) {   
             Uri contactData = data.getData();   
             if (contactData != null) {   
                 Cursor cursor = managedQuery(contactData, null, null, null, null);   
                 final Intent intent=new Intent(this,Transfer2AccountActivity_.class);
 				if (cursor.moveToFirst()) { 
 					String hasPhone = cursor.getString(cursor.getColumnIndex(Contacts.HAS_PHONE_NUMBER)); 
 					String id = cursor.getString(cursor.getColumnIndex(Contacts._ID)); 
 					
 					// HAS_PHONE_NUMBER holds "1" or "0", mapped to "true" or "false" so
 					// Boolean.parseBoolean can test it.
 					if(hasPhone.equalsIgnoreCase("1")){ 
 						hasPhone="true"; 
 						}  
 						else{ 
 						hasPhone="false"; 
 						} 
 					
 					if (Boolean.parseBoolean(hasPhone)) { 
 						// Fetches every phone row whose CONTACT_ID matches the picked contact's
 						// ID.
 						Cursor phones = getContentResolver().query( 
 							Phone.CONTENT_URI, null,  
 							Phone.CONTACT_ID + " = " + id, null, null); 
 						
 						List<String> mobileList=new ArrayList<String>();
 						while (phones.moveToNext()) { 
 							// Strips spaces and dashes, then keeps the last 11 characters of any
 							// longer number. Example: "+86 138-0013-8000" becomes "+8613800138000"
 							// (14 chars), then "13800138000". Shorter numbers stay as they are.
 							String mobileNo = phones.getString(phones.getColumnIndex(Phone.NUMBER)).replace(" ", "").replace("-", "");
 							if (mobileNo.length()>=11) {
 								mobileNo=mobileNo.substring(mobileNo.length()-11);
 							}
 							mobileList.add(mobileNo);
 						} 
 						
 						final String[] arr=mobileList.toArray(new String[mobileList.size()]);
 						
 						// With several numbers the user picks one in a dialog, and the screen
 						// opens from its click handler; with one number it opens at once.
 						if (arr.length>1) {
 							new AlertDialog.Builder(this).setTitle("选择一个号码").setItems(arr,
 								new DialogInterface.OnClickListener() {
 									@Override
 									public void onClick(DialogInterface dialog, int which) {
 										dialog.dismiss();
 										intent.putExtra("receiverMobile", arr[which]); 
 										startActivity(intent); 
 									}
 								}).show();
 						}else{
 							intent.putExtra("receiverMobile", arr[0]);
 							startActivity(intent);
 						}
 						phones.close(); 
 					}else{
 						ViewUtil.showShortToast(this, "该姓名无电话号码");
 						}
 					} 
 				}
 			 }   
         }   
     }

	/**
	 * Rows come from the activity's receiverInfo field, so the list always shows whatever
	 * myHandler stored last.
	 */
	class ReceiverAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return receiverInfo.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the receiver; the click handler reads receiverInfo itself.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Only new rows are inflated and get a ViewHolder tag; recycled rows reuse the holder
			// and are rebound below.
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.listitem_history_recevier, null);
				holder = new ViewHolder();
				holder.img = (CircleImageView) convertView
						.findViewById(R.id.itemcc_img);
				holder.mobile = (TextView) convertView
						.findViewById(R.id.itemcc_mobile);
				holder.name=(TextView)convertView.findViewById(R.id.itemcc_name);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			CurrentPayReceiverInfo ci = receiverInfo.get(position);
			holder.mobile.setText(ci.mobile);
			holder.name.setText(ci.name);
			
			String headAddress = ci.imgPath;
			// An empty imgPath shows the placeholder. Otherwise the URL is the release base, then the
			// fixed head-image path, then imgPath, then ".jpg".
			if (!headAddress.equals("")) {
			    String photoUrl=new StringBuilder().append(TransferActivity.this.getString(R.string.url_release))
                        .append("/preprocess/mobile/mobileHeadImage/").append(headAddress)
                        .append(".jpg").toString();
		        Picasso picasso = Picasso.with(TransferActivity.this);
		        picasso.load(photoUrl).placeholder(R.drawable.home_ic_head).into(holder.img);
			} else {
				// A recycled row drops the head picture of the receiver it showed before.
				Picasso.with(TransferActivity.this).cancelRequest(holder.img);
				holder.img.setImageResource(R.drawable.home_ic_head);
			}
			return convertView;
		}

	}

	class ViewHolder {
		CircleImageView img;
		TextView mobile;
		TextView name;
	}
}
