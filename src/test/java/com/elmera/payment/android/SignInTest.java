/*
 * Drives the sign-in flows end to end under Robolectric: each test seeds members in the mock
 * backend through the AppHarness base, then taps, types and draws through real activities and
 * checks the screens, preferences, AppContext statics and backend store they leave behind. The
 * static helpers click, dialog, draw and openLogin do the screen work. storeLogin writes the saved
 * login the splash reads at start. Inbox serves as the SMS content provider, so a code the gateway
 * sent can arrive as an incoming message. Several tests set AppContext statics such as timerCount,
 * lastDate or isGestureValidity before launching, so the screen under test starts from that state.
 */
package com.elmera.payment.android;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elmera.payment.android.activity.GestureSetupActivity_;
import com.elmera.payment.android.activity.GestureVerifyActivity_;
import com.elmera.payment.android.activity.LoginActivity_;
import com.elmera.payment.android.activity.MainActivity_;
import com.elmera.payment.android.activity.RealNameAuthActivity_;
import com.elmera.payment.android.activity.RegisterGuideActivity_;
import com.elmera.payment.android.activity.RegisterGuideStep2Activity_;
import com.elmera.payment.android.common.util.MD5;
import com.elmera.payment.android.common.util.SerializableUtil;
import com.elmera.payment.android.common.util.SharedPreferencesUtil;
import com.elmera.payment.android.entity.LoginInfo;
import com.elmera.payment.backend.AccountServices;
import com.elmera.payment.backend.MockBackend;
import com.elmera.payment.backend.SmsGateway;
import com.elmera.payment.backend.Store;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start logged in, log in, register, the registration guide, find the login password, gesture lock, log out. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest extends AppHarness {

	/**
	 * Milliseconds in a minute; the login-age tests multiply it, so 9 * MINUTE is 540000 ms and 8
	 * * 24 * 60 * MINUTE is eight days.
	 */
	static final long MINUTE = 60 * 1000L;

	/**
	 * Throws NullPointerException if the activity has no view with that id, since findViewById
	 * then returns null.
	 */
	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** The dialog the screen shows last, once it holds the text. */
	static Dialog dialog(FragmentActivity a, String text) throws InterruptedException {
		// Polls until a dialog fragment is registered under the tag, has built its Dialog, and
		// some text in its window contains the given text; a dialog that shows other text keeps
		// the wait going.
		waitUntil(() -> {
			DialogFragment f = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("");
			return f != null && f.getDialog() != null && texts(f.getDialog().getWindow().getDecorView()).toString().contains(text);
		});
		// The fragment is looked up again because the one found inside the lambda is not kept.
		return ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("")).getDialog();
	}

	/** Draws a path of nodes "1".."9" on the screen's gesture grid with the finger. */
	static void draw(Activity a, String path) {
		// The grid is the first child of the first child of gestureContainer, and the touches are
		// dispatched to it directly rather than through the activity.
		View grid = ((ViewGroup) ((ViewGroup) a.findViewById(R.id.gestureContainer)).getChildAt(0)).getChildAt(0);
		long t = SystemClock.uptimeMillis();
		float x = 0, y = 0;
		for (int k = 0; k < path.length(); k++) {
			// Node '1' maps to index 0 and '9' to 8; the index gives column i % 3 and row i / 3,
			// and each touch lands in the middle of its cell. For "5", i = 4, so x = 1.5 * width /
			// 3 = width / 2 and y = height / 2.
			int i = path.charAt(k) - '1';
			x = (i % 3 + 0.5f) * grid.getWidth() / 3;
			y = (i / 3 + 0.5f) * grid.getHeight() / 3;
			// The first node sends ACTION_DOWN and each later node ACTION_MOVE, all with the same
			// down and event time t.
			grid.dispatchTouchEvent(MotionEvent.obtain(t, t, k == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
		}
		// Lifting the finger at the last node's point ends the drawing; on an empty path x and y
		// stay 0 and only this UP is sent.
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
		pass(10);
	}

	/** Logged out, from the launcher: Home's member row opens the login screen. */
	static LoginActivity_ openLogin() throws Exception {
		// The 2600 ms pass lets the splash move on before follow picks up the screen it opened;
		// with no stored login that screen is Home, whose member row then opens the login screen.
		Activity splash = launch();
		pass(2600);
		FragmentActivity main = follow(splash);
		pass(100);
		main.findViewById(R.id.linUserInfo).performClick();
		return follow(main);
	}

	/** The stored login the app keeps, as if the member logged in `ago` ms before. */
	void storeLogin(Store.Member m, long ago) {
		Context app = RuntimeEnvironment.getApplication();
		// The backend's login info is written to JSON and read back as the app's LoginInfo, so
		// fields carry over by name between the two types before it is serialized under
		// "logininfo".
		LoginInfo info = new Gson().fromJson(new Gson().toJson(AccountServices.loginInfo(backend.store, m)), LoginInfo.class);
		SharedPreferencesUtil.saveData(app, "logininfo", SerializableUtil.obj2Str(info));
		// lastLoginDate is written as yyyyMMddHHmmss for now minus ago, so storeLogin(m, 9 *
		// MINUTE) stores a time nine minutes back; the next line clears the member AppContext
		// holds, leaving only the stored login.
		SharedPreferencesUtil.saveData(app, "lastLoginDate", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis() - ago)));
		((AppContext) app).personMember = null;
	}

	/**
	 * The salted double MD5 that the tests compare with the backend's stored pwd and payPwd.
	 */
	static String hash(String pwd) {
		return MD5.get32MD5Twince(pwd, SALT);
	}

	/** The SMS inbox: its newest message is what SmsContent reads. */
	public static class Inbox extends ContentProvider {
		static String body;

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Whatever Uri, projection or selection is asked for, the cursor has the single column
			// "body" and one row, so the newest message is the last body set, or null before any
			// test sets it.
			MatrixCursor c = new MatrixCursor(new String[] { "body" });
			c.addRow(new Object[] { body });
			return c;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void logInFromHomeSetsTheGestureThenLogOutLeavesTheMobileToLogInWith() throws Exception {
		Store.Member m = member("13800000001", "abc123", "135790");
		// Balances are in cents: 1234 is what the Account tab later shows as 12.34.
		m.balance = 1234;
		LoginActivity_ login = openLogin();
		type(login, R.id.etMobile, "13800000001");
		type(login, R.id.etPassword, "abc123");
		click(login, R.id.btLogin);
		GestureSetupActivity_ setup = next(login);
		// "1235" and "1236" differ in the last node, so the second drawing is refused with the tip
		// checked below; the third drawing matches the first and completes the setup.
		draw(setup, "1235");
		draw(setup, "1236");
		assertEquals("与上一次绘制不一致，请重新绘制", ((TextView) setup.findViewById(R.id.tvTips)).getText().toString());
		pass(1300);
		draw(setup, "1235");
		dialog(setup, "设置成功！").findViewById(R.id.tvConfirm).performClick();
		// The pattern is stored as its node string under "lockPattern_" plus the member number.
		assertEquals("1235", SharedPreferencesUtil.getData(setup, "lockPattern_" + m.memberNo, ""));
		FragmentActivity main = follow(setup);
		assertTrue(main instanceof MainActivity_);
		click(main, R.id.rbAccount);
		pass(100);
		TextView amount = (TextView) main.findViewById(R.id.tvAccountAmount);
		waitUntil(() -> amount.getText().toString().equals("余额12.34元"));
		click(main, R.id.btLogout);
		LoginActivity_ again = follow(main);
		// After logout no member is held, but the login screen keeps the last mobile, shown in
		// groups of 3, 4 and 4 digits.
		assertNull(((AppContext) again.getApplication()).getPersonMember());
		assertEquals("138 0000 0001", ((TextView) again.findViewById(R.id.etMobile)).getText().toString());
		// Back without logging in: the Account tab shows no one's name, balance or cards.
		started.stream().filter(c -> c.get() == main).findFirst().get().pause().resume();
		assertEquals("登录", ((TextView) main.findViewById(R.id.tvUserName)).getText().toString());
		assertEquals("", amount.getText().toString());
		assertEquals("", ((TextView) main.findViewById(R.id.tvBankCardNum)).getText().toString());
	}

	@Test
	public void aWrongPasswordIsRefused() throws Exception {
		member("13800000002", "abc123", "135790");
		LoginActivity_ login = openLogin();
		type(login, R.id.etMobile, "13800000002");
		// The password differs from the stored one in its last character; no screen starts and no
		// member is set.
		type(login, R.id.etPassword, "abc124");
		click(login, R.id.btLogin);
		dialog(login, "手机号或登录密码错误");
		assertNull(shadowOf(login).getNextStartedActivity());
		assertNull(((AppContext) login.getApplication()).getPersonMember());
	}

	@Test
	public void registerWithTheCodeOfTheIncomingSmsThenSetTheGesture() throws Exception {
		Robolectric.setupContentProvider(Inbox.class, "sms");
		LoginActivity_ login = openLogin();
		click(login, R.id.txRegister);
		FragmentActivity verify = follow(login);
		type(verify, R.id.etMobile, "13900000003");
		click(verify, R.id.btSendSms);
		dialog(verify, "已向13900000003的手机号码发送验证码");
		// The message wraps the code the gateway last sent to this number in surrounding text, as
		// an SMS would.
		Inbox.body = "【钱包】您的验证码是" + SmsGateway.lastCode("13900000003") + "，90秒内有效。";
		// The change notification is what the screen reacts to; the assertion after it shows the
		// code copied from the message into etSmsCode.
		verify.getContentResolver().notifyChange(Uri.parse("content://sms/inbox"), null);
		pass(10);
		assertEquals(SmsGateway.lastCode("13900000003"), ((TextView) verify.findViewById(R.id.etSmsCode)).getText().toString());
		click(verify, R.id.btNext);
		Activity loginPwd = next(verify);
		// Ticking cbShowPwd switches the field to a visible-password input type.
		click(loginPwd, R.id.cbShowPwd);
		TextView pwd = (TextView) loginPwd.findViewById(R.id.etLoginPwd);
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, pwd.getInputType());
		type(loginPwd, R.id.etLoginPwd, "abc123");
		click(loginPwd, R.id.btNext);
		FragmentActivity payPwd = follow(loginPwd);
		type(payPwd, R.id.editText, "135790");
		click(payPwd, R.id.btNext);
		// Cancel on the success dialog leaves no dialog on top and leads to gesture setup; the
		// guide test confirms the same dialog instead and reaches real-name authentication.
		dialog(payPwd, "注册成功").findViewById(R.id.tvCancel).performClick();
		assertNull(top(payPwd));
		assertTrue(next(payPwd) instanceof GestureSetupActivity_);
		Store.Member m = backend.store.byMobile("13900000003");
		// The backend keeps both passwords as hash(...) values, not as typed.
		assertEquals(hash("abc123"), m.pwd);
		assertEquals(hash("135790"), m.payPwd);
		assertEquals(m.memberNo, ((AppContext) payPwd.getApplication()).getPersonMember().memberNo);
		assertEquals(m.memberNo, backend.store.messages.get(0).memberNo);
		// The next start logs the new member in again by itself.
		Activity splash = launch();
		// A fresh launch with the saved login goes from the splash straight to MainActivity_.
		pass(2600);
		assertTrue(follow(splash) instanceof MainActivity_);
	}

	@Test
	public void registrationRefusesAKnownMobileAndAWrongCode() throws Exception {
		member("13800000004", "abc123", "135790");
		LoginActivity_ login = openLogin();
		click(login, R.id.txRegister);
		FragmentActivity verify = follow(login);
		type(verify, R.id.etMobile, "13800000004");
		click(verify, R.id.btSendSms);
		// The known mobile is refused before any code is sent, so the gateway holds no code for
		// it.
		dialog(verify, "该手机已经注册过了！").findViewById(R.id.tvConfirm).performClick();
		assertNull(SmsGateway.lastCode("13800000004"));
		type(verify, R.id.etMobile, "13900000004");
		click(verify, R.id.btSendSms);
		dialog(verify, "发送验证码").findViewById(R.id.tvConfirm).performClick();
		// One more than the sent code, wrapped to six digits, never equals it: "123456" becomes
		// "123457" and "999999" becomes "000000".
		type(verify, R.id.etSmsCode, String.format("%06d", (Integer.parseInt(SmsGateway.lastCode("13900000004")) + 1) % 1000000));
		click(verify, R.id.btNext);
		dialog(verify, "短信验证码错误");
		assertNull(shadowOf(verify).getNextStartedActivity());
	}

	@Test
	public void registrationGuideRegistersAndOffersTheRealNameAuthentication() throws Exception {
		// The guide screen is built directly rather than reached through the login screen.
		FragmentActivity guide = Robolectric.buildActivity(RegisterGuideActivity_.class).setup().get();
		type(guide, R.id.etMobileNo, "13900000005");
		click(guide, R.id.btNext);
		// The confirm dialog is matched by the number it shows; the code is only awaited after it
		// is confirmed.
		dialog(guide, "13900000005").findViewById(R.id.tvConfirm).performClick();
		FragmentActivity step2 = follow(guide);
		waitUntil(() -> SmsGateway.lastCode("13900000005") != null);
		type(step2, R.id.etSmsCode, SmsGateway.lastCode("13900000005"));
		click(step2, R.id.btNext);
		Activity loginPwd = next(step2);
		type(loginPwd, R.id.etLoginPwd, "abc123");
		click(loginPwd, R.id.btNext);
		FragmentActivity payPwd = follow(loginPwd);
		type(payPwd, R.id.editText, "135790");
		click(payPwd, R.id.btNext);
		dialog(payPwd, "注册成功").findViewById(R.id.tvConfirm).performClick();
		assertNull(top(payPwd));
		// The real-name screen may start after the dialog closes, so the test polls until a
		// started activity appears.
		waitUntil(() -> shadowOf(payPwd).peekNextStartedActivity() != null);
		assertEquals(RealNameAuthActivity_.class.getName(), shadowOf(payPwd).getNextStartedActivity().getComponent().getClassName());
		assertEquals(hash("135790"), backend.store.byMobile("13900000005").payPwd);
	}

	@Test
	public void registrationGuideCountsTheSecondsLeftOneAtATimeWhenItComesBack() throws Exception {
		// The code screen was closed with six seconds to go; the guide then comes back twice (as
		// from the terms page) and counts them down, one a second.
		AppContext.timerCount = 6;
		ActivityController<RegisterGuideActivity_> guide = Robolectric.buildActivity(RegisterGuideActivity_.class).setup();
		// setup resumes once and pause().resume() a second time; the check below would fail if
		// each resume ticked its own timer.
		guide.pause().resume();
		int left = AppContext.timerCount;
		Thread.sleep(2100);
		// At one tick a second about two ticks pass in 2.1 s, and three allows for a tick at the
		// start; two timers side by side would take about four.
		assertTrue(left - AppContext.timerCount <= 3);
		// Polls in 20 ms steps for up to 250 × 20 = 5000 ms until the count reaches 0.
		for (int i = 0; i < 250 && AppContext.timerCount > 0; i++)
			Thread.sleep(20);
		// Another 1.2 s with the count still 0 shows it stops there rather than going below zero.
		Thread.sleep(1200);
		assertEquals(0, AppContext.timerCount);
	}

	@Test
	public void theCodeScreenOffersToResendAtTheEndOfItsCountdownAndAfterAFailedSend() throws Exception {
		// The screen comes back for the same number with three seconds to go.
		AppContext.lastMobileNo = "13900000011";
		// With lastMobileNo matching the mobileNo extra and three seconds left, the screen opens
		// mid-countdown, so tips starts unclickable and only turns into the resend text when the
		// count ends.
		AppContext.timerCount = 3;
		FragmentActivity step2 = Robolectric.buildActivity(RegisterGuideStep2Activity_.class,
				new Intent().putExtra("mobileNo", "13900000011")).setup().get();
		TextView tips = (TextView) step2.findViewById(R.id.tips);
		assertFalse(tips.isClickable());
		waitUntil(() -> tips.getText().toString().equals("发送验证码") && tips.isClickable());
		// From here each call to the SMS sender service is refused with that message, so the
		// resend fails and tips must be clickable again.
		backend.on("smsValidationCodeSenderService", call -> {
			throw new MockBackend.Refused("短信发送失败");
		});
		tips.performClick();
		dialog(step2, "短信发送失败");
		assertTrue(tips.isClickable());
	}

	@Test
	public void findTheLoginPasswordThenLogInWithTheNewOne() throws Exception {
		member("13800000006", "abc123", "135790");
		LoginActivity_ login = openLogin();
		click(login, R.id.tvFindPwd);
		FragmentActivity verify = follow(login);
		type(verify, R.id.etMobile, "13800000006");
		click(verify, R.id.btSendSms);
		dialog(verify, "发送验证码").findViewById(R.id.tvConfirm).performClick();
		type(verify, R.id.etSmsCode, SmsGateway.lastCode("13800000006"));
		click(verify, R.id.btNext);
		FragmentActivity reset = next(verify);
		type(reset, R.id.etLoginPwd, "xyz789");
		click(reset, R.id.btNext);
		dialog(reset, "重设登录密码成功!").findViewById(R.id.tvConfirm).performClick();
		// After the reset the reset and verify screens both finish, while the original login
		// screen stays to take the new password.
		assertTrue(reset.isFinishing() && verify.isFinishing() && !login.isFinishing());
		type(login, R.id.etMobile, "13800000006");
		type(login, R.id.etPassword, "xyz789");
		click(login, R.id.btLogin);
		assertTrue(next(login) instanceof GestureSetupActivity_);
	}

	@Test
	public void shortcutPromptComesOnTheFirstLaunchOnly() throws Exception {
		// On the first launch the prompt is a fragment under the dialog tag; the second launch
		// finds none.
		assertTrue(((FragmentActivity) launch()).getSupportFragmentManager().findFragmentByTag("") != null);
		pass(10);
		FragmentActivity second = (FragmentActivity) launch();
		pass(10);
		assertNull(second.getSupportFragmentManager().findFragmentByTag(""));
	}

	@Test
	public void tenMinutesAfterTheLastLoginTheGestureMustBeDrawnAndAWrongOneIsRefused() throws Exception {
		Store.Member m = member("13800000007", "abc123", "135790");
		SharedPreferencesUtil.saveData(RuntimeEnvironment.getApplication(), "lockPattern_" + m.memberNo, "1235");
		AppContext.isGestureValidity = true;
		// Nine minutes is under the ten-minute limit, so the splash logs in again without the
		// gesture; the eleven minutes stored below are over it.
		storeLogin(m, 9 * MINUTE);
		String stored = (String) SharedPreferencesUtil.getData(RuntimeEnvironment.getApplication(), "lastLoginDate", "");
		Activity splash = launch();
		pass(2600);
		follow(splash);
		// The splash logged in again by itself, which restarts the ten minutes.
		waitUntil(() -> !stored.equals(SharedPreferencesUtil.getData(RuntimeEnvironment.getApplication(), "lastLoginDate", "")));
		// Nothing further was started from the splash after Home, so no gesture screen came.
		assertNull(shadowOf(splash).getNextStartedActivity());
		storeLogin(m, 11 * MINUTE);
		splash = launch();
		pass(2600);
		FragmentActivity main = follow(splash);
		GestureVerifyActivity_ lock = next(main);
		// "1236" differs from the stored "1235": the lock stays open and isGestureValidity is
		// cleared until the right pattern is drawn.
		draw(lock, "1236");
		assertEquals("手势密码错误", ((TextView) lock.findViewById(R.id.tvTips)).getText().toString());
		assertTrue(!lock.isFinishing() && !AppContext.isGestureValidity);
		pass(1300);
		draw(lock, "1235");
		assertTrue(lock.isFinishing() && AppContext.isGestureValidity);
	}

	@Test
	public void aLoginAWeekOldOpensTheLoginScreen() throws Exception {
		Store.Member m = member("13800000008", "abc123", "135790");
		// 8 * 24 * 60 * MINUTE is 691200000 ms, eight days, so the splash opens the login screen
		// with the fromLoading extra and holds no member.
		storeLogin(m, 8 * 24 * 60 * MINUTE);
		Activity splash = launch();
		pass(2600);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(LoginActivity_.class.getName(), next.getComponent().getClassName());
		assertEquals("fromLoading", next.getStringExtra("fromLoading"));
		assertNull(((AppContext) splash.getApplication()).getPersonMember());
	}

	@Test
	public void comingBackAfterTenMinutesRelocksAndAfterAWeekLogsOut() throws Exception {
		Store.Member m = member("13800000009", "abc123", "135790");
		SharedPreferencesUtil.saveData(RuntimeEnvironment.getApplication(), "lockPattern_" + m.memberNo, "1235");
		AppContext.isGestureValidity = true;
		storeLogin(m, 0);
		Activity splash = launch();
		pass(2600);
		// The phone's running task, which BaseActivity reads on the way back.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(splash, MainActivity_.class);
		shadowOf((ActivityManager) splash.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		// Main is built from the intent the splash started, so it gets the same extras.
		ActivityController<MainActivity_> main = Robolectric.buildActivity(MainActivity_.class, shadowOf(splash).getNextStartedActivity()).setup();
		pass(100);
		// The splash's shadow also reports screens that Main starts, as the assertions after the
		// restarts rely on; right after setup nothing has been started.
		assertNull(shadowOf(splash).getNextStartedActivity());
		main.pause().stop();
		// With lastDate eleven minutes back, coming back through restart and resume starts the
		// gesture screen.
		AppContext.lastDate = new Date(System.currentTimeMillis() - 11 * MINUTE);
		main.restart().resume();
		assertEquals(GestureVerifyActivity_.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		main.pause().stop();
		// With lastDate seven days back, restart alone is enough to open login, finish Main and
		// clear the member.
		AppContext.lastDate = new Date(System.currentTimeMillis() - 7 * 24 * 60 * MINUTE);
		main.restart();
		assertEquals(LoginActivity_.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.get().isFinishing());
		assertNull(main.get().appContext.getPersonMember());
	}

	@Test
	public void aForgottenGestureLogsOutToTheLoginScreen() throws Exception {
		Store.Member m = member("13800000010", "abc123", "135790");
		SharedPreferencesUtil.saveData(RuntimeEnvironment.getApplication(), "lockPattern_" + m.memberNo, "1235");
		// A signed-in start with a stored pattern opens the gesture check first.
		GestureVerifyActivity_ lock = next(startSignedIn(m));
		click(lock, R.id.tvFindLoginPwd);
		dialog(lock, "忘记手势密码").findViewById(R.id.tvConfirm).performClick();
		FragmentActivity login = follow(lock);
		assertTrue(login instanceof LoginActivity_);
		assertTrue(lock.isFinishing());
		assertNull(((AppContext) lock.getApplication()).getPersonMember());
		// The forgotten pattern is gone: logging in again leads to setting a new one.
		type(login, R.id.etMobile, m.mobile);
		type(login, R.id.etPassword, "abc123");
		click(login, R.id.btLogin);
		assertTrue(next(login) instanceof GestureSetupActivity_);
	}
}
