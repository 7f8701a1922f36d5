/*
 * Robolectric tests that drive the bank-card and recharge screens against the harness's mock
 * backend. They check both what the screens show and what the backend's store holds afterwards.
 * Each test signs a member in, walks the screens with follow, and waits with waitUntil for replies
 * that arrive on network threads. cardList reaches the card list from the Account tab, and addCard
 * completes one card addition up to its success dialog. back resumes a covered screen, and post
 * plays the payment gateway's page by sending the screen's form itself.
 */
package com.elmera.payment.android;

import android.app.Activity;
import android.app.Instrumentation;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.elmera.payment.android.activity.UserAssetActivity_;
import com.elmera.payment.backend.MockBackend;
import com.elmera.payment.backend.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Assets, bank cards, recharge from a bank card through the gateway's page. */
@RunWith(RobolectricTestRunner.class)
public class BankCardTest extends AppHarness {

	@Test
	public void addingACardUpToTheBindLimitThenDeletingIt() throws Exception {
		Activity list = cardList();
		ListView rows = list.findViewById(R.id.listView);
		TextView add = list.findViewById(R.id.btAddition);
		add.performClick();
		Activity addition = follow(list);
		FragmentActivity detail = addCard(addition);
		// Cancel on the newest dialog is tapped first, then confirm on whatever dialog is newest
		// once the clock moves on. The assertion after confirm needs both the detail and addition
		// screens finishing.
		top(detail).getDialog().findViewById(R.id.tvCancel).performClick();
		pass(10);
		top(detail).getDialog().findViewById(R.id.tvConfirm).performClick();
		assertTrue(detail.isFinishing() && addition.isFinishing());

		// An account without real-name authentication binds one card: the list now offers no more.
		back(list);
		waitUntil(() -> rows.getAdapter().getCount() == 1);
		assertFalse(add.isEnabled());
		Store.BankCard card = backend.store.bankCards.get(0);
		// Spinner position 1, chosen in addCard, is the bank stored here.
		assertEquals("农业银行 6228480012345678", card.bankName + " " + card.bankcardNo);

		rows.performItemClick(null, 0, 0);
		Activity shown = follow(list);
		// The detail shows only the last four digits, and the expected text includes its trailing
		// space.
		assertTrue(texts(shown.getWindow().getDecorView()).contains("尾号 5678 "));
		shown.findViewById(R.id.btNext).performClick();
		waitUntil(shown::isFinishing);
		back(list);
		waitUntil(() -> rows.getAdapter().getCount() == 0);
		assertTrue(add.isEnabled() && backend.store.bankCards.isEmpty());
	}

	@Test
	public void aCardAddedWithANullReplyIsReportedAdded() throws Exception {
		// The server adds the card and answers success with a JSON null returnObj.
		MockBackend.Handler add = backend.handler("bankCardMgrService/addBankCard");
		// Wraps the stock handler, so the card is still stored but the reply body is null; addCard
		// still expects the success dialog.
		backend.on("bankCardMgrService/addBankCard", call -> {
			add.handle(call);
			return null;
		});
		Activity list = cardList();
		list.findViewById(R.id.btAddition).performClick();
		addCard(follow(list));
	}

	@Test
	public void aCardNumberWaitsForTheListOfBanks() throws Exception {
		// Every bank-list request is refused. The spinner never gets banks, and a valid card
		// number alone must not enable Next.
		backend.on("bankCardMgrService/findSupportBank", call -> {
			throw new MockBackend.Refused("系统繁忙");
		});
		Activity list = cardList();
		list.findViewById(R.id.btAddition).performClick();
		FragmentActivity addition = follow(list);
		waitUntil(() -> dialogTexts(addition).contains("系统繁忙"));
		((EditText) addition.findViewById(R.id.etCardNo)).setText("6228480012345678");
		assertFalse(addition.findViewById(R.id.btNext).isEnabled());
	}

	@Test
	public void rechargeThroughTheGatewayRaisesTheBalanceShownInAssets() throws Exception {
		Store.Member m = member("13800000002", "abc123", "135790");
		m.nameAuthentication = true;
		m.memberName = "张三";
		// Amounts are in fen: 1000 shows as 10.00 yuan, the 50 recharge is stored as amt 5000, and
		// the balance ends at 6000.
		m.balance = 1000;
		backend.store.addBankCard(m, "工商银行", "6222020012345678");
		FragmentActivity main = startSignedIn(m);
		main.findViewById(R.id.rbAccount).performClick();
		pass(100);
		TextView balance = main.findViewById(R.id.tvAccountAmount);
		waitUntil(() -> balance.getText().toString().equals("余额10.00元"));
		assertEquals("已关联1张银行卡", ((TextView) main.findViewById(R.id.tvBankCardNum)).getText().toString());
		main.findViewById(R.id.relUserAsset).performClick();
		Activity assets = follow(main);
		assets.findViewById(R.id.relRecharge).performClick();
		Activity list = follow(assets);
		ListView rows = list.findViewById(R.id.listView);
		waitUntil(() -> rows.getAdapter().getCount() == 1);
		rows.performItemClick(null, 0, 0);
		Activity recharge = follow(list);
		((EditText) recharge.findViewById(R.id.etRechargeAmt)).setText(".");
		assertFalse(recharge.findViewById(R.id.btNext).isEnabled());
		((EditText) recharge.findViewById(R.id.etRechargeAmt)).setText("50");
		recharge.findViewById(R.id.btNext).performClick();
		waitUntil(() -> shadowOf(recharge).peekNextStartedActivity() != null);
		Activity pay = follow(recharge);

		// What the gateway's page does with the form the screen posts: it pays and sends the
		// browser back to the return address.
		String page = post(pay.getIntent().getStringExtra("url"), pay.getIntent().getStringExtra("data"));
		Matcher back = Pattern.compile("href=\"([^\"]+)\"").matcher(page);
		assertTrue(page, back.find());
		WebView web = pay.findViewById(R.id.webView);
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, back.group(1)));
		Activity after = follow(pay);
		assertTrue(after instanceof UserAssetActivity_ && pay.isFinishing());
		TextView amount = after.findViewById(R.id.tvAmount);
		waitUntil(() -> amount.getText().toString().equals("60.00元"));
		Store.Trade t = backend.store.trades.get(0);
		assertEquals("充值 5000 true 工商银行(5678)", t.businessTypeName + " " + t.amt + " " + t.inFlag + " " + t.memberCardName);

		// The same form posted again pays nothing.
		assertTrue(post(pay.getIntent().getStringExtra("url"), pay.getIntent().getStringExtra("data")).contains("支付失败"));
		assertEquals(6000, m.balance);
	}

	/** The bank card list, from the Account tab of a member signed in. */
	Activity cardList() throws Exception {
		// The card-list tests use a member with no real-name authentication, which is why the list
		// allows a single card.
		FragmentActivity main = startSignedIn(member("13800000001", "abc123", "135790"));
		main.findViewById(R.id.rbAccount).performClick();
		pass(100);
		main.findViewById(R.id.relBankCard).performClick();
		return follow(main);
	}

	/** Adds the agricultural bank's card 6228480012345678 from the addition screen; its detail screen says so. */
	static FragmentActivity addCard(Activity addition) throws Exception {
		Spinner banks = addition.findViewById(R.id.spBankType);
		// The spinner has no adapter until the bank list arrives.
		waitUntil(() -> banks.getAdapter() != null);
		banks.setSelection(1);
		((EditText) addition.findViewById(R.id.etCardNo)).setText("6228480012345678");
		assertTrue(addition.findViewById(R.id.btNext).isEnabled());
		addition.findViewById(R.id.btNext).performClick();
		FragmentActivity detail = follow(addition);
		detail.findViewById(R.id.btNext).performClick();
		// The add request is asynchronous; the dialog appearing marks its reply.
		waitUntil(() -> top(detail) != null);
		assertTrue(dialogTexts(detail).contains("添加成功！"));
		return detail;
	}

	/** Brings back a screen another one covered, as the system does when that one closes. */
	static void back(Activity a) {
		// Only onResume is invoked; no other lifecycle step of either screen is run.
		new Instrumentation().callActivityOnResume(a);
	}

	/**
	 * Sends form as a urlencoded POST body and returns the response decoded as UTF-8. An error
	 * status makes getInputStream throw, which fails the test.
	 */
	static String post(String url, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = c.getInputStream()) {
			in.transferTo(out);
		}
		return out.toString(StandardCharsets.UTF_8);
	}
}
