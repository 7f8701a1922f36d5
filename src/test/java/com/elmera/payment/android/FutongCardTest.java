/*
 * Robolectric tests of the Futong prepaid-card screens reached from the Account tab, run against
 * the mock backend's store. One test links a card and reads it back from the list. It then makes
 * the backend refuse a status change by clearing the card's owner, toggles the switch twice, and
 * checks the icon and the stored status. The other test tries a wrong register code and a card
 * owned by another member, and checks that nothing changed. cardsFrom opens the card list, and
 * type fills the two fields of the link form.
 */
package com.elmera.payment.android;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elmera.payment.backend.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.elmera.payment.android.BankCardTest.back;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Futong prepaid cards from the Account tab: link one, list, freeze and unfreeze. */
@RunWith(RobolectricTestRunner.class)
public class FutongCardTest extends AppHarness {

	@Test
	public void linkingMovesTheCardBalanceAndTheSwitchFreezesTheCard() throws Exception {
		// The card holds 3000 fen, which the Account tab must later show as 30.00 yuan after the
		// balance moves over.
		backend.store.addFutongCard("6688000011112222", "246810", 3000);
		FragmentActivity main = startSignedIn(member("13800000021", "abc123", "135790"));
		FragmentActivity cards = cardsFrom(main);
		cards.findViewById(R.id.addFutongCard).performClick();
		FragmentActivity add = follow(cards);
		// This is the class's own two-string type, which fills the card number and register code
		// fields.
		type(add, "6688000011112222", "246810");
		((EditText) add.findViewById(R.id.remarkname)).setText("饭卡");
		add.findViewById(R.id.btNext).performClick();
		waitUntil(() -> top(add) != null);
		assertTrue(texts(top(add).getDialog().getWindow().getDecorView()).contains("卡内余额已转入您的富之富账户"));
		top(add).getDialog().findViewById(R.id.tvConfirm).performClick();
		assertTrue(add.isFinishing());

		// The list only shows the new card after the screen is resumed.
		back(cards);
		ListView list = cards.findViewById(R.id.listView);
		waitUntil(() -> list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertTrue(texts(row).containsAll(List.of("卡号: 6688000011112222", "备注名: 饭卡")));
		ImageView status = row.findViewById(R.id.ivStatus);
		// A change the server refuses leaves the card as it was, so the next tap freezes it.
		Store.FutongCard card = backend.store.futongCards.get("6688000011112222");
		String owner = card.memberNo;
		// An ownerless card is what makes the backend refuse with 卡片未关联; the owner is restored
		// before the real toggles.
		card.memberNo = null;
		status.performClick();
		pass(10);
		top(cards).getDialog().findViewById(R.id.tvConfirm).performClick();
		waitUntil(() -> dialogTexts(cards).contains("卡片未关联"));
		top(cards).dismiss();
		pass(10);
		card.memberNo = owner;
		// The first tap freezes the card (switch_off) and the second unfreezes it (switch_on), so
		// the stored status ends NORMAL.
		for (int icon : new int[] { R.drawable.switch_off, R.drawable.switch_on }) {
			status.performClick();
			pass(10);
			top(cards).getDialog().findViewById(R.id.tvConfirm).performClick();
			waitUntil(() -> shadowOf(status.getDrawable()).getCreatedFromResId() == icon);
		}
		assertEquals("NORMAL", backend.store.futongCards.get("6688000011112222").cardStatus);

		// Leaving the Account tab and returning reloads it, so the moved balance and card count
		// show.
		main.findViewById(R.id.rbHome).performClick();
		main.findViewById(R.id.rbAccount).performClick();
		pass(100);
		TextView balance = main.findViewById(R.id.tvAccountAmount);
		waitUntil(() -> balance.getText().toString().equals("余额30.00元"));
		assertEquals("已关联1张富通卡", ((TextView) main.findViewById(R.id.tvFutongCardNum)).getText().toString());
	}

	@Test
	public void aWrongRegisterCodeAndACardLinkedBeforeAreRefused() throws Exception {
		Store.Member m = member("13800000022", "abc123", "135790");
		backend.store.addFutongCard("6688000033334444", "111111", 500);
		// The second card is owned by another member before this member tries to link it.
		backend.store.addFutongCard("6688000055556666", "222222", 700).memberNo = member("13800000023", "abc123", "135790").memberNo;
		Activity cards = cardsFrom(startSignedIn(m));
		cards.findViewById(R.id.addFutongCard).performClick();
		FragmentActivity add = follow(cards);
		// Each row holds a card number, a register code and the dialog text expected for it.
		String[][] tries = { { "6688000033334444", "999999", "注册码错误" }, { "6688000055556666", "222222", "该卡已被关联" } };
		for (String[] t : tries) {
			type(add, t[0], t[1]);
			add.findViewById(R.id.btNext).performClick();
			waitUntil(() -> top(add) != null);
			assertTrue(texts(top(add).getDialog().getWindow().getDecorView()).contains(t[2]));
			top(add).dismiss();
			pass(10);
		}
		// Neither try may close the form, credit the member, record a trade or link the still-free
		// card.
		assertTrue(!add.isFinishing() && m.balance == 0 && backend.store.trades.isEmpty());
		assertNull(backend.store.futongCards.get("6688000033334444").memberNo);
	}

	/** Account tab → my Futong cards. */
	static FragmentActivity cardsFrom(FragmentActivity main) throws Exception {
		main.findViewById(R.id.rbAccount).performClick();
		pass(100);
		main.findViewById(R.id.relFutongCard).performClick();
		return follow(main);
	}

	static void type(Activity add, String cardNo, String registerCode) {
		((EditText) add.findViewById(R.id.cardno)).setText(cardNo);
		((EditText) add.findViewById(R.id.registercode)).setText(registerCode);
	}
}
