/*
 * Shows recharge amounts as buttons, with exactly one index marked as selected. The selected index
 * starts at 0, so the first amount is highlighted before any choice is made. setSelect changes the
 * index and redraws, and getView colours each button by comparing its index with that selection.
 */
package com.elmera.payment.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.elmera.payment.android.R;
import com.elmera.payment.android.entity.RechargeInfo;

import java.util.ArrayList;
import java.util.List;

public class RechargeTypeAdapter extends BaseAdapter {

	Context context;
	List<RechargeInfo> data;
	int position = 0;
	
	public RechargeTypeAdapter(Context context) {
		this.context = context;
		// Starts with an empty list, so getCount needs no null check before setData.
		data = new ArrayList<RechargeInfo>();
	}
	
	public void setData(List<RechargeInfo> data) {
		this.data = data;
		notifyDataSetChanged();
	}
	
	public int getSelect() {
		return position;
	}

	public void setSelect(int position) {
		// No range check: an index outside the list simply highlights no button.
		this.position = position;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int index) {
		return index;
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.listitem_rechargetype, null);
			ViewHolder holder = new ViewHolder();
			holder.btRechargeType = (Button) convertView.findViewById(R.id.btRechargeType);
			convertView.setTag(holder);
		}
		
		ViewHolder holder = (ViewHolder) convertView.getTag();
		RechargeInfo info = data.get(index);
		holder.btRechargeType.setText(info.getRechargeAmount());
		// Both branches set background and text colour, so a recycled button never keeps the
		// highlight of its previous index.
		if (this.position == index) {
			holder.btRechargeType.setBackgroundColor(context.getResources().getColor(R.color.light_gray));
			holder.btRechargeType.setTextColor(
					android.graphics.Color.WHITE);
		} else {
			holder.btRechargeType.setBackgroundColor(
					android.graphics.Color.WHITE);
			holder.btRechargeType.setTextColor(
					android.graphics.Color.BLACK);
		}
		return convertView;
	}
	
	class ViewHolder {
		Button btRechargeType;
	}

}
