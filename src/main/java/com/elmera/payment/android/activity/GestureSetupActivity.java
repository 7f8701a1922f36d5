/*
 * Lets a logged-in member set a gesture lock pattern by drawing it twice. Each drawn pattern
 * reaches onGestureCodeInput as a string. The first valid one is kept in mFirstPassword and shown
 * on lockIndicator, and the second must equal it. On a match a dialog confirms, and only a click
 * on that dialog stores the pattern under lockPattern_ plus the member number, sets
 * AppContext.isGestureValidity and opens MainActivity_. tvReset returns to first-input mode, and
 * the back key is consumed, so the screen is left only through a completed setup.
 */
package com.elmera.payment.android.activity;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elmera.payment.android.AppContext;
import com.elmera.payment.android.R;
import com.elmera.payment.android.common.util.SharedPreferencesUtil;
import com.elmera.payment.android.common.util.ViewUtil;
import com.elmera.payment.android.widget.ResultDialogFragment;
import com.elmera.payment.android.widget.gesturelock.GestureContentView;
import com.elmera.payment.android.widget.gesturelock.GestureDrawline;
import com.elmera.payment.android.widget.gesturelock.LockIndicator;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_gesture_edit)
public class GestureSetupActivity extends FragmentActivity {
	
	@ViewById
	FrameLayout gestureContainer;
	// 手势密码显示模块
	GestureContentView gestureContentView;
	// 重新设置按钮
	@ViewById
	TextView tvReset;
	// 指示条
	@ViewById
	LockIndicator lockIndicator; 
	// 上方提示条
	@ViewById
	TextView tvTips;

	/**
	 * Stays true until the first valid pattern is accepted; tvReset sets it back to true.
	 */
	private boolean mIsFirstInput = true;
	private String mFirstPassword = null;

	@AfterViews
	void initView() {
		setUpViews();
	}

	private void setUpViews() {
		gestureContentView = new GestureContentView(this, false, "", new GestureDrawline.GestureCallBack() {

			@Override
			public void onGestureCodeInput(String inputCode) {

				// Patterns shorter than two characters, including the empty string, are rejected
				// before any state changes, so mIsFirstInput keeps its value and the same step is
				// repeated.
				if (!isInputPassValidate(inputCode)) {
					tvTips.setText(Html.fromHtml("<font color='#c70c1e'>最少链接2个点, 请重新输入</font>"));
					gestureContentView.clearDrawlineState(0L);
					return;
				}
				if (mIsFirstInput) {
					mFirstPassword = inputCode;
					updateCodeList(inputCode);
					gestureContentView.clearDrawlineState(0L);
					tvReset.setClickable(true);
					tvReset.setText(getString(R.string.reset_gesture_code));
				} else {
					// A mismatch leaves mFirstPassword and mIsFirstInput unchanged, so the user
					// keeps trying to match the first pattern until it matches or tvReset is
					// pressed.
					if (inputCode.equals(mFirstPassword)) {
						gestureContentView.clearDrawlineState(0L);
						ViewUtil.showResultDialog(GestureSetupActivity.this,"", "设置成功！", "", new ResultDialogFragment.DialogClickListener(){

							@Override
							public void doClick(ResultDialogFragment fragment) {
								AppContext appContext = (AppContext)getApplication();
								SharedPreferencesUtil.saveData(GestureSetupActivity.this, "lockPattern_"+ appContext.getPersonMember().memberNo, mFirstPassword);
								AppContext.isGestureValidity=true;
								startActivity(new Intent(GestureSetupActivity.this, MainActivity_.class));
								finish();
							}
							
						});
					} else {
						tvTips.setText(Html.fromHtml("<font color='#c70c1e'>与上一次绘制不一致，请重新绘制</font>"));
						// 左右移动动画
						Animation shakeAnimation = AnimationUtils.loadAnimation(GestureSetupActivity.this, R.anim.shake);
						tvTips.startAnimation(shakeAnimation);
						// 保持绘制的线，1.3秒后清除
						gestureContentView.clearDrawlineState(1300L);
					}
				}
				// This line runs after every valid input, first or second, so every later drawing
				// is treated as the confirmation.
				mIsFirstInput = false;
			}

			@Override
			public void checkedSuccess() {
			}

			@Override
			public void checkedFail() {
			}
		});
		// 设置手势解锁显示到哪个布局里面
		gestureContentView.setParentView(gestureContainer);
		// Starts the indicator with an empty path, so no pattern is highlighted yet.
		updateCodeList("");
	}

	/**
	 * 更新状态
	 * 
	 * @param inputCode
	 */
	private void updateCodeList(String inputCode) {
		// 更新选择的图案
		lockIndicator.setPath(inputCode);
	}

	@Click
	void tvReset(){
		// 重新设置手势
			mIsFirstInput = true;
			// Only the indicator and the tip are reset; mFirstPassword keeps its old value until
			// the next first input overwrites it.
			updateCodeList("");
			tvTips.setText(getString(R.string.set_gesture_pattern));
	}
	
	/**
	 * 输入的密码是否符合要求
	 * @param inputPassword 输入的密码
	 * @return 是否合法
	 */
	private boolean isInputPassValidate(String inputPassword){
		if(TextUtils.isEmpty(inputPassword) || inputPassword.length() < 2){
			return false;
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
