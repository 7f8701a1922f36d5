/*
 * Common base for the app's screens. onCreate sets up the application context, the shared mobile
 * service and a loading dialog, and registers the screen with AppManager; onDestroy unregisters
 * it. onResume reports to the analytics agent and opens gesture verification when the signed-in
 * member has a stored lock pattern other than "off" and the gesture is not currently valid.
 * onRestart compares AppContext.lastDate with now: more than ten minutes invalidates the gesture,
 * and seven days or more clears the member and sends the user to login. Dialog helpers delegate to
 * ViewUtil.
 */
package com.elmera.payment.android.activity;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.elmera.payment.android.AppContext;
import com.elmera.payment.android.AppManager;
import com.elmera.payment.android.common.net.MobileService;
import com.elmera.payment.android.common.util.SharedPreferencesUtil;
import com.elmera.payment.android.common.util.ViewUtil;
import com.elmera.payment.android.widget.ChooseDialogFragment;
import com.elmera.payment.android.widget.LoadingProgressDialog;
import com.elmera.payment.android.widget.PayPwdEditDialogFragment;
import com.elmera.payment.android.widget.ResultDialogFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.Date;

public class BaseActivity extends FragmentActivity{
	/**
	 * Created in onCreate, so showProgress and stopProgress must only be called after
	 * super.onCreate has run.
	 */
	Dialog mProgress;
	/**
	 * Builds the JSON request bodies that subclasses hand to MutiTask.
	 */
	MobileService service;
	public AppContext appContext;
	
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		appContext = (AppContext) getApplication();
		service = MobileService.getInstance(this);
		mProgress = LoadingProgressDialog.createLoadingDialog(this, "");
		AppManager.addActivity(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		//统计
		MobclickAgent.onResume(this);
		//当处于需要解锁的位置时
		if (appContext.getPersonMember()!=null) {
			final String lockPattern = 
					(String)SharedPreferencesUtil.getData(this, "lockPattern_"+appContext.getPersonMember().memberNo, "");
			// isGestureValidity is static on AppContext, so one verification covers every screen
			// until it is reset, as onRestart does after ten idle minutes.
			if (!lockPattern.isEmpty() && !lockPattern.equals("off") && !AppContext.isGestureValidity) {
				 startActivity(new Intent(this,GestureVerifyActivity_.class)); 
			}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		//统计
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Dismissing on stop keeps a showing dialog from outliving the visible screen.
		if (mProgress!=null) {
			mProgress.dismiss();
		}
		
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		if (AppContext.lastDate != null) {
			isRunningForeground(this);
			
			Date nowDate= Calendar.getInstance().getTime();
			// Example: a lastDate 12 minutes ago gives 720000 ms, which is over the 600000 ms
			// limit, so the gesture must be entered again.
			boolean timeLost= countDown(AppContext.lastDate, nowDate);
			if (timeLost) {
				AppContext.isGestureValidity = false;
			}
			// A gap of exactly 604800000 ms counts as expired, because countDown1 uses >= while
			// countDown uses >.
			boolean timeLost1= countDown1(AppContext.lastDate, nowDate);
			if (timeLost1) {
				appContext.removeMemberInfo();
				// The login screen receives a fromLoading extra, and finish drops this screen so
				// that Back does not return to it.
				startActivity(new Intent(this,LoginActivity_.class).putExtra("fromLoading", "fromLoading"));
				finish();
			}
			// Cleared so that a later restart does not test the same timestamp again; whatever
			// sets lastDate must set it anew.
			AppContext.lastDate = null;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.removeActivity(this);
	}
	
	protected void showProgress() {
		// Checking isShowing first makes repeated calls harmless.
		if (!mProgress.isShowing()) {
			mProgress.show();
		}	
	}

	protected void stopProgress() {
		if (mProgress.isShowing()) {
			// Using cancel rather than dismiss also fires any cancel listener set on the dialog.
			mProgress.cancel();
		}
	}
	
	/**
	 * 显示结果弹窗
	 * @param title  标题（""为不显示）
	 * @param message 显示信息
	 * @param resultButton 按钮上显示信息
	 * @param clickListener 接口(不处理时，该值为null)
	 */
	public void showResultDialog(String title, String message, String resultButton, 
			ResultDialogFragment.DialogClickListener clickListener) {
		ViewUtil.showResultDialog(this,title,message, resultButton, clickListener);
	}
	
	/**
	 * 显示选择弹窗
	 * @param title 标题（""为不显示）
	 * @param message 显示信息
	 * @param negativeButton 负按钮上显示信息
	 * @param positiveButton 正按钮上显示信息
	 * @param clickListener 接口(不处理时，该值为null)
	 */
	public void showChoosetDialog(String title, String message, String negativeButton,
			String positiveButton, ChooseDialogFragment.DialogClickListener clickListener) {
		ViewUtil.showChoosetDialog(this,title,message,negativeButton,positiveButton, clickListener);
	}
	/**
	 * 显示选择弹窗
	 * @param title 标题（""为不显示）
	 * @param message 显示信息
	 * @param isPwdType true为密码输入形式，会有“忘记密码”
	 * @param negativeButton 负按钮上显示信息
	 * @param positiveButton 正按钮上显示信息
	 * @param clickListener 接口(不处理时，该值为null)
	 */
	public void showChoosetDialog(String title, String message, boolean isPwdType, String negativeButton,
			String positiveButton, ChooseDialogFragment.DialogClickListener clickListener) {
		ViewUtil.showChoosetDialog(this,title,message,isPwdType,negativeButton,positiveButton, clickListener);
	}
	
	/**
	 * 支付密码弹框
	 * @param title 标题
	 * @param message 显示信息
	 * @param negativeButton 负按钮上显示信息
	 * @param positiveButton 正按钮上显示信息
	 * @param clickListener 接口(不处理时，该值为null)
	 */
	public void showPayPwdEditDialog(String title, String message, String negativeButton,
			String positiveButton, PayPwdEditDialogFragment.DialogClickListener clickListener) {
		ViewUtil.showPayPwdEditDialog(this,title,message,negativeButton,positiveButton, clickListener);
	}
	
	/**
	 * 判断，用于锁屏
	 * @param startDate 最后操作时间
	 * @param endDate 当前时间
	 * @return true:操作时间间隔大于10分钟
	 */
  public boolean countDown(Date startDate,Date endDate){
	  
      boolean lost=false;
      try {
          // A null date throws here and the catch returns false, so a missing time never triggers
          // the lock.
          long timeLong=endDate.getTime()-startDate.getTime();
          if(timeLong>10*60*1000){//判断时长
        	  lost=true;
          }
      } catch (Exception e) {
          return false;
      }
      return lost;

  }
  /**
	 * 判断，用于登录失效
	 * @param startDate 最后操作时间
	 * @param endDate 当前时间
	 * @return true:操作时间间隔大于(包括)七天
	 */
public boolean countDown1(Date startDate,Date endDate){
	  
    boolean lost=false;
    try {
        long timeLong=endDate.getTime()-startDate.getTime();
        // 7*24*60*60*1000 is 604800000, which still fits in an int before it is compared as a
        // long.
        if(timeLong>=7*24*60*60*1000){//判断时长
      	  lost=true;
        }
    } catch (Exception e) {
        return false;
    }
    return lost;

}
 
  /**
   * 判断应用是否处于前台
   * @param context 上下文
   * @return true:处于前台
   */
 private boolean isRunningForeground(Context context) {  
     ActivityManager am = (ActivityManager) context  
             .getSystemService(Context.ACTIVITY_SERVICE);  
     // Reads the top activity of the most recent task and compares its package with this app's
     // package.
     ComponentName cn = am.getRunningTasks(1).get(0).topActivity;  
     String currentPackageName = cn.getPackageName();  
     if (!TextUtils.isEmpty(currentPackageName)  
             && currentPackageName.equals(this.getPackageName())) {  
         return true;  
     }  
  
     return false;  
 }  

}
