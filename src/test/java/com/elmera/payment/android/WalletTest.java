/*
 * Tests the wallet-card screens under Life → wallet with a real-name member created before each
 * test: linking, loss and unloss, unbinding, recharge, the bill, applying for a card and moving a
 * card's balance. Cards are issued and linked directly in the mock backend's wallet, and each
 * screen is opened by building the activity the previous one asked to start. The controllers of
 * the card list and the card screen are kept in list and wallet, so a test can pause and resume
 * them and wait for the reloaded data. recreated rebuilds a screen from its saved state to check
 * that its dialogs come back.
 */
package com.elmera.payment.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.elmera.payment.android.activity.WalletAboutActivity_;
import com.elmera.payment.android.activity.WalletStepActivity_;
import com.elmera.payment.android.widget.ChooseDialogFragment;
import com.elmera.payment.android.widget.PayConfirmFragment;
import com.elmera.payment.android.widget.PayPwdEditDialogFragment;
import com.elmera.payment.android.widget.ResultDialogFragment;
import com.elmera.payment.backend.Store;
import com.elmera.payment.backend.WalletServices;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.YearMonth;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Wallet cards from Life → wallet. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest extends AppHarness {

	/**
	 * The member made before each test, with pay password 123456; the 654321 tried below differs
	 * from it.
	 */
	Store.Member m;
	/**
	 * list is set by wallets() and wallet by wallet(); recreated returns a new controller without
	 * updating either field.
	 */
	ActivityController<FragmentActivity> list, wallet;

	@Before
	public void realNameMember() {
		m = member("13800000008", "pwd12345", "123456");
		m.nameAuthentication = true;
	}

	@Test
	public void linksACardOnlyOnce() throws Exception {
		backend.store.wallet.issue("6200000000000001", 0, null);
		// This real-name card belongs to another member.
		backend.store.wallet.issue("6200000000000010", 0, member("13800000009", "pwd12345", "123456").memberNo);
		FragmentActivity cards = wallets();
		// Each pair is a card number and the text its attempt must bring: the first link succeeds,
		// the same card again is refused, the other member's card is refused.
		String[][] tries = { { "6200000000000001", "添加成功！" }, { "6200000000000001", "该卡已关联" },
				{ "6200000000000010", "该卡为他人的实名卡" } };
		for (String[] t : tries) {
			cards.findViewById(R.id.btAddition).performClick();
			FragmentActivity add = open(cards).get();
			((EditText) add.findViewById(R.id.etCardNo)).setText(t[0]);
			add.findViewById(R.id.btNext).performClick();
			waitUntil(() -> dialogTexts(add).contains(t[1]));
		}
		list.pause().resume();
		// Card numbers are shown in groups of four digits.
		waitUntil(() -> shown(cards).contains("6200 0000 0000 0001"));
		assertTrue(shown(cards).contains("不记名卡"));
	}

	@Test
	public void aCardIsLostAndFoundAgainThenUnbound() throws Exception {
		card("6200000000000002", 1234, true);
		FragmentActivity card = wallet(wallets());
		assertTrue(shown(card).containsAll(List.of("￥12.34", "正常")));
		menu(card, R.id.btLossCard);
		Activity tips = open(card).get();
		tips.findViewById(R.id.cbServiceTerm).performClick();
		tips.findViewById(R.id.btNext).performClick();
		// The test built the tips screen itself, so its result is fed back to the card screen by
		// hand, with RESULT_OK and the tips intent as data.
		shadowOf(card).receiveResult(tips.getIntent(), Activity.RESULT_OK, tips.getIntent());
		pass(10);
		payPwd(card, "123456", R.id.tvConfirm);
		waitUntil(() -> dialogTexts(card).contains("挂失成功！"));
		// Pausing and resuming the card screen reloads it, and the list is reloaded the same way.
		wallet.pause().resume();
		waitUntil(() -> shown(card).contains("已挂失"));
		assertEquals(R.drawable.wallet_ic_lossed, mark(card, R.id.ivLossFlag));
		list.pause().resume();
		waitUntil(() -> mark(list.get(), R.id.ivLossFlag) == R.drawable.wallet_ic_lossed);

		menu(card, R.id.btUnLossCard);
		payPwd(card, "123456", R.id.tvConfirm);
		waitUntil(() -> dialogTexts(card).contains("解挂成功！"));
		wallet.pause().resume();
		waitUntil(() -> shown(card).contains("正常"));
		list.pause().resume();
		// After unloss the list's flag has no drawable, so mark returns 0.
		waitUntil(() -> mark(list.get(), R.id.ivLossFlag) == 0);

		menu(card, R.id.btUnBindCard);
		payPwd(card, "123456", R.id.tvConfirm);
		waitUntil(card::isFinishing);
		list.pause().resume();
		waitUntil(() -> shown(list.get()).contains("不记名卡"));
	}

	@Test
	public void itsDialogsComeBackAfterTheSystemEndedTheApp() throws Exception {
		card("6200000000000011", 0, true).lossStatus = 2;
		wallet(wallets());
		menu(wallet.get(), R.id.btFillCard);
		// With ChooseDialogFragment's statics reset, the rebuilt screen must bring back its
		// balance dialog from the saved state alone.
		ActivityController<FragmentActivity> a = recreated(wallet, ChooseDialogFragment.class);
		assertTrue(dialogTexts(a.get()).get(0).startsWith("当前卡内余额为"));
		top(a.get()).dismiss();
		waitUntil(() -> text(a.get(), R.id.tvBalance).length() > 0);
		menu(a.get(), R.id.btUnLossCard);
		ActivityController<FragmentActivity> b = recreated(a, PayPwdEditDialogFragment.class);
		assertTrue(dialogTexts(b.get()).contains("卡片解挂需2个工作日后才能生效！"));
		top(b.get()).dismiss();
		waitUntil(() -> text(b.get(), R.id.tvBalance).length() > 0);
		menu(b.get(), R.id.btUnLossCard);
		// The wrong pay password brings a result dialog that must come back after recreation as
		// well.
		payPwd(b.get(), "654321", R.id.tvConfirm);
		waitUntil(() -> dialogTexts(b.get()).contains("支付密码错误"));
		assertTrue(dialogTexts(recreated(b, ResultDialogFragment.class).get()).contains("支付密码错误"));
	}

	@Test
	public void rechargesACardAfterAWrongPasswordAndShowsTheGuide() throws Exception {
		m.balance = 10000;
		WalletServices.Card c = card("6200000000000003", 0, false);
		FragmentActivity card = wallet(wallets());
		card.findViewById(R.id.btRecharge).performClick();
		FragmentActivity recharge = open(card).get();
		// The member's 10000 cents show as 100.00 available.
		waitUntil(() -> shown(recharge).contains(" (100.00元)"));
		assertTrue(shown(recharge).containsAll(List.of("6200000000000003", "可提现金额")));
		assertFalse(recharge.findViewById(R.id.btNext).isEnabled());
		((EditText) recharge.findViewById(R.id.etPayAmount)).setText(".");
		// A lone "." is no amount, so btNext stays disabled; "50" next is 5000 cents.
		assertFalse(recharge.findViewById(R.id.btNext).isEnabled());
		((EditText) recharge.findViewById(R.id.etPayAmount)).setText("50");
		recharge.findViewById(R.id.btNext).performClick();
		waitUntil(() -> top(recharge) instanceof PayConfirmFragment);
		payPwd(recharge, "654321", R.id.btNext);
		waitUntil(() -> dialogTexts(recharge).contains("支付密码错误"));
		// The refused password leaves both balances as they were; the right one then moves 5000
		// from the member to the card.
		assertEquals(10000, m.balance);
		assertEquals(0, c.balance);
		top(recharge).getDialog().findViewById(R.id.tvConfirm).performClick();
		pass(10);
		payPwd(recharge, "123456", R.id.btNext);
		waitUntil(() -> dialogTexts(recharge).contains("充值成功！"));
		assertEquals(5000, m.balance);
		assertEquals(5000, c.balance);
		Store.Trade t = backend.store.trades.get(0);
		assertEquals(List.of("钱包充值", 5000L, false), List.of(t.businessTypeName, t.amt, t.inFlag));
		// Cancel on the success dialog opens the wallet guide and finishes the recharge screen.
		top(recharge).getDialog().findViewById(R.id.tvCancel).performClick();
		assertTrue(open(recharge).get() instanceof WalletStepActivity_);
		assertTrue(recharge.isFinishing());
	}

	@Test
	public void theBillListsRecentTradesAndEveryMonthWithOrWithoutTrades() throws Exception {
		WalletServices.Card c = card("6200000000000004", 0, true);
		c.move(System.currentTimeMillis(), "消费", "食堂", 1500, false);
		YearMonth now = YearMonth.now();
		// The 15th of two months ago keeps this recharge out of the first period shown but inside
		// tx90.
		c.move(LocalDate.now().minusMonths(2).withDayOfMonth(15).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli(),
				"充值", "账户充值", 10000, true);
		FragmentActivity card = wallet(wallets());
		card.findViewById(R.id.btBill).performClick();
		FragmentActivity bill = open(card).get();
		waitUntil(() -> shown(bill).contains("-15.00"));
		assertTrue(shown(bill).contains("支出 | 食堂"));
		assertFalse(shown(bill).contains("+100.00"));
		bill.findViewById(R.id.tx90).performClick();
		waitUntil(() -> shown(bill).contains("+100.00"));
		bill.findViewById(R.id.tvStatistics).performClick();
		waitUntil(() -> shown(bill).contains("支出:￥15.00"));
		List<String> rows = shown(bill);
		// The statistics list the current month and the two before it: income 0.00 twice (this
		// month and last) and expenditure 0.00 twice (last month and the month of the recharge).
		for (int i = 0; i < 3; i++)
			assertTrue(rows.contains(String.format("%02d月", now.minusMonths(i).getMonthValue())));
		assertTrue(rows.contains(now.getYear() + "年"));
		assertTrue(rows.contains("收入:￥100.00"));
		assertEquals(2, Collections.frequency(rows, "收入:￥0.00"));
		assertEquals(2, Collections.frequency(rows, "支出:￥0.00"));
	}

	@Test
	public void appliesForARealNameCardAndCountsItWhenDrawn() throws Exception {
		FragmentActivity cards = wallets();
		cards.findViewById(R.id.tvRight).performClick();
		FragmentActivity apply = open(cards).get();
		// The counts start at zero; cancelling the confirm leaves ivAddition clickable, and
		// confirming applies and closes the screen after the notice.
		waitUntil(() -> shown(apply).contains("申请成功\n0"));
		apply.findViewById(R.id.ivAddition).performClick();
		top(apply).getDialog().findViewById(R.id.tvCancel).performClick();
		pass(10);
		assertTrue(apply.findViewById(R.id.ivAddition).isClickable());
		apply.findViewById(R.id.ivAddition).performClick();
		top(apply).getDialog().findViewById(R.id.tvConfirm).performClick();
		waitUntil(() -> dialogTexts(apply).contains("有效期为7天，请尽快领取！"));
		top(apply).getDialog().findViewById(R.id.tvConfirm).performClick();
		assertTrue(apply.isFinishing());
		// The card issued to the member is what the next open counts as drawn.
		backend.store.wallet.issue("6200000000000005", 0, m.memberNo);
		cards.findViewById(R.id.tvRight).performClick();
		FragmentActivity again = open(cards).get();
		waitUntil(() -> shown(again).contains("已领取\n1"));
		assertTrue(shown(again).containsAll(List.of("申请成功\n1", "申请成功\n已领取")));
	}

	@Test
	public void switchesALostCardsBalanceToAnotherRealNameCard() throws Exception {
		WalletServices.Card lost = card("6200000000000006", 3000, true);
		lost.lossStatus = 2;
		WalletServices.Card other = card("6200000000000007", 0, true);
		card("6200000000000008", 0, true).lossStatus = 2;
		FragmentActivity card = wallet(wallets());
		menu(card, R.id.btFillCard);
		assertTrue(dialogTexts(card).get(0).contains("当前卡内余额为¥30.00元"));
		top(card).getDialog().findViewById(R.id.tvConfirm).performClick();
		FragmentActivity fill = open(card).get();
		ListView targets = fill.findViewById(R.id.listView);
		// Of the other cards only 0007 qualifies: the source and the lost 0008 are left out, so
		// the adapter holds one row.
		waitUntil(() -> targets.getAdapter().getCount() == 1);
		assertTrue(shown(fill).contains("6200 0000 0000 0007"));
		targets.performItemClick(null, 0, 0);
		payPwd(fill, "123456", R.id.tvConfirm);
		waitUntil(() -> "申请已提交，待审核".equals(ShadowToast.getTextOfLatestToast()));
		// The whole 3000 moves: the source ends at 0 and the target at 3000.
		assertEquals(List.of(0L, 3000L), List.of(lost.balance, other.balance));
		assertTrue(card.isFinishing());
	}

	@Test
	public void switchesAnAnonymousCardsBalanceFromItsManageScreen() throws Exception {
		WalletServices.Card anonymous = card("6200000000000009", 3000, false);
		WalletServices.Card other = card("6200000000000007", 0, true);
		FragmentActivity card = wallet(wallets());
		card.findViewById(R.id.tvRight).performClick();
		FragmentActivity manage = open(card).get();
		manage.findViewById(R.id.tvRight).performClick();
		ActivityController<FragmentActivity> tips = open(manage);
		tips.get().findViewById(R.id.cbServiceTerm).performClick();
		tips.get().findViewById(R.id.btNext).performClick();
		// The result is fed back by hand and the tips screen destroyed before the fill screen is
		// opened.
		shadowOf(manage).receiveResult(tips.get().getIntent(), Activity.RESULT_OK, tips.get().getIntent());
		tips.pause().stop().destroy();
		FragmentActivity fill = open(manage).get();
		ListView targets = fill.findViewById(R.id.listView);
		waitUntil(() -> targets.getAdapter().getCount() == 1);
		targets.performItemClick(null, 0, 0);
		assertTrue(dialogTexts(fill).toString().contains("¥30.00元"));
		payPwd(fill, "123456", R.id.tvConfirm);
		waitUntil(() -> "申请已提交，待审核".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(List.of(0L, 3000L), List.of(anonymous.balance, other.balance));
		assertTrue(manage.isFinishing());
	}

	@Test
	public void unlinksAnAnonymousCardFromItsManageScreen() throws Exception {
		card("6200000000000009", 0, false);
		FragmentActivity card = wallet(wallets());
		card.findViewById(R.id.tvRight).performClick();
		FragmentActivity manage = open(card).get();
		manage.findViewById(R.id.relWalletInfo).performClick();
		top(manage).getDialog().findViewById(R.id.tvConfirm).performClick();
		waitUntil(() -> dialogTexts(manage).contains("删除成功！"));
		top(manage).getDialog().findViewById(R.id.tvConfirm).performClick();
		assertTrue(manage.isFinishing() && card.isFinishing());
		list.pause().resume();
		// After deletion the reloaded list is empty.
		waitUntil(() -> ((ListView) list.get().findViewById(R.id.listView)).getAdapter().getCount() == 0);
	}

	@Test
	public void walletAboutOpensByItsIntent() throws Exception {
		Activity about = Robolectric.buildActivity(WalletAboutActivity_.class,
				new Intent(RuntimeEnvironment.getApplication(), WalletAboutActivity_.class)).setup().get();
		assertTrue(shown(about).contains("关于钱包"));
		about.findViewById(R.id.ivBack).performClick();
		assertTrue(about.isFinishing());
	}

	/** A card issued (to the member when real) and linked to the member. */
	WalletServices.Card card(String cardNo, long balance, boolean real) {
		// The owner is null for an anonymous card.
		WalletServices.Card c = backend.store.wallet.issue(cardNo, balance, real ? m.memberNo : null);
		backend.store.wallet.link(m.memberNo, cardNo);
		return c;
	}

	/** Signs the member in and opens Life → wallet. */
	FragmentActivity wallets() throws Exception {
		FragmentActivity main = startSignedIn(m);
		main.findViewById(R.id.rbLife).performClick();
		pass(100);
		main.findViewById(R.id.fullWallet).performClick();
		list = open(main);
		return list.get();
	}

	/** Opens the first card of the list once it has loaded. */
	FragmentActivity wallet(FragmentActivity cards) throws Exception {
		ListView listView = cards.findViewById(R.id.listView);
		waitUntil(() -> listView.getAdapter().getCount() > 0);
		listView.performItemClick(null, 0, 0);
		wallet = open(cards);
		waitUntil(() -> ((android.widget.TextView) wallet.get().findViewById(R.id.tvBalance)).length() > 0);
		return wallet.get();
	}

	/** Starts what `from` asked for, keeping its controller to bring it back later. */
	@SuppressWarnings("unchecked")
	static ActivityController<FragmentActivity> open(Activity from) throws Exception {
		// getNextStartedActivity removes the intent it returns, so a second open sees the screen
		// started after it.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertTrue("no activity started from " + from, next != null);
		// Builds the class named in the intent's component with that intent, taken through setup.
		return Robolectric.buildActivity((Class<FragmentActivity>) Class.forName(next.getComponent().getClassName()), next).setup();
	}

	/**
	 * The screen as the system brings it back in a new process: built again from the state it
	 * saved when it left, where the dialog class's statics have their first values again.
	 */
	@SuppressWarnings("unchecked")
	static ActivityController<FragmentActivity> recreated(ActivityController<FragmentActivity> c, Class<?> dialog) throws Exception {
		Bundle state = new Bundle();
		// Pause, save the instance state into the bundle, then stop, the order the system uses
		// before ending the process.
		c.pause().saveInstanceState(state).stop();
		// Non-final statics of the dialog class are set to null as a new process would find them;
		// final and synthetic fields are left alone.
		for (Field f : dialog.getDeclaredFields())
			if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && !f.isSynthetic()) {
				f.setAccessible(true);
				f.set(null, null);
			}
		// The same class and intent are restored from the bundle, and the new controller joins
		// started with the others.
		ActivityController<FragmentActivity> again = Robolectric.buildActivity((Class<FragmentActivity>) c.get().getClass(), c.get().getIntent()).setup(state);
		started.add(again);
		return again;
	}

	/** Taps a button of the card's menu (tvRight). */
	static void menu(FragmentActivity card, int button) {
		card.findViewById(R.id.tvRight).performClick();
		// The menu opens as a popup; a disabled button fails the assertion before it is tapped.
		android.view.View b = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button);
		assertTrue(b.isEnabled());
		b.performClick();
		pass(10);
	}

	static void payPwd(FragmentActivity a, String pwd, int confirm) {
		// Types into the topmost dialog's editText and presses the given confirm id, which differs
		// between dialogs (tvConfirm or btNext).
		Dialog d = top(a).getDialog();
		((EditText) d.findViewById(R.id.editText)).setText(pwd);
		d.findViewById(confirm).performClick();
	}

	static List<String> shown(Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	/** The resource an ImageView (the first row's, in a list) was last given; 0 for none. */
	static int mark(Activity a, int id) {
		ImageView v = a.findViewById(id);
		// getCreatedFromResId gives the resource the drawable was loaded from.
		return v.getDrawable() == null ? 0 : shadowOf(v.getDrawable()).getCreatedFromResId();
	}
}
