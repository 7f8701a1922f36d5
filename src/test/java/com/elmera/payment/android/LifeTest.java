/*
 * Robolectric tests of the Life-side screens against the mock backend. They cover paged offers
 * with a load-more footer, the unread-message badge, web pages with their bridge object, and the
 * logged-out path to the service terms. Pages are checked by fetching, over HTTP, the URL the
 * WebView last loaded rather than by rendering it. row builds a list row through the adapter,
 * where position 0 is the refresh header, and fetch reads a URL's body as UTF-8.
 */
package com.elmera.payment.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.elmera.payment.android.activity.FavorableActivity_;
import com.elmera.payment.android.activity.FavorableDetailActivity_;
import com.elmera.payment.android.activity.GiftActivity_;
import com.elmera.payment.android.activity.LoginActivity_;
import com.elmera.payment.android.activity.MainActivity_;
import com.elmera.payment.android.activity.MessageActivity_;
import com.elmera.payment.android.activity.MessageDetailActivity_;
import com.elmera.payment.android.activity.WapActivity_;
import com.elmera.payment.android.activity.WebAppInterface;
import com.elmera.payment.backend.LifeServices;
import com.elmera.payment.backend.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Offers, messages, the gift pack, group-buy, second-hand and terms pages. */
@RunWith(RobolectricTestRunner.class)
public class LifeTest extends AppHarness {

	@Test
	public void offersComePageByPageAndOpenTheirDetail() throws Exception {
		// 25 offers fill one page of 20 and leave 5 for the second page.
		for (int i = 1; i <= 25; i++)
			LifeServices.publishOffer(backend.store, "商户" + i, "满100减" + i, "2015-06-01 00:00:00", "2015-06-30 23:59:59", "活动" + i);
		FragmentActivity main = startSignedIn(member("13800000001", "abc123", "123456"));
		main.findViewById(R.id.relFavorable).performClick();
		FavorableActivity_ offers = follow(main);
		ListView list = offers.findViewById(R.id.listView);
		waitUntil(() -> rows(list) == 20);
		// The pull-to-refresh header takes no room until pulled.
		pass(100);
		// Child 0 is the refresh header, which must have zero height before any pull.
		assertEquals(0, list.getChildAt(0).getHeight());
		list.findViewById(R.id.xlistview_footer_content).performClick();
		// Lets the footer's delayed load fall due before waiting for its reply.
		pass(2000);
		waitUntil(() -> rows(list) == 25);
		// Positions count the header, so 21 is the 21st offer, 商户21.
		list.performItemClick(null, 21, 0);
		Activity detail = follow(offers);
		assertTrue(detail instanceof FavorableDetailActivity_);
		List<String> shown = texts(detail.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.containsAll(List.of("满100减21", "商户21", "活动21", "2015-06-01  至  2015-06-30")));
	}

	@Test
	public void aMessageReadOnceIsNoLongerNew() throws Exception {
		Store.Member m = member("13800000002", "abc123", "123456");
		backend.store.addMessage(m, "您的账户充值100.00元");
		backend.store.addMessage(m, "您的账户转出50.00元");
		FragmentActivity main = startSignedIn(m);
		TextView count = main.findViewById(R.id.tvMessageTag);
		// Both messages start unread, so the badge reads 2.
		waitUntil(() -> count.getText().toString().equals("2"));
		main.findViewById(R.id.relMessage).performClick();
		MessageActivity_ messages = follow(main);
		ListView list = messages.findViewById(R.id.listView);
		waitUntil(() -> rows(list) == 2);
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.ivTag).getVisibility());
		// Row 1 is the second message added, 转出50.00, as the detail check confirms.
		list.performItemClick(null, 1, 0);
		MessageDetailActivity_ detail = follow(messages);
		assertTrue(texts(detail.getWindow().getDecorView()).contains("您的账户转出50.00元"));
		detail.findViewById(R.id.ivBack).performClick();
		// Back from the detail starts a fresh message list. In it only row 1 has turned read,
		// while row 2 stays new.
		MessageActivity_ again = follow(detail);
		ListView relisted = again.findViewById(R.id.listView);
		waitUntil(() -> rows(relisted) == 2 && row(relisted, 1).findViewById(R.id.ivTag).getVisibility() == View.INVISIBLE);
		assertEquals(View.VISIBLE, row(relisted, 2).findViewById(R.id.ivTag).getVisibility());
		// Leaving Home and returning refreshes the badge to the one unread message left.
		main.findViewById(R.id.rbAccount).performClick();
		main.findViewById(R.id.rbHome).performClick();
		pass(100);
		TextView recount = main.findViewById(R.id.tvMessageTag);
		waitUntil(() -> recount.getText().toString().equals("1"));
	}

	@Test
	public void lifePagesOpenWithTheirAddressesAndTheBridge() throws Exception {
		Store.Member m = member("13800000003", "abc123", "123456");
		m.nameAuthentication = true;
		FragmentActivity main = startSignedIn(m);
		main.findViewById(R.id.rbLife).performClick();
		pass(100);
		main.findViewById(R.id.gift).performClick();
		GiftActivity_ gift = follow(main);
		ShadowWebView giftPage = shadowOf((WebView) gift.findViewById(R.id.webView));
		// No URL may be loaded yet when the screen opens, so the test waits for one.
		waitUntil(() -> giftPage.getLastLoadedUrl() != null);
		assertTrue(fetch(giftPage.getLastLoadedUrl()).contains(m.mobile + " 的大礼包"));

		main.findViewById(R.id.groupBuy).performClick();
		WapActivity_ groupBuy = follow(main);
		assertTrue(texts(groupBuy.getWindow().getDecorView()).contains(main.getString(R.string.life_groupbuy)));
		ShadowWebView page = shadowOf((WebView) groupBuy.findViewById(R.id.webView));
		assertTrue(fetch(page.getLastLoadedUrl()).contains("暂无团购"));
		// The page calls the bridge the screen registered as "android".
		WebAppInterface bridge = (WebAppInterface) page.getJavascriptInterface("android");
		// Calls the bridge methods directly, as the page's script would.
		bridge.gotoMainActivity();
		assertEquals(MainActivity_.class.getName(), shadowOf(groupBuy).getNextStartedActivity().getComponent().getClassName());
		// The login intent must carry the return URL and the extras, and the wap screen must
		// finish.
		bridge.toLoginActivity("groupBuy", "http://back.example/", "x=1");
		Intent login = shadowOf(groupBuy).getNextStartedActivity();
		assertEquals(LoginActivity_.class.getName(), login.getComponent().getClassName());
		assertEquals("http://back.example/", login.getStringExtra("url"));
		assertEquals("x=1", login.getStringExtra("extras"));
		assertTrue(groupBuy.isFinishing());

		main.findViewById(R.id.sst).performClick();
		WapActivity_ secondHand = follow(main);
		assertTrue(fetch(shadowOf((WebView) secondHand.findViewById(R.id.webView)).getLastLoadedUrl()).contains("位会员在此转让闲置"));
		assertTrue(texts(secondHand.getWindow().getDecorView()).contains(main.getString(R.string.life_sst)));
	}

	@Test
	public void loggedOutOffersAreNotStuckBehindTheSpinnerAndTheTermsOpenFromRegistration() throws Exception {
		Activity splash = launch();
		pass(2600);
		FragmentActivity main = follow(splash);
		pass(100);
		main.findViewById(R.id.relFavorable).performClick();
		follow(main);
		pass(1000);
		// No dialog holding tipTextView may still be showing once the logged-out offers screen has
		// had 1000 ms.
		for (Dialog d : ShadowDialog.getShownDialogs())
			assertFalse(d.isShowing() && d.findViewById(R.id.tipTextView) != null);
		main.findViewById(R.id.relMessage).performClick();
		Activity login = follow(main);
		login.findViewById(R.id.txRegister).performClick();
		Activity verify = follow(login);
		verify.findViewById(R.id.tvServiceTerms).performClick();
		WapActivity_ terms = follow(verify);
		assertTrue(texts(terms.getWindow().getDecorView()).contains(main.getString(R.string.service_terms)));
		assertTrue(fetch(shadowOf((WebView) terms.findViewById(R.id.webView)).getLastLoadedUrl()).contains("服务协议"));
	}

	/** The view the list shows at a position (0 is the pull-to-refresh header). */
	static View row(ListView list, int position) {
		// Builds a fresh view from the adapter instead of reading a child, so rows off screen can
		// be checked too.
		return list.getAdapter().getView(position, null, list);
	}

	static String fetch(String url) throws Exception {
		// Reads the whole body and decodes it as UTF-8.
		return new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
	}
}
