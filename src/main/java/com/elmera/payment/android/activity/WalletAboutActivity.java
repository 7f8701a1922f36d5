/*
 * Static about screen that shows a title and a back arrow that closes it; unlike the other screens
 * it extends plain Activity, not BaseActivity.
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
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_wallet_about)
public class WalletAboutActivity extends Activity {
	
	@ViewById
	TextView tvTitle;
	@ViewById
	ImageView ivBack;
	
	@AfterViews
	void initView() {
		// Sets the title from a string resource.
		tvTitle.setText(R.string.wallet_abount);
		ivBack.setVisibility(View.VISIBLE);
	}
	
	@Click
	void ivBack() {
		finish();
	}

}
