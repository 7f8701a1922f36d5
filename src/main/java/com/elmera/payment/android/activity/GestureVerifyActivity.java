/*
 * Unlocks the app for a remembered member by checking a drawn gesture against the pattern stored
 * under lockPattern_ plus the member number. The screen shows the masked mobile number and the
 * member's head photo, then passes the stored pattern to GestureContentView. Its checkedSuccess
 * callback sets AppContext.isGestureValidity and closes this screen, while checkedFail shows a
 * shaking error tip. Switching account logs out and opens login with the stored pattern kept,
 * whereas the forgotten-pattern path clears the pattern first. Pressing back twice within two
 * seconds closes every activity through AppManager.
 */
package com.elmera.payment.android.activity;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.elmera.payment.android.AppContext;
import com.elmera.payment.android.AppManager;
import com.elmera.payment.android.R;
import com.elmera.payment.android.common.util.SharedPreferencesUtil;
import com.elmera.payment.android.common.util.StringUtil;
import com.elmera.payment.android.common.util.ViewUtil;
import com.elmera.payment.android.widget.ChooseDialogFragment;
import com.elmera.payment.android.widget.CircleImageView;
import com.elmera.payment.android.widget.gesturelock.GestureContentView;
import com.elmera.payment.android.widget.gesturelock.GestureDrawline;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_gesture_verify)
public class GestureVerifyActivity extends FragmentActivity {

	@ViewById
	FrameLayout gestureContainer;
	GestureContentView gestureContentView;

	@ViewById
	CircleImageView ivHeadPhoto;
	@ViewById
	TextView tvMobileNo,tvOtherAccount,tvFindLoginPwd,tvTips;
	
	private long mExitTime = 0L;
	AppContext appContext;

	@AfterViews
	void initView() {
		appContext = (AppContext) getApplication();
		// The number is formatted first and then masked, so the masking works on the formatted
		// string.
		tvMobileNo.setText(StringUtil.coverMobileNo(StringUtil.formatMobileNo(appContext.getPersonMember().mobile)));
		setUpViews();
		
		// The photo URL is built from the release base URL, a fixed path, the member's headAddress
		// and a .jpg suffix; the placeholder shows until Picasso has loaded the image.
		String photoUrl = getString(R.string.url_release) + "/preprocess/mobile/mobileHeadImage/"+appContext.getPersonMember().headAddress+".jpg";
		Picasso picasso = Picasso.with(this);
		picasso.load(photoUrl).placeholder(R.drawable.home_ic_head).into(ivHeadPhoto);
	}

	private void setUpViews() {
		// An empty string is the default when no pattern has been saved for this member.
		String lockPattern = (String) SharedPreferencesUtil
				.getData(this, "lockPattern_"+ appContext.getPersonMember().memberNo, "");
		gestureContentView = new GestureContentView(this, true, lockPattern, new GestureDrawline.GestureCallBack() {
			@Override
			public void onGestureCodeInput(String inputCode) {
			}

			@Override
			public void checkedSuccess() {
				gestureContentView.clearDrawlineState(0L);
				// 重置密码验证true
				AppContext.isGestureValidity = true;
				finish();
			}

			@Override
			public void checkedFail() {
				// Keeps the wrong drawing on screen for 1300 ms before clearing it, while a
				// success clears it at once.
				gestureContentView.clearDrawlineState(1300L);
				tvTips.setVisibility(View.VISIBLE);
				tvTips.setText(Html.fromHtml("<font color='#c70c1e'>手势密码错误</font>"));
				// 左右移动动画
				Animation shakeAnimation = AnimationUtils.loadAnimation(GestureVerifyActivity.this, R.anim.shake);
				tvTips.startAnimation(shakeAnimation);
			}
		});
		// 设置手势解锁显示到哪个布局里面
		gestureContentView.setParentView(gestureContainer);
	}

	// back事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// mExitTime starts at 0, so the first press always shows the toast. For example, a
			// second press 1500 ms after the toast exits the app, but one 2500 ms later shows the
			// toast again and restarts the window.
			if (System.currentTimeMillis() - mExitTime > 2000) {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else {
				// 退出程序
				finish();
				AppManager.finishAll();
			}
			// The back key is always consumed here, so it never falls through to the default
			// finish.
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
	
	@Click
	void tvOtherAccount() {
		appContext.removeMemberInfo();
		startActivity(new Intent(GestureVerifyActivity.this,LoginActivity_.class));
		finish();
	}

	@Click
	void tvFindLoginPwd() {
		// A forgotten pattern leads to the same logout as tvOtherAccount, but only after the user
		// confirms; the pattern is dropped, so the next login sets a new one.
		ViewUtil.showChoosetDialog(GestureVerifyActivity.this,"", "忘记手势密码，需要重新登陆", "取消","重新登录", new ChooseDialogFragment.DialogClickListener(){

			@Override
			public void doNegativeClick(ChooseDialogFragment fragment) {
				fragment.dismiss();
			}

			@Override
			public void doPositiveClick(ChooseDialogFragment fragment) {
				fragment.dismiss();
				SharedPreferencesUtil.saveData(GestureVerifyActivity.this, "lockPattern_" + appContext.getPersonMember().memberNo, "");
				appContext.removeMemberInfo();
				startActivity(new Intent(GestureVerifyActivity.this,LoginActivity_.class));
				finish();
			}
			
		});
	}
}
