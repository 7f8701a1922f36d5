/*
 * Exercises the settings screen's entries, the version check with its update download through
 * UpdateService, and resumed downloads in DownloadService. Files the app writes are listed in
 * written and deleted after each test, whether it passes or fails. Update packages are byte arrays
 * from bytes placed in the harness's store, and each download is compared byte for byte with its
 * array. The backend's version and download answers are replaced per test to give server errors or
 * a server that ignores ranges.
 */
package com.elmera.payment.android;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.widget.TextView;

import com.elmera.payment.android.activity.AboutActivity;
import com.elmera.payment.android.activity.HelpActivity;
import com.elmera.payment.android.activity.SettingActivity_;
import com.elmera.payment.android.update.DownloadService;
import com.elmera.payment.android.update.UpdateService;
import com.elmera.payment.android.widget.ChooseDialogFragment;
import com.elmera.payment.backend.LifeServices;
import com.elmera.payment.backend.MockBackend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen, the version check and update download, DownloadService. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppHarness {

	/** The app's own download folder (the phone's storage is the host's under Robolectric). */
	static final File DIR = new File("/sdcard/fuzhifu/");
	/**
	 * Added as each file is expected, so removeFiles deletes them even when an assertion fails.
	 */
	final List<File> written = new ArrayList<File>();

	@After
	public void removeFiles() {
		// delete on a file that was never written just returns false.
		for (File f : written)
			f.delete();
	}

	@Test
	public void settingsSaveTheFeedbackCodeAndOpenHelpAboutMarketAndCustomerService() throws Exception {
		SettingActivity_ settings = openSettings();
		settings.findViewById(R.id.response).performClick();
		Activity feedback = follow(settings);
		feedback.findViewById(R.id.ivOption).performClick();
		feedback.findViewById(R.id.btSaveAlbum).performClick();
		// The feedback code is saved as feedback.png in DIR.
		written.add(new File(DIR, "feedback.png"));
		assertEquals("二维码保存成功", ShadowToast.getTextOfLatestToast());
		assertTrue(written.get(0).length() > 0);
		// The saved path is passed to the media scanner.
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(written.get(0).getPath()));

		settings.findViewById(R.id.help).performClick();
		HelpActivity help = follow(settings);
		// Help loads the FAQ page under the release base URL, both from resources.
		assertEquals(settings.getString(R.string.url_release) + settings.getString(R.string.url_service_FAQ),
				shadowOf((WebView) help.findViewById(R.id.webview)).getLastLoadedUrl());
		settings.findViewById(R.id.about).performClick();
		AboutActivity about = follow(settings);
		assertTrue(texts(about.getWindow().getDecorView()).toString().contains("版本：1.0"));

		settings.findViewById(R.id.appraise).performClick();
		Intent market = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.elmera.payment.android", market.getDataString());
		assertTrue(((TextView) settings.findViewById(R.id.tvServiceMobile)).getText().toString().contains("4008008000"));
		// The call entry dials the number shown in tvServiceMobile with ACTION_CALL.
		settings.findViewById(R.id.call).performClick();
		Intent call = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4008008000", call.getDataString());
	}

	@Test
	public void anUpToDateVersionIsOfferedNoUpdateANewerOneDownloadsWithItsNotification() throws Exception {
		SettingActivity_ settings = openSettings();
		TextView label = settings.findViewById(R.id.newversion);
		// Waits until the current version label shows 1.0 before checking.
		waitUntil(() -> label.getText().toString().equals("1.0"));
		settings.findViewById(R.id.version).performClick();
		waitUntil(() -> settings.getSupportFragmentManager().findFragmentByTag("") != null);
		assertTrue(dialogTexts(settings).contains("当前已是最新版本"));
		((android.support.v4.app.DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("")).dismiss();

		byte[] apk = bytes(60000);
		// Raising the store's version above 1.0 makes the next check offer this package.
		backend.store.appVersion = "1.1";
		backend.store.appPackage = apk;
		settings.findViewById(R.id.version).performClick();
		waitUntil(() -> settings.getSupportFragmentManager().findFragmentByTag("") instanceof ChooseDialogFragment);
		assertTrue(dialogTexts(settings).contains("发现新版本1.1，当前版本为1.0"));
		((ChooseDialogFragment) settings.getSupportFragmentManager().findFragmentByTag("")).getDialog().findViewById(R.id.tvConfirm).performClick();

		Context app = RuntimeEnvironment.getApplication();
		// Confirming starts UpdateService, which is then built from that intent by hand.
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(UpdateService.class.getName(), start.getComponent().getClassName());
		// External storage is reported mounted before the service is created.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The package file, named after the app, is listed for deletion before the service writes
		// it.
		written.add(new File(app.getFilesDir(), app.getString(R.string.app_name) + ".apk"));
		UpdateService service = Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1).get();
		NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// "0%" when it starts, then the share downloaded so far.
		assertTrue(text(shadowOf(notices).getNotification(0)).matches("\\d+%"));
		// The service stops itself only once the download is done.
		waitUntil(() -> shadowOf(service).isStoppedBySelf());
		assertEquals("下载完成。", text(shadowOf(notices).getNotification(0)));
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The package is kept in the app's own storage, where no other app can replace it.
		assertEquals(app.getFilesDir(), new File(install.getData().getPath()).getParentFile());
		// Its bytes equal the package, so nothing of an earlier file remains.
		assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}

	@Test
	public void aCheckAfterFiveServerErrorsIsStillAnswered() throws Exception {
		SettingActivity_ settings = openSettings();
		TextView label = settings.findViewById(R.id.newversion);
		waitUntil(() -> label.getText().toString().equals("1.0"));
		// The server answers five checks with an error status (500), then as before.
		AtomicInteger checks = new AtomicInteger();
		// The original handler is read before on replaces it, so the sixth call can be answered by
		// it rather than by the new handler.
		MockBackend.Handler check = backend.handler("mobileVersionService");
		backend.on("mobileVersionService", call -> {
			// Calls 1 to 5 throw and call 6 delegates: of six taps, only the last check gets an
			// answer.
			if (checks.incrementAndGet() <= 5)
				throw new IllegalStateException("服务器内部错误");
			return check.handle(call);
		});
		// Exactly six taps, one past the failing calls.
		for (int i = 0; i < 6; i++)
			settings.findViewById(R.id.version).performClick();
		waitUntil(() -> settings.getSupportFragmentManager().findFragmentByTag("") != null);
		assertTrue(dialogTexts(settings).contains("当前已是最新版本"));
	}

	@Test
	public void aDownloadResumesFromWhereItStopped() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// 50,000 bytes; 20,000 of them already on disk is 40%.
		byte[] apk = bytes(50000);
		backend.store.appVersion = "2.0";
		backend.store.appPackage = apk;
		// packageName gives the name shared by the download URL and the partial file.
		String name = LifeServices.packageName(backend.store);
		// A download that stopped after 20,000 bytes.
		DIR.mkdirs();
		File file = new File(DIR, name);
		written.add(file);
		try (FileOutputStream out = new FileOutputStream(file)) {
			// FileOutputStream without append truncates, so the file holds exactly the first
			// 20,000 bytes.
			out.write(apk, 0, 20000);
		}
		// Binding through LocalBinder gives the service object itself, so its methods are called
		// directly.
		DownloadService service = ((DownloadService.LocalBinder) Robolectric.buildService(DownloadService.class).create().get()
				.onBind(new Intent(app, DownloadService.class))).getService();
		List<int[]> states = new ArrayList<int[]>();
		// Records every report as id, state and progress.
		service.setListener((id, state, progress) -> states.add(new int[] { id, state, progress }));
		service.downLoadFile(7, app.getString(R.string.url_release) + app.getString(R.string.url_download) + name, name);
		// Waits until the last report is no longer LOADING.
		waitUntil(() -> !states.isEmpty() && states.get(states.size() - 1)[1] != DownloadService.LOADING);
		assertEquals(DownloadService.FINISHED, states.get(states.size() - 1)[1]);
		// Each report counts the chunk just written: the first, of at most 1,024 bytes, on top of
		// the 20,000 already there, the last at the whole package.
		int[] first = states.get(0);
		// 20,000 plus at most 1,024 is 21,024 of 50,000, 42.048%, so the first progress is 40 to
		// 42.
		assertTrue(first[0] == 7 && first[1] == DownloadService.LOADING && first[2] >= 40 && first[2] <= 42);
		// The report just before FINISHED is at 100%.
		assertArrayEquals(new int[] { 7, DownloadService.LOADING, 100 }, states.get(states.size() - 2));
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));

		// A server that ignores the range sends the whole package: it is written from the start.
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(apk, 0, 20000);
		}
		// Replaces the download page with one that returns all 50,000 bytes whatever range is
		// asked.
		backend.page(app.getString(R.string.url_download), (rest, query, body, range) -> new MockBackend.Page("application/vnd.android.package-archive", apk));
		states.clear();
		service.downLoadFile(8, app.getString(R.string.url_release) + app.getString(R.string.url_download) + name, name);
		waitUntil(() -> !states.isEmpty() && states.get(states.size() - 1)[1] != DownloadService.LOADING);
		assertEquals(DownloadService.FINISHED, states.get(states.size() - 1)[1]);
		// The file equals the package, not the 20,000 old bytes followed by 50,000 more.
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
	}

	SettingActivity_ openSettings() throws Exception {
		FragmentActivity main = startSignedIn(member("13800000009", "abc123", "123456"));
		main.findViewById(R.id.rbAccount).performClick();
		// pass(100) gives the Account tab time to show its top-right button.
		pass(100);
		main.findViewById(R.id.ivRight).performClick();
		return follow(main);
	}

	static String text(Notification n) {
		// String.valueOf turns a missing text into "null", so a match fails rather than throwing.
		return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	static byte[] bytes(int n) {
		byte[] b = new byte[n];
		for (int i = 0; i < n; i++)
			b[i] = (byte) (i * 31 + i / 256);
		return b;
	}
}
