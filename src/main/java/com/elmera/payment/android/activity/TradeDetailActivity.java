/*
 * Shows one trade passed in as the tradeInfo extra: member, name, amount, time, remark, an
 * optional fee row, and a status button whose colour and icon follow the status text. With no
 * extra only the title and back arrow are set.
 */
package com.elmera.payment.android.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmera.payment.android.R;
import com.elmera.payment.android.entity.TradeInfo;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_trade_detail)
public class TradeDetailActivity extends BaseActivity {
	@ViewById
	TextView tvTitle;
	@Extra
	TradeInfo tradeInfo;

	@ViewById
	ImageView ivBack;
	@ViewById
	Button btBusinessStatus;
	@ViewById
	TextView tvBusinessName, tvBusinessAmount, tvBusinessDate, tvRemark,
			tvMemberName, tvFee;
	@ViewById
	LinearLayout linFee;

	@AfterViews
	void iniView() {
		tvTitle.setText("账单详情");
		ivBack.setVisibility(View.VISIBLE);

		// Without a trade every detail view keeps its layout default.
		if (tradeInfo != null) {
			setButton(tradeInfo.getBusinessStatusName());
			tvMemberName.setText(tradeInfo.getMemberCardName());
			tvBusinessName.setText(tradeInfo.getBusinessName());
			tvBusinessAmount.setText(tradeInfo.getAmt());
			tvBusinessDate.setText(tradeInfo.getTradeTime());
			tvRemark.setText(tradeInfo.getTradeInfo());
			// The fee row is shown only when the fee text differs exactly from "0.00 元"; for
			// example "1.50 元" shows it, while "0.00 元" keeps linFee as the layout has it.
			if(!tradeInfo.getFee().equals("0.00 元")){
				linFee.setVisibility(View.VISIBLE);
				tvFee.setText(tradeInfo.getFee());
			}
		}
	}

	/**
	 * Picks colour and left icon from the exact status text: "交易成功" green with ic_right, "交易关闭"
	 * red with ic_error, and anything else orange with ic_dealing.
	 */
	void setButton(String text) {
		if (text.equals("交易成功")) {
			btBusinessStatus.setTextColor(getResources()
					.getColor(R.color.green));
			btBusinessStatus.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ic_right, 0, 0, 0);
		} else if (text.equals("交易关闭")) {
			btBusinessStatus
					.setTextColor(getResources().getColor(R.color.red));
			btBusinessStatus.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ic_error, 0, 0, 0);
		} else {
			// Every other status, including an unknown one, is treated as in progress.
			btBusinessStatus.setTextColor(getResources().getColor(
					R.color.orange));
			btBusinessStatus.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ic_dealing, 0, 0, 0);
		}
		// The text is set last and is the same in every branch; only colour and icon differ.
		btBusinessStatus.setText(text);
	}

	@Click
	void ivBack() {
		finish();
	}

}
