/*
 * Drives the red-packet screens end to end under Robolectric against the harness's backend store,
 * then checks member balances kept in hundredths of a yuan. Each test makes members with person.
 * send chains redPacketHome, make and the payment-success dialog into the QR screen. scan feeds
 * that screen's bitmap to the capture screen and follows the result to a success or failure
 * screen. QR screens built by send are kept in qrScreens so the @After method can destroy them.
 */
package com.elmera.payment.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.elmera.payment.android.activity.MipcaActivityCapture;
import com.elmera.payment.android.activity.PacketRecordActivity_;
import com.elmera.payment.android.activity.RedPacketDistributionActivity_;
import com.elmera.payment.android.activity.RedPacketReceiveFailureActivity_;
import com.elmera.payment.android.activity.RedPacketReceiveSuccessActivity_;
import com.elmera.payment.android.entity.RedPacketInfo;
import com.elmera.payment.android.widget.PayConfirmFragment;
import com.elmera.payment.backend.Store;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Red packets between a sender and receivers, from Life → red packet. */
@RunWith(RobolectricTestRunner.class)
public class RedPacketTest extends AppHarness {

	/**
	 * Payment password given to every member made by person; send passes it to make, and the
	 * wrong-password test passes another.
	 */
	static final String PAY_PWD = "123456";
	/**
	 * Controllers of the QR screens send builds, in build order; closeQrScreens walks them after
	 * each test.
	 */
	final List<ActivityController<?>> qrScreens = new ArrayList<ActivityController<?>>();

	/**
	 * Runs after each test; pause, stop and destroy follow the activity lifecycle order, which is
	 * why send keeps each controller after calling setup.
	 */
	@After
	public void closeQrScreens() {
		// The QR screen polls on a timer until it is destroyed.
		for (ActivityController<?> c : qrScreens)
			c.pause().stop().destroy();
	}

	@Test
	public void senderPaysALotAndItsQrIsReceivedWithAReply() throws Exception {
		// Balances are in hundredths of a yuan: 10000 is 100.00 yuan.
		Store.Member sender = person("13800000001", "张三", 10000);
		Store.Member receiver = person("13800000002", "李四", 0);
		// Three packets of 2.50 yuan: 3 × 250 = 750 leaves the sender's balance at payment, before
		// any packet is received.
		Activity dist = send(sender, "3", "2.5");
		assertEquals(10000 - 750, sender.balance);
		// No packet is taken yet, so all three remain.
		assertEquals("剩余红包：3个", text(dist, R.id.tvSurplusNum));

		Activity success = scan(receiver, qr(dist));
		assertTrue(success instanceof RedPacketReceiveSuccessActivity_);
		// reply needs a FragmentActivity so top can reach the thanks dialog.
		reply((FragmentActivity) success, "谢谢 老板！");
		List<String> shown = texts(success.getWindow().getDecorView());
		// Passing shown.toString() as the message lists every visible text when the check fails.
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("张三的红包", "2.50元", "恭喜发财")));
	}

	@Test
	public void recordsListWhatWasSentAndReceivedWithDetails() throws Exception {
		Store.Member sender = person("13800000001", "张三", 10000);
		Store.Member receiver = person("13800000002", "李四", 0);
		// One packet received and thanked gives each side exactly one record.
		reply((FragmentActivity) scan(receiver, qr(send(sender, "3", "2.5"))), "谢谢老板");
		// The store maps the member's headAddress key to an image made by ProfileTest.jpeg, so the
		// detail screen has a photo to load.
		receiver.headAddress = "head1";
		backend.store.headImages.put("head1", ProfileTest.jpeg(Uri.fromFile(File.createTempFile("head", ".jpg")), 8, 0x3366cc));

		// The sender's list totals one packet of 2.50 yuan, and its row names the receiver.
		Activity detail = record(sender, R.id.distributedRecord, "共发出1个红包，合计2.50元", "李四 领的红包");
		assertTrue(texts(detail.getWindow().getDecorView()).containsAll(Arrays.asList("李四", "2.50元", "谢谢老板", "恭喜发财")));
		// The receiver's head photo replaces the placeholder once it loads.
		waitUntil(() -> ((ImageView) detail.findViewById(R.id.ivHeadPhoto)).getDrawable().getClass().getSimpleName().equals("PicassoDrawable"));
		// The receiver's list mirrors it, and the opened detail also shows the thanks.
		Activity received = record(receiver, R.id.receivedRecord, "共收到1个红包，合计2.50元", "张三 发的红包");
		assertTrue(texts(received.getWindow().getDecorView()).containsAll(Arrays.asList("张三", "2.50元", "谢谢老板")));
	}

	@Test
	public void stoppingALotReturnsWhatIsLeftAndItsQrIsRefused() throws Exception {
		Store.Member sender = person("13800000001", "张三", 10000);
		Activity dist = send(sender, "3", "2.5");
		// The first packet's code; scanning it takes one packet, and the screen is then refreshed
		// for the next.
		Bitmap first = qr(dist);
		scan(person("13800000002", "李四", 0), first);
		// A code shown after the first was taken, used below once the lot is stopped.
		Bitmap next = nextQr(dist, first);

		// Settings opens from the home only after currentPacket has loaded the sender's lot.
		FragmentActivity settings = (FragmentActivity) open(currentPacket(sender), R.id.redpacketSettings);
		// After one of three is taken: 2 left × 2.50 = 5.00 yuan.
		assertTrue(texts(settings.getWindow().getDecorView()).containsAll(
				Arrays.asList("共3个红包，单个金额2.50元，总金额7.50元", "剩余2个，余额5.00元")));
		stop(settings, R.id.stopDistributing);
		// Stopping returns the 5.00 left, so only the one received packet is spent: 10000 − 250.
		assertEquals(10000 - 250, sender.balance);

		// A code shown before the stop is refused to a new member, and the failure screen shows
		// the stopped image.
		Activity failure = scan(person("13800000003", "王五", 0), next);
		assertFailure(failure, R.drawable.redpacket_bg_stop_center);
	}

	@Test
	public void packetRecordScreenStopsThePacketItIsStartedFor() throws Exception {
		Store.Member sender = person("13800000001", "张三", 10000);
		// Two packets of 1 yuan, so 200 is taken from the balance.
		send(sender, "2", "1");
		Activity home = currentPacket(sender);
		home.findViewById(R.id.redpacketSettings).performClick();
		// The settings button's intent carries the lot as a serialized RedPacketInfo; its id is
		// all the record screen is given.
		RedPacketInfo info = (RedPacketInfo) shadowOf(home).getNextStartedActivity().getSerializableExtra("redpacketInfo");

		Intent intent = new Intent(home, PacketRecordActivity_.class).putExtra("distributeId", info.id);
		// The record screen is built directly from an intent with only distributeId.
		FragmentActivity record = Robolectric.buildActivity(PacketRecordActivity_.class, intent).setup().get();
		assertEquals(View.VISIBLE, record.findViewById(R.id.stopDistributing).getVisibility());
		stop(record, R.id.stopDistributing);
		// Nothing was received, so stopping returns the whole 200.
		assertEquals(10000, sender.balance);
	}

	@Test
	public void withdrawMovesThePacketBalanceIntoTheAccountAndIsListed() throws Exception {
		Store.Member receiver = person("13800000002", "李四", 0);
		// The receiver takes one 2.50-yuan packet; the account balance reaches 250 only through
		// the withdrawal below.
		scan(receiver, qr(send(person("13800000001", "张三", 10000), "3", "2.5")));

		Activity home = redPacketHome(receiver);
		// The packet balance shows as withdrawable before the withdraw screen is opened.
		waitUntil(() -> texts(home.getWindow().getDecorView()).contains("可提现金额：2.50元"));
		FragmentActivity withdraw = (FragmentActivity) open(home, R.id.btWithdraw);
		waitUntil(() -> "2.50 元".equals(text(withdraw, R.id.tvWithdrawAmt)));
		withdraw.findViewById(R.id.btWithdraw).performClick();
		// A second tap before the answer sends no second withdrawal.
		assertFalse(withdraw.findViewById(R.id.btWithdraw).isClickable());
		waitUntil(() -> dialogTexts(withdraw).contains("提现成功！"));
		// 250 hundredths: the whole 2.50 moved into the account.
		assertEquals(250, receiver.balance);

		// tvRight on the withdraw screen opens its withdrawal records.
		Activity records = open(withdraw, R.id.tvRight);
		ListView list = (ListView) records.findViewById(R.id.listView);
		// Waits for more than two rows, then checks the row at position 1 for the amount just
		// withdrawn.
		waitUntil(() -> list.getAdapter().getCount() > 2);
		assertTrue(texts(list.getAdapter().getView(1, null, list)).contains("￥2.50"));
	}

	@Test
	public void aMemberReceivesFromALotOnceAndTheLastPacketEndsIt() throws Exception {
		Store.Member sender = person("13800000001", "张三", 10000);
		Store.Member first = person("13800000002", "李四", 0);
		// Two packets of 1 yuan: the lot is used up after two receipts.
		Activity dist = send(sender, "2", "1");
		Bitmap scanned = qr(dist);
		assertTrue(scan(first, scanned) instanceof RedPacketReceiveSuccessActivity_);
		// A fresh code from the same lot.
		Bitmap last = nextQr(dist, scanned);
		// The same member is refused a second packet, shown by the already-received image.
		assertFailure(scan(first, last), R.drawable.redpacket_bg_received_center);

		// Another member takes the last packet with the same code.
		assertTrue(scan(person("13800000003", "王五", 0), last) instanceof RedPacketReceiveSuccessActivity_);
		// Refreshing makes the QR screen report none left.
		dist.findViewById(R.id.tvRight).performClick();
		waitUntil(() -> "剩余红包：0 个".equals(text(dist, R.id.tvSurplusNum)));
		// Once all are taken, a scan of the lot shows the over-limit image.
		assertFailure(scan(person("13800000004", "赵六", 0), last), R.drawable.redpacket_bg_overlimit_center);
		// Both packets were received, so the full 2 × 100 is spent.
		assertEquals(10000 - 200, sender.balance);
	}

	@Test
	public void aLoneDecimalPointLeavesNextOff() throws Exception {
		// A count with only "." as the amount must leave Next disabled.
		Activity add = open(redPacketHome(person("13800000001", "张三", 10000)), R.id.btDistribut);
		((EditText) add.findViewById(R.id.etNumber)).setText("3");
		((EditText) add.findViewById(R.id.etSingleAmt)).setText(".");
		assertFalse(add.findViewById(R.id.btNext).isEnabled());
	}

	@Test
	public void aWrongPaymentPasswordPaysNothing() throws Exception {
		Store.Member sender = person("13800000001", "张三", 10000);
		// With the wrong password the error dialog appears and the balance is untouched.
		FragmentActivity add = make(redPacketHome(sender), "3", "2.5", "654321");
		waitUntil(() -> dialogTexts(add).contains("支付密码错误"));
		assertEquals(10000, sender.balance);
	}

	/**
	 * Each member from person is name-authenticated, gets the same login and payment passwords,
	 * and starts with the given balance in hundredths of a yuan.
	 */
	Store.Member person(String mobile, String name, long balance) {
		Store.Member m = member(mobile, "pwd12345", PAY_PWD);
		m.nameAuthentication = true;
		m.memberName = name;
		m.balance = balance;
		return m;
	}

	/** Starts the app signed in and opens Life → red packet. */
	Activity redPacketHome(Store.Member m) throws Exception {
		FragmentActivity main = startSignedIn(m);
		main.findViewById(R.id.rbLife).performClick();
		// pass(100) gives the Life tab time to show before the red-packet entry is opened.
		pass(100);
		return open(main, R.id.redPacket);
	}

	/** The red-packet home once it has loaded the member's current packet (refresh). */
	Activity currentPacket(Store.Member m) throws Exception {
		Activity home = redPacketHome(m);
		// Refresh is tapped, then its button is waited on until it is clickable again, taken as
		// the end of the load.
		home.findViewById(R.id.ivRefresh).performClick();
		waitUntil(() -> home.findViewById(R.id.ivRefresh).isClickable());
		return home;
	}

	/** Distribute: count packets of amt yuan with a wish, confirmed with the payment password. */
	FragmentActivity make(Activity home, String count, String amt, String payPwd) throws Exception {
		FragmentActivity add = (FragmentActivity) open(home, R.id.btDistribut);
		((EditText) add.findViewById(R.id.etNumber)).setText(count);
		((EditText) add.findViewById(R.id.etSingleAmt)).setText(amt);
		((EditText) add.findViewById(R.id.etMessage)).setText("恭喜发财");
		add.findViewById(R.id.btNext).performClick();
		// Next leads to the payment-password dialog; top returns it once it is shown, and its own
		// field and Next then pay.
		waitUntil(() -> top(add) instanceof PayConfirmFragment);
		((EditText) top(add).getDialog().findViewById(R.id.editText)).setText(payPwd);
		// The outcome is left to the caller: send waits for success, the wrong-password test for
		// the error.
		top(add).getDialog().findViewById(R.id.btNext).performClick();
		return add;
	}

	/** A paid lot: the QR screen the payment leads to, once it shows the first packet's code. */
	Activity send(Store.Member sender, String count, String amt) throws Exception {
		FragmentActivity add = make(redPacketHome(sender), count, amt, PAY_PWD);
		// Payment succeeded; confirming the dialog starts the QR screen.
		waitUntil(() -> dialogTexts(add).contains("支付成功！"));
		top(add).getDialog().findViewById(R.id.tvConfirm).performClick();
		// The started intent is rebuilt through a controller so the screen can be destroyed after
		// the test.
		ActivityController<?> c = Robolectric.buildActivity(RedPacketDistributionActivity_.class,
				shadowOf(add).getNextStartedActivity()).setup();
		qrScreens.add(c);
		Activity dist = c.get();
		// Waits until the first code is drawn, so qr can read it.
		waitUntil(() -> ((ImageView) dist.findViewById(R.id.ivQRCode)).getDrawable() != null);
		return dist;
	}

	static Bitmap qr(Activity dist) {
		// Call only once a code is shown, since getDrawable returns null before then.
		return ((BitmapDrawable) ((ImageView) dist.findViewById(R.id.ivQRCode)).getDrawable()).getBitmap();
	}

	/** Taps refresh on the QR screen until it shows another code than the one scanned. */
	static Bitmap nextQr(Activity dist, Bitmap scanned) throws Exception {
		dist.findViewById(R.id.tvRight).performClick();
		// Compares Bitmap objects by identity, so any newly set bitmap counts as the next code.
		waitUntil(() -> qr(dist) != scanned);
		return qr(dist);
	}

	/**
	 * The member taps receive on the red-packet home and the scan screen's camera sees the code;
	 * returns the screen receiving leads to.
	 */
	Activity scan(Store.Member m, Bitmap code) throws Exception {
		Activity home = redPacketHome(m);
		home.findViewById(R.id.btReceive).performClick();
		// The receive tap asks for the capture screen; that request is built into a real activity.
		Intent asked = shadowOf(home).getNextStartedActivity();
		MipcaActivityCapture capture = Robolectric.buildActivity(MipcaActivityCapture.class, asked).setup().get();
		// show hands the bitmap to the capture screen as what its camera sees.
		show(capture, code);
		// The capture screen's result is delivered back to the home as if it had finished, which
		// starts the receiving screen.
		shadowOf(home).receiveResult(asked, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
		Activity receiving = follow(home);
		// The receiving screen starts the success or failure screen only later, hence the wait
		// before following it.
		waitUntil(() -> shadowOf(receiving).peekNextStartedActivity() != null);
		return follow(receiving);
	}


	/** Opens the reply and sends the thanks. */
	static void reply(FragmentActivity success, String thanks) throws Exception {
		success.findViewById(R.id.btOpen).performClick();
		success.findViewById(R.id.btReply).performClick();
		// pass(10) lets the thanks dialog show before it is filled in.
		pass(10);
		((EditText) top(success).getDialog().findViewById(R.id.editText)).setText(thanks);
		top(success).getDialog().findViewById(R.id.tvConfirm).performClick();
		waitUntil(() -> dialogTexts(success).contains("答谢成功！"));
	}

	/** Opens a record list from the red-packet home, checks its total and first row, and opens that row. */
	Activity record(Store.Member m, int button, String total, String row) throws Exception {
		Activity records = open(redPacketHome(m), button);
		waitUntil(() -> total.equals(text(records, R.id.tvTotal)));
		ListView list = (ListView) records.findViewById(R.id.listView);
		// Row position 1 is both checked and then clicked, with position and id both 1.
		assertTrue(texts(list.getAdapter().getView(1, null, list)).contains(row));
		list.performItemClick(null, 1, 1);
		return follow(records);
	}

	/** Confirms stopping the packet and checks the success dialog. */
	static void stop(FragmentActivity screen, int button) throws Exception {
		screen.findViewById(button).performClick();
		// pass(10) gives the confirm dialog time to appear before its confirm button is pressed.
		pass(10);
		top(screen).getDialog().findViewById(R.id.tvConfirm).performClick();
		waitUntil(() -> dialogTexts(screen).contains("终止成功"));
	}

	static void assertFailure(Activity failure, int image) {
		assertTrue(failure instanceof RedPacketReceiveFailureActivity_);
		ImageView shown = (ImageView) failure.findViewById(R.id.redpacketImg);
		// Failure kinds share one screen and differ only by image, told apart by the drawable's
		// resource id.
		assertEquals(image, shadowOf(shown.getDrawable()).getCreatedFromResId());
	}
}
