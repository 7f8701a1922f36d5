/*
 * Lists wallet card transactions in the same row layout and view IDs as the trade list, reading
 * the record's public fields directly. inFlag chooses the income or expense label, the sign and
 * the colour, and tradeOtherSide follows the label as the business text.
 */
package com.elmera.payment.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elmera.payment.android.R;
import com.elmera.payment.android.entity.WallCardRecord;

import java.util.List;

public class WallCardRecordAdapter extends BaseAdapter {
	
	Context context;
	
	List<WallCardRecord> data;

	public WallCardRecordAdapter(Context context) {
		this.context = context;
	}

	public void setData(List<WallCardRecord> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data==null?0:data.size();
	}

	@Override
	public Object getItem(int arg0) {
		// Returns the position, not the record.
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
					R.layout.listitem_trade, null);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.txBusiness = (TextView) convertView.findViewById(R.id.txBusiness);
			viewHolder.txAmount = (TextView) convertView.findViewById(R.id.txAmount);
			viewHolder.txDate = (TextView) convertView.findViewById(R.id.txDate);
			viewHolder.txStatus = (TextView) convertView.findViewById(R.id.txStatus);
			convertView.setTag(viewHolder);
		}

		ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		WallCardRecord info = data.get(position);
		String direction ="";
		String sign = "";
		// An inflow with amount 5 shows "+5" in orange; an outflow shows "-5" in green. Each bind
		// sets the colour, so recycled rows never keep a stale one.
		if(info.inFlag){
			direction ="收入 | ";
			sign = "+";
			viewHolder.txAmount.setTextColor(context.getResources().getColor(R.color.orange));
		}else{
			direction ="支出 | ";
			sign = "-";
			viewHolder.txAmount.setTextColor(context.getResources().getColor(R.color.green));
		}
		
		viewHolder.txBusiness.setText(direction+info.tradeOtherSide);
		viewHolder.txAmount.setText(sign+info.getAmt());
		viewHolder.txDate.setText(info.tradeTime);
		// The status string is shown as it comes, without mapping to a display name.
		viewHolder.txStatus.setText(info.status);
		return convertView;
	}

	class ViewHolder {
		TextView txBusiness;
		TextView txAmount;
		TextView txDate;
		TextView txStatus;
	}

}
