package com.elmera.payment.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elmera.payment.android.activity.MipcaActivityCapture;
import com.elmera.payment.android.common.util.MD5;
import com.elmera.payment.android.common.util.SerializableUtil;
import com.elmera.payment.android.common.util.SharedPreferencesUtil;
import com.elmera.payment.android.entity.LoginInfo;
import com.elmera.payment.backend.AccountServices;
import com.elmera.payment.backend.MockBackend;
import com.elmera.payment.backend.Store;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as a phone would under Robolectric, against a fresh backend replacement per test.
 */
public abstract class AppHarness {

	protected MockBackend backend;

	/** The salt the app hashes both passwords with. */
	public static final String SALT = "salt-placeholder";

	@Before
	public void startBackend() throws Exception {
		backend = MockBackend.start(MockBackend.DEFAULT_PORT);
		// The app's statics outlive one test in Robolectric's sandbox: start each from a clean slate.
		AppManager.finishAll();
		AppContext.token = "";
		AppContext.isGestureValidity = false;
		AppContext.lastDate = null;
		AppContext.lastMobileNo = "";
		AppContext.timerCount = 0;
	}

	/** A member the backend knows, with both passwords hashed as the app sends them. */
	protected Store.Member member(String mobile, String pwd, String payPwd) {
		return backend.store.addMember(mobile, MD5.get32MD5Twince(pwd, SALT), MD5.get32MD5Twince(payPwd, SALT));
	}

	/**
	 * Starts the app on a phone where the member logged in earlier (the stored login the app
	 * writes, minutes old): the splash logs in again by itself, then MainActivity shows.
	 */
	protected FragmentActivity startSignedIn(Store.Member m) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		LoginInfo info = new Gson().fromJson(new Gson().toJson(AccountServices.loginInfo(backend.store, m)), LoginInfo.class);
		SharedPreferencesUtil.saveData(app, "logininfo", SerializableUtil.obj2Str(info));
		SharedPreferencesUtil.saveData(app, "lastLoginDate", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
		((AppContext) app).personMember = null;
		Activity splash = launch();
		pass(2600);
		return follow(splash);
	}

	/**
	 * The screens launch() and follow() started. Robolectric never destroys a finished activity,
	 * so each is destroyed after the test: the threads a screen leaves running (SMS countdowns,
	 * the token timer) then touch no window, whose layout would run in the next test's start.
	 */
	static final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

	@After
	public void stopBackend() {
		backend.stop();
		while (!started.isEmpty())
			started.remove(0).destroy();
	}

	/** Starts the manifest's MAIN/LAUNCHER activity. */
	public static Activity launch() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
		Class<? extends Activity> cls = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
		ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, main).setup();
		started.add(c);
		return c.get();
	}

	/** Lets the clock run on by ms, running what falls due. */
	public static void pass(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Idles the main looper until the condition holds (network replies arrive on real threads). */
	public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		ShadowLooper.idleMainLooper();
		assertTrue("condition not reached", condition.getAsBoolean());
	}

	/** Starts the activity that `from` asked for last, as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow(Activity from) throws Exception {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertTrue("no activity started from " + from, next != null);
		Class<T> cls = (Class<T>) Class.forName(next.getComponent().getClassName());
		ActivityController<T> c = Robolectric.buildActivity(cls, next).setup();
		started.add(c);
		return c.get();
	}

	/** Follows the screen an activity opens once its request is answered. */
	public static <T extends Activity> T next(Activity from) throws Exception {
		waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
		return follow(from);
	}

	/** Taps a view and follows the screen it opens. */
	public static <T extends Activity> T open(Activity from, int id) throws Exception {
		from.findViewById(id).performClick();
		return follow(from);
	}

	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The newest dialog (the app shows its dialogs with tag ""), once what is due has run. */
	public static DialogFragment top(FragmentActivity a) {
		pass(0);
		return (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("");
	}

	/** The texts of the newest dialog; none when no dialog shows. */
	public static List<String> dialogTexts(FragmentActivity a) {
		DialogFragment d = top(a);
		return d == null || d.getDialog() == null ? new ArrayList<String>() : texts(d.getDialog().getWindow().getDecorView());
	}

	/** The rows of a list, without its pull-to-refresh header and load-more footer. */
	public static int rows(ListView list) {
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Every text shown on the screen, depth first. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		if (view.getVisibility() != View.VISIBLE)
			return out;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			out.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				out.addAll(texts(((ViewGroup) view).getChildAt(i)));
		return out;
	}

	/**
	 * The scan screen's camera sees the QR bitmap. The code's text is often new each time (AES with
	 * a random IV), and in a few ideal frames in a hundred zxing takes a finder-like block of the
	 * data for a corner: like a camera, show the code from each side and from farther away until
	 * the scan screen reads a frame.
	 */
	public static void show(MipcaActivityCapture capture, Bitmap code) {
		Camera camera = Camera.open();
		for (int i = 0; i < 12 && !capture.isFinishing(); i++)
			capture.onPreviewFrame(frame(code, camera, i % 4, 100 - i / 4 * 30), camera);
		camera.release();
		assertTrue("the scan screen read no frame", capture.isFinishing());
	}

	/**
	 * A camera preview frame (NV21) of the screen showing the square bitmap, turned a quarter turn
	 * turns times, at pct percent of its size; sets the camera's preview size to it.
	 */
	static byte[] frame(Bitmap bitmap, Camera camera, int turns, int pct) {
		int s = bitmap.getWidth(), w = s * pct / 100;
		int[] px = new int[s * s];
		bitmap.getPixels(px, 0, s, 0, 0, s, s);
		byte[] f = new byte[w * w * 3 / 2];
		Arrays.fill(f, w * w, f.length, (byte) 128);
		for (int y = 0; y < w; y++)
			for (int x = 0; x < w; x++) {
				int u = x * s / w, v = y * s / w;
				for (int t = 0; t < turns; t++) {
					int k = u;
					u = s - 1 - v;
					v = k;
				}
				f[y * w + x] = (byte) Color.red(px[v * s + u]);
			}
		Camera.Parameters p = camera.getParameters();
		p.setPreviewSize(w, w);
		camera.setParameters(p);
		return f;
	}
}
