/*
 * Runs the splash screen. On first launch it asks once whether to add a home-screen shortcut, then
 * picks a destination that opens after a fixed 2600 ms delay. With a stored member, the seconds
 * since the saved login timestamp decide the route: ten minutes or more clears the
 * gesture-validity flag, and a week or more drops the member and opens the login screen. Otherwise
 * a background auto-login refreshes the saved login info while the main screen opens. The
 * auto-login callback writes the same "logininfo" and "lastLoginDate" keys that the login screen
 * writes.
 */
package com.elmera.payment.android.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.google.gson.Gson;
import com.elmera.payment.android.AppContext;
import com.elmera.payment.android.R;
import com.elmera.payment.android.common.net.AsyncTaskCallback;
import com.elmera.payment.android.common.net.MobileService;
import com.elmera.payment.android.common.net.MutiTask;
import com.elmera.payment.android.common.util.SerializableUtil;
import com.elmera.payment.android.common.util.SharedPreferencesUtil;
import com.elmera.payment.android.common.util.ViewUtil;
import com.elmera.payment.android.entity.LoginInfo;
import com.elmera.payment.android.widget.ChooseDialogFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.json.JSONObject;

@EActivity(R.layout.activity_loading)
public class LoadingActivity extends FragmentActivity{

	String lastLoginDate;
	@AfterViews
	void initView(){
		// The flag defaults to true when it was never saved, so only a fresh install sees it. It
		// is written false before the dialog appears, so the prompt is not offered again even if
		// the user declines or leaves.
		boolean isFirstInstall=(boolean)SharedPreferencesUtil.getData(this, "isFirstInstall", true);
		if(isFirstInstall){
			SharedPreferencesUtil.saveData(this, "isFirstInstall", false);
			ViewUtil.showChoosetDialog(this, "", "是否创建桌面快捷方式", "", "", new ChooseDialogFragment.DialogClickListener() {
				
				@Override
				public void doPositiveClick(ChooseDialogFragment fragment) {
					createDeskShortCut();
					fragment.dismiss();
					
				}
				
				@Override
				public void doNegativeClick(ChooseDialogFragment fragment) {
					fragment.dismiss();
					
				}
			});
		}
		//判断是否登录
		AppContext appContext=((AppContext)getApplication());
		// A non-null stored member means an earlier login, and the age of that login decides
		// between forcing re-login and auto-login.
		if(appContext.getPersonMember()!=null){
			String lastLoginDate=(String)SharedPreferencesUtil.getData(
					this,"lastLoginDate", "");
			SimpleDateFormat s = new SimpleDateFormat(
					"yyyyMMddHHmmss");
			//距上次登录的秒数，无法解析时视为已过期
			long period;
			try {
				// Elapsed milliseconds are divided down to whole seconds. Example: a stamp saved
				// 15 minutes ago gives 900, which passes the 600 check but not the 604800 check. A
				// missing or malformed stamp throws ParseException instead.
				period=(new Date().getTime()-s.parse(lastLoginDate).getTime())/1000;
			} catch (ParseException e) {
				// Long.MAX_VALUE satisfies both thresholds below, so an unreadable stamp both
				// clears gesture validity and forces re-login.
				period=Long.MAX_VALUE;
			}
			// The two checks are independent rather than else-if, so a session a week old also
			// clears gesture validity.
			if(period>=10*60L){//十分钟后需要手势验证
				AppContext.isGestureValidity=false;
			}
			if (period>=7 * 24 * 3600L) {//时间超过一周，需要重新登录
				// The member is dropped before the delay, so the login screen starts with no
				// stored member.
				appContext.removeMemberInfo();
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						// The fromLoading extra makes the login screen's back action open
						// MainActivity rather than just closing.
						startActivity(new Intent(LoadingActivity.this, LoginActivity_.class).putExtra("fromLoading", "fromLoading"));
						finish();
					}
				}, 2600);
			}else {//自动用当前保存的账户和密码登录
				// The request starts before the delay, but nothing waits on its callback.
				// MainActivity opens after 2600 ms whether or not the response has arrived.
				personalAutoLogin();
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						startActivity(new Intent(LoadingActivity.this, MainActivity_.class));
						finish();
					}
				}, 2600);
			}
		}else {//没登录过
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					startActivity(new Intent(LoadingActivity.this, MainActivity_.class));
					finish();
				}
			}, 2600);
		}
	}
	
	void personalAutoLogin() {
		MobileService service = MobileService.getInstance(this);
		AppContext appContext=((AppContext)getApplication());
		String serviceName = "personalLoginService";
		// The stored member's mobile and pwd are resent. getPersonMember is non-null here because
		// the only caller checks it first.
		JSONObject json = service.personalAutoLogin(appContext.getPersonMember().mobile,appContext.getPersonMember().pwd);
		MutiTask task = new MutiTask(this, new MyResultCallback());
		task.execute(0, serviceName, json, null, null);
	}

	class MyResultCallback implements AsyncTaskCallback {

		@Override
		public void resultOperate(int taskId, String result, Object tag) {
			// A null result is treated as a network failure.
			if (result != null) {
				try {
					JSONObject obj = new JSONObject(result);
					boolean bresult = obj.getBoolean("result");
					if (bresult) {
						// JSONObject.NULL equals null, so an explicit JSON null returnObj skips
						// storage. A result of false is ignored silently here, with no message
						// shown.
						if(!obj.get("returnObj").equals(null)){
							JSONObject returnObj = obj.getJSONObject("returnObj");
							
							
							//成功则存储登录信息
							Gson gson=new Gson();
							// Gson maps the returnObj fields onto LoginInfo, which is then
							// serialized to a string for preferences.
							LoginInfo info=gson.fromJson(returnObj.toString(), LoginInfo.class);
							SharedPreferencesUtil.saveData(LoadingActivity.this,"logininfo", SerializableUtil.obj2Str(info));
							//保存上次登录时间
							SimpleDateFormat s = new SimpleDateFormat(
									"yyyyMMddHHmmss");
							String lastLoginDate = s.format(new Date());
							// Rewriting the stamp restarts the week-long window, so regular
							// launches keep auto-login alive.
							SharedPreferencesUtil.saveData(LoadingActivity.this,"lastLoginDate", lastLoginDate);
							
						}
					}

				} catch (Exception e) {
					// Any failure ends up here, including a missing "result" key or a malformed
					// body.
					e.printStackTrace();
					ViewUtil.showShortToast(LoadingActivity.this, getString(R.string.json_exception));
				}

			} else {
				ViewUtil.showShortToast(LoadingActivity.this, getString(R.string.http_exception));
			}
		}

	}
	
	/**
	 * Asks the launcher, by broadcast, to add a shortcut named after the app with the launcher
	 * icon. The "duplicate" extra set to false asks the launcher not to add a second copy.
	 */
	public void createDeskShortCut() {
		Log.i("coder", "------createShortCut--------");
		// 创建快捷方式的Intent
		Intent shortcutIntent = new Intent(
				"com.android.launcher.action.INSTALL_SHORTCUT");
		// 不允许重复创建
		shortcutIntent.putExtra("duplicate", false);
		// 需要现实的名称
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
				this.getString(R.string.app_name));
		// 快捷图片
		Parcelable icon = Intent.ShortcutIconResource.fromContext(
				this.getApplicationContext(), R.drawable.ic_launcher);
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);

		// 点击快捷方式时启动的Intent
		Intent shortcut = new Intent(getApplicationContext(),
				LoadingActivity_.class);
		// MAIN plus LAUNCHER make a tap on the shortcut start the generated LoadingActivity_ as an
		// app-icon launch would, so it runs through the splash again.
		shortcut.setAction(Intent.ACTION_MAIN);
		shortcut.addCategory(Intent.CATEGORY_LAUNCHER);
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcut);

		// 发出广播
		this.sendBroadcast(shortcutIntent);
	}

}
