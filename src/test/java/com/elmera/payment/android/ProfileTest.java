/*
 * Drives the profile screens under Robolectric. Members are seeded in the backend store, the
 * Account tab opens the profile, and each test follows the started activities through flows of
 * several steps: real-name authentication, change of mobile, head photo upload and the personal QR
 * code. Dialog texts are read through the fragment tagged "", and SMS codes come from SmsGateway.
 * Images the camera, album or crop would produce are written as one-colour JPEGs to the URIs the
 * app asks for. QR codes are decoded with ZXing, both from the on-screen bitmap and from the saved
 * file.
 */
package com.elmera.payment.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import com.elmera.payment.android.activity.LoginActivity_;
import com.elmera.payment.android.activity.MainActivity_;
import com.elmera.payment.android.common.util.AESEncryptor;
import com.elmera.payment.backend.SmsGateway;
import com.elmera.payment.backend.Store;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Profile, change of mobile, head photo, my QR code, real-name authentication. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends AppHarness {

	/**
	 * An 18-character ID number ending in X. Its last six characters, "31002X", are what change of
	 * mobile asks for.
	 */
	static final String ID = "11010519491231002X";

	/**
	 * Name and job number, then ID number, then payment password. On success, the app's cached
	 * member gains name, authentication and ID, and the flow returns to MainActivity_. Its profile
	 * shows the ID masked as first three and last character around 14 stars (3 + 14 + 1 = 18), and
	 * the job number as "F33****2" (3 + 4 + 1 = 8).
	 */
	@Test
	public void realNameAuthenticationInThreeStepsShowsInProfileAndNextLogin() throws Exception {
		Store.Member m = member("13800000001", "pwd12345", "123456");
		Activity info = userInfo(m);
		assertTrue(texts(info.getWindow().getDecorView()).contains("未实名认证"));
		FragmentActivity confirm = toConfirm(info, ID);
		type(confirm, R.id.editText, "123456");
		confirm.findViewById(R.id.btNext).performClick();
		waitUntil(() -> dialog(confirm).contains("恭喜，实名认证成功！"));
		clickDialog(confirm);
		// The cached member is updated after the dialog is dismissed, so the check waits for it.
		waitUntil(() -> app().getPersonMember().nameAuthentication);
		assertEquals("张三", app().getPersonMember().memberName);
		assertEquals(ID, app().getPersonMember().certNo);
		Activity main = follow(confirm);
		assertTrue(main instanceof MainActivity_);
		assertTrue(texts(userInfo(main).getWindow().getDecorView()).containsAll(
				Arrays.asList("张三", "110**************X", "F33****2", "13800000001")));
	}

	/**
	 * An ID differing from ID only in its last character is rejected on the confirm page, whose
	 * Next then just closes it. A retry with the right ID but a wrong payment password is refused
	 * too, and the store's member stays unauthenticated.
	 */
	@Test
	public void aWrongIdCardOrPaymentPasswordLeavesTheMemberUnauthenticated() throws Exception {
		Store.Member m = member("13800000002", "pwd12345", "123456");
		Activity info = userInfo(m);
		FragmentActivity confirm = toConfirm(info, "110105194912310021");
		assertTrue(texts(confirm.getWindow().getDecorView()).contains("您的实名信息不匹配，请重新填写"));
		confirm.findViewById(R.id.btNext).performClick();
		assertTrue(confirm.isFinishing());
		FragmentActivity retry = toConfirm(info, ID);
		type(retry, R.id.editText, "654321");
		retry.findViewById(R.id.btNext).performClick();
		waitUntil(() -> dialog(retry).contains("支付密码错误"));
		assertFalse(m.nameAuthentication);
	}

	/**
	 * The ID check asks for the last six characters: "310021" is refused and starts no screen,
	 * while "31002X" passes. SMS codes are then checked for the old number and then the new one. A
	 * wrong payment password is refused before the right one succeeds. The flow ends at login,
	 * with the store's member holding the new mobile.
	 */
	@Test
	public void changeOfMobileVerifiesIdCardTailBothNumbersAndPaymentPassword() throws Exception {
		Store.Member m = authenticated("13800000005");
		Activity info = userInfo(m);
		info.findViewById(R.id.relModifyMobile).performClick();
		FragmentActivity verify = follow(info);
		type(verify, R.id.editText, "310021");
		verify.findViewById(R.id.btNext).performClick();
		waitUntil(() -> dialog(verify).contains("身份证号码校验失败"));
		assertNull(shadowOf(verify).getNextStartedActivity());
		type(verify, R.id.editText, "31002X");
		verify.findViewById(R.id.btNext).performClick();
		// The first SMS screen verifies the current number, and the next one the new number.
		FragmentActivity pay = smsVerified(smsVerified(follow(verify), "13800000005"), "13900000005");
		type(pay, R.id.editText, "654321");
		pay.findViewById(R.id.btNext).performClick();
		waitUntil(() -> dialog(pay).contains("支付密码错误"));
		clickDialog(pay);
		type(pay, R.id.editText, "123456");
		pay.findViewById(R.id.btNext).performClick();
		waitUntil(() -> dialog(pay).contains("更改成功！请使用新手机账号重新登录~"));
		clickDialog(pay);
		assertEquals(LoginActivity_.class, follow(pay).getClass());
		assertEquals("13900000005", m.mobile);
	}

	/**
	 * Without storage the camera is not started and a toast says so. With storage, a 640-pixel
	 * photo is written where the camera was told to save it, then the crop output is written at
	 * its outputX size. Those cropped bytes must be what the store holds under the new head
	 * address. A second photo picked from the album gets a new address and is fetched back over
	 * HTTP to compare bytes.
	 */
	@Test
	public void headPhotoFromCameraOrAlbumIsCroppedUploadedAndServedBack() throws Exception {
		Store.Member m = member("13800000003", "pwd12345", "123456");
		Activity info = userInfo(m);
		info.findViewById(R.id.modiyPhoto).performClick();
		Activity photo = follow(info);
		photo.findViewById(R.id.ivHeadPhoto).performClick();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		photo.findViewById(R.id.btTakePhoto).performClick();
		assertEquals("未检测到SD卡", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(photo).getNextStartedActivity());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		photo.findViewById(R.id.btTakePhoto).performClick();
		Intent camera = shadowOf(photo).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		jpeg(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), 640, 0x3366cc);
		shadowOf(photo).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(photo).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		byte[] cropped = jpeg(crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.getIntExtra("outputX", 0), 0x3366cc);
		shadowOf(photo).receiveResult(crop, Activity.RESULT_OK, null);
		waitUntil(() -> !app().getPersonMember().headAddress.isEmpty());
		assertArrayEquals(cropped, backend.store.headImages.get(app().getPersonMember().headAddress));

		// The first address is kept so the second upload can be told apart by a changed address.
		String first = m.headAddress;
		photo.findViewById(R.id.btPickPhoto).performClick();
		Intent album = shadowOf(photo).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
		// The album request names its output under the extra "output", not EXTRA_OUTPUT.
		byte[] picked = jpeg(album.getParcelableExtra("output"), album.getIntExtra("outputX", 0), 0xcc3333);
		shadowOf(photo).receiveResult(album, Activity.RESULT_OK, null);
		waitUntil(() -> !app().getPersonMember().headAddress.equals(first));
		// Reading through the release URL checks that the backend serves the upload, not only that
		// it stored it.
		try (InputStream in = new URL(photo.getString(R.string.url_release) + "/preprocess/mobile/mobileHeadImage/"
				+ app().getPersonMember().headAddress + ".jpg").openStream()) {
			assertArrayEquals(picked, in.readAllBytes());
		}
	}

	/**
	 * The on-screen code is "[fzf]" and an encrypted "mobile|name". Stripping the 5-character
	 * prefix and decrypting gives back the member's mobile and name. Saving to the album writes a
	 * PNG that decodes to the same text.
	 */
	@Test
	public void myQrCodeDecryptsBackToMobileAndNameAndIsSavedToTheAlbum() throws Exception {
		Activity info = userInfo(authenticated("13800000004"));
		info.findViewById(R.id.relQRCode).performClick();
		Activity qr = follow(info);
		String text = decode(((BitmapDrawable) ((ImageView) qr.findViewById(R.id.ivQrCode)).getDrawable()).getBitmap());
		assertTrue(text.startsWith("[fzf]"));
		assertEquals("13800000004|张三", AESEncryptor.decryptString(text.substring(5)));

		File saved = new File("/sdcard/fuzhifu/qcode.png");
		// Deleting first makes a successful read prove this save wrote the file.
		saved.delete();
		qr.findViewById(R.id.ivOption).performClick();
		qr.findViewById(R.id.btSaveAlbum).performClick();
		assertEquals("二维码保存成功", ShadowToast.getTextOfLatestToast());
		BufferedImage image = ImageIO.read(saved);
		int w = image.getWidth(), h = image.getHeight();
		assertEquals(text, decode(image.getRGB(0, 0, w, h, null, 0, w), w, h));
	}

	/** A member who went through real-name authentication earlier. */
	Store.Member authenticated(String mobile) {
		// Sets the fields real-name authentication would have left, with the same ID and job
		// number as toConfirm types.
		Store.Member m = member(mobile, "pwd12345", "123456");
		m.memberName = "张三";
		m.certNo = ID;
		m.jobNumFoxconn = "F3356012";
		m.nameAuthentication = true;
		return m;
	}

	static AppContext app() {
		// The application object is the app's AppContext, holding the signed-in member the tests
		// check.
		return (AppContext) RuntimeEnvironment.getApplication();
	}

	/** Signs in and opens the profile from the Account tab (or from MainActivity when given). */
	Activity userInfo(Store.Member m) throws Exception {
		// Starting signed in lands on MainActivity, which the overload below takes over from.
		return userInfo(startSignedIn(m));
	}

	static Activity userInfo(Activity main) throws Exception {
		// The Account tab must show before its profile line is clickable, hence the pass.
		main.findViewById(R.id.rbAccount).performClick();
		pass(100);
		main.findViewById(R.id.relUserInfo).performClick();
		return follow(main);
	}

	/** Real-name steps 1 and 2 from the profile's name line, up to the confirm page. */
	static FragmentActivity toConfirm(Activity info, String certNo) throws Exception {
		// Tapping the profile's name line starts step 1. Each Next then starts the following
		// screen, which next picks up.
		info.findViewById(R.id.tvUserName).performClick();
		Activity step1 = follow(info);
		type(step1, R.id.etRealName, "张三");
		type(step1, R.id.etJonNo, "F3356012");
		step1.findViewById(R.id.btNext).performClick();
		Activity step2 = next(step1);
		type(step2, R.id.etIdentityCard, certNo);
		step2.findViewById(R.id.btNext).performClick();
		return next(step2);
	}

	/** Sends an SMS code to the mobile (typed where the screen asks for it), types what arrived, goes on. */
	static <T extends Activity> T smsVerified(FragmentActivity verify, String mobile) throws Exception {
		// The mobile field appears only on screens that do not already know the number.
		if (verify.findViewById(R.id.linMobile).getVisibility() == android.view.View.VISIBLE)
			type(verify, R.id.etMobile, mobile);
		verify.findViewById(R.id.btSendSms).performClick();
		// The dialog naming the mobile confirms the code was sent before lastCode is read.
		waitUntil(() -> dialog(verify).contains("已向" + mobile + "的手机号码发送验证码，请注意查收！"));
		type(verify, R.id.etSmsCode, SmsGateway.lastCode(mobile));
		verify.findViewById(R.id.btNext).performClick();
		return next(verify);
	}

	/** The texts of the dialog on top, "" when none shows. */
	static String dialog(FragmentActivity a) {
		// Texts are joined with "|". With no dialog the list is empty and the result is "".
		return String.join("|", dialogTexts(a));
	}

	/**
	 * Confirms whatever dialog holds the "" tag.
	 */
	static void clickDialog(FragmentActivity a) {
		((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("")).getDialog().findViewById(R.id.tvConfirm).performClick();
	}

	/** What the camera, gallery or crop program writes where the app asked: a JPEG of one colour. */
	static byte[] jpeg(Uri to, int size, int rgb) throws Exception {
		// Fills size × size pixels with one colour and writes the JPEG to the URI's file path. The
		// same bytes are returned so a test can compare them with what was uploaded.
		BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
		image.setRGB(0, 0, size, size, java.util.Collections.nCopies(size * size, rgb).stream().mapToInt(i -> i).toArray(), 0, size);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", out);
		Files.write(new File(to.getPath()).toPath(), out.toByteArray());
		return out.toByteArray();
	}

	/**
	 * Copies the bitmap's pixels row by row into one array for the shared decoder.
	 */
	static String decode(Bitmap b) throws Exception {
		int[] pixels = new int[b.getWidth() * b.getHeight()];
		b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		return decode(pixels, b.getWidth(), b.getHeight());
	}

	/**
	 * ZXing throws when it finds no code, so an unreadable image fails the test.
	 */
	static String decode(int[] pixels, int w, int h) throws Exception {
		// The whole image is the code, so it is read as a pure barcode (no corner search to misfire).
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))),
				Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
	}
}
