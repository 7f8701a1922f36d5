/*
 * Drives the app's money flows end to end under Robolectric against the backend kept in
 * AppHarness. Each test signs a payer in, walks the screens by clicking views and following the
 * activities they start, then checks what the screens show and the balances, trades and messages
 * in backend.store. The store keeps amounts in cents, so a balance of 10000 shows as "100.00元".
 * The confirm dialog and the result dialog are both found under the fragment tag "". So each pay
 * must be followed by tapResult before the next pay, or pay would take the open result dialog for
 * the confirm dialog. A local ContentProvider serves one picked contact to the two contact-picking
 * flows.
 */
package com.elmera.payment.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.barcode.encode.EncodingHandler;
import com.elmera.payment.android.activity.AccountWithdrawActivity_;
import com.elmera.payment.android.activity.MipcaActivityCapture;
import com.elmera.payment.android.activity.MobileRechargeActivity_;
import com.elmera.payment.android.activity.Transfer2HimActivity_;
import com.elmera.payment.android.activity.TransferActivity_;
import com.elmera.payment.android.common.db.DBProvider;
import com.elmera.payment.android.common.util.AESEncryptor;
import com.elmera.payment.android.entity.CurrentPayReceiverInfo;
import com.elmera.payment.android.widget.ResultDialogFragment;
import com.elmera.payment.backend.MockBackend;
import com.elmera.payment.backend.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Withdraw, transfer with recent receivers, scan and pay, phone top-up. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest extends AppHarness {

	/**
	 * Pays 12.5 to a receiver found by mobile: 1250 cents move, leaving 10000 - 1250 = 8750 for
	 * the payer. The second recorded trade is the receiver's incoming one and carries the typed
	 * message. Reopening the transfer hub then lists that receiver among the recent ones.
	 */
	@Test
	public void transferByMobileMovesTheMoneyAndKeepsTheReceiverInTheHub() throws Exception {
		Store.Member me = payer(10000), bob = receiver("13900000002", "李四");
		FragmentActivity main = startSignedIn(me);
		TransferActivity_ hub = open(main, R.id.relTransfer);
		FragmentActivity to = open(hub, R.id.bt2Account);
		// The balance text confirms the screen's first load is done before any field is typed.
		waitUntil(() -> text(to, R.id.txAvailableAmt).equals("100.00元"));
		((EditText) to.findViewById(R.id.etReceiverMobile)).setText(bob.mobile);
		// Typing the mobile starts a lookup, and the wait holds until the receiver's name is
		// displayed.
		waitUntil(() -> text(to, R.id.txReceiverName).equals("李四"));
		((EditText) to.findViewById(R.id.etPayAmount)).setText("12.5");
		((EditText) to.findViewById(R.id.etLeaveMsg)).setText("午饭");
		assertEquals("转账成功！", pay(to, "123456"));
		assertEquals(8750, me.balance);
		assertEquals(1250, bob.balance);
		// Index 1 is the receiver's side of the transfer, with inFlag marking money coming in.
		Store.Trade in = backend.store.trades.get(1);
		assertTrue(in.memberNo.equals(bob.memberNo) && in.inFlag && in.amt == 1250 && in.tradeInfo.equals("午饭"));
		// The notice gives the amount with two decimals, so 1250 cents read as 12.50.
		assertEquals("张三向您转账12.50元", backend.store.messages.get(0).content);
		tapResult(to);
		// Dismissing the result closes both the transfer screen and the hub under it.
		waitUntil(() -> hub.isFinishing() && to.isFinishing());
		TransferActivity_ again = open(main, R.id.relTransfer);
		// A freshly opened hub loads its recent list on its own, so the test waits for exactly one
		// entry.
		waitUntil(() -> ((ListView) again.findViewById(R.id.listView)).getCount() == 1);
		List<String> shown = texts(again.findViewById(R.id.listView));
		assertTrue(shown.toString(), shown.contains("李四") && shown.contains(bob.mobile));
	}

	/**
	 * Contact 7's number resolves to the member registered as 18912345678. Once the amount is
	 * valid, the mobile is replaced. Next stays disabled until the new lookup finishes, so the
	 * payment reaches the edited receiver, and the recent list stores that receiver's number.
	 */
	@Test
	public void anEditedReceiverIsLookedUpBeforeNextPaysThem() throws Exception {
		Store.Member me = payer(10000), wang = receiver("13900000003", "王五");
		receiver("18912345678", "李四");
		// The receiver comes from a contact picked in the hub, then the user edits the number.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		TransferActivity_ hub = open(startSignedIn(me), R.id.relTransfer);
		hub.findViewById(R.id.relContacts).performClick();
		// Answers the hub's pick request as if contact 7 had been chosen.
		shadowOf(hub).receiveResult(shadowOf(hub).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
		FragmentActivity to = follow(hub);
		View next = to.findViewById(R.id.btNext);
		waitUntil(() -> text(to, R.id.txReceiverName).equals("李四"));
		// A lone "." is not an amount, so Next stays disabled.
		type(to, R.id.etPayAmount, ".");
		assertFalse(next.isEnabled());
		type(to, R.id.etPayAmount, "10");
		assertTrue(next.isEnabled());
		// Changing the mobile disables Next at once, before the new name arrives.
		type(to, R.id.etReceiverMobile, wang.mobile);
		assertFalse(next.isEnabled());
		waitUntil(() -> text(to, R.id.txReceiverName).equals("王五") && next.isEnabled());
		assertEquals("转账成功！", pay(to, "123456"));
		// The 10 typed is 1000 cents.
		assertEquals(1000, wang.balance);
		// The hub keeps the receiver paid, not the contact's number.
		tapResult(to);
		// The recent receiver may be written after the result is dismissed, hence the wait.
		waitUntil(() -> DBProvider.getInstance().getCurrentPayReceivers(me.memberNo).stream().anyMatch(c -> c.mobile.equals(wang.mobile)));
	}

	/**
	 * Opening the hub starts at least one thread named with the "pool-" prefix, which is the
	 * naming of the default thread factory in Executors. After the hub is paused, stopped and
	 * destroyed, every such thread must end.
	 */
	@Test
	public void aClosedTransferHubLeavesNoWorkerThread() throws Exception {
		FragmentActivity main = startSignedIn(payer(0));
		// The snapshot keeps threads that existed before the hub out of the check.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		main.findViewById(R.id.relTransfer).performClick();
		// Built through a controller so the test can drive the hub's lifecycle down to destroy.
		ActivityController<TransferActivity_> hub = Robolectric.buildActivity(TransferActivity_.class, shadowOf(main).getNextStartedActivity()).setup();
		List<Thread> workers = new ArrayList<Thread>();
		// Collection goes on across polls because worker threads may start some time after setup.
		waitUntil(() -> {
			for (Thread t : Thread.getAllStackTraces().keySet())
				if (!before.contains(t) && t.getName().startsWith("pool-") && !workers.contains(t))
					workers.add(t);
			return !workers.isEmpty();
		});
		hub.pause().stop().destroy();
		waitUntil(() -> workers.stream().noneMatch(Thread::isAlive));
	}

	/**
	 * Receiver 0 is inserted twice and receivers 1 to 30 once each. That makes 32 inserts of 31
	 * distinct mobiles against a cap of 30. The twice-used receiver comes back first. Among the
	 * once-used ones, receiver 1, the earliest, is dropped, while receiver 30 stays.
	 */
	@Test
	public void recentReceiversAreKeptToTheirCapDroppingTheLeastFrequent() {
		DBProvider db = DBProvider.getInstance();
		// The database outlives one test in the sandbox: a member of its own.
		String me = "cap" + System.nanoTime();
		db.insertCurrentPayReceiver(me, receiverInfo(0));
		for (int i = 0; i <= 30; i++)
			db.insertCurrentPayReceiver(me, receiverInfo(i));
		List<String> mobiles = new ArrayList<String>();
		for (CurrentPayReceiverInfo c : db.getCurrentPayReceivers(me))
			mobiles.add(c.mobile);
		assertEquals(30, mobiles.size());
		assertEquals(receiverInfo(0).mobile, mobiles.get(0));
		assertFalse(mobiles.contains(receiverInfo(1).mobile));
		assertTrue(mobiles.contains(receiverInfo(30).mobile));
	}

	/**
	 * Four refusals in a row, each dismissed before the next attempt. The last checks show that
	 * none of them moved money.
	 */
	@Test
	public void paymentsAreRefusedForAWrongPasswordAShortBalanceAndTheLimits() throws Exception {
		Store.Member me = payer(10000), bob = receiver("13900000002", "李四");
		FragmentActivity main = startSignedIn(me);
		FragmentActivity to = open(open(main, R.id.relTransfer), R.id.bt2Account);
		((EditText) to.findViewById(R.id.etReceiverMobile)).setText(bob.mobile);
		waitUntil(() -> text(to, R.id.txReceiverName).equals("李四"));
		((EditText) to.findViewById(R.id.etPayAmount)).setText("50");
		// 654321 is the receiver's payment password, not the payer's.
		assertEquals("支付密码错误", pay(to, "654321"));
		tapResult(to);
		// 4999 cents cannot cover the 5000 being paid.
		me.balance = 4999;
		assertEquals("账户余额不足", pay(to, "123456"));
		tapResult(to);
		me.balance = 10000;
		// A single-payment limit of 4000 cents, shown as 40.00, is below the 5000 asked.
		backend.store.params.put("realNamePayMaxAmount", 4000L);
		assertEquals("超过单笔支付限额40.00元", pay(to, "123456"));
		tapResult(to);
		// The limit is raised again so that only the daily total can refuse the payment.
		backend.store.params.put("realNamePayMaxAmount", 500000L);
		// An earlier outgoing 1996000 plus this 5000 gives 2001000 cents, above the daily total
		// shown as 20000.00.
		backend.store.addTrade(me, "转账", "王五", 1996000, false, "");
		assertEquals("超过每日累计支付限额20000.00元", pay(to, "123456"));
		assertEquals(10000, me.balance);
		assertEquals(0, bob.balance);
	}

	/**
	 * No-password payments are switched on, yet a withdrawal of 50 still shows the password field.
	 * The fee of 2.00 comes on top: 10000 - 5000 - 200 = 4800. The trade records amount and fee
	 * separately and names the card's bank.
	 */
	@Test
	public void withdrawToABankCardAsksThePasswordEvenForSmallSumsAndChargesTheFee() throws Exception {
		Store.Member me = payer(10000);
		me.noPswLimitOn = true;
		backend.store.addBankCard(me, "工商银行", "6222020200001234");
		FragmentActivity main = startSignedIn(me);
		FragmentActivity cards = open(open(main, R.id.relTransfer), R.id.btWithdraw);
		ListView list = (ListView) cards.findViewById(R.id.listView);
		waitUntil(() -> list.getCount() == 1);
		// Choosing the only card opens the withdraw screen.
		list.performItemClick(list.getChildAt(0), 0, 0);
		AccountWithdrawActivity_ w = follow(cards);
		waitUntil(() -> text(w, R.id.txAvailableAmt).contains("100.00"));
		((TextView) w.findViewById(R.id.etWithdrawAmount)).setText("50");
		assertEquals("2.00元", text(w, R.id.tvWithdrawFee));
		w.findViewById(R.id.btNext).performClick();
		// The pass lets the confirm dialog appear before its password field is inspected.
		pass(10);
		assertEquals(View.VISIBLE, confirmDialog(w).findViewById(R.id.etPayPwd).getVisibility());
		assertEquals("提现成功！", pay(w, "123456"));
		assertEquals(10000 - 5000 - 200, me.balance);
		Store.Trade t = backend.store.trades.get(0);
		assertTrue(t.amt == 5000 && t.fee == 200 && !t.inFlag && t.businessName.equals("工商银行"));
	}

	/**
	 * Fee mode "1" charges a rate: 200 × 0.005 gives a fee of 1.00. An amount of just "." keeps
	 * Next disabled, with no fee worked out from it.
	 */
	@Test
	public void aWithdrawalAtARateWaitsForADigitAfterALeadingPoint() throws Exception {
		Store.Member me = payer(10000);
		backend.store.params.put("withdrawFeeMode", "1");
		backend.store.params.put("withdrawFee", 0.005f);
		backend.store.addBankCard(me, "工商银行", "6222020200001234");
		FragmentActivity cards = open(open(startSignedIn(me), R.id.relTransfer), R.id.btWithdraw);
		ListView list = (ListView) cards.findViewById(R.id.listView);
		waitUntil(() -> list.getCount() == 1);
		list.performItemClick(list.getChildAt(0), 0, 0);
		AccountWithdrawActivity_ w = follow(cards);
		((TextView) w.findViewById(R.id.etWithdrawAmount)).setText(".");
		assertFalse(w.findViewById(R.id.btNext).isEnabled());
		((TextView) w.findViewById(R.id.etWithdrawAmount)).setText("200");
		assertTrue(w.findViewById(R.id.btNext).isEnabled());
		assertEquals("1.00元", text(w, R.id.tvWithdrawFee));
	}

	/**
	 * The scanned text is "[fzf]" followed by the AES-encrypted "mobile|name". The payment screen
	 * masks every character of the name but the last, shows the payer's balance, and pays 20 as
	 * 2000 cents.
	 */
	@Test
	public void scanningAMembersCodeOpensPaymentToThem() throws Exception {
		Store.Member me = payer(10000), bob = receiver("13900000002", "李四");
		FragmentActivity main = startSignedIn(me);
		Transfer2HimActivity_ him = scan(main, "[fzf]" + AESEncryptor.encryptString(bob.mobile + "|" + bob.memberName));
		waitUntil(() -> text(him, R.id.tvReceiverName).equals("*四") && text(him, R.id.txAvailableAmt).equals("100.00元"));
		((EditText) him.findViewById(R.id.etPayAmt)).setText(".");
		assertFalse(him.findViewById(R.id.btNext).isEnabled());
		((EditText) him.findViewById(R.id.etPayAmt)).setText("20");
		assertTrue(him.findViewById(R.id.btNext).isEnabled());
		assertEquals("转账成功！", pay(him, "123456"));
		assertEquals(8000, me.balance);
		assertEquals(2000, bob.balance);
	}

	/**
	 * The screen is started with extras naming a mobile no member has. It shows that the number is
	 * unregistered, and Next stays disabled because no receiver was found.
	 */
	@Test
	public void aPaymentToACodeWaitsForItsReceiverToBeFound() throws Exception {
		FragmentActivity main = startSignedIn(payer(10000));
		main.startActivity(new Intent(main, Transfer2HimActivity_.class).putExtra("comeFrom", "internaltransfer2")
				.putExtra("receiverMobile", "13900000009").putExtra("receiverAmount", "20"));
		Transfer2HimActivity_ him = follow(main);
		waitUntil(() -> dialogTexts(him).contains("该手机号尚未注册"));
		assertFalse(him.findViewById(R.id.btNext).isEnabled());
	}

	/**
	 * A merchant code carries member number, shop name and amount, separated by "|". With
	 * no-password payments on, 200.00 is paid with the password field hidden, while 200.01 asks
	 * for it. Together they take 20000 + 20001 cents, leaving 9999 of 50000.
	 */
	@Test
	public void aMerchantsCodeIsPaidWithoutPasswordUpToTheLimitAndWithItAbove() throws Exception {
		Store.Member me = payer(50000), shop = receiver("13700000003", "便利店");
		me.noPswLimitOn = true;
		FragmentActivity main = startSignedIn(me);
		for (String amount : new String[] { "200.00", "200.01" }) {
			Transfer2HimActivity_ him = scan(main, "[business]" + shop.memberNo + "|便利店|" + amount);
			waitUntil(() -> text(him, R.id.txAvailableAmt).length() > 0);
			// The code fixes the amount, so Next is enabled without anything typed.
			assertTrue(him.findViewById(R.id.btNext).isEnabled());
			him.findViewById(R.id.btNext).performClick();
			pass(10);
			// A password field that is GONE means the dialog asks for no password.
			boolean free = confirmDialog(him).findViewById(R.id.etPayPwd).getVisibility() == View.GONE;
			assertEquals(amount.equals("200.00"), free);
			// A null password makes pay skip typing one.
			assertEquals("支付成功！", pay(him, free ? null : "123456"));
			tapResult(him);
			assertTrue(him.isFinishing());
		}
		assertEquals(50000 - 20000 - 20001, me.balance);
		assertEquals(40001, shop.balance);
		assertEquals("扫码支付", backend.store.trades.get(0).businessTypeName);
	}

	/**
	 * The payer's own number shows its operator first. The picked contact's "+86 189-1234-5678" is
	 * shown as "189 1234 5678", and Next stays disabled until that number's operator and options
	 * load. Option index 2 costs 29.55 for 30.00 of credit, so 2955 cents are charged. The trade
	 * names the number without spaces.
	 */
	@Test
	public void phoneTopUpForAPickedContactPaysTheOperatorsPrice() throws Exception {
		Store.Member me = payer(10000);
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		FragmentActivity main = startSignedIn(me);
		// The Life tab must show before its top-up entry can be clicked, hence the pass after
		// switching.
		main.findViewById(R.id.rbLife).performClick();
		pass(100);
		MobileRechargeActivity_ top = open(main, R.id.telephoneRecharge);
		waitUntil(() -> text(top, R.id.tvMobileOperators).equals("中国移动"));
		top.findViewById(R.id.chooseContacts).performClick();
		Intent pick = shadowOf(top).getNextStartedActivityForResult().intent;
		// The contact pick goes out as ACTION_PICK, answered below with contact 7.
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(top).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
		assertEquals("189 1234 5678", text(top, R.id.etMobileNo));
		// Next waits for the new number's options.
		assertFalse(top.findViewById(R.id.btNext).isEnabled());
		waitUntil(() -> text(top, R.id.tvMobileOperators).equals("中国电信"));
		assertTrue(top.findViewById(R.id.btNext).isEnabled());
		android.widget.GridView grid = (android.widget.GridView) top.findViewById(R.id.gridView);
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		assertEquals("29.55", text(top, R.id.tvDiscountPrice));
		assertEquals("充值成功！", pay(top, "123456"));
		assertEquals(10000 - 2955, me.balance);
		Store.Trade t = backend.store.trades.get(0);
		assertTrue(t.businessName.equals("18912345678") && t.amt == 2955 && t.tradeInfo.equals("充值面额30.00元"));
		// The next top-up starts from the number last topped up.
		assertEquals("189 1234 5678", text(open(main, R.id.telephoneRecharge), R.id.etMobileNo));
	}

	/**
	 * Option index 2 of the old number is chosen, a new number is typed, and index 4 of the old
	 * grid is tapped before the new options arrive. Once the new operator has loaded and Next is
	 * enabled, the price shown is 9.85, not that of the tapped option, and 985 cents are charged.
	 */
	@Test
	public void anotherNumbersOptionsStartFromTheFirstAgain() throws Exception {
		Store.Member me = payer(10000);
		FragmentActivity main = startSignedIn(me);
		main.findViewById(R.id.rbLife).performClick();
		pass(100);
		MobileRechargeActivity_ top = open(main, R.id.telephoneRecharge);
		android.widget.GridView grid = (android.widget.GridView) top.findViewById(R.id.gridView);
		// Six options must be on screen before one of them is picked.
		waitUntil(() -> text(top, R.id.tvMobileOperators).equals("中国移动") && grid.getChildCount() == 6);
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		type(top, R.id.etMobileNo, "18912345678");
		// A tap on the old number's options before the new ones arrive.
		grid.performItemClick(grid.getChildAt(4), 4, 4);
		waitUntil(() -> text(top, R.id.tvMobileOperators).equals("中国电信") && top.findViewById(R.id.btNext).isEnabled());
		assertEquals("9.85", text(top, R.id.tvDiscountPrice));
		assertEquals("充值成功！", pay(top, "123456"));
		assertEquals(10000 - 985, me.balance);
	}

	/**
	 * Every call to the balance service is refused with an error message. The error dialog shows
	 * while the operator still loads. After it is dismissed, the top-up still goes through with
	 * the option selected without a tap, charging 995 cents.
	 */
	@Test
	public void aTopUpGoesOnWhileTheBalanceIsUnknown() throws Exception {
		Store.Member me = payer(10000);
		FragmentActivity main = startSignedIn(me);
		backend.on("personalAccountService", call -> {
			throw new MockBackend.Refused("系统繁忙");
		});
		main.findViewById(R.id.rbLife).performClick();
		pass(100);
		MobileRechargeActivity_ top = open(main, R.id.telephoneRecharge);
		waitUntil(() -> text(top, R.id.tvMobileOperators).equals("中国移动") && dialogTexts(top).contains("系统繁忙"));
		tapResult(top);
		assertEquals("充值成功！", pay(top, "123456"));
		assertEquals(10000 - 995, me.balance);
	}

	/** Stand-in for the phone's contacts: contact 7 with one number. */
	public static class Contacts extends ContentProvider {
		/**
		 * Answers two queries. The contact URI for id 7 gives one row saying the contact has a
		 * phone number. The phone table, under a selection ending in "= 7", gives that number. Any
		 * other query gets an empty cursor with only the number column, so unknown contacts have
		 * no numbers.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			if (uri.equals(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7"))) {
				MatrixCursor c = new MatrixCursor(new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.HAS_PHONE_NUMBER });
				c.addRow(new Object[] { "7", "1" });
				return c;
			}
			MatrixCursor c = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER });
			if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI) && selection.endsWith("= 7"))
				c.addRow(new Object[] { "+86 189-1234-5678" });
			return c;
		}

		/**
		 * Returning true reports the provider as loaded.
		 */
		@Override
		public boolean onCreate() {
			return true;
		}

		/**
		 * The remaining operations do nothing: getType and insert return null, and delete and
		 * update report zero rows.
		 */
		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Home → fast pay → scan; the camera shows the QR code of text. */
	Transfer2HimActivity_ scan(FragmentActivity main, String text) throws Exception {
		// The QR code is drawn at 350 pixels and shown to the capture screen as if the camera saw
		// it.
		main.findViewById(R.id.ivFastPay).performClick();
		MipcaActivityCapture capture = open(main, R.id.btRichScan);
		show(capture, EncodingHandler.createQRCode(text, 350));
		// The capture screen must hand back exactly the encoded text before the screen it leads to
		// is followed.
		assertEquals(text, shadowOf(capture).getResultIntent().getStringExtra("result"));
		return follow(capture);
	}

	/**
	 * Payment password 123456 is what pay types for a successful payment. The name set here is the
	 * one the receiver's notice quotes.
	 */
	Store.Member payer(long balance) {
		Store.Member m = member("13800000001", "a12345", "123456");
		m.memberName = "张三";
		m.nameAuthentication = true;
		m.balance = balance;
		return m;
	}

	/**
	 * The receiver's payment password differs from the payer's, so it serves as a wrong password.
	 * The balance is left as member sets it.
	 */
	Store.Member receiver(String mobile, String name) {
		Store.Member m = member(mobile, "b12345", "654321");
		m.memberName = name;
		m.nameAuthentication = true;
		return m;
	}

	/**
	 * The mobile is 1390000 plus a four-digit, zero-padded index, so i = 7 gives 13900000007, 11
	 * digits. Indexes 0 to 9999 give distinct numbers.
	 */
	static CurrentPayReceiverInfo receiverInfo(int i) {
		CurrentPayReceiverInfo c = new CurrentPayReceiverInfo();
		c.imgPath = "";
		c.name = "收款人" + i;
		c.mobile = String.format("1390000%04d", i);
		return c;
	}

	/**
	 * Both the confirm dialog and the result dialog are added under the tag "", so this returns
	 * whichever is showing.
	 */
	static Dialog confirmDialog(FragmentActivity a) {
		return ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("")).getDialog();
	}

	/** Next on the screen (unless the confirm dialog is up), the payment password typed, and the message of the result. */
	static String pay(FragmentActivity a, String payPwd) throws Exception {
		// If no tagged dialog is up yet, Next opens the confirm dialog. Otherwise the one showing
		// is used as is.
		pass(10);
		if (a.getSupportFragmentManager().findFragmentByTag("") == null) {
			a.findViewById(R.id.btNext).performClick();
			pass(10);
		}
		Dialog confirm = confirmDialog(a);
		if (payPwd != null)
			((EditText) confirm.findViewById(R.id.editText)).setText(payPwd);
		confirm.findViewById(R.id.btNext).performClick();
		// The result dialog takes over the "" tag, so its class tells that the payment answer has
		// arrived.
		waitUntil(() -> a.getSupportFragmentManager().findFragmentByTag("") instanceof ResultDialogFragment);
		return ((TextView) confirmDialog(a).findViewById(R.id.tvMessage)).getText().toString();
	}

	/**
	 * Confirms the result dialog and lets its closing settle, so the next pay finds no tagged
	 * dialog.
	 */
	static void tapResult(FragmentActivity a) {
		confirmDialog(a).findViewById(R.id.tvConfirm).performClick();
		pass(10);
	}
}
