/*
 * Builds the about screen in code. A vertical layout holds the shared title bar and a centred text
 * showing the app name and the version from DeviceUtil, which is empty if the version can't be
 * read.
 */
package com.elmera.payment.android.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmera.payment.android.R;
import com.elmera.payment.android.common.util.DeviceUtil;

/**
 * 关于界面：应用名称与版本
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView, so the title is removed before
		// any content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		// Inflating with root as parent attaches the title bar as the first child, above the text,
		// so tvTitle and ivBack can be found once the content is set.
		getLayoutInflater().inflate(R.layout.item_titlebar, root);
		TextView tvInfo = new TextView(this);
		tvInfo.setGravity(Gravity.CENTER);
		// The 60 here is in raw pixels, not dp.
		tvInfo.setPadding(0, 60, 0, 0);
		tvInfo.setText(getString(R.string.app_name) + "\n版本：" + DeviceUtil.getAppVersion(this));
		root.addView(tvInfo, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		setContentView(root);

		((TextView) findViewById(R.id.tvTitle)).setText(R.string.about);
		ImageView ivBack = (ImageView) findViewById(R.id.ivBack);
		ivBack.setVisibility(View.VISIBLE);
		ivBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
