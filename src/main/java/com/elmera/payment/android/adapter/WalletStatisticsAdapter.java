/*
 * Feeds a list of monthly wallet totals grouped by year, with a header row above each year's
 * months. setData expands the input into the row list by inserting a second copy of each year's
 * first entry as that year's header, and records the header's position in groupYear.
 * getItemViewType and getView look positions up in that map to choose the header or month layout.
 * Month rows show payout and income and split a scale bar between them by percentage. Month
 * strings are read as four year characters followed by the month part.
 */
package com.elmera.payment.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elmera.payment.android.R;
import com.elmera.payment.android.entity.WalletStatisticsInfo;
import com.elmera.payment.android.widget.HorizontalScaleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @ClassName: WalletStatisticsAdapter 
 * @Description: 钱包统计适配器
 */
public class WalletStatisticsAdapter extends BaseAdapter {
	/**
	 * Holds display rows, not the raw input: headers are duplicate entries, so the size exceeds
	 * the input size by the number of distinct years.
	 */
	List<WalletStatisticsInfo> data;
	Context context;
	/** Maps a four-character year to the position of its title row. */
	Map<String, Integer> groupYear;
	/**
	 * View type values must stay within 0 to getViewTypeCount() - 1, as list view recycling
	 * requires.
	 */
	static final int TYPE_TITLE = 0;
	static final int TYPE_TEXT = 1;

	public WalletStatisticsAdapter(Context context) {
		this.context = context;
		groupYear = new HashMap<String, Integer>();
	}

	public void setData(List<WalletStatisticsInfo> data) {
		// Each year's first month is preceded by a title row for its year, so every month keeps
		// its own row.
		this.data = new ArrayList<WalletStatisticsInfo>();
		// Cleared so header positions from a previous list cannot mark rows as headers in the new
		// one.
		groupYear.clear();
		for (WalletStatisticsInfo info : data) {
			String year = info.getStsMonth().substring(0, 4);
			if (!groupYear.containsKey(year)) {
				// The header's position is the list size before it is added. For example, two
				// entries of one year then one of another give five rows, with headers at 0 and 3.
				// If a year reappears later in unsorted input, it gets no second header.
				groupYear.put(year, this.data.size());
				this.data.add(info);
			}
			this.data.add(info);
		}
		this.notifyDataSetChanged();
	}

	/**
	 * containsValue scans every stored position, so this lookup grows with the number of distinct
	 * years.
	 */
	@Override
	public int getItemViewType(int position) {
		// A title row shows the year, not its month figures.
		return groupYear.containsValue(position) ? TYPE_TITLE : TYPE_TEXT;
	}

	@Override
	public int getViewTypeCount() {
		// Two layouts mean a recycled convertView always matches the type of the row it is reused
		// for, which the holder casts below depend on.
		return 2;
	}

	@Override
	public int getCount() {
		// Zero until setData has run.
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TitleHolder titleHolder = null;
		TextHolder textHolder = null;
		WalletStatisticsInfo info = data.get(position);
		// The header entry is a copy of its year's first month, so the year it shows matches the
		// month rows below it.
		String year = info.getStsMonth().substring(0, 4);
		int viewType = getItemViewType(position);
		// A view is inflated and given a holder only when none is recycled; a reused view already
		// carries the holder for this type.
		if (convertView == null) {
			switch (viewType) {
			case TYPE_TITLE:
				convertView = LayoutInflater.from(context).inflate(
						R.layout.listitem_wallet_statisticstitle, null);
				titleHolder = new TitleHolder();
				titleHolder.tvYear = (TextView) convertView
						.findViewById(R.id.tvYear);
				convertView.setTag(titleHolder);
				break;

			default:
				convertView = LayoutInflater.from(context).inflate(
						R.layout.listitem_wallet_statisticstext, null);
				textHolder = new TextHolder();
				textHolder.tvMoth = (TextView) convertView
						.findViewById(R.id.tvMoth);
				textHolder.scaleView = (HorizontalScaleView) convertView
						.findViewById(R.id.scaleView);
				textHolder.tvPayOut = (TextView) convertView
						.findViewById(R.id.tvPayOut);
				textHolder.tvInCome = (TextView) convertView
						.findViewById(R.id.tvInCome);
				convertView.setTag(textHolder);
				break;
			}
		}
		switch (viewType) {
		case TYPE_TITLE:
			titleHolder = (TitleHolder) convertView.getTag();
			titleHolder.tvYear.setText(year + "年");
			break;

		default:
			textHolder = (TextHolder) convertView.getTag();
			// Everything after the four year characters becomes the month label.
			String moth = info.getStsMonth().substring(4) + "月";
			textHolder.tvMoth.setText(moth);
			// Both amounts are decimal strings; one that parseFloat cannot read throws
			// NumberFormatException out of getView.
			float amount = Float.parseFloat(info.getPayerAmt())
					+ Float.parseFloat(info.getPayeeAmt());
			float payOut = 0, inCome = 0;
			// Shares are percentages of the combined total: payer 30.00 and payee 10.00 give 75
			// and 25. When both are zero the shares stay 0, so no division by a zero total
			// happens.
			if (amount != 0) {
				if (!info.getPayerAmt().equals("0.00"))
					payOut = Float.parseFloat(info.getPayerAmt()) / amount
							* 100;
				if (!info.getPayeeAmt().equals("0.00"))
					inCome = Float.parseFloat(info.getPayeeAmt()) / amount * 100;
			}
			// Each share is rounded on its own, so the pair can sum to 101: 12.5 and 87.5 become
			// 13 and 88.
			textHolder.scaleView.setScale(Math.round(payOut),
					Math.round(inCome));
			textHolder.tvPayOut.setText("支出:￥" + info.getPayerAmt());
			textHolder.tvInCome.setText("收入:￥" + info.getPayeeAmt());
			break;
		}
		return convertView;
	}

	/**
	 * Holders keep the looked-up child views in the row's tag, so findViewById runs once per
	 * inflated view.
	 */
	class TitleHolder {
		TextView tvYear;
	}

	class TextHolder {
		TextView tvMoth, tvPayOut, tvInCome;
		HorizontalScaleView scaleView;
	}
}
