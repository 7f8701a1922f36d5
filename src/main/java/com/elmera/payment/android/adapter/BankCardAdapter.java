/*
 * List adapter for bank cards supplied through setData. Until data is set, the list has no rows.
 * Each row shows the bank name and the card's last four digits and is inflated once, then reused
 * through a ViewHolder.
 */
package com.elmera.payment.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elmera.payment.android.R;
import com.elmera.payment.android.entity.BankCardInfo;

import java.util.List;

/**
 * One row per bound bank card: bank name and the card's last four digits.
 */
public class BankCardAdapter extends BaseAdapter {

	Context context;

	List<BankCardInfo> data;

	public BankCardAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Keeps the caller's list reference; later changes to that list appear on the next notify.
	 */
	public void setData(List<BankCardInfo> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the adapter can be attached before data arrives.
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int arg0) {
		// Returns the position itself; getView reads the card from data directly.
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
					R.layout.listitem_bankcard, null);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.tvBankName = (TextView) convertView.findViewById(R.id.tvBankName);
			viewHolder.tvBankCardNo = (TextView) convertView.findViewById(R.id.tvBankCardNo);
			convertView.setTag(viewHolder);
		}

		ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		BankCardInfo info = data.get(position);
		viewHolder.tvBankName.setText(info.bankName);
		// The number column shows the prefix "尾号 " followed by the card's last four digits.
		viewHolder.tvBankCardNo.setText("尾号 " + info.bankcardNoLastFour);
		return convertView;
	}

	class ViewHolder {
		TextView tvBankName;
		TextView tvBankCardNo;
	}
}
