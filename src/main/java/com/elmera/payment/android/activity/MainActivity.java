/*
 * Main screen with a RadioGroup of four tabs. Each check change builds a fresh fragment for the
 * chosen tab and replaces whatever sits in fragment_container. Any id other than the trend, life
 * and account buttons falls back to the home fragment, and initView shows home once itself.
 */
package com.elmera.payment.android.activity;

import android.support.v4.app.Fragment;
import android.widget.RadioGroup;

import com.elmera.payment.android.R;
import com.elmera.payment.android.fragment.AccountFragment_;
import com.elmera.payment.android.fragment.HomeFragment_;
import com.elmera.payment.android.fragment.LifeFragment_;
import com.elmera.payment.android.fragment.TrendFragment_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 主界面：底部四个标签（首页、动态、生活、账户）切换各自的 Fragment
 */
@EActivity(R.layout.activity_main)
public class MainActivity extends BaseActivity {

	@ViewById
	RadioGroup tab;

	@AfterViews
	void initView() {
		tab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				showTab(checkedId);
			}
		});
		showTab(R.id.rbHome);
	}

	void showTab(int checkedId) {
		Fragment fragment;
		// Every switch creates a new fragment instance, so a tab's state is not kept when the user
		// moves away and back.
		if (checkedId == R.id.rbTrend) {
			fragment = TrendFragment_.builder().build();
		} else if (checkedId == R.id.rbLife) {
			fragment = LifeFragment_.builder().build();
		} else if (checkedId == R.id.rbAccount) {
			fragment = AccountFragment_.builder().build();
		} else {
			fragment = HomeFragment_.builder().build();
		}
		// replace removes the previous tab's fragment from the container before adding the new
		// one.
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
	}
}
