/*
 * Shows one discount offer, passed in as the info extra: its name, merchant, remark, and begin and
 * end dates cut to the date part. Back returns to the offer list on Lollipop and later, and
 * finishes the screen otherwise.
 */
package com.elmera.payment.android.activity;

import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmera.payment.android.R;
import com.elmera.payment.android.entity.FavorableInfo;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_favorable_detail)
public class FavorableDetailActivity extends BaseActivity{
	@ViewById TextView tvTitle,tvBusiness,tvDate,tvName,tvRemark;
	@ViewById ImageView ivBack;
	@Extra FavorableInfo info;
	
	@AfterViews void iniView(){
		tvTitle.setText(getString(R.string.favorable_detail));
		ivBack.setVisibility(View.VISIBLE);
		tvName.setText(info.activityName);
		// Each date keeps only the text before its first space, so a value holding a date and a
		// time shows just the date.
		tvDate.setText(info.activityBeginDate.substring(0, info.activityBeginDate.indexOf(' '))
				+"  至  "+info.activityEndDate.substring(0, info.activityEndDate.indexOf(' ')));
		tvBusiness.setText(info.merchantName);
		tvRemark.setText(info.remark);
	}
	
	@Click void ivBack(){
		int sdkVersion = 0;
		try {
			sdkVersion = Integer.valueOf(Build.VERSION.SDK);
		} catch (NumberFormatException e) {
			
		}
		if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
			// The list is started again rather than this screen finishing; it reloads from offset
			// 0 in its onResume.
			Intent intent = new Intent(this,FavorableActivity_.class);
			startActivity(intent);
		}else {
			finish();
		}
	}

}
