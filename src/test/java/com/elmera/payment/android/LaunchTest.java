/*
 * Robolectric tests of a logged-out start. The launcher activity is the splash, which after 2600
 * ms of looper time has started MainActivity showing the home fragment. Each tab button then swaps
 * the fragment held in fragment_container. The second test accepts the first-launch prompt and
 * checks that the newest broadcast asks to install a shortcut pointing back at the splash.
 * fragment reads whatever the container holds at that moment.
 */
package com.elmera.payment.android;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.elmera.payment.android.activity.LoadingActivity_;
import com.elmera.payment.android.activity.MainActivity_;
import com.elmera.payment.android.fragment.AccountFragment_;
import com.elmera.payment.android.fragment.HomeFragment_;
import com.elmera.payment.android.fragment.LifeFragment_;
import com.elmera.payment.android.fragment.TrendFragment_;
import com.elmera.payment.android.widget.ChooseDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start logged out: splash, shortcut prompt, MainActivity's four tabs. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends AppHarness {

	@Test
	public void splashOpensMainActivityWhoseTabsShowTheirFragments() throws Exception {
		Activity splash = launch();
		assertTrue(splash instanceof LoadingActivity_);
		// Runs the splash's delayed work; follow then builds the screen it asked for.
		pass(2600);
		FragmentActivity main = follow(splash);
		assertTrue(main instanceof MainActivity_);
		pass(100);
		assertTrue(fragment(main) instanceof HomeFragment_);
		assertTrue(texts(main.getWindow().getDecorView()).contains("暂无账单"));
		// Each row pairs a tab button with the fragment class it must show; Home comes last to
		// check returning to it.
		Object[][] tabs = { { R.id.rbTrend, TrendFragment_.class }, { R.id.rbLife, LifeFragment_.class },
				{ R.id.rbAccount, AccountFragment_.class }, { R.id.rbHome, HomeFragment_.class } };
		for (Object[] tab : tabs) {
			main.findViewById((Integer) tab[0]).performClick();
			pass(100);
			assertEquals(tab[1], fragment(main).getClass());
		}
	}

	@Test
	public void firstLaunchOffersADesktopShortcutThatOpensTheSplash() throws Exception {
		FragmentActivity splash = (FragmentActivity) launch();
		// Lets the prompt's fragment transaction run so it can be found by its "" tag.
		pass(10);
		ChooseDialogFragment prompt = (ChooseDialogFragment) splash.getSupportFragmentManager().findFragmentByTag("");
		TextView confirm = (TextView) prompt.getDialog().findViewById(R.id.tvConfirm);
		confirm.performClick();
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// Only the newest broadcast is checked, the one the confirm tap sent.
		Intent shortcut = sent.get(sent.size() - 1);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
		Intent opens = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(LoadingActivity_.class.getName(), opens.getComponent().getClassName());
	}

	static android.support.v4.app.Fragment fragment(FragmentActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}
}
