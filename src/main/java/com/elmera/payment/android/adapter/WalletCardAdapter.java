/*
 * Lists wallet cards, each with an icon and type label picked by realFlag, a lost mark picked by
 * lossFlag, and the number formatted by StringUtil.formatBankCardNo. setData replaces the list and
 * redraws, and a null list counts as empty. Every view in a row is set on each bind, so recycled
 * rows keep nothing from their previous card.
 */
package com.elmera.payment.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmera.payment.android.R;
import com.elmera.payment.android.common.util.StringUtil;
import com.elmera.payment.android.entity.WalletCardInfo;

import java.util.List;

public class WalletCardAdapter extends BaseAdapter {
	
	Context context;
	
	List<WalletCardInfo> data;

	public WalletCardAdapter(Context context) {
		this.context = context;
	}

	public void setData(List<WalletCardInfo> data) {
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
					R.layout.listitem_walletcard, null);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
			viewHolder.ivLossFlag = (ImageView) convertView.findViewById(R.id.ivLossFlag);
			viewHolder.tvCardType = (TextView) convertView.findViewById(R.id.tvCardType);
			viewHolder.tvDescribe = (TextView) convertView.findViewById(R.id.tvDescribe);
			convertView.setTag(viewHolder);
		}

		ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		WalletCardInfo info = data.get(position);
		// realFlag true draws the real-name icon with "实名卡"; false draws the plain icon with
		// "不记名卡".
		if (info.realFlag) {
			viewHolder.ivIcon.setImageResource(R.drawable.wallet_ic_authcard);
			viewHolder.tvCardType.setText("实名卡");
		} else {
			viewHolder.ivIcon.setImageResource(R.drawable.wallet_ic_card);
			viewHolder.tvCardType.setText("不记名卡");
		}
		
		// A lost card carries the lost mark; any other row, recycled or not, carries none.
		viewHolder.ivLossFlag.setImageResource(info.lossFlag ? R.drawable.wallet_ic_lossed : 0);
		// The card number passes through formatBankCardNo for display; the raw value in the list
		// is not changed.
		viewHolder.tvDescribe.setText(StringUtil.formatBankCardNo(info.cardNo));
		return convertView;
	}

	class ViewHolder {
		TextView tvCardType;
		TextView tvDescribe;
		ImageView ivIcon;
		ImageView ivLossFlag;
	}
}
