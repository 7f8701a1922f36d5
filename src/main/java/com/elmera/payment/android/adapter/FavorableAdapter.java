/*
 * Shows promotions as a list, each row holding the activity name and its validity period. setData
 * swaps the whole list and triggers a redraw. A row view is inflated once and its text views are
 * cached in a ViewHolder tag, so recycled rows skip findViewById.
 */
package com.elmera.payment.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elmera.payment.android.R;
import com.elmera.payment.android.entity.FavorableInfo;

import java.util.List;

public class FavorableAdapter extends BaseAdapter{
	
	Context context;
	
	List<FavorableInfo> data;
	
	public FavorableAdapter(Context context) {
		this.context = context;
	}
	
	public void setData(List<FavorableInfo> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be attached before setData is called.
		return data==null?0:data.size();
	}

	@Override
	public Object getItem(int arg0) {
		// Returns the position itself, not the promotion; callers that need the entry must index
		// the list they passed in.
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
					R.layout.listitem_favorable, null);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
			convertView.setTag(viewHolder);
		}

		ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		FavorableInfo info = data.get(position);
		String sTime = info.activityBeginDate;
		String eTime = info.activityEndDate;
		viewHolder.tvTitle.setText(info.activityName);
		// Each date keeps only the text before its first space, so both dates must contain a
		// space. For example, "A B" shows as "A"; without a space, substring(0, -1) throws.
		viewHolder.tvContent.setText(" 活动有效期："+sTime.substring(0, sTime.indexOf(' '))+"  至  "+eTime.substring(0, eTime.indexOf(' ')));
		return convertView;
	}
	
	class ViewHolder {
		TextView tvTitle;
		TextView tvContent;
	}
}
