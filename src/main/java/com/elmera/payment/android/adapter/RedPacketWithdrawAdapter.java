/*
 * List adapter for red packet withdrawal records supplied through setData. Each row shows the
 * amount with a yuan sign, the trade's start time and its status text. Rows are inflated once and
 * reused through a ViewHolder, and a list that was never set yields zero rows.
 */
package com.elmera.payment.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elmera.payment.android.R;
import com.elmera.payment.android.entity.RedPacketWithdrawInfo;

import java.util.List;

/**
 * One row per red packet withdrawal: amount, trade time and status.
 */
public class RedPacketWithdrawAdapter extends BaseAdapter {

	Context context;

	List<RedPacketWithdrawInfo> data;

	public RedPacketWithdrawAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Keeps the caller's list reference; later changes to that list appear on the next notify.
	 */
	public void setData(List<RedPacketWithdrawInfo> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int arg0) {
		// Returns the position itself; getView reads the record from data directly.
		return arg0;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are inflated only when no recycled view is offered, and their child views are
		// cached in the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.listitem_redpacket_withdrawrecord, null);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.tvAmount = (TextView) convertView.findViewById(R.id.tvAmount);
			viewHolder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
			viewHolder.tvStatus = (TextView) convertView.findViewById(R.id.tvStatus);
			convertView.setTag(viewHolder);
		}

		ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		RedPacketWithdrawInfo info = data.get(position);
		// Uses getAmt rather than a field, with a yuan sign in front.
		viewHolder.tvAmount.setText("￥" + info.getAmt());
		// beginTime fills the date column.
		viewHolder.tvDate.setText(info.beginTime);
		viewHolder.tvStatus.setText(info.tradeStatus);
		return convertView;
	}

	class ViewHolder {
		TextView tvAmount;
		TextView tvDate;
		TextView tvStatus;
	}
}
