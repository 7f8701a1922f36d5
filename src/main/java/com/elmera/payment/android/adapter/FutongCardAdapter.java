/*
 * Lists the user's cards with card number, remark and a status switch. Tapping the switch asks for
 * confirmation through the host activity's dialog. On confirm, it sends the toggled status in a
 * MutiTask whose extras carry the card, its row holder and the new status. MyResultCallback
 * handles both the status task (id 0) and the remark task (id 1), and it changes shared
 * FutongCardInfo objects only after the server returns result true.
 */
package com.elmera.payment.android.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmera.payment.android.R;
import com.elmera.payment.android.activity.FutongCardActivity;
import com.elmera.payment.android.common.net.AsyncTaskCallback;
import com.elmera.payment.android.common.net.MobileService;
import com.elmera.payment.android.common.net.MutiTask;
import com.elmera.payment.android.common.util.DeviceUtil;
import com.elmera.payment.android.common.util.ViewUtil;
import com.elmera.payment.android.entity.FutongCardInfo;
import com.elmera.payment.android.widget.ChooseDialogFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FutongCardAdapter extends BaseAdapter {
	
	/**
	 * Typed as FutongCardActivity because its showChoosetDialog and showResultDialog are called;
	 * it also serves as the Context for inflation, toasts and tasks.
	 */
	FutongCardActivity context;
	
	List<FutongCardInfo> data;
	
	MobileService service ;
	
    public FutongCardAdapter(FutongCardActivity context) {
        this.context = context;
		// One MobileService instance builds the JSON request bodies for both modify calls.
		service = MobileService.getInstance(context);
    }
    
    public void setData(List<FutongCardInfo> data) {
    	this.data = data;
    	notifyDataSetChanged();
    }

	@Override
	public int getCount() {
		return data==null?0:data.size();
	}

	@Override
	public Object getItem(int arg0) {
		// Returns the position, not the card.
		return arg0;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.listitem_futongcard, null);
			ViewHolder holder = new ViewHolder();
			holder.tvCardNo = (TextView) convertView.findViewById(R.id.tvCardNo);
			holder.tvRemark = (TextView) convertView.findViewById(R.id.tvRemark);
			holder.ivStatus = (ImageView) convertView.findViewById(R.id.ivStatus);
			convertView.setTag(holder);
		}
		
		final ViewHolder holder = (ViewHolder) convertView.getTag();
		
		final FutongCardInfo info = data.get(position);
		
		holder.tvCardNo.setText("卡号: "+info.cardNo);
		holder.tvRemark.setText("备注名: "+info.useDesc);
		
		// updateView runs on every bind because a recycled row still shows the colours and switch
		// of the card it last held; the tag names the card the row shows now.
		holder.ivStatus.setTag(info);
		updateView(info, holder);
		
		holder.ivStatus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String msg = "";
				// The wording follows the current status: NORMAL warns that freezing blocks
				// payment, and any other status announces the unfreeze.
				if (info.cardStatus.equals("NORMAL")) {
					msg = "警告：卡片冻结后，将不能再支付！";
				} else {
					msg = "已解除冻结，卡片支付生效！";
				}
				context.showChoosetDialog("", msg, "", "", new ChooseDialogFragment.DialogClickListener() {
					
					@Override
					public void doPositiveClick(ChooseDialogFragment dialog) {
						// Without a network, the dialog closes after a toast and no request is
						// sent, so the card keeps its status and look.
						if(!DeviceUtil.isNetAvailable(context)){
							ViewUtil.showShortToast(context, context.getString(R.string.http_exception));
							dialog.dismiss();
						}else{
							// Order matters: index 0 is the card and index 1 its holder, read back
							// in that order by MyResultCallback; modifyFuTongCards adds the new
							// status as index 2.
							List<Object> list = new ArrayList<Object>();
							list.add(info);
							list.add(holder);
							modifyFuTongCards(list);
							dialog.dismiss();
						}
					}

					@Override
					public void doNegativeClick(ChooseDialogFragment dialog) {
						dialog.dismiss();
					}
				});
			}
		});
		
		return convertView;
	}
	
	/**
	 * 修改付通卡的状态
	 * @param list 付通卡信息和对应的ViewHolder
	 */
	void modifyFuTongCards(List<Object> list){
		// The request carries the new status; the shared info object takes it and the row is
		// redrawn only after the server reports success.
		String serviceName = "cardStatusService";
		FutongCardInfo info = (FutongCardInfo)list.get(0);
		String cardStatus;
		// Toggle: NORMAL becomes FREEZE, and every other value, FREEZE included, becomes NORMAL.
		if (info.cardStatus.equals("NORMAL")) {
			cardStatus = "FREEZE";
		} else {
			cardStatus = "NORMAL";
		}
		JSONObject json = service.modifyFuTongCards(info.cardNo, cardStatus);
		list.add(cardStatus);
		
		MutiTask task = new MutiTask(context, new MyResultCallback());
		// Task id 0 routes the reply to the status branch of MyResultCallback, and the list
		// travels back as extras.
		task.execute(0, serviceName, json,null,list);
	}
	
	void modifyFuTongRemark(String cardNo,String cardDesc){
		String serviceName = "cardStatusService";
		JSONObject json = service.modifyFuTongRemark(cardNo, cardDesc);
		
		MutiTask task = new MutiTask(context, new MyResultCallback());
		// Task id 1 carries no extras; on success the callback only shows a dialog and redraws no
		// row.
		task.execute(1, serviceName, json,null,null);
	}
	
	/**
	 * A null result counts as a network failure. Otherwise, the body must be JSON with a boolean
	 * "result": true applies the task's effect, and false shows the server's errorInfo. A parse
	 * error or missing key is caught and shown as a json_exception toast.
	 */
	class MyResultCallback implements AsyncTaskCallback{

		@Override
		public void resultOperate(int taskId,String result,Object extras) {
			if(result!=null){
				try {
					JSONObject obj = new JSONObject(result);
					boolean bresult = obj.getBoolean("result");
					if (bresult) {
						if (taskId == 0) {
							@SuppressWarnings("unchecked")
							List<Object> list = (List<Object>)extras;
							FutongCardInfo info = (FutongCardInfo)list.get(0);
							// The new status is written into the shared card object only here, so
							// a failed or rejected request leaves the old status for the next
							// bind.
							info.cardStatus = (String)list.get(2);
							ViewHolder holder = (ViewHolder)list.get(1);
							// A row recycled for another card meanwhile keeps what its own bind drew.
							if (holder.ivStatus.getTag() == info)
								updateView(info, holder);
						} else if (taskId == 1) {
							context.showResultDialog("", "修改成功", "", null);
						}
					}else{
						String errorInfo = obj.getString("errorInfo");
						context.showResultDialog("", errorInfo, "", null);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ViewUtil.showShortToast(context, context.getString(R.string.json_exception));
				}
			}else{
				ViewUtil.showShortToast(context, context.getString(R.string.http_exception));
			}
		}
	}
	
	/**
	 * NORMAL draws black text and switch_on; every other status draws light gray text and
	 * switch_off.
	 */
	void updateView(FutongCardInfo info, ViewHolder holder) {
		if (info.cardStatus.equals("NORMAL")) {
			holder.tvCardNo.setTextColor(context.getResources().getColor(android.R.color.black));
			holder.tvRemark.setTextColor(context.getResources().getColor(android.R.color.black));
			holder.ivStatus.setImageResource(R.drawable.switch_on);
		} else {
			holder.tvCardNo.setTextColor(context.getResources().getColor(R.color.light_gray));
			holder.tvRemark.setTextColor(context.getResources().getColor(R.color.light_gray));
			holder.ivStatus.setImageResource(R.drawable.switch_off);
		}
	}
	
	class ViewHolder {
		TextView tvCardNo;
		TextView tvRemark;
		ImageView ivStatus;
	}

}
