/*
 * Lists trade records: a direction label with the business type name, a signed amount, the trade
 * time and the status name. isInFlag picks income or expense, and that choice sets the label, the
 * sign and the amount colour together. A null list counts as empty, and views are cached in a
 * ViewHolder tag.
 */
package com.elmera.payment.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elmera.payment.android.R;
import com.elmera.payment.android.entity.TradeInfo;

import java.util.List;

public class TradeRecordAdapter extends BaseAdapter {
	
	Context context;
	
	List<TradeInfo> data;

	public TradeRecordAdapter(Context context) {
		this.context = context;
	}

	public void setData(List<TradeInfo> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data==null?0:data.size();
	}

	@Override
	public Object getItem(int arg0) {
		// Returns the position, not the trade.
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
		TradeInfo info = data.get(position);
		String direction ="";
		String sign = "";
		
		// An income trade with amount 5 shows "+5" in orange under "收入 | "; an expense shows "-5"
		// in green under "支出 | ". Both branches set the colour, so recycled rows are reset.
		if(info.isInFlag()){
			direction ="收入 | ";
			sign = "+";
			viewHolder.txAmount.setTextColor(context.getResources().getColor(R.color.orange));
		}else{
			direction ="支出 | ";
			sign = "-";
			viewHolder.txAmount.setTextColor(context.getResources().getColor(R.color.green));
		}
		viewHolder.txBusiness.setText(direction+info.getBusinessTypeName());
		// getAmt is shown as returned, with only the sign added in front.
		viewHolder.txAmount.setText(sign+info.getAmt() );
		viewHolder.txDate.setText(info.getTradeTime());
		viewHolder.txStatus.setText(info.getBusinessStatusName());
		return convertView;
	}

	class ViewHolder {
		TextView txBusiness;
		TextView txAmount;
		TextView txDate;
		TextView txStatus;
	}

}
