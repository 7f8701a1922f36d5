/*
 * Static guide screen that sets its title and back arrow.
 */
package com.elmera.payment.android.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmera.payment.android.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 钱包充值成功后的圈存指引
 */
@EActivity(R.layout.activity_wallet_step)
public class WalletStepActivity extends BaseActivity {
	@ViewById ImageView ivBack;
	@ViewById TextView tvTitle;

	@AfterViews
	void initView() {
		tvTitle.setText("如何圈存");
		ivBack.setVisibility(View.VISIBLE);
	}

	/**
	 * Both the back arrow and btNext just close this guide.
	 */
	@Click({R.id.ivBack, R.id.btNext})
	void ivBack() {
		finish();
	}
}
