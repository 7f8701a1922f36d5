/*
 * Lists red packet records with a head photo, a counterpart name, the remark, a short date and an
 * amount. The flag given at construction decides whose side is shown: "distributed" names the
 * receiver, and "received" names the sender. The counterpart's member number feeds setHeadImage,
 * which loads the photo with Picasso.
 */
package com.elmera.payment.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.elmera.payment.android.R;
import com.elmera.payment.android.entity.RedPacketRecordInfo;
import com.elmera.payment.android.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class RedPacketRecordAdapter extends BaseAdapter {
	
	List<RedPacketRecordInfo> records;
	Context context;
	/**
	 * Expected to be "distributed" or "received"; any other value leaves the name text unset and
	 * the member number empty.
	 */
	String flag;
	
	public RedPacketRecordAdapter(Context context,String flag) {
		this.context = context;
		records = new ArrayList<RedPacketRecordInfo>();
		this.flag = flag;
	}
	
	public void setData(List<RedPacketRecordInfo> records) {
		this.records = records;
		notifyDataSetChanged();
	}
	
	public List<RedPacketRecordInfo> getData() {
		return records;
	}

	@Override
	public int getCount() {
		return records.size();
	}

	@Override
	public Object getItem(int position) {
		// Unlike the other adapters here, this returns the record itself.
		return records.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.listitem_redpacket_record, null);
			holder = new ViewHolder();
			holder.ivHeadPhoto = (CircleImageView) convertView
					.findViewById(R.id.ivHeadPhoto);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.amount = (TextView) convertView.findViewById(R.id.amount);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		RedPacketRecordInfo info = records.get(position);
		String memeberNo = "";
		if (flag.equals("distributed")) {
			holder.name.setText(info.receiveName + " 领的红包");
			memeberNo = info.receiveNo;
		} else if (flag.equals("received")) {
			holder.name.setText(info.distributeName + " 发的红包");
			memeberNo = info.distributeNo;
		}
		
		holder.content.setText(info.distributeRemark);
		// Keeps the text between the first '-' and the first space, so "A-B-C D" shows "B-C";
		// createTime must contain both characters, in that order.
		holder.date.setText(info.createTime.substring(
				info.createTime.indexOf('-') + 1,
				info.createTime.indexOf(' ')));
		holder.amount.setText(info.getAmt() + "元");
		
		setHeadImage(memeberNo, holder.ivHeadPhoto);
		return convertView;
	}
	
	void setHeadImage(String memberNo,ImageView headPhoto){
		// The URL is the url_release string resource plus a fixed path, with the member number as
		// the headMemberNo query value.
		String url = context.getString(R.string.url_release)+"/preprocess/mobile/mobileHeadImageByMember?headMemberNo="+memberNo;
		Picasso picasso = Picasso.with(context);
		// The placeholder stays until the image arrives and also remains if loading fails.
		picasso.load(url).placeholder(R.drawable.home_ic_head).into(headPhoto);
	}

	class ViewHolder {
		CircleImageView ivHeadPhoto;
		TextView name;
		TextView content;
		TextView date;
		TextView amount;
	}

}
