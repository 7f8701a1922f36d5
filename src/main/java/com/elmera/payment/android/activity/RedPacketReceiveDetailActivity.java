/*
 * Shows one red packet the user received, read from the redpacketInfo extra. Once the views are
 * bound, initView fills in the sender's avatar, name, mobile (through StringUtil.coverMobileNo),
 * amount, note and send time, then the user's own receipt time and note. The back icon closes the
 * screen.
 */
package com.elmera.payment.android.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.elmera.payment.android.R;
import com.elmera.payment.android.common.util.StringUtil;
import com.elmera.payment.android.entity.RedPacketRecordInfo;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_redpacket_receivedetail)
public class RedPacketReceiveDetailActivity extends BaseActivity {

	@ViewById
	ImageView ivBack, ivHeadPhoto;
	@ViewById
	TextView tvTitle, tvDistributeName, tvDistributeMobile,
			tvDistributeMessage, tvDistributeAmount, tvDistributeTime,
			tvReceiveTime, tvReceiveMessage;

	/**
	 * Must be non-null with a non-null receiveRemark, since initView dereferences both without
	 * checks.
	 */
	@Extra
	RedPacketRecordInfo redpacketInfo;

	@AfterViews
	void initView() {
		tvTitle.setText("红包详情");
		ivBack.setVisibility(View.VISIBLE);
		// The avatar is looked up by the sender's member number; the placeholder stays if loading
		// fails.
		String urlString = getString(R.string.url_release)
				+ "/preprocess/mobile/mobileHeadImageByMember?headMemberNo="
				+ redpacketInfo.distributeNo;
		Picasso.with(this).load(urlString)
				.placeholder(R.drawable.home_ic_head).into(ivHeadPhoto);
		tvDistributeName.setText(redpacketInfo.distributeName);
		tvDistributeMobile.setText(StringUtil
				.coverMobileNo(redpacketInfo.distributeMobile));
		tvDistributeAmount.setText(redpacketInfo.getAmt() + "元");
		tvDistributeMessage.setText(redpacketInfo.distributeRemark);
		tvDistributeTime.setText(redpacketInfo.createTime);
		// An empty receiver note keeps whatever text the layout already shows.
		if (!redpacketInfo.receiveRemark.isEmpty()) {
			tvReceiveMessage.setText(redpacketInfo.receiveRemark);
		}
		tvReceiveTime.setText(redpacketInfo.receiveTime);
	}

	@Click
	void ivBack() {
		finish();
	}
}
