/*
 * Shows why claiming a red packet failed, choosing a top and a center image from the errorCode
 * extra. The back icon closes the screen.
 */
package com.elmera.payment.android.activity;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmera.payment.android.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_redpacket_failure)
public class RedPacketReceiveFailureActivity extends Activity {

	/**
	 * Must be non-null, because equals is called on it directly.
	 */
	@Extra
	String errorCode;
	@ViewById
	ImageView ivBack, redpacketText, redpacketImg;
	@ViewById
	TextView tvTitle;

	@AfterViews
	void initView() {
		tvTitle.setText(R.string.receive);
		ivBack.setVisibility(View.VISIBLE);
		// Only these three codes change the images; any other code leaves the layout's default
		// images showing.
		if (errorCode.equals("mkt_rp_receive_more_than_limit")) {
			redpacketText.setImageResource(R.drawable.redpacket_bg_overlimit_top);
			redpacketImg.setImageResource(R.drawable.redpacket_bg_overlimit_center);
		} else if (errorCode.equals("mkt_rp_red_packet_received")) {
			redpacketText.setImageResource(R.drawable.redpacket_bg_received_top);
			redpacketImg.setImageResource(R.drawable.redpacket_bg_received_center);
		} else if (errorCode.equals("mkt_rp_distribute_status_stop")) {
			redpacketText.setImageResource(R.drawable.redpacket_bg_stop_top);
			redpacketImg.setImageResource(R.drawable.redpacket_bg_stop_center);
		}
	}

	@Click
	void ivBack() {
		finish();
	}

}
